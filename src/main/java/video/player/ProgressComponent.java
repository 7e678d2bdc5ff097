/*
 * Passes the player's progress to a callback. The player's controller calls attach with its
 * ControlWrapper. When the play state becomes playing, the component asks the wrapper to start
 * progress updates. Each later setProgress(duration, position) goes to the callback with the
 * arguments swapped into (position, duration) order. getView returns the view given at
 * construction, and the lock, visibility and player-state callbacks do nothing.
 */
package video.player;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

// Hands the player's progress to a holder, whose controller view is its view.
public class ProgressComponent implements IControlComponent {

    public interface ProgressCallback {
        void onProgress(int currentPosition, int duration);
    }

    private final View view;
    private ControlWrapper controlWrapper;
    /**
     * Null until setProgressCallback is called; updates that arrive before then are dropped.
     */
    private ProgressCallback progressCallback;

    public ProgressComponent(Context context, View view) {
        this.view = view;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // controlWrapper comes from attach, so attach must happen before the first change to the
        // playing state.
        if (playState == VideoView.STATE_PLAYING) {
            controlWrapper.startProgress();
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
        if (progressCallback != null) {
            // The library passes duration first, while the callback takes position first.
            progressCallback.onProgress(position, duration);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
