/*
 * Pure data holder with no checks: every accessor reads or writes one field directly. Several
 * fields have more than one getter or setter, such as getId and getShopId, getName and getTitle,
 * getLogo and getImage, the three delivery-time getters, getOpenStatus and getIsOpen, and the
 * favourite group. A value written under any of these names is therefore seen under all of them.
 * Flags and counts are ints that stay 0 until set, while text and coordinates stay strings as
 * parsed.
 */
package app.cart;

/**
 * One shop of a shop list. ShopUtils.parseShopList fills it under the server's names, the shop
 * adapters and ShopUtils.openShop read it under their own; both names of a pair use the same field.
 */
public class ShopItem2 {
    private String id;
    private String name;
    /**
     * Coordinates are kept as the reply's strings and are not parsed here.
     */
    private String lat;
    private String lon;
    private String about;
    private String logo;
    private String freeAbove;
    private String catId;
    private String address;
    /**
     * getDeliveryTime, getDeliverTime and getTime all return this same value.
     */
    private String deliveryTime;
    private String minOrder;
    /**
     * Read back through getAcceptOrders, so its "-1" and "0" cases are compared as text.
     */
    private String workFrom;
    private String description;
    /**
     * Read back through getNotes.
     */
    private String moreInfo;
    /**
     * Read back through getTatilsStatus.
     */
    private int holiday;
    private int likes;
    private int dislikes;
    /**
     * getOpenStatus and getIsOpen both return this value.
     */
    private int active;
    private int commentCount;
    /**
     * setLikeState, setLiked and setFaved all write this field and getLikeState and getLiked read
     * it, so the last of these setters to be called decides the value.
     */
    private int faved;

    public String getId() {
        return id;
    }

    /**
     * Same value as getId.
     */
    public String getShopId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getLogo() {
        return logo;
    }

    public String getImage() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setFreeAbove(String freeAbove) {
        this.freeAbove = freeAbove;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getDeliverTime() {
        return deliveryTime;
    }

    public String getTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setMinOrder(String minOrder) {
        this.minOrder = minOrder;
    }

    /**
     * The hour the shop takes orders from: "-1" none, "0" in a few minutes.
     */
    public String getAcceptOrders() {
        return workFrom;
    }

    public void setWorkFrom(String workFrom) {
        this.workFrom = workFrom;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotes() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    /**
     * 1 while the shop is on holiday.
     */
    public int getTatilsStatus() {
        return holiday;
    }

    public void setHoliday(int holiday) {
        this.holiday = holiday;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    /**
     * 0 while the shop is closed.
     */
    public int getOpenStatus() {
        return active;
    }

    public int getIsOpen() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * 1 when the user has the shop among the favourites.
     */
    public int getLikeState() {
        return faved;
    }

    public int getLiked() {
        return faved;
    }

    public void setLikeState(int faved) {
        this.faved = faved;
    }

    public void setLiked(int faved) {
        this.faved = faved;
    }

    public void setFaved(int faved) {
        this.faved = faved;
    }
}
