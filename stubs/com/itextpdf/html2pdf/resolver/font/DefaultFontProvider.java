/*
 * Stand-in for iText's com.itextpdf.html2pdf.resolver.font.DefaultFontProvider. It is not iText:
 * the PDF is made by openhtmltopdf (see com.itextpdf.html2pdf.HtmlConverter), which uses the
 * fonts named by the page's @font-face rules and falls back to its built-in PDF fonts (Helvetica,
 * Times, Courier) for anything else. The flags are kept only so that the app's call compiles
 * unchanged; openhtmltopdf ships no fonts of iText's and scans no system fonts.
 */
package com.itextpdf.html2pdf.resolver.font;

public class DefaultFontProvider {
    private final boolean registerStandardPdfFonts;
    private final boolean registerShippedFonts;
    private final boolean registerSystemFonts;

    public DefaultFontProvider(boolean registerStandardPdfFonts, boolean registerShippedFonts,
            boolean registerSystemFonts) {
        this.registerStandardPdfFonts = registerStandardPdfFonts;
        this.registerShippedFonts = registerShippedFonts;
        this.registerSystemFonts = registerSystemFonts;
    }
}
