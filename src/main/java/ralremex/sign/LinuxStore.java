package ralremex.sign;

import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the token store on Linux, opened through the JDK's SunPKCS11 provider.
 */
public class LinuxStore {

    private static String keyStoreType = "PKCS11";
    private List<String> aliasesList = null;
    KeyStore loadedKeyStore = null;

    /**
     * Tries each PKCS#11 library in turn: first the one named by the system property
     * pkcs11.library, then the token libraries MACStore names for Linux. Returns "success" when a
     * library opens the store with this PIN, the provider's message (which contains "load failed")
     * when the token refuses the PIN, and null when no token could be reached.
     */
    public String init(char[] pin) {
        List<String> libraries = new ArrayList<String>();
        if (System.getProperty("pkcs11.library") != null) {
            libraries.add(System.getProperty("pkcs11.library"));
        }
        libraries.add("/usr/lib/WatchData/dalveTix_3.4.3/lib/libwdpkcs_dalveTix_343.so");
        libraries.add("/usr/lib/WatchData/TRUSTKEY/lib/libwdpkcs_TRUSTKEY.so");
        String status = null;
        for (String library : libraries) {
            String pkcs11ConfigSettings = "--name = SmartCard\nlibrary = " + library;
            System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
            try {
                Provider pkcs11Provider = Security.getProvider("SunPKCS11").configure(pkcs11ConfigSettings);
                KeyStore keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);
                loadedKeyStore = keystore;
                return "success";
            } catch (Exception e) {
                System.out.println("Failed for " + library + " - " + e);
                if (e.getMessage() != null && e.getMessage().contains("load failed")) {
                    status = e.getMessage();
                }
            }
        }
        return status;
    }

    public KeyStore getKeyStore() {
        return loadedKeyStore;
    }

    /**
     * Lists the entries of the store opened by init. Returns null on any failure.
     */
    public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName, String certType) {
        try {
            TableEntriesBean tableEntries = Util.getTableEntries(loadedKeyStore, enableExpiryCheck, regexFilterIssuerName, certType);
            aliasesList = tableEntries.getAliases();
            return tableEntries;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<String> getAliasesList() {
        return aliasesList;
    }

    public KeystoreEntry getKeyStoreEntry(String alias) {
        return new KeystoreEntry(loadedKeyStore, alias);
    }
}
