/*
 * Stand-in for iText's com.itextpdf.html2pdf.ConverterProperties. It is not iText: it holds the
 * settings that com.itextpdf.html2pdf.HtmlConverter hands to openhtmltopdf. Only the members the
 * app uses are here.
 */
package com.itextpdf.html2pdf;

import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider;

public class ConverterProperties {
    // Read by HtmlConverter, in this package.
    String baseUri;
    DefaultFontProvider fontProvider;

    public ConverterProperties() {
    }

    /** The URI that relative URLs in the HTML (fonts, images, style sheets) are resolved against. */
    public ConverterProperties setBaseUri(String baseUri) {
        this.baseUri = baseUri;
        return this;
    }

    public ConverterProperties setFontProvider(DefaultFontProvider fontProvider) {
        this.fontProvider = fontProvider;
        return this;
    }
}
