/*
 * Stand-in for the customer's PKI signing server client, which cannot be had here. It signs with
 * the key and certificate of a local PKCS#12 file: the system property pki.keystore names the file
 * and pki.password gives its password.
 */
package frm;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;

public class PKIServer {

    /**
     * Returns the Base64 CMS SignedData (SHA-256 with RSA, content inside) of tbs, or a failure
     * text when there is no keystore setting or signing fails.
     */
    public static String call(String tbs) {
        String keystorePath = System.getProperty("pki.keystore");
        if (keystorePath == null) {
            return "failed - no PKI keystore is set (pki.keystore)";
        }
        try (InputStream in = new FileInputStream(keystorePath)) {
            char[] password = System.getProperty("pki.password", "").toCharArray();
            KeyStore keystore = KeyStore.getInstance("PKCS12");
            keystore.load(in, password);
            String alias = keystore.aliases().nextElement();
            X509Certificate certificate = (X509Certificate) keystore.getCertificate(alias);
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
                    .build("SHA256withRSA", (PrivateKey) keystore.getKey(alias, password), certificate));
            generator.addCertificates(new JcaCertStore(List.of(certificate)));
            byte[] signedData = generator.generate(new CMSProcessableByteArray(tbs.getBytes(StandardCharsets.UTF_8)), true).getEncoded();
            return Base64.getEncoder().encodeToString(signedData);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "failed - " + ex;
        }
    }
}
