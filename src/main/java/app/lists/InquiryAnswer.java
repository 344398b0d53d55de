/*
 * Holds one answer as parsed: id, text and name are stored unchanged, with getters only for the
 * text and the name.
 */
package app.lists;

/**
 * One answer to a product question.
 */
public class InquiryAnswer {
    private String id;
    private String text;
    private String name;

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setName(String name) {
        this.name = name;
    }
}
