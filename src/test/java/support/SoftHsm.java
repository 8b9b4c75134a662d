/*
 * Creates the SoftHSM2 token and the PKCS12 file the tests sign with, once per target directory.
 * It writes two configuration files, then runs softhsm2-util and keytool as child processes.
 * ensureToken must run before the token or signer.p12 is used. p12 and certificate call it
 * themselves, then load the key store from the file.
 */
package support;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * A SoftHSM2 token under target/softhsm, made once: PIN 1234, one RSA key with a certificate for
 * digitalSignature and keyEncipherment. The build sets SOFTHSM2_CONF to its softhsm2.conf and
 * pkcs11.library to the SoftHSM2 library. The same key and certificate stay in signer.p12.
 */
public final class SoftHsm {

    public static final String PIN = "1234";
    public static final String P12_PASSWORD = "123456";
    public static final Path DIR = Paths.get("target", "softhsm").toAbsolutePath();
    public static final Path P12 = DIR.resolve("signer.p12");

    public static synchronized void ensureToken() throws Exception {
        // The ready marker is written last, only after all three commands have succeeded.
        if (Files.exists(DIR.resolve("ready"))) {
            return;
        }
        Files.createDirectories(DIR.resolve("tokens"));
        Files.writeString(DIR.resolve("softhsm2.conf"), "directories.tokendir = " + DIR.resolve("tokens") + "\nobjectstore.backend = file\n");
        // The SunPKCS11 configuration takes its library path from the pkcs11.library property,
        // read here when the token is created.
        Files.writeString(DIR.resolve("pkcs11.cfg"), "name = SoftHSM\nlibrary = " + System.getProperty("pkcs11.library") + "\n");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        // Initializes the first free slot as token T, with a user PIN and a separate
        // security-officer PIN.
        run("softhsm2-util", "--init-token", "--free", "--label", "T", "--pin", PIN, "--so-pin", "5678");
        run(keytool, "-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Test Signer, O=Test Org",
                "-ext", "KeyUsage=digitalSignature,keyEncipherment", "-validity", "365", "-keystore", P12.toString(),
                "-storetype", "PKCS12", "-storepass", P12_PASSWORD);
        // keytool copies the key pair out of signer.p12 into the token through SunPKCS11, using
        // the token PIN as the destination store password.
        run(keytool, "-importkeystore", "-srckeystore", P12.toString(), "-srcstoretype", "PKCS12", "-srcstorepass", P12_PASSWORD,
                "-destkeystore", "NONE", "-deststoretype", "PKCS11", "-addprovider", "SunPKCS11",
                "-providerarg", DIR.resolve("pkcs11.cfg").toString(), "-deststorepass", PIN);
        Files.createFile(DIR.resolve("ready"));
    }

    public static KeyStore p12() throws Exception {
        ensureToken();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(P12.toFile())) {
            keyStore.load(in, P12_PASSWORD.toCharArray());
        }
        return keyStore;
    }

    public static X509Certificate certificate() throws Exception {
        return (X509Certificate) p12().getCertificate("signer");
    }

    private static void run(String... command) throws Exception {
        // The tools' output goes to the test's own console. A non-zero exit throws with the full
        // command line.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }
}
