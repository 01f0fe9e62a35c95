// Stand-in for the LitePal ORM library (org.litepal, not served): the context LitePal was
// initialised with, for code that has none of its own.
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    public static Context getContext() {
        return LitePal.getContext();
    }
}
