/*
 * Runs a small demo feed under Robolectric and prints what each step did. It walks two videos,
 * then an ad, then a content item through their holders. start must run first: it sets base,
 * server and feed, and clears events. Every holder made by videoHolder or adHolder is inflated
 * into feed and wired to the same three listeners and DemoController. print appends each line to
 * the static events list, which both run and FeedTest read back. await pumps the main looper so
 * that posted work, such as image sets and progress ticks, actually runs.
 */
package video.example;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dc.video.AbstractVideoControllerView;
import dc.video.R;
import dc.video.VideoSdk;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import video.cache.VideoCacheManager;
import video.feed.AdItem;
import video.holder.AdViewHolder;
import video.holder.ContentHeightHolder;
import video.holder.VideoViewHolder;
import video.model.VideoContent;
import video.model.VideoItem;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

// The example feed prints what each job did; the tests share its parts.
@RunWith(RobolectricTestRunner.class)
public class FeedExample {

    /**
     * Media length in milliseconds. It is given to ShadowMediaPlayer and to every VideoContent, so
     * progress maxima and PlaybackStats lines show 30000.
     */
    public static final int DURATION = 30000;
    /**
     * Shared by every test in the JVM. start clears it, and tests compare either the whole list or
     * its last entries.
     */
    public static final List<String> events = new ArrayList<>();
    public static String base;
    /**
     * Kept so that the next start can stop it; repeated setUp calls then never leave an older
     * server bound.
     */
    public static HttpServer server;
    public static ViewGroup feed;

    static void print(Object... parts) {
        // TextUtils.join turns each part into text, so a null part prints as "null". That is why
        // an ad's share prints "null null null".
        events.add(TextUtils.join(" ", parts));
        System.out.println(events.get(events.size() - 1));
    }

    // The app's overlay, built in code.
    public static class DemoController extends AbstractVideoControllerView {

        /**
         * Builds a vertical column of tagged views. like is a nested row that holds iv_like and
         * tv_like, and the progress bar uses the horizontal style so it can show a max and a
         * position.
         */
        public DemoController(Context context) {
            super(context);
            LinearLayout column = new LinearLayout(context);
            LinearLayout like = new LinearLayout(context);
            TextView share = new TextView(context);
            share.setText("Share");
            column.setOrientation(LinearLayout.VERTICAL);
            addView(column);
            add(column, new ImageView(context), "thumb");
            add(column, new ImageView(context), "iv_avatar");
            add(column, new TextView(context), "tv_author");
            add(column, new TextView(context), "tv_title");
            add(column, like, "like");
            add(like, new ImageView(context), "iv_like");
            add(like, new TextView(context), "tv_like");
            add(column, share, "share");
            add(column, new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal), "progress_bar");
        }

        /**
         * The tag is set before the view is added, so a lookup by tag finds it as soon as it is
         * attached.
         */
        private static void add(ViewGroup parent, View view, String tag) {
            view.setTag(tag);
            parent.addView(view);
        }

        @Override
        public void onBind(String id, int type) {
            print("controller onBind", id, type);
        }

        @Override
        public void onLikeClick(String id, int type, boolean isLiked) {
            // Flips the icon's selection on every call, whatever isLiked says.
            View icon = findViewWithTag("iv_like");
            icon.setSelected(!icon.isSelected());
            print("controller onLikeClick", id, type, isLiked);
        }

        @Override
        public void onShareClick(String id, int type, String url, String author, String title) {
            print("controller onShareClick", id, type, url, author, title);
        }

        @Override
        public void onProgressUpdate(String id, int type, int currentPosition, int duration) {
            print("controller onProgressUpdate", id, type, currentPosition, duration);
        }
    }

    /**
     * Returns false, so the click goes on to the controller; the tests expect "controller
     * onLikeClick" right after this line.
     */
    public static final VideoSdk.OnLikeClickListener likeListener = (id, type, isLiked) -> {
        print("listener onLikeClick", id, type, isLiked, "-> not consumed");
        return false;
    };
    /**
     * Returns true, so the controller's onShareClick never runs in these tests.
     */
    public static final VideoSdk.OnShareClickListener shareListener = (id, type, url, author, title) -> {
        print("listener onShareClick", id, type, url, author, title, "-> consumed");
        return true;
    };
    public static final VideoSdk.ProgressListener progressListener = (id, type, position, duration) ->
            print("listener onProgressUpdate", id, type, position, duration);

    // Serves .png paths an image and others a video file on loopback, and opens a feed in an activity.
    public static void start() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes one 8x8 PNG up front and serves the same bytes for every cover and avatar, so
        // each one decodes to a real bitmap.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        if (server != null) server.stop(0);
        // Binding port 0 lets the OS pick a free port.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Every non-.png path gets 65536 zero bytes, which is the size the cache test expects
            // on disk. A more specific context, such as FeedTest's /slow, wins over "/".
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? png.toByteArray() : new byte[65536];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        // The media length, as a device's decoder would find it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // setupActivity takes the activity through to its resumed state before the feed becomes
        // its content view.
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(feed = new LinearLayout(activity));
        VideoViewHolder.init(activity);
        // Cleared last, so nothing printed during setup shows up in a test's events.
        events.clear();
    }

    public static VideoItem video(String id, int likedCount, String avatar) {
        // For id "v1" this gives "<base>v1.mp4" and cover "<base>v1.png". The avatar is passed
        // through as given, "" meaning none.
        return new VideoItem(id, likedCount, new VideoContent(base + id + ".mp4", "author-" + id, "title-" + id, base + id + ".png", avatar, DURATION));
    }

    public static AdItem ad(String id, int likedCount) {
        // Each render adds one TextView reading "ad <id>" to whatever container it is given.
        return new AdItem(id, likedCount, container -> {
            TextView text = new TextView(container.getContext());
            text.setText("ad " + id);
            container.addView(text);
        });
    }

    // Runs the main looper until the condition holds, for five seconds at most.
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // 250 rounds of 20 ms make five seconds. The condition is checked before each sleep, so a
        // true condition returns at once. The sleep gives download and image threads real time,
        // and idle then runs whatever they posted.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // One last check, so a caller can assert on the outcome; run ignores it.
        return condition.call();
    }

    public static View inflate(int layout) {
        // Passing feed as root with attach false gives the view LinearLayout params from feed
        // before it is added.
        View view = LayoutInflater.from(feed.getContext()).inflate(layout, feed, false);
        feed.addView(view);
        return view;
    }

    public static VideoViewHolder videoHolder() {
        return new VideoViewHolder(inflate(R.layout.item_video), likeListener, shareListener, progressListener, DemoController.class);
    }

    public static AdViewHolder adHolder() {
        // Ads get no progress listener.
        return new AdViewHolder(inflate(R.layout.item_ad), likeListener, shareListener, null, DemoController.class);
    }

    @Test
    public void run() throws Exception {
        start();
        VideoCacheManager cache = VideoCacheManager.get(feed.getContext());
        VideoItem[] videos = {video("v1", 0, ""), video("v2", 123456, base + "a2.png")};
        for (int position = 0; position < videos.length; position++) {
            VideoItem item = videos[position];
            String url = item.getContent().getUrl();
            VideoViewHolder holder = videoHolder();
            // getProxyUrl gives the URL itself until the download has been renamed into the cache,
            // then a file URI.
            print("== video", item.getId(), "\nproxy URL before preload:", cache.getProxyUrl(url));
            holder.bind(item, position);
            // bind starts the preload at this position. The loop waits for both the cached file
            // and the cover image.
            await(() -> !cache.getProxyUrl(url).equals(url) && holder.coverView.getDrawable() != null);
            print("proxy URL after preload:", cache.getProxyUrl(url), "\nauthor:", holder.authorView.getText(), "title:", holder.titleView.getText(),
                    "cover shown:", holder.coverView.getDrawable() != null, "avatar shown:", holder.avatarView.getVisibility() == View.VISIBLE,
                    "likes:", holder.likeCountText.getText(), item.getLikedCount(), "like icon selected:", holder.likeIcon.isSelected());
            holder.play();
            // Three seconds pass on the wall clock and then on the looper's clock before the
            // pause.
            Thread.sleep(3000);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            holder.pause();
            print("progress bar:", holder.progressBar.getProgress(), "of", holder.progressBar.getMax(), "\npaused; playing:", VideoViewHolder.player.isPlaying());
            holder.resume();
            shadowOf(getMainLooper()).idle();
            print("resumed; playing:", VideoViewHolder.player.isPlaying());
            // The like click reaches the listener and then the controller, while the share click
            // stops at the consuming listener.
            holder.likeView.performClick();
            print("liked:", item.isLiked());
            holder.shareView.performClick();
            // FeedTest shows that detach and recycle each log a PlaybackStats line, so every video
            // adds two lines to the dump at the end.
            holder.detach();
            holder.recycle();
        }

        AdItem ad = ad("ad1", 0);
        AdViewHolder adHolder = adHolder();
        print("== ad");
        adHolder.bind(ad, 2);
        print("ad_container shows:", ((TextView) ((ViewGroup) adHolder.itemView.findViewById(R.id.ad_container)).getChildAt(0)).getText(),
                "likes:", adHolder.likeCountText.getText(), ad.getLikedCount(), "progress bar shown:", adHolder.progressBar.getVisibility() == View.VISIBLE);
        adHolder.likeView.performClick();
        adHolder.shareView.performClick();
        print("liked:", ad.isLiked(), "\n== content");
        ContentHeightHolder content = new ContentHeightHolder(inflate(R.layout.item_content), null, null, null, DemoController.class);
        for (int position = 0; position < 2; position++) {
            // Position 0 gives MATCH_PARENT (-1); any other position gives 200dp in pixels.
            content.bind(null, position);
            print("height at position", position, "is", content.container.getLayoutParams().height);
        }
        print("== PlaybackStats log");
        // ShadowLog keeps every Log call, so the lines written by PlaybackStats.record can be read
        // back here.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("PlaybackStats")) {
            print(log.msg);
        }
    }
}
