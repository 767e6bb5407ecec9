// Stand-in for appcompat's ActionBar (Google's Maven is out of reach).
package androidx.appcompat.app;

public abstract class ActionBar {

    /** Releases the bar when another one takes its place. */
    public abstract void onDestroy();
}
