package app.lists;

import app.cart.ProfileData;

/**
 * Plain holder for one selectable option. Its fields are package-private, so classes in app.lists
 * can set them directly as well as through the setters.
 */
public class ChoiceItem extends ProfileData {
    String value;
    String title;
    int weight;
    String label, image, id;

    public String getValue() {

        return value;
    }

    public String getTitle() {
        return title;
    }

    public int getWeight() {
        return weight;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(int weight) {
        this.weight = weight;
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
