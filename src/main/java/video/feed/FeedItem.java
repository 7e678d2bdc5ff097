/*
 * Holds the id, like flag and like count shared by videos and ads. liked starts false and both
 * values can change. The tests show holders writing back to them: bind replaces a zero count with
 * a random one, and a like click sets liked.
 */
package video.feed;

public class FeedItem {

    private final String id;
    private boolean liked;
    private int likedCount;

    public FeedItem(String id, int likedCount) {
        this.id = id;
        this.likedCount = likedCount;
    }

    public String getId() {
        return id;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }
}
