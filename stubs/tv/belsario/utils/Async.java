// Stand-in for the maker's utils library (tv.belsario.utils): runs work on the main (UI) thread.
package tv.belsario.utils;

import android.os.Handler;
import android.os.Looper;

public final class Async {

    private Async() {
    }

    public static final class AsyncManager {

        private AsyncManager() {
        }

        /** Runs now when called on the main thread, else posts to the main looper. */
        public static void runOnUI(Runnable runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }
}
