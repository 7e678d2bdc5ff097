/*
 * Holds one video as fixed values: the media URL, author, title, cover and avatar image URLs, and
 * duration. The example builds a duration of 30000, which PlaybackStats prints in milliseconds. An
 * empty avatar is allowed, and the tests expect it to hide the avatar view.
 */
package video.model;

public class VideoContent {

    private final String url;
    private final String author;
    private final String title;
    private final String cover;
    private final String avatar;
    /**
     * Milliseconds, as shown by "duration=30000ms" in the PlaybackStats lines.
     */
    private final long duration;

    public VideoContent(String url, String author, String title, String cover, String avatar, long duration) {
        this.url = url;
        this.author = author;
        this.title = title;
        this.cover = cover;
        this.avatar = avatar;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getDuration() {
        return duration;
    }
}
