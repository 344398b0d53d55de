/*
 * Holds one ticket message for TicketDetailsAdapter, which shows text and date. The adapter uses
 * state to pick the card: 0 gives a light green card aligned right, any other value a white card
 * aligned left.
 */
package app.lists;

public class TicketMessage {
    private  int state;
    private  String text;
    private  String date;
    private  String id;

    public int getState() {
        return  state;
    }

    public String getDate() {
        return date;
    }

    public void doNothing(String test){

    }

    public String getText() {
        return text;
    }

    public void setState(int state) {
        this.state = state;
    }


    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText( String text) {
        this.text = text;
    }

}
