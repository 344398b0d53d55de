/*
 * Plain holder for one shop's part of the cart: each setter stores its string and each getter
 * returns it unchanged.
 */
package app.cart;

/**
 * One shop's part of the cart, as SabadFragment builds it for ShopAdapter.
 */
public class ShopItem {
    private String shopId;
    private String name;
    private String logo;
    /**
     * quantity and price stay text for display; any arithmetic on them is left to the caller, who
     * must parse them first.
     */
    private String quantity;
    private String price;
    private String value;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
