/*
 * Holds one product question: its id, its text and the answers given to it. The constructor starts
 * answers as an empty list, so getAnswers returns an iterable list even before setAnswers is
 * called. setAnswers replaces that list by reference.
 */
package app.lists;

import java.util.ArrayList;
import java.util.List;

public class Question {
    private List<InquiryAnswer> answers;
    private String id;
    private String text;

    public Question(){
        answers = new ArrayList<>();
    }

    public List<InquiryAnswer> getAnswers(){
        return answers;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setAnswers(List<InquiryAnswer> answers) {
        this.answers = answers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }
}
