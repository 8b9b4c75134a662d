/*
 * Stand-in for the part of the iText 7 API that ralremex.sign.PdfSigner calls; iText is AGPL and
 * is not used here. It hands the work on to OpenPDF (com.lowagie), which has the same roots.
 */
package com.itextpdf.kernel.pdf;

import com.lowagie.text.pdf.PdfStamper;

import java.io.IOException;

public class PdfDocument {

    private final PdfReader reader;
    private final PdfStamper stamper;

    public PdfDocument(PdfReader reader, PdfWriter writer) throws IOException {
        this.reader = reader;
        this.stamper = new PdfStamper(reader, writer.os);
    }

    public int getNumberOfPages() {
        return reader.getNumberOfPages();
    }

    /** The document being written, for com.itextpdf.layout.Document to draw on. */
    public PdfStamper getStamper() {
        return stamper;
    }
}
