/*
 * Holds the inputs of one applet request. The five constructor values fix the action and its data,
 * and the optional setters change field splitting, the signature form and which certificates are
 * listed.
 */
package emas;

/**
 * The parameters of one request to the applet.
 */
public class WebsignerRequest {

    /**
     * The text that is signed, or split into fields and encrypted or decrypted.
     */
    String tbs;
    String action;
    /**
     * RSA-encrypted Base64 fields for decrypt and asymmetric_decrypt, or the hex AES key for
     * decrypt_data.
     */
    String encryptedSymKeys;
    /**
     * A Base64 DER certificate for the encrypt actions.
     */
    String certPbKey;
    String fileName;
    /**
     * Defaults to false, so expired certificates are listed unless this is set.
     */
    boolean enableExpiryCheck;
    /**
     * "EN" and "DS" filter by key usage; "ALL", null or any other value lists every certificate
     * left after the other filters.
     */
    String certificateType;
    /**
     * Null by default, which keeps the data as one field.
     */
    String concatenator;
    String signaturetype;
    /**
     * Issuers whose common name matches this regex are left out of the list.
     */
    String regexFilterIssuerName;

    /**
     * The encrypt action takes its session key from fileName.
     */
    public WebsignerRequest(String tbs, String action, String encryptedSymKeys, String certPbKey, String fileName) {
        this.tbs = tbs;
        this.action = action;
        this.encryptedSymKeys = encryptedSymKeys;
        this.certPbKey = certPbKey;
        this.fileName = fileName;
    }

    public String getTbs() {
        return tbs;
    }

    public String getAction() {
        return action;
    }

    public String getEncryptedSymKeys() {
        return encryptedSymKeys;
    }

    public String getCertPbKey() {
        return certPbKey;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isEnableExpiryCheck() {
        return enableExpiryCheck;
    }

    public void setEnableExpiryCheck(boolean enableExpiryCheck) {
        this.enableExpiryCheck = enableExpiryCheck;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getConcatenator() {
        return concatenator;
    }

    public void setConcatenator(String concatenator) {
        this.concatenator = concatenator;
    }

    public String getSignaturetype() {
        return signaturetype;
    }

    public void setSignaturetype(String signaturetype) {
        this.signaturetype = signaturetype;
    }

    public String getRegexFilterIssuerName() {
        return regexFilterIssuerName;
    }

    public void setRegexFilterIssuerName(String regexFilterIssuerName) {
        this.regexFilterIssuerName = regexFilterIssuerName;
    }
}
