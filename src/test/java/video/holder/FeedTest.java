/*
 * Robolectric tests of the holders and the cache, each built on FeedExample.start and its shared
 * parts. They check results through the events list, the PlaybackStats log lines and the .part
 * files in the cache folder. setUp adds a /slow route that never finishes, so a download can be
 * caught while it is still running.
 */
package video.holder;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dc.video.R;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import video.cache.VideoCacheManager;
import video.feed.AdItem;
import video.model.VideoItem;
import video.player.VideoPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static video.example.FeedExample.*;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() throws Exception {
        start();
        // Sends half its body, then stalls: a download that keeps running.
        server.createContext("/slow", exchange -> {
            // Announces 2048 bytes but sends 1024 and never closes. The client's next read
            // therefore blocks, and the download stays in progress.
            exchange.sendResponseHeaders(200, 2048);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
        });
    }

    int partials() {
        // The number of .part files, meaning downloads that have started and are neither finished
        // nor cleaned up.
        return new File(feed.getContext().getCacheDir(), "video").list((dir, name) -> name.endsWith(".part")).length;
    }

    @Test
    public void bindShowsTheVideoAndItsLikeCount() throws Exception {
        VideoViewHolder holder = videoHolder();
        VideoItem item = video("v1", 123456, base + "a.png");
        item.setLiked(true);
        // A nonzero value, so the assertion below shows that bind resets the bar to 0.
        holder.progressBar.setProgress(5);
        holder.bind(item, 0);
        // 123456 likes are expected to show as "12.3w", and a liked item as a selected icon. The
        // only event expected is the controller's onBind, with type 1 for a video.
        assertEquals("author-v1 title-v1 12.3w true 0 [controller onBind v1 1]", holder.authorView.getText() + " " + holder.titleView.getText()
                + " " + holder.likeCountText.getText() + " " + holder.likeIcon.isSelected() + " " + holder.progressBar.getProgress() + " " + events);
        assertTrue(await(() -> holder.coverView.getDrawable() != null && holder.avatarView.getDrawable() != null));

        // Zero becomes a random count kept on the item; an empty avatar is hidden.
        VideoItem zero = video("v2", 0, "");
        holder.bind(zero, 1);
        // A count of 0 is replaced by a random one from 10000 to 99999, stored on the item; ads
        // use 100000 to 999999.
        assertTrue(zero.getLikedCount() >= 10000 && zero.getLikedCount() <= 99999);
        assertEquals(View.GONE, holder.avatarView.getVisibility());
        // A negative count gets a fixed label instead of a number and no random count.
        holder.bind(video("v3", -1, ""), 2);
        assertEquals("赞", holder.likeCountText.getText().toString());
    }

    @Test
    public void playReportsProgressAndResumeRestartsOnlyALostPlayer() {
        VideoViewHolder holder = videoHolder();
        VideoPlayer player = VideoViewHolder.player;
        holder.bind(video("v1", 1, ""), 0);
        holder.play();
        // Two seconds of looper time move the shadow player forward, so progress is expected to
        // reach at least 1000 ms out of 30000.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        String reached = "onProgressUpdate v1 1 " + holder.progressBar.getProgress() + " " + holder.progressBar.getMax();
        assertTrue(holder.progressBar.getProgress() >= 1000 && holder.progressBar.getMax() == DURATION);
        // Each tick goes to the listener first and then to the controller, with the same numbers.
        assertEquals("[listener " + reached + ", controller " + reached + "]", events.subList(events.size() - 2, events.size()).toString());

        holder.pause();
        // Resuming after a pause continues from where the player stopped rather than from the
        // start.
        holder.resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(player.isPlaying() && player.getCurrentPosition() >= 1000);
        // Once the player has been taken out of the item, resume is expected to put it back in
        // itemView and start again near zero.
        holder.removeFromParent(player);
        holder.resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(player.getParent() == holder.itemView && player.getCurrentPosition() < 1000);
    }

    @Test
    public void likeAndShareReachTheControllerUnlessTheListenerConsumesThem() {
        VideoViewHolder video = videoHolder();
        AdViewHolder ad = adHolder();
        VideoItem videoItem = video("v1", 1, "");
        AdItem adItem = ad("ad1", 1);
        video.bind(videoItem, 0);
        ad.bind(adItem, 1);
        events.clear();
        // Clicks go in order: video like, video share, ad like, ad share.
        for (View view : new View[]{video.likeView, video.shareView, ad.likeView, ad.shareView}) view.performClick();
        // Like clicks go on to the controller because the listener returns false; share clicks
        // stop at the listener. An ad's share carries type 2 and a null url, author and title.
        assertEquals("[listener onLikeClick v1 1 true -> not consumed, controller onLikeClick v1 1 true, listener onShareClick v1 1 "
                + base + "v1.mp4 author-v1 title-v1 -> consumed, listener onLikeClick ad1 2 true -> not consumed, "
                + "controller onLikeClick ad1 2 true, listener onShareClick ad1 2 null null null -> consumed]", events.toString());
        // Both items end up liked, even though the listener did not consume the like clicks.
        assertTrue(videoItem.isLiked() && adItem.isLiked());
    }

    @Test
    public void detachAndRecycleRecordWatchTimeAndDetachCancelsThePreload() throws Exception {
        VideoViewHolder holder = videoHolder(), next = videoHolder();
        VideoPlayer player = VideoViewHolder.player;
        // The id "slow" gives a path under /slow, so the stalled handler serves it and the preload
        // stays open.
        holder.bind(video("slow", 1, ""), 0);
        assertTrue(await(() -> partials() == 1));
        holder.play();
        // Fifty milliseconds of real time, which the check below expects to count as watch time.
        Thread.sleep(50);
        holder.pause();
        // Captured before detach, so the logged lines must match a watchedTime that detach and
        // recycle leave unchanged.
        String stats = "id=slow watched=" + holder.watchedTime + "ms duration=30000ms";
        holder.detach();
        // Detach is expected to cancel the running preload, which deletes its .part file.
        assertEquals(0, partials());
        assertFalse(player.isPlaying());
        holder.recycle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PlaybackStats");
        // Detach and recycle each log one identical line.
        assertTrue(holder.watchedTime >= 50 && stats.equals(logs.get(0).msg) && stats.equals(logs.get(1).msg));

        // This holder is bound but never played, while next takes the shared player.
        holder.bind(video("v2", 1, ""), 1);
        next.bind(video("v3", 1, ""), 2);
        next.play();
        holder.detach();
        holder.recycle();
        // Detaching and recycling a holder that does not hold the player leaves it in next's
        // container.
        assertTrue(player.getParent() == next.container);
        assertEquals("id=v2 watched=0ms duration=30000ms", ShadowLog.getLogsForTag("PlaybackStats").get(2).msg);
    }

    @Test
    public void adRendersIntoItsContainerAndKeepsItsLike() {
        AdViewHolder holder = adHolder();
        AdItem first = ad("ad1", 0);
        AdItem second = ad("ad2", 1);
        holder.bind(first, 0);
        // Rebinding replaces the first ad's view, so the container ends up with a single child.
        holder.bind(second, 1);
        ViewGroup container = holder.itemView.findViewById(R.id.ad_container);
        assertEquals("1 ad ad2", container.getChildCount() + " " + ((TextView) container.getChildAt(0)).getText());
        assertTrue(first.getLikedCount() >= 100000 && first.getLikedCount() <= 999999);
        assertEquals(View.GONE, holder.progressBar.getVisibility());
        // After detach the selected icon is expected to show as liked on the item bound last.
        holder.likeIcon.setSelected(true);
        holder.detach();
        assertTrue(second.isLiked());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void contentFillsTheParentAtPositionZeroElse200dp() {
        ContentHeightHolder holder = new ContentHeightHolder(inflate(R.layout.item_content), null, null, null, DemoController.class);
        holder.bind(null, 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, holder.container.getLayoutParams().height);
        holder.bind(null, 3);
        assertEquals(400, holder.container.getLayoutParams().height);
    }

    @Test
    public void cacheGivesTheUrlUntilItsFileIsDownloaded() throws Exception {
        VideoCacheManager cache = VideoCacheManager.get(feed.getContext());
        String url = base + "v1.mp4";
        assertEquals(url, cache.getProxyUrl(url));
        // The default route's 65536-byte body becomes the cached file.
        cache.preload(url, 0);
        assertTrue(await(() -> !cache.getProxyUrl(url).equals(url)));
        // The download has already finished, so cancel finds no task and the file stays where it
        // is.
        cache.cancel(url);
        assertEquals(65536, new File(Uri.parse(cache.getProxyUrl(url)).getPath()).length());
    }
}
