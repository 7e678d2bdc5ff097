/*
 * The single render call gets the container to add its views to; the example adds one TextView per
 * call.
 */
package video.feed;

import android.view.ViewGroup;

/**
 * An ad as the app's ad integration supplies it.
 */
public interface AdView {
    void render(ViewGroup container);
}
