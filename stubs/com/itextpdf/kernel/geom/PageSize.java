/*
 * Stand-in for iText's com.itextpdf.kernel.geom.PageSize. It is not iText: the PDF is made by
 * openhtmltopdf (see com.itextpdf.html2pdf.HtmlConverter). Only the member the app uses is here.
 */
package com.itextpdf.kernel.geom;

/** A page size in PDF points (1/72 inch). */
public class PageSize {
    // Read by HtmlConverter (another package) by reflection, so that no public member is added.
    private final float width;
    private final float height;

    public PageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
