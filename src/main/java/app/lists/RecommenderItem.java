/*
 * Holds one commission entry as parsed: name, babate, amount and date are strings stored and
 * returned unchanged, so the amount needs parsing or formatting before display or sums.
 */
package app.lists;

/**
 * One commission entry of the referrer (ShopUtils.parseRecommenders).
 */
public class RecommenderItem {
    private String name, babate, amount, date;

    public void setName(String name) {
        this.name = name;
    }

    public void setBabate(String babate) {
        this.babate = babate;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getBabate() {
        return babate;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }
}
