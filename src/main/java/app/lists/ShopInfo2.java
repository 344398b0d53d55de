package app.lists;

/**
 * Holds one comment on a shop; its fields are package-private, so app.lists classes can read them
 * without the getters.
 */
public class ShopInfo2 {
      String   id, image, numRate, text, date ;
    /**
     * Stays 0 until setRating is called.
     */
    int   rating;


    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getNumRate() {
        return numRate;
    }

    public String getText() {
        return text;
    }

     public  int   getRating() {
        return  rating;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setNumRate(String numRate) {
        this.numRate = numRate;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
