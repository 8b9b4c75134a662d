/*
 * Holds the results of a signing run: setters fill it in and WebsignerAppletpdf reads it back
 * through its getters. The coordinate and six certificate details (expiry date, common name,
 * subject DN, thumbprint, serial number, key usage) are static fields. Their setters are instance
 * methods, yet each write replaces one value shared by every instance, and a newly built response
 * still returns it. All other fields belong to a single instance and start as null. The
 * constructor keeps a back reference to the applet that created it.
 */
package ralremex;

public class WebsignerResponse {
    WebsignerAppletpdf applet;
    String signature;
    String panNumber;
    /**
     * Static, so it can be set through setCoordinate before any response exists, as open does.
     */
    static String coordinate;
    String pdfName;
    /**
     * Static like the five fields below it: written through instance setters, but shared across
     * instances.
     */
    private static String expiryDate;
    private static String commonName;
    private static String subjectDN;
    private static String thumbPrint;
    private static String serialNumber;
    private static String keyUsage;
    /**
     * Read by index 0, 1 and 2 from the applet's getSignaturePart methods.
     */
    String[] splittedsignature;
    String finalresponse;
    String totalPages;
    String signedDataLength;
    String originalDataLength;
    String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFinalresponse() {
        return finalresponse;
    }

    public void setFinalresponse(String finalresponse) {
        this.finalresponse = finalresponse;
    }

    public String getOriginalDataLength() {
        return originalDataLength;
    }

    public void setOriginalDataLength(String originalDataLength) {
        this.originalDataLength = originalDataLength;
    }
    
    public String getSignedDataLength() {
        return signedDataLength;
    }

    public void setSignedDataLength(String signedDataLength) {
        this.signedDataLength = signedDataLength;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }
    
    public void setPanNumber(String panNumber) {
        this.panNumber = panNumber;
    }
    
    public String getPanNumber() {
        return panNumber;
    }
    
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
    
    public String[] getSplittedSignature() {
        return splittedsignature;
    }

    /**
     * Keeps the array reference that is passed in, so later changes to that array show through
     * getSplittedSignature.
     */
    public void setSplittedSignature(String[] splitsignature) {
        this.splittedsignature = splitsignature;
    }

    /**
     * The only constructor; it requires the owning applet.
     */
    public WebsignerResponse(WebsignerAppletpdf applet) {
        this.applet = applet;
    }

    public WebsignerAppletpdf getApplet() {
        return applet;
    }

    /**
     * Replaces the coordinate for all instances at once.
     */
    public static void setCoordinate(String val) {
        WebsignerResponse.coordinate = val;
    }

    public static String getCoordinate() {
        return coordinate;
    }

    /**
     * pdfName is a separate field from fileName; setting one leaves the other unchanged.
     */
    public void setPDFName(String name) {
        this.pdfName = name;
    }

    public String getPDFName() {
        return this.pdfName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * Writes the static field, so the new expiry date is seen through every instance.
     */
    public void setExpiryDate(String expiryDate) {
        WebsignerResponse.expiryDate = expiryDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        WebsignerResponse.serialNumber = serialNumber;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public void setSubjectDN(String subjectDN) {
        WebsignerResponse.subjectDN = subjectDN;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        WebsignerResponse.commonName = commonName;
    }

    public String getThumbPrint() {
        return thumbPrint;
    }

    /**
     * Writes the shared static thumbprint.
     */
    public void setThumbPrint(String tprint) {
        WebsignerResponse.thumbPrint = tprint;
    }

    public String getKeyusage() {
        return keyUsage;
    }

    /**
     * Writes the shared static key usage; the getter spells it getKeyusage.
     */
    public void setKeyusage(String keyusage) {
        WebsignerResponse.keyUsage = keyusage;
    }
    
}
