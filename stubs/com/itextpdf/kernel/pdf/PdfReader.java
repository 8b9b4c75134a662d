/*
 * Stand-in for the part of the iText 7 API that ralremex.sign.PdfSigner calls; iText is AGPL and
 * is not used here. It hands the work on to OpenPDF (com.lowagie), which has the same roots.
 */
package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {

    public PdfReader(InputStream is) throws IOException {
        super(is);
    }
}
