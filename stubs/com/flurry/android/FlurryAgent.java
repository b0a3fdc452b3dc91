// Stand-in for the Flurry analytics SDK, which no registry here serves: it sends nothing, and logs
// the start under the tag "FlurryAgent" when logging is on. Not the real SDK.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static class Builder {
        private boolean logEnabled;
        private boolean captureUncaughtExceptions;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureUncaughtExceptions) {
            this.captureUncaughtExceptions = captureUncaughtExceptions;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (logEnabled) {
                Log.i("FlurryAgent", "start " + apiKey + ", capturing uncaught exceptions: "
                        + captureUncaughtExceptions);
            }
        }
    }
}
