/*
 * Shows the manual.pdf asset in a PDFView, opening on the first page with swiping enabled. The
 * activity registers itself as page-change, load-complete and draw listener, and those callbacks
 * take no action.
 */
package com.lanvano.health.android.activity;

import android.graphics.Canvas;
import android.os.Bundle;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.lanvano.health.android.BaseActivity;
import com.lanvofen.sector.s03.R;

public class ManualActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnDrawListener {
    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        initTitleBar(R.string.manual);
        pdfView = findViewById(R.id.pdf_view);
        loadPdf();
    }

    private void loadPdf() {
        refushUI();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    public void refushUI() {
        // An exception thrown while building or starting the load is caught and printed, and the
        // title bar stays usable.
        try {
            pdfView.fromAsset("manual.pdf")
                    .defaultPage(0)
                    .onPageChange(this)
                    .onLoad(this)
                    .onDraw(this)
                    .enableSwipe(true)
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
