/*
 * Finds a PKCS#11 smart-card token by building SunPKCS11 providers from a series of inline
 * configurations, then serves keys, certificates and table data from the keystore it opened. init
 * must be called first. It stores the pin, and for the first configuration whose keystore loads it
 * keeps the provider and keystore in shared fields and returns "success"; if every attempt fails
 * it returns null. getTableEntries opens a keystore again through that same provider with the
 * stored pin and refreshes the alias list. The key, entry and certificate lookups read from the
 * last keystore that loaded.
 */
package ralremex.sign;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

/**
 * This class represents a MAC Keystore
 **/
public class MACStore {

    /**
     * Keystore type requested from every SunPKCS11 provider built here; the token shows up as a
     * keystore of this type.
     */
    private static String keyStoreType = "PKCS11";
    /**
     * Aliases from the last successful getTableEntries; stays null until that runs.
     */
    private List<String> aliasesList = null;
    /**
     * Replaced by init and getTableEntries only when a load succeeds; every lookup method reads
     * from it, so lookups made before a successful init have no keystore to read.
     */
    private KeyStore loadedKeyStore = null; 
    KeyStore keystore = null;
    /**
     * Token pin saved by init and reused by getTableEntries to log in again.
     */
    char[] pin = null;
    /**
     * Set true before each load attempt and back to false when that attempt throws, so it gates
     * the remaining attempts. Once an init succeeds it stays true, and later init calls skip every
     * attempt and return the earlier status.
     */
    boolean tokenpresent = false;
    Provider initProvider=null;
    String pkcs11ConfigSettings;
    String pkcs11ConfigSettingsWs;
    byte[] pkcs11ConfigBytes;
    ByteArrayInputStream confStream;
    byte[] pkcs11ConfigBytesWs;
    ByteArrayInputStream confStreamWs;
    /**
     * Provider from the attempt that succeeded; getTableEntries registers it and opens its
     * keystore.
     */
    Provider pkcs11Provider = null;
    /**
     * Value returned by init: "success" after a load, null after the last attempt fails.
     */
    String status = null; 
    
     public Provider getInitProvider() {
        return initProvider;
    } 

    public KeyStore getKeyStore() {
        return loadedKeyStore;
    }
    
     /**
      * Registers the provider from init, opens a new keystore on the token and logs in with the
      * stored pin, then lets Util build the table with the expiry, issuer-pattern and type
      * filters. Only a full success updates aliasesList and loadedKeyStore. A CertificateException
      * during load returns null at once, and any other exception is printed and also yields null.
      */
     public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certType) {
        try {    
            System.out.println("++++++++++++++ Added provider - " + pkcs11Provider + " ++++++++++++++");
            // Relies on init having set pkcs11Provider.
            Security.addProvider(pkcs11Provider);
            keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
            try {
                // A null stream makes a PKCS#11 keystore log in to the token with the pin instead
                // of reading a file.
                keystore.load(null, pin);
            }
            catch (CertificateException ex) {
                return null;
            }
            TableEntriesBean tableEntries = Util.getTableEntries(keystore, enableExpiryCheck, regexFilterIssuerName, certType);
            aliasesList = tableEntries.getAliases();
            loadedKeyStore = keystore;
            return tableEntries;
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        catch (KeyStoreException ex) {
            ex.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    } 
    
    
    /**
     * Looks the alias up with no key password, because load already logged the token session in
     * with the pin. An unknown alias gives null. Any exception, including a missing keystore or an
     * entry that is not a private key, is printed and also gives null.
     */
    public PrivateKey getPrivateKey (String alias){
      try{
          Key key  = loadedKeyStore.getKey(alias, null);
          if(key==null)
              return null;
          return (PrivateKey) key;
      }
      catch(Exception e){
          e.printStackTrace();
          return null;
      }
    }
            
    // Tries each known PKCS#11 token library in turn until one loads
    public String init(char[] password) {   
        // Kept in a field so that getTableEntries can log in again later without asking for the
        // pin.
        pin = password;
        // This local shadows the keystore field; of the two keystore fields, only loadedKeyStore
        // is updated in this method.
        KeyStore keystore = null;
          System.out.println("Loading inside MAC Store....");
          if (!tokenpresent) {
            
        //loading for token inserted
            tokenpresent=true;
            System.out.println("Loading windows store inside MAC for watchdata...");
            
            // SunPKCS11 config text: a provider name and the native library path for the first
            // token type.
            pkcs11ConfigSettings = "name = SmartCard"
            + "\nlibrary =/usr/lib/WatchData/dalveTix_3.4.3/lib/libwdpkcs_dalveTix_343.so";
               

          System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
          pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
          // A new stream is made for each attempt because the provider constructor reads it
          // through to the end.
          confStream = new ByteArrayInputStream(pkcs11ConfigBytes);
         
          pkcs11Provider = null;
         
          try
          {
              
                                // The provider class is looked up by name and built through its
                                // InputStream constructor, so the config is passed as a stream
                                // rather than as a file.
                                Class sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
                                Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);
                                pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);
                                keystore = KeyStore.getInstance(keyStoreType,pkcs11Provider);
                                // This load is the real test of the token: a missing library, an
                                // absent card or a wrong pin throws here, and control moves on to
                                // the next configuration.
                                keystore.load(null, pin);

          loadedKeyStore = keystore;  
          status = "success";
    
            }
            
                       catch(Exception e)
           {
              
                 // Clearing both fields lets the next block try another library; the status stays
                 // null if every attempt fails.
                 status = null;
                 tokenpresent=false;
                System.out.println("Failed for Watchdata check in MAC - "+e);
            
           }
            }
          
           if (!tokenpresent) {
            
        //loading for token inserted
            tokenpresent=true;
            System.out.println("Loading windows store inside MAC for trustkey...");
            
            // Second token type: the same steps with a different native library.
            pkcs11ConfigSettings = "name = SmartCard"
            + "\nlibrary =/usr/lib/WatchData/TRUSTKEY/lib/libwdpkcs_TRUSTKEY.so";
               

          System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
          pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
          confStream = new ByteArrayInputStream(pkcs11ConfigBytes);
         
          pkcs11Provider = null;
         
          try
          {
              
                                Class sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
                                Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);
                                pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);
                                keystore = KeyStore.getInstance(keyStoreType,pkcs11Provider);
                                keystore.load(null, pin);

          loadedKeyStore = keystore;  
          status = "success";
    
            }
            
                       catch(Exception e)
           {
              
                 status = null;
                 tokenpresent=false;
                System.out.println("Failed for Trustkey check in MAC - "+e);
            
           }
            }
     
           if (!tokenpresent) {
            
        //loading for token inserted
            tokenpresent=true;
            System.out.println("Loading MAC store for epass2003...");

            String pkcs11LibName = "libcastle.1.0.0.dylib";
            String name="ePass2003";
            // The third token type fixes slot 1 and adds compatibility attributes plus a
            // CKA_TOKEN/CKA_LOCAL template that applies to every operation and key type.
            String PKCS11Library = "/usr/local/lib/" + pkcs11LibName;

            String ext = "attributes(*,*,*)=\n{\nCKA_TOKEN=true\nCKA_LOCAL=true\n}";
            // Any spaces in the name become underscores before it goes into the config.
            pkcs11ConfigSettings = "name = " + name.replace(' ', '_')
                           + "\nlibrary = " + PKCS11Library
                           +"\n slot = 1 \n attributes = compatibility \n"
                           + ext;

          System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
          pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
          confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

          pkcs11Provider = null;

          try
          {
              System.out.println("Inside ePass2003");
                                Class sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
                                Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);
                                pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);
                                keystore = KeyStore.getInstance(keyStoreType,pkcs11Provider);
                                keystore.load(null, pin);

          loadedKeyStore = keystore;
          status = "success";
           System.out.println("Status ePass->"+status);
            }
           catch(Exception e)
           {
              
                 status = null;
                 tokenpresent=false;
                System.out.println("Failed for epass2003 check in MAC - "+e);
            
           }
       
           }
  //--------------------------------------------for Aladdin kit --------------------------------------         
            if (!tokenpresent) {
            
        //loading for token inserted 
            tokenpresent=true;
            // Tracks the slot scan for the fourth library. Slots 0 to 3 are tried in order, and
            // each later slot runs only while every earlier one has failed.
            boolean aladdinKitpresent = true;
            // Every slot attempt uses the same library and attributes; only the slot line changes.
            pkcs11ConfigSettings = "name = eToken\nlibrary = /usr/local/lib/libeTPKCS11.dylib\nattributes = compatibility\n" +
           "attributes(*, *, *) = {\n" +
           "CKA_TOKEN = true\n" +
           "}\n" +
           "slot = 0";
          System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
            System.out.println("Loading MAC store for Aladdin slot 0 ...");
          pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
          confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

          pkcs11Provider = null;                         

                try
 {
     System.out.println("Inside slot 1");
                   Class sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
                   Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);
                   pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);
                   keystore = KeyStore.getInstance(keyStoreType,pkcs11Provider);
                   keystore.load(null, pin);

 loadedKeyStore = keystore;
 status = "success";
  System.out.println("Aladdin slot0 status-->"+status);  
}
 catch(Exception e)
                {
     System.out.println("Exception inside MAC store..."+e);
                        aladdinKitpresent = false;
                        tokenpresent=false;
                        status = null;
                }

                // Slot 0 failed, so slot 1 is tried with otherwise identical settings.
                if (!aladdinKitpresent) {
   aladdinKitpresent = true;
                        
                        pkcs11ConfigSettings = "name = eToken\nlibrary = /usr/local/lib/libeTPKCS11.dylib\nattributes = compatibility\n" +
           "attributes(*, *, *) = {\n" +
           "CKA_TOKEN = true\n" +
           "}\n" +
           "slot = 1";
          System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
                    System.out.println("Loading MAC store for Aladdin slot 1 ...");
                pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
                confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                pkcs11Provider = null;
                try
   {
       System.out.println("Inside slot 1");
                     Class sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
                     Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);
                     pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);
                     keystore = KeyStore.getInstance(keyStoreType,pkcs11Provider);
                     keystore.load(null, pin);

   loadedKeyStore = keystore;
   status = "success";
    System.out.println("Aladdin slot2 status-->"+status);
    }
    catch(Exception e){System.out.println("Exception inside MAC store..."+e); aladdinKitpresent=false;tokenpresent=false;status = null;}
                    }
  
// Runs only when slots 0 and 1 both failed.
if (!aladdinKitpresent) {
   aladdinKitpresent = true;
                        
                        pkcs11ConfigSettings = "name = eToken\nlibrary = /usr/local/lib/libeTPKCS11.dylib\nattributes = compatibility\n" +
           "attributes(*, *, *) = {\n" +
           "CKA_TOKEN = true\n" +
           "}\n" +
           "slot = 2";
          System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
                    System.out.println("Loading MAC store for Aladdin slot 2 ...");
                pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
                confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                pkcs11Provider = null;
                try
   {
       System.out.println("Inside slot 2");
                     Class sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
                     Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);
                     pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);
                     keystore = KeyStore.getInstance(keyStoreType,pkcs11Provider);
                     keystore.load(null, pin);

   loadedKeyStore = keystore;
   status = "success";
    System.out.println("Aladdin slot2 status-->"+status);
    }
    catch(Exception e){System.out.println("Exception inside MAC store..."+e); aladdinKitpresent=false;tokenpresent=false;status = null;}
                    }


// Last slot. If it fails too, tokenpresent and status stay cleared and init returns null.
if (!aladdinKitpresent) {
   aladdinKitpresent = true;
                        
                        pkcs11ConfigSettings = "name = eToken\nlibrary = /usr/local/lib/libeTPKCS11.dylib\nattributes = compatibility\n" +
           "attributes(*, *, *) = {\n" +
           "CKA_TOKEN = true\n" +
           "}\n" +
           "slot = 3";
          System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
                    System.out.println("Loading MAC store for Aladdin slot 3 ...");
                pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
                confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                pkcs11Provider = null;
                try
   {
       System.out.println("Inside slot 3");
                     Class sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
                     Constructor pkcs11Constr = sunPkcs11Class.getConstructor(InputStream.class);
                     pkcs11Provider = (Provider) pkcs11Constr.newInstance(confStream);
                     keystore = KeyStore.getInstance(keyStoreType,pkcs11Provider);
                     keystore.load(null, pin);

   loadedKeyStore = keystore;
   status = "success";
    System.out.println("Aladdin slot3 status-->"+status);
    }
    catch(Exception e){System.out.println("Exception inside MAC store..."+e); aladdinKitpresent=false;tokenpresent=false;status = null;}
                    }
          
                
           
}
// Example: if the first two libraries fail and the third loads, status is "success" and the slot
// scan never runs; if every attempt throws, status is null.
return status;
} 
    
     /**
      * Null until getTableEntries succeeds.
      */
     public List<String> getAliasesList() {
        return aliasesList;
    }
     
      /**
       * Builds an entry for the alias from the loaded keystore and attaches the key from
       * getPrivateKey, which is null for an unknown alias.
       */
      public KeystoreEntry getKeyStoreEntry(String password, String alias, JDialog parentFrame) {
       KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);

            if (keystoreEntry != null) {
                keystoreEntry.setPrivateKey(getPrivateKey(alias));
                return keystoreEntry;
            }
        return null;
    }

    /**
     * Gives the same result as the three-argument form.
     */
    public KeystoreEntry getKeyStoreEntry(String alias) {
         KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);
            if (keystoreEntry != null) {
                keystoreEntry.setPrivateKey(getPrivateKey(alias));
                return keystoreEntry;
            }
        return null;
    }
    
    
     /**
      * Reads the certificate from the keystore loaded by init or getTableEntries; a
      * KeyStoreException is logged and gives null.
      */
     public Certificate getCertificate(String alias) {
        Certificate certificate = null;
        try {
            certificate = loadedKeyStore.getCertificate(alias);
        } catch (KeyStoreException ex) {
            Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return certificate;
    }


}
