/*
 * Swing applet that takes signing parameters from its caller, builds a WebsignerRequest, pairs it
 * with a fresh WebsignerResponse bound to this applet, and hands both to
 * WebsignerPrivilegedAction.readPdf. After open returns, the getter methods read results back out
 * of the response held in websignerResponse. That field is set only in open, so every getter
 * throws NullPointerException if called first. getbytes turns a file into MIME Base64 text, and
 * main runs one sample open call and then waits ten seconds.
 */
package ralremex;

import java.io.FileInputStream;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;

public class WebsignerAppletpdf extends JApplet {

    /**
     * Request built by the most recent open call; each call replaces it.
     */
    WebsignerRequest websignerRequest;
    /**
     * Source for every result getter below; it stays null until open has run.
     */
    WebsignerResponse websignerResponse;

    @Override
    public void init() {

        super.init();

        System.out.println("Initiating the Applet");
    }

    /**
     * Initiates signing of data.
     *
     * @param tbs The content to be signed
     * @param action Action to be performed
     * @param ExpiryCheck Whether certificate expiry check is required.
     * @param IssuerName Regular expression filter for the certificate issuer name
     * @param thumbprint Value of the thumbprint of the certificate instance to
     * be used
     * @param coordinate Coordinates of the position of the signature within
     * the pdf document
     * @param location Location of the signing
     * @param pageNo Page to be signed
     * @param pagination whether pagination is checked or unchecked
     */
    public void open(String tbs, String action, String certificatetype, boolean ExpiryCheck, String IssuerName, String signType, String coordinate, String thumbprint, String reason, String location, String pageNo, boolean pagination) {
        System.out.println("Starting the process");
        System.out.println("Inside WebsignerAppletpdf Open");
        // Only the length of the content is printed; a null tbs throws NullPointerException here
        // before any state is touched.
        System.out.println("tbs:" + tbs.length());
        System.out.println("action:" + action);
        System.out.println("pageno:" + pageNo);
        System.out.println("pagination:" + pagination);
        // The coordinate goes into a static field of WebsignerResponse rather than onto the
        // request, so it is stored before the response exists and is shared by all response
        // instances; main passes "240,50,340,100".
        WebsignerResponse.setCoordinate(coordinate);
        // signType is passed to the constructor and is also set again on the next line.
        websignerRequest = new WebsignerRequest(tbs, action, "IREPS", signType, thumbprint);
        websignerRequest.setSignType(signType);
        websignerRequest.setEnableExpiryCheck(ExpiryCheck);
        websignerRequest.setCertificateType(certificatetype);
        websignerRequest.setReason(reason);
        websignerRequest.setLocation(location);
        websignerRequest.setPageNo(pageNo);
        websignerRequest.setPaginationCheck(pagination);
        // A null, empty or whitespace-only issuer name leaves the request's issuer filter unset,
        // so no issuer filtering is applied.
        if (IssuerName != null && IssuerName.trim().length() > 0) {
            websignerRequest.setRegexFilterIssuerName(IssuerName);
        }
        // Each open call creates a new response, so results from an earlier call are dropped
        // except for the values WebsignerResponse keeps in static fields.
        websignerResponse = new WebsignerResponse(this);
        WebsignerPrivilegedAction websignerPrivilegedAction = new WebsignerPrivilegedAction(websignerRequest, websignerResponse);
        // Performs the work; callers then collect results through the getters rather than from a
        // return value.
        websignerPrivilegedAction.readPdf();

    }

    public String getPanNumber() {
        // Returns a readable message instead of null when no PAN was recorded.
        if (this.websignerResponse.getPanNumber() != null) {
            return this.websignerResponse.getPanNumber();
        } else {
            return "Invalid PAN Number. Please check...";
        }
    }

    /**
     * Substitutes an empty string when no signature was set.
     */
    public String getGeneratedSignature() {
        System.out.println("inside getSignature");
        if (this.websignerResponse.getSignature() != null) {
            return this.websignerResponse.getSignature();
        } else {
            return "";
        }
    }

    /**
     * This and the next five getters return null when unset; their values come from static fields
     * in WebsignerResponse, so they can still hold a value from an earlier open call.
     */
    public String getCommonNameOfSigner() {
        if (this.websignerResponse.getCommonName() != null) {
            return this.websignerResponse.getCommonName();
        }
        return null;
    }

    public String getSerialNumberOfSigner() {
        if (this.websignerResponse.getSerialNumber() != null) {
            return this.websignerResponse.getSerialNumber();
        }
        return null;
    }

    public String getSubjectDNOfSigner() {
        if (this.websignerResponse.getSubjectDN() != null) {
            return this.websignerResponse.getSubjectDN();
        }
        return null;
    }

    public String getExpiryDateOfSigner() {
        if (this.websignerResponse.getExpiryDate() != null) {
            return this.websignerResponse.getExpiryDate();

        }
        return null;
    }

    public String getThumbPrint() {
        if (this.websignerResponse.getThumbPrint() != null) {
            return this.websignerResponse.getThumbPrint();

        }
        return null;
    }

    public String getKeyUsage() {
        if (this.websignerResponse.getKeyusage() != null) {
            return this.websignerResponse.getKeyusage();

        }
        return null;
    }

    public String getFileName() {
        if (this.websignerResponse.getFileName() != null) {
            return this.websignerResponse.getFileName();
        } else {
            return "";
        }
    }

    /**
     * Reads slot 0 of the split signature; an unset array throws NullPointerException and an array
     * with no elements throws ArrayIndexOutOfBoundsException, and only a null element becomes "".
     */
    public String getSignaturePart1() {
        String signature = this.websignerResponse.getSplittedSignature()[0];
        if (signature != null) {
            return signature;
        } else {
            return "";
        }
    }

    /**
     * Same as part 1 but for index 1, so the array needs at least two elements.
     */
    public String getSignaturePart2() {
        String signature = this.websignerResponse.getSplittedSignature()[1];
        if (signature != null) {
            return signature;
        } else {
            return "";
        }
    }

    /**
     * Index 2; the array needs at least three elements.
     */
    public String getSignaturePart3() {
        String signature = this.websignerResponse.getSplittedSignature()[2];
        if (signature != null) {
            return signature;
        } else {
            return "";
        }
    }

    /**
     * Passed through unchanged, so this can be null.
     */
    public String getFinalStatus() {
        return this.websignerResponse.getFinalresponse();
    }

    public String getTotalPages() {
        if (this.websignerResponse.getTotalPages() != null) {
            return this.websignerResponse.getTotalPages();
        } else {
            return "";
        }
    }

    /**
     * The length is kept as a string and is printed before the null check.
     */
    public String getSignedBytesLength() {
        System.out.println("signedByte length: " + this.websignerResponse.getSignedDataLength());
        if (this.websignerResponse.getSignedDataLength() != null) {
            return this.websignerResponse.getSignedDataLength();
        } else {
            return "";
        }
    }

    public String getOriginalBytesLength() {
        System.out.println("originalbyte Length: " + this.websignerResponse.getOriginalDataLength());

        if (this.websignerResponse.getOriginalDataLength() != null) {
            return this.websignerResponse.getOriginalDataLength();
        } else {
            return "";
        }

    }

    /**
     * Sizes the buffer from available() and fills it with one read; any exception is logged under
     * WebsignerPrivilegedAction's logger and the method returns null.
     */
    public static String getbytes(String path) {
        String toBeSignedFile = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            byte[] pdfbytes = new byte[fis.available()];
            fis.read(pdfbytes);
            fis.close();
            System.out.println("pdfbytes.length-->" + pdfbytes.length);
            // The MIME encoder breaks the Base64 output into lines of at most 76 characters.
            toBeSignedFile = Base64.getMimeEncoder().encodeToString(pdfbytes);
        } catch (Exception ex) {
            Logger.getLogger(WebsignerPrivilegedAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return toBeSignedFile;
    }
    
    public static void main(String[] args) {
        WebsignerAppletpdf websignerApplet = new WebsignerAppletpdf();
        websignerApplet.init();
        // Sample call with empty content, action "1", type "DS", no expiry check, no issuer
        // filter, reason "test" and page "all".
        websignerApplet.open("", "1", "DS", false, "", "", "240,50,340,100", "", "test", "bangalore", "all", false);
        
         try {
            // Keeps the main thread alive for ten seconds after open returns before main ends.
            Thread.sleep(10000);
        } catch (InterruptedException ex) {
            Logger.getLogger(WebsignerAppletpdf.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
