/*
 * Drives HandleRequest's perform methods end to end against a SoftHsm token, with the dialogs
 * answered through Dialogs.answer. Each request is a Properties object built by request. Each
 * response string is parsed back into Properties by fields before it is checked. The tests cover
 * attached and detached signing, certificate choice, symmetric and asymmetric encryption round
 * trips, cancelling, and WebsignerApplet.openfile. The certificate loaded once in token is both
 * the public key sent for encryption and the key that verifies signatures.
 */
package emas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.dalvetix.HandleRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Dialogs;
import support.SoftHsm;

class EmasActionsTest {

    static X509Certificate certificate;
    static String certificateBase64;

    /**
     * Runs once before all tests. certificateBase64 is the Base64 of the DER encoding, which is
     * the form sent as certPubKey and expected back as publicKey.
     */
    @BeforeAll
    static void token() throws Exception {
        certificate = SoftHsm.certificate();
        certificateBase64 = Base64.getEncoder().encodeToString(certificate.getEncoded());
    }

    /** A request as a page sends it: every field present, the given ones set. */
    static Properties request(String action, String... fields) {
        // Every listed field starts as an empty string, so a request never lacks a field that a
        // page would send.
        Properties request = new Properties();
        for (String name : new String[]{"tbs", "encryptedsymkeys", "certPubKey", "fileName", "sessionkey", "certtype",
            "issuername", "signaturetype", "encdata", "dec_key", "encData"}) {
            request.setProperty(name, "");
        }
        request.setProperty("action", action);
        request.setProperty("concatenator", "~");
        request.setProperty("expirycheck", "true");
        // The varargs alternate name and value: request("sign", "tbs", "t") sets tbs to "t". An
        // odd count makes fields[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            request.setProperty(fields[i], fields[i + 1]);
        }
        return request;
    }

    static Properties fields(String response) throws Exception {
        Properties fields = new Properties();
        // Properties.load reads the response as key=value lines. A field that is absent comes back
        // as Java null, while unset values are expected as the text "null", as the cancel test
        // checks.
        fields.load(new ByteArrayInputStream(response.getBytes()));
        return fields;
    }

    @Test
    void signGivesAPkcs7OfTbsThatVerifiesWithTheTokenCertificate() throws Exception {
        // Two performSign calls follow, and the answers are listed in the order those calls use
        // them: a PIN and a row choice for each call.
        Dialogs.answer("pin:" + SoftHsm.PIN, "row:OK", "pin:" + SoftHsm.PIN, "row:OK");
        HandleRequest handleRequest = new HandleRequest();
        Properties attached = fields(handleRequest.performSign(request("sign", "tbs", "pay 100", "certtype", "DS")));
        Properties detached = fields(handleRequest.performSign(request("sign", "tbs", "pay 100", "certtype", "DS", "signaturetype", "detached")));

        // The attached signature carries "pay 100" itself. The detached one is rebuilt here with
        // the content supplied separately, and the loop requires both to verify with the token
        // certificate.
        CMSSignedData signedData = new CMSSignedData(Base64.getDecoder().decode(attached.getProperty("signature")));
        assertArrayEquals("pay 100".getBytes(), (byte[]) signedData.getSignedContent().getContent());
        CMSSignedData detachedData = new CMSSignedData(new CMSProcessableByteArray("pay 100".getBytes()),
                Base64.getDecoder().decode(detached.getProperty("signature")));
        for (CMSSignedData data : new CMSSignedData[]{signedData, detachedData}) {
            SignerInformation signer = data.getSignerInfos().getSigners().iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
        }
        // Parsed without supplied content, the detached signature must have no signed content.
        assertNull(new CMSSignedData(Base64.getDecoder().decode(detached.getProperty("signature"))).getSignedContent());
        assertEquals("Test Signer", attached.getProperty("commonname"));
        // toString(16) gives lowercase hex with no sign padding, so a serial of 0x80 is expected
        // as "80".
        assertEquals(certificate.getSerialNumber().toString(16), attached.getProperty("serailnumber"));
        assertEquals("Encryption,DigitalSignature", attached.getProperty("keyusage"));
    }

    @Test
    void othercerGivesTheChosenCertificateItsOrganizationAndClass() throws Exception {
        Dialogs.answer("pin:" + SoftHsm.PIN, "row:OK");
        Properties response = fields(new HandleRequest().performOthercer(request("othercer")));

        assertEquals(certificateBase64, response.getProperty("publicKey"));
        assertEquals("Test Org", response.getProperty("organization"));
        assertEquals("3", response.getProperty("certificateclass"));
    }

    @Test
    void encryptThenDecryptWithTheTokenThenDecryptDataGivesTheFieldsBack() throws Exception {
        HandleRequest handleRequest = new HandleRequest();
        Properties encrypted = fields(handleRequest.performEncrypt(request("encrypt", "tbs", "a~b~~c", "certPubKey", certificateBase64)));
        // split with limit -1 keeps empty fields, so "a~b~~c" gives a, b, an empty string and c.
        // That is four encrypted fields, with the empty one kept.
        assertEquals(4, encrypted.getProperty("encData").split("~", -1).length);
        // 32 characters, the same length as the 32-hex-digit key passed in
        // encryptKeepsAGivenSessionKey.
        assertEquals(32, encrypted.getProperty("keys").length());

        Dialogs.answer("pin:" + SoftHsm.PIN, "row:OK");
        // Only the token steps get dialog answers; encryption and decrypt_data run with no answers
        // queued.
        Properties decrypted = fields(handleRequest.performDecrypt(request("decrypt", "encryptedsymkeys", encrypted.getProperty("encKeys"))));
        assertEquals(encrypted.getProperty("keys"), decrypted.getProperty("decKeys"));

        Properties data = fields(handleRequest.performDecryptData(request("decrypt_data",
                "encdata", encrypted.getProperty("encData"), "dec_key", decrypted.getProperty("decKeys"))));
        assertEquals("a~b~~c", data.getProperty("decryptedData"));
    }

    @Test
    void encryptKeepsAGivenSessionKey() throws Exception {
        String key = "00112233445566778899aabbccddeeff";
        Properties encrypted = fields(new HandleRequest().performEncrypt(request("encrypt", "tbs", "x", "certPubKey", certificateBase64, "sessionkey", key)));
        assertEquals(key, encrypted.getProperty("keys"));
        assertEquals("x", fields(new HandleRequest().performDecryptData(request("decrypt_data",
                "encdata", encrypted.getProperty("encData"), "dec_key", key))).getProperty("decryptedData"));
    }

    @Test
    void asymmetricEncryptThenAsymmetricDecryptGivesTheFieldsBack() throws Exception {
        HandleRequest handleRequest = new HandleRequest();
        Properties encrypted = fields(handleRequest.performAsymmEncrypt(request("asymmetric_encrypt", "tbs", "a~b~~c", "certPubKey", certificateBase64)));
        assertEquals("Test Signer", encrypted.getProperty("commonname"));

        Dialogs.answer("pin:" + SoftHsm.PIN, "row:OK");
        Properties decrypted = fields(handleRequest.performAsymmDecrypt(request("asymmetric_decrypt", "encData", encrypted.getProperty("encData"))));
        assertEquals("a~b~~c", decrypted.getProperty("decrypteData"));
    }

    @Test
    void cancelAtThePromptOrTheCertificateChoiceSetsNothing() throws Exception {
        // First call: Cancel at the PIN prompt, then OK on the message that follows. Second call:
        // the PIN is given, then Cancel at the certificate choice.
        Dialogs dialogs = Dialogs.answer("Cancel", "OK", "pin:" + SoftHsm.PIN, "Cancel");
        HandleRequest handleRequest = new HandleRequest();
        assertEquals("null", fields(handleRequest.performSign(request("sign", "tbs", "t"))).getProperty("signature"));
        assertTrue(dialogs.seen.contains("Password prompt canceled."), dialogs.seen.toString());
        Properties canceled = fields(handleRequest.performSign(request("sign", "tbs", "t")));
        assertEquals("null", canceled.getProperty("signature"));
        assertEquals("null", canceled.getProperty("commonname"));
    }

    @Test
    void openfileWritesAndReadsAFileAndReportsAFailure(@TempDir Path directory) throws Exception {
        WebsignerApplet applet = new WebsignerApplet();
        Path file = directory.resolve("data.txt");
        // openfile returns 1 on success. Reading a missing file returns 0, and getFilestatus then
        // reports 0.
        assertEquals(1, applet.openfile("write", file.toString(), "line one"));
        assertEquals("line one", Files.readString(file));
        assertEquals(1, applet.openfile("read", file.toString(), null));
        assertEquals("line one", applet.getFiledata());
        assertEquals(0, applet.openfile("read", directory.resolve("missing.txt").toString(), null));
        assertEquals(0, applet.getFilestatus());
    }
}
