/*
 * Holds one club prize for ClubPrizeAdapter, with every value kept as a string.
 */
package app.lists;

public class ClubPrize {
  /**
   * points must hold integer text, since the adapter parses it with Integer.valueOf. message and
   * imageUrl must be non-null, because the adapter checks their length.
   */
  private   String   id, title, imageUrl ,  points , message ;


    public String getMessage() {
        return message;
    }

    public String getPoints () {
        return points ;
    }


    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

     public void setMessage(String message) {
        this.message = message;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
