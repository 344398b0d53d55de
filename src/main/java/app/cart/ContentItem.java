/*
 * Holds the title, subtitle, link and image URL of one content entry as strings, each read and
 * written through its own getter and setter, and all null until set.
 */
package app.cart;

public class ContentItem {
    private String title, subtitle, link, imageUrl;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }
}
