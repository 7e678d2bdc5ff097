/*
 * A shared singleton that writes each record as one info log under the tag PlaybackStats, which
 * the tests read back through ShadowLog.
 */
package video.stats;

import android.util.Log;

public class PlaybackStats {

    private static final PlaybackStats INSTANCE = new PlaybackStats();

    public static PlaybackStats getInstance() {
        return INSTANCE;
    }

    // Logs one line of watch time; both times are in milliseconds.
    public void record(String id, long watchedTime, long duration) {
        // An unplayed item gives, for example, "id=v2 watched=0ms duration=30000ms".
        Log.i("PlaybackStats", "id=" + id + " watched=" + watchedTime + "ms duration=" + duration + "ms");
    }
}
