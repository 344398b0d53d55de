/*
 * Holds one message as parsed, each setter storing its string unchanged. Several getters read a
 * field under another name: getDate reads dates, getMessage reads text, getDeleteFlag reads uid
 * and getIcon reads image.
 */
package app.cart;

/**
 * One inbox message. uid is the owner the server sends with it, "0" for a broadcast, which
 * cannot be deleted (getDeleteFlag).
 */
public class MessageItem {
    private String id, title, dates, text, uid, image, link, linkType;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return dates;
    }

    public String getMessage() {
        return text;
    }

    /**
     * Returns the raw uid string, not a yes/no value, so a caller compares it with "0" itself.
     */
    public String getDeleteFlag() {
        return uid;
    }

    public String getIcon() {
        return image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }
}
