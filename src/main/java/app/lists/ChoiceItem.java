package app.lists;

import app.cart.ProfileData;

/**
 * Plain holder for one home-page slide. Its fields are package-private, so classes in app.lists
 * can set them directly as well as through the setters.
 */
public class ChoiceItem extends ProfileData {
    String value;
    String linkType;
    int duration;
    String label, image, id;

    public String getValue() {

        return value;
    }

    public String getLinkType() {
        return linkType;
    }

    public int getDuration() {
        return duration;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(String id) {
        this.id = id;
    }

}
