/*
 * Stand-in for the part of the iText 7 API that ralremex.sign.PdfSigner calls; iText is AGPL and
 * is not used here. It hands the work on to OpenPDF (com.lowagie), which has the same roots.
 */
package com.itextpdf.kernel.pdf;

import java.io.OutputStream;

public class PdfWriter {

    final OutputStream os;

    public PdfWriter(OutputStream os) {
        this.os = os;
    }
}
