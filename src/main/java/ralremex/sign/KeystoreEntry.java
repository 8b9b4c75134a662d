package ralremex.sign;

import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * One key entry of a loaded store: its certificate, chain and private key, read when the entry is
 * made. The store was logged in when it was loaded, so no per-key password is passed.
 */
public class KeystoreEntry {

    private final Provider provider;
    private X509Certificate certificate;
    private Certificate[] certificateChain;
    private PrivateKey privateKey;

    public KeystoreEntry(KeyStore keyStore, String alias) {
        this.provider = keyStore.getProvider();
        try {
            this.certificate = (X509Certificate) keyStore.getCertificate(alias);
            this.certificateChain = keyStore.getCertificateChain(alias);
            Key key = keyStore.getKey(alias, null);
            if (key instanceof PrivateKey) {
                this.privateKey = (PrivateKey) key;
            }
        } catch (Exception ex) {
            System.out.println("Error in reading the certificate of " + alias + " - " + ex.getLocalizedMessage());
        }
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    /**
     * The provider of the store the entry was read from; its private key works only with it.
     */
    public Provider getProvider() {
        return provider;
    }

    /**
     * True once both the certificate and the private key are present.
     */
    public boolean isReady() {
        return certificate != null && privateKey != null;
    }
}
