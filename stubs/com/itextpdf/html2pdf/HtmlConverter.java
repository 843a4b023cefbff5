/*
 * Stand-in for iText's com.itextpdf.html2pdf.HtmlConverter. It is not iText: it hands the work to
 * openhtmltopdf (io.github.openhtmltopdf:openhtmltopdf-pdfbox), with the HTML parsed by jsoup so
 * that ordinary (not well-formed XML) HTML is accepted, as with iText. Only the member the app
 * uses is here.
 */
package com.itextpdf.html2pdf;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.openhtmltopdf.extend.FSStream;
import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder.PageSizeUnits;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

public final class HtmlConverter {
    private static final Logger LOG = Logger.getLogger(HtmlConverter.class.getName());
    private static final String ANDROID_ASSET_DIR = "/android_asset/";
    private static final float POINTS_PER_INCH = 72f;

    private HtmlConverter() {
    }

    /**
     * Renders {@code html} (with its styles) as a PDF on pages of the document's default page size
     * (a CSS {@code @page size} in the HTML wins, as with iText), and writes it to the document's
     * writer's stream. The stream is closed when this returns or throws, as iText's conversion
     * closes the document. Relative URLs are resolved against the base URI of
     * {@code converterProperties}; URLs under {@code file:///android_asset/} are read from the
     * running application's assets. A font that cannot be loaded falls back to the built-in fonts.
     */
    public static void convertToPdf(String html, PdfDocument pdfDocument,
            ConverterProperties converterProperties) throws IOException {
        PdfWriter writer = (PdfWriter) privateField(PdfDocument.class, pdfDocument, "writer");
        OutputStream outputStream = (OutputStream) privateField(PdfWriter.class, writer, "outputStream");
        try (OutputStream out = outputStream) {
            ConverterProperties properties =
                    converterProperties != null ? converterProperties : new ConverterProperties();
            // As iText, without a base URI relative URLs are resolved against the working directory.
            String baseUri = properties.baseUri != null
                    ? properties.baseUri
                    : new File("").getAbsoluteFile().toURI().toString();

            PageSize pageSize = pdfDocument.getDefaultPageSize();
            float width = 595f;
            float height = 842f;
            if (pageSize != null) {
                width = (Float) privateField(PageSize.class, pageSize, "width");
                height = (Float) privateField(PageSize.class, pageSize, "height");
            }

            org.w3c.dom.Document document = new W3CDom().fromJsoup(Jsoup.parse(html, baseUri));

            PdfRendererBuilder builder = new PdfRendererBuilder();
            builder.withW3cDocument(document, baseUri);
            builder.useDefaultPageSize(width / POINTS_PER_INCH, height / POINTS_PER_INCH,
                    PageSizeUnits.INCHES);
            builder.useProtocolsStreamImplementation(HtmlConverter::resourceStream, "file");
            builder.toStream(out);
            builder.run();
        }
    }

    /** A resource for openhtmltopdf: an asset for file:///android_asset/..., else the URL itself. */
    private static FSStream resourceStream(String uri) {
        return new FSStream() {
            @Override
            public InputStream getStream() {
                try {
                    String assetPath = androidAssetPath(uri);
                    return assetPath != null ? openAsset(assetPath) : new URL(uri).openStream();
                } catch (IOException | RuntimeException | LinkageError e) {
                    // openhtmltopdf then goes without the resource (a font falls back to the
                    // built-in fonts, an image is left out) and the conversion carries on.
                    LOG.log(Level.WARNING, "Cannot read " + uri + ": " + e);
                    return null;
                }
            }

            @Override
            public Reader getReader() {
                InputStream stream = getStream();
                return stream == null ? null : new InputStreamReader(stream, StandardCharsets.UTF_8);
            }
        };
    }

    /** The asset path of a file:///android_asset/... URI (also file:/android_asset/...), else null. */
    private static String androidAssetPath(String uri) {
        try {
            URI parsed = new URI(uri);
            String authority = parsed.getRawAuthority();
            String path = parsed.getPath();
            if ("file".equalsIgnoreCase(parsed.getScheme())
                    && (authority == null || authority.isEmpty())
                    && path != null && path.startsWith(ANDROID_ASSET_DIR)) {
                return path.substring(ANDROID_ASSET_DIR.length());
            }
            return null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Opens an asset of the running application. Android classes are only touched here, so the
     * rest works on a plain JVM; under Robolectric the hidden ActivityThread API gives the app.
     */
    private static InputStream openAsset(String path) throws IOException {
        android.app.Application application = android.app.ActivityThread.currentApplication();
        if (application == null) {
            throw new IOException("No running Android application to read asset " + path + " from");
        }
        return application.getAssets().open(path);
    }

    private static Object privateField(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + type.getName() + "." + name, e);
        }
    }
}
