/*
 * Drives the consumer app under Robolectric from the city menu to a confirmed order. Menus,
 * banners and search boxes lead to a service's page, and its start button opens the questionnaire
 * pager. The pager's last page opens the pre-invoice, where discount codes are checked and the
 * order is saved. Each test signs up its own mobile number and uses the harness's stub to set user
 * flags and to read the order's status afterwards. Screens are taken one after another with next()
 * or opened from awaitIntent(). Results from the parish and map screens are handed back with
 * relay, innermost screen first.
 */
package ir.elvonor.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.refactor.library.SmoothCheckBox;
import ir.elvonor.consumer.activities.MapsActivity;
import ir.elvonor.consumer.activities.MenuActivity;
import ir.elvonor.consumer.activities.OrderActivity;
import ir.elvonor.consumer.activities.ParishActivity;
import ir.elvonor.consumer.activities.PreFactorViewActivity;
import ir.elvonor.consumer.activities.PreOrderActivity;
import ir.elvonor.consumer.activities.RequestReceiptActivity;
import ir.elvonor.consumer.activities.SearchOrdersActivity;
import ir.elvonor.consumer.activities.ServiceTariffActivity;
import ir.elvonor.consumer.activities.SubMenuActivity;
import ir.elvonor.consumer.classes.FormatHelper;
import ir.elvonor.consumer.classes.QuestionAnswer;

/** Menus, search, a service's page, the questionnaire, a new address, the pre-invoice. */
public class OrderingJobsTest extends AppHarness {

    // ---------------------------------------------------------------- menus and banners

    @Test
    public void menuGridOpensSubMenusDownToAService() {
        // Signing up with a city lands on the menu; each test passes its own mobile number, and
        // stub lookups such as lastRequestId are keyed by that number.
        MenuActivity menu = signUp("09121230001", "تهران");
        tapGrid(menu, "لوازم خانگی");
        SubMenuActivity sub = next();
        // The sub-menu keeps one RecyclerView for every level and refills it in place, so rows is
        // re-read after each tap instead of a new screen opening.
        RecyclerView rows = sub.findViewById(R.id.recycler_view);
        assertEquals(List.of("یخچال و فریزر", "تعمیر ماشین لباسشویی"), texts(rows));
        tapRow(rows, 0);
        // A row's children replace the list asynchronously, hence waitFor rather than an immediate
        // assert.
        waitFor(() -> texts(rows).equals(List.of("تعمیر یخچال")));
        // back brings the level above again, and hides once there
        sub.findViewById(R.id.btn_back).performClick();
        // Back refills the list with the level above, the same two rows the sub-menu opened with.
        waitFor(() -> texts(rows).equals(List.of("یخچال و فریزر", "تعمیر ماشین لباسشویی")));
        // At the top level the back button is gone; going one level down shows it again, which the
        // next assert checks.
        assertEquals(View.GONE, sub.findViewById(R.id.btn_back).getVisibility());
        tapRow(rows, 0);
        waitFor(() -> texts(rows).equals(List.of("تعمیر یخچال")));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.btn_back).getVisibility());
        // A row with no children is a service, so this tap starts PreOrderActivity instead of
        // refilling the list.
        tapRow(rows, 0);
        PreOrderActivity pre = next();
        // ServiceTypeId defaults to 0 here, so a missing extra fails the assert instead of passing
        // by accident.
        assertEquals(111, pre.getIntent().getIntExtra("ServiceTypeId", 0));
        // Both the master menu's title and the service's title must be on the pre-order screen.
        assertTrue(screenTexts(pre).containsAll(List.of("لوازم خانگی", "تعمیر یخچال")));
    }

    @Test
    public void bannersOpenAMenuAServiceOrALink() {
        MenuActivity menu = signUp("09121230002", "تهران");
        RecyclerView slider = menu.findViewById(R.id.slider_recycler_view);
        // a service banner looks its service up among the city's services, loaded with the search box's
        waitFor(() -> ((AutoCompleteTextView) menu.findViewById(R.id.input_search)).getAdapter() != null);
        // Slider position 0 is a menu banner, so it opens SubMenuActivity titled with that menu.
        tapRow(slider, 0);
        Intent subMenu = awaitIntent();
        assertEquals(SubMenuActivity.class.getName(), subMenu.getComponent().getClassName());
        assertEquals("لوازم خانگی", subMenu.getStringExtra("Title"));
        // Scrolling first brings the banner at position 1 into view so that it has a row to tap.
        slider.scrollToPosition(1);
        tapRow(slider, 1);
        Intent service = awaitIntent();
        assertEquals(PreOrderActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(111, service.getIntExtra("ServiceTypeId", 0));
        slider.scrollToPosition(2);
        tapRow(slider, 2);
        // The banner at position 2 is a link, so it opens a VIEW intent carrying the banner's
        // address.
        Intent link = awaitIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://elvonor.example/offers", link.getDataString());
    }

    @Test
    public void serviceBannerOpensNothingWhileTheCitysServicesAreNotLoaded() {
        // signUpToCity stops short of the menu, so connectivity can be cut before MenuActivity
        // starts and decides whether to load anything.
        signUpToCity("09121230014", "تهران");
        // offline, the menu doesn't ask for the city's services
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MenuActivity menu = next();
        RecyclerView slider = menu.findViewById(R.id.slider_recycler_view);
        slider.scrollToPosition(1);
        tapRow(slider, 1);
        // With the services never loaded, the service banner's tap starts nothing at all, and no
        // error screen appears either.
        assertNull(nextIntent());
    }

    // ---------------------------------------------------------------- search

    @Test
    public void searchBoxesSuggestTheCitysServices() {
        MenuActivity menu = signUp("09121230003", "تهران");
        // pickSuggestion returns the intent the completion started, and open() starts that
        // activity so its extras can be read.
        PreOrderActivity fromMenu = open(pickSuggestion(menu, "یخچال", 0));
        assertEquals(111, fromMenu.getIntent().getIntExtra("ServiceTypeId", 0));
        // The menu stays alive behind the pre-order screen, so the same instance is tapped again
        // for the grid.
        tapGrid(menu, "نظافت");
        SubMenuActivity sub = next();
        // The sub-menu's own search box also passes the master title and the picked service's
        // title.
        Intent fromSub = pickSuggestion(sub, "لوله", 0);
        assertEquals(211, fromSub.getIntExtra("ServiceTypeId", 0));
        assertEquals("نظافت", fromSub.getStringExtra("MasterTitle"));
        assertEquals("لوله کشی", fromSub.getStringExtra("Title"));
    }

    // ---------------------------------------------------------------- description and prices

    @Test
    public void serviceShowsItsDescriptionAndTariff() {
        PreOrderActivity pre = openService("09121230004", "تعمیر یخچال");
        // The service's description is shown on the pre-order page itself, before any button is
        // pressed.
        shows(pre, "عیب یابی و تعمیر انواع یخچال در محل توسط متخصص");
        pre.findViewById(R.id.btn_service_tariff).performClick();
        ServiceTariffActivity tariff = next();
        List<String> shown = screenTexts(tariff);
        // Prices mix formatted amounts with text that is not a number, shown as given; the exact
        // match includes the amount's trailing space.
        assertTrue(shown.containsAll(List.of("بازدید و عیب یابی", "۱۵۰,۰۰۰ تومان ", "شارژ گاز", "تعویض کمپرسور", "توافقی", "سرویس دوره ای")));
    }

    @Test
    public void serviceWithoutPricesSaysNoneWereFound() {
        PreOrderActivity pre = openService("09121230005", "شستشوی فرش");
        pre.findViewById(R.id.btn_service_tariff).performClick();
        // For a service without prices, the message appears on the pre-order screen, and the
        // tariff screen is never started.
        shows(pre, " جزئیات سفارش یافت نشد ");
        assertNull(nextIntent());
    }

    // ---------------------------------------------------------------- questionnaire and order

    @Test
    public void blockedUserCannotStartAnOrder() {
        PreOrderActivity pre = openService("09121230006", "تعمیر یخچال");
        // The flags change after the service page is open, so the refusal can only come from the
        // start click and not from sign-up.
        stub.setUserFlags("09121230006", false, false);
        pre.findViewById(R.id.btn_start).performClick();
        // startsWith is used because the blocked message goes on past this prefix.
        waitFor(() -> screenTexts(pre).stream().anyMatch(t -> t.startsWith("کاربری شما مسدود شده است")));
        assertNull(nextIntent());
    }

    @Test
    public void serviceWithoutQuestionsSaysNoneWereFound() {
        // A service with no questions gets the same not-found message as one with no prices, and
        // no questionnaire starts.
        PreOrderActivity pre = openService("09121230015", "شستشوی مبل");
        pre.findViewById(R.id.btn_start).performClick();
        shows(pre, " جزئیات سفارش یافت نشد ");
        assertNull(nextIntent());
    }

    @Test
    public void questionnaireSendsEveryAnswerAndOpensThePreInvoice() {
        OrderActivity order = startOrder("09121230007", "تعمیر یخچال");
        // This service has seven questions, one pager page each.
        assertEquals(7, ((ViewPager) order.findViewById(R.id.view_pager)).getAdapter().getCount());
        // tapRow selects the first answer of this single-choice question.
        tapRow(list(order), 0);                                   // single choice: repair
        nextPage(order);
        nextPage(order);
        // The double space must match the message exactly, because shows() compares whole texts.
        shows(order, "لطفا  یک یا چند مورد را انتخاب نمایید");
        RecyclerView problems = list(order);                      // multiple choice
        // Tapping through tapView instead of performClick lets the list's touch listener see the
        // tap and toggle the check.
        tapView(problems, row(problems, 1).findViewById(R.id.swt_check));
        tapView(problems, row(problems, 3).findViewById(R.id.swt_check));
        nextPage(order);
        ((EditText) page(order).findViewById(R.id.input_search)).setText("ال");   // searchable list
        RecyclerView brands = page(order).findViewById(R.id.list_recycler_view);
        waitFor(() -> texts(brands).equals(List.of("ال جی")));
        tapView(brands, row(brands, 0).findViewById(R.id.rl_check));
        nextPage(order);
        // A single click flips the switch to the answer that the pre-invoice shows later.
        page(order).findViewById(R.id.swt_check).performClick();  // switch: no
        nextPage(order);
        ((EditText) page(order).findViewById(R.id.input_normal)).setText("صدای زیاد دارد");
        nextPage(order);
        // The evening slot decides the time that the pre-invoice line ends with.
        page(order).findViewById(R.id.ll_time_evening).performClick();
        nextPage(order);
        // addAddress returns to this page with the new address selected, so the following nextPage
        // passes the address check.
        addAddress(order, "خانه");
        nextPage(order);
        // Next on the last page opens the pre-invoice.
        PreFactorViewActivity factor = next();
        // The answers are hidden until show-detail is pressed.
        factor.findViewById(R.id.btn_show_detail).performClick();
        // Multiple-choice answers appear as one text with a checked line per pick, and the address
        // as its title followed by its street.
        waitFor(() -> screenTexts(factor).containsAll(List.of("توافقی", "✓ برفک زیاد\n✓ نشتی آب", "ال جی", "خیر",
                "صدای زیاد دارد", "خانه - خیابان ولیعصر")));
        assertTrue(screenTexts(factor).stream().anyMatch(t -> t.endsWith("ساعت ۱۶:۰۰")));
    }

    @Test
    public void anAnswersFollowUpSkipsQuestionsAndSetsTheServiceType() {
        OrderActivity order = startOrder("09121230008", "تعمیر یخچال");
        ViewPager pager = order.findViewById(R.id.view_pager);
        // No answer is picked yet, so next is refused with the pick-one message and the pager
        // stays on page 0.
        nextPage(order);
        shows(order, "لطفا یک مورد را انتخاب نمایید");
        // Picking the second answer sets the service type and names the brand question as the
        // follow-up.
        tapRow(list(order), 1);                                   // installation: follow-up is the brand
        nextPage(order);
        // The jump goes from page 0 straight to index 2, skipping the multiple-choice question at
        // index 1.
        assertEquals(2, pager.getCurrentItem());
        // Previous follows the jump back to page 0 instead of stopping on the skipped page.
        order.findViewById(R.id.btn_previous).performClick();
        waitFor(() -> pager.getCurrentItem() == 0);
        nextPage(order);
        assertEquals(2, pager.getCurrentItem());
        // The brand page needs a pick, so next leaves the pager at index 2.
        nextPage(order);                                          // no brand picked yet
        assertEquals(2, pager.getCurrentItem());
        // list9 is the brand page's searchable list, whose rows are checked through rl_check.
        tapView(list9(order), row(list9(order), 0).findViewById(R.id.rl_check));
        nextPage(order);
        nextPage(order);
        shows(order, "لطفا پاسخ را انتخاب نمایید");
        page(order).findViewById(R.id.swt_check).performClick();
        nextPage(order);
        // Next passes with the description empty, because that answer is optional.
        nextPage(order);                                          // the description may stay empty
        nextPage(order);
        addAddress(order, "محل کار");
        nextPage(order);
        PreFactorViewActivity factor = next();
        factor.findViewById(R.id.btn_show_detail).performClick();
        // The price shown belongs to the service type set by the installation answer, not to the
        // service first opened.
        waitFor(() -> screenTexts(factor).containsAll(List.of("۳۵۰,۰۰۰ تومان", "نصب و راه اندازی", "سامسونگ")));
        // A skipped question sends no answer, so its title is missing from the pre-invoice.
        assertFalse(screenTexts(factor).contains("چه مشکلی در یخچال مشاهده می کنید؟"));
    }

    @Test
    public void adjacentPagesOfOneKindKeepTheirOwnAnswersAndLists() {
        OrderActivity order = startOrder("09121230016", "نظافت منزل");
        // The first page of this service is a multiple-choice question, and a second
        // multiple-choice page follows it.
        RecyclerView parts = list(order);                         // multiple choice
        tapView(parts, row(parts, 0).findViewById(R.id.swt_check));
        nextPage(order);
        // The second multiple-choice page starts with nothing checked, so next is refused and
        // shows the select-one-or-more message.
        nextPage(order);                                          // the next multiple choice has none checked
        shows(order, "لطفا  یک یا چند مورد را انتخاب نمایید");
        RecyclerView extras = list(order);
        tapView(extras, row(extras, 1).findViewById(R.id.swt_check));
        nextPage(order);
        ((EditText) page(order).findViewById(R.id.input_search)).setText("سرا");   // searchable list, before another
        waitFor(() -> texts(list9(order)).equals(List.of("سرامیک")));
    }

    @Test
    public void requiredAnswersOfEachKindAreCheckedAndSent() {
        OrderActivity order = startOrder("09121230009", "تعمیر ماشین لباسشویی");
        // An information-only page needs no answer to pass.
        nextPage(order);                                          // information only
        // The counter's range is 1 to 3, and three plus presses leave it showing 3 in Persian
        // digits.
        page(order).findViewById(R.id.btn_plus).performClick();   // counter 1..3
        page(order).findViewById(R.id.btn_plus).performClick();
        page(order).findViewById(R.id.btn_plus).performClick();
        EditText counter = page(order).findViewById(R.id.input_counter);
        assertEquals("۳", counter.getText().toString());
        // With the field emptied, minus counts from the minimum and shows 1 instead of failing to
        // read a number.
        counter.getText().clear();                                // emptied, minus counts from the minimum
        page(order).findViewById(R.id.btn_minus).performClick();
        assertEquals("۱", counter.getText().toString());
        // Typing over the selected digit leaves the ASCII digit as typed; the pre-invoice later
        // shows it converted.
        counter.getText().replace(0, 1, "2");                     // typed over the selected number
        assertEquals("2", counter.getText().toString());
        nextPage(order);
        nextPage(order);
        // An empty text answer is refused with the complete-correctly message; typing 7 lets the
        // page pass.
        shows(order, "لطفا پاسخ را بدرستی تکمیل نمایید");
        ((EditText) page(order).findViewById(R.id.input_normal)).setText("۷");
        nextPage(order);
        nextPage(order);
        // The date question is refused while its field is empty.
        shows(order, "لطفا تاریخ را بدرستی تکمیل نمایید");
        // Clicking the field opens a date picker, and its positive button accepts the date already
        // set; the pauses let the dialog show and close.
        page(order).findViewById(R.id.input_date).performClick();
        settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        // The chosen date is read back here so the pre-invoice can be checked against its
        // Persian-digit form.
        String bought = ((EditText) page(order).findViewById(R.id.input_date)).getText().toString();
        nextPage(order);
        page(order).findViewById(R.id.ll_time_morning).performClick();
        nextPage(order);
        // The time question passes without input because its value comes from the slot picked on
        // the previous page.
        nextPage(order);                                          // the time comes from the slot
        nextPage(order);
        // Next is refused until an address is picked, with the pick-an-address message.
        shows(order, "لطفا یکی از آدرس ها را انتخاب نمایید");
        addAddress(order, "خانه");
        nextPage(order);
        nextPage(order);
        // A required text question after the address is refused while empty.
        shows(order, "لطفا پاسخ را بدرستی تکمیل نمایید");
        ((EditText) page(order).findViewById(R.id.input_normal)).setText("آب تخلیه نمی شود");
        nextPage(order);
        PreFactorViewActivity factor = next();
        factor.findViewById(R.id.btn_show_detail).performClick();
        // The pre-invoice shows the counter and the number in Persian digits, the date converted
        // the same way, and the morning slot's time.
        waitFor(() -> screenTexts(factor).containsAll(List.of("۲۵۰,۰۰۰ تومان", "۲", "۷", FormatHelper.toPersianNumber(bought), "۰۸:۰۰", "آب تخلیه نمی شود")));
    }

    // ---------------------------------------------------------------- a new address

    @Test
    public void newAddressFromParishAndMapIsSelected() {
        // The carpet service has two pages, a visit slot and an address.
        OrderActivity order = startOrder("09121230010", "شستشوی فرش");
        nextPage(order);
        // The previous button shows on this page, the last of the two.
        assertEquals(View.VISIBLE, order.findViewById(R.id.btn_previous).getVisibility());   // the last of two pages
        // With no addresses yet, the address list stays hidden.
        assertEquals(View.GONE, list(order).getVisibility());     // no address yet: the placeholder stays hidden
        page(order).findViewById(R.id.btn_add_address).performClick();
        Intent toParish = awaitIntent();
        ParishActivity parish = open(toParish);
        RecyclerView parishes = parish.findViewById(R.id.recycler_view);
        // All four parishes load before any filter is applied.
        waitFor(() -> texts(parishes).equals(List.of("ونک", "تجریش", "سعادت آباد", "نارمک")));
        ((EditText) parish.findViewById(R.id.input_parish)).setText("تجر");
        // Typing filters the parishes to those matching the typed text.
        waitFor(() -> texts(parishes).equals(List.of("تجریش")));
        tapRow(parishes, 0);
        // Next step opens the map for the picked parish.
        parish.findViewById(R.id.btn_next_step).performClick();
        Intent toMaps = awaitIntent();
        MapsActivity maps = open(toMaps);
        GoogleMap map = ((MapView) maps.findViewById(R.id.map)).getMap();
        // The camera moves to the picked parish's point, the value the stub returns.
        waitFor(() -> map.getCameraPosition().target.latitude == 35.8045);
        // The clicked point becomes the address's coordinates, which come back later as the
        // latitude string.
        map.performMapClick(new LatLng(35.81, 51.44));
        ((EditText) maps.findViewById(R.id.input_address)).setText("خیابان شریعتی");
        // Saving without a title is refused and the map stays open; the waitFor checks both.
        maps.findViewById(R.id.btn_save).performClick();                   // no title: refused, stays open
        waitFor(() -> screenTexts(maps).contains(" عنوان و نشانی را بدرستی وارد نمایید ") && !maps.isFinishing());
        ((EditText) maps.findViewById(R.id.input_title)).setText("خانه مادر");
        maps.findViewById(R.id.btn_save).performClick();
        waitFor(maps::isFinishing);
        // The result carries the latitude as a string made from the clicked point.
        assertEquals("35.81", shadowOf(maps).getResultIntent().getStringExtra("latitude"));
        // The results are handed back by hand, the map's to the parish screen first and then the
        // parish screen's to the questionnaire, each with the intent that started it.
        relay(maps, parish, toMaps);
        relay(parish, order, toParish);
        RecyclerView addresses = list(order);
        waitFor(() -> texts(addresses).contains("خانه مادر"));
        // The new address is added as row 0 and checked, so the page's next is allowed.
        assertTrue(((SmoothCheckBox) row(addresses, 0).findViewById(R.id.sck_check)).isChecked());

        page(order).findViewById(R.id.btn_add_address).performClick();     // parishes are stored now
        // The shown-dialog count is taken first, so that an unchanged count afterwards means no
        // progress dialog and no server call.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ParishActivity again = open(awaitIntent());
        // The four parishes are the stored ones from the first visit.
        assertEquals(4, ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());     // no progress: no server call
        // Finishing the parish screen leaves the questionnaire with the earlier address still
        // selected, so next opens the pre-invoice.
        again.finish();
        nextPage(order);
        PreFactorViewActivity factor = next();
        shows(factor, "خانه مادر - خیابان شریعتی");
    }

    // ---------------------------------------------------------------- pre-invoice and confirm

    @Test
    public void preInvoiceTakesADiscountAndConfirmsTheOrder() {
        PreFactorViewActivity factor = preInvoice("09121230011");
        assertTrue(screenTexts(factor).containsAll(List.of("۲۰۰,۰۰۰ تومان", "خانه - خیابان ولیعصر")));
        // The membership row is hidden for this user.
        assertEquals(View.GONE, factor.findViewById(R.id.ll_kardoonsara).getVisibility());
        checkDiscount(factor, "OFF10");
        shows(factor, "۱۰ درصد تخفیف تا سقف ۵۰۰۰۰ تومان");
        // An accepted code locks the field, so it cannot be edited while applied.
        assertFalse(factor.findViewById(R.id.input_discount_code).isEnabled());
        factor.findViewById(R.id.btn_delete_discount).performClick();
        // Deleting the discount clears the code and unlocks the field.
        assertEquals("", discountCode(factor).getText().toString());
        assertTrue(discountCode(factor).isEnabled());
        checkDiscount(factor, "WELCOME");
        factor.findViewById(R.id.btn_save).performClick();
        RequestReceiptActivity receipt = next();
        // Saving moves the request to status 2 in the stub, while the refused and abandoned tests
        // leave it at 1.
        assertEquals(2, stub.orderStatus(stub.lastRequestId("09121230011")));
        String requestNo = receipt.getIntent().getStringExtra("RequestNo");
        // The tracking code is the receipt's RequestNo shown in Persian digits.
        assertTrue(screenTexts(receipt).contains("کد پیگیری : " + FormatHelper.toPersianNumber(requestNo)));
        receipt.findViewById(R.id.btn_myorder).performClick();
        // The receipt's my-orders button opens SearchOrdersActivity.
        assertEquals(SearchOrdersActivity.class.getName(), awaitIntent().getComponent().getClassName());
    }

    @Test
    public void refusedDiscountsShowTheServersMessage() {
        PreFactorViewActivity factor = preInvoice("09121230012");
        checkDiscount(factor, "OLD5");
        // An expired code shows the server's message and clears the field.
        shows(factor, "کد تخفیف منقضی شده است");
        assertEquals("", discountCode(factor).getText().toString());
        // This code is typed but never checked, so it is only sent, and refused, when saving.
        discountCode(factor).setText("NOPE");                    // not checked: refused on saving
        // Waiting for the previous bar to go keeps the next message from being lost (see
        // noMessageBar).
        noMessageBar(factor);
        factor.findViewById(R.id.btn_save).performClick();
        shows(factor, "کد تخفیف معتبر نمی باشد");
        assertFalse(factor.isFinishing());
        // A refused save keeps the screen open and leaves the request at status 1.
        assertEquals(1, stub.orderStatus(stub.lastRequestId("09121230012")));
    }

    @Test
    public void elvonorSaraMemberGetsTheCodeFilled() {
        // The stub treats this mobile number as a member, so the membership row is shown, ticked
        // and the code filled.
        PreFactorViewActivity factor = preInvoice("09120000001");
        SmoothCheckBox box = factor.findViewById(R.id.sck_kardoonsara);
        assertEquals(View.VISIBLE, factor.findViewById(R.id.ll_kardoonsara).getVisibility());
        assertTrue(box.isChecked());
        assertTrue(((TextView) factor.findViewById(R.id.tv_kardoonsara)).getText().toString().contains("۵۰۰,۰۰۰"));
        assertEquals("SARA1001", discountCode(factor).getText().toString());
        assertFalse(discountCode(factor).isEnabled());
        // Unticking clears the code and unlocks the field; ticking again refills it before saving.
        box.performClick();
        assertEquals("", discountCode(factor).getText().toString());
        assertTrue(discountCode(factor).isEnabled());
        box.performClick();
        factor.findViewById(R.id.btn_save).performClick();
        next();
        assertEquals(2, stub.orderStatus(stub.lastRequestId("09120000001")));
    }

    @Test
    public void closingAsksBeforeAbandoningTheOrder() {
        PreFactorViewActivity factor = preInvoice("09121230013");
        factor.findViewById(R.id.btn_close).performClick();
        // Close shows a dialog asking whether to abandon the order.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("برای انصراف از این سفارش اطمینان دارید؟"));
        // Cancel closes the dialog and keeps the pre-invoice open.
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ask.isShowing() || factor.isFinishing());
        factor.findViewById(R.id.btn_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(factor.isFinishing());
        // Confirming the close finishes the screen, and the request stays at status 1, never
        // confirmed.
        assertEquals(1, stub.orderStatus(stub.lastRequestId("09121230013")));
    }

    // ---------------------------------------------------------------- helpers

    private static void tapGrid(MenuActivity menu, String title) {
        // The grid holds only laid-out rows, so an item that is not on screen is never found and
        // ends in the AssertionError.
        GridView grid = menu.findViewById(R.id.grid);
        waitFor(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.gridview_text);
            // Items are matched by their shown title, and the click goes to the text view itself.
            if (text.getText().toString().equals(title)) {
                text.performClick();
                return;
            }
        }
        throw new AssertionError("no grid item " + title);
    }

    /** Types into the screen's search box and picks the suggestion at the position. */
    private static Intent pickSuggestion(Activity screen, String typed, int position) {
        AutoCompleteTextView search = screen.findViewById(R.id.input_search);
        waitFor(() -> search.getAdapter() != null);
        search.requestFocus();
        search.setText(typed);
        settle(200);
        search.showDropDown();
        settle(100);
        search.setListSelection(position);
        search.performCompletion();
        return awaitIntent();
    }

    /**
     * Signs up in the same city every time and opens the first suggestion for the title.
     */
    private PreOrderActivity openService(String mobile, String title) {
        return open(pickSuggestion(signUp(mobile, "تهران"), title, 0));
    }

    /**
     * The start button on the service page opens the questionnaire, which is returned.
     */
    private OrderActivity startOrder(String mobile, String service) {
        openService(mobile, service).findViewById(R.id.btn_start).performClick();
        return next();
    }

    /** Through the carpet service's two questions (a visit slot, a new address) to the pre-invoice. */
    private PreFactorViewActivity preInvoice(String mobile) {
        OrderActivity order = startOrder(mobile, "شستشوی فرش");
        nextPage(order);
        addAddress(order, "خانه");
        nextPage(order);
        return next();
    }

    /** "Add address" on the current page, the first parish, the map's point, saved; back in the questionnaire. */
    private static void addAddress(OrderActivity order, String title) {
        page(order).findViewById(R.id.btn_add_address).performClick();
        Intent toParish = awaitIntent();
        ParishActivity parish = open(toParish);
        RecyclerView parishes = parish.findViewById(R.id.recycler_view);
        waitFor(() -> parishes.getAdapter().getItemCount() > 0);
        tapRow(parishes, 0);
        parish.findViewById(R.id.btn_next_step).performClick();
        Intent toMaps = awaitIntent();
        MapsActivity maps = open(toMaps);
        ((EditText) maps.findViewById(R.id.input_title)).setText(title);
        ((EditText) maps.findViewById(R.id.input_address)).setText("خیابان ولیعصر");
        maps.findViewById(R.id.btn_save).performClick();
        waitFor(maps::isFinishing);
        relay(maps, parish, toMaps);
        relay(parish, order, toParish);
        // The pause lets the questionnaire's address list refresh after the result arrives.
        settle(300);
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    private static void relay(Activity finished, Activity caller, Intent started) {
        waitFor(finished::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void nextPage(OrderActivity order) {
        // A message bar still on screen would hold a new message queued behind it, and that
        // message could be dropped.
        noMessageBar(order);                                      // else its message may be lost
        // The pause after the click gives the page change and any check time to finish.
        order.findViewById(R.id.btn_next).performClick();
        settle(400);
    }

    /** The questionnaire page on screen. */
    @SuppressWarnings("unchecked")
    private static View page(OrderActivity order) {
        ViewPager pager = order.findViewById(R.id.view_pager);
        String title = ((List<QuestionAnswer>) order.getIntent().getSerializableExtra("questionAnswerList"))
                .get(pager.getCurrentItem()).getTitle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((TextView) child.findViewById(R.id.tv_question_title)).getText().toString().equals(title)) return child;
        }
        throw new AssertionError("no page " + title);
    }

    /**
     * list gives the page's recycler_view (choices and addresses), while list9 gives
     * list_recycler_view (searchable lists).
     */
    private static RecyclerView list(OrderActivity order) {
        return page(order).findViewById(R.id.recycler_view);
    }

    private static RecyclerView list9(OrderActivity order) {
        return page(order).findViewById(R.id.list_recycler_view);
    }

    /**
     * The view holder appears only once the row is bound and laid out, so it is waited for before
     * being used.
     */
    private static View row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger tap on a view inside a list: the list's touch listener and the view both get it. */
    private static void tapView(RecyclerView list, View target) {
        float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
        for (View v = target; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and are 50 ms apart, which counts as a tap rather than a
        // long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    /** Waits until the screen shows the text (a message bar may still be showing the last one). */
    private static void shows(Activity screen, String text) {
        waitFor(() -> screenTexts(screen).contains(text));
    }

    /**
     * Waits, as a user reading it would, until no message bar is left on the screen. Material's
     * SnackbarManager holds a bar queued behind a showing one only weakly (and the app keeps no
     * reference), so a garbage collection before the old bar has gone drops the new message unseen.
     */
    private static void noMessageBar(Activity screen) {
        // The search walks the whole decor view, so a bar anywhere in the window keeps the wait
        // going.
        waitFor(() -> !anyView(screen.getWindow().getDecorView(), view -> view instanceof Snackbar.SnackbarLayout));
    }

    private static EditText discountCode(PreFactorViewActivity factor) {
        return factor.findViewById(R.id.input_discount_code);
    }

    /**
     * The pause gives the server's check time to answer before the caller looks at the result.
     */
    private static void checkDiscount(PreFactorViewActivity factor, String code) {
        discountCode(factor).setText(code);
        factor.findViewById(R.id.btn_check_discount).performClick();
        settle(500);
    }
}
