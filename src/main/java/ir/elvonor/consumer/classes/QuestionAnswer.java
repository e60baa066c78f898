/*
 * A question record with two sources. Gson fills all exposed fields from the reply, while the
 * two-argument constructor builds a title/answer pair and leaves the rest at defaults. Code that
 * reads quesTypeId or the flags on such a pair therefore sees 0 and false.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One question of the GetDataQuestionAnswer reply, or a question/answer pair of an order's
 * detail screen. Serializable because the list travels to OrderActivity as questionAnswerList.
 */
public class QuestionAnswer implements Serializable {

    /**
     * A reference type: callers compare it with equals(). Rows built by the two-argument
     * constructor leave it null.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * In the reply a JSON array text of Answer objects; on the detail screens the answer
     * text of the order.
     */
    @Expose
    @SerializedName("answers")
    private String answers;
    /**
     * Plain int codes, not checked here; a missing key gives 0.
     */
    @Expose
    @SerializedName("quesTypeId")
    private int quesTypeId;
    @Expose
    @SerializedName("generalTypeId")
    private int generalTypeId;
    /**
     * When a reply omits the key, required defaults to false.
     */
    @Expose
    @SerializedName("isRequired")
    private boolean isRequired;
    /**
     * Like the other ints, this is 0 when the key is missing or the row comes from the
     * two-argument constructor.
     */
    @Expose
    @SerializedName("callBackTableId")
    private int callBackTableId;
    @Expose
    @SerializedName("isUserActive")
    private boolean isUserActive;

    /**
     * The detail screens' pair of question title and answer text; every other field stays at its default.
     */
    public QuestionAnswer(String title, String answers) {
        this.title = title;
        this.answers = answers;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAnswers() {
        return answers;
    }

    public int getQuesTypeId() {
        return quesTypeId;
    }

    public int getGeneralTypeId() {
        return generalTypeId;
    }

    public boolean getIsRequired() {
        return isRequired;
    }

    public int getCallBackTableId() {
        return callBackTableId;
    }

    public boolean isUserActive() {
        return isUserActive;
    }
}
