/*
 * Holds one ticket row for TicketsAdapter. The adapter shows title, status and dates as given and
 * passes id and title to the details screen. status must be non-null, because the adapter searches
 * it for text.
 */
package app.lists;

public class TicketListItem {
  private   String   id,    title,      status, dates ;

    public String getDates() {
        return dates;
    }


    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setStatus(String status) {
        this.status = status;
    }



}
