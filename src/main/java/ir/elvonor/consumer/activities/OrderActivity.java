/*
 * Runs a paged questionnaire: it turns a serialized list of questions into ViewPager pages, lets
 * the user move through them with branching Next and Previous buttons, and posts the collected
 * answers as a pre-order to a web service. onCreate builds per-page lists (layouts, question
 * titles, parsed answers) and resultMessagesArray, indexed by page, which the Next handler, the
 * Previous handler and the page-change listener all read and rewrite. The adapter computes each
 * page's answer when Next is pressed. On the last page every slot marked as asked is flattened
 * into a JSON array and sent through insertPreOrder. A reply with return value 1, checked in
 * generateDataList, opens PreFactorViewActivity with the intent's extras forwarded and closes this
 * screen.
 */
package ir.elvonor.consumer.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.adapter.OrderPagerAdapter;
import ir.elvonor.consumer.classes.Answer;
import ir.elvonor.consumer.classes.CreatePageDetailsFile;
import ir.elvonor.consumer.classes.GeneratePageGuide;
import ir.elvonor.consumer.classes.Order;
import ir.elvonor.consumer.classes.QuestionAnswer;
import ir.elvonor.consumer.classes.ResultMessage;
import ir.elvonor.consumer.intefaces.PreRegisterService;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private RippleView btnPrevious;
    private TextView tvNext, tvPrevious;

    /**
     * Holds one layout id per question, all R.layout.order_page. Its length is the page count and
     * bounds every index into resultMessagesArray, the dots and the branching loops.
     */
    private int[] layouts;
    /**
     * Set to the page index each time a page is selected.
     */
    private int preposition = 0;

    /**
     * Request code matched in onActivityResult; results with any other code are not passed on.
     */
    private static final int ADD_ADDRESS_REQUEST = 50;

    /**
     * Answer state per page, indexed like the pager. Slot i holds what the Next handler and the
     * adapter recorded for page i: the asked flag, the next and previous question ids, and the
     * typed answer values read at submission.
     */
    public ResultMessage[] resultMessagesArray;
    /**
     * Next-question id that the Previous handler copies from the page it returns to. The Next
     * handler passes it into the ResultMessage it seeds on the destination page.
     */
    private int nqid;
    private OrderPagerAdapter orderPagerAdapter;
    /**
     * Filled only while building the submission, from type 3 and type 9 answers. Both stay 0 if no
     * such page was asked, and a serviceTypeId of 0 is sent as 1.
     */
    private int serviceTypeId, brandId;
    /**
     * Taken from the last asked type 4 answer during submission; stays empty otherwise.
     */
    private String consumerDescription = "";
    /**
     * Parallel to the pages: entry i holds the title of question i, and the matching answerList
     * entry holds its Gson-parsed answers.
     */
    private ArrayList<String> questionList = new ArrayList<>();
    private ArrayList<ArrayList<Answer>> answerList = new ArrayList<>();


    /**
     * Last instance created, assigned in onCreate. It is null until the first onCreate runs and is
     * not cleared when the activity finishes.
     */
    private static OrderActivity orderActivity;
    public static OrderActivity getInstance() {
        return orderActivity;
    }



    /**
     * Reads the question list from the extras, builds the pages and their state, then wires the
     * page listener and the Previous, Next, Back and Close buttons. requireNonNull throws if the
     * intent carries no extras, and a missing questionAnswerList makes the later size call fail.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(this, R.mipmap.ic_bg_qa));

        // Pan mode keeps the window from resizing when the keyboard opens, and the hidden state
        // keeps the keyboard closed when the screen starts.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Published before the views are wired, so getInstance returns this screen from here on.
        orderActivity = this;

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnPrevious = findViewById(R.id.btn_previous);
        tvPrevious = findViewById(R.id.tv_previous);
        RippleView btnNext = findViewById(R.id.btn_next);
        tvNext = findViewById(R.id.tv_next);

        new GeneratePageGuide(new CreatePageDetailsFile(this).CreatePageDetails(getClass().getName(),
                "صفحه ثبت سفارش",true),this);

        // The cast is unchecked. The extra must be an ArrayList of QuestionAnswer, and its order
        // defines the page order.
        final ArrayList<QuestionAnswer> questionAnswerList = (ArrayList<QuestionAnswer>) Objects.requireNonNull(getIntent().getExtras()).getSerializable("questionAnswerList");

        ArrayList<Integer> integerArrayList = new ArrayList<>();
        // A limit equal to the question count keeps every page alive, so answers entered on a page
        // survive moving away from it and back.
        viewPager.setOffscreenPageLimit(questionAnswerList.size());

        // Each question adds one entry to integerArrayList, questionList and answerList, keeping
        // all three aligned with the page index. getAnswers returns a JSON string that Gson parses
        // into a list of Answer.
        for (QuestionAnswer model : questionAnswerList) {

            integerArrayList.add(R.layout.order_page);
            questionList.add(model.getTitle());

            Gson gson = new Gson();
            ArrayList<Answer> answerArrayList = gson.fromJson(model.getAnswers(), new TypeToken<ArrayList<Answer>>() {
            }.getType());

            answerList.add(answerArrayList);

        }

        // Converts the Integer list to an int array; with three questions, layouts becomes three
        // copies of R.layout.order_page.
        Integer[] values = integerArrayList.toArray(new Integer[0]);
        layouts = ArrayUtils.toPrimitive(values);
        resultMessagesArray = new ResultMessage[layouts.length];
        // Arrays.fill stores one shared ResultMessage(0, 0) in every slot. A slot gets its own
        // object only when the Next handler assigns a new ResultMessage to it.
        Arrays.fill(resultMessagesArray, new ResultMessage(0, 0));

        // adding bottom dots
        addBottomDots(0);

        // The adapter receives the same lists and layouts, so its page positions match the indices
        // used in this class.
        orderPagerAdapter = new OrderPagerAdapter(this, getIntent(), questionAnswerList, questionList, answerList, layouts);
        viewPager.setAdapter(orderPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the dot row with the newly selected page highlighted.
                addBottomDots(position);

                // The last-page test comes first. With a single question, page 0 shows "end", and
                // Previous shows on the last page unless it is page 0.
                if (position == layouts.length - 1) {
                    tvNext.setText(getString(R.string.end));
                    btnPrevious.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                } else if (position == 0) {
                    tvNext.setText(getString(R.string.next));
                    btnPrevious.setVisibility(View.INVISIBLE);
                } else {
                    tvNext.setText(getString(R.string.next));
                    btnPrevious.setVisibility(View.VISIBLE);
                }

                // For question types 3 and 9, the adapter's selected answer and next-question id
                // are restored from the slot of the page being shown. For type 14 the first parsed
                // answer becomes the selection, which requires that question to have at least one
                // answer.
                if (questionAnswerList.get(position).getQuesTypeId() == 3 || questionAnswerList.get(position).getQuesTypeId() == 9) {
                    orderPagerAdapter.setSelectedId(resultMessagesArray[position].getAnswerId());
                    orderPagerAdapter.setNextQuestionId(resultMessagesArray[position].getNextQuestionId());
               } else if (questionAnswerList.get(position).getQuesTypeId() == 14) {
                    // set default selected answer
                    orderPagerAdapter.setSelectedId(answerList.get(position).get(0).getAnswerId());
                }
                preposition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {}

        });


        // Steps back along the path actually taken, not simply to the previous index. The button
        // is invisible on page 0, so the handler runs from page 1 onward, where currentItem - 1 is
        // a valid index.
        btnPrevious.setOnClickListener(view -> {

            if (viewPager.getCurrentItem() >= 0) {

                int nextItem = viewPager.getCurrentItem() - 1;
                // If the current slot's previous question id is not the id of the page just
                // before, the loop walks backward. It clears the asked flag on each page,
                // including the one it stops at, until it finds the page with that id; that page
                // becomes the target and nqid takes its next-question id. Example with ids 10, 11,
                // 12, on page 2 with previous id 10: page 1 is cleared and passed, then page 0 is
                // cleared and chosen. If no id matches, only the flags are cleared and the target
                // stays one page back.
                if (!resultMessagesArray[viewPager.getCurrentItem()].getPrevQuestionId().equals(questionAnswerList.get(viewPager.getCurrentItem() - 1).getId())) {
                    for (int i = viewPager.getCurrentItem() - 1; i >= 0; i--) {
                        resultMessagesArray[i].setIsAsked(false);
                        if (questionAnswerList.get(i).getId().equals(resultMessagesArray[viewPager.getCurrentItem()].getPrevQuestionId())) {

                            nextItem = i;
                            nqid = resultMessagesArray[i].getNextQuestionId();
                            break;
                        }
                    }
                }else {
                    // The direct predecessor is the target. Its asked flag is cleared, so it no
                    // longer counts toward submission unless answered again.
                    resultMessagesArray[nextItem].setIsAsked(false);
                }
                viewPager.setCurrentItem(nextItem);
            }


        });

        // Hidden at start because setting the adapter does not fire onPageSelected for page 0.
        btnPrevious.setVisibility(View.INVISIBLE);

        // Asks the adapter for the current page's answer, then either advances along the branch
        // or, on the last page, submits. Required questions must pass validation first. Optional
        // questions skip it and go straight to the same navigation and submission steps.
        btnNext.setOnClickListener(v -> {

            ResultMessage resultMessage = new ResultMessage();
            // The previous-question id already stored for this page is carried onto the fresh
            // result returned by the adapter.
            int prevQuestionId = resultMessagesArray[viewPager.getCurrentItem()].getPrevQuestionId();
            // getAnswerResult receives the question type, question id, page index and general type
            // id of the current page.
            resultMessage = orderPagerAdapter.getAnswerResult(questionAnswerList.get(viewPager.getCurrentItem()).getQuesTypeId(),
                    questionAnswerList.get(viewPager.getCurrentItem()).getId(), viewPager.getCurrentItem(), questionAnswerList.get(viewPager.getCurrentItem()).getGeneralTypeId());
            resultMessage.setPrevQuestionId(prevQuestionId);

            int currentItem = viewPager.getCurrentItem();

            // For a required question, getErrorResult returning true lets the flow continue. False
            // shows the result's error message in a red ChocoBar and stays on the page.
            if (questionAnswerList.get(viewPager.getCurrentItem()).getIsRequired()) {
                if (resultMessage.getErrorResult()) {
                    if (resultMessagesArray[viewPager.getCurrentItem()] != null) {

                        // The default target is the next index. Reaching layouts.length means the
                        // current page is the last one, so the answers are submitted instead.
                        int nextItem = viewPager.getCurrentItem() + 1;
                        if (nextItem < layouts.length) {

                            // A non-zero next-question id jumps forward to the page with that id,
                            // and each page passed over gets a fresh ResultMessage, dropping any
                            // answer recorded there. Example with ids 10, 11, 12, 13 and next id
                            // 12 on page 0: slot 1 is reset and the target becomes page 2. If no
                            // page matches, every later slot is reset and the target stays current
                            // + 1.
                            if (resultMessagesArray[viewPager.getCurrentItem()].getNextQuestionId() != 0) {
                                for (int i = viewPager.getCurrentItem() + 1; i < layouts.length; i++) {
                                    if (questionAnswerList.get(i).getId().equals(resultMessagesArray[viewPager.getCurrentItem()].getNextQuestionId())) {
                                        nextItem = i;
                                        break;
                                    } else {
                                        resultMessagesArray[i] = new ResultMessage();
                                    }
                                }
                            }

                            // The destination slot is replaced with a ResultMessage built from the
                            // current question's id and nqid, and the pager animates to it.
                            resultMessagesArray[nextItem] = new ResultMessage(questionAnswerList.get(currentItem).getId(), nqid);
                            viewPager.setCurrentItem(nextItem, true);

                        } else {

                            int answerId;
                            JSONArray jsonArrayData = new JSONArray();
                            JSONObject jsonObjectData;

                            // Each slot whose asked flag is set contributes entries of the form
                            // questionId, answerId, answerText, chosen by its question type. Slots
                            // with other types, or not asked, add nothing, and slot order fixes
                            // the order in the array.
                            for (ResultMessage item : resultMessagesArray) {

                                if (item.getIsAsked()) {
                                    switch (item.getQuestionTypeId()) {
                                        case 2:

                                            // Type 2 emits one entry per value in
                                            // getAnswerMultiPos, using each value as the answer
                                            // id. An empty array adds no entry for that question.
                                            for (int answerCode : item.getAnswerMultiPos()) {
                                                answerId = answerCode;
                                                try {
                                                    jsonObjectData = new JSONObject();
                                                    jsonObjectData.put("questionId", item.getQuestionId());
                                                    jsonObjectData.put("answerId", answerId);
                                                    jsonObjectData.put("answerText", "");
                                                    jsonArrayData.put(jsonObjectData);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        case 13:

                                            try {
                                                jsonObjectData = new JSONObject();
                                                jsonObjectData.put("questionId", item.getQuestionId());
                                                jsonObjectData.put("answerId",  0);
                                                // Type 13 sends the date and time joined by one
                                                // space as text, with answer id 0.
                                                jsonObjectData.put("answerText", item.getDate() + " " +item.getTime());
                                                jsonArrayData.put(jsonObjectData);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 1:
                                        // Types 1 and 14 send the stored answer id with empty
                                        // text.
                                        case 14:

                                            try {
                                                jsonObjectData = new JSONObject();
                                                jsonObjectData.put("questionId", item.getQuestionId());
                                                jsonObjectData.put("answerId", item.getAnswerId());
                                                jsonObjectData.put("answerText", "");
                                                jsonArrayData.put(jsonObjectData);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 3:

                                            try {
                                                jsonObjectData = new JSONObject();
                                                jsonObjectData.put("questionId", item.getQuestionId());
                                                jsonObjectData.put("answerId", item.getAnswerId());
                                                jsonObjectData.put("answerText", "");
                                                jsonArrayData.put(jsonObjectData);
                                                // Besides its entry, type 3 sets serviceTypeId from
                                                // the adapter. With several type 3 pages, the last
                                                // one in slot order wins.
                                                serviceTypeId = orderPagerAdapter.getServiceTypeId();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 9:

                                            try {
                                                jsonObjectData = new JSONObject();
                                                jsonObjectData.put("questionId", item.getQuestionId());
                                                jsonObjectData.put("answerId", item.getAnswerId());
                                                jsonObjectData.put("answerText", "");
                                                jsonArrayData.put(jsonObjectData);
                                                // Type 9 likewise sets brandId from the adapter, and
                                                // the last asked one wins.
                                                brandId = orderPagerAdapter.getBerandId();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 5:
                                        // Types 5 and 6 send the free text with answer id 0.
                                        case 6:

                                            try {
                                                jsonObjectData = new JSONObject();
                                                jsonObjectData.put("questionId", item.getQuestionId());
                                                jsonObjectData.put("answerId", 0);
                                                jsonObjectData.put("answerText", item.getAnswerString());
                                                jsonArrayData.put(jsonObjectData);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 4:

                                            try {
                                                jsonObjectData = new JSONObject();
                                                jsonObjectData.put("questionId", item.getQuestionId());
                                                jsonObjectData.put("answerId", 0);
                                                jsonObjectData.put("answerText", item.getAnswerString());
                                                jsonArrayData.put(jsonObjectData);
                                                // Type 4 also keeps its text as consumerDescription,
                                                // which goes to the pre-order call as a separate
                                                // argument.
                                                consumerDescription = item.getAnswerString();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 8:

                                            try {
                                                jsonObjectData = new JSONObject();
                                                jsonObjectData.put("questionId", item.getQuestionId());
                                                jsonObjectData.put("answerId", 0);
                                                // Type 8 sends only the time as text; type 7 below
                                                // sends only the date.
                                                jsonObjectData.put("answerText", item.getTime());
                                                jsonArrayData.put(jsonObjectData);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;

                                        case 7:

                                            try {
                                                jsonObjectData = new JSONObject();
                                                jsonObjectData.put("questionId", item.getQuestionId());
                                                jsonObjectData.put("answerId", 0);
                                                jsonObjectData.put("answerText", item.getDate());
                                                jsonArrayData.put(jsonObjectData);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                    }
                                }
                            }

                            // Nothing is sent when no asked slot produced an entry, and no message
                            // is shown in that case.
                            if (jsonArrayData.length() > 0) {
                                // An offline device gets a red message instead of the request.
                                if (isInternetOn(this)) {

                                    String serviceAnswer = jsonArrayData.toString();
                                    // User, mobile, city and menu values come from the launching
                                    // intent's extras. getInt and getLong return 0 when a key is
                                    // missing.
                                    long userId = Objects.requireNonNull(getIntent().getExtras()).getLong("UserId");
                                    String mobile = getIntent().getStringExtra("MobileNumber");
                                    int cityId = Objects.requireNonNull(getIntent().getExtras()).getInt("CityId");

                                    int menuId = Objects.requireNonNull(getIntent().getExtras()).getInt("ServiceTypeId");

                                    int serviceType = 0;
                                    // A serviceTypeId of 0, meaning no asked type 3 page set it,
                                    // is sent as 1.
                                    if (serviceTypeId == 0) {
                                        serviceType = 1;
                                    } else {
                                        serviceType = serviceTypeId;
                                    }

                                    insertPreOrder(serviceAnswer, userId, mobile, cityId, menuId, serviceType, brandId, consumerDescription);
                                }
                                else {

                                    ChocoBar.builder()
                                            .setActivity(this)
                                            .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                            .setDuration(3000)
                                            .red()
                                            .show();
                                }
                            }
                        }

                    }
                } else {
                    ChocoBar.builder()
                            .setActivity(this)
                            .setActionText(resultMessage.getErrorMessage())
                            .setDuration(3000)
                            .red()
                            .show();
                }

            } else {

                // Same navigation and submission as the required branch, without checking the
                // adapter's result.
                if (resultMessagesArray[viewPager.getCurrentItem()] != null) {

                    int nextItem = viewPager.getCurrentItem() + 1;
                    if (nextItem < layouts.length) {

                        // Same forward jump as the required branch: passed-over slots are reset,
                        // and an id with no matching page resets every later slot.
                        if (resultMessagesArray[viewPager.getCurrentItem()].getNextQuestionId() != 0) {
                            for (int i = viewPager.getCurrentItem() + 1; i < layouts.length; i++) {
                                if (questionAnswerList.get(i).getId().equals(resultMessagesArray[viewPager.getCurrentItem()].getNextQuestionId())) {
                                    nextItem = i;
                                    break;
                                } else {
                                    resultMessagesArray[i] = new ResultMessage();
                                }
                            }
                        }

                        // Seeds the destination slot from the current question id and nqid, then
                        // animates to it.
                        resultMessagesArray[nextItem] = new ResultMessage(questionAnswerList.get(currentItem).getId(), nqid);
                        viewPager.setCurrentItem(nextItem, true);
                    } else {

                        int answerId;

                        JSONArray jsonArrayData = new JSONArray();
                        JSONObject jsonObjectData;

                        // Builds the same JSON entries from the asked slots as the required
                        // branch, with the same updates to serviceTypeId, brandId and
                        // consumerDescription.
                        for (ResultMessage item : resultMessagesArray) {

                            if (item.getIsAsked()) {
                                switch (item.getQuestionTypeId()) {
                                    case 2:

                                        for (int answerCode : item.getAnswerMultiPos()) {
                                            answerId = answerCode;
                                            try {
                                                jsonObjectData = new JSONObject();
                                                jsonObjectData.put("questionId", item.getQuestionId());
                                                jsonObjectData.put("answerId", answerId);
                                                jsonObjectData.put("answerText", "");
                                                jsonArrayData.put(jsonObjectData);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        break;
                                    case 13:

                                        try {
                                            jsonObjectData = new JSONObject();
                                            jsonObjectData.put("questionId", item.getQuestionId());
                                            jsonObjectData.put("answerId",  0);
                                            jsonObjectData.put("answerText", item.getDate() + " " +item.getTime());
                                            jsonArrayData.put(jsonObjectData);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 1:
                                    case 14:

                                        try {
                                            jsonObjectData = new JSONObject();
                                            jsonObjectData.put("questionId", item.getQuestionId());
                                            jsonObjectData.put("answerId", item.getAnswerId());
                                            jsonObjectData.put("answerText", "");
                                            jsonArrayData.put(jsonObjectData);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 3:

                                        try {
                                            jsonObjectData = new JSONObject();
                                            jsonObjectData.put("questionId", item.getQuestionId());
                                            jsonObjectData.put("answerId", item.getAnswerId());
                                            jsonObjectData.put("answerText", "");
                                            jsonArrayData.put(jsonObjectData);
                                            serviceTypeId = orderPagerAdapter.getServiceTypeId();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 9:

                                        try {
                                            jsonObjectData = new JSONObject();
                                            jsonObjectData.put("questionId", item.getQuestionId());
                                            jsonObjectData.put("answerId", item.getAnswerId());
                                            jsonObjectData.put("answerText", "");
                                            jsonArrayData.put(jsonObjectData);
                                            brandId = orderPagerAdapter.getBerandId();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 5:
                                    case 6:

                                        try {
                                            jsonObjectData = new JSONObject();
                                            jsonObjectData.put("questionId", item.getQuestionId());
                                            jsonObjectData.put("answerId", 0);
                                            jsonObjectData.put("answerText", item.getAnswerString());
                                            jsonArrayData.put(jsonObjectData);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 4:

                                        try {
                                            jsonObjectData = new JSONObject();
                                            jsonObjectData.put("questionId", item.getQuestionId());
                                            jsonObjectData.put("answerId", 0);
                                            jsonObjectData.put("answerText", item.getAnswerString());
                                            jsonArrayData.put(jsonObjectData);
                                            consumerDescription = item.getAnswerString();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 8:

                                        try {
                                            jsonObjectData = new JSONObject();
                                            jsonObjectData.put("questionId", item.getQuestionId());
                                            jsonObjectData.put("answerId", 0);
                                            jsonObjectData.put("answerText", item.getTime());
                                            jsonArrayData.put(jsonObjectData);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 7:

                                        try {
                                            jsonObjectData = new JSONObject();
                                            jsonObjectData.put("questionId", item.getQuestionId());
                                            jsonObjectData.put("answerId", 0);
                                            jsonObjectData.put("answerText", item.getDate());
                                            jsonArrayData.put(jsonObjectData);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }

                            }
                        }

                        // Submits only if at least one entry was built and a network is connected.
                        if (jsonArrayData.length() > 0) {
                            if (isInternetOn(this)) {

                                String serviceAnswer = jsonArrayData.toString();
                                long userId = Objects.requireNonNull(getIntent().getExtras()).getLong("UserId");
                                String mobile = getIntent().getStringExtra("MobileNumber");
                                int cityId = Objects.requireNonNull(getIntent().getExtras()).getInt("CityId");

                                int menuId = Objects.requireNonNull(getIntent().getExtras()).getInt("ServiceTypeId");

                                int serviceType = 0;
                                // The 0-to-1 default for the service type applies here as well.
                                if (serviceTypeId == 0) {
                                    serviceType = 1;
                                } else {
                                    serviceType = serviceTypeId;
                                }

                                insertPreOrder(serviceAnswer, userId, mobile, cityId, menuId, serviceType, brandId, consumerDescription);

                            } else {

                                ChocoBar.builder()
                                        .setActivity(this)
                                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                                        .setDuration(3000)
                                        .red()
                                        .show();
                            }
                        }
                    }

                }
            }
        });


        RippleView btnBack = findViewById(R.id.btn_back);
        // The button disables itself and re-enables after 3000 ms through a Handler bound to the
        // main thread's looper, so taps in that window are ignored.
        btnBack.setOnClickListener(v -> {

            btnBack.setEnabled(false);

            new Handler().postDelayed(() -> btnBack.setEnabled(true),3000);

            // Leaves through the normal back handling, which finishes this activity.
            onBackPressed();
        });

        RippleView btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> {

            btnClose.setEnabled(false);

            new Handler().postDelayed(() -> btnClose.setEnabled(true),3000);


            // Close also finishes the SubMenuActivity instance if one is registered, then leaves
            // this screen the same way as Back.
            if (SubMenuActivity.getInstance() != null) {
                SubMenuActivity.getInstance().finish();
            }

            onBackPressed();

        });

    }

    /**
     * Rebuilds the dot row on every call: one bullet TextView per page in the first inactive
     * color, then the current page's dot in the first active color. currentPage must be below
     * layouts.length, and the length check keeps an empty page list from indexing into the array.
     */
    private void addBottomDots(int currentPage) {
        TextView textView[] = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // Clearing first keeps the row from growing on repeated calls.
        dotsLayout.removeAllViews();
        for (int i = 0; i < textView.length; i++) {
            textView[i] = new TextView(this);
            textView[i].setText(Html.fromHtml("&#8226;"));
            textView[i].setTextSize(35);
            textView[i].setTextColor(colorsInactive[0]);
            dotsLayout.addView(textView[i]);
        }

        if (textView.length > 0)
            textView[currentPage].setTextColor(colorsActive[0]);
    }

    /**
     * Passes to the adapter only successful ADD_ADDRESS_REQUEST results that carry a
     * personalAddressList extra. Anything else stops after the superclass call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_ADDRESS_REQUEST && resultCode == RESULT_OK) {

            if (data != null && data.hasExtra("personalAddressList")) {
                orderPagerAdapter.onActivityResult(requestCode, resultCode, data);

            }
        }
    }

    /**
     * Reports whether the active network is connected; a null active network gives false. Any
     * exception while querying also gives false, after printing the trace and showing a red
     * connection-error message.
     */
    private boolean isInternetOn(Context context) {
        boolean isOn = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isOn = activeNetwork != null && activeNetwork.isConnected();
        }catch (Exception e){

            e.printStackTrace();

            ChocoBar.builder()
                    .setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }

        return isOn;
    }

    /**
     * Shows a progress dialog the user cannot dismiss, then posts the answers and order fields
     * asynchronously through a Retrofit service. With Retrofit on Android the callbacks run on the
     * main thread, so they can update the UI directly.
     */
    private void insertPreOrder(String serviceAnswer, long userId, String mobile, int cityId, int menuId, int subMenuId, int brandId, String description) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ...Set the custom layout to this dialog
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);

        dialog.show();

        // These three strings are passed to sendParameters as its last three arguments.
        String uUrl = "YOUR_SERVICE_USERNAME";
        String pUrl = "YOUR_SERVICE_PASSWORD";
        String mainConStr = "MainConStr";

        PreRegisterService service = RetrofitClientInstance.
                getRetrofitInstance().create(PreRegisterService.class);

        // subMenuId receives the serviceType that the Next handler derived from serviceTypeId.
        Call<List<Order>> call = service.sendParameters(serviceAnswer, userId, mobile, cityId,
                menuId, subMenuId, brandId, description, uUrl, pUrl, mainConStr);

        call.enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(@NonNull Call<List<Order>> call, @NonNull Response<List<Order>> response) {

                // Both callbacks dismiss the dialog first. A response with a body goes to
                // generateDataList. Retrofit leaves the body null for unsuccessful HTTP codes, and
                // that case shows a red message.
                dialog.dismiss();
                if (response.body() != null) {

                    generateDataList(response.body());

                } else {

                    ChocoBar.builder()
                            .setActivity(OrderActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Order>> call, @NonNull Throwable t) {

                // A transport failure prints the trace and shows a short toast.
                dialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The result code comes from the last Order in the list, because each iteration overwrites it.
     * An empty list leaves 0, which takes the error branch.
     */
    private void generateDataList(List<Order> orderList) {

        int returnValue = 0;
        for (Order item : orderList) {
            returnValue = item.getReturnValue();
        }

        // Only 1 counts as success. It shows a green message, opens PreFactorViewActivity with the
        // user, city, menu and display extras copied from this intent plus the order list, and
        // finishes this activity so Back does not return to the questionnaire. Any other value is
        // shown after "Error Number : ".
        if (returnValue == 1) {

            ChocoBar.builder()
                    .setActivity(this)
                    .setActionText(getResources().getString(R.string.action_update_success))
                    .setDuration(3000)
                    .green()
                    .show();

            Intent intent = new Intent(this, PreFactorViewActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", Objects.requireNonNull(getIntent().getExtras()).getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            intent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            intent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            intent.putExtra("Title", getIntent().getStringExtra("Title"));
            intent.putExtra("MasterTitle", getIntent().getStringExtra("MasterTitle"));
            intent.putExtra("Pic", getIntent().getStringExtra("Pic"));

            Bundle args = new Bundle();
            // The list is cast to Serializable for the Bundle. The cast throws ClassCastException
            // if the concrete list type does not implement it.
            args.putSerializable("orderList", (Serializable) orderList);
            intent.putExtras(args);

            startActivity(intent);

            // Replaces the default transition with the enter and exit animations.
            overridePendingTransition(R.anim.enter, R.anim.exit);

            finish();

        } else {

            ChocoBar.builder()
                    .setActivity(this)
                    .setActionText("Error Number : " + returnValue)
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Sets immersive mode with the navigation bar hidden. Only these two flags are passed, so any
     * other system UI flags are replaced.
     */
    private void hideSystemUI() {
        // Enables regular immersive mode and hides the nav bar.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    /**
     * On each touch-down, if an EditText holds focus and the raw touch point falls outside its
     * global visible rectangle, focus is cleared and the keyboard hidden. The event is always
     * passed to super afterwards, so normal dispatch continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {

                    view.clearFocus();
                    hideKeyboard(view);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the soft keyboard for the view's window. requireNonNull throws if the input method
     * service is unavailable.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
