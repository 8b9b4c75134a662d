/*
 * Exercises HandleRequest through Properties requests. browseForm writes a file into a directory
 * and reads it back, either as text or, when isEncrypt is "true", as Base64 of the raw bytes, and
 * it reports failures as text. crisPKIsign signs the tbs value with the PKCS12 key named by system
 * properties and returns a Base64 CMS signature that embeds the content.
 */
package org.dalvetix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.SoftHsm;

class BrowseFormAndCustomerTest {

    /**
     * Takes name, value pairs in turn; an odd count makes fields[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static Properties request(String... fields) {
        Properties request = new Properties();
        for (int i = 0; i < fields.length; i += 2) {
            request.setProperty(fields[i], fields[i + 1]);
        }
        return request;
    }

    static String write(Path directory, String data, String isEncrypt) {
        return new HandleRequest().browseForm(request("fileaction", "write", "data", data, "filename", "form.dat",
                "directory", directory.toString(), "isEncrypt", isEncrypt));
    }

    static String read(Path file, String isEncrypt) {
        return new HandleRequest().browseForm(request("fileaction", "read", "filepath", file.toString(), "isEncrypt", isEncrypt));
    }

    @Test
    void browseformWritesThenReadsTextAndBase64(@TempDir Path directory) throws Exception {
        // The folder does not exist yet, so the first write has to create it.
        Path folder = directory.resolve("new/folder");
        assertEquals("success", write(folder, "tender 42", "false"));
        assertEquals("tender 42", read(folder.resolve("form.dat"), "false"));

        byte[] bytes = {0, 1, 2, (byte) 0xff};
        // With isEncrypt "true" the data is decoded first: the file holds the four raw bytes, and
        // reading encodes them back to the same Base64 text.
        assertEquals("success", write(folder, Base64.getEncoder().encodeToString(bytes), "true"));
        assertArrayEquals(bytes, Files.readAllBytes(folder.resolve("form.dat")));
        assertEquals(Base64.getEncoder().encodeToString(bytes), read(folder.resolve("form.dat"), "true"));
    }

    @Test
    void browseformReportsAnUnwritableDirectoryAndAMissingFile(@TempDir Path directory) throws Exception {
        // A regular file passed as the directory makes the write fail. The message begins with the
        // path and may carry more text after it.
        Path file = Files.writeString(directory.resolve("plain"), "a file, not a folder");
        assertTrue(write(file, "x", "false").startsWith("failed to write " + file), "write");
        assertEquals("failed to read " + directory.resolve("missing"), read(directory.resolve("missing"), "false"));
    }

    @Test
    void customerReturnsAPkcs7OfTbsThatVerifies() throws Exception {
        SoftHsm.ensureToken();
        // Before pki.keystore is set the call answers with a failure text. The properties set next
        // stay in place for the rest of the run.
        assertTrue(new HandleRequest().crisPKIsign(request("tbs", "x")).startsWith("failed"));

        System.setProperty("pki.keystore", SoftHsm.P12.toString());
        System.setProperty("pki.password", SoftHsm.P12_PASSWORD);
        String response = new HandleRequest().crisPKIsign(request("tbs", "customer data"));

        // The response decodes to CMS SignedData that carries the content itself, and its first
        // signer must verify against the token certificate.
        CMSSignedData signedData = new CMSSignedData(Base64.getDecoder().decode(response));
        assertArrayEquals("customer data".getBytes(), (byte[]) signedData.getSignedContent().getContent());
        SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(SoftHsm.certificate())));
    }
}
