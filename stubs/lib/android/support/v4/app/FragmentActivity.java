// Stands in for the old support-library FragmentActivity, which Glide 3.7.0 names in its
// Glide.with(..) overloads; the app's activities are androidx ones, so the class stays empty.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {}
