/*
 * Stand-in for the part of the iText 5 API that ralremex.sign.PdfSigner calls; iText is AGPL and
 * is not used here. It hands the work on to OpenPDF (com.lowagie), which has the same roots.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import com.lowagie.text.Rectangle;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {

    private final com.lowagie.text.pdf.PdfStamper stamper;
    private final PdfSignatureAppearance appearance;

    private PdfStamper(com.lowagie.text.pdf.PdfStamper stamper) {
        this.stamper = stamper;
        this.appearance = new PdfSignatureAppearance(stamper.getSignatureAppearance());
    }

    public static PdfStamper createSignature(PdfReader reader, OutputStream os, char pdfVersion, File tempFile, boolean append)
            throws IOException, DocumentException {
        try {
            return new PdfStamper(com.lowagie.text.pdf.PdfStamper.createSignature(reader, os, pdfVersion, tempFile, append));
        } catch (com.lowagie.text.DocumentException ex) {
            throw new DocumentException(ex);
        }
    }

    public PdfSignatureAppearance getSignatureAppearance() {
        return appearance;
    }

    /**
     * Draws the signature's appearance on each listed page other than the field's own, then
     * signs and writes the document.
     */
    public void close() throws DocumentException, IOException {
        try {
            Rectangle rectangle = appearance.appearance.getPageRect();
            for (int page : appearance.pages) {
                if (page != appearance.appearance.getPage()) {
                    stamper.getOverContent(page).addTemplate(appearance.appearance.getAppearance(), rectangle.getLeft(), rectangle.getBottom());
                }
            }
            stamper.close();
        } catch (com.lowagie.text.DocumentException ex) {
            throw new DocumentException(ex);
        }
    }
}
