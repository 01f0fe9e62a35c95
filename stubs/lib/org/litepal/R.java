// Stand-in for the resource class of the LitePal library (org.litepal, not served), whose string
// app_name the app reads: it is the app's own app_name.
package org.litepal;

public final class R {
    public static final class string {
        public static final int app_name = com.lanvofen.sector.s03.R.string.app_name;
    }
}
