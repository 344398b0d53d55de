/*
 * Holds one order line as parsed, every value a string stored unchanged; getters expose only the
 * title, the count and price1.
 */
package app.lists;

/**
 * One product line of an order (ShopUtils.parseOrderDetails).
 */
public class OrderDetailItem {
    /**
     * count and the prices stay text, so a caller that totals them must parse them first.
     */
    private String id, title, image, count, price1, price2;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }

    public String getPrice1() {
        return price1;
    }
}
