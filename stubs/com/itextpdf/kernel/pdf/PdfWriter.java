/*
 * Stand-in for iText's com.itextpdf.kernel.pdf.PdfWriter. It is not iText: it only holds the
 * stream that openhtmltopdf writes the PDF to (see com.itextpdf.html2pdf.HtmlConverter), which
 * closes it when the conversion ends, as iText does. Only the member the app uses is here.
 */
package com.itextpdf.kernel.pdf;

import java.io.OutputStream;

public class PdfWriter {
    // Read by HtmlConverter (another package) by reflection, so that no public member is added.
    private final OutputStream outputStream;

    public PdfWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
