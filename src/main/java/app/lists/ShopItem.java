package app.lists;

/**
 * city is kept with the shop so ShopAdapter2 can save it alongside id and name; imageUrl must be
 * non-null.
 */
public class ShopItem {
  private   String   id, name,     city, imageUrl ;


    public String getImageUrl() {
        return imageUrl;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }


    public String getId() {
        return id;
    }

    public void setImageUrl(String points) {
        this.imageUrl = points;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

}
