/*
 * The controller type used by the shared player; it inherits everything from BaseVideoController
 * and supplies 0 as its layout id.
 */
package video.player;

import android.content.Context;

import xyz.doikki.videoplayer.controller.BaseVideoController;

// The shared player's controller.
public class PlayerController extends BaseVideoController {

    public PlayerController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
