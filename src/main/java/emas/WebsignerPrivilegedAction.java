/*
 * Runs one applet request in a single run call, and which constructor built the object decides the
 * path. An applet reference means a file read or write. Otherwise the request's action picks one
 * of these: AES encryption of each field under a session key that is then RSA-encrypted for a
 * supplied certificate, AES decryption of each field, RSA encryption of each field, or, for every
 * other action, a certificate the user picks from the platform store, used for a CMS signature or
 * RSA decryption. Paths that use a certificate copy its details into the response first, and
 * results go into the response rather than being returned. eachField applies one already
 * initialized Cipher to every concatenator-separated field of the request.
 */
package emas;

import emas.sign.Util;

import ralremex.sign.KeystoreEntry;
import ralremex.sign.LinuxStore;
import ralremex.sign.MACStore;
import ralremex.sign.PasswordDialog;
import ralremex.sign.TableEntriesBean;
import ralremex.sign.Websigner;
import ralremex.sign.WindowsStore;
import ralremex.sign.X500Parser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Hex;

/**
 * Carries out one action of the applet: the cryptographic actions of a request, or reading and
 * writing a file for openfile.
 */
public class WebsignerPrivilegedAction implements PrivilegedAction<Object> {

    /**
     * The first constructor sets only websignerRequest and websignerResponse, and the second sets
     * only applet and the three file fields; run tells the two apart by whether applet is null.
     */
    WebsignerRequest websignerRequest;
    WebsignerResponse websignerResponse;
    WebsignerApplet applet;
    String fileAction;
    String filepath;
    String filedata;

    /**
     * Leaves applet null, so run takes the cryptographic path and needs both arguments to be
     * non-null.
     */
    public WebsignerPrivilegedAction(WebsignerRequest websignerRequest, WebsignerResponse websignerResponse) {
        this.websignerRequest = websignerRequest;
        this.websignerResponse = websignerResponse;
    }

    /**
     * Needs a non-null applet: run uses it to choose the file path, and performFileAction reports
     * its status back to it.
     */
    public WebsignerPrivilegedAction(WebsignerApplet applet, String fileAction, String filepath, String filedata) {
        this.applet = applet;
        this.fileAction = fileAction;
        this.filepath = filepath;
        this.filedata = filedata;
    }

    /**
     * Returns the file status for openfile, and null for the other actions, whose results go to
     * the response. Any failure is printed and leaves the rest of the response unset.
     */
    @Override
    public Object run() {
        // The file path returns the status as a boxed Integer; the request and response fields are
        // not touched here.
        if (applet != null) {
            return performFileAction();
        }
        // A null action throws on the first equalsIgnoreCase, inside the try, so it is printed and
        // run returns null.
        String action = websignerRequest.getAction();
        System.out.println("Performing action " + action);
        try {
            if (action.equalsIgnoreCase("encrypt")) {
                X509Certificate certificate = readCertificate(websignerRequest.getCertPbKey());
                setCertificateDetails(certificate);
                // The session key is read as hex text from fileName. A blank or null value gets 16
                // random bytes, which become 32 hex characters, an AES-128 key. A supplied key
                // whose decoded length is not a valid AES key size makes init throw, which ends
                // the action.
                String sessionKey = websignerRequest.getFileName();
                if (sessionKey == null || sessionKey.trim().isEmpty()) {
                    byte[] keyBytes = new byte[16];
                    new SecureRandom().nextBytes(keyBytes);
                    sessionKey = Hex.toHexString(keyBytes);
                }
                // Set before any cipher work, so a later failure still leaves the key in the
                // response.
                websignerResponse.setGeneratedKey(sessionKey);
                Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Hex.decode(sessionKey), "AES"));
                websignerResponse.setEncryptedFileStr(eachField(websignerRequest.getTbs(), aes, true));
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
                // RSA encrypts the hex text of the key, not its raw bytes, so a 32-character key
                // is 32 bytes of input, and the receiver gets hex text back after decrypting.
                websignerResponse.setEncryptedSymKey(Base64.getEncoder().encodeToString(rsa.doFinal(sessionKey.getBytes(StandardCharsets.UTF_8))));
            } else if (action.equalsIgnoreCase("decrypt_data")) {
                // Here encryptedSymKeys holds the plain session key as hex, such as the text the
                // decrypt action returns. No certificate is involved, so no certificate details
                // are set.
                Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Hex.decode(websignerRequest.getEncryptedSymKeys()), "AES"));
                websignerResponse.setDecryptedData(eachField(websignerRequest.getTbs(), aes, false));
            } else if (action.equalsIgnoreCase("asymmetric_encrypt")) {
                X509Certificate certificate = readCertificate(websignerRequest.getCertPbKey());
                setCertificateDetails(certificate);
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
                // Each field takes a single RSA doFinal, so it must fit one PKCS#1 block. With a
                // 2048-bit key that is at most 245 bytes of UTF-8 (256 minus 11); longer fields
                // throw and end the action.
                websignerResponse.setEncryptedFileStr(eachField(websignerRequest.getTbs(), rsa, true));
            } else {
                // Every action not matched above, including unknown ones, opens the store and
                // shows the dialogs. An unknown action still sets the certificate details but
                // produces no other result.
                KeystoreEntry keystoreEntry = chooseCertificate();
                if (keystoreEntry == null) {
                    System.out.println("No certificate chosen");
                    return null;
                }
                X509Certificate certificate = keystoreEntry.getCertificate();
                setCertificateDetails(certificate);
                if (action.equalsIgnoreCase("sign")) {
                    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
                    // The content signer is built on the entry's provider, because the private key
                    // comes from that store. The digest calculator uses the default providers.
                    generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                            .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(keystoreEntry.getProvider()).build(keystoreEntry.getPrivateKey()), certificate));
                    generator.addCertificate(new JcaX509CertificateHolder(certificate));
                    // Only "detached", in any case, leaves the content out. Any other value, null
                    // included, encapsulates the tbs bytes in the CMS structure.
                    boolean encapsulate = !"detached".equalsIgnoreCase(websignerRequest.getSignaturetype());
                    byte[] signedData = generator.generate(new CMSProcessableByteArray(websignerRequest.getTbs().getBytes(StandardCharsets.UTF_8)), encapsulate).getEncoded();
                    websignerResponse.setSignature(Base64.getEncoder().encodeToString(signedData));
                } else if (action.equalsIgnoreCase("decrypt") || action.equalsIgnoreCase("asymmetric_decrypt")) {
                    // decrypt and asymmetric_decrypt do the same per-field RSA decryption of
                    // encryptedSymKeys and differ only in which response field receives the text.
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", keystoreEntry.getProvider());
                    rsa.init(Cipher.DECRYPT_MODE, keystoreEntry.getPrivateKey());
                    String decrypted = eachField(websignerRequest.getEncryptedSymKeys(), rsa, false);
                    if (action.equalsIgnoreCase("decrypt")) {
                        websignerResponse.setDecryptedSymKeys(decrypted);
                    } else {
                        websignerResponse.setDecryptedData(decrypted);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure in any branch ends here. Response fields set before the failure keep
            // their values, and run still returns null.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts each field of the data to Base64, or decrypts each Base64 field to text. The fields
     * are split and joined with the request's concatenator, taken literally, and empty fields are
     * kept; without a concatenator the data is one field.
     */
    private String eachField(String data, Cipher cipher, boolean encrypt) throws Exception {
        // A null or empty concatenator makes the whole data one field.
        String concatenator = websignerRequest.getConcatenator();
        // Pattern.quote makes a separator such as "|" literal, and the limit of -1 keeps trailing
        // empty fields, so "a||" gives the three fields "a", "" and "".
        String[] fields = concatenator == null || concatenator.isEmpty() ? new String[]{data} : data.split(Pattern.quote(concatenator), -1);
        List<String> results = new ArrayList<String>();
        for (String field : fields) {
            if (encrypt) {
                // doFinal resets the cipher to its initialized state, so the same Cipher serves
                // each field in turn. An empty field still encrypts: under AES/PKCS5 it gives one
                // 16-byte block, which is 24 Base64 characters.
                results.add(Base64.getEncoder().encodeToString(cipher.doFinal(field.getBytes(StandardCharsets.UTF_8))));
            } else {
                // The MIME decoder skips line breaks and other characters outside the Base64
                // alphabet, so wrapped input decodes.
                results.add(new String(cipher.doFinal(Base64.getMimeDecoder().decode(field)), StandardCharsets.UTF_8));
            }
        }
        // An empty concatenator can only come with a single field, so joining with "" in that case
        // leaves the result unchanged.
        return String.join(concatenator == null ? "" : concatenator, results);
    }

    private X509Certificate readCertificate(String certificateBase64) throws Exception {
        // certPbKey must hold a whole DER certificate in Base64, not a bare key. Bad input makes
        // decoding or generateCertificate throw, which ends the action in run.
        byte[] der = Base64.getMimeDecoder().decode(certificateBase64);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private void setCertificateDetails(X509Certificate certificate) throws Exception {
        websignerResponse.setCommonName(new X500Parser(certificate.getSubjectX500Principal()).getCN());
        websignerResponse.setIssuerCommonName(new X500Parser(certificate.getIssuerX500Principal()).getCN());
        // toString(16) gives lowercase hex with no leading zeros, so a serial of 255 becomes "ff".
        websignerResponse.setSerialNumber(certificate.getSerialNumber().toString(16));
        websignerResponse.setExpiryDate(new SimpleDateFormat("dd-MM-yyyy").format(certificate.getNotAfter()));
        websignerResponse.setSubjectDN(certificate.getSubjectDN().getName());
        websignerResponse.setKeyusage(Websigner.getKeyusage(certificate.getKeyUsage()));
        websignerResponse.setThumbPrint(Websigner.getThumbPrint(certificate));
        // publicKey receives the Base64 of the whole encoded certificate, not only its key.
        websignerResponse.setPublicKey(Base64.getEncoder().encodeToString(certificate.getEncoded()));
        // The subject DN text is parsed again to read its O values; only the first is kept, and
        // null is stored when there is none.
        Vector organizations = new X509Name(certificate.getSubjectDN().getName()).getValues(X509Name.O);
        websignerResponse.setOrganization(organizations.isEmpty() ? null : organizations.get(0).toString());
        websignerResponse.setCertificateClass(Util.getCertificateClass(certificate));
    }

    /**
     * Opens the store as ralremex.sign.Websigner does (Windows store, Mac token, else the Linux
     * token after the PIN prompt) and lets the user pick a certificate in a modal dialog. Returns
     * null when the store fails or the user cancels.
     */
    private KeystoreEntry chooseCertificate() throws Exception {
        // Anything that is neither Windows nor Mac by os.name prefix, such as Linux, uses
        // LinuxStore.
        String osName = System.getProperty("os.name");
        KeyStore keystore = null;
        if (osName.startsWith("Windows")) {
            WindowsStore windowsStore = new WindowsStore();
            // The Windows store opens without a PIN, and its key store is taken only when init
            // returns non-null.
            if (windowsStore.init(null, null) != null) {
                keystore = windowsStore.getKeyStore();
            }
        } else if (osName.startsWith("Mac")) {
            MACStore macStore = new MACStore();
            char[] pin = askPin();
            if (pin == null) {
                return null;
            }
            if (macStore.init(pin) != null) {
                keystore = macStore.getKeyStore();
            }
        } else {
            LinuxStore linuxStore = new LinuxStore();
            // The prompt repeats after each wrong PIN until the store opens or the user cancels.
            // Only a status containing "load failed" counts as wrong; any other status, null
            // included, goes on to getKeyStore.
            for (char[] pin = askPin(); ; pin = askPin()) {
                if (pin == null) {
                    return null;
                }
                String initStatus = linuxStore.init(pin);
                if (initStatus != null && initStatus.contains("load failed")) {
                    JOptionPane.showMessageDialog(null, "Wrong password. Please enter correct password.", "IREPSSigner", JOptionPane.ERROR_MESSAGE);
                    continue;
                }
                keystore = linuxStore.getKeyStore();
                break;
            }
        }
        // Reached with null when the Windows or Mac init returned null or the Linux store yielded
        // none.
        if (keystore == null) {
            JOptionPane.showMessageDialog(null, "Failed to fetch digital certificates from the store.", "IREPSSigner", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        TableEntriesBean tableEntries = Util.getTableEntries(keystore, websignerRequest.isEnableExpiryCheck(),
                websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType());
        JTable table = new JTable(tableEntries.getTableModel());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        int option = JOptionPane.showConfirmDialog(null, new JScrollPane(table), "IREPSSigner", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // The table is padded with blank rows that have no alias. With two certificates, picking
        // row 4 fails the size check and returns null, as does a cancel or no selection.
        int selectedRow = table.getSelectedRow();
        if (option != JOptionPane.OK_OPTION || selectedRow < 0 || selectedRow >= tableEntries.getAliases().size()) {
            return null;
        }
        // run takes the certificate, private key and provider from this entry.
        return new KeystoreEntry(keystore, tableEntries.getAliases().get(selectedRow));
    }

    /**
     * Returns the PIN, or null when the prompt is canceled, after saying so. An empty PIN asks
     * again.
     */
    private char[] askPin() {
        // Loops until a non-empty PIN is given or the prompt is canceled.
        while (true) {
            PasswordDialog passwordDialog = new PasswordDialog(null, "Enter password if token is inserted");
            passwordDialog.setVisible(true);
            // Any result other than OPTION_OK, closing the dialog included, is treated as cancel.
            if (!PasswordDialog.OPTION_OK.equals(passwordDialog.getSelectedOption())) {
                JOptionPane.showMessageDialog(null, "Password prompt canceled.", "IREPSSigner", JOptionPane.INFORMATION_MESSAGE);
                return null;
            }
            if (passwordDialog.getPassword().length > 0) {
                return passwordDialog.getPassword();
            }
            JOptionPane.showMessageDialog(null, "Password cannot be empty.", "IREPSSigner", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * read puts the file's text into the applet's filedata; write writes filedata to the path.
     * Sets and returns the file status: 1 on success, 0 on failure.
     */
    private Object performFileAction() {
        // Starts at 0, so an unrecognized fileAction such as "append" ends with status 0 and no
        // error.
        int status = 0;
        try {
            File file = new File(filepath);
            if (fileAction.equalsIgnoreCase("read")) {
                // Replaces the applet's filedata with the file decoded as UTF-8.
                applet.setFiledata(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                status = 1;
            } else if (fileAction.equalsIgnoreCase("write")) {
                // Creates the file or replaces its content, but does not create a missing parent
                // directory. In that case the write throws and the status stays 0.
                Files.write(file.toPath(), filedata.getBytes(StandardCharsets.UTF_8));
                status = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs on success and on failure alike, so the applet always receives the final status.
        applet.setFilestatus(status);
        return status;
    }
}
