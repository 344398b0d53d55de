/*
 * Holds one order as parsed: each setter stores its argument unchanged and each getter returns a
 * field as is. Every value but displayPayOnline is a string, including price, status code and
 * flags such as delivered, displayPeykOnMap and doneNazarSanji, so callers compare them as text.
 * displayPayOnline is an int that stays 0 until set. Getters exist for only some fields; the rest
 * are only set and held.
 */
package app.lists;

/**
 * One order of the user, as ShopUtils.parseOrders reads it.
 */
public class OrderItem {
    /**
     * orders and ordes are separate fields with separate setters, and getOrders reads only orders.
     */
    private String orders, price, downloadFile, status, date, tracking, paymentName, statusCode, delivered, paymentId, num, ordes, orderBody, orderContent, displayPeykOnMap, doneNazarSanji, mainTracking;
    /**
     * 0 when the reply never set it.
     */
    private int displayPayOnline;

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDownloadFile(String downloadFile) {
        this.downloadFile = downloadFile;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setDelivered(String delivered) {
        this.delivered = delivered;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setDisplayPayOnline(int displayPayOnline) {
        this.displayPayOnline = displayPayOnline;
    }

    public void setOrdes(String ordes) {
        this.ordes = ordes;
    }

    public void setOrderBody(String orderBody) {
        this.orderBody = orderBody;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public void setDisplayPeykOnMap(String displayPeykOnMap) {
        this.displayPeykOnMap = displayPeykOnMap;
    }

    public void setDoneNazarSanji(String doneNazarSanji) {
        this.doneNazarSanji = doneNazarSanji;
    }

    public void setMainTracking(String mainTracking) {
        this.mainTracking = mainTracking;
    }

    public String getOrders() {
        return orders;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getTracking() {
        return tracking;
    }

    public String getPaymentName() {
        return paymentName;
    }

    /**
     * Returns the flag as a string, not a boolean, so callers compare its text.
     */
    public String getDelivered() {
        return delivered;
    }

    /**
     * Also a string flag, compared as text by the caller.
     */
    public String getDisplayPeykOnMap() {
        return displayPeykOnMap;
    }

    public String getDoneNazarSanji() {
        return doneNazarSanji;
    }
}
