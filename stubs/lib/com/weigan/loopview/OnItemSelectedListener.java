// Stand-in for the wheel picker library com.weigan.loopview (not served): the selection callback.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
