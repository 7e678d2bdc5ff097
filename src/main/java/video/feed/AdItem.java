/*
 * A feed item whose content is an AdView that draws itself into a container; the id and like state
 * come from FeedItem.
 */
package video.feed;

public class AdItem extends FeedItem {

    private final AdView adView;

    public AdItem(String id, int likedCount, AdView adView) {
        super(id, likedCount);
        this.adView = adView;
    }

    public AdView getAdView() {
        return adView;
    }
}
