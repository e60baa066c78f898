/*
 * Builds one questionnaire page per pager position for an order flow, picking the answer widget
 * from each question's type id and hiding the widget containers that type does not use. Widget
 * listeners record answers into per-page arrays (selectedid, nextQuestionId, the checked-id lists)
 * and into fields shared by all pages (date, time, counterValue, defaultaddressid, serviceTypeId,
 * brandId). getAnswerResult later checks one page's recorded answer. On success it stores a
 * ResultMessage and the next question id in the hosting OrderActivity's resultMessagesArray;
 * otherwise it returns a code-0 message. The date picker and the add-address screen report back
 * through pagerpos, the page that last opened them, and the host must pass its activity results to
 * onActivityResult for new addresses to appear.
 */
package ir.elvonor.consumer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.shawnlin.numberpicker.NumberPicker;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.activities.OrderActivity;
import ir.elvonor.consumer.activities.ParishActivity;
import ir.elvonor.consumer.classes.Answer;
import ir.elvonor.consumer.classes.CustomEditText;
import ir.elvonor.consumer.classes.DateConvert;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.MinMaxFilter;
import ir.elvonor.consumer.classes.PersonalAddress;
import ir.elvonor.consumer.classes.QAList;
import ir.elvonor.consumer.classes.QuestionAnswer;
import ir.elvonor.consumer.classes.RecyclerTouchListener;
import ir.elvonor.consumer.classes.ResultMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Serves as its own Persian date picker listener, so every date dialog opened by any page reports
 * to the same onDateSet; the time callback is kept empty.
 */
public class OrderPagerAdapter extends PagerAdapter implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Must be an Activity, and for getAnswerResult an OrderActivity, because the code casts it to
     * both to show dialogs, start the address screen and write results.
     */
    private Context mContext;
    /**
     * The question list, question titles and answer lists are indexed by page position, in
     * parallel with layouts, so each must hold at least layouts.length entries.
     */
    private ArrayList<QuestionAnswer> questionAnswerList;
    private ArrayList<String> questionList;
    private ArrayList<ArrayList<Answer>> answerList;
    /**
     * Its length is the page count and the size of every per-page array created in the
     * constructor.
     */
    private int[] layouts;
    /**
     * Shared by date pages and the date-time page: onDateSet writes a slash-separated date and
     * getAnswerResult case 13 overwrites it with the chosen picker day's converted form.
     */
    private String date = "";
    /**
     * Holds the picker of the most recently built date-time page, which getAnswerResult case 13
     * reads.
     */
    private NumberPicker npDate;
    private Intent mIntent;
    /**
     * Start of the chosen time slot, always five characters such as "16:00", which is the length
     * getAnswerResult checks.
     */
    private String time = "";

    /**
     * Chosen answer id per page; -1 means nothing chosen and makes getAnswerResult reject
     * single-choice, searchable and true/false pages.
     */
    private int[] selectedid;
    /**
     * Question id to jump to after each page, stored with the result; 0 is written wherever no
     * jump is chosen.
     */
    private int[] nextQuestionId;
    /**
     * Single value for all pages, set only by single-choice pages whose callback table is 1 and
     * reset to 0 by any other single-choice click.
     */
    private int serviceTypeId;
    /**
     * Single value for all pages, written by whichever searchable page was clicked last.
     */
    private int brandId;
    /**
     * View built for each position, kept so later callbacks can find that page's widgets;
     * destroyItem does not clear a slot, so the last view stays reachable.
     */
    private View[] mView;

    /**
     * The checked ids of each multiple-choice page, one slot per page.
     */
    private ArrayList<Integer>[] myIntegerCheckedIds;
    /**
     * String forms of the same checked ids; getAnswerResult uses only its size to decide whether
     * anything was checked.
     */
    private ArrayList<String>[] myCheckedIds;

    /**
     * Page that last opened a date dialog or the add-address screen; onDateSet, onActivityResult,
     * setSelectedId and setNextQuestionId all write into this page's slots.
     */
    private int pagerpos;
    /**
     * One value for all counter pages, so with several counter pages it holds whatever the last
     * edited or built one produced.
     */
    private String counterValue = "";

    /**
     * Ten display labels for the date-time page's picker, filled in instantiateItem; index i is i
     * days after the first listed day.
     */
    private String[] dateArray = new String[10];
    /**
     * Converted form of each entry in dateArray at the same index, in English digits, which is
     * what getAnswerResult case 13 submits.
     */
    private String[] latinDate = new String[10];

    /**
     * Request code for the add-address screen; onActivityResult ignores any other code.
     */
    private static final int ADD_ADDRESS_REQUEST = 50;
    /**
     * Chosen address id, shared by all address pages; -1 means none, and getAnswerResult case 3
     * rejects an address page while it stays -1.
     */
    private int defaultaddressid = -1;

    /**
     * Allocates every per-page array with one slot per layout; the checked-id list slots stay null
     * until a multiple-choice page is built.
     */
    public OrderPagerAdapter(Context mContext, Intent mIntent, ArrayList<QuestionAnswer> questionAnswerList, ArrayList<String> questionList, ArrayList<ArrayList<Answer>> answerList, int[] layouts) {
        this.mContext = mContext;
        this.mIntent = mIntent;
        this.questionAnswerList = questionAnswerList;
        this.questionList = questionList;
        this.answerList = answerList;
        this.layouts = layouts;
        mView = new View[layouts.length];
        selectedid = new int[layouts.length];
        nextQuestionId = new int[layouts.length];
        myIntegerCheckedIds = new ArrayList[layouts.length];
        myCheckedIds = new ArrayList[layouts.length];
        // Starts every page with no chosen answer, the -1 that getAnswerResult treats as
        // unanswered.
        Arrays.fill(selectedid, -1);
        Arrays.fill(nextQuestionId, 0);
    }

    /**
     * Inflates the layout for this position and configures it by question type; each branch sets
     * the visibility of the shared containers so only the widget for that type shows.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and then added explicitly, because the pager expects
        // instantiateItem to add the page view itself.
        View view = inflater.inflate(layouts[position], container, false);
        container.addView(view);

        ((TextView) view.findViewById(R.id.tv_question_title)).setText(questionList.get(position));

        // Type ids without a case leave the inflated layout as it is, and getAnswerResult returns
        // its default success message for ids it does not handle.
        switch (questionAnswerList.get(position).getQuesTypeId()) {
            // question without any visible answer widget
            case 1: {
                // Hides every container, the title included, so the page shows nothing to answer.
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.tv_question_title).setVisibility(View.GONE);
                view.findViewById(R.id.input_layout_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
            }
            break;
            // true / false
            case 14: {
                // Both icons are set before any choice: the left tick and the right transparent
                // icon start the switch on the left side.
                final StickySwitch ss = view.findViewById(R.id.swt_check);
                final TextView leftText = view.findViewById(R.id.tv_left_text);
                final TextView rightText = view.findViewById(R.id.tv_right_text);
                ss.setLeftIcon(AppCompatResources.getDrawable(mContext, R.drawable.tick_blue));
                ss.setRightIcon(AppCompatResources.getDrawable(mContext, R.drawable.ic_transparent));
                // Only a question with exactly two answers gets a visible switch; otherwise
                // selectedid stays -1 and getAnswerResult case 14 always asks for an answer.
                if (answerList.get(position).size() == 2) {

                    leftText.setText(answerList.get(position).get(0).getAnswerTitle());
                    rightText.setText(answerList.get(position).get(1).getAnswerTitle());
                    // The grey background marks "not yet chosen"; the first change turns it blue
                    // and records an answer.
                    ss.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_grey));
                    ss.setOnSelectedChangeListener((direction, text) -> {
                        ss.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_blue));
                        // Right maps to the second answer and left to the first, matching the
                        // labels set above, and the tick moves to the chosen side.
                        if (direction == StickySwitch.Direction.RIGHT) {
                            selectedid[position] = answerList.get(position).get(1).getAnswerId();
                            ss.setRightIcon(AppCompatResources.getDrawable(mContext, R.drawable.tick_blue));
                            // Uses the local getDrawable helper rather than AppCompatResources for
                            // the transparent icon.
                            ss.setLeftIcon(getDrawable(mContext, R.drawable.ic_transparent));
                        } else {
                            selectedid[position] = answerList.get(position).get(0).getAnswerId();
                            ss.setRightIcon(getDrawable(mContext, R.drawable.ic_transparent));
                            ss.setLeftIcon(AppCompatResources.getDrawable(mContext, R.drawable.tick_blue));
                        }
                    });

                    view.findViewById(R.id.ll_choose_boolean).setVisibility(View.VISIBLE);

                } else {
                    view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                }

                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.input_layout_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
            }
            break;
            // counter between the first (min) and second (max) answer
            case 5: {

                final TextInputEditText editText = view.findViewById(R.id.input_counter);
                // The first answer's title is the minimum and the second's is the maximum, so a
                // counter page needs at least two answers whose titles are integers.
                editText.setFilters(new InputFilter[]{
                        new MinMaxFilter(answerList.get(position).get(0).getAnswerTitle(),
                                answerList.get(position).get(1).getAnswerTitle())});
                // The field starts at the minimum in Persian digits.
                editText.setText(FormatHelper.toPersianNumber(answerList.get(position).get(0).getAnswerTitle()));

                RippleView minusBtn = view.findViewById(R.id.btn_minus);
                ImageView minusImg = view.findViewById(R.id.img_minus);
                minusImg.setImageResource(R.drawable.ic_minus_circle);
                // Decrements while above the minimum and otherwise resets to it; with minimum 1,
                // maximum 5 and the field at 3, one tap shows 2, and at 1 it stays 1.
                minusBtn.setOnClickListener(v -> {
                    // An emptied field counts as the minimum.
                    if (Objects.requireNonNull(editText.getText()).toString().trim().isEmpty())
                        editText.setText(FormatHelper.toPersianNumber(answerList.get(position).get(0).getAnswerTitle()));

                    // Integer.parseInt accepts any Unicode decimal digits, so the Persian-digit
                    // text in the field parses without converting it first.
                    if (Integer.parseInt(Objects.requireNonNull(editText.getText()).toString().trim()) > Integer.parseInt(answerList.get(position).get(0).getAnswerTitle())) {
                        int num = Integer.parseInt(editText.getText().toString().trim());
                        --num;
                        editText.setText(FormatHelper.toPersianNumber(String.valueOf(num)));
                    } else {
                        editText.setText(FormatHelper.toPersianNumber(String.valueOf(answerList.get(position).get(0).getAnswerTitle())));
                    }
                    // The field shows Persian digits, so the value is converted back to English
                    // digits before it is stored.
                    counterValue = FormatHelper.toEnglishNumber(editText.getText().toString());
                });

                RippleView plusBtn = view.findViewById(R.id.btn_plus);
                ImageView plusImg = view.findViewById(R.id.img_plus);
                plusImg.setImageResource(R.drawable.ic_plus_circle);
                plusBtn.setOnClickListener(v -> {
                    // Same empty-field handling as the minus button, so an emptied field is
                    // treated as the minimum before it is incremented.
                    if (Objects.requireNonNull(editText.getText()).toString().trim().isEmpty())
                        editText.setText(FormatHelper.toPersianNumber(answerList.get(position).get(0).getAnswerTitle()));
                    // Increments while below the maximum and otherwise clamps to it; with maximum
                    // 5 and the field at 5, a tap leaves 5.
                    if (Integer.parseInt(Objects.requireNonNull(editText.getText()).toString().trim()) < Integer.parseInt(answerList.get(position).get(1).getAnswerTitle())) {
                        int num = Integer.parseInt(editText.getText().toString().trim());
                        ++num;
                        editText.setText(FormatHelper.toPersianNumber(String.valueOf(num)));
                    } else {
                        editText.setText(FormatHelper.toPersianNumber(String.valueOf(answerList.get(position).get(1).getAnswerTitle())));
                    }
                    counterValue = FormatHelper.toEnglishNumber(editText.getText().toString());
                });

                // counterValue always holds English digits. It is set here, by the two buttons and
                // by typing, and getAnswerResult case 5 reports it without any check.
                counterValue = FormatHelper.toEnglishNumber(Objects.requireNonNull(editText.getText()).toString());
                // Keeps counterValue in step with typing as well, so a value typed by hand is
                // reported without pressing either button.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        counterValue = FormatHelper.toEnglishNumber(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.input_layout_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
            }
            break;
            // numeric answer
            case 6: {
                // Numeric questions use the first answer's title as the hint and a number-only
                // keyboard.
                final CustomEditText editText = view.findViewById(R.id.input_normal);
                editText.setHintTextColor(ContextCompat.getColor(mContext, R.color.material_blue_grey_500));
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(answerList.get(position).get(0).getAnswerTitle());
                // Makes the field focusable when it is touched; returning false lets the normal
                // touch handling go on to place the cursor.
                editText.setOnTouchListener((v, event) -> {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    return false;
                });
                view.findViewById(R.id.input_layout_normal).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
            }
            break;
            // text answer limited to 150 characters
            case 4: {
                // Text questions share the input field with numeric ones, so getAnswerResult reads
                // both the same way.
                final CustomEditText editText = view.findViewById(R.id.input_normal);
                editText.setHintTextColor(ContextCompat.getColor(mContext, R.color.material_blue_grey_500));
                editText.setHint(answerList.get(position).get(0).getAnswerTitle());
                editText.setOnTouchListener((v, event) -> {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    return false;
                });
                // The counter shows the number of characters typed against a maximum of 150.
                editText.setTypeface(ResourcesCompat.getFont(mContext, R.font.iran_yekan_regular));

                ((TextInputLayout) view.findViewById(R.id.input_layout_normal)).setCounterMaxLength(150);
                ((TextInputLayout) view.findViewById(R.id.input_layout_normal)).setCounterEnabled(true);
                ((TextInputLayout) view.findViewById(R.id.input_layout_normal)).setCounterTextColor(ColorStateList.valueOf(R.color.material_grey_700));

                view.findViewById(R.id.input_layout_normal).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
            }
            break;
            // date
            case 7: {
                // Opens the Persian date picker both on click and on gaining focus, so keyboard
                // focus reaches the dialog as well as a tap.
                final CustomEditText editText = view.findViewById(R.id.input_date);
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.input_calendar, 0);

                editText.setOnClickListener(v -> {
                    editText.setEnabled(false);
                    // The field is disabled for three seconds so repeated taps do not stack
                    // several dialogs.
                    new Handler().postDelayed(() -> editText.setEnabled(true), 3000);
                    PersianCalendar persianCalendar = new PersianCalendar();
                    // The dialog opens on today's Persian date and reports to this adapter's
                    // onDateSet.
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(OrderPagerAdapter.this, persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                    datePickerDialog.setThemeDark(false);
                    datePickerDialog.show(((Activity) mContext).getFragmentManager(), "تقویم");
                    // Records the page so onDateSet writes the date into this page's field rather
                    // than another page's.
                    pagerpos = position;
                });

                editText.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        editText.setEnabled(false);
                        new Handler().postDelayed(() -> editText.setEnabled(true), 3000);
                        PersianCalendar persianCalendar = new PersianCalendar();
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(OrderPagerAdapter.this, persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                        datePickerDialog.setThemeDark(false);
                        datePickerDialog.show(((Activity) mContext).getFragmentManager(), "تقویم");
                        pagerpos = position;
                    }
                });

                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.input_layout_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
            }
            break;
            // multiple choice
            case 2: {

                // Creating fresh lists here means rebuilding the page discards any ids checked
                // before.
                final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                // This page's slots of the checked-id lists, which getAnswerResult case 2 reads.
                myCheckedIds[position] = new ArrayList<>();
                myIntegerCheckedIds[position] = new ArrayList<>();

                // The adapter holds the check state; this page only copies its checked ids after
                // each tap.
                final MultiCheckBoxAdapter adapter = new MultiCheckBoxAdapter(answerList.get(position), mContext);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int itemPosition) {
                        Handler handler = new Handler();
                        // The copy is posted to run 200 ms later on the main thread, after the
                        // current touch event has been handled, rather than inside the touch
                        // callback.
                        handler.postDelayed(() -> {
                            myCheckedIds[position].clear();
                            myCheckedIds[position].addAll(adapter.getCheckedIds());

                            myIntegerCheckedIds[position].clear();
                            myIntegerCheckedIds[position].addAll(adapter.getIntegerCheckedIds());

                            // With nothing checked, the next question id falls back to 0 so an
                            // empty page does not keep an earlier jump.
                            if (myCheckedIds[position].size() > 0) {
                                nextQuestionId[position] = adapter.getNextQuestionId();
                            } else {
                                nextQuestionId[position] = 0;
                            }

                        }, 200);
                    }

                    @Override
                    public void onLongClick(View view, int itemPosition) {

                    }
                }));
                recyclerView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.input_layout_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
            }
            break;
            // single choice; general type 1 is the address list
            case 3: {
                // Single-choice questions of general type 1 list the user's addresses and add a
                // button for creating a new one.
                final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

                if (questionAnswerList.get(position).getGeneralTypeId() == 1) {
                    view.findViewById(R.id.btn_add_address).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btn_add_address).setOnClickListener(v -> {
                        // The button is disabled for three seconds so repeated taps do not open
                        // the address screen twice.
                        view.findViewById(R.id.btn_add_address).setEnabled(false);
                        Handler handler = new Handler();
                        handler.postDelayed(() -> view.findViewById(R.id.btn_add_address).setEnabled(true), 3000);

                        Intent intent = new Intent(mContext, ParishActivity.class);
                        // Copies the user and city details from the intent that started the order;
                        // an intent without extras throws here.
                        intent.putExtra("UserId", Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
                        intent.putExtra("MobileNumber", mIntent.getStringExtra("MobileNumber"));
                        intent.putExtra("FirstName", mIntent.getStringExtra("FirstName"));
                        intent.putExtra("LastName", mIntent.getStringExtra("LastName"));
                        intent.putExtra("CityId", mIntent.getExtras().getInt("CityId"));
                        intent.putExtra("CityTitle", mIntent.getStringExtra("CityTitle"));
                        // Records the page so onActivityResult rebuilds this page's list when the
                        // new address comes back.
                        pagerpos = position;
                        ((Activity) mContext).startActivityForResult(intent, ADD_ADDRESS_REQUEST);
                    });

                    // Picks the answer marked default as the chosen address; if several are
                    // marked, the last one wins, and if none, defaultaddressid keeps its earlier
                    // value.
                    for (Answer mAnswer : answerList.get(position)) {
                        if (mAnswer.getIsDefault() == 1) {
                            defaultaddressid = mAnswer.getAnswerId();
                            nextQuestionId[position] = 0;
                        }
                    }
                }

                // An answer id of 0 in the first slot stands for an empty list; an empty answer
                // list makes get(0) throw, so such a page needs at least one entry.
                if (answerList.get(position).get(0).getAnswerId() == 0) {
                    view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                }

                // The general type is passed to the adapter so the address list can be shown
                // differently from an ordinary choice list.
                final SingleCheckBoxAdapter adapter = new SingleCheckBoxAdapter(answerList.get(position), questionAnswerList.get(position).getGeneralTypeId());
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position1) {
                        Handler handler = new Handler();
                        // Ordinary lists record the choice per page and may set a jump and a
                        // service type; address lists record only the shared defaultaddressid.
                        if (questionAnswerList.get(position).getGeneralTypeId() != 1) {
                            handler.postDelayed(() -> {
                                selectedid[position] = adapter.getSelectedId();
                                nextQuestionId[position] = adapter.getNextQuestionId();
                                // callback table 1 holds service types
                                if (questionAnswerList.get(position).getCallBackTableId() == 1)
                                    serviceTypeId = adapter.getSelectedCallBackResultId();
                                else
                                    serviceTypeId = 0;
                            }, 100);
                        } else {
                            // Address clicks set no next question id, so an address page always
                            // jumps to 0 unless setNextQuestionId changes it.
                            handler.postDelayed(() -> defaultaddressid = adapter.getSelectedId(), 100);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int itemPosition) {

                    }
                }));
                // The list stays hidden while its only entry is the id-0 placeholder.
                if (answerList.get(position).get(0).getAnswerId() != 0)
                    recyclerView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.input_layout_normal).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
            }
            break;
            // searchable list
            case 9: {
                // This page's full answer list, which searchList filters.
                final ArrayList<QAList> qaLists = new ArrayList<>();
                // Wraps each answer's id, title and callback result so the list can be filtered by
                // title.
                for (Answer mAnswer : answerList.get(position)) {
                    qaLists.add(new QAList(mAnswer.getAnswerId(), mAnswer.getAnswerTitle(), mAnswer.getCallBackResult()));
                }
                // The adapter shows this copy; qaLists keeps every entry so each new query filters
                // the full list, not the previous result.
                final ArrayList<QAList> mQaLists = new ArrayList<>(qaLists);

                final CustomEditText inputText = view.findViewById(R.id.input_search);
                inputText.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(mContext, R.drawable.ic_search), null);

                // The same list instance is refilled in place, so the adapter sees every filter
                // without being replaced.
                final QAListAdapter mListAdapter = new QAListAdapter(mContext, mQaLists);

                inputText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // An empty query keeps every entry, because any string contains the empty
                        // string.
                        mQaLists.clear();
                        mQaLists.addAll(searchList(s.toString().trim(), qaLists));
                        // Positions change after filtering, so the adapter's selected item is
                        // cleared before the list redraws.
                        mListAdapter.clearSelectedId();
                        mListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                inputText.setOnTouchListener((v, event) -> {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    return false;
                });

                // Searchable pages use their own list view inside the list container, not the
                // recycler_view used by choice pages.
                final RecyclerView recyclerView = view.findViewById(R.id.list_recycler_view);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mListAdapter);
                // Searchable pages set no next question id, so they report whatever the slot
                // holds, 0 unless setNextQuestionId changed it.
                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int itemPosition) {
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            // Read after a 200 ms delay, like the multiple-choice page, so the
                            // adapter has handled the tap first.
                            selectedid[position] = mListAdapter.getSelectedId();
                            // callback table 2 holds brands
                            if (questionAnswerList.get(position).getCallBackTableId() == 2)
                                brandId = mListAdapter.getSelectedCallBackResultId();
                            else
                                brandId = 0;
                        }, 200);
                    }

                    @Override
                    public void onLongClick(View view, int itemPosition) {

                    }
                }));
                view.findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
                view.findViewById(R.id.input_layout_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.GONE);
            }
            break;
            // date and time slot
            case 13: {

                ((TextView) view.findViewById(R.id.tv_time_morning)).setText(FormatHelper.toPersianNumber("08:00-12:00"));
                ((TextView) view.findViewById(R.id.tv_time_moon)).setText(FormatHelper.toPersianNumber("12:00-16:00"));
                ((TextView) view.findViewById(R.id.tv_time_evening)).setText(FormatHelper.toPersianNumber("16:00-20:00"));
                ((TextView) view.findViewById(R.id.tv_time_night)).setText(FormatHelper.toPersianNumber("20:00-24:00"));

                // The four slots are fixed: morning from 08:00, midday from 12:00, evening from
                // 16:00 and night from 20:00.
                ImageView imgTimeMorning = view.findViewById(R.id.img_time_morning);
                ImageView imgTimeMoon = view.findViewById(R.id.img_time_moon);
                ImageView imgTimeEvening = view.findViewById(R.id.img_time_evening);
                ImageView imgTimeNight = view.findViewById(R.id.img_time_night);

                LinearLayout layoutTimeMorning = view.findViewById(R.id.ll_time_morning);
                LinearLayout layoutTimeMoon = view.findViewById(R.id.ll_time_moon);
                LinearLayout layoutTimeEvening = view.findViewById(R.id.ll_time_evening);
                LinearLayout layoutTimeNight = view.findViewById(R.id.ll_time_night);

                imgTimeMorning.setImageResource(R.drawable.ic_time_morning);
                imgTimeMoon.setImageResource(R.drawable.ic_time_moon);
                imgTimeEvening.setImageResource(R.drawable.ic_time_evening);
                imgTimeNight.setImageResource(R.drawable.ic_time_night);

                // One calendar is used to read the current hour and another, initialDate, is
                // advanced day by day to build the list.
                final PersianCalendar nowGeorgian = new PersianCalendar();
                nowGeorgian.setTimeZone(TimeZone.getDefault());

                final PersianCalendar initialDate = new PersianCalendar();

                // before 03:30 the list starts from the next day
                if (nowGeorgian.get(Calendar.HOUR_OF_DAY) < 3 || (nowGeorgian.get(Calendar.HOUR_OF_DAY) == 3 && nowGeorgian.get(Calendar.MINUTE) < 30)) {
                    initialDate.addPersianDate(PersianCalendar.DAY_OF_MONTH, 1);
                }

                // Builds ten consecutive days starting from initialDate, each with a display label
                // and a converted form.
                DateConvert dateConvert = new DateConvert();
                for (int i = 0; i < 10; i++) {
                    // The day is padded to two digits before conversion, so day 7 becomes "07" in
                    // Persian digits; weekday name, day, month name and year are separated by runs
                    // of spaces.
                    dateArray[i] = initialDate.getPersianWeekDayName() + "      " + FormatHelper.toPersianNumber(initialDate.getPersianDay() > 9 ? "" + initialDate.getPersianDay() : "0" + initialDate.getPersianDay()) + "   " + initialDate.getPersianMonthName() + "    " + FormatHelper.toPersianNumber(String.valueOf(initialDate.getPersianYear()));

                    // The month is passed with 1 added, the same shift onDateSet applies to the
                    // picker's month.
                    dateConvert.PersianToGregorian(initialDate.getPersianYear(), initialDate.getPersianMonth() + 1, initialDate.getPersianDay());

                    // The converter's string form after each conversion is stored in English
                    // digits, ten characters for a valid date.
                    latinDate[i] = FormatHelper.toEnglishNumber(String.valueOf(dateConvert));
                    initialDate.addPersianDate(PersianCalendar.DAY_OF_MONTH, 1);
                }

                PersianCalendar mDate = new PersianCalendar();
                mDate.setTimeZone(TimeZone.getDefault());
                int hour = mDate.get(Calendar.HOUR_OF_DAY);

                // Leaves the converter holding today's date, which the value listener below
                // compares each chosen day against.
                dateConvert.PersianToGregorian(mDate.getPersianYear(), mDate.getPersianMonth() + 1, mDate.getPersianDay());

                npDate = view.findViewById(R.id.np_date);
                npDate.setMinValue(0);
                npDate.setMaxValue(dateArray.length - 1);
                npDate.setDisplayedValues(dateArray);
                // Wrapping lets scrolling past the last of the ten days return to the first.
                npDate.setWrapSelectorWheel(true);
                npDate.setTypeface(ResourcesCompat.getFont(mContext, R.font.yekan_bakh_regular));
                // Choosing any day other than today re-enables all four slots; choosing today
                // disables slots that have started and selects the next open one.
                npDate.setOnValueChangedListener((picker, oldVal, newVal) -> {

                    if (!latinDate[newVal].equals(String.valueOf(dateConvert))) {
                        layoutTimeMorning.setEnabled(true);
                        layoutTimeMoon.setEnabled(true);
                        layoutTimeEvening.setEnabled(true);
                        layoutTimeNight.setEnabled(true);
                    } else {

                        // With the hour at 14, picking today disables morning and midday and
                        // selects the evening slot; from 20 on no slot is left today, so the
                        // picker moves to the third day and all slots stay disabled until another
                        // day is picked.
                        switch (hour) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                layoutTimeMorning.setEnabled(false);
                                layoutTimeMoon.performClick();
                                break;
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                                layoutTimeMorning.setEnabled(false);
                                layoutTimeMoon.setEnabled(false);
                                layoutTimeEvening.performClick();
                                break;
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                                layoutTimeMorning.setEnabled(false);
                                layoutTimeMoon.setEnabled(false);
                                layoutTimeEvening.setEnabled(false);
                                layoutTimeNight.performClick();
                                break;
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                                npDate.setValue(2);
                                layoutTimeMorning.setEnabled(false);
                                layoutTimeMoon.setEnabled(false);
                                layoutTimeEvening.setEnabled(false);
                                layoutTimeNight.setEnabled(false);
                                break;
                        }
                    }
                });

                // Each slot listener highlights its own icon and text, greys the other three and
                // sets time to the slot's start.
                layoutTimeMorning.setOnClickListener(v -> {
                    imgTimeMorning.setImageResource(R.drawable.ic_time_morning_selected);
                    imgTimeMoon.setImageResource(R.drawable.ic_time_moon);
                    imgTimeEvening.setImageResource(R.drawable.ic_time_evening);
                    imgTimeNight.setImageResource(R.drawable.ic_time_night);
                    time = "08:00";
                    ((TextView) view.findViewById(R.id.tv_time_morning)).setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
                    ((TextView) view.findViewById(R.id.tv_time_moon)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                    ((TextView) view.findViewById(R.id.tv_time_evening)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                    ((TextView) view.findViewById(R.id.tv_time_night)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                });

                layoutTimeMoon.setOnClickListener(v -> {
                    imgTimeMorning.setImageResource(R.drawable.ic_time_morning);
                    imgTimeMoon.setImageResource(R.drawable.ic_time_moon_selected);
                    imgTimeEvening.setImageResource(R.drawable.ic_time_evening);
                    imgTimeNight.setImageResource(R.drawable.ic_time_night);
                    time = "12:00";
                    ((TextView) view.findViewById(R.id.tv_time_morning)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                    ((TextView) view.findViewById(R.id.tv_time_moon)).setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
                    ((TextView) view.findViewById(R.id.tv_time_evening)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                    ((TextView) view.findViewById(R.id.tv_time_night)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                });

                layoutTimeEvening.setOnClickListener(v -> {
                    imgTimeMorning.setImageResource(R.drawable.ic_time_morning);
                    imgTimeMoon.setImageResource(R.drawable.ic_time_moon);
                    imgTimeEvening.setImageResource(R.drawable.ic_time_evening_selected);
                    imgTimeNight.setImageResource(R.drawable.ic_time_night);
                    time = "16:00";
                    ((TextView) view.findViewById(R.id.tv_time_morning)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                    ((TextView) view.findViewById(R.id.tv_time_moon)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                    ((TextView) view.findViewById(R.id.tv_time_evening)).setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
                    ((TextView) view.findViewById(R.id.tv_time_night)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                });

                layoutTimeNight.setOnClickListener(v -> {
                    imgTimeMorning.setImageResource(R.drawable.ic_time_morning);
                    imgTimeMoon.setImageResource(R.drawable.ic_time_moon);
                    imgTimeEvening.setImageResource(R.drawable.ic_time_evening);
                    imgTimeNight.setImageResource(R.drawable.ic_time_night_selected);
                    time = "20:00";
                    ((TextView) view.findViewById(R.id.tv_time_morning)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                    ((TextView) view.findViewById(R.id.tv_time_moon)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                    ((TextView) view.findViewById(R.id.tv_time_evening)).setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_400));
                    ((TextView) view.findViewById(R.id.tv_time_night)).setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
                });

                // Preselects a slot from the current hour, using earlier cut-offs than the value
                // listener; with the hour at 15 the evening slot and "16:00" are chosen.
                switch (hour) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        layoutTimeMorning.performClick();
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        layoutTimeMoon.performClick();
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        layoutTimeEvening.performClick();
                        break;
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        layoutTimeNight.performClick();
                        break;
                    case 22:
                    case 23:
                        // At 22 or 23 the picker jumps to the third listed day and the morning
                        // slot is preselected.
                        npDate.setValue(2);
                        layoutTimeMorning.performClick();
                        break;
                }

                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
                view.findViewById(R.id.input_layout_normal).setVisibility(View.GONE);
                view.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
                view.findViewById(R.id.recycler_view).setVisibility(View.GONE);
                view.findViewById(R.id.ll_choose_boolean).setVisibility(View.GONE);
                view.findViewById(R.id.ll_counter).setVisibility(View.GONE);
                view.findViewById(R.id.ll_date_time).setVisibility(View.VISIBLE);
            }
            break;
        }
        // Stored so getAnswerResult and the dialog callbacks can find this page's widgets later.
        mView[position] = view;
        return view;
    }

    @Override
    public int getCount() {
        // Page count follows the layouts array, so every per-page array is sized to match.
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; answers recorded in the adapter's arrays and mView remain and
        // can still be submitted.
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so 1 is added before padding; monthOfYear 2 and day 7
        // give a four-digit year followed by "/03/07", ten characters as getAnswerResult case 7
        // requires.
        date = year + "/" + ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "/" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);
        // Writes into the page recorded in pagerpos, so a date page must have opened the dialog
        // before this runs.
        final CustomEditText editText = mView[pagerpos].findViewById(R.id.input_date);
        editText.setText(date);
    }

    /**
     * Required by the time-picker listener interface; no time dialog is shown by this adapter.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

    }

    /**
     * Validates the answer recorded for one page and, when valid, stores the result and its next
     * question id in the OrderActivity slot for that position; invalid answers return a code-0
     * message with a text to show.
     */
    public ResultMessage getAnswerResult(int questionTypeId, int questionId, int position, int generalTypeId) {
        // Returned unchanged for type ids with no case, such as pages that show nothing to answer.
        ResultMessage mResultMessageArray = new ResultMessage(1, "", true, true);
        switch (questionTypeId) {
            case 13:

                // Reads the day from the most recently built date-time page's picker, which is why
                // the date-time page must have been built first.
                date = latinDate[npDate.getValue()];

                // Both parts are checked only by length: ten characters for the converted date and
                // five for the slot start.
                if (date.length() != 10 || time.length() != 5) {
                    mResultMessageArray = new ResultMessage(0, "لطفا تاریخ یا ساعت را بدرستی تکمیل نمایید", false, true);
                } else {
                    mResultMessageArray = new ResultMessage(questionId, questionTypeId, 0, null, null, null, null, date, time, true, true);
                    ((OrderActivity) mContext).resultMessagesArray[position] = mResultMessageArray;
                    ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(0);
                }
                break;
            // Multiple-choice results carry the integer ids and the jump recorded from the last
            // tap.
            case 2:
                // Reads this page's checked-id lists, which are created when the page is built.
                if (myCheckedIds[position].size() == 0) {
                    mResultMessageArray = new ResultMessage(0, "لطفا  یک یا چند مورد را انتخاب نمایید", false, true);
                } else {
                    mResultMessageArray = new ResultMessage(questionId, questionTypeId, 0, myIntegerCheckedIds[position], null, null, null, null, null, true, true);
                    ((OrderActivity) mContext).resultMessagesArray[position] = mResultMessageArray;
                    ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(nextQuestionId[position]);
                }
                break;
            case 3:
                // Ordinary single-choice pages need a per-page selection, while address pages need
                // the shared defaultaddressid.
                if (selectedid[position] == -1 && generalTypeId != 1) {
                    mResultMessageArray = new ResultMessage(0, "لطفا یک مورد را انتخاب نمایید", false, true);
                } else if (defaultaddressid == -1 && generalTypeId == 1) {
                    mResultMessageArray = new ResultMessage(0, "لطفا یکی از آدرس ها را انتخاب نمایید", false, true);
                } else {
                    // Address pages report the shared address id, other pages their own selection.
                    mResultMessageArray = new ResultMessage(questionId, questionTypeId, (generalTypeId != 1 ? selectedid[position] : defaultaddressid), null, null, null, null, null, null, true, true);
                    ((OrderActivity) mContext).resultMessagesArray[position] = mResultMessageArray;
                    ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(nextQuestionId[position]);
                }
                break;
            case 4:
            case 6: {
                // Text and numeric pages are read straight from the stored view, so they need no
                // listener; digits are converted to English before submitting.
                final CustomEditText editText = mView[position].findViewById(R.id.input_normal);
                if (Objects.requireNonNull(editText.getText()).toString().trim().length() == 0) {
                    mResultMessageArray = new ResultMessage(0, "لطفا پاسخ را بدرستی تکمیل نمایید", false, true);
                } else {
                    mResultMessageArray = new ResultMessage(questionId, questionTypeId, 0, null, FormatHelper.toEnglishNumber(editText.getText().toString().trim()), null, null, null, null, true, true);
                    ((OrderActivity) mContext).resultMessagesArray[position] = mResultMessageArray;
                    ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(0);
                }
            }
            break;
            case 5:
                // Counter pages always succeed, reporting the shared counterValue.
                mResultMessageArray = new ResultMessage(questionId, questionTypeId, 0, null, FormatHelper.toEnglishNumber(counterValue), null, null, null, null, true, true);
                ((OrderActivity) mContext).resultMessagesArray[position] = mResultMessageArray;
                ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(0);
                break;
            case 7:
                // Valid only after onDateSet or a date-time page has filled date with ten
                // characters.
                if (date.length() != 10) {
                    mResultMessageArray = new ResultMessage(0, "لطفا تاریخ را بدرستی تکمیل نمایید", false, true);
                } else {
                    mResultMessageArray = new ResultMessage(questionId, questionTypeId, 0, null, null, null, null, date, null, true, true);
                    ((OrderActivity) mContext).resultMessagesArray[position] = mResultMessageArray;
                    ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(0);
                }
                break;
            case 8:
                // Type 8 is checked only against the shared time field.
                if (time.length() != 5) {
                    mResultMessageArray = new ResultMessage(0, "لطفا ساعت را بدرستی تکمیل نمایید", false, true);
                } else {
                    mResultMessageArray = new ResultMessage(questionId, questionTypeId, 0, null, null, null, null, null, time, true, true);
                    ((OrderActivity) mContext).resultMessagesArray[position] = mResultMessageArray;
                    ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(0);
                }
                break;
            case 9:
                // Searchable pages report the id from the last tap and the page's stored jump.
                if (selectedid[position] == -1) {
                    mResultMessageArray = new ResultMessage(0, "لطفا یک مورد را انتخاب نمایید", false, true);
                } else {
                    mResultMessageArray = new ResultMessage(questionId, questionTypeId, selectedid[position], null, null, null, null, null, null, true, true);
                    ((OrderActivity) mContext).resultMessagesArray[position] = mResultMessageArray;
                    ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(nextQuestionId[position]);
                }
                break;
            case 14:
                // Stays -1 when the switch was never moved or was hidden for lacking two answers.
                if (selectedid[position] == -1) {
                    mResultMessageArray = new ResultMessage(0, "لطفا پاسخ را انتخاب نمایید", false, true);
                } else {
                    mResultMessageArray = new ResultMessage(questionId, questionTypeId, selectedid[position], null, null, null, null, null, null, true, true);
                    ((OrderActivity) mContext).resultMessagesArray[position] = mResultMessageArray;
                    ((OrderActivity) mContext).resultMessagesArray[position].setNextQuestionId(nextQuestionId[position]);
                }
                break;
        }
        // Callers tell success from failure by the first code and the first boolean of the
        // returned message.
        return mResultMessageArray;
    }

    /**
     * Must be called by the hosting activity; it rebuilds the address page recorded in pagerpos
     * from the list the address screen returns.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_ADDRESS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    if (data.hasExtra("personalAddressList")) {
                        ArrayList<PersonalAddress> mAddressList = new ArrayList<>();
                        // The returned list replaces the page's answers entirely, so earlier
                        // address entries are dropped.
                        mAddressList.addAll((ArrayList<PersonalAddress>) Objects.requireNonNull(data.getExtras().getSerializable("personalAddressList")));
                        answerList.get(pagerpos).clear();

                        Answer mAnswer;
                        for (PersonalAddress address : mAddressList) {
                            // The address whose latitude and longitude match the returned
                            // coordinates becomes the chosen one; an address with a null latitude
                            // would throw here.
                            if (address.getLatitude().equals(data.getStringExtra("latitude")) && address.getLongitude().equals(data.getStringExtra("longitude"))) {
                                // The title joins the address title, a bar, the address text, a
                                // dash and the phone number; the long id is cast to int, so an id
                                // beyond the int range would wrap.
                                mAnswer = new Answer((int) address.getPersonalAddressId(), address.getTitle() + "|" + address.getAddress() + "- " + address.getHomeTel(), 0, 1, (int) address.getPersonalAddressId());
                                defaultaddressid = (int) address.getPersonalAddressId();
                            } else {
                                // Non-matching addresses are built with 0 where the matching one
                                // gets 1.
                                mAnswer = new Answer((int) address.getPersonalAddressId(), address.getTitle() + "|" + address.getAddress() + "- " + address.getHomeTel(), 0, 0, (int) address.getPersonalAddressId());
                            }
                            answerList.get(pagerpos).add(mAnswer);
                            // Runs for each address, so after the loop the page's selection equals
                            // the matched id or, with no match, the earlier defaultaddressid.
                            selectedid[pagerpos] = defaultaddressid;
                        }

                        // Uses the stored view of the recorded page, so that page must have been
                        // built and must be an address page.
                        RecyclerView recyclerView = mView[pagerpos].findViewById(R.id.recycler_view);

                        recyclerView.setVisibility(View.VISIBLE);

                        // General type 1 is passed directly because only address pages open this
                        // screen.
                        final SingleCheckBoxAdapter adapter = new SingleCheckBoxAdapter(answerList.get(pagerpos), 1);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);
                        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, recyclerView, new RecyclerTouchListener.ClickListener() {
                            @Override
                            public void onClick(View view, final int position) {
                                Handler handler = new Handler();
                                // A click inside the rebuilt list updates only the shared address
                                // id, as on the original address page.
                                handler.postDelayed(() -> defaultaddressid = adapter.getSelectedId(), 100);
                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));

                        // Notifies the pager first, then the new list adapter so it draws the
                        // rebuilt answers.
                        notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        // Shows the list unless its first entry is the id-0 empty placeholder; an
                        // empty returned list makes get(0) throw.
                        if (answerList.get(pagerpos).get(0).getAnswerId() != 0) {
                            mView[pagerpos].findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads a drawable by version: from API 23 the platform call is used, and below it a vector
     * drawable is tried first.
     */
    private Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            return context.getDrawable(id);
        } else
            try {
                // If creating a vector drawable throws, the generic compat loader is used instead.
                return VectorDrawableCompat.create(context.getResources(), id, null);
            } catch (Exception e) {
                return ContextCompat.getDrawable(context, id);
            }
    }

    /**
     * Returns entries whose title contains the query, case-sensitively and in the original order.
     */
    private ArrayList<QAList> searchList(String query, ArrayList<QAList> qaLists) {
        final ArrayList<QAList> list = new ArrayList<>();
        for (QAList item : qaLists) {
            if (item.getTitle().contains(query))
                list.add(item);
        }
        return list;
    }

    /**
     * Sets the choice for the page recorded in pagerpos, not for the page currently shown.
     */
    public void setSelectedId(int selectedId) {
        selectedid[pagerpos] = selectedId;
    }

    /**
     * Last service type chosen on any single-choice page with callback table 1, or 0.
     */
    public int getServiceTypeId() {
        return serviceTypeId;
    }

    /**
     * Last brand chosen on any searchable page with callback table 2, or 0.
     */
    public int getBerandId() {
        return brandId;
    }

    /**
     * Like setSelectedId, writes the jump for the page recorded in pagerpos.
     */
    public void setNextQuestionId(int nQuestionId) {
        nextQuestionId[pagerpos] = nQuestionId;
    }

}
