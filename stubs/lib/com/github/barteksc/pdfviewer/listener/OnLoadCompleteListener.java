// Stand-in for the PDF view library com.github.barteksc.pdfviewer (not served): told the page count once the document is open.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
