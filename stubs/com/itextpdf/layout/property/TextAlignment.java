/*
 * Stand-in for the part of the iText 7 API that ralremex.sign.PdfSigner calls; iText is AGPL and
 * is not used here. It hands the work on to OpenPDF (com.lowagie), which has the same roots.
 */
package com.itextpdf.layout.property;

import com.lowagie.text.Element;

public enum TextAlignment {

    RIGHT(Element.ALIGN_RIGHT);

    private final int elementAlignment;

    TextAlignment(int elementAlignment) {
        this.elementAlignment = elementAlignment;
    }

    public int getElementAlignment() {
        return elementAlignment;
    }
}
