/*
 * Base class for the per-item overlay that the app supplies. Holders build it through newInstance
 * and call its four callbacks with the item's id and type. newInstance needs a public constructor
 * taking only a Context; any reflection failure is rethrown as IllegalArgumentException, with the
 * cause kept.
 */
package dc.video;

import android.content.Context;
import android.widget.FrameLayout;

// A feed item's overlay, subclassed by the app; its views carry the tags that the holders look up.
public abstract class AbstractVideoControllerView extends FrameLayout {

    public AbstractVideoControllerView(Context context) {
        super(context);
    }

    public static AbstractVideoControllerView newInstance(Context context, Class<? extends AbstractVideoControllerView> controllerClass) {
        try {
            // getConstructor finds public constructors only, so a subclass without a public
            // (Context) constructor fails here.
            return controllerClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public abstract void onBind(String id, int type);

    public abstract void onLikeClick(String id, int type, boolean isLiked);

    public abstract void onShareClick(String id, int type, String url, String author, String title);

    public abstract void onProgressUpdate(String id, int type, int currentPosition, int duration);
}
