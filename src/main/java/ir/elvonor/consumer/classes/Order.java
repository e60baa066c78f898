/*
 * Data holder whose fields describe one request, exchanged as JSON through Gson, with each field
 * marked @Expose and mapped to a @SerializedName key. Five constructors each fill a different
 * subset of fields through the setters and leave the rest at the Java defaults 0, 0.0, false or
 * null. Gson instead fills the fields directly from whatever keys the JSON carries. No method
 * validates or derives a value, so which getters return real data depends on how the instance was
 * built. Serializable lets whole instances be written as Java bytes.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so only the String fields can be null. For a numeric
 * field, a JSON null or a missing key leaves its default of 0 or false in place.
 */
public class Order implements Serializable {

    @Expose
    @SerializedName("questionId")
    private int questionId;
    /**
     * price is an int, while purchasePrice and elvonorSaraCreditAmount are long and suggestedCost
     * is a float. A JSON number beyond int range makes Gson fail to parse price.
     */
    @Expose
    @SerializedName("price")
    private int price;
    /**
     * requestId is a long, and requestNo is kept as a separate String. Every constructor except
     * Order(int) sets both of them.
     */
    @Expose
    @SerializedName("requestId")
    private long requestId;
    @Expose
    @SerializedName("requestNo")
    private String requestNo;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("statusId")
    private int statusId;
    @Expose
    @SerializedName("statusTitle")
    private String statusTitle;
    @Expose
    @SerializedName("suggestionQty")
    private int suggestionQty;
    @Expose
    @SerializedName("dateAndTime")
    private String dateAndTime;
    /**
     * questionTitle, questionTypeId and answer are set by the first, third and fourth
     * constructors, never by the second.
     */
    @Expose
    @SerializedName("questionTitle")
    private String questionTitle;
    @Expose
    @SerializedName("answer")
    private String answer;
    @Expose
    @SerializedName("rootServiceType")
    private String rootServiceType;
    /**
     * techLogo and techId are set by the second, third and fourth constructors; techName only by
     * the third and fourth.
     */
    @Expose
    @SerializedName("techLogo")
    private String techLogo;
    /**
     * returnValue is the only field the one-argument constructor sets. The first constructor also
     * sets it, and the other three leave it at 0.
     */
    @Expose
    @SerializedName("returnValue")
    private int returnValue;
    @Expose
    @SerializedName("techId")
    private int techId;
    @Expose
    @SerializedName("questionTypeId")
    private int questionTypeId;
    @Expose
    @SerializedName("generalTypeId")
    private int generalTypeId;
    @Expose
    @SerializedName("techs")
    private String techs;
    /**
     * isHc is set only by the second and third constructors and stays false otherwise.
     */
    @Expose
    @SerializedName("isHc")
    private boolean isHc;
    @Expose
    @SerializedName("techName")
    private String techName;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * A float keeps every whole number exactly only up to 2^24 = 16,777,216. Above that, values
     * round: 16,777,217 is stored as 16,777,216.
     */
    @Expose
    @SerializedName("technicianScore")
    private float technicianScore;
    @Expose
    @SerializedName("suggestedCost")
    private float suggestedCost;
    /**
     * modifiedDate and modifiedTime are separate strings set by the third and fourth constructors.
     * dateAndTime is another date string, set by the second, third and fourth.
     */
    @Expose
    @SerializedName("modifiedDate")
    private String modifiedDate;
    @Expose
    @SerializedName("modifiedTime")
    private String modifiedTime;
    /**
     * purchasePrice is filled only by the first constructor, where it is set last. Each setter
     * only assigns, so that order changes nothing.
     */
    @Expose
    @SerializedName("purchasePrice")
    private long purchasePrice;
    @Expose
    @SerializedName("isElvonorSaraConsumer")
    private boolean isElvonorSaraConsumer;
    /**
     * The three ElvonorSara fields and requestTypeId are filled only by the third constructor.
     */
    @Expose
    @SerializedName("elvonorSaraCreditAmount")
    private long elvonorSaraCreditAmount;
    @Expose
    @SerializedName("elvonorSaraDiscountCode")
    private String elvonorSaraDiscountCode;
    @Expose
    @SerializedName("requestTypeId")
    private int requestTypeId;
    /**
     * serviceType is set only by the second constructor.
     */
    @Expose
    @SerializedName("serviceType")
    private String serviceType;


    /**
     * The only constructor that sets questionId, rootServiceType, techs, generalTypeId and
     * purchasePrice. It leaves title, the status fields, the tech fields and the date fields at
     * null or 0. purchasePrice is the third argument but the last field set.
     */
    public Order(int questionId, int price, long purchasePrice, long requestId, String requestNo, String questionTitle, String answer, String rootServiceType, int returnValue, String techs, int questionTypeId, int generalTypeId) {
        this.setQuestionId(questionId);
        this.setPrice(price);
        this.setRequestId(requestId);
        this.setRequestNo(requestNo);
        this.setQuestionTitle(questionTitle);
        this.setAnswer(answer);
        this.setRootServiceType(rootServiceType);
        this.setReturnValue(returnValue);
        this.setTechs(techs);
        this.setQuestionTypeId(questionTypeId);
        this.setGeneralTypeId(generalTypeId);
        this.setPurchasePrice(purchasePrice);
    }

    /**
     * The only constructor that sets statusId, statusTitle, suggestionQty and serviceType. It
     * shares the int price with the first constructor and leaves questionTitle, answer, techName
     * and the modified date and time null.
     */
    public Order(long requestId, String requestNo, String title, int statusId, String statusTitle, int suggestionQty, int price, String dateAndTime, String techLogo, int techId, boolean isHc, String serviceType) {
        this.setRequestId(requestId);
        this.setRequestNo(requestNo);
        this.setTitle(title);
        this.setStatusId(statusId);
        this.setStatusTitle(statusTitle);
        this.setSuggestionQty(suggestionQty);
        this.setPrice(price);
        this.setDateAndTime(dateAndTime);
        this.setTechLogo(techLogo);
        this.setTechId(techId);
        this.setIsHc(isHc);
        this.setServiceType(serviceType);
    }

    /**
     * The widest constructor, with twenty arguments. It is the only one that sets description,
     * technicianScore, suggestedCost, the ElvonorSara values and requestTypeId. price stays 0
     * here; the float suggestedCost is filled instead.
     */
    public Order(long requestId, String requestNo, String title, float suggestedCost, String techName, int techId, String techLogo, String description, float technicianScore, boolean isHc, String dateAndTime, String modifiedDate, String modifiedTime, String questionTitle, int questionTypeId, String answer, boolean isElvonorSaraConsumer, long elvonorSaraCreditAmount, String elvonorSaraDiscountCode, int requestTypeId) {
        this.setTitle(title);
        this.setRequestId(requestId);
        this.setRequestNo(requestNo);
        this.setTechLogo(techLogo);
        this.setTechName(techName);
        this.setTechId(techId);
        this.setDescription(description);
        this.setTechnicianScore(technicianScore);
        this.setSuggestedCost(suggestedCost);
        this.setIsHc(isHc);
        this.setDateAndTime(dateAndTime);
        this.setModifiedDate(modifiedDate);
        this.setModifiedTime(modifiedTime);
        this.setQuestionTitle(questionTitle);
        this.setQuestionTypeId(questionTypeId);
        this.setAnswer(answer);
        this.setIsElvonorSaraConsumer(isElvonorSaraConsumer);
        this.setElvonorSaraCreditAmount(elvonorSaraCreditAmount);
        this.setElvonorSaraDiscountCode(elvonorSaraDiscountCode);
        this.setRequestTypeId(requestTypeId);
    }

    /**
     * Fills the same fields as the third constructor minus suggestedCost, description,
     * technicianScore, isHc, the ElvonorSara values and requestTypeId. Its arguments keep the
     * third constructor's order with those left out.
     */
    public Order(long requestId, String requestNo, String title, String techName, int techId, String techLogo, String dateAndTime, String modifiedDate, String modifiedTime, String questionTitle, int questionTypeId, String answer) {
        this.setRequestId(requestId);
        this.setRequestNo(requestNo);
        this.setTitle(title);
        this.setTechName(techName);
        this.setTechId(techId);
        this.setTechLogo(techLogo);
        this.setDateAndTime(dateAndTime);
        this.setModifiedDate(modifiedDate);
        this.setModifiedTime(modifiedTime);
        this.setQuestionTitle(questionTitle);
        this.setQuestionTypeId(questionTypeId);
        this.setAnswer(answer);
    }

    /**
     * Builds an object that carries only returnValue; requestId is 0 and every String is null.
     */
    public Order(int returnValue) {
        this.setReturnValue(returnValue);
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getRootServiceType() {
        return rootServiceType;
    }

    public void setRootServiceType(String rootServiceType) {
        this.rootServiceType = rootServiceType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public void setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
    }

    public int getSuggestionQty() {
        return suggestionQty;
    }

    public void setSuggestionQty(int suggestionQty) {
        this.suggestionQty = suggestionQty;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public String getTechLogo() {
        return techLogo;
    }

    public void setTechLogo(String techLogo) {
        this.techLogo = techLogo;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public int getTechId() {
        return techId;
    }

    public void setTechId(int techId) {
        this.techId = techId;
    }

    public int getQuestionTypeId() {
        return questionTypeId;
    }

    public void setQuestionTypeId(int questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public int getGeneralTypeId() {
        return generalTypeId;
    }

    public void setGeneralTypeId(int generalTypeId) {
        this.generalTypeId = generalTypeId;
    }

    public String getTechs() {
        return techs;
    }

    public void setTechs(String techs) {
        this.techs = techs;
    }

    public boolean getIsHc() {
        return isHc;
    }

    public void setIsHc(boolean isHc) {
        this.isHc = isHc;
    }

    public String getTechName() {
        return techName;
    }

    public void setTechName(String techName) {
        this.techName = techName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getTechnicianScore() {
        return technicianScore;
    }

    public void setTechnicianScore(float technicianScore) {
        this.technicianScore = technicianScore;
    }

    public float getSuggestedCost() {
        return suggestedCost;
    }

    public void setSuggestedCost(float suggestedCost) {
        this.suggestedCost = suggestedCost;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(long purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    /**
     * The getter is isElvonorSaraConsumer but the setter is setIsElvonorSaraConsumer, while Menu's
     * setter for the same flag is setElvonorSaraConsumer.
     */
    public boolean isElvonorSaraConsumer() {
        return isElvonorSaraConsumer;
    }

    public void setIsElvonorSaraConsumer(boolean elvonorSaraConsumer) {
        isElvonorSaraConsumer = elvonorSaraConsumer;
    }

    public long getElvonorSaraCreditAmount() {
        return elvonorSaraCreditAmount;
    }

    public void setElvonorSaraCreditAmount(long elvonorSaraCreditAmount) {
        this.elvonorSaraCreditAmount = elvonorSaraCreditAmount;
    }

    public String getElvonorSaraDiscountCode() {
        return elvonorSaraDiscountCode;
    }

    public void setElvonorSaraDiscountCode(String elvonorSaraDiscountCode) {
        this.elvonorSaraDiscountCode = elvonorSaraDiscountCode;
    }

    public int getRequestTypeId() {
        return requestTypeId;
    }

    public void setRequestTypeId(int requestTypeId) {
        this.requestTypeId = requestTypeId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
