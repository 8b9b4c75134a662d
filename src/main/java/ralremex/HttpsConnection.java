package ralremex;

import java.io.InputStream;
import java.net.URL;

/**
 * Reads a document from an https URL.
 */
public class HttpsConnection {

    /**
     * Returns the body of the URL, or the bytes of "error" when it cannot be read.
     */
    public byte[] excutePostHttpsXml(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "error".getBytes();
        }
    }
}
