/*
 * A single shared loader that starts a new thread for each request. The thread opens the URL,
 * decodes the stream and posts the bitmap to the ImageView; failures are logged and leave the view
 * as it was.
 */
package video.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    // Fetches and decodes the image in the background, then shows it on the view's thread.
    public void load(final String url, final ImageView imageView) {
        // An empty or null URL starts no thread and leaves the view unchanged.
        if (TextUtils.isEmpty(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream returns null for bytes it cannot decode, and that null is still
                    // posted to the view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // post hands the bitmap to the view's thread, so setImageBitmap never runs on
                    // the loader thread.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.w("ImageLoader", "Cannot load " + url, e);
                }
            }
        }, "ImageLoader").start();
    }
}
