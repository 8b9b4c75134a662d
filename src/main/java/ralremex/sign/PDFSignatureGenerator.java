/*
 * Signs a PDF held as a hex string and returns the signed document as Base64. The constructor
 * copies the key, chain and provider out of a KeystoreEntry, along with the appearance settings.
 * generator then works out the signature rectangle and registers the provider only for the
 * duration of PdfSigner.sign. Finally it records the signed length in the response.
 */
package ralremex.sign;

import com.itextpdf.text.Rectangle;

import ralremex.WebsignerResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class PDFSignatureGenerator {

    private PrivateKey privateKey;
    private String alias;
    private String tbs;
    private X509Certificate certificate;
    private Certificate[] certificateChain;
    private Provider provider;
    private String signtype;
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private boolean paginationcheck;

    WebsignerResponse response;
    String reason;
    String location;
    String page;

    public PDFSignatureGenerator(String alias, String tbs, KeystoreEntry keystoreEntry, String signtype, String reason, String location, String page, boolean paginationcheck) {
        this.alias = alias;
        this.privateKey = keystoreEntry.getPrivateKey();
        this.tbs = tbs;
        this.certificate = keystoreEntry.getCertificate();
        this.certificateChain = keystoreEntry.getCertificateChain();
        this.provider = keystoreEntry.getProvider();
        this.signtype = signtype;
        this.reason = reason;
        this.location = location;
        this.page = page;
        this.paginationcheck = paginationcheck;
    }

    public String generator(WebsignerResponse resp) {
        try {
            try {
                // Coordinates arrive as "x1,y1,x2,y2". A null value, fewer than four parts or a
                // non-number drops to the defaults. Example: "50,60,250,110" gives a box from
                // (50,60) to (250,110).
                String[] value = WebsignerResponse.getCoordinate().split(",");
                x1 = Integer.parseInt(value[0]);
                y1 = Integer.parseInt(value[1]);
                x2 = Integer.parseInt(value[2]);
                y2 = Integer.parseInt(value[3]);

            } catch (Exception ex) {
                System.out.println("Entered default coordinate" + ex);
                // The default box is 210 wide and 50 high.
                x1 = 240;
                y1 = 100;
                x2 = 450;
                y2 = 150;
            }

            System.out.println("Coordinates :" + x1 + "," + y1 + "," + x2 + "," + y2);

            ByteArrayInputStream bais = new ByteArrayInputStream(Hex.decode(tbs));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            String ownerPassword = null;
            final boolean isVisible = true;
            int[] signatureOnPage = new int[1000];
            // iText takes the lower-left corner and then the upper-right corner, in PDF points.
            Rectangle signRectangle = new Rectangle(x1, y1, x2, y2);
            try {
                // Registration errors are only printed, so signing still goes ahead.
                Security.addProvider(provider);
            } catch (Exception ex) {
                System.out.println("Error in adding provider - " + ex.getLocalizedMessage());
            }

            System.out.println("Inside Generator " + page);
            try {
                PdfSigner.sign(bais, baos, privateKey, certificateChain, ownerPassword, isVisible, signRectangle, signatureOnPage, reason, location, page, resp, paginationcheck);
            } finally {
                try {
                    Security.removeProvider(provider.getName());
                } catch (Exception ex) {
                    System.out.println("Error in removing the provider - " + ex.getLocalizedMessage());
                }
            }
            byte[] signedBytes = baos.toByteArray();
            bais.close();
            bais.reset();
            baos.close();
            baos.flush();
            baos.reset();
            // The length counts the raw signed PDF, not the Base64 text: 3000 bytes give "3000"
            // and a 4000-character string.
            String signedDataLength = String.valueOf(signedBytes.length);
            System.out.println("signedBytes Length : " + signedDataLength);
            resp.setSignedDataLength(signedDataLength);
            return new String(Base64.encode(signedBytes));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure returns the literal "ex" instead of Base64, which is how callers tell
            // failure apart.
            return "ex";
        }
    }
}
