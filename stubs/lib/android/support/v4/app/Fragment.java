// Stands in for the old support-library Fragment, which Glide 3.7.0 names in its Glide.with(..)
// overloads; nothing here is a support Fragment, so the class stays empty.
package android.support.v4.app;

public class Fragment {}
