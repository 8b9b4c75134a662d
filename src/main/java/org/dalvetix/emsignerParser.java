/*
 * Parses request text into properties and routes it by its action value to the matching
 * HandleRequest method through thin wrappers, returning that method's reply string. One
 * HandleRequest is created per parser and shared by all calls, so its reply field carries over
 * between requests. A separate helper decrypts Base64 text with AES in CBC mode using a key and IV
 * held in the code, and main uses it to decrypt and print a fixed string.
 */
package org.dalvetix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.util.Base64;

public class emsignerParser {

    /**
     * Created once with the parser; every routed call goes through this instance.
     */
    HandleRequest handleRequest = new HandleRequest();

    /**
     * Null or empty input returns the error text without parsing; an action that matches no
     * branch, or a missing action key read as empty, leaves the reply empty.
     */
    public String ParseRequest(String request){
        if(request!=null && !request.isEmpty()){
        String response="";
             try{
                System.out.println("inside parse method");
                 Properties property=new Properties();
            // getBytes encodes with the platform default charset while Properties.load from a
            // stream decodes as ISO 8859-1, accepting key=value or key:value lines.
            InputStream is=new ByteArrayInputStream( request.getBytes());
             property.load(is);
           
            String action=property.getProperty("action", "");
            // This test stands apart from the chain below; for sign the chain then checks every
            // other action, matches none, and the sign reply is kept.
            if (action.equalsIgnoreCase("sign")) {     //sign
                response = performSign(property);
            }

            // Matching ignores case, so PdfSign or PDFSIGN routes here as well.
            if (action.equalsIgnoreCase("pdfsign")) {     //pdfsign
                response = pdfSign(property);
            }

            else if (action.equalsIgnoreCase("encrypt") ) { // encrypt
                response = performEncrypt(property);
            } else if (action.equalsIgnoreCase("decrypt") ) { //decrypt
                response = performDecrypt(property);
            } else if (action.equalsIgnoreCase("decrypt_data") ) { //decrypt data
                response = performDecryptData(property);
            }
            else if (action.equalsIgnoreCase("asymmetric_encrypt") ) { //Orginal asymmetric encryption
                response = performAsymmEncrypt(property);
            }
            
            else if (action.equalsIgnoreCase("asymmetric_decrypt")) { //Orginal asymmetric decryption
                response = performAsymmDecrypt(property);
             } else if (action.equalsIgnoreCase("extract")) { //extract
                 response = performExtract(property);
             } else if (action.equalsIgnoreCase("decrypt_data")) { //decrypt data
                 response = performDecryptData(property);
            } else if (action.equalsIgnoreCase("file_encrypt")) { //file encrypt
                response = performFileEncrypt(property);
            } else if (action.equalsIgnoreCase("file_decrypt")) { //file decrypt
                response = performFileDecrypt(property);
            } else if (action.equalsIgnoreCase("othercer")) { //othercer
                response = performOthercer(property);
            }else if(action.equalsIgnoreCase("customer")){ //customer PKI server
                response = callPkiServer(property);
            }
             else if(action.equalsIgnoreCase("browseform")){ //file browse form
                response = browseForm(property);
            }
            
            }
            
            catch(IOException ex){

            // Only IOException from load is caught, leaving the reply empty; runtime exceptions
            // from the handlers, such as NullPointerException for a missing key, reach the caller.
            ex.printStackTrace();
        }
            return response;

    }
        return "error - request is null";
    }

    /**
     * Decodes Base64 input and decrypts it with AES/CBC/PKCS5Padding under a fixed key and IV; any
     * failure, such as bad Base64 or bad padding, is printed and returns null, so callers must
     * check for null.
     */
    public byte[] decryptData(String encryptedData){
    try{
        byte[] encBytes = Base64.decode(encryptedData);
        byte[] key = Base64.decode("AES_KEY_BASE64_PLACEHOLDER");
        byte[] iv=Base64.decode("lvfWIMr3Lc9gSMHcuMIuxw==");
        SecretKeySpec secret=new SecretKeySpec(key, "AES");
        // CBC needs a 16-byte IV, and cipher.init rejects any other length.
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret,ivSpec);
        // doFinal removes the PKCS5 padding, so the result is 1 to 16 bytes shorter than the
        // input; 48 encrypted bytes give 32 to 47 plain bytes.
        byte[] result=cipher.doFinal(encBytes);
        
        return result;

    }catch(Exception ex){
        ex.printStackTrace();
        return null;
    }
}

    

    /**
     * This and the wrappers below forward their Properties to the shared handler and return its
     * reply unchanged.
     */
    public String performSign(Properties details){

        return handleRequest.performSign(details);
    }

    private String pdfSign(Properties property) {
        return handleRequest.pdfSign(property);
    }

    private String performEncrypt(Properties details){
        return handleRequest.performEncrypt(details);
    }

    private String performDecrypt(Properties details){
         return handleRequest.performDecrypt(details);
    }

    private String performAsymmEncrypt(Properties details){
        return handleRequest.performAsymmEncrypt(details);
    }

    private String performAsymmDecrypt(Properties details){
        return handleRequest.performAsymmDecrypt(details);
    }

    private String performDecryptData(Properties property){
        return handleRequest.performDecryptData(property);
    }

    private String performExtract(Properties property){
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    private String performOthercer(Properties property){
        return handleRequest.performOthercer(property);
    }

    private String performFileEncrypt(Properties property){
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private String performFileDecrypt(Properties property){
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The customer action lands here and reaches crisPKIsign, which sends only tbs.
     */
    public String callPkiServer(Properties property){
        return handleRequest.crisPKIsign(property);
    }

    public String browseForm(Properties property){
        return handleRequest.browseForm(property);
    }

    /**
     * Decrypts a fixed Base64 string and prints the bytes as text in the platform default charset;
     * the String constructor throws NullPointerException if decryptData returns null.
     */
    public static void main(String[] args){

        String encryptedData = "sL/2XEYIZV2XnDciA07icQqcbfbW0sIIwkuoQj0HisLgDOrImrdgaWmcFv6XhbGq0/AjlBnRGBjG7LPukNo8fA5G70ShIX7l04drCcMDHCd7mdDNFFDL++m+xmViHnBLnFurGMtCyDgf2nXiv4akv0RDF4U19KYlz+pTbcdg9UkzEIPGMUYnQU1ZbpqnHT7y88WGHZcUHchj+bKg8Zcx8Z4TNltXdPqjelxBgvAnK7OQrxD5r0SHKE3pd+BQwVtAl3zT0R8mh/RBQfIOMK8nDLF7H4v0mEmpFrpQNDBahsKXX7oeclvQGOY6t/APj/Py1a6dDMU/gh80ac5gcTkyJUX/H5MhcpFReYmL6hadA8QTHej5/Fckm5vQPtMd7vL6qDntHDIw3EH4lbLYicpUADWmffXBfwv29vpoahvNV8/j6X/CINnfjiVKXB8wOJIKQGJBu+xXAwjY4dNnN5YlTduAm+Ovm+/QZorTu/TZFYATunNRmTwxXb0Yuv5WIjRnmiPBrKpeI13LtERaMfiLwzqNbPxz2aCCvcrRC+srzgPabJHK6Fkfvt+5TF4QGmr4QLCtQ8rUSk782uC2rfioghRQgxrIxu3EGFzrJ17xfWP9KE1OtD5SlYzSu+ZMdRz4H9FnhteNPUopB1o6vUX4iYchGmUoehiD13FY57nBzNtUKVcBF5FHuyowc8x3uODe";
        
        emsignerParser parser = new emsignerParser();

        byte[] data = parser.decryptData(encryptedData);

        System.out.println(new String(data));
    }


}
