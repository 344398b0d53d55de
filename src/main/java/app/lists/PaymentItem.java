package app.lists;

/**
 * One withdrawal request, with every field stored as a string. WithdrawAdapter formats amount and
 * shows the cancel button only when cancelable equals "1". The parser fills amount through
 * setPrice and cancelable through setStatusCode (the reply's stat_code, "1" for a pending request).
 */
public class PaymentItem {
    private String id;
    private String amount,status;
    private String cancelable;
    private String date;

    public String getCancelable() {
        return cancelable;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public void setCancelable(String cancelable) {
        this.cancelable = cancelable;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPrice(String price) {
        this.amount = price;
    }

    public void setStatusCode(String statusCode) {
        this.cancelable = statusCode;
    }
}
