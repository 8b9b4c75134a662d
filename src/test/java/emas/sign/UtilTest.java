/*
 * Builds X.509 certificates with Bouncy Castle, all on one RSA key pair and differing only in
 * issuer name, key usage, validity and optional policy id, and checks how emas.sign.Util
 * classifies them and which aliases its certificate table keeps. A PKCS12 store filled once before
 * all tests holds four entries. The table tests filter that store by expiry, issuer pattern and
 * key-usage type, then compare the sorted aliases with the expected ones. The last test runs
 * ralremex.sign.Util on the same store, where the issuer pattern keeps entries instead of dropping
 * them.
 */
package emas.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The certificate table rules of emas.sign.Util (and the ralremex.sign.Util they differ from).
 */
class UtilTest {

    /**
     * Milliseconds in one day, as a long, so that days * DAY is computed in long arithmetic and
     * cannot overflow int.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    static KeyPair keyPair;
    static KeyStore store;

    @BeforeAll
    static void store() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        store = KeyStore.getInstance("PKCS12");
        // Loading with a null stream and password creates an empty store that setKeyEntry can then
        // fill.
        store.load(null, null);
        add("signing", "Class 2 CA", KeyUsage.digitalSignature, 365, null);
        add("encryption", "Class 2 CA", KeyUsage.keyEncipherment, 365, null);
        // With days -1 this certificate ran from two days ago until yesterday, so it is expired
        // now; the other three stay valid for a year.
        add("expired", "Class 2 CA", KeyUsage.digitalSignature, -1, null);
        add("blocked", "Blocked CA", KeyUsage.digitalSignature | KeyUsage.keyEncipherment, 365, null);
    }

    static X509Certificate certificate(String issuerCN, int keyUsage, int days, String policyId) throws Exception {
        // The serial comes from System.nanoTime so each certificate gets its own. notBefore lies
        // two days back, so any certificate with positive days is already valid.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=" + issuerCN), BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 2 * DAY), new Date(System.currentTimeMillis() + days * DAY),
                new X500Name("CN=Holder"), keyPair.getPublic());
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        if (policyId != null) {
            builder.addExtension(Extension.certificatePolicies, false,
                    new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policyId))));
        }
        // The holder's own private key signs whatever issuer name was given, which is enough
        // because the tests read only names, dates and extensions.
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    static void add(String alias, String issuerCN, int keyUsage, int days, String policyId) throws Exception {
        store.setKeyEntry(alias, keyPair.getPrivate(), "p".toCharArray(), new Certificate[]{certificate(issuerCN, keyUsage, days, policyId)});
    }

    /**
     * Copies before sorting, so the list that getAliases returned is left untouched and the order
     * of entries in the store does not matter.
     */
    static List<String> sorted(List<String> aliases) {
        List<String> sorted = new ArrayList<>(aliases);
        Collections.sort(sorted);
        return sorted;
    }

    @Test
    void theClassComesFromThePolicyIdElseFromTheIssuerName() throws Exception {
        // A policy id wins over the issuer name: an issuer naming Class 3 with this policy still
        // yields "2". Without a policy the class is read from "Class 1", "Class II" or "Class III"
        // in the name. A name with none of these gives "3".
        assertEquals("2", Util.getCertificateClass(certificate("Class 3 CA", KeyUsage.digitalSignature, 1, "2.16.356.100.2.2")));
        assertEquals("1", Util.getCertificateClass(certificate("Any CA", KeyUsage.digitalSignature, 1, "2.16.356.100.2.1")));
        assertEquals("1", Util.getCertificateClass(certificate("CA for Class 1", KeyUsage.digitalSignature, 1, null)));
        assertEquals("2", Util.getCertificateClass(certificate("CA for Class II", KeyUsage.digitalSignature, 1, null)));
        assertEquals("3", Util.getCertificateClass(certificate("CA for Class III", KeyUsage.digitalSignature, 1, null)));
        assertEquals("3", Util.getCertificateClass(certificate("Plain CA", KeyUsage.digitalSignature, 1, null)));
    }

    @Test
    void theTableKeepsTheTypeLeavesOutMatchingIssuersAndExpiredCertificates() throws Exception {
        // With the expiry check on, "EN" keeps the two keyEncipherment certificates and "DS" keeps
        // the two digitalSignature ones; "expired" is left out of both.
        assertEquals(List.of("blocked", "encryption"), sorted(Util.getTableEntries(store, true, null, "EN").getAliases()));
        assertEquals(List.of("blocked", "signing"), sorted(Util.getTableEntries(store, true, null, "DS").getAliases()));
        // In this Util the pattern drops the issuer it matches, and "ALL" applies no usage filter.
        // With the check off and no type, the expired entry comes back.
        assertEquals(List.of("encryption", "signing"), sorted(Util.getTableEntries(store, true, "Blocked.*", "ALL").getAliases()));
        assertEquals(List.of("encryption", "expired", "signing"), sorted(Util.getTableEntries(store, false, "Blocked.*", null).getAliases()));
        // The model has six rows for the two aliases kept, so rows and aliases are not one to one.
        assertEquals(6, Util.getTableEntries(store, true, null, "EN").getTableModel().getRowCount());

        KeyStore classless = KeyStore.getInstance("PKCS12");
        classless.load(null, null);
        // A policy id that maps to none of the classes in the first test still leaves its entry in
        // the table under "ALL".
        classless.setKeyEntry("policy5", keyPair.getPrivate(), "p".toCharArray(),
                new Certificate[]{certificate("Class 2 CA", KeyUsage.digitalSignature, 365, "2.16.356.100.2.5")});
        assertEquals(List.of("policy5"), Util.getTableEntries(classless, true, null, "ALL").getAliases());
    }

    @Test
    void theRalremexTableKeepsOnlyMatchingIssuers() throws Exception {
        // In this Util the issuer pattern keeps only the matching issuers, and "EN&DS" keeps only
        // the entry that has both usages.
        assertEquals(List.of("blocked"), sorted(ralremex.sign.Util.getTableEntries(store, true, "Blocked.*", null).getAliases()));
        assertEquals(List.of("blocked"), sorted(ralremex.sign.Util.getTableEntries(store, true, null, "EN&DS").getAliases()));
    }
}
