/*
 * Stand-in for the part of the iText 7 API that ralremex.sign.PdfSigner calls; iText is AGPL and
 * is not used here. It hands the work on to OpenPDF (com.lowagie), which has the same roots.
 */
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;
import com.lowagie.text.pdf.ColumnText;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Document {

    private final PdfDocument pdfDocument;

    public Document(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    /** Writes the paragraph on the page with its baseline at y, aligned at x as the alignment says. */
    public Document showTextAligned(Paragraph paragraph, float x, float y, int pageNumber, TextAlignment textAlign,
            VerticalAlignment vertAlign, float radAngle) {
        ColumnText.showTextAligned(pdfDocument.getStamper().getOverContent(pageNumber), textAlign.getElementAlignment(),
                paragraph, x, y, (float) Math.toDegrees(radAngle));
        return this;
    }

    public void close() {
        try {
            pdfDocument.getStamper().close();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
