/*
 * Base type for the feed's view holders. The constructor takes the listeners and controller class
 * but hands only the item view to RecyclerView.ViewHolder. bind, play, resume, pause, recycle and
 * detach are empty here, so each subclass overrides only the steps it needs.
 */
package video.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import dc.video.AbstractVideoControllerView;
import dc.video.VideoSdk;

import video.feed.FeedItem;

/**
 * 所有ViewHolder的基类
 *
 */
public abstract class BaseVideoHolder extends RecyclerView.ViewHolder {

    public BaseVideoHolder(View itemView, VideoSdk.OnLikeClickListener likeListener,
                              VideoSdk.OnShareClickListener shareListener, VideoSdk.ProgressListener progressListener,
                              Class<? extends AbstractVideoControllerView> videoControllerClass) {
        super(itemView);
    }

    public void bind(FeedItem item, int position) {
        //进行数据绑定
    }

    public void play() {
        //开始播放视频
    }

    public void resume() {
        //继续播放视频
    }

    public void pause() {
        //暂停播放视频
    }

    public void recycle() {
        //回收Holder，释放资源
    }

    public void detach() {
    }
}
