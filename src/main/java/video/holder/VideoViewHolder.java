/*
 * Plays a video feed item inside a RecyclerView row, using one player and one player controller
 * shared by every holder and created by init. bind fills the row's cover, text, avatar, like count
 * and progress from the item and starts preloading its URL. play moves the shared player into this
 * row's container and starts it on a cache proxy URL. pause, resume and detach open and close
 * timing segments whose total is reported to playback statistics.
 */
package video.holder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import xyz.doikki.videoplayer.controller.BaseVideoController;

import dc.video.AbstractVideoControllerView;
import dc.video.R;
import dc.video.VideoSdk;

import java.util.Locale;
import java.util.Random;

import video.stats.PlaybackStats;
import video.model.VideoItem;
import video.feed.FeedItem;
import video.cache.VideoCacheManager;
import video.player.PlayerController;
import video.player.ProgressComponent;
import video.player.VideoPlayer;
import video.image.ImageLoader;

public class VideoViewHolder extends BaseVideoHolder {

    /**
     * Shared by every video holder and used only to invent a like count for items that arrive with
     * zero.
     */
    public static Random random = new Random();

    //项目内共享的视频播放器
    public static VideoPlayer player;
    //项目内共享的播放器控制器
    public static BaseVideoController sharedController;

    /**
     * Hosts the controller view, and also the shared player at index 0 while this row is playing.
     */
    public ViewGroup container;

    public VideoItem item;

    public ImageView coverView;

    public ProgressComponent progressComponent;

    public AbstractVideoControllerView videoController;

    @Nullable
    public ImageView avatarView;

    @Nullable
    public TextView authorView;

    @Nullable
    public TextView titleView;

    @Nullable
    public View likeView;

    @Nullable
    public View likeIcon;

    @Nullable
    public TextView likeCountText;

    @Nullable
    public View shareView;

    @Nullable
    public ProgressBar progressBar;

    /**
     * Start of the open timing segment in milliseconds, or 0 when none is open. watchedTime sums
     * the closed segments since the last bind.
     */
    public long playStartTime;
    public long watchedTime;

    public VideoViewHolder(View itemView, final VideoSdk.OnLikeClickListener likeListener, final VideoSdk.OnShareClickListener shareListener,
                           final VideoSdk.ProgressListener progressListener, Class<? extends AbstractVideoControllerView> videoControllerClass) {
        super(itemView, likeListener, shareListener, progressListener, videoControllerClass);

        container = itemView.findViewById(R.id.container);
        videoController = AbstractVideoControllerView.newInstance(itemView.getContext(), videoControllerClass);
        container.addView(videoController);

        progressComponent = new ProgressComponent(itemView.getContext(), videoController);
        // Each tag lookup may return null when the controller layout lacks that tag, so every
        // later use checks for null.
        avatarView = videoController.findViewWithTag("iv_avatar");
        authorView = videoController.findViewWithTag("tv_author");
        titleView = videoController.findViewWithTag("tv_title");
        likeView = videoController.findViewWithTag("like");
        likeIcon = videoController.findViewWithTag("iv_like");
        likeCountText = videoController.findViewWithTag("tv_like");
        shareView = videoController.findViewWithTag("share");
        progressBar = videoController.findViewWithTag("progress_bar");
        coverView = videoController.findViewWithTag("thumb");

        // Each tick resets the bar's max to the duration before setting progress, so a changed
        // duration is picked up. Unlike like and share, progress always goes to both the listener
        // and the controller, and it needs item to be bound.
        progressComponent.setProgressCallback(new ProgressComponent.ProgressCallback() {
            @Override
            public void onProgress(int currentPosition, int duration) {
                if (progressBar != null) {
                    progressBar.setMax(duration);
                    progressBar.setProgress(currentPosition);
                }
                if (progressListener != null) {
                    progressListener.onProgressUpdate(item.getId(), 1, currentPosition, duration);
                }
                videoController.onProgressUpdate(item.getId(), 1, currentPosition, duration);
            }
        });

        if (avatarView != null)
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        if (authorView != null)
            authorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        if (titleView != null)
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        if (likeView != null) {
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored liked flag is read back from the icon's selected state rather
                    // than set to the target, so the icon decides.
                    boolean isLikedTarget = !item.isLiked();
                    if (likeListener == null || !likeListener.onLikeClick(item.getId(), 1, isLikedTarget)) {
                        videoController.onLikeClick(item.getId(), 1, isLikedTarget);
                    }
                    if (likeIcon != null) {
                        item.setLiked(likeIcon.isSelected());
                    }
                }
            });
        }

        if (shareView != null) {
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the video's URL, author and title from the item's
                    // content. The controller gets the same values only when there is no listener
                    // or the listener returns false.
                    if (shareListener == null || !shareListener.onShareClick(item.getId(), 1,
                            item.getContent().getUrl(), item.getContent().getAuthor(), item.getContent().getTitle())) {
                        videoController.onShareClick(item.getId(), 1,
                                item.getContent().getUrl(), item.getContent().getAuthor(), item.getContent().getTitle());
                    }
                }
            });
        }
    }

    @Override
    public void bind(FeedItem feedItem, int position) {
        this.item = (VideoItem) feedItem;
        // Both timing fields restart at zero for each newly bound item.
        watchedTime = 0;
        playStartTime = 0;
        if (item.getLikedCount() == 0) {
            // A zero count becomes a random value from 10000 to 99999, stored on the item so
            // rebinding keeps it.
            item.setLikedCount(10000 + random.nextInt(90000));
        }
        // Cleared before loading so a reused holder does not show the previous item's cover while
        // the new one loads.
        coverView.setImageDrawable(null);
        ImageLoader.getInstance().load(item.getContent().getCover(), coverView);
        if (authorView != null) {
            String author = item.getContent().getAuthor();
            authorView.setText(author == null ? "" : author);
        }
        if (titleView != null) {
            String title = item.getContent().getTitle();
            titleView.setText(title == null ? "" : title);
        }
        if (avatarView != null) {
            String avatarUrl = item.getContent().getAvatar();
            // TextUtils.isEmpty treats null and empty alike, and either one hides the avatar.
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarView.setVisibility(View.GONE);
            } else {
                avatarView.setVisibility(View.VISIBLE);
                avatarView.setImageDrawable(null);
                ImageLoader.getInstance().load(avatarUrl, avatarView);
            }
        }
        if (likeCountText != null) {
            if (item.getLikedCount() > 0) {
                // Shown in units of ten thousand with one decimal, so 45678 gives 4.5678 and
                // prints as 4.6w.
                likeCountText.setText(String.format(Locale.getDefault(), "%.1fw", item.getLikedCount() / 10000d));
            } else {
                likeCountText.setText("赞");
            }
        }
        if (likeIcon != null) {
            likeIcon.setSelected(item.isLiked());
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        // The row's position is passed along with the URL, so the cache manager can start fetching
        // before play is called.
        VideoCacheManager.get(itemView.getContext()).preload(item.getContent().getUrl(), position);
        videoController.onBind(feedItem.getId(), 1);
    }

    @Override
    public void play() {
        // Releasing first stops whatever the shared player was last playing, which may belong to
        // another row.
        player.release();
        sharedController.addControlComponent(progressComponent, true);
        final String proxyUrl = VideoCacheManager.get(itemView.getContext()).getProxyUrl(item.getContent().getUrl());
        player.setUrl(proxyUrl);
        // A view can have only one parent and addView throws if it already has one, so the player
        // is removed from its previous row first. Index 0 places it beneath the controller view in
        // drawing order.
        removeFromParent(player);
        container.addView(player, 0);
        player.start();
        // Opens a timing segment that pause or detach closes.
        playStartTime = System.currentTimeMillis();
    }

    @Override
    public void pause() {
        player.pause();
        // Closes the open segment; a start of 1000 with a current time of 4000 adds 3000 ms. A
        // zero start means nothing is open, so nothing is added.
        if (playStartTime > 0) watchedTime += (System.currentTimeMillis() - playStartTime);
        playStartTime = 0;
    }

    @Override
    public void detach() {
        // Stops any pending preload for this item's URL.
        VideoCacheManager.get(itemView.getContext()).cancel(item.getContent().getUrl());
        // The player is shared, so it is paused, released and removed only when it sits in this
        // row's container.
        if (player.getParent() == container) {
            player.pause();
            player.release();
            removeFromParent(player);
        }
        if (likeIcon != null) {
            item.setLiked(likeIcon.isSelected());
        }
        // An open segment's time is added before the total is recorded.
        if (playStartTime > 0) watchedTime += (System.currentTimeMillis() - playStartTime);
        playStartTime = 0;
        // Three seconds from an earlier pause plus an open segment from 10000 to 12000 records
        // 5000 ms, together with the content's duration.
        PlaybackStats.getInstance().record(item.getId(), watchedTime, item.getContent().getDuration());
    }

    @Override
    public void resume() {
        // Unless the player's parent is this holder's container, play() restarts from scratch. Otherwise
        // the player resumes and a new timing segment begins.
        if (player.getParent() != container) {
            play();
        } else {
            player.resume();
            playStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void recycle() {
        // Tears the shared player down only when this row holds it.
        if (player.getParent() == container) {
            player.release();
            removeFromParent(player);
        }
        // Reports the accumulated watched time along with the content's duration.
        PlaybackStats.getInstance().record(item.getId(), watchedTime, item.getContent().getDuration());
    }

    /**
     * Does nothing for a view without a parent. The cast assumes the parent is a ViewGroup.
     */
    public final void removeFromParent(View view) {
        if (view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
    }

    /**
     * Creates the player and controller shared by all holders. It must run before play, pause,
     * resume, detach or recycle, since each of them dereferences player.
     */
    public static void init(Context context) {
        //初始化播放器
        player = new VideoPlayer(context);
        player.setLooping(true); //设置循环播放
        player.setScreenScaleType(VideoPlayer.SCREEN_SCALE_CENTER_CROP);

        sharedController = new PlayerController(context);
        // Each holder's progressComponent is added to this controller when that holder plays.
        player.setVideoController(sharedController);
    }
}
