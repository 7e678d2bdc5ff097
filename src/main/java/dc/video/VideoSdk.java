/*
 * Holds the three callback interfaces that are handed to each holder; each one receives the item's
 * id and type first.
 */
package dc.video;

// The app's callbacks. Type 1 is a video, type 2 an ad; a listener that returns true consumes the click.
public class VideoSdk {

    public interface OnLikeClickListener {
        boolean onLikeClick(String id, int type, boolean isLiked);
    }

    public interface OnShareClickListener {
        boolean onShareClick(String id, int type, String url, String author, String title);
    }

    public interface ProgressListener {
        /**
         * The tests expect positions and durations in milliseconds, with a max equal to the 30000
         * ms media length.
         */
        void onProgressUpdate(String id, int type, int currentPosition, int duration);
    }
}
