/*
 * Turns a request held as Properties into calls on the signing, PDF signing, PKI and file helpers,
 * and returns each result as newline-separated key=value text. Each method reads its inputs from
 * the Properties and builds a fresh helper object, or, for the PKI path, forwards tbs to
 * PKIServer.call. It calls the helper's open (or init and then writeFile or readFile), then reads
 * the results back through getters that must run after that call. Every method stores its reply in
 * the shared response field before returning it, so one instance keeps the last reply until the
 * next call overwrites it. The main method is a standalone run that loads a properties file and
 * prints the sign reply.
 */
package org.dalvetix;

import browseapp.IrepsFile;

import emas.WebsignerApplet;

import ralremex.WebsignerAppletpdf;

import frm.PKIServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HandleRequest {

    /**
     * Shared by all methods: each call overwrites it and returns it, except that browseForm
     * returns whatever it held before, initially empty, when fileaction is neither write nor read.
     */
    String response="";


    /**
     * Builds a signing helper and asks it to sign tbs with the chosen certificate type, issuer and
     * signature type, then gathers the signature, public key and signer certificate details into
     * the reply.
     */
    public String performSign(Properties details){
        System.out.println("inside sign method");
        WebsignerApplet websign=new WebsignerApplet();
        System.out.println("object created");

        // Every key read with trim must be present, because getProperty returns null for a missing
        // key and trim on null throws NullPointerException, which is not caught here.
        String action = details.getProperty("action").trim();
        String tbs = details.getProperty("tbs").trim();
        String encryptedsymkeys = details.getProperty("encryptedsymkeys").trim();
        String certPubKey = details.getProperty("certPubKey").trim();
        String fileName = details.getProperty("fileName").trim();
        String certType = details.getProperty("certtype").trim();
        String concatenator = details.getProperty("concatenator").trim();
        // Boolean.parseBoolean gives true only for the text true in any letter case, so values
        // such as yes or 1 turn the expiry check off.
        boolean expirycheck = Boolean.parseBoolean(details.getProperty("expirycheck").trim());
        String issuername = details.getProperty("issuername").trim();
        String signatureType = details.getProperty("signaturetype").trim();

        System.out.println("calling open--");
        // For signing, the third, fourth, fifth and seventh arguments are left as empty strings;
        // the getters below read state that this call sets up, so they must stay after it.
        websign.open(tbs, action, "", "", "", certType, "", expirycheck, issuername, signatureType);

        // Each value goes on its own line under a key spelled exactly as written, including
        // serailnumber and nSubjectDN, so changing any key changes the reply format.
        response="signature="+websign.getGeneratedSignature()
                +"\npublickey="+websign.getGeneratedPublicKey()
                + "\ncommonname=" + websign.getCommonNameOfSigner()
                + "\nserailnumber=" + websign.getSerialNumberOfSigner()
                + "\nIssuercommonname=" + websign.getIssuerCommonNameOfSigner()
                + "\nnSubjectDN=" + websign.getSubjectDNOfSigner()
                + "\nexpirydate=" + websign.getExpiryDateOfSigner()
                + "\nkeyusage=" + websign.getKeyUsage()
                + "\nThumbPrint =" + websign.getThumbPrint()
                + "\norganization="+websign.getOrganization()
                + "\ncertificateclass="+websign.getCertificateClass();
        return response;
    }

    /**
     * Hands open a null third argument, the certPubKey and sessionkey values as fourth and fifth,
     * and the concatenator as seventh, then replies with the encrypted data, encrypted symmetric
     * key and asymmetric key followed by the signer details.
     */
    public String performEncrypt(Properties details){
        
        WebsignerApplet websign=new WebsignerApplet();

        String action = details.getProperty("action").trim();
        String tbs = details.getProperty("tbs").trim();
        String encryptedsymkeys = details.getProperty("encryptedsymkeys").trim();
        String pubKey = details.getProperty("certPubKey").trim();
        String sesskey = details.getProperty("sessionkey").trim();
        String certType = details.getProperty("certtype").trim();
        String concat = details.getProperty("concatenator").trim();
        boolean expirycheck = Boolean.parseBoolean(details.getProperty("expirycheck").trim());
        String issuername = details.getProperty("issuername").trim();
        String signatureType = details.getProperty("signaturetype").trim();

        websign.open(tbs, action, null, pubKey, sesskey, certType, concat, expirycheck, issuername, signatureType);

        // The reply starts with a newline, so its first line is empty, unlike the sign reply.
        response="\nencData=" + websign.getEncryptedFile()
                + "\nencKeys =" + websign.getEncryptedSymKey()
                + "\nkeys="+websign.getGeneratedAsymmetricKey()
                + "\ncommonname=" + websign.getCommonNameOfSigner()
                + "\nserailnumber=" + websign.getSerialNumberOfSigner()
                + "\nIssuercommonname=" + websign.getIssuerCommonNameOfSigner()
                + "\nnSubjectDN=" + websign.getSubjectDNOfSigner()
                + "\nexpirydate=" + websign.getExpiryDateOfSigner()
                + "\nkeyusage=" + websign.getKeyUsage() 
                + "\nThumbPrint =" + websign.getThumbPrint();
        return response;
    }

    /**
     * Passes the encryptedsymkeys value as the third argument with empty fourth and fifth, and
     * replies with a signature and the decrypted symmetric keys plus the signer details.
     */
    public String performDecrypt(Properties details){
        
        WebsignerApplet websign=new WebsignerApplet();

        String action = details.getProperty("action").trim();
        String tbs = details.getProperty("tbs").trim();
        String encryptedSymKeys = details.getProperty("encryptedsymkeys").trim();
        String pubKey = details.getProperty("certPubKey").trim();
        String sesskey = details.getProperty("sessionkey").trim();
        String certType = details.getProperty("certtype").trim();
        String concat = details.getProperty("concatenator").trim();
        boolean expirycheck = Boolean.parseBoolean(details.getProperty("expirycheck").trim());
        String issuername = details.getProperty("issuername").trim();
        String signatureType = details.getProperty("signaturetype").trim();

        websign.open(tbs, action, encryptedSymKeys, "", "", certType, concat, expirycheck, issuername, signatureType);

        response="signature="+websign.getGeneratedSignature() 
                +"\ndecKeys="+websign.getDecryptedSymKeys()
                + "\ncommonname=" + websign.getCommonNameOfSigner()
                + "\nserailnumber=" + websign.getSerialNumberOfSigner()
                + "\nIssuercommonname=" + websign.getIssuerCommonNameOfSigner()
                + "\nnSubjectDN=" + websign.getSubjectDNOfSigner()
                + "\nexpirydate=" + websign.getExpiryDateOfSigner()
                + "\nkeyusage=" + websign.getKeyUsage()
                + "\nThumbPrint =" + websign.getThumbPrint();
        return response;
    }

    /**
     * Reads encdata and dec_key in place of tbs and encryptedsymkeys; encdata becomes open's first
     * argument and dec_key its third, and the reply holds only the decryptedData line.
     */
    public String performDecryptData(Properties details){
        
        WebsignerApplet websign=new WebsignerApplet();

        String action = details.getProperty("action").trim();
        String encdata = details.getProperty("encdata").trim();
        String decryptedKeys = details.getProperty("dec_key").trim();
        // certPubKey and sessionkey must still be present in the request, since both are trimmed
        // here even though open gets empty strings in those slots.
        String pubKey = details.getProperty("certPubKey").trim();
        String sesskey = details.getProperty("sessionkey").trim();
        String certType = details.getProperty("certtype").trim();
        String concat = details.getProperty("concatenator").trim();
        boolean expirycheck = Boolean.parseBoolean(details.getProperty("expirycheck").trim());
        String issuername = details.getProperty("issuername").trim();
        String signatureType = details.getProperty("signaturetype").trim();

        websign.open(encdata, action, decryptedKeys, "", "", certType, concat, expirycheck, issuername, signatureType);

        response="decryptedData="+websign.getDecryptedData();
        return response;
    }

    /**
     * Same inputs as performEncrypt, but open gets null in both the third and fifth slots, so only
     * the public key from certPubKey is supplied; the first reply key is written as encData with a
     * space before the equals sign.
     */
    public String performAsymmEncrypt(Properties details){
        
        WebsignerApplet websign=new WebsignerApplet();

        String action = details.getProperty("action").trim();
        String tbs = details.getProperty("tbs").trim();
        String encryptedSymKeys = details.getProperty("encryptedsymkeys").trim();
        String pubKey = details.getProperty("certPubKey").trim();
        String sesskey = details.getProperty("sessionkey").trim();
        String certType = details.getProperty("certtype").trim();
        String concat = details.getProperty("concatenator").trim();
        boolean expirycheck = Boolean.parseBoolean(details.getProperty("expirycheck").trim());
        String issuername = details.getProperty("issuername").trim();
        String signatureType = details.getProperty("signaturetype").trim();

        websign.open(tbs, action, null, pubKey, null, certType, concat, expirycheck, issuername, signatureType);
        response="encData ="+websign.getEncryptedFile()
                + "\ncommonname=" + websign.getCommonNameOfSigner()
                + "\nserailnumber=" + websign.getSerialNumberOfSigner()
                + "\nIssuercommonname=" + websign.getIssuerCommonNameOfSigner()
                + "\nnSubjectDN=" + websign.getSubjectDNOfSigner()
                + "\nexpirydate=" + websign.getExpiryDateOfSigner()
                + "\nkeyusage=" + websign.getKeyUsage()
                + "\nThumbPrint =" + websign.getThumbPrint();
        return response;
    }

        /**
         * Reads the ciphertext from the key encData, with a capital D unlike the encdata key of
         * performDecryptData, and passes it as the third argument; every reply key here has a
         * space before its equals sign.
         */
        public String performAsymmDecrypt(Properties details){
        
        WebsignerApplet websign=new WebsignerApplet();

        String action = details.getProperty("action").trim();
        String tbs = details.getProperty("tbs").trim();
        String encData = details.getProperty("encData").trim();
        String pubKey = details.getProperty("certPubKey").trim();
        String sesskey = details.getProperty("sessionkey").trim();
        String certType = details.getProperty("certtype").trim();
        String concat = details.getProperty("concatenator").trim();
        boolean expirycheck = Boolean.parseBoolean(details.getProperty("expirycheck").trim());
        String issuername = details.getProperty("issuername").trim();
        String signatureType = details.getProperty("signaturetype").trim();

        websign.open(tbs, action, encData, "", "", certType, concat, expirycheck, issuername, signatureType);
        response="signature ="+websign.getGeneratedSignature()
                +"\ndecrypteData ="+websign.getDecryptedData()
                + "\ncommonname =" + websign.getCommonNameOfSigner()
                + "\nserailnumber =" + websign.getSerialNumberOfSigner()
                + "\nIssuercommonname =" + websign.getIssuerCommonNameOfSigner()
                + "\nnSubjectDN =" + websign.getSubjectDNOfSigner()
                + "\nexpirydate =" + websign.getExpiryDateOfSigner()
                + "\nkeyusage =" + websign.getKeyUsage()
                + "\nThumbPrint =" + websign.getThumbPrint();
        return response;
    }

        /**
         * Fills only tbs, action, expirycheck, issuername and signaturetype, sends empty strings
         * elsewhere and null in the concatenator slot, and replies with the public key,
         * organization and certificate class.
         */
        public String performOthercer(Properties details){


        WebsignerApplet websign=new WebsignerApplet();

        String action = details.getProperty("action").trim();
        String tbs = details.getProperty("tbs").trim();
        // All these keys must exist in the request because each is trimmed, even the ones open
        // does not receive.
        String encData = details.getProperty("encData").trim();
        String pubKey = details.getProperty("certPubKey").trim();
        String sesskey = details.getProperty("sessionkey").trim();
        String certType = details.getProperty("certtype").trim();
        String concat = details.getProperty("concatenator").trim();
        boolean expirycheck = Boolean.parseBoolean(details.getProperty("expirycheck").trim());
        String issuername = details.getProperty("issuername").trim();
        String signatureType = details.getProperty("signaturetype").trim();

        websign.open(tbs, action, "", "", "", "", null, expirycheck, issuername, signatureType);
        response="publicKey ="+websign.getGeneratedPublicKey()
                + "\norganization=" + websign.getOrganization()
                + "\ncertificateclass=" + websign.getCertificateClass();
        return response;
    }

    /**
     * Unlike the methods above, no value is trimmed, so a missing key reaches the PDF helper as
     * null rather than throwing here, and a missing expirycheck or pagination parses as false.
     */
    public String pdfSign(Properties details ){
        System.out.println("inside pdfsign");
       
        String tbs = details.getProperty("tbs");
        String action = details.getProperty("signaction");
        String certtype = details.getProperty("certtype");
        boolean ExpiryCheck = Boolean.parseBoolean(details.getProperty("expirycheck"));
        String IssuerName = details.getProperty("issuername");
        String signType = details.getProperty("signtype");
        String coordinate = details.getProperty("coordinate");
        String thumbprint = details.getProperty("thumbprint");
        String reason = details.getProperty("reason");
        String location = details.getProperty("location");
        String pageNo = details.getProperty("pageNo");
        boolean pagination = Boolean.parseBoolean(details.getProperty("pagination"));
        try{

            WebsignerAppletpdf websignerapplet =new WebsignerAppletpdf();
            // open performs the PDF signing; getFinalStatus then picks the reply, with canceled
            // and failed matched ignoring case and any other status treated as success.
            websignerapplet.open(tbs, action, certtype, ExpiryCheck, IssuerName, signType, coordinate, thumbprint, reason, location, pageNo, pagination);
            String finalstatus = websignerapplet.getFinalStatus();
            // A null status throws NullPointerException here, which the catch below turns into
            // signing failed.
            if(finalstatus.equalsIgnoreCase("canceled")){
                response = "signing canceled";
                
            }else if (finalstatus.equalsIgnoreCase("failed")){
                response = "signing failed";
                
            }else {
                    System.out.println("getting sig value");
                    String sig = websignerapplet.getGeneratedSignature();
                    // oversized signatures are returned in three parts
                    if(sig.contains("e0012:Signature size exceeds limit")){
                    System.out.println("check1");
                    // When the marker appears in the signature text, parts one to three are joined
                    // in that order to rebuild the full value; parts of 4000, 4000 and 1200
                    // characters give a 9200-character signature.
                    String signature1 = websignerapplet.getSignaturePart1();
                    String signature2 = websignerapplet.getSignaturePart2();
                    String signature3 = websignerapplet.getSignaturePart3();
                    System.out.println("s1length="+signature1.length()+" s2length="+signature2.length()+" s3length="+signature3.length());
                    // Both branches emit the same keys in the same order and differ only in how
                    // the signature value is obtained, so a format change must be made in both.
                    response="signature= "+signature1.concat(signature2).concat(signature3)
                    +"\nCommon name= "+websignerapplet.getCommonNameOfSigner()
                    +"\nSerail No= "+websignerapplet.getSerialNumberOfSigner()
                    +"\nSubject DN= "+websignerapplet.getSubjectDNOfSigner()
                    +"\nExpiry Date= "+websignerapplet.getExpiryDateOfSigner()
                    +"\nThumbprint= "+websignerapplet.getThumbPrint()
                    +"\nKeyusage= "+websignerapplet.getKeyUsage()
                    +"\nTotalPages= "+websignerapplet.getTotalPages()
                    +"\nSignedByteLength= "
                    +websignerapplet.getSignedBytesLength()
                    +"\nOriginalByteLength= "+websignerapplet.getOriginalBytesLength()
                    +"\nFileName="+websignerapplet.getFileName();

                }else {
                    response="signature= "+websignerapplet.getGeneratedSignature()
                    +"\nCommon name= "+websignerapplet.getCommonNameOfSigner()
                    +"\nSerail No= "+websignerapplet.getSerialNumberOfSigner()
                    +"\nSubject DN= "+websignerapplet.getSubjectDNOfSigner()
                    +"\nExpiry Date= "+websignerapplet.getExpiryDateOfSigner()
                    +"\nThumbprint= "+websignerapplet.getThumbPrint()
                    +"\nKeyusage= "+websignerapplet.getKeyUsage()
                    +"\nTotalPages= "+websignerapplet.getTotalPages()
                    +"\nSignedByteLength= "
                    +websignerapplet.getSignedBytesLength()
                    +"\nOriginalByteLength= "+websignerapplet.getOriginalBytesLength()
                    +"\nFileName="+websignerapplet.getFileName();
                }
            }
    
        }catch(Exception e){
            // Any exception from creating or calling the helper ends in the same signing failed
            // text as an explicit failed status, so the two cases give identical replies.
            e.printStackTrace();
            response = "signing failed";
        }
        return response;
    }

    /**
     * Forwards only the tbs value to PKIServer.call and returns its reply as is; tbs is not
     * trimmed, so a missing key passes null.
     */
    public String crisPKIsign(Properties details){
        System.out.println("inside crisPKI");
        String tbs = details.getProperty("tbs");
        response = PKIServer.call(tbs);
        return response;
    }

    /**
     * fileaction must be present; init runs before either branch, write trims its four keys so all
     * must exist, while read passes filepath and isEncrypt untrimmed and possibly null.
     */
    public String browseForm(Properties details){
        System.out.println("inside browseForm");
        String action = details.getProperty("fileaction").trim();
        IrepsFile irepsFile = new IrepsFile();
        irepsFile.init();
        if(action.equalsIgnoreCase("write")){
            String data = details.getProperty("data").trim();
            String filename = details.getProperty("filename").trim();
            String directory = details.getProperty("directory").trim();
            String isEncrypt = details.getProperty("isEncrypt").trim();
            System.out.println("directory -- "+directory);
            // The last two writeFile arguments are null; the write reply comes from
            // getActionStatus afterwards, whereas read returns readFile's value directly.
            irepsFile.writeFile(data, filename, directory, isEncrypt, null, null);
            response = irepsFile.getActionStatus();
        }else if(action.equalsIgnoreCase("read")){
            String filePath = details.getProperty("filepath");
            String isEncrypt = details.getProperty("isEncrypt");
            response = irepsFile.readFile(filePath, isEncrypt);
        }
        return response;
    }

     /**
      * Loads a properties file from a fixed local path and prints the sign reply; a missing file
      * surfaces as the declared IOException.
      */
     public static void main (String args []) throws IOException{

        HandleRequest handleRequest = new HandleRequest();

        String request = "C:\\Users\\user01\\Desktop\\sample\\em.property.txt";
        Properties property = new Properties();
        InputStream is=new FileInputStream(request);
        property.load(is);

        String response=handleRequest.performSign(property);
        System.out.println("response-->"+response);

    }

}
