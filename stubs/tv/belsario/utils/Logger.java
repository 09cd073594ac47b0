// Stand-in for the maker's utils library (tv.belsario.utils), which is not available here:
// writes to android.util.Log under the caller's tag, at the level of the call and above the level set.
package tv.belsario.utils;

import android.util.Log;

public final class Logger {

    public enum TYPE { VERBOSE, DEBUG, INFO, WARNING, ERROR }

    // the lowest level written; null writes nothing
    private static volatile TYPE minimumLevel = TYPE.INFO;

    private Logger() {
    }

    public static void setMinimumLevel(TYPE level) {
        minimumLevel = level;
    }

    public static void v(String tag, String msg) {
        log(tag, msg, TYPE.VERBOSE, null);
    }

    public static void d(String tag, String msg) {
        log(tag, msg, TYPE.DEBUG, null);
    }

    public static void i(String tag, String msg) {
        log(tag, msg, TYPE.INFO, null);
    }

    public static void w(String tag, String msg) {
        log(tag, msg, TYPE.WARNING, null);
    }

    public static void e(String tag, String msg) {
        log(tag, msg, TYPE.ERROR, null);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        log(tag, msg, TYPE.ERROR, throwable);
    }

    public static void log(String tag, String msg, TYPE type, Throwable throwable) {
        TYPE minimum = minimumLevel;
        if (minimum == null || type.ordinal() < minimum.ordinal()) {
            return;
        }
        String text = throwable == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(throwable);
        switch (type) {
            case VERBOSE: Log.v(tag, text); break;
            case DEBUG: Log.d(tag, text); break;
            case INFO: Log.i(tag, text); break;
            case WARNING: Log.w(tag, text); break;
            default: Log.e(tag, text); break;
        }
    }
}
