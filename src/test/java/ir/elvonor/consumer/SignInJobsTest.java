/*
 * Drives the sign-in flow end to end against the stub backend. Each test reaches a screen through
 * inherited helpers such as signUp, enterMobile, nameScreen and cityScreen, then types into its
 * views. It moves to the next started activity with next() and checks the extras that activity
 * received and the rows left in the local database. The stub and the app database are shared
 * through the harness, so a test that wants a returning user signs up first and then deletes the
 * stored user row. Checks that depend on timing poll with waitFor and move time forward with
 * settle.
 */
package ir.elvonor.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.refactor.library.SmoothCheckBox;
import ir.elvonor.consumer.activities.CityActivity;
import ir.elvonor.consumer.activities.MenuActivity;
import ir.elvonor.consumer.activities.PersonalNameActivity;
import ir.elvonor.consumer.activities.SmsCodeActivity;
import ir.elvonor.consumer.activities.StartActivity;
import ir.elvonor.consumer.activities.TermsConditionActivity;
import ir.elvonor.consumer.database.SQLController;

/** Sign-in by SMS code, the terms, a new user's name and the city. */
public class SignInJobsTest extends AppHarness {

    /**
     * An eleven-digit number that starts with 09; the validation test trims it and changes its
     * prefix to reach the two refusal cases.
     */
    private static final String MOBILE = "09121112233";

    @Test
    public void returningUserSignsInByCodeToMenu() {
        // Signing up registers this number on the stub.
        signUp(MOBILE, "تهران");
        // Deleting the local user row afterwards keeps the server account but leaves the device
        // signed out, so the known-user SMS path runs.
        storedUsers().deleteAllUser();
        SmsCodeActivity sms = enterMobile(MOBILE);
        // The local row is gone, so city id 1, the city chosen at sign-up, must come back from the
        // server for this number.
        assertEquals(1, sms.getIntent().getIntExtra("CityId", 0));
        ((EditText) sms.findViewById(R.id.peet_sms_code)).setText(stub.smsCode(MOBILE));
        // Typing the right code is enough to move on; no button is clicked.
        MenuActivity menu = next();
        assertEquals(1, menu.getIntent().getIntExtra("CityId", 0));
        Cursor user = storedUsers().readUserEntry();
        assertEquals(1, user.getCount());
        assertEquals(MOBILE, user.getString(user.getColumnIndex("UserName")));
        // Four cities are expected in the City table after sign-in, the same count the city screen
        // and the menu dialog wait for.
        assertEquals(4, storedUsers().count("City"));
    }

    @Test
    public void newUserGivesNameAndCityBeforeMenu() {
        // A fresh number passes through the name and city screens, and the first name Reza entered
        // there is still carried by the menu intent.
        MenuActivity menu = signUp(MOBILE, "اصفهان");
        // The second city passed to signUp maps to id 3, which also lands in the stored user row.
        assertEquals(3, menu.getIntent().getIntExtra("CityId", 0));
        assertEquals("Reza", menu.getIntent().getStringExtra("FirstName"));
        Cursor user = storedUsers().readUserEntry();
        assertEquals(3, user.getInt(user.getColumnIndex("CityId")));
    }

    @Test
    public void mobileNumberAndRulesAreChecked() {
        launchApp();
        StartActivity start = next();
        EditText input = start.findViewById(R.id.input_mobile_number);
        View login = start.findViewById(R.id.btn_login_register);
        // Ten digits, one short, keeps the login button hidden.
        input.setText("0912111223");
        assertNotEquals(View.VISIBLE, login.getVisibility());
        // The right length but a wrong prefix shows the error text and still keeps the button
        // hidden.
        input.setText("08121112233");
        assertTrue(screenTexts(start).contains(start.getString(R.string.mobile_number_error)));
        assertNotEquals(View.VISIBLE, login.getVisibility());
        input.setText(MOBILE);
        ((SmoothCheckBox) start.findViewById(R.id.chk_accept_rule)).setChecked(false);
        login.performClick();
        waitFor(() -> screenTexts(start).contains(" قوانین و شرایط را تأیید نمایید "));
        assertEquals(null, nextIntent());
    }

    @Test
    public void inactiveAccountIsRefused() {
        signUp(MOBILE, "تهران");
        storedUsers().deleteAllUser();
        // Both stub flags are set false before launch; after the click and two seconds of
        // settling, no activity has been started.
        stub.setUserFlags(MOBILE, false, false);
        launchApp();
        StartActivity start = next();
        ((EditText) start.findViewById(R.id.input_mobile_number)).setText(MOBILE);
        start.findViewById(R.id.btn_login_register).performClick();
        settle(2000);
        assertEquals(null, nextIntent());
    }

    @Test
    public void wrongCodeIsRefusedAndResendIssuesANewOne() {
        SmsCodeActivity sms = enterMobile(MOBILE);
        String first = stub.smsCode(MOBILE);
        ((EditText) sms.findViewById(R.id.peet_sms_code)).setText(first.equals("11111") ? "22222" : "11111");
        View error = sms.findViewById(R.id.tv_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The wrong code also sets the code box background to the red line drawable, checked by
        // the resource the drawable was created from.
        assertEquals(R.drawable.red_shape_line,
                shadowOf(sms.findViewById(R.id.rl_sms_code).getBackground()).getCreatedFromResId());
        View resend = sms.findViewById(R.id.btn_resend);
        // Resend stays disabled while the first countdown runs.
        assertFalse(resend.isEnabled());
        settle(60000);                                            // the countdown, on the app's clock
        waitFor(resend::isEnabled);
        resend.performClick();
        // A resend disables the button again and makes the stub issue a different code, and still
        // no activity starts.
        waitFor(() -> !resend.isEnabled() && !first.equals(stub.smsCode(MOBILE)));
        assertEquals(null, nextIntent());

        settle(30000);                                            // the next countdown
        waitFor(resend::isEnabled);
        stub.stop();                                              // the server can't be reached
        resend.performClick();
        // The button is disabled at once on the click, before the failed request is known.
        assertFalse(resend.isEnabled());
        waitFor(resend::isEnabled);                               // no code was sent: resend may be tried again
    }

    @Test
    public void rulesLinkShowsTermsAndFaqOpeningOnTerms() {
        launchApp();
        StartActivity start = next();
        start.findViewById(R.id.tv_rule).performClick();
        TermsConditionActivity terms = next();
        ViewPager pager = terms.findViewById(R.id.viewpager);
        // The terms screen has two pages with the FAQ at index 0, yet it opens on index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(terms.getString(R.string.faq), pager.getAdapter().getPageTitle(0));
        terms.findViewById(R.id.btn_study).performClick();
        // The study button closes the screen instead of starting another one.
        assertTrue(terms.isFinishing());
    }

    @Test
    public void nameMustBeRealAndLongEnough() {
        PersonalNameActivity name = nameScreen(MOBILE);
        EditText first = name.findViewById(R.id.input_name), last = name.findViewById(R.id.input_family);
        View login = name.findViewById(R.id.btn_login);
        // A two-letter first name is refused: after 3.5 seconds no activity has started.
        first.setText("Al");
        last.setText("Karimi");
        login.performClick();
        settle(3500);
        assertEquals(null, nextIntent());
        // The string resource for an anonymous name is refused as a first name too.
        first.setText(name.getString(R.string.anonymous));
        login.performClick();
        settle(3500);
        assertEquals(null, nextIntent());
        first.setText("Reza");
        ((EditText) name.findViewById(R.id.input_introducer_code)).setText("1234");
        login.performClick();
        CityActivity city = next();
        assertEquals("Reza", city.getIntent().getStringExtra("FirstName"));
        assertEquals("1234", city.getIntent().getStringExtra("IntroducerCode"));
    }

    @Test
    public void citySearchFiltersTheList() {
        CityActivity city = cityScreen(MOBILE);
        RecyclerView cities = city.findViewById(R.id.recycler_view);
        // The list fills in later, so the test waits for all four cities before it filters.
        waitFor(() -> cities.getAdapter().getItemCount() == 4);
        ((EditText) city.findViewById(R.id.input_city)).setText("اصف");
        assertEquals(1, cities.getAdapter().getItemCount());
    }

    @Test
    public void menuCityDialogChangesTheCity() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        menu.findViewById(R.id.btn_city).performClick();
        RecyclerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getItemCount() == 4);
        // Row 0 is city 1, the one already chosen at sign-up; tapping it stores no parish rows for
        // city 1 and leaves the menu's city id unchanged.
        tapRow(cities, 0);
        settle(1000);
        assertEquals(0, storedUsers().countParish(1));
        assertEquals(1, menu.getIntent().getIntExtra("CityId", 0));
        // Row 2 is city 3: choosing it stores two parish rows for that city, updates the menu
        // intent, drops the checked service text from the menu and rewrites the stored user's city
        // id.
        tapRow(cities, 2);
        waitFor(() -> storedUsers().countParish(3) == 2);
        assertEquals(3, menu.getIntent().getIntExtra("CityId", 0));
        waitFor(() -> !screenTexts(menu).contains("نظافت"));
        Cursor user = storedUsers().readUserEntry();
        assertEquals(3, user.getInt(user.getColumnIndex("CityId")));
    }

    /**
     * Each call builds and opens a new controller on the application context.
     */
    private static SQLController storedUsers() {
        return new SQLController(RuntimeEnvironment.getApplication()).open();
    }
}
