// Stand-in for the PDF view library com.github.barteksc.pdfviewer (not served): shows one page
// at a time, rendered by the platform's PdfRenderer to the view's width; a swipe sideways turns
// the page when swiping is enabled.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    private PdfRenderer renderer;
    private Bitmap page;
    private int current;
    private float downX;
    private Configurator config;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage;
        private boolean enableSwipe = true;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnDrawListener onDrawListener;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDrawListener = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    /**
     * The asset is copied and the renderer opened synchronously, on the caller's thread, unlike
     * the library, which decodes the document in a background task. If opening fails, the error is
     * only logged and no listener hears of it. The view then stays blank, because recycle has
     * already dropped the old page.
     */
    private void load(Configurator configurator) {
        recycle();
        config = configurator;
        // PdfRenderer needs a seekable file, so the asset is copied to the cache first.
        File file = new File(getContext().getCacheDir(), new File(configurator.assetName).getName());
        try {
            try (InputStream in = getContext().getAssets().open(configurator.assetName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot open " + configurator.assetName, e);
            return;
        }
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(renderer.getPageCount());
        }
        showPage(Math.max(0, Math.min(configurator.defaultPage, renderer.getPageCount() - 1)));
    }

    private void showPage(int index) {
        if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
            return;
        }
        PdfRenderer.Page p = renderer.openPage(index);
        int width = getWidth() > 0 ? getWidth() : p.getWidth();
        page = Bitmap.createBitmap(width, Math.max(1, width * p.getHeight() / p.getWidth()), Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        p.render(page, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        p.close();
        current = index;
        if (config.onPageChangeListener != null) {
            config.onPageChangeListener.onPageChanged(index, renderer.getPageCount());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (page == null) {
            return;
        }
        canvas.drawBitmap(page, 0, 0, null);
        if (config.onDrawListener != null) {
            config.onDrawListener.onLayerDrawn(canvas, page.getWidth(), page.getHeight(), current);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (config == null || !config.enableSwipe) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > getWidth() / 4f) {
            showPage(current + (event.getX() < downX ? 1 : -1));
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    private void recycle() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        page = null;
    }
}
