/*
 * Follows placed orders through the my-orders screen: its current and archive tabs, a detail
 * screen for each status, cancelling, technicians' offers, calls, emergency requests and rating.
 * Each test signs up the same mobile number, places an order through the harness, and then changes
 * the order on the stub (moveOrder, assignTechnician, addOffer, sellDevice) before or while
 * screens are open. It then checks that the lists, the detail screens and the messages follow
 * those changes. Helpers find a tab's fragment by class and wait for loading to end before reading
 * rows. Dialogs and bottom sheets are driven through ShadowDialog's latest dialog.
 */
package ir.elvonor.consumer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ir.elvonor.consumer.activities.MenuActivity;
import ir.elvonor.consumer.activities.OrderDetail12Activity;
import ir.elvonor.consumer.activities.OrderDetail2Activity;
import ir.elvonor.consumer.activities.OrderDetail4Activity;
import ir.elvonor.consumer.activities.OrderDetail6Activity;
import ir.elvonor.consumer.activities.OrderDetail7Activity;
import ir.elvonor.consumer.activities.SearchOrdersActivity;
import ir.elvonor.consumer.activities.TechnicianOrderDetailActivity;
import ir.elvonor.consumer.fragments.ArchiveOrdersFragment;
import ir.elvonor.consumer.fragments.CurrentOrdersFragment;

/** Following orders and dealing with technicians, from the menu's "my orders". */
public class OrdersJobsTest extends AppHarness {

    private static final String MOBILE = "09121234567";

    // ---------------------------------------------------------------------------------------
    // Current and archived orders
    // ---------------------------------------------------------------------------------------

    @Test
    public void tabsListTheOrdersAndRefreshOnPullAndTabChange() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        placeOrder(menu);
        long id = stub.lastRequestId(MOBILE);
        SearchOrdersActivity orders = myOrders(menu);
        // The current tab's list is taken from its fragment's view, and it stays the same object
        // across refreshes.
        RecyclerView current = list(orders, CurrentOrdersFragment.class);
        waitFor(() -> current.getAdapter().getItemCount() == 1);
        // A placed order's row shows the service, its status and its cost.
        assertTrue(texts(row(current, 0)).containsAll(asList("لوله کشی", "ثبت شده", "هزینه : ۱۵۰,۰۰۰ تومان")));
        // The archive tab, with nothing in it, shows its ll_anything placeholder.
        waitFor(() -> visible(orders, ArchiveOrdersFragment.class, R.id.ll_anything));

        // Moving the order on the stub changes nothing on screen until the list is pulled.
        stub.moveOrder(id, 8);
        pull(orders, CurrentOrdersFragment.class);
        // After the pull the current list is empty and shows its placeholder.
        waitFor(() -> current.getAdapter().getItemCount() == 0 && visible(orders, CurrentOrdersFragment.class, R.id.ll_anything));

        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(0);
        RecyclerView archive = list(orders, ArchiveOrdersFragment.class);
        waitFor(() -> archive.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(archive, 0)).contains("لغو شده - توسط متخصص"));
        // The archived cancelled row hides its price, and the archive's placeholder goes away.
        assertEquals(View.GONE, row(archive, 0).findViewById(R.id.tv_price).getVisibility());
        assertFalse(visible(orders, ArchiveOrdersFragment.class, R.id.ll_anything));
    }

    // ---------------------------------------------------------------------------------------
    // Details per status
    // ---------------------------------------------------------------------------------------

    @Test
    public void rowOpensTheDetailOfItsStatusAndAChangedStatusReloads() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        placeOrder(menu);
        long id = stub.lastRequestId(MOBILE);
        SearchOrdersActivity orders = myOrders(menu);
        RecyclerView current = list(orders, CurrentOrdersFragment.class);

        // A freshly placed order opens OrderDetail2Activity.
        showDetail(current, 0);
        Activity detail2 = next();
        assertTrue(detail2 instanceof OrderDetail2Activity);
        assertTrue(screenTexts(detail2).contains("شماره سفارش : ۱۰۰۰۰۱"));

        stub.assignTechnician(id, 501);
        // With the technician assigned only on the stub, the tap shows the changed-status message
        // and reloads the row instead of opening a detail.
        showDetail(current, 0);
        shows(orders, "وضعیت رسید تغییر کرده");
        waitFor(() -> texts(row(current, 0)).contains("تخصیص یافته"));
        // After the reload the same tap opens the detail for the new status, showing the
        // technician's names.
        showDetail(current, 0);
        Activity detail4 = next();
        assertTrue(detail4 instanceof OrderDetail4Activity);
        assertTrue(screenTexts(detail4).containsAll(asList("رضا", "احمدی")));

        // A sold device moves the order to the archive with the sale amount, and its detail is
        // OrderDetail12Activity.
        stub.sellDevice(id, 900000);
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(0);
        RecyclerView archive = list(orders, ArchiveOrdersFragment.class);
        waitFor(() -> archive.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(archive, 0)).containsAll(asList("فروش محصول", "مبلغ فروش : ۹۰۰,۰۰۰ تومان")));
        showDetail(archive, 0);
        Activity detail12 = next();
        assertTrue(detail12 instanceof OrderDetail12Activity);
        assertEquals("مبلغ فروش : ۹۰۰,۰۰۰ تومان", ((TextView) detail12.findViewById(R.id.tv_cost)).getText().toString());
        assertVisitTime(detail12);
    }

    // ---------------------------------------------------------------------------------------
    // Cancel
    // ---------------------------------------------------------------------------------------

    @Test
    public void cancelFromTheRowNeedsAReasonThenTheOrderIsArchived() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        placeOrder(menu);
        long id = stub.lastRequestId(MOBILE);
        SearchOrdersActivity orders = myOrders(menu);
        RecyclerView current = list(orders, CurrentOrdersFragment.class);
        row(current, 0).findViewById(R.id.btn_cancel_request).performClick();
        Dialog reasons = cancelReasons();

        // Confirming with no reason ticked is refused, and the order keeps status 2.
        reasons.findViewById(R.id.btn_confirm).performClick();
        shows(orders, "لطفا دلیل لغو سفارش را انتخاب نمایید");
        assertEquals(2, stub.orderStatus(id));

        tick(reasons, 1);
        reasons.findViewById(R.id.btn_confirm).performClick();
        // With a reason ticked the cancel succeeds: status 7, and the row leaves the current list
        // at once.
        shows(orders, orders.getString(R.string.action_cancel_order_success));
        assertEquals(7, stub.orderStatus(id));
        assertEquals(0, current.getAdapter().getItemCount());

        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(0);
        RecyclerView archive = list(orders, ArchiveOrdersFragment.class);
        waitFor(() -> archive.getAdapter().getItemCount() == 1);
        showDetail(archive, 0);
        Activity detail7 = next();
        assertTrue(detail7 instanceof OrderDetail7Activity);
        // Joining the texts lets the phrase be found inside a longer line.
        assertTrue(String.join("|", screenTexts(detail7)).contains("لغو شده است"));
        assertVisitTime(detail7);
    }

    @Test
    public void cancelFromTheAssignedDetailShowsRefusalThenCancelsAndTheListFollows() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        placeOrder(menu);
        long id = stub.lastRequestId(MOBILE);
        stub.assignTechnician(id, 501);
        SearchOrdersActivity orders = myOrders(menu);
        RecyclerView current = list(orders, CurrentOrdersFragment.class);
        showDetail(current, 0);
        Intent toDetail = awaitIntent();
        OrderDetail4Activity detail = open(toDetail);

        // With the order at 9 on the stub, the cancel is refused; the message is the error_number
        // string followed by 2, and the detail stays open.
        stub.moveOrder(id, 9);
        detail.findViewById(R.id.btn_cancel_request).performClick();
        Dialog reasons = cancelReasons();
        tick(reasons, 0);
        reasons.findViewById(R.id.btn_confirm).performClick();
        shows(detail, detail.getString(R.string.error_number) + "2");
        assertFalse(detail.isFinishing());

        // Back at 4, the second cancel goes through, and the detail finishes with status 7.
        stub.moveOrder(id, 4);
        settle(3100);
        detail.findViewById(R.id.btn_cancel_request).performClick();
        reasons = cancelReasons();
        tick(reasons, 0);
        reasons.findViewById(R.id.btn_confirm).performClick();
        waitFor(detail::isFinishing);
        assertEquals(7, stub.orderStatus(id));
        // Once the detail's result reaches the list, the current row shows cancelled by the
        // customer, the order appears in the archive, and the pager turns to the archive page.
        returnResult(detail, toDetail, orders);
        assertTrue(texts(row(current, 0)).contains("لغو شده - توسط مشتری"));
        RecyclerView archive = list(orders, ArchiveOrdersFragment.class);
        waitFor(() -> archive.getAdapter().getItemCount() == 1 && texts(row(archive, 0)).contains("لغو شده - توسط مشتری"));
        assertEquals(0, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
    }

    // ---------------------------------------------------------------------------------------
    // Technicians' offers
    // ---------------------------------------------------------------------------------------

    @Test
    public void offersOpenTheTechnicianSheetAndAcceptAssigns() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        placeOrder(menu);
        long id = stub.lastRequestId(MOBILE);
        // Two offers are added, one with a price and a note and one without, and the row shows
        // their count.
        stub.addOffer(id, 501, 3, 200000, "با ضمانت شش ماهه");
        stub.addOffer(id, 502, 1, 0, "");
        SearchOrdersActivity orders = myOrders(menu);
        RecyclerView current = list(orders, CurrentOrdersFragment.class);
        assertTrue(texts(row(current, 0)).containsAll(asList("پیشنهاد متخصص", "۲")));
        row(current, 0).findViewById(R.id.tv_show_suggesstion).performClick();
        Intent toOffers = awaitIntent();
        TechnicianOrderDetailActivity offers = open(toOffers);
        RecyclerView technicians = offers.findViewById(R.id.technician_recycler_view);
        assertEquals(2, technicians.getAdapter().getItemCount());

        row(technicians, 0).findViewById(R.id.ll_main_layout).performClick();
        Dialog sheet = sheet();
        // The joined profile text doubles as the assert's failure message.
        String profile = String.join("|", texts(sheet.getWindow().getDecorView()));
        assertTrue(profile, profile.contains("ده سال سابقه تعمیر لوازم خانگی") && profile.contains("با ضمانت شش ماهه")
                && profile.contains("۲۰۰,۰۰۰ تومان") && profile.contains("۱۲۴"));
        GridView proficiency = sheet.findViewById(R.id.ehgv_proficiency);
        // The proficiency grid holds three services, with the first as given.
        assertEquals(3, proficiency.getAdapter().getCount());
        assertEquals("تعمیر یخچال", proficiency.getAdapter().getItem(0));

        // The prices tab and the comments tab each load their own list when tapped.
        sheet.findViewById(R.id.tv_service_price).performClick();
        RecyclerView prices = sheet.findViewById(R.id.service_price_recycler_view);
        waitFor(() -> prices.getAdapter().getItemCount() == 2);
        waitFor(() -> texts(prices).contains("توافقی"));            // a price that is not a number, shown as given
        sheet.findViewById(R.id.tv_user_comment).performClick();
        RecyclerView comments = sheet.findViewById(R.id.user_comment_recycler_view);
        waitFor(() -> comments.getAdapter().getItemCount() == 2);

        // Choosing the technician and confirming finishes the offers screen and moves the order to
        // 4.
        sheet.findViewById(R.id.tv_choose_technician).performClick();
        confirm();
        waitFor(offers::isFinishing);
        assertEquals(4, stub.orderStatus(id));
        returnResult(offers, toOffers, orders);
        assertTrue(texts(row(current, 0)).contains("تخصیص یافته"));
    }

    @Test
    public void rejectFromRowAndSheetRemovesThoseOffersAndNoneLeftRegistersAgain() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        placeOrder(menu);
        long id = stub.lastRequestId(MOBILE);
        stub.addOffer(id, 501, 1, 0, "");
        stub.addOffer(id, 502, 1, 0, "");
        SearchOrdersActivity orders = myOrders(menu);
        RecyclerView current = list(orders, CurrentOrdersFragment.class);
        row(current, 0).findViewById(R.id.tv_show_suggesstion).performClick();
        Intent toOffers = awaitIntent();
        TechnicianOrderDetailActivity offers = open(toOffers);
        RecyclerView technicians = offers.findViewById(R.id.technician_recycler_view);

        // Rejecting the second offer from its row leaves one offer, and the list reloads.
        row(technicians, 1).findViewById(R.id.tv_reject_suggestion).performClick();
        confirm();
        shows(offers, offers.getString(R.string.action_abort_technician_success));
        waitFor(() -> technicians.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(technicians, 0)).contains("رضا"));

        row(technicians, 0).findViewById(R.id.ll_main_layout).performClick();
        // Rejecting the last offer from the sheet finishes the screen, and the order goes back to
        // 2, shown as registered again.
        sheet().findViewById(R.id.tv_reject_suggestion).performClick();
        confirm();
        waitFor(offers::isFinishing);
        assertEquals(2, stub.orderStatus(id));
        returnResult(offers, toOffers, orders);
        assertTrue(texts(row(current, 0)).contains("ثبت شده"));
    }

    @Test
    public void serverRefusalsOfAnAcceptShowTheirMessages() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        placeOrder(menu);
        long id = stub.lastRequestId(MOBILE);
        stub.addOffer(id, 501, 1, 0, "");
        stub.addOffer(id, 502, 1, 0, "");
        SearchOrdersActivity orders = myOrders(menu);
        row(list(orders, CurrentOrdersFragment.class), 0).findViewById(R.id.tv_show_suggesstion).performClick();
        TechnicianOrderDetailActivity offers = next();
        RecyclerView technicians = offers.findViewById(R.id.technician_recycler_view);

        // The stub changes the order under the open screen, so accepting an offer is refused with
        // the server's message and nothing is assigned.
        stub.moveOrder(id, 2);
        stub.addOffer(id, 503, 1, 0, "");
        row(technicians, 1).findViewById(R.id.tv_choose_technician).performClick();
        confirm();
        shows(offers, "درخواست شما توسط متخصص لغو گردیده");

        // A second refusal, once the order is no longer assignable, shows a different server
        // message; the order stays at 2 and the screen stays open.
        stub.moveOrder(id, 2);
        settle(3100);
        row(technicians, 0).findViewById(R.id.tv_choose_technician).performClick();
        confirm();
        shows(offers, "وضعیت درخواست شما تغییر کرده و قابل تخصیص نمی باشد");
        assertEquals(2, stub.orderStatus(id));
        assertFalse(offers.isFinishing());
    }

    // ---------------------------------------------------------------------------------------
    // Call a technician
    // ---------------------------------------------------------------------------------------

    @Test
    public void callButtonsConfirmThenOpenTheDialer() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        placeOrder(menu);
        long id = stub.lastRequestId(MOBILE);
        stub.addOffer(id, 503, 1, 0, "");
        stub.addOffer(id, 501, 1, 0, "");
        SearchOrdersActivity orders = myOrders(menu);
        row(list(orders, CurrentOrdersFragment.class), 0).findViewById(R.id.tv_show_suggesstion).performClick();
        TechnicianOrderDetailActivity offers = next();
        RecyclerView technicians = offers.findViewById(R.id.technician_recycler_view);
        // Technician 503's offer comes first, and its call button is invisible.
        assertTrue(texts(row(technicians, 0)).contains("حسن"));          // a one-word name
        assertEquals(View.INVISIBLE, row(technicians, 0).findViewById(R.id.btn_contact_technician).getVisibility());

        row(technicians, 1).findViewById(R.id.btn_contact_technician).performClick();
        // The confirmation shows the number in Persian digits, and confirming opens the dialer
        // with a tel: URI.
        assertTrue(String.join("|", texts(latestDialog().getWindow().getDecorView())).contains("تماس با شماره ۰۹۱۲۱۱۱۰۰۰۱ مورد تأیید می باشد؟"));
        confirm();
        assertDialed("tel:09121110001");

        // The technician sheet's call button asks and dials in the same way.
        row(technicians, 1).findViewById(R.id.ll_main_layout).performClick();
        sheet().findViewById(R.id.btn_contact_technician).performClick();
        confirm();
        assertDialed("tel:09121110001");

        // the short number's offer rejected, its row shows the other technician, who can be called
        row(technicians, 0).findViewById(R.id.tv_reject_suggestion).performClick();
        confirm();
        waitFor(() -> technicians.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, row(technicians, 0).findViewById(R.id.btn_contact_technician).getVisibility());
    }

    // ---------------------------------------------------------------------------------------
    // Emergency request
    // ---------------------------------------------------------------------------------------

    @Test
    public void emergencyRequestIsSentAndASecondWithinTenMinutesIsRefused() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        placeOrder(menu);
        long id = stub.lastRequestId(MOBILE);
        stub.assignTechnician(id, 503);
        SearchOrdersActivity orders = myOrders(menu);
        showDetail(list(orders, CurrentOrdersFragment.class), 0);
        OrderDetail4Activity detail = next();
        assertTrue(screenTexts(detail).contains("حسن"));          // a one-word name

        // The first emergency request succeeds; a second one is refused by the server with the
        // ten-minute message.
        detail.findViewById(R.id.btn_emergency_call).performClick();
        confirm();
        shows(detail, detail.getString(R.string.action_request_success));
        settle(3100);
        detail.findViewById(R.id.btn_emergency_call).performClick();
        confirm();
        shows(detail, "فاصله بین دو درخواست حداقل 10 دقیقه می باشد");
    }

    // ---------------------------------------------------------------------------------------
    // Rating
    // ---------------------------------------------------------------------------------------

    @Test
    public void doneOrderAsksForStarsThenRatesOnceAndShowsTheRating() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        placeOrder(menu);
        long id = stub.lastRequestId(MOBILE);
        stub.assignTechnician(id, 501);
        // A done order sits in the archive, and its detail first opens a rating sheet instead of a
        // screen.
        stub.moveOrder(id, 6);
        SearchOrdersActivity orders = myOrders(menu);
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(0);
        RecyclerView archive = list(orders, ArchiveOrdersFragment.class);
        waitFor(() -> archive.getAdapter().getItemCount() == 1);
        showDetail(archive, 0);
        Dialog sheet = sheet();

        // Registering without stars asks for a star rating first.
        sheet.findViewById(R.id.tv_register_hc).performClick();
        waitFor(() -> String.join("|", texts(sheet.getWindow().getDecorView())).contains("برای ثبت نظر خود، به تکنسین امتیاز دهید"));

        ((RatingBar) sheet.findViewById(R.id.rb_score)).setRating(3);
        ((EditText) sheet.findViewById(R.id.input_comment)).setText("کار تمیز و سریع");
        sheet.findViewById(R.id.tv_register_hc).performClick();
        // A registered rating opens OrderDetail6Activity with the stars and the comment.
        OrderDetail6Activity done = next();
        assertEquals(3f, ((RatingBar) done.findViewById(R.id.rb_score)).getRating(), 0.01);
        assertTrue(screenTexts(done).contains("کار تمیز و سریع"));
        assertVisitTime(done);

        // Opened again, the order goes straight to the detail with the stored rating, so no second
        // sheet appears.
        showDetail(archive, 0);
        OrderDetail6Activity again = next();
        assertEquals(3f, ((RatingBar) again.findViewById(R.id.rb_score)).getRating(), 0.01);
    }

    // ---------------------------------------------------------------------------------------
    // helpers
    // ---------------------------------------------------------------------------------------

    /** The date line shows the visit slot that was asked ("date , time"), not the order's plain date. */
    private static void assertVisitTime(Activity detail) {
        // The visit slot is written as date and time joined by " , ", which the plain order date
        // is not.
        assertTrue(((TextView) detail.findViewById(R.id.tv_date_time)).getText().toString().contains(" , "));
    }

    /** The menu's "my orders" button. */
    private static SearchOrdersActivity myOrders(MenuActivity menu) {
        RippleView button = menu.findViewById(R.id.btn_myorder);
        // A finished ripple is what calls the button's OnRippleCompleteListener.
        button.animateRipple(button.getWidth() / 2f, button.getHeight() / 2f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) button.draw(canvas);
        return next();
    }

    private static Fragment tab(SearchOrdersActivity orders, Class<? extends Fragment> type) {
        // The first fragment of the given class is returned; if none is attached, the
        // AssertionError ends the test.
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no tab " + type);
    }

    private static RecyclerView list(SearchOrdersActivity orders, Class<? extends Fragment> type) {
        // requireView throws if the fragment has no view yet.
        return tab(orders, type).requireView().findViewById(R.id.recycler_view);
    }

    private static boolean visible(SearchOrdersActivity orders, Class<? extends Fragment> type, int id) {
        return tab(orders, type).requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Pulls the tab's list down: the swipe layout refreshes and calls its listener. */
    private static void pull(SearchOrdersActivity orders, Class<? extends Fragment> type) {
        SwipeRefreshLayout swipe = tab(orders, type).requireView().findViewById(R.id.swipeContainer);
        // setRefreshing(true) alone does not call the listener, so the private mListener field is
        // read and called directly.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private static View row(RecyclerView list, int position) {
        // Waiting for the progress to end first keeps rows from stale data from being read.
        awaitProgress();
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void showDetail(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.tv_show_detail).performClick();
    }

    /** Waits until the activity shows the message (a bar). */
    private static void shows(Activity activity, String message) {
        // Joining the texts and trimming the expected message lets a message with edge spaces, or
        // one inside a longer text, still match.
        waitFor(() -> String.join("|", screenTexts(activity)).contains(message.trim()));
    }

    private static Dialog latestDialog() {
        // The latest dialog may not be showing yet, so both its existence and isShowing are waited
        // for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the dialog on screen. */
    private static void confirm() {
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        // The pause lets the confirmed action run before the caller checks its result.
        settle(300);
    }

    /** The cancel-reasons dialog once its reasons are loaded. */
    private static Dialog cancelReasons() {
        // The dialog opens before its reasons arrive, so the wait also requires its list to exist,
        // and then five reasons are expected.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(5, ((RecyclerView) dialog.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        return dialog;
    }

    private static void tick(Dialog reasons, int position) {
        // The reason is ticked through the row's rl_check_box, after row() has waited for the
        // progress to end.
        row(reasons.findViewById(R.id.recycler_view), position).findViewById(R.id.rl_check_box).performClick();
    }

    /** The bottom sheet on screen (technician sheet or rating sheet). */
    private static Dialog sheet() {
        // Only a BottomSheetDialog counts, and the pause lets its content lay out before it is
        // used.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        settle(300);
        return ShadowDialog.getLatestDialog();
    }

    private static void assertDialed(String number) {
        // A call opens the dialer with a tel: URI rather than calling directly.
        Intent dial = awaitIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(number, dial.getDataString());
    }
}
