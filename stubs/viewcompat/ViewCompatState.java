// Stand-in for androidx.core's ViewCompat state (Google's Maven is out of reach).
package viewcompat;

import java.util.WeakHashMap;

public final class ViewCompatState {

    public static final WeakHashMap viewMap = new WeakHashMap();
}
