package app.lists;

/**
 * One ticket message; state 0 selects the green right-aligned style and is also the value when
 * unset.
 */
public class TicketMessage {
    private  int state;
    private  String title;
    private  String body;
    private  String id;

    public int getState() {
        return  state;
    }

    public String getBody() {
        return body;
    }

    public void doNothing(String test){

    }

    public String getTitle() {
        return title;
    }

    public void setState(int state) {
        this.state = state;
    }


    public void setBody(String body) {
        this.body = body;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle( String title) {
        this.title = title;
    }

}
