/*
 * Plain holder with id, title and image stored and returned unchanged; Blog also receives each
 * post as one of these, reading its title, image name and id.
 */
package app.lists;

/**
 * One blog category.
 */
public class CategoryItem {
    private String id;
    private String title;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
