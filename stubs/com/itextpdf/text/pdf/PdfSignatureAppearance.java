/*
 * Stand-in for the part of the iText 5 API that ralremex.sign.PdfSigner calls; iText is AGPL and
 * is not used here. It hands the work on to OpenPDF (com.lowagie), which has the same roots.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;
import com.lowagie.text.pdf.PdfName;

import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Set;
import java.util.TreeSet;

public class PdfSignatureAppearance {

    public static final PdfName WINCER_SIGNED = com.lowagie.text.pdf.PdfSignatureAppearance.WINCER_SIGNED;
    public static final int NOT_CERTIFIED = com.lowagie.text.pdf.PdfSignatureAppearance.NOT_CERTIFIED;

    final com.lowagie.text.pdf.PdfSignatureAppearance appearance;
    /** Every page the visible signature is shown on; the field itself stands on the first. */
    final Set<Integer> pages = new TreeSet<>();

    PdfSignatureAppearance(com.lowagie.text.pdf.PdfSignatureAppearance appearance) {
        this.appearance = appearance;
    }

    public void setCrypto(PrivateKey key, Certificate[] chain, CRL[] crls, PdfName filter) {
        appearance.setCrypto(key, chain, crls, filter);
    }

    public void setReason(String reason) {
        appearance.setReason(reason);
    }

    public void setLocation(String location) {
        appearance.setLocation(location);
    }

    public void setCertificationLevel(int level) {
        appearance.setCertificationLevel(level);
    }

    public void setVisibleSignature(Rectangle rectangle, int[] pageNumbers, String fieldName) {
        appearance.setVisibleSignature(rectangle, pageNumbers[0], fieldName);
        for (int page : pageNumbers) {
            pages.add(page);
        }
    }
}
