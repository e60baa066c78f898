/*
 * Holds one answer option: an id, a title, the numbers nextQues, isDefault and callBackResult, and
 * a tick flag. The tick flag always starts false and changes only through setIsCheck.
 */
package ir.elvonor.consumer.classes;

public class Answer {
    private Integer answerId;
    private String answerTitle;
    private Integer callBackResult;
    private boolean isCheck;
    private Integer isDefault;
    private Integer nextQues;

    /**
     * The parameter order is nextQues, then isDefault, then callBackResult, which differs from the
     * field order. All three are plain ints, so a swap still compiles.
     */
    public Answer(Integer answerId, String answerTitle, int nextQues, int isDefault, int callBackResult) {
        setAnswerId(answerId);
        setAnswerTitle(answerTitle);
        setNextQues(nextQues);
        setIsCheck(false);
        setIsDefault(isDefault);
        setCallBackResult(callBackResult);
    }

    public Integer getAnswerId() {
        return answerId;
    }

    public void setAnswerId(Integer answerId) {
        this.answerId = answerId;
    }

    public String getAnswerTitle() {
        return answerTitle;
    }

    public void setAnswerTitle(String answerTitle) {
        this.answerTitle = answerTitle;
    }

    public Integer getNextQues() {
        return nextQues;
    }

    public void setNextQues(Integer nextQues) {
        this.nextQues = nextQues;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Unboxes the Integer field. It cannot be null here, because every write to it comes from an
     * int.
     */
    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public Integer getCallBackResult() {
        return callBackResult;
    }

    public void setCallBackResult(Integer CallBackResult) {
        this.callBackResult = CallBackResult;
    }
}
