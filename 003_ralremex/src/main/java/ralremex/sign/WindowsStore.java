package ralremex.sign;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

/**
 * This class represents the Windows certificate store (Windows-MY, through SunMSCAPI).
 */
public class WindowsStore {

    private List<String> aliasesList = null;
    private KeyStore loadedKeyStore = null;

    /**
     * Opens the current user's personal store. The arguments are unused, since Windows asks for
     * any PIN itself. Returns "success", or null when the store cannot be opened.
     */
    public String init(String password, JDialog parentFrame) {
        try {
            KeyStore keystore = KeyStore.getInstance("Windows-MY");
            keystore.load(null, null);
            loadedKeyStore = keystore;
            return "success";
        } catch (Exception e) {
            System.out.println("Failed to load the Windows store - " + e);
            return null;
        }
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

    public KeystoreEntry getKeyStoreEntry(String alias, JDialog parentFrame) {
        return new KeystoreEntry(loadedKeyStore, alias);
    }

    /**
     * Returns null if the alias has no certificate.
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
