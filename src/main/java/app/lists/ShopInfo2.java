package app.lists;

/**
 * Holds a shop's display fields; they are package-private, so app.lists classes can read them
 * without the getters.
 */
public class ShopInfo2 {
      String   name, address, phone, city, imageUrl ;
    /**
     * Stays 0 until setRating is called.
     */
    int   rating;


    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getCity() {
        return city;
    }

     public  int   getRating() {
        return  rating;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRating(int rating1) {
        this.rating = rating1;
    }
}
