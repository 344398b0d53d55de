/*
 * A plain holder with no logic: each setter writes one field and each getter returns one, so a
 * value read back is exactly what the parser stored, with no conversion or range check. Prices,
 * stock and texts stay strings, while flags, limits and steps are ints or booleans. Fields never
 * set keep Java's defaults: null for strings, 0 for ints and false for booleans.
 */
package app.cart;

/**
 * One product of a list reply. ShopUtils.parseProducts fills it under the server's names, the
 * adapters read it under their own; both names of a pair use the same field.
 */
public class BannerItem {
    private String id;
    private String title;
    private String image;
    private String description;
    /**
     * Kept as the reply's text; a caller that compares or sums prices must parse it first.
     */
    private String price;
    /**
     * Read back through getOldPrice.
     */
    private String price2;
    /**
     * Read back through getStock; null if never set, which is neither empty nor "0".
     */
    private String num;
    private String code;
    private String majazi;
    private String unit;
    private String vahed;
    /**
     * Read back through getAdminId.
     */
    private String adminsId;
    /**
     * Read back through getGift.
     */
    private String eshtantiyum;
    /**
     * Read back through getSaleMessage.
     */
    private String buyBtText;
    private String cartCount;
    /**
     * Read back through isStoreOpen; false until setOpen is called.
     */
    private boolean open;
    private boolean vije;
    /**
     * Read back through getMaxPerOrder; 0 when the reply never set it.
     */
    private int maxCount;
    private int reqPic;
    /**
     * Read back through getHasOptions as an int, not a boolean.
     */
    private int params;
    /**
     * Read back through getCategoryId.
     */
    private int cat;
    private int vazni;
    /**
     * omdePrice and omdeNum are read back through getBulkPrice and getBulkMinCount.
     */
    private int omdePrice;
    private int omdeNum;
    private int disBuyBt;
    private int minOrder;
    /**
     * sabadZarib and zaribCarton are read back through getStep and getCartonStep; both stay 0 when
     * not set.
     */
    private int sabadZarib;
    private int zaribCarton;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOldPrice() {
        return price2;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    /**
     * The stock ("num"): empty or "0" means not available.
     */
    public String getStock() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMajazi(String majazi) {
        this.majazi = majazi;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setVahed(String vahed) {
        this.vahed = vahed;
    }

    public String getAdminId() {
        return adminsId;
    }

    public void setAdminsId(String adminsId) {
        this.adminsId = adminsId;
    }

    public String getGift() {
        return eshtantiyum;
    }

    public void setEshtantiyum(String eshtantiyum) {
        this.eshtantiyum = eshtantiyum;
    }

    public String getSaleMessage() {
        return buyBtText;
    }

    public void setBuyBtText(String buyBtText) {
        this.buyBtText = buyBtText;
    }

    public void setCartCount(String cartCount) {
        this.cartCount = cartCount;
    }

    public boolean isStoreOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setVije(boolean vije) {
        this.vije = vije;
    }

    public int getMaxPerOrder() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * The "reqPic" flag (ask for a picture of the item), stored with the cart row.
     */
    public int getReqPic() {
        return reqPic;
    }

    public void setReqPic(int reqPic) {
        this.reqPic = reqPic;
    }

    public int getHasOptions() {
        return params;
    }

    public void setParams(int params) {
        this.params = params;
    }

    public int getCategoryId() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    /**
     * 1: sold by weight, so quantities may be fractional.
     */
    public int getQuantityType() {
        return vazni;
    }

    public void setVazni(int vazni) {
        this.vazni = vazni;
    }

    public int getBulkPrice() {
        return omdePrice;
    }

    public void setOmdePrice(int omdePrice) {
        this.omdePrice = omdePrice;
    }

    public int getBulkMinCount() {
        return omdeNum;
    }

    public void setOmdeNum(int omdeNum) {
        this.omdeNum = omdeNum;
    }

    /**
     * The server's "disBuyBt" (display buy button): 0 replaces the buy controls with the sale
     * message.
     */
    public int getOnlineSale() {
        return disBuyBt;
    }

    public void setDisBuyBt(int disBuyBt) {
        this.disBuyBt = disBuyBt;
    }

    public int getMinOrder() {
        return minOrder;
    }

    public void setMinOrder(int minOrder) {
        this.minOrder = minOrder;
    }

    public int getStep() {
        return sabadZarib;
    }

    public void setSabadZarib(int sabadZarib) {
        this.sabadZarib = sabadZarib;
    }

    public int getCartonStep() {
        return zaribCarton;
    }

    public void setZaribCarton(int zaribCarton) {
        this.zaribCarton = zaribCarton;
    }
}
