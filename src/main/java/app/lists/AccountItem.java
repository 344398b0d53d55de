package app.lists;

/**
 * One row of the account (points or wallet) history: what it was for (babat), its date and amount.
 */
public class AccountItem {
    private String id;
    private String babat;
    private String date;
    private String amount;

    public String getBabat() {
        return babat;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBabat(String babat) {
        this.babat = babat;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
