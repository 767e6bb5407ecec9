package app.alarm.listeners;

import android.content.Context;

public final class PathUtils {

    /**
     * Appends the app's files directory and then suffix to sb, and returns the path.
     */
    public static String buildPath(Context context, StringBuilder sb, String suffix) {
        // Nothing is cleared first, so any text already in sb stays ahead of the files directory.
        sb.append(context.getFilesDir());
        sb.append(suffix);
        return sb.toString();
    }
}
