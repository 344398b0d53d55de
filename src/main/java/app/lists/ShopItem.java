package app.lists;

/**
 * catId is kept with the shop so ShopAdapter2 can save it alongside id and name; imageUrl must be
 * non-null.
 */
public class ShopItem {
  private   String   id, name,     catId, imageUrl ;


    public String getImageUrl() {
        return imageUrl;
    }

    public String getCatId() {
        return catId;
    }

    public String getName() {
        return name;
    }


    public String getId() {
        return id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

}
