/*
 * Signs a PDF in append mode with a private key and certificate chain, optionally stamping "page i
 * of n" footers first. When paginationcheck is set, iText 7 rewrites the input into an in-memory
 * buffer, and that buffer, not the caller's stream, feeds the iText 5 reader. Otherwise the reader
 * takes the stream directly. The reader drives a PdfStamper whose signature appearance gets the
 * crypto material, reason and location. When the signature is visible, it also gets a rectangle
 * and a page list chosen from pagelevelselection. The page count goes to the response before any
 * selection is made, and the signature is produced when the stamper closes.
 */
package ralremex.sign;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;

import ralremex.WebsignerResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;

public class PdfSigner {

    /**
     * The signed PDF is written to os. The visible field goes on the page or pages named by
     * pagelevelselection: empty, first, last, all, even, odd (all case-insensitive), or a comma
     * list of page numbers. A null pagelevelselection throws when isVisible is true. A PDF that
     * cannot be read, stamped or signed, and an even selection on a single page, throw to the
     * caller.
     */
    public static void sign(InputStream is, OutputStream os, PrivateKey key, Certificate[] certificates, String ownerPassword, boolean isVisible,
            Rectangle signRectangle, int[] signatureOnPage, String reason, String location, String pagelevelselection, WebsignerResponse response, boolean paginationcheck)
            throws IOException, DocumentException {
        PdfReader reader = null;
        System.out.println("PdfSigner Pageno:" + pagelevelselection);
        // Footers are added before the signing reader is built, so they are part of the content
        // the signature covers.
        if (paginationcheck) {
            System.out.println("****Adding Pagination Start****");
            ByteArrayOutputStream paginatedOutput = new ByteArrayOutputStream();

            PdfDocument pdfDoc = null;
            try {
                // iText 7 reads the caller's stream without a password and writes a full copy into
                // paginatedOutput; a read failure is logged and rethrown.
                pdfDoc = new PdfDocument(new com.itextpdf.kernel.pdf.PdfReader(is), new PdfWriter(paginatedOutput));
            } catch (IOException ex) {
                Logger.getLogger(PdfSigner.class.getName()).log(Level.SEVERE, null, ex);
                throw ex;
            }
            Document doc = new Document(pdfDoc);

            int numberOfPages = pdfDoc.getNumberOfPages();

            // Pages are 1-based. For 3 pages the footers read page 1 of 3 through page 3 of 3,
            // right-aligned so each ends at x 340, 25 units above the page bottom.
            for (int i = 1; i <= numberOfPages; i++) {
                // Footer text and alignment on every page
                doc.showTextAligned(new Paragraph(String.format("page %s of %s", i, numberOfPages)),340, 25, i,
                  TextAlignment.RIGHT, VerticalAlignment.BOTTOM, 0);
            }

            // Closing the layout document finishes writing the PDF into paginatedOutput; taking
            // its bytes before this would give an incomplete file.
            doc.close();
            // toByteArray returns a separate array, so this input stays readable after the buffer
            // is closed and reset below.
            InputStream paginatedInput = new ByteArrayInputStream(paginatedOutput.toByteArray());

            try {
                paginatedOutput.close();
                paginatedOutput.flush();
                paginatedOutput.reset();
            } catch (IOException ex) {
                Logger.getLogger(PdfSigner.class.getName()).log(Level.SEVERE, null, ex);
            }

            System.out.println("****Adding Pagination Finish****");

            // A null or whitespace-only password counts as none. Otherwise the password is trimmed
            // and converted to bytes with the platform default charset; the unpaginated branch
            // below uses the same rule.
            if (ownerPassword != null && ownerPassword.trim().length() != 0) {
                try {
                    reader = new PdfReader(paginatedInput, ownerPassword.trim().getBytes());
                } catch (IOException ex) {
                    ex.printStackTrace();
                    throw ex;
                }

            } else {
                try {
                    reader = new PdfReader(paginatedInput);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    throw ex;
                }
            }
        } else {
            System.out.println("****No pagination****");
            if (ownerPassword != null && ownerPassword.trim().length() != 0) {
                try {
                    reader = new PdfReader(is, ownerPassword.trim().getBytes());

                } catch (IOException ex) {
                    ex.printStackTrace();
                    throw ex;
                }

            } else {
                try {
                    reader = new PdfReader(is);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    throw ex;
                }
            }
        }

        PdfStamper stamper = null;
        try {

            // '\0' keeps the source PDF version, null keeps the temporary output in memory, and
            // true appends the signature as a new revision, leaving earlier content and signatures
            // unchanged.
            stamper = PdfStamper.createSignature(reader, os, '\0', null, true);
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (DocumentException ex) {
            ex.printStackTrace();
            throw ex;
        }

        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        // WINCER_SIGNED selects a PKCS#7 signature built from the given key and chain; the null
        // argument passes no CRLs.
        appearance.setCrypto(key, certificates, null, PdfSignatureAppearance.WINCER_SIGNED);
        appearance.setReason(reason);
        appearance.setLocation(location);

        // The 20 random bytes become a 28-character Base64 string. Every setVisibleSignature call
        // below uses it as the field name, so the new field is unlikely to clash with an existing
        // one.
        Random random = new Random();
        byte[] signnamebytes = new byte[20];
        random.nextBytes(signnamebytes);
        String pageNumber = "";

        List<Integer> pagesToBeSignedList = new ArrayList<>();
        int totalPages = reader.getNumberOfPages();
        int pageToBeSigned = 0;
        int i = 0;
        String totalPage = String.valueOf(totalPages);
        // The count is reported as a string before any selection is checked, so the response
        // carries it even when a later step throws.
        response.setTotalPages(totalPage);
        System.out.println("Total pages : " + String.valueOf(totalPages));

        // Each j from 1 to totalPages is added once, so the list ends as 1..totalPages in order.
        for (int j = 1; j <= totalPages; j++) {
            pageToBeSigned = j;
            if (pageToBeSigned > 0 && !pagesToBeSignedList.contains(pageToBeSigned)) {
                pagesToBeSignedList.add(pageToBeSigned);
            }
        }

        // This replaces the caller's signatureOnPage with the listed pages, so an empty selection
        // shows the signature on every page. For a 3-page document it becomes {1, 2, 3}.
        if (pagesToBeSignedList != null) {
            signatureOnPage = new int[pagesToBeSignedList.size()];
            for (Integer integer : pagesToBeSignedList) {
                signatureOnPage[i] = integer.intValue();
                i++;
            }
        }
        
        // When isVisible is false, no rectangle or page is set and the stamper produces an
        // invisible signature.
        if (isVisible) {
            // Only this branch uses the caller's signRectangle and sets the certification level.
            // An IllegalArgumentException here is printed, and signing still continues.
            if (pagelevelselection.isEmpty()) {
                try {
                    appearance.setVisibleSignature(signRectangle, signatureOnPage, "" + Base64.encodeBase64String(signnamebytes));
                    appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            } else {
                
                List<Integer> pagesList = new ArrayList<>();
                // Every non-empty selection takes its rectangle from the shared coordinate string
                // in WebsignerResponse, read as x1,y1,x2,y2. For 100,50,300,120 the field spans x
                // 100 to 300 and y 50 to 120. Fewer than four parts, or a part that is not a
                // number, throws out of sign.
                String cordinates = WebsignerResponse.getCoordinate();
                String[] coordinateParts = cordinates.split(",");
                float x1 = Float.valueOf(coordinateParts[0]);
                float y1 = Float.valueOf(coordinateParts[1]);
                float x2 = Float.valueOf(coordinateParts[2]);
                float y2 = Float.valueOf(coordinateParts[3]);

                int[] pages = new int[totalPages];
                int[] page = new int[1];
                String[] pageLevel = pagelevelselection.split(",");
                int[] multipages = new int[pageLevel.length];
                List<Rectangle> signRect = new ArrayList<>();

                // first and last each place the field on one page: page 1, or totalPages, so a
                // 5-page document gives {5} for last.
                if (pagelevelselection.equalsIgnoreCase("first")) {
                    pages[0] = 1;
                    page[0] = pages[0];
                    appearance.setVisibleSignature(new Rectangle(x1, y1, x2, y2), page, "" + Base64.encodeBase64String(signnamebytes));
                } else if (pagelevelselection.equalsIgnoreCase("last")) {
                    pages[0] = totalPages;
                    page[0] = pages[0];
                    appearance.setVisibleSignature(new Rectangle(x1, y1, x2, y2), page, "" + Base64.encodeBase64String(signnamebytes));
                } else if (pagelevelselection.equalsIgnoreCase("all")) {
                    // all lists every page: 3 pages give {1, 2, 3}.
                    for (int j = 0; j < totalPages; j++) {
                        pages[j] = j + 1;
                    }
                    appearance.setVisibleSignature(new Rectangle(x1, y1, x2, y2), pages, "" + Base64.encodeBase64String(signnamebytes));
                } else if (pagelevelselection.equalsIgnoreCase("even")) {
                    // With fewer than two pages there is no even page, which the caller is told.
                    if (totalPages < 2) {
                        System.out.println("invalid page no");
                        throw new IllegalArgumentException("invalid page no");
                    }
                    // Integer division sizes the array to the number of even pages: 5 pages give 2
                    // slots, filled with {2, 4}.
                    int[] evenpages = new int[totalPages / 2];
                    int k = 0;
                    System.out.println("total pages: " + totalPages);
                    for (int j = 1; j <= totalPages; j++) {
                        if (j % 2 == 0) {
                            evenpages[k] = j;
                            System.out.println("k:" + k);
                            k++;
                            System.out.println("page to sign: " + pages[k]);
                        }
                    }
                    System.out.println("pages:" + pages);
                    appearance.setVisibleSignature(new Rectangle(x1, y1, x2, y2), evenpages, "" + Base64.encodeBase64String(signnamebytes));
                } else if (pagelevelselection.equalsIgnoreCase("odd")) {
                    // odd collects pages into a list first, because the count is not fixed ahead;
                    // 5 pages give {1, 3, 5}, and a single page gives {1}.
                    for (int j = 1; j <= totalPages; j++) {
                        if (j % 2 != 0) {
                            pagesList.add(j);
                        }
                        
                    }

                    int[] oddpages = new int[pagesList.size()];

                    for (int j = 0; j < pagesList.size(); j++) {
                        oddpages[j] = pagesList.get(j);
                    }
                    
                    appearance.setVisibleSignature(new Rectangle(x1, y1, x2, y2), oddpages, "" + Base64.encodeBase64String(signnamebytes));

                } else {
                    // Any other selection is a comma list of page numbers kept in the given order,
                    // so 2,5 gives {2, 5}. Integer.valueOf does not trim, so each part must be a
                    // plain integer; 2, 5 throws NumberFormatException to the caller.
                    for (int j = 0; j < pageLevel.length; j++) {
                        System.out.println("page " + pageLevel[j]);
                        multipages[j] = Integer.valueOf(pageLevel[j]);
                        signRect.add(new Rectangle(x1, y1, x2, y2));
                    }
                    

                    appearance.setVisibleSignature(new Rectangle(x1, y1, x2, y2), multipages, "" + Base64.encodeBase64String(signnamebytes));

                }
            }
        }

        try {
            // Closing the stamper computes the signature and writes the signed PDF to os; failures
            // are printed and rethrown.
            stamper.close();

        } catch (DocumentException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }

    }
}
