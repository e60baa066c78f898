/*
 * A mutable per-page record with two roles. The answer constructors fill the question and answer
 * fields, while the four-argument constructor fills only the verdict fields. The prev and next ids
 * link pages into a chain that the setters may relink, and setIsAsked decides whether a page
 * counts when the list is sent.
 */
package ir.elvonor.consumer.classes;

import java.util.ArrayList;

/**
 * The answer record of one page of the order questionnaire (OrderActivity.resultMessagesArray),
 * also used as the accept/reject verdict of OrderPagerAdapter.getAnswerResult. Only pages whose
 * isAsked is true are sent to the server.
 */
public class ResultMessage {
    private int questionId;
    private int questionTypeId;
    private int answerId;
    /**
     * The positions chosen on a multi-choice page. The list is stored as passed, so later changes
     * by the caller show here too.
     */
    private ArrayList<Integer> answerMultiPos;
    private String answerString;
    /**
     * date and time are kept exactly as the caller supplies them; nothing here parses or checks
     * them.
     */
    private String date;
    private String time;
    /**
     * true = the page's answer is valid.
     */
    private boolean errorResult;
    private String errorMessage;
    private boolean isAsked;
    /**
     * Links to the neighbouring questions. Both stay 0 with the no-argument and verdict
     * constructors until their setters run.
     */
    private int prevQuestionId;
    private int nextQuestionId;

    /**
     * An empty page: not asked, no answer, no links.
     */
    public ResultMessage() {
    }

    /**
     * A page reached from the question prevQuestionId; not asked yet.
     */
    public ResultMessage(int prevQuestionId, int nextQuestionId) {
        this.prevQuestionId = prevQuestionId;
        this.nextQuestionId = nextQuestionId;
    }

    /**
     * A verdict: errorResult true accepts the page, false rejects it with errorMessage. The callers
     * pass 1 as code with an acceptance and 0 with a rejection; nothing reads it back.
     */
    public ResultMessage(int code, String errorMessage, boolean errorResult, boolean isAsked) {
        // Leaves every question, answer and link field at its default: 0, null or false.
        this.errorMessage = errorMessage;
        this.errorResult = errorResult;
        this.isAsked = isAsked;
    }

    /**
     * An accepted answer. The two String parameters between answerString and date are null at
     * every call site and are not kept.
     */
    public ResultMessage(int questionId, int questionTypeId, int answerId, ArrayList<Integer> answerMultiPos, String answerString, String reserved1, String reserved2, String date, String time, boolean errorResult, boolean isAsked) {
        // Copies every argument except the two reserved strings. The prev and next links stay 0
        // until their setters run.
        this.questionId = questionId;
        this.questionTypeId = questionTypeId;
        this.answerId = answerId;
        this.answerMultiPos = answerMultiPos;
        this.answerString = answerString;
        this.date = date;
        this.time = time;
        this.errorResult = errorResult;
        this.isAsked = isAsked;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getQuestionTypeId() {
        return questionTypeId;
    }

    public int getAnswerId() {
        return answerId;
    }

    public ArrayList<Integer> getAnswerMultiPos() {
        return answerMultiPos;
    }

    public String getAnswerString() {
        return answerString;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public boolean getErrorResult() {
        return errorResult;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean getIsAsked() {
        return isAsked;
    }

    /**
     * Lets a page be marked asked or unasked after creation without rebuilding the record.
     */
    public void setIsAsked(boolean isAsked) {
        this.isAsked = isAsked;
    }

    /**
     * Boxed because callers invoke equals() on it; never null, since the field is an int.
     */
    public Integer getPrevQuestionId() {
        return prevQuestionId;
    }

    public void setPrevQuestionId(int prevQuestionId) {
        this.prevQuestionId = prevQuestionId;
    }

    public int getNextQuestionId() {
        return nextQuestionId;
    }

    public void setNextQuestionId(int nextQuestionId) {
        this.nextQuestionId = nextQuestionId;
    }
}
