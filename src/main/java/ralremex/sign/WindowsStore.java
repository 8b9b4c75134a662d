package ralremex.sign;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

/**
 * This class represents the Windows certificate store (Windows-MY, through SunMSCAPI). Once open,
 * its entries are listed and read as LinuxStore does.
 */
public class WindowsStore extends LinuxStore {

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

    public KeystoreEntry getKeyStoreEntry(String alias, JDialog parentFrame) {
        return getKeyStoreEntry(alias);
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
