/*
 * Sizes a placeholder row by its position. Position 0 fills the parent's height, and every other
 * position gets a fixed 200dp height converted to pixels.
 */
package video.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import dc.video.AbstractVideoControllerView;
import dc.video.R;
import dc.video.VideoSdk;

import video.feed.FeedItem;
import video.util.DensityUtils;

public class ContentHeightHolder extends BaseVideoHolder {

    public FrameLayout container;

    public ContentHeightHolder(View itemView, VideoSdk.OnLikeClickListener likeListener, final VideoSdk.OnShareClickListener shareListener,
                               VideoSdk.ProgressListener progressListener, Class<? extends AbstractVideoControllerView> videoControllerClass) {
        super(itemView, likeListener, shareListener, progressListener, videoControllerClass);
        container = itemView.findViewById(R.id.container);
        ProgressBar progressBar = itemView.findViewById(R.id.loading);
    }

    @Override
    public void bind(FeedItem item, int position) {
        if (position == 0) {
            // The height is written into the container's existing LayoutParams, so the inflated
            // layout must already have given it params. Position 0 is the only one that gets
            // MATCH_PARENT.
            container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            container.getLayoutParams().height = DensityUtils.dpToPx(itemView.getContext(), 200.0F);
        }
    }
}
