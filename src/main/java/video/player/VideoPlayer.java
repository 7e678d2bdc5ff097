/*
 * The single VideoView type the feed uses; the tests reach the shared instance as
 * VideoViewHolder.player and see it moved between item containers.
 */
package video.player;

import android.content.Context;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * The feed's shared player.
 */
public class VideoPlayer extends VideoView {

    public VideoPlayer(Context context) {
        super(context);
    }
}
