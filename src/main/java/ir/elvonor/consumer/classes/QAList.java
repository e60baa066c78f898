/*
 * A small value holder for one list row. The constructor stores the id, title and callback value,
 * and the getters return them; with no setters, a row never changes after creation.
 */
package ir.elvonor.consumer.classes;

/**
 * One row of the searchable single-choice list (question type 9): an answer's id, title and
 * callback value. The constructor unboxes its arguments, so a null Integer from Answer throws
 * NullPointerException.
 */
public class QAList {
    private int id;
    private String title;
    private int callBackResult;

    public QAList(int id, String title, int callBackResult) {
        this.id = id;
        this.title = title;
        this.callBackResult = callBackResult;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCallBackResult() {
        return callBackResult;
    }
}
