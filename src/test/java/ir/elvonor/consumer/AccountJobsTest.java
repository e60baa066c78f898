/*
 * Robolectric tests of the account area, driven through the real screens. Each test signs up
 * through AppHarness, walks from the menu to the account page and taps rows, buttons, dialogs and
 * maps, then checks the next started Intent or the text on screen. Replies come from the harness's
 * stub, so results depend on the users it serves, such as the member number that owns warranted
 * products. Screens are opened one at a time from captured Intents with next or open. Activity
 * results are handed back by hand with receiveResult, because the shadows do not deliver them on
 * their own.
 */
package ir.elvonor.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andexert.library.RippleView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import ir.elvonor.consumer.activities.AboutUsActivity;
import ir.elvonor.consumer.activities.ElvonorSaraActivity;
import ir.elvonor.consumer.activities.MapsActivity;
import ir.elvonor.consumer.activities.MenuActivity;
import ir.elvonor.consumer.activities.ParishActivity;
import ir.elvonor.consumer.activities.PersonalAddressActivity;
import ir.elvonor.consumer.activities.ProfileActivity;
import ir.elvonor.consumer.activities.SearchOrdersActivity;
import ir.elvonor.consumer.activities.ShowLocationActivity;
import ir.elvonor.consumer.activities.SpecificationActivity;
import ir.elvonor.consumer.activities.SplashActivity;
import ir.elvonor.consumer.activities.StartActivity;
import ir.elvonor.consumer.activities.TermsConditionActivity;
import ir.elvonor.consumer.activities.WalletActivity;
import ir.elvonor.consumer.activities.WarrantedProductsActivity;

public class AccountJobsTest extends AppHarness {

    /**
     * Mobile number the stub treats as a member who also has warranted products; tests using
     * memberAccount rely on both properties.
     */
    private static final String MEMBER = "09120000001";
    /**
     * An ordinary user, neither member nor warranty holder, so the account list has two rows
     * fewer.
     */
    private static final String USER = "09121234567";

    // Account rows with both optional rows shown (a member with warranted products).
    private static final int PROFILE = 0, WALLET = 1, ADDRESSES = 2, WARRANTY = 3, SARA = 4, SUPPORT = 5, TERMS = 6;

    /**
     * Member path: both optional rows are present, the badge shows only on the membership row, the
     * version label is present, and the wallet and terms rows route by their positions.
     */
    @Test
    public void accountPageOfMemberWithWarranty() {
        SpecificationActivity account = memberAccount();
        assertTrue(account.getIntent().getBooleanExtra("HasWarranty", false));
        RecyclerView rows = account.findViewById(R.id.recycler_view);
        // Nine rows here against seven for USER; the warranty and membership rows make up the
        // difference.
        assertEquals(9, rows.getAdapter().getItemCount());
        assertEquals("محصولات گارانتی شده", rowText(rows, WARRANTY));
        assertEquals("کاردون سرا", rowText(rows, SARA));
        assertEquals(View.VISIBLE, row(rows, SARA).findViewById(R.id.img_vip).getVisibility());
        assertEquals(View.GONE, row(rows, WARRANTY).findViewById(R.id.img_vip).getVisibility());
        // The label is compared in the screen's own digits, so a change to number formatting
        // breaks this assertion.
        assertTrue(screenTexts(account).contains("نسخه : ۱.۰"));
        tapAccountRow(account, WALLET);
        assertEquals(WalletActivity.class.getName(), awaitIntent().getComponent().getClassName());
        tapAccountRow(account, TERMS);
        assertEquals(TermsConditionActivity.class.getName(), awaitIntent().getComponent().getClassName());
    }

    /**
     * Without the two optional rows every later index shifts down by two. SUPPORT 5 becomes 3, and
     * the about row, 7 for a member, becomes 5, which is why literal positions replace the
     * constants here.
     */
    @Test
    public void userWithoutWarrantyOrMembershipGetsShorterListThatStillMapsRows() {
        MenuActivity menu = signUp(USER, "تهران");
        ripple(menu.findViewById(R.id.btn_myorder));
        SearchOrdersActivity orders = next();
        ripple(orders.findViewById(R.id.btn_profile));
        SpecificationActivity account = next();
        assertFalse(account.getIntent().getBooleanExtra("HasWarranty", true));
        RecyclerView rows = account.findViewById(R.id.recycler_view);
        assertEquals(7, rows.getAdapter().getItemCount());

        tapAccountRow(account, 3);
        Dialog sheet = supportSheet();
        // Non-members get the support sheet without the membership support line.
        assertEquals(View.GONE, sheet.findViewById(R.id.rl_kardoonsara_support).getVisibility());
        sheet.findViewById(R.id.tv_request_emergency_call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The emergency call goes through a confirm dialog before the dial intent starts.
        assertEquals("tel:02100000010", awaitIntent().getDataString());
        sheet.dismiss();

        tapAccountRow(account, 5);
        AboutUsActivity about = next();
        assertTrue(screenTexts(about).contains(about.getString(R.string.pages_about_us_text)));
    }

    /**
     * Both the name block and the avatar on the menu lead to ProfileActivity. A new avatar chosen
     * there must then flow back into the account page's Intent and on to the next screen that page
     * starts.
     */
    @Test
    public void profileFromMenuAndAvatarChangeReachesAccountPage() {
        MenuActivity menu = signUp(USER, "تهران");
        menu.findViewById(R.id.ll_fullname).performClick();
        ProfileActivity fromName = next();
        // The profile screen shows the name, the mobile and the city chosen at sign-up.
        assertTrue(screenTexts(fromName).containsAll(List.of("Reza Karimi", USER, "تهران")));
        menu.findViewById(R.id.img_avatar_logo).performClick();
        assertEquals(ProfileActivity.class.getName(), awaitIntent().getComponent().getClassName());

        SpecificationActivity account = accountFrom(menu);
        tapAccountRow(account, PROFILE);
        Intent profileIntent = awaitIntent();
        ProfileActivity profile = open(profileIntent);
        LinearLayout avatars = profile.findViewById(R.id.ll_avatars);
        // The avatar choices load asynchronously; the stub serves four, and the fourth is picked.
        waitFor(() -> avatars.getChildCount() == 4);
        avatars.getChildAt(3).performClick();
        waitFor(() -> shadowOf(profile).getResultIntent() != null);
        // The expected value is the stub's full file URL, so the screen must return the address it
        // was given, not a bare file name.
        String chosen = stub.fileUrl("avatar/4.svg");
        assertEquals(chosen, shadowOf(profile).getResultIntent().getStringExtra("AvatarLogo"));

        // The result is handed to the account page exactly as its onActivityResult would receive
        // it.
        shadowOf(account).receiveResult(profileIntent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        assertEquals(chosen, account.getIntent().getStringExtra("AvatarLogo"));
        // The new-order button shows that the updated avatar is carried forward in the extras.
        ripple(account.findViewById(R.id.btn_neworder));
        assertEquals(chosen, awaitIntent().getStringExtra("AvatarLogo"));
    }

    /**
     * Full address round trip without a map tap: add an address, check the row's text, open it on
     * the map, then delete it after confirming.
     */
    @Test
    public void savedAddressIsAddedShownOnMapAndDeleted() {
        PersonalAddressActivity addresses = addressesFrom(accountFrom(signUp(USER, "تهران")));
        RecyclerView list = addresses.findViewById(R.id.recycler_view);
        addAddress(addresses, null);

        // The row shows the parish line joined with " - " and the street number typed as 12 in the
        // app's Persian digits, so the list converts digits before showing them.
        assertEquals(List.of("خانه", "تهران - ونک", "خیابان ۱۲", "حذف", "نقشه"), texts(row(list, 0)));

        row(list, 0).findViewById(R.id.btn_show_on_map).performClick();
        ShowLocationActivity location = next();
        GoogleMap map = ((MapView) location.findViewById(R.id.map)).getMap();
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(new LatLng(35.7575, 51.4099), map.getMarkers().get(0).getPosition());
        assertEquals("خانه", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(35.7575, 51.4099), map.getCameraPosition().target);
        // The camera centres on the marker at zoom 17; the delta of 0 demands an exact match.
        assertEquals(17, map.getCameraPosition().zoom, 0);

        row(list, 0).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Once the dialog is confirmed, the list empties asynchronously after the delete call
        // returns.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * Two address screens are opened from one account page. The first loads its empty list before
     * the second saves an address, so only a pull refresh makes the first show it. The point (0,
     * 0) is then refused as a location.
     */
    @Test
    public void staleAddressListRefreshesOnPullAndRefusesMapWithoutLocation() {
        SpecificationActivity account = accountFrom(signUp(USER, "تهران"));
        PersonalAddressActivity stale = addressesFrom(account);
        // (0, 0) is tapped explicitly, so the saved address carries the point the location check
        // rejects.
        addAddress(addressesFrom(account), new LatLng(0, 0));
        RecyclerView list = stale.findViewById(R.id.recycler_view);
        // The stale screen still shows zero rows because nothing told it about the save.
        assertEquals(0, list.getAdapter().getItemCount());
        SwipeRefreshLayout swipe = stale.findViewById(R.id.swipeContainer);
        pull(swipe);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The screen must switch the spinner off once the reload arrives.
        assertFalse(swipe.isRefreshing());

        row(list, 0).findViewById(R.id.btn_show_on_map).performClick();
        waitFor(() -> screenTexts(stale).contains(" موقعیت جغرافیایی آدرس انتخاب شده، معتبر نمی باشد "));
        // No ShowLocationActivity starts for the refused point.
        assertNull(nextIntent());
    }

    /**
     * The member's two products: the first is still in force and has no expiry label, while the
     * second shows one.
     */
    @Test
    public void warrantedProductsShowTypeEndDateAndExpiry() {
        tapAccountRow(memberAccount(), WARRANTY);
        WarrantedProductsActivity products = next();
        RecyclerView list = products.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The type code appears as a label and the end date with a prefix; each is checked as a
        // whole string.
        assertTrue(texts(row(list, 0)).containsAll(List.of("یخچال فریزر", "گارانتی طلایی", "تاریخ اتمام : ۱۴۰۹/۰۴/۰۹")));
        assertFalse(texts(row(list, 0)).contains("منقضی شده"));
        assertTrue(texts(row(list, 1)).containsAll(List.of("ماشین لباسشویی", "گارانتی نقره ای", "تاریخ اتمام : ۱۳۹۹/۱۱/۱۲", "منقضی شده")));
    }

    /**
     * The membership screen shows the credit with thousands separators, the discount code and the
     * expiry date from the details reply.
     */
    @Test
    public void elvonorSaraShowsCreditCodeAndExpiry() {
        tapAccountRow(memberAccount(), SARA);
        ElvonorSaraActivity sara = next();
        // The credit text keeps its inner spaces exactly, so any change to that format breaks the
        // match.
        assertTrue(screenTexts(sara).containsAll(List.of("اعتبار کاردون سرا    ۵۰۰,۰۰۰  تومان", "SARA1001", "۱۴۰۹/۱۰/۱۰")));
    }

    @Test
    public void supportSheetOfMemberDialsOperatorAndOpensTelegramOnlyWhenInstalled() {
        SpecificationActivity account = memberAccount();
        tapAccountRow(account, SUPPORT);
        Dialog sheet = supportSheet();
        sheet.findViewById(R.id.rl_kardoonsara_support).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent dial = awaitIntent();
        // The operator line opens the dialer with ACTION_DIAL rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000001", dial.getDataString());

        sheet.findViewById(R.id.tv_request_telegram_message).performClick();
        // Before the messaging app's package exists, the button only shows a toast and starts
        // nothing.
        assertEquals("لطفا ابتدا نسخه اصلی تلگرام را نصب نمایید", ShadowToast.getTextOfLatestToast());
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        // Registering the package with the shadow package manager is what makes the app count as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telegram);
        // Time moves on before the second tap, and the test depends on that delay.
        settle(1100);
        sheet.findViewById(R.id.tv_request_telegram_message).performClick();
        assertEquals("https://t.me/example_channel", awaitIntent().getDataString());
    }

    /**
     * Sign-out, row 6 for a non-member, first fails offline: it shows a message and starts
     * nothing. Back online, it finishes the account page and starts the splash, which with the
     * user emptied goes on to StartActivity.
     */
    @Test
    public void signOutEmptiesUserAndRestartsAtStartOnlyWhenOnline() {
        SpecificationActivity account = accountFrom(signUp(USER, "تهران"));
        ConnectivityManager connectivity = account.getSystemService(ConnectivityManager.class);
        // The original network is saved so it can be restored for the second attempt.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the shadow reports the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapAccountRow(account, 6);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The message is matched with its surrounding spaces, as the screen sets it.
        waitFor(() -> screenTexts(account).contains(" دستگاه به اینترنت متصل نمی باشد "));
        assertNull(nextIntent());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        tapAccountRow(account, 6);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent splash = awaitIntent();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Finishing the account page keeps back from returning to a signed-out page.
        assertTrue(account.isFinishing());
        open(splash);
        // Opening the splash proves the stored user was emptied, because it routes to
        // StartActivity instead of the menu.
        assertEquals(StartActivity.class.getName(), awaitIntent().getComponent().getClassName());
    }

    /**
     * The menu, the account page and the orders list each ask before closing on back.
     */
    @Test
    public void backAsksBeforeLeavingMenuAccountAndOrders() {
        MenuActivity menu = signUp(USER, "تهران");
        assertBackAsksFirst(menu);
        SpecificationActivity account = accountFrom(menu);
        assertBackAsksFirst(account);
        ripple(account.findViewById(R.id.btn_myorder));
        assertBackAsksFirst(next());
    }

    // ---------------------------------------------------------------------------------------

    /** The member signs up, then opens the app again: the start-up reply marks ElvonorSara members. */
    private SpecificationActivity memberAccount() {
        // Signing up first creates the member; the relaunch below is what reads the membership
        // flag.
        signUp(MEMBER, "تهران");
        // The relaunch ends on the menu, which next() returns to accountFrom.
        launchApp();
        return accountFrom(next());
    }

    /** "profile" on the menu: GetHasWarranty, then the account page. */
    private static SpecificationActivity accountFrom(MenuActivity menu) {
        // The button is a RippleView whose action runs only once its animation completes, hence
        // ripple instead of performClick.
        ripple(menu.findViewById(R.id.btn_profile));
        return next();
    }

    /** Back shows the exit question; "no" stays, "yes" leaves. */
    private static void assertBackAsksFirst(Activity activity) {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog counts as the exit question only if its texts include action_exit.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.action_exit)));
        // Cancel must close the dialog and leave the activity running.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing() || activity.isFinishing());
        // A second back opens a fresh dialog, so getLatestDialog is read again.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    private static PersonalAddressActivity addressesFrom(SpecificationActivity account) {
        tapAccountRow(account, ADDRESSES);
        PersonalAddressActivity addresses = next();
        // Gives the address list time to load before callers compare its row count.
        settle(300);
        return addresses;
    }

    /** "New address": the first parish, then the map (tapped at point when given), then "save". */
    private static void addAddress(PersonalAddressActivity addresses, LatLng point) {
        addresses.findViewById(R.id.btn_new_address).performClick();
        Intent parishIntent = awaitIntent();
        // The parish list loads from the network, hence the wait before tapping its first row.
        ParishActivity parish = open(parishIntent);
        RecyclerView parishes = parish.findViewById(R.id.recycler_view);
        waitFor(() -> parishes.getAdapter().getItemCount() > 0);
        tapRow(parishes, 0);
        parish.findViewById(R.id.btn_next_step).performClick();
        Intent mapsIntent = awaitIntent();
        MapsActivity maps = open(mapsIntent);
        // Lets the map finish setting up before it is clicked or saved.
        settle(200);
        // Without a point the map keeps the location it opened on.
        if (point != null) ((MapView) maps.findViewById(R.id.map)).getMap().performMapClick(point);
        ((EditText) maps.findViewById(R.id.input_title)).setText("خانه");
        ((EditText) maps.findViewById(R.id.input_address)).setText("خیابان 12");
        maps.findViewById(R.id.btn_save).performClick();
        waitFor(() -> shadowOf(maps).getResultIntent() != null);
        // Results are passed back innermost first, the map's to the parish screen and then the
        // parish screen's to the address list, as the real chain unwinds.
        shadowOf(parish).receiveResult(mapsIntent, Activity.RESULT_OK, shadowOf(maps).getResultIntent());
        shadowOf(addresses).receiveResult(parishIntent, Activity.RESULT_OK, shadowOf(parish).getResultIntent());
    }

    private static Dialog supportSheet() {
        // Waits for a dialog that holds the support row, because another dialog may be the latest
        // before the sheet appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rl_kardoonsara_support) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void tapAccountRow(SpecificationActivity account, int position) {
        RecyclerView rows = account.findViewById(R.id.recycler_view);
        // Scrolling first makes sure the row's view is bound; a position off screen has no view to
        // tap.
        rows.scrollToPosition(position);
        settle(100);
        tapRow(rows, position);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Binding after a scroll happens on a later layout pass, hence the wait.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position) {
        // The first text in the row is taken as its title.
        return texts(row(list, position)).get(0);
    }

    /** A finger pulling the list down far enough to refresh it. */
    private static void pull(SwipeRefreshLayout view) {
        // Horizontal middle of the view. The gesture then runs from y 10 to 900 in 30-pixel steps,
        // 30 moves across 1000 ms, well past the refresh distance.
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 900; y += 30) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 900, 0));
        // The refreshing flag, set by the gesture itself, shows the pull distance was enough.
        assertTrue(view.isRefreshing());
        // The widget calls its listener when its spinner animation ends; the host never draws
        // frames, so that animation never runs: call the listener the pull started.
        try {
            // mListener holds the listener the screen registered.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing private field fails the test instead of silently skipping the refresh.
            throw new AssertionError(e);
        }
    }

    /** A finished ripple on a RippleView, which is what calls its OnRippleCompleteListener. */
    private static void ripple(View button) {
        RippleView view = (RippleView) button;
        // The ripple starts from the centre of the button.
        view.animateRipple(view.getWidth() / 2f, view.getHeight() / 2f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Each draw advances the ripple's frames; 100 draws are taken to be enough to reach the
        // end, where the complete listener fires.
        for (int i = 0; i < 100; i++) view.draw(canvas);
        // Lets the work posted by that listener run before the caller checks anything.
        settle(100);
    }
}
