/*
 * Holds one referred user as parsed: name, totalPurchases, purchaseAmount and commission are
 * strings stored and returned unchanged. The money values stay text, so a caller formats or parses
 * them itself before showing or adding them.
 */
package app.lists;

/**
 * One user brought in by the referrer (ShopUtils.parseRecommenderUsers).
 */
public class RecommenderUser {
    private String name, totalPurchases, purchaseAmount, commission;

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalPurchases(String totalPurchases) {
        this.totalPurchases = totalPurchases;
    }

    public void setPurchaseAmount(String purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getName() {
        return name;
    }

    public String getTotalPurchases() {
        return totalPurchases;
    }

    public String getPurchaseAmount() {
        return purchaseAmount;
    }

    public String getCommission() {
        return commission;
    }
}
