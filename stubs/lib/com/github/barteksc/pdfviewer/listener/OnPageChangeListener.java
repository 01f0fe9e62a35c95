// Stand-in for the PDF view library com.github.barteksc.pdfviewer (not served): told the page now shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
