// Stand-in for the platform's PDF engine (android.graphics.pdf.PdfProcessor, native pdfium),
// which Robolectric lacks: PdfRenderer opens a document through it. It reads the pages and their
// MediaBox sizes from the file, renders each page blank and records which pages were rendered.
package com.github.barteksc.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class ShadowPdfProcessor {
    private static final Pattern PAGE = Pattern.compile(
            "/Type\\s*/Page(?![a-z])[^>]*?/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)");
    /** The pages rendered, in order. */
    public static final List<Integer> rendered = new ArrayList<>();
    private final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        rendered.clear();
        // Pages come from a regex over the raw text, so pages inside compressed object streams are
        // missed, whereas pdfium reads them.
        String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("not a PDF");
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            sizes.add(new int[]{(int) (Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1))),
                    (int) (Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)))});
        }
    }

    @Implementation
    protected int getNumPages() {
        return sizes.size();
    }

    @Implementation
    protected int getPageWidth(int page) {
        return sizes.get(page)[0];
    }

    @Implementation
    protected int getPageHeight(int page) {
        return sizes.get(page)[1];
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean print) {
        // Records the page index only; the bitmap is left as it was, whereas pdfium draws the page
        // into it.
        rendered.add(page);
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}
