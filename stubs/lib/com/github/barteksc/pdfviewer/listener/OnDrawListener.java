// Stand-in for the PDF view library com.github.barteksc.pdfviewer (not served): may draw over the page after it is drawn.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
