/*
 * Turns a request's tbs into hex-encoded PDF bytes and passes a rebuilt request to a new
 * Websigner. Action "2" treats tbs as MIME Base64 PDF content. Action "3" treats it as an http or
 * https URL to download. Any failure in either path shows an error dialog and returns before a
 * Websigner is made. The Websigner sits in a static field shared by all instances, so each readPdf
 * call disposes the previous one first.
 */
package ralremex;

import ralremex.sign.Websigner;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

import javax.swing.JOptionPane;

import org.bouncycastle.util.encoders.Hex;

public class WebsignerPrivilegedAction {

    /**
     * Shared by every instance and every call, and holds only the Websigner made by the most
     * recent readPdf.
     */
    private static Websigner websigner;
    WebsignerRequest websignerRequest;
    WebsignerResponse websignerResponse;

    public WebsignerPrivilegedAction(WebsignerRequest websignerRequest, WebsignerResponse websignerResponse) {
        this.websignerRequest = websignerRequest;
        this.websignerResponse = websignerResponse;
    }

    public void readPdf() {
        //Disposing off the existing instance
        if (websigner != null) {
            System.out.println("websigner is not null.. disposing");
            websigner.dispose();
        }
        System.out.println("Creating new instance");

        // Every field is read up front because websignerRequest is replaced at the end of this
        // method by a copy that carries the hex tbs.
        String tbs = websignerRequest.getTbs();
        String action = websignerRequest.getAction();
        String signtype = websignerRequest.getSignType();
        boolean tempExpCheck = websignerRequest.isEnableExpiryCheck();
        String issuerCheck = websignerRequest.getRegexFilterIssuerName();
        String toBeDisplayed = websignerRequest.getToBeDisplayed();
        String thumbprint = websignerRequest.getThumbPrint();
        String reason = websignerRequest.getReason();
        String location = websignerRequest.getLocation();
        String pageNo = websignerRequest.getPageNo();
        boolean paginationcheck = websignerRequest.isEnablePaginationCheck();
        String toBeSignedFile = null;
        // An action other than "2" or "3" skips both branches, so toBeSignedFile stays null and
        // the rebuilt request carries a null tbs.
        if (action.equals("2")) {
            System.out.println("Inside action 2");
            System.out.println("encoded pdf length : " + tbs.length());
            try {
                // The MIME decoder skips line breaks and other characters outside the Base64
                // alphabet, so wrapped input still decodes. Hex.encode doubles the length: 3
                // decoded bytes become 6 hex characters.
                byte[] decodedContents = Base64.getMimeDecoder().decode(tbs);
                System.out.println("decoded pdf length : " + decodedContents.length);
                toBeSignedFile = new String(Hex.encode(decodedContents));
                // The response stores the decoded byte count, not the length of the hex string.
                String OriginalDataLength = String.valueOf(decodedContents.length);
                websignerResponse.setOriginalDataLength(OriginalDataLength);
                System.out.println("hex encoded pdfbytes.length-->" + decodedContents.length);
            } catch (Exception ex) {

                JOptionPane.showMessageDialog(null, "Error in reading pdf file", "IREPSSigner", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
                return;
            }
        } else if (action.equals("3")) {
            System.out.println("Inside action 3");
            String url = tbs;
            if (url.startsWith("http:/")) {
                System.out.println("Reading pdf from http url");
                InputStream in = null;
                URL u;
                URLConnection uc = null;
                String contentType;
                byte[] data = null;
                int contentLength;
                try {
                    u = new URL(url);
                    uc = u.openConnection();
                    contentType = uc.getContentType();
                    contentLength = uc.getContentLength();
                    // A text content type or an unknown length (-1) is rejected before any body is
                    // read, because the buffer below is sized from that length.
                    if (contentType.startsWith("text/") || contentLength == -1) {
                        throw new IOException("This is not a binary file.");
                    }
                    InputStream raw = uc.getInputStream();
                    in = new BufferedInputStream(raw);
                    data = new byte[contentLength];
                    int bytesRead = 0;
                    int offset = 0;
                    // read may return fewer bytes than asked for, so the loop runs until the
                    // buffer is full or the stream ends. If a 1000-byte response ends after 600
                    // bytes, the check below throws "Only read 600 bytes; Expected 1000 bytes".
                    while (offset < contentLength) {
                        bytesRead = in.read(data, offset, data.length - offset);
                        if (bytesRead == -1) {
                            break;
                        }
                        offset += bytesRead;
                    }
                    in.close();
                    if (offset != contentLength) {
                        throw new IOException("Only read " + offset + " bytes; Expected " + contentLength + " bytes");
                    }
                    toBeSignedFile = new String(Hex.encode(data));

                } catch (Exception e) {
                    e.printStackTrace();
                    toBeSignedFile = "errorreadingfile";
                    JOptionPane.showMessageDialog(null, "Error in reading http pdf file", "eMSigner",
                            JOptionPane.ERROR_MESSAGE);
                    return;

                } finally {
                    try {
                        in.close();

                        data = null;
                        u = null;
                        uc = null;
                    } catch (Exception e) {
                    }
                    u = null;

                }
            } else if (url.startsWith("https:/")) {
                System.out.println("Reading pdf from https url");
                HttpsConnection connection = new HttpsConnection();
                try {
                    // HttpsConnection reports failure as the bytes of "error", so a body made of
                    // exactly those five bytes is also treated as a failure.
                    byte[] httpsData = connection.excutePostHttpsXml(tbs);
                    String resp = new String(httpsData);

                    if (resp.equals("error")) {
                        JOptionPane.showMessageDialog(null, "Error in reading https pdf file", "eMSigner", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    toBeSignedFile = new String(Hex.encode(httpsData));

                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(null, "Error in reading https pdf file", "eMSigner", JOptionPane.ERROR_MESSAGE);
                    return;

                }
            } else {
                // A tbs with neither prefix, such as a local path, ends here and no Websigner is
                // created.
                JOptionPane.showMessageDialog(null, "PDF url is not valid", "eMSigner", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // Only the five constructor fields and the six setters below are copied. certificateType
        // needs no copy because it is static and shared by every WebsignerRequest.
        websignerRequest = new WebsignerRequest(toBeSignedFile, action, toBeDisplayed, signtype, thumbprint);
        websignerRequest.setEnableExpiryCheck(tempExpCheck);
        websignerRequest.setRegexFilterIssuerName(issuerCheck);
        websignerRequest.setReason(reason);
        websignerRequest.setLocation(location);
        websignerRequest.setPageNo(pageNo);
        websignerRequest.setPaginationCheck(paginationcheck);
        // Kept in the static field so that the next readPdf call, on any instance, disposes it.
        websigner = new Websigner(websignerRequest, websignerResponse);
    }
}
