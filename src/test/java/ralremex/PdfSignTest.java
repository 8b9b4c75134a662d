/*
 * Signs PDFs end to end through HandleRequest.pdfSign against a SoftHSM2 token, with a Dialogs
 * thread clicking through the PIN prompt, messages and certificate table the way a user would.
 * Other tests call PdfSigner.sign directly with the key from signer.p12. Where the flow has
 * several rounds of dialogs, pdfSign runs on another thread, and each round of answers is started,
 * and sometimes joined, before the next. The response is a properties text whose fields give the
 * signed PDF in Base64, its length, the original length and the page count. Signed pages are found
 * by their annotations or drawn XObjects.
 */
package ralremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import emascertviewer.CertViewer;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.dalvetix.HandleRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import ralremex.sign.PdfSigner;
import support.Dialogs;
import support.SoftHsm;

/**
 * The first test logs in to the token with a wrong PIN before any right one: once the token is
 * logged in, SunPKCS11 takes any PIN for the rest of the process.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PdfSignTest {

    @BeforeAll
    static void token() throws Exception {
        SoftHsm.ensureToken();
    }

    /**
     * Writes one paragraph per page into memory with OpenPDF; the TotalPages checks confirm that
     * pages is the resulting page count.
     */
    static byte[] pdf(int pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        for (int i = 1; i <= pages; i++) {
            document.newPage();
            document.add(new Paragraph("Page " + i));
        }
        document.close();
        return out.toByteArray();
    }

    /**
     * Each call builds a fresh request with the signature box from 100,100 to 300,150, the expiry
     * check on, an empty issuer name and pagination off; pageNo picks the pages.
     */
    static Properties request(byte[] pdf, String pageNo) {
        Properties request = new Properties();
        request.setProperty("tbs", Base64.getEncoder().encodeToString(pdf));
        request.setProperty("signaction", "2");
        request.setProperty("expirycheck", "true");
        request.setProperty("issuername", "");
        request.setProperty("coordinate", "100,100,300,150");
        request.setProperty("reason", "approved");
        request.setProperty("location", "Delhi");
        request.setProperty("pageNo", pageNo);
        request.setProperty("pagination", "false");
        return request;
    }

    /** The pages that show the signature: the field's own page and those it is drawn on. */
    static List<Integer> signedPages(PdfReader reader) throws Exception {
        List<Integer> pages = new ArrayList<>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            // ISO-8859-1 maps every byte to one character, so any content stream decodes and the "
            // Do" operator can be searched for.
            String content = new String(reader.getPageContent(i), "ISO-8859-1");
            if (reader.getPageN(i).getAsArray(PdfName.ANNOTS) != null || content.contains(" Do")) {
                pages.add(i);
            }
        }
        return pages;
    }

    @Test
    @Order(1)
    void pdfsignWithTheTokenSignsTheWholeDocumentAfterAnEmptyAndAWrongPin() throws Exception {
        // One step per dialog. An empty PIN, then OK on its error. The wrong PIN 9999, then Yes to
        // try again. The right PIN, then the first table row and Sign.
        Dialogs dialogs = Dialogs.answer("pin:", "OK", "pin:9999", "Yes", "pin:" + SoftHsm.PIN, "row:Sign");
        String response = new HandleRequest().pdfSign(request(pdf(3), "all"));

        assertTrue(dialogs.seen.contains("Password cannot be empty."), dialogs.seen.toString());
        assertTrue(dialogs.seen.contains("Wrong password. Please enter correct password."), dialogs.seen.toString());
        Properties fields = new Properties();
        // Properties parses the response as key=value lines, so each field can be read by name.
        fields.load(new ByteArrayInputStream(response.getBytes()));
        assertTrue(response.contains("\nCommon name= Test Signer\n"), response);
        assertEquals("3", fields.getProperty("TotalPages"));
        byte[] signed = Base64.getDecoder().decode(fields.getProperty("signature"));
        assertEquals(String.valueOf(signed.length), fields.getProperty("SignedByteLength"));
        // This check relies on pdf(3) producing the same length on each call.
        assertEquals(String.valueOf(pdf(3).length), fields.getProperty("OriginalByteLength"));
        PdfReader reader = new PdfReader(signed);
        AcroFields acroFields = reader.getAcroFields();
        String name = acroFields.getSignatureNames().get(0);
        assertTrue(acroFields.verifySignature(name).verify());
        // The signature must verify, cover the whole file and be made with the token's
        // certificate. With "all" it must show on every page.
        assertTrue(acroFields.signatureCoversWholeDocument(name));
        assertEquals(SoftHsm.certificate(), acroFields.verifySignature(name).getSigningCertificate());
        assertEquals(List.of(1, 2, 3), signedPages(reader));
    }

    @Test
    void cancelAtThePromptOrInTheDialogGivesSigningCanceled() throws Exception {
        // Cancel at the PIN prompt, then OK on the message that follows.
        Dialogs dialogs = Dialogs.answer("Cancel", "OK");
        assertEquals("signing canceled", new HandleRequest().pdfSign(request(pdf(1), "")));
        assertTrue(dialogs.seen.contains("Password prompt canceled."), dialogs.seen.toString());

        // This time the PIN is accepted, Cancel is pressed in the certificate table, and Yes
        // confirms it.
        Dialogs.answer("pin:" + SoftHsm.PIN, "Cancel", "Yes");
        assertEquals("signing canceled", new HandleRequest().pdfSign(request(pdf(1), "")));
    }

    @Test
    void viewCertificateAsksForARowThenShowsTheSelectedTokenCertificate() throws Exception {
        Properties request = request(pdf(1), "");
        // pdfSign runs on another thread because it stays inside its dialogs until the viewer
        // closes and the table is canceled.
        CompletableFuture<String> response = CompletableFuture.supplyAsync(() -> new HandleRequest().pdfSign(request));
        // Pressing View Certificate with no row selected brings up a message; join waits until
        // both steps have been taken.
        Dialogs.answer("pin:" + SoftHsm.PIN, "View Certificate").join();
        // OK on that message, then the first row and View Certificate again.
        Dialogs dialogs = Dialogs.answer("OK", "row:View Certificate");
        dialogs.join();
        assertTrue(dialogs.seen.contains("Please select the certificate"), dialogs.seen.toString());

        CertViewer viewer = null;
        // Polls up to 100 times, 100 ms apart, which is about ten seconds, for a CertViewer window
        // that is showing.
        for (int i = 0; i < 100 && viewer == null; i++, Thread.sleep(100)) {
            for (Window window : Window.getWindows()) {
                viewer = window instanceof CertViewer && window.isShowing() ? (CertViewer) window : viewer;
            }
        }
        JTable table = (JTable) ((JScrollPane) viewer.getContentPane().getComponent(0)).getViewport().getView();
        // Row 6, column 1 of the viewer table must hold the subject name of the token certificate.
        assertEquals(SoftHsm.certificate().getSubjectX500Principal().getName(), table.getValueAt(6, 1));

        CertViewer shown = viewer;
        // The closing event goes through the event thread, like a user closing the window.
        // Canceling the table afterwards ends pdfSign.
        SwingUtilities.invokeLater(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
        Dialogs.answer("Cancel", "Yes");
        assertEquals("signing canceled", response.get());
    }

    @Test
    void withoutATokenTheTableSaysTheStoreFailed() throws Exception {
        String library = System.getProperty("pkcs11.library");
        // A library path that does not exist makes the token store fail. Its text reaches seen
        // because Dialogs collects the first column name of each answered table.
        System.setProperty("pkcs11.library", "/nonexistent/libpkcs11.so");
        try {
            Dialogs dialogs = Dialogs.answer("pin:" + SoftHsm.PIN, "Cancel", "Yes");
            assertEquals("signing canceled", new HandleRequest().pdfSign(request(pdf(1), "")));
            assertTrue(dialogs.seen.contains("Windows Store init failed"), dialogs.seen.toString());
        } finally {
            // Restored in finally, so later tests find the token again.
            System.setProperty("pkcs11.library", library);
        }
    }

    @Test
    void aSignedPdfThatCannotBeWrittenOrAPageOutsideTheDocumentIsAFailure() throws Exception {
        WebsignerResponse.setCoordinate("100,100,300,150");
        KeyStore keyStore = SoftHsm.p12();
        // Every write throws, so sign has to pass the IOException out to its caller.
        OutputStream full = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        assertThrows(IOException.class, () -> PdfSigner.sign(new ByteArrayInputStream(pdf(1)), full,
                (PrivateKey) keyStore.getKey("signer", SoftHsm.P12_PASSWORD.toCharArray()), keyStore.getCertificateChain("signer"), null, true,
                new com.itextpdf.text.Rectangle(100, 100, 300, 150), null, "approved", "Delhi", "1", new WebsignerResponse(null), false));

        // Page 5 of a one-page PDF makes signing fail with a message. OK returns to the table, and
        // Cancel then Yes end the request.
        Properties request = request(pdf(1), "5");
        CompletableFuture<String> response = CompletableFuture.supplyAsync(() -> new HandleRequest().pdfSign(request));
        Dialogs dialogs = Dialogs.answer("pin:" + SoftHsm.PIN, "row:Sign", "OK");
        dialogs.join();
        assertTrue(dialogs.seen.contains("Digital signing operation failed"), dialogs.seen.toString());
        Dialogs.answer("Cancel", "Yes");
        assertEquals("signing canceled", response.get());
    }

    /**
     * Each row gives the pageNo value, the page count and the pages expected to show the
     * signature. An empty value selects every page, "even" of 4 gives 2 and 4, "odd" of 5 gives 1,
     * 3 and 5, and "2,3" lists pages by number.
     */
    @ParameterizedTest
    @CsvSource({"'', 3, '[1, 2, 3]'", "first, 3, '[1]'", "last, 3, '[3]'", "all, 3, '[1, 2, 3]'", "even, 4, '[2, 4]'",
        "odd, 5, '[1, 3, 5]'", "'2,3', 4, '[2, 3]'"})
    void theVisibleSignatureStandsOnTheSelectedPages(String selection, int pages, String expected) throws Exception {
        WebsignerResponse.setCoordinate("100,100,300,150");
        KeyStore keyStore = SoftHsm.p12();
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        WebsignerResponse response = new WebsignerResponse(null);
        // The last argument turns pagination on only for "all", the one case where each page must
        // carry its "(page i of n)" text.
        PdfSigner.sign(new ByteArrayInputStream(pdf(pages)), signed, (PrivateKey) keyStore.getKey("signer", SoftHsm.P12_PASSWORD.toCharArray()),
                keyStore.getCertificateChain("signer"), null, true, new com.itextpdf.text.Rectangle(100, 100, 300, 150), null,
                "approved", "Delhi", selection, response, selection.equals("all"));

        PdfReader reader = new PdfReader(signed.toByteArray());
        assertEquals(expected, signedPages(reader).toString());
        // The response object records the page count of the input PDF.
        assertEquals(String.valueOf(pages), response.getTotalPages());
        for (int i = 1; i <= pages && selection.equals("all"); i++) {
            assertTrue(new String(reader.getPageContent(i), "ISO-8859-1").contains("(page " + i + " of " + pages + ")"));
        }
    }
}
