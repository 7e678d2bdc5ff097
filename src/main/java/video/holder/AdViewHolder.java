/*
 * Binds an ad feed item into a RecyclerView row. The constructor builds a controller view from the
 * given class, adds it to the row's container and looks up optional like, share and progress views
 * by tag. bind then renders the ad's own view into a separate ad container. Like and share clicks
 * go first to the caller's listener and fall back to the controller when there is no listener or
 * the listener returns false.
 */
package video.holder;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import dc.video.AbstractVideoControllerView;
import dc.video.R;
import dc.video.VideoSdk;

import java.util.Locale;
import java.util.Random;

import video.feed.AdItem;
import video.feed.FeedItem;

public class AdViewHolder extends BaseVideoHolder {

    /**
     * Shared by every ad holder and used only to invent a like count for ads that arrive with
     * zero.
     */
    public static Random random = new Random();

    public AbstractVideoControllerView controller;
    public AdItem adItem;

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

    public AdViewHolder(View itemView, final VideoSdk.OnLikeClickListener likeListener, final VideoSdk.OnShareClickListener shareListener,
                        VideoSdk.ProgressListener progressListener, Class<? extends AbstractVideoControllerView> videoControllerClass) {
        super(itemView, likeListener, shareListener, progressListener, videoControllerClass);

        controller = AbstractVideoControllerView.newInstance(itemView.getContext(), videoControllerClass);
        ((ViewGroup) itemView.findViewById(R.id.container)).addView(controller);

        // Each lookup returns null when the controller layout has no view with that tag, which is
        // why every use below is null-checked.
        likeView = controller.findViewWithTag("like");
        likeIcon = controller.findViewWithTag("iv_like");
        likeCountText = controller.findViewWithTag("tv_like");
        shareView = controller.findViewWithTag("share");
        progressBar = controller.findViewWithTag("progress_bar");
        if (progressBar != null) progressBar.setVisibility(View.GONE);

        if (likeView != null) {
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on bind having set adItem. The stored liked flag is read back from
                    // the icon's selected state rather than set to isLikedTarget, so the icon
                    // decides the outcome.
                    boolean isLikedTarget = !adItem.isLiked();
                    if (likeListener == null || !likeListener.onLikeClick(adItem.getId(), 2, isLikedTarget)) {
                        controller.onLikeClick(adItem.getId(), 2, isLikedTarget);
                    }
                    if (likeIcon != null) {
                        adItem.setLiked(likeIcon.isSelected());
                    }
                }
            });
        }

        if (shareView != null) {
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener == null || !shareListener.onShareClick(adItem.getId(), 2, null, null, null)) {
                        controller.onShareClick(adItem.getId(), 2, null, null, null);
                    }
                }
            });
        }
    }

    @Override
    public void bind(FeedItem item, int position) {
        adItem = (AdItem) item;
        // A zero count becomes a random value from 100000 to 999999. It is stored on the item, so
        // later binds keep it.
        if (adItem.getLikedCount() == 0) {
            adItem.setLikedCount(100000 + random.nextInt(900000));
        }
        ViewGroup container = itemView.findViewById(R.id.ad_container);
        // The holder is reused, so the previous ad's view must be removed before the new one
        // renders into the same container.
        container.removeAllViews();
        adItem.getAdView().render(container);
        if (likeCountText != null) {
            if (adItem.getLikedCount() > 0) {
                // Shown in units of ten thousand with one decimal, so 123456 gives 12.3456 and
                // prints as 12.3w.
                likeCountText.setText(String.format(Locale.getDefault(), "%.1fw", adItem.getLikedCount() / 10000d));
            } else {
                likeCountText.setText("赞");
            }
        }
        if (likeIcon != null) {
            likeIcon.setSelected(adItem.isLiked());
        }
        controller.onBind(item.getId(), 2);
    }

    @Override
    public void detach() {
        super.detach();
        if (likeIcon != null) {
            // Carries the icon's final selected state back to the item before the row goes away.
            adItem.setLiked(likeIcon.isSelected());
        }
    }
}
