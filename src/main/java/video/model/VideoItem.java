/*
 * A FeedItem that also carries its VideoContent: the id and like state live in FeedItem, the media
 * details in content.
 */
package video.model;

import video.feed.FeedItem;

public class VideoItem extends FeedItem {

    private final VideoContent content;

    public VideoItem(String id, int likedCount, VideoContent content) {
        super(id, likedCount);
        this.content = content;
    }

    public VideoContent getContent() {
        return content;
    }
}
