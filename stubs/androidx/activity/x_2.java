// Stand-in for appcompat's action bar type as the app's files name it (Google's Maven is out of reach).
package androidx.activity;

public abstract class x_2 {

    /** Releases the bar when another one takes its place. */
    public abstract void E();
}
