/*
 * Collects the outputs of one request as plain fields. The privileged action sets them and the
 * applet reads them back. Every field starts null, so any field that the chosen action or a
 * failure leaves unset reads back as null.
 */
package emas;

/**
 * The results of one request, read by the applet's getters. The file fields are set by no action
 * here, so their getters return null.
 */
public class WebsignerResponse {

    /**
     * Stored but never read in this class.
     */
    WebsignerApplet applet;
    /**
     * Base64 of the encoded CMS signed data.
     */
    String signature;
    /**
     * Base64 fields joined with the request's concatenator.
     */
    String encryptedFileStr;
    /**
     * Base64 of the RSA-encrypted hex text of the session key.
     */
    String encryptedSymKey;
    /**
     * Holds the whole encoded certificate in Base64, not only its key.
     */
    String publicKey;
    String commonName;
    /**
     * Lowercase hex with no leading zeros.
     */
    String serialNumber;
    String subjectDN;
    /**
     * Formatted as dd-MM-yyyy.
     */
    String expiryDate;
    String thumbPrint;
    String keyusage;
    String issuerCommonName;
    /**
     * Set by the decrypt action.
     */
    String decryptedSymKeys;
    /**
     * Set by decrypt_data and asymmetric_decrypt.
     */
    String decryptedData;
    /**
     * The hex session key used by encrypt, whether it was supplied or generated.
     */
    String generatedKey;
    /**
     * The first O value of the subject, or null when there is none.
     */
    String organization;
    /**
     * "1", "2" or "3", or null when the class cannot be read from the certificate.
     */
    String certificateClass;
    String filePathAsString;
    String hashFromFilePath;
    String streamFromFilePath;
    String sizeOfTheFile;
    byte[] encrypted_fileData;
    byte[] decrypted_fileData;

    public WebsignerResponse(WebsignerApplet applet) {
        this.applet = applet;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEncryptedFileStr() {
        return encryptedFileStr;
    }

    public void setEncryptedFileStr(String encryptedFileStr) {
        this.encryptedFileStr = encryptedFileStr;
    }

    public String getEncryptedSymKey() {
        return encryptedSymKey;
    }

    public void setEncryptedSymKey(String encryptedSymKey) {
        this.encryptedSymKey = encryptedSymKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getThumbPrint() {
        return thumbPrint;
    }

    public void setThumbPrint(String thumbPrint) {
        this.thumbPrint = thumbPrint;
    }

    public String getKeyusage() {
        return keyusage;
    }

    public void setKeyusage(String keyusage) {
        this.keyusage = keyusage;
    }

    public String getIssuerCommonName() {
        return issuerCommonName;
    }

    public void setIssuerCommonName(String issuerCommonName) {
        this.issuerCommonName = issuerCommonName;
    }

    public String getDecryptedSymKeys() {
        return decryptedSymKeys;
    }

    public void setDecryptedSymKeys(String decryptedSymKeys) {
        this.decryptedSymKeys = decryptedSymKeys;
    }

    public String getDecryptedData() {
        return decryptedData;
    }

    public void setDecryptedData(String decryptedData) {
        this.decryptedData = decryptedData;
    }

    public String getgeneratedKey() {
        return generatedKey;
    }

    public void setGeneratedKey(String generatedKey) {
        this.generatedKey = generatedKey;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getCertificateClass() {
        return certificateClass;
    }

    public void setCertificateClass(String certificateClass) {
        this.certificateClass = certificateClass;
    }

    public String getFilePathAsString() {
        return filePathAsString;
    }

    public String getHashFromFilePath() {
        return hashFromFilePath;
    }

    public String getStreamFromFilePath() {
        return streamFromFilePath;
    }

    public String getSizeOfTheFile() {
        return sizeOfTheFile;
    }

    public byte[] getEncrypted_fileData() {
        return encrypted_fileData;
    }

    public byte[] getDecrypted_fileData() {
        return decrypted_fileData;
    }
}
