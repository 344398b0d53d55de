package app.cart;

/**
 * Holds one content entry; each field stays null until its setter is called.
 */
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

    public void setSubtitle(String tit) {
        this.subtitle = tit;
    }

    public void setTitle(String stit) {
        this.title = stit;
    }

    public void setLink(String lnk) {
        this.link = lnk;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }
}
