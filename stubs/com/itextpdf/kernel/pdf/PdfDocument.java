/*
 * Stand-in for iText's com.itextpdf.kernel.pdf.PdfDocument. It is not iText: it only holds the
 * writer and the default page size that openhtmltopdf uses (see
 * com.itextpdf.html2pdf.HtmlConverter). Only the members the app uses are here.
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;

public class PdfDocument {
    // Read by HtmlConverter (another package) by reflection, so that no public member is added.
    private final PdfWriter writer;
    // iText's default page size is A4: 595 x 842 points.
    private PageSize defaultPageSize = new PageSize(595f, 842f);

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public PageSize getDefaultPageSize() {
        return defaultPageSize;
    }

    public void setDefaultPageSize(PageSize pageSize) {
        this.defaultPageSize = pageSize;
    }
}
