/*
 * Keeps one manager per application context, which caches downloaded videos under cacheDir/video.
 * preload streams a URL on its own thread into a numbered .part file, and after a full read
 * renames it to the URL-encoded name; getProxyUrl then reports that file as a file URI. tasks and
 * taskCount are guarded by the manager's monitor, which the worker takes only for its final
 * rename-or-delete. Each position has at most one download, because a new preload for that
 * position cancels the previous one.
 */
package video.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads videos into the app's cache folder ahead of playback.
 */
public class VideoCacheManager {

    private static VideoCacheManager instance;

    private final Context context;
    private final File dir;
    // The running downloads, by the position that asked for them.
    private final Map<Integer, Task> tasks = new HashMap<>();
    private int taskCount;

    private VideoCacheManager(Context context) {
        this.context = context;
        dir = new File(context.getCacheDir(), "video");
        dir.mkdirs();
    }

    public static synchronized VideoCacheManager get(Context context) {
        Context app = context.getApplicationContext();
        // A different application context, such as a fresh test application, gets a new manager
        // whose folder lies under that context's cache dir.
        if (instance == null || instance.context != app) instance = new VideoCacheManager(app);
        return instance;
    }

    // Downloads the URL unless it is cached or loading, and cancels the position's other download.
    public synchronized void preload(String url, int position) {
        // Does nothing for an empty URL, a URL whose file already exists, or a URL already loading
        // under any position; such a download is not moved to the new position.
        if (TextUtils.isEmpty(url) || file(url).exists() || find(url) != null) return;
        Task task = new Task(url);
        // put returns the position's previous task, which is cancelled only after the new one is
        // in the map.
        Task old = tasks.put(position, task);
        if (old != null) old.cancel();
        new Thread(task, "VideoCacheManager").start();
    }

    // Stops the URL's download and drops its unfinished file; a finished file stays.
    public synchronized void cancel(String url) {
        Task task = find(url);
        if (task != null) task.cancel();
    }

    public String getProxyUrl(String url) {
        File file = file(url);
        // The final name appears only through the rename after a complete read, so a half-written
        // download is never reported here.
        return file.exists() ? Uri.fromFile(file).toString() : url;
    }

    private Task find(String url) {
        for (Task task : tasks.values()) {
            if (task.url.equals(url)) return task;
        }
        return null;
    }

    private File file(String url) {
        // Uri.encode escapes "/" and ":", so the whole URL becomes one flat file name inside dir.
        return new File(dir, Uri.encode(url));
    }

    private class Task implements Runnable {

        final String url;
        // Its own file, which a later download of the URL doesn't share.
        final File partial = new File(dir, ++taskCount + ".part");
        /**
         * Set under the lock by cancel, but read by the worker thread without the lock.
         */
        volatile boolean cancelled;

        Task(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            boolean complete = false;
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                // cancelled is checked before each read. A read that blocks, as on the stalled
                // /slow route, holds the thread until data arrives or the stream ends.
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Also reached when the loop stops because of cancel, which is why the cleanup
                // below checks cancelled again.
                complete = true;
            } catch (IOException e) {
                Log.w("VideoCacheManager", "Cannot preload " + url, e);
            }
            synchronized (VideoCacheManager.this) {
                // For example, a failed connection, a cancel, or a failed rename all delete the
                // .part file; only a full, uncancelled read keeps the file under its final name.
                if (!complete || cancelled || !partial.renameTo(file(url))) partial.delete();
                // Removes this exact task, so a newer task stored under the same position stays.
                tasks.values().remove(this);
            }
        }

        // Called with the manager's lock held. The download ends at its next read.
        void cancel() {
            cancelled = true;
            tasks.values().remove(this);
            partial.delete();
        }
    }
}
