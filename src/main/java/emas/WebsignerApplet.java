/*
 * Exposes signing, encryption, decryption and certificate lookups as applet methods, each of which
 * packs its arguments into a request and runs the work inside AccessController.doPrivileged. open
 * builds a WebsignerRequest and a fresh WebsignerResponse, runs a WebsignerPrivilegedAction over
 * them, and leaves the results in that response. The many getters then read single values back out
 * of the response, so they are only meaningful after open has run. openfile takes a separate path:
 * it hands the applet itself to the privileged action and returns whatever status object that
 * action produces. main drives the same calls outside a browser, for one hard-coded action.
 */
package emas;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;

public class WebsignerApplet extends JApplet {

    private String jsSubmit = null;
    private String jsCancel = null;
    /**
     * Replaced on every call to open, so any values from an earlier request are no longer
     * reachable.
     */
    WebsignerRequest websignerRequest;
    /**
     * Null until open first runs; every result getter dereferences it, so calling one before open
     * throws NullPointerException. Each open swaps in a new instance, and getters report only the
     * latest request.
     */
    WebsignerResponse websignerResponse;
    /**
     * Starts as an empty string rather than null, so getFiledata returns "" before setFiledata is
     * ever called; filestatus likewise starts at 0.
     */
    String filedata="";
    int filestatus;

    @Override
    public void init() {
        // Beyond the superclass setup, initialisation only logs; no request state exists until
        // open is called.
        super.init();
        System.out.println("Initializing the Applet");
    }

    /**
     * Runs one request synchronously: the return value of doPrivileged is discarded, and callers
     * fetch results through the getters, which read the response object created here.
     */
    public void open(String tbsEncDec, String action, String encryptedSymKeys, String certPbKey, String fileName, String certificatetype, String concatenator, boolean enableExpiryCheck, String regexFilterIssuerName, String signaturetype) {
            System.out.println("Process started");
            websignerRequest = new WebsignerRequest(tbsEncDec, action, encryptedSymKeys, certPbKey, fileName);
            websignerRequest.setEnableExpiryCheck(enableExpiryCheck);
            websignerRequest.setCertificateType(certificatetype);
            websignerRequest.setConcatenator(concatenator);
            websignerRequest.setSignaturetype(signaturetype);
            // A null, empty or blank filter such as "  " skips the setter, leaving the request's
            // own default in place instead of passing an empty pattern.
            if (regexFilterIssuerName != null && regexFilterIssuerName.trim().length() > 0) {
                websignerRequest.setRegexFilterIssuerName(regexFilterIssuerName);
            }
            // The response receives this applet, so the work done while filling it can reach back
            // to the applet instance.
            websignerResponse = new WebsignerResponse(this);
            WebsignerPrivilegedAction websignerPrivilegedAction = new WebsignerPrivilegedAction(websignerRequest, websignerResponse);
            // doPrivileged runs the action with this code's own permissions and stops the
            // permission check there, so less-privileged callers further up the stack are not
            // checked for the file and key access the action performs.
            AccessController.doPrivileged(websignerPrivilegedAction);            
    }
    public void setFiledata(String filedata)
    {
        this.filedata=filedata;
    }
    public void setFilestatus(int filestatus)
    {
        this.filestatus=filestatus;
    }
    public String getFiledata() {
               return filedata;
    }

    public int getFilestatus() {
                return filestatus;
    }
     
    /**
     * Unlike open, no request or response is built; the action receives the applet, the action
     * name, a path and data, and its result is returned to the caller as is.
     */
    public Object openfile(String action,String filepath,String filedata)
    {
            System.out.println("File process started");
            WebsignerPrivilegedAction websignerPrivilegedAction = new WebsignerPrivilegedAction(this,action,filepath,filedata);
            // The Object returned by the action's run method comes back unchanged from
            // doPrivileged; its type depends on the action.
            Object status=AccessController.doPrivileged(websignerPrivilegedAction);
            return status;
    }
   
    /**
     * Like the getters after it, this returns the response's value, which is null when the last
     * request produced none.
     */
    public String getGeneratedSignature() {
        if (websignerResponse.getSignature() != null) {
            return websignerResponse.getSignature();
        }
        return null;
    }

    public String getEncryptedFile() {
        if (websignerResponse.getEncryptedFileStr()!= null) {
            return websignerResponse.getEncryptedFileStr();
        }
        return null;
    }
    public String getEncryptedSymKey() {
        if (websignerResponse.getEncryptedSymKey()!= null) {
            return websignerResponse.getEncryptedSymKey();
        }
        return null;
    }

    public String getGeneratedPublicKey() {
        if (websignerResponse.getPublicKey() != null) {
            return websignerResponse.getPublicKey();
        }
              // Only the public-key getter logs when its value is missing; the other getters
              // return null silently.
              System.out.println("G Cipher.. Public key is null");
              return null;
    }

    public String getCommonNameOfSigner() {
        if (websignerResponse.getCommonName() != null) {
            return websignerResponse.getCommonName();
        }
        return null;
    }

    public String getSerialNumberOfSigner() {
        if (websignerResponse.getSerialNumber() != null) {
            // The serial number is written to standard output each time it is fetched and is
            // non-null.
            System.out.println("<--------The certificate serial number is -------->" + websignerResponse.getSerialNumber());
            return websignerResponse.getSerialNumber();
        }
        return null;
    }

    public String getSubjectDNOfSigner() {
        if (websignerResponse.getSubjectDN() != null) {
            return websignerResponse.getSubjectDN();
        }
        return null;
    }

    public String getExpiryDateOfSigner() {
        if (websignerResponse.getExpiryDate() != null) {
            return websignerResponse.getExpiryDate();
        }
        return null;
    }

    public String getThumbPrint() {
        if (websignerResponse.getThumbPrint() != null) {
            return websignerResponse.getThumbPrint();
        }
        return null;
    }

    public String getKeyUsage() {
        if (websignerResponse.getKeyusage() != null) {
            return websignerResponse.getKeyusage();
        }
        return null;
    }

    public String getIssuerCommonNameOfSigner() {
        if (websignerResponse.getIssuerCommonName() != null) {
            return websignerResponse.getIssuerCommonName();
        }
        return null;
    }

    public String getDecryptedSymKeys() {
        if (websignerResponse.getDecryptedSymKeys() != null) {
            return websignerResponse.getDecryptedSymKeys();
        }
        return null;
    }
     
    public String getDecryptedData() {
        if (websignerResponse.getDecryptedData() != null) {
            return websignerResponse.getDecryptedData();
        }
        return null;
    }
    public String getFilePathAsString() {
        if (websignerResponse.getFilePathAsString() != null) {
            return websignerResponse.getFilePathAsString();
        }
        return null;
    }
    public String getGeneratedHashFromFile() {
        if (websignerResponse.getHashFromFilePath() != null) {
            return websignerResponse.getHashFromFilePath();
        }
        return null;
    }
    public String getGeneratedAsymmetricKey()
    {
         if(websignerResponse.getgeneratedKey()!= null) {
            return websignerResponse.getgeneratedKey();
        }
        return null;
    }
     public String getGeneratedStreamFromFile() {
        if (websignerResponse.getStreamFromFilePath() != null) {
            return websignerResponse.getStreamFromFilePath();
        }
        return null;
    }
    public String getSizeOfTheFile() {
        if (websignerResponse.getSizeOfTheFile() != null) {
            return websignerResponse.getSizeOfTheFile();
        }
        return null;
    }
    
      /**
       * Returns the response's array itself, not a copy made here, so a caller that changes it
       * changes what later calls see.
       */
      public byte[] getEncryptedBytearray() {
        if (websignerResponse.getEncrypted_fileData() != null) {
            return websignerResponse.getEncrypted_fileData();
        }
        return null;
    }
      public byte[] getDecryptedBytearray() {
        if (websignerResponse.getDecrypted_fileData() != null) {
            return websignerResponse.getDecrypted_fileData();
        }
        return null;
    } 
    
      // For getting Organization Name of the Certificate
      public String getOrganization() {
        if (websignerResponse.getOrganization()!= null) {
            return websignerResponse.getOrganization();
        }
        return null;
    }
      // For getting Certificate Class
      public String getCertificateClass() {
        if (websignerResponse.getCertificateClass()!= null) {
            return websignerResponse.getCertificateClass();
        }
        return null;
    }
         
      // Checks whether the current date is before the fixed end date
      public boolean SimpleDateCheck() {
        // Starts false so that a parse failure, or any other exception, reports the date as not
        // valid.
        boolean isvalid=false;
        try
        {
     
        java.util.Date date = new java.util.Date();
        // The pattern fixes the order day, month, year, so the literal below parses as the 20th of
        // July 2016 at midnight in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String end="20/07/2016";
        Date enddate=dateFormat.parse(end);
        // before is strict: a current time equal to the parsed end instant gives false, as does
        // any later time, so once that midnight has passed this method returns false on every
        // call.
        if(date.before(enddate))
        {
          isvalid=true;
        }
        else
        {
           isvalid=false; 
        }
        }
        catch(Exception ex)
        {
          isvalid=false; 
          System.out.println("Error in Date validation");
        }
       return isvalid;
        
    }

    public static void main(String[] args) throws FileNotFoundException, IOException {
        // Creates the applet directly and calls init by hand; no browser or applet context is
        // involved, so only code paths that avoid the applet environment can work here.
        WebsignerApplet websignerApplet = new WebsignerApplet();
        websignerApplet.init();
        // The action is fixed, so only the branch whose test matches it, the "othercer" branch,
        // runs; the other branches show the argument shapes each action expects.
        String action = "othercer";
       String certType="EN";
        boolean expirychk=true;
        String issuerchk="";
        String signature_type="detached";
        if (action.equalsIgnoreCase("encrypt")) {
            FileInputStream fin = new FileInputStream("C:\\Users\\user\\Desktop\\ZIPPED.txt");
            // The buffer is sized from available() and filled by a single read call before the
            // bytes are turned into a string with the platform's default charset.
            byte[] findata = new byte[fin.available()];
            fin.read(findata);
            fin.close();
            String toBeSignedFile = new String(findata);
            String fileSize=toBeSignedFile.length()+"";
            String certPbKey="MIIFXzCCBEegAwIBAgIEAOI0gDANBgkqhkiG9w0BAQsFADCBjjELMAkGA1UEBhMCSU4xKjAoBgNVBAoTIWVNdWRocmEgQ29uc3VtZXIgU2VydmljZXMgTGltaXRlZDEdMBsGA1UECxMUQ2VydGlmeWluZyBBdXRob3JpdHkxNDAyBgNVBAMTK2UtTXVkaHJhIFN1YiBDQSBmb3IgQ2xhc3MgMiBJbmRpdmlkdWFsIDIwMTQwHhcNMTcxMjI2MTU0OTI3WhcNMjAxMjI1MTU0OTI3WjCBsjELMAkGA1UEBhMCSU4xETAPBgNVBAoTCFBlcnNvbmFsMQ8wDQYDVQQREwY1NjAxMDMxEjAQBgNVBAgTCUthcm5hdGFrYTFJMEcGA1UEBRNAODFkN2NjNjlkNTdhOGU4ZWNmZjg3MDRmMTNhMWE0NjUwMjYwZjNlYzRhYTI1ZDAzNTU2ZTQ3M2I0ZTAzMzMzZDEgMB4GA1UEAxMXQ2xhc3MgMiBJbmRpdmlkdWFsIHRlc3QwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDDCA+85Vbtrdp8wIldqCOPBqyV3tn8fGsH64bfWDcZ72CtoDuYSrU+lHl+pyg1zsM5u4NX8TVLY+aIev8wtKTJX00nQUDIpuYD++Xak7yrMIUPuXx0CUXoPAf7O7T9hjsRKQcd61WgXrUzu4RWb38O08BiDHB4rX6Ca9rvpgdqTXSF16Qb1bn95y6ETCL+ACQNpilXGI+wlGJNsSJHkVLbsKoi1qRjzwcDTyD19fdRyjxYXfjcM/vjgWQQtO/bXTp81yKjF6VFe3iiSTtSHB53EFzvpPBb0ik9OYlrtvaJ9swZx7d1ScSdsmmaH3WsPPwQz6O0N15CTFMg8gs8ZvSXAgMBAAGjggGdMIIBmTATBgNVHSMEDDAKgAhOaKZ633FW3DAdBgNVHQ4EFgQU1W/CmvbAoOch47p7sAfUnv3GjJUwDgYDVR0PAQH/BAQDAgUgMIGMBgNVHSAEgYQwgYEwLQYGYIJkZAICMCMwIQYIKwYBBQUHAgIwFRoTQ2xhc3MgMiBDZXJ0aWZpY2F0ZTBQBgdggmRkAQgCMEUwQwYIKwYBBQUHAgEWN2h0dHA6Ly93d3cuZS1tdWRocmEuY29tL3JlcG9zaXRvcnkvY3BzL2UtTXVkaHJhX0NQUy5wZGYwewYIKwYBBQUHAQEEbzBtMCQGCCsGAQUFBzABhhhodHRwOi8vb2NzcC5lLW11ZGhyYS5jb20wRQYIKwYBBQUHMAKGOWh0dHA6Ly93d3cuZS1tdWRocmEuY29tL3JlcG9zaXRvcnkvY2FjZXJ0cy9DMklTQ0EyMDE0LmNydDBHBgNVHR8EQDA+MDygOqA4hjZodHRwOi8vd3d3LmUtbXVkaHJhLmNvbS9yZXBvc2l0b3J5L2NybHMvQzJJU0NBMjAxNC5jcmwwDQYJKoZIhvcNAQELBQADggEBAEq7j4rKZe6l7WnUslnvjbyk3gudTBcWBGWfcJ4iKIqUtj911VnxbtI3RmSlf9ZRLVWlE4o3jNVrvuhT9sUIFy2jcbIKn9X3Li23oQBgxUbjgii7JDuWpsrE2q9ZMHZRdx985vHPcsxY3eeSik/7kHMXnkHPitcTCS66qrMz3Jih9eWjTdnzscDyk7ceVUlUf62vFvD+3BUGNLQj3hFeL+YW+l0n8JeS5m3YPdzgA2yDQ9OwghWnD8cXrfYA04PxvE2Yorm7PIZ+qIkarQfzU0CLOMxGLdK1KWzLYcSRtDzAs3Dk4IwbNiW3EkLwUH0KLR8E5hSxOiWFvXtHJeWqES8=";
            // The file contents are the data to process; symmetric keys are passed as null and the
            // certificate string supplies the key, with "~" as the concatenator.
            websignerApplet.open(toBeSignedFile, action, null, certPbKey, "",certType, "~", expirychk, issuerchk,signature_type);
           
        } else if (action.equalsIgnoreCase("sign")) {
           // Signing passes only the data; every key and file argument is an empty string.
           String Fdata="testdata";
            websignerApplet.open(Fdata, action, "", "",  "", certType, "",expirychk, issuerchk,signature_type);
        } 
        else if (action.equalsIgnoreCase("decrypt")) 
        {
            // The encrypted content is passed as the data argument, with "test" as the data
            // argument and the encrypted symmetric key in the key position.
            String encFileTotal ="PrY+CLgaIVMDuSJkYc1xeg==";
            String encSKey="cDd/5NwAb8M6t5VJJSuxQ1Fg5xQhWg237Z1klMeRslbsfF0FozcZeH82VQdvlZdGvfb2WcDEPuJlWGOzg8wuTEGsNE4pXFfkeaO4C/30+SWHFobO/cSqOHG+OSAL5yF716CmWIZtlrBrT8bg9YckGEt9U92BwAuqKigK1jwo7AtbmmThk7ohE0C2xxjseqJn/60c36vhdrHbW5R8rf0CuCtocuPcpxdOVLDTsxZjIBBBJFeaajWK2sKpb0cHgPtvoJpuIFpslP9g7aSM/J1c2SNCvdRsmRDB/jcvUOzKXOVQfxl/xg3PAZH2vdz5xTpevJ5BblsAH87p3XoIusLjMg==";
              // The encrypted symmetric key goes in the key position while "test" fills the data
              // argument; the concatenator is again "~".
              websignerApplet.open("test", action, encSKey, "", "", certType, "~",expirychk, issuerchk,signature_type);
                     
        }
        else if (action.equalsIgnoreCase("decrypt_data")) 
        {
            String dec_key="1b3b34012a1875fec92c892f7249dc0f";
            // The data holds two parts joined by "~", the same separator passed as the
            // concatenator below, with the key supplied in the key position and an empty
            // certificate type.
            String enc_data="K5cSqF68CHp6cXiAU7U2Xg==~izwf0YrDvYcTzRDhIrFwPg==";
            websignerApplet.open(enc_data, action, dec_key, "", "", "", "~",expirychk, issuerchk,signature_type);
        }
        else if (action.equals("asymmetric_encrypt")) 
        {
            // The data holds several "~"-joined parts, one of them empty, to go with the "~"
            // concatenator and the certificate supplied as the public key.
            String toBeSignedFile = "testing~test~~tt";
            String certPbKey="MIIF2TCCA8GgAwIBAgIDCJKoMA0GCSqGSIb3DQEBCwUAMIGIMSkwJwYDVQQDEyBlTXVkaHJhIEdlbmVyYWwgQ2xhc3MgSXNzdWluZyBDQTEzMDEGA1UECxMqUmVjb2duaXplZCBGb3JlaWduIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MSYwJAYDVQQKEx1lTXVkaHJhIENvbnN1bWVyIFNlcnZpY2VzIEx0ZDAeFw0xMzAxMjIxMjE2MDdaFw0xNTAxMjIxMjE2MDdaMIGtMQswCQYDVQQGEwJNVTERMA8GA1UECgwIUGVyc29uYWwxETAPBgNVBBEMCDc0MkNVMDAxMRQwEgYDVQQIDAtCbGFjayBSaXZlcjFJMEcGA1UEBRNAMjQzRDBDQkFGRDczNUI4QUVFNzY0MzAwQ0YxNEREMUZGN0I1REIzNTZDQTRFRUI4Qjg2OTg0RDczRDE1NzEzOTEXMBUGA1UEAwwOVGVzdCBsYSBqYW5vbmUwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCyjvexvX7qLmzb++qtxc1T0WiRFguPP+4c8GhPuIRwQFTdcb2/QKiMUjQVom/luo6NJa/m1BElXG/hFnVQ1gpu7HsJG+3GwTwTWedYWiF0oL7pkarTChUkuYJRtLI7cqpcjtpRG8vBMRczSzaSonZ1FDkYXm5dbuuNAovVuXl+KV2gMTPYbvjkONcHqZByhKz9iHM5gBT7XqNuvpYRC8v0e/W1kFrSLNBV91Gtz3biNhJFrSTX4XXaIds7dM84vBjH0LnFkBrnDv6/g2EY3yabOz0UHvwBoGV0cucgyHOHf2zQ86Z1/kZDx2C/oEwDrWtGntM9ZJC3O88ZETKGOwzTAgMBAAGjggEjMIIBHzAdBgNVHSUEFjAUBggrBgEFBQcDBAYIKwYBBQUHAwIwEwYDVR0jBAwwCoAITQ0azmEZFM0wXAYIKwYBBQUHAQEEUDBOMEwGCCsGAQUFBzAChkBodHRwOi8vd3d3LmVtdWRocmEubXUvcmVwb3NpdG9yeS9jYWNlcnRzL2VNdWRocmFHZW5lcmFsQ2xhc3MuY3J0MD4GA1UdHwQ3MDUwM6AxoC+GLWh0dHA6Ly93d3cuZW11ZGhyYS5tdS9yZXBvc2l0b3J5L2NybHMvRUdDLmNybDAdBgNVHQ4EFgQUsgxVmzbs86crSFjAfcfdaLr3ksswDgYDVR0PAQH/BAQDAgXgMBwGA1UdEQQVMBOBEWluZGh1QGVtdWRocmEuY29tMA0GCSqGSIb3DQEBCwUAA4ICAQCI53zU6gDqF4jjM3Ou0Vhby8y882mbAmHW741e9l2WoHOEnPJF6lOiVs68E+nqSboKKf59cZuPoehemiv6iMFJexVbWQqcAw5krrwIu8sx5uznJEfrgI7tS8CI1NzNZJ+mWMHXmEsV4AfrjMi2db3mTvuAl7keiLbusCoC6EG+Qyr8HZxB6ePiZtizhzdZ/RVWWyVh+FrGvySDYY9NnO/LT18Oyvw0fgpo6BpN54hKCNum+ax92VxbbKIYKnGnXYl2+7d+ydUGvmnbnCYCYyangHcos0vJtMd1RTJdf1MHh5JIpOrCFDxHUOCpSy9QREilaFNDKxFoFXL9VIzhqpDbBYf3gsYqHM2AtQZXoASCjLCS26CP3cy624hsLtFxzRoA8Y0zNP4le/epfOE8amwbtp+/ppLIOda/j8nLhakgUNweNt4zZfbSVxyYk87ptzYOSdaf4g0yZIRcUDxpMouLYzKi7HsYkSs6rNwrHNwZlcSPlU1YlQ21pC8c/bDaWytDAB4Ukqdpy8FwDPJwmGoiFK8ZwLHrncf/xt0plYhYQ1g8N+rFAKbdbHo+UvvSV98SuxCRpOycT519hqWIixx4IYXkkXMNDK1zGJxFvYNitSEdO5CdQYalhGj4izFnZgtAgUpegSHZZL2ZhgUKcH7QpaBPaQQK8dPqyd4jvT8uMw==";
             websignerApplet.open(toBeSignedFile, action, "", certPbKey, null,certType, "~",expirychk, issuerchk,signature_type);
            
        }
        else if (action.equals("asymmetric_decrypt")) 
        {
            String tbs="test";
            // Two encrypted parts are joined by "~" and passed in the key position, while "tbs"
            // fills the data argument.
            String encData="PvnjWGtUFf37Gm6TpNMXW+1lqAwAIApC7aqTNypSaEFKhJR5eC8EMkUx33iw59TgXfBP7xi1h7qmf+89dbs7wDCngps073qiYNhoDxZuqwVottSQm1fGTYLdLSqJkrJLHbNT/dmfO42qkCdvOJCvi7CGegytMJXkuP4YBopRT3xDNXNvnAqEH+x4aozlWmD15YurWTrbR3N4YArhBjM0mAOxDrq78uSmeWq0LKm5h52lhGiqF8/3NrZlfKXJvyG/Q5FGYpTl/FjbpE21iimhv3PA9kQFbHEb5T1k4O21o/a8hOMbCwi80XBW/JKZO8zTcM95HKe15+NQ3znaRaRhcQ==~F6Jo4/xJMSXLcXeuH5fGH+ld321xjAbXkEdoq0uCoYZy6uMCBWD+CuCqv+cXOn/Qg0+CdXNIGVCWfP4JVMhfSzEQGjYg32H16JtTuLvyU0kFtrKTD2zdOgZeFP1Q6pxuXbR+eZUpFAIkPoLtIPalH3BDOConU1+m8Q84fSzFtcuy7QJys824ZYwyOQjQNzmJ9gmayv3R08BJXrGtcO8qbKUzKllswcTM4GJyHq+c1TkSBeG7hhK+sCIKM+H0zM6GEnTosRIUSLz+BktZ5jLUB4VG3iyrJoaBTXJqaA1P/onBAesRk7b8o49W7Q3TizVk+NMPA4YO/F43YLX2//4gSw==";
            websignerApplet.open(tbs, action, encData, "", "",certType, "~",expirychk, issuerchk,signature_type);
        }
        else if (action.equalsIgnoreCase("othercer")) 
        {
            // Certificate lookup passes a single space as data and null for the keys and file
            // name; only the certificate type, expiry check, issuer filter and signature type
            // carry values.
            websignerApplet.open(" ", action, null, null, null,certType, "",expirychk, issuerchk,signature_type);
        }
        try {
            // Waits five seconds after open returns before the response fields are read and
            // printed; an interruption is logged and the printing still goes ahead.
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            Logger.getLogger(WebsignerApplet.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // These getters read whatever the certificate lookup left in the response; if open had not
        // run because no branch matched, they would throw NullPointerException.
        System.out.println("CertificateClass:"+websignerApplet.getCertificateClass());
        System.out.println("IssuerCommonName of encrypt:"+websignerApplet.getIssuerCommonNameOfSigner());
          System.out.println("Organization:"+ websignerApplet.getOrganization());
    }
}
