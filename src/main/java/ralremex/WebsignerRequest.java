/*
 * Holds the fields of one signing request behind plain getters and setters.
 * WebsignerPrivilegedAction reads these fields and then rebuilds a request from them. tbs is set
 * only by the five-argument constructor and has no setter. certificateType is static, so setting
 * it on any instance changes what every instance returns.
 */
package ralremex;

public class WebsignerRequest {

    String tbs;
    String action;
    String toBeDisplayed;
    static String certificateType;
    String signType;
    String thumbPrint;
    String reason;
    String location;
    String pageNo;
    /**
     * Both flags are false until their setters are called, as they are after the no-argument
     * constructor.
     */
    boolean paginationcheck;
    boolean enableExpiryCheck;
    String regexFilterIssuerName;

    /**
     * Leaves every field null or false. tbs then stays null for the life of the object, since
     * nothing else sets it.
     */
    public WebsignerRequest() {
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String SignType) {
        this.signType = SignType;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        WebsignerRequest.certificateType = certificateType;
    }

    public String getToBeDisplayed() {
        return toBeDisplayed;
    }

    public void setToBeDisplayed(String toBeDisplayed) {
        this.toBeDisplayed = toBeDisplayed;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getThumbPrint() {
        return thumbPrint;
    }

    public void setThumbPrint(String thumbPrint) {
        this.thumbPrint = thumbPrint;
    }

    /**
     * The other six fields (reason, location, pageNo, both flags and the issuer regex) must be set
     * afterwards. WebsignerPrivilegedAction sets all six right after calling this constructor.
     */
    public WebsignerRequest(String tbs, String action, String toBeDisplayed, String signtype, String thumbprint) {
        this.tbs = tbs;
        this.action = action;
        this.toBeDisplayed = toBeDisplayed;
        this.signType = signtype;
        this.thumbPrint = thumbprint;

    }

    public String getTbs() {
        return tbs;
    }

    public String getRegexFilterIssuerName() {
        return regexFilterIssuerName;
    }

    public boolean isEnableExpiryCheck() {
        return enableExpiryCheck;
    }

    public void setEnableExpiryCheck(boolean enableExpiryCheck) {
        this.enableExpiryCheck = enableExpiryCheck;
    }

    public void setRegexFilterIssuerName(String regexFilterIssuerName) {
        this.regexFilterIssuerName = regexFilterIssuerName;
    }

    /**
     * Pairs with isEnablePaginationCheck; both use the paginationcheck field despite the different
     * names.
     */
    public void setPaginationCheck(boolean paginationcheck) {
        this.paginationcheck = paginationcheck;
    }

    public boolean isEnablePaginationCheck() {
        return paginationcheck;
    }

}
