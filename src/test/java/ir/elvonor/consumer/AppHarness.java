/*
 * Drives the whole app under Robolectric, with each test getting a fresh in-process BackendStub,
 * freshly created content providers and a paused Choreographer, so only the harness's own clock
 * steps move frames and timers. After the splash screen, no screen is launched directly: the
 * harness takes the Intent the app started (nextIntent, awaitIntent), builds that activity from it
 * and records the controller in the static opened list, which stopHost destroys. waitFor and
 * settle step the main looper in small amounts and sleep briefly between steps, so the stub can
 * answer on its own threads. Flow helpers chain these steps, each starting where the previous one
 * ends: enterMobile, nameScreen, cityScreen, signUpToCity, signUp and placeOrder.
 */
package ir.elvonor.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ir.elvonor.consumer.activities.CityActivity;
import ir.elvonor.consumer.activities.MenuActivity;
import ir.elvonor.consumer.activities.PersonalNameActivity;
import ir.elvonor.consumer.activities.SmsCodeActivity;
import ir.elvonor.consumer.activities.StartActivity;
import ir.elvonor.consumer.webservice.RetrofitClientInstance;
import ir.elvonor.stub.BackendStub;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Runs the app as a device would: the stub server in-process, Firebase's init provider installed,
 * SplashActivity launched, and each next screen set up from the Intent the app started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Started in startHost and stopped in stopHost; the flows ask it for what the server handed
     * out, such as the SMS code for a number.
     */
    protected BackendStub stub;

    @Before
    public void startHost() {
        stub = BackendStub.start();
        // Frames wait for the app's clock, as on a device, instead of each moving it on by a frame:
        // so only the harness's steps move it, not the frames of what real time sets off (the menus'
        // banner timers of earlier tests scroll on in the background).
        ShadowChoreographer.setPaused(true);
        // As on a device, the public folders (Download, ...) lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        installContentProviders();
    }

    /** Creates the content providers the manifest declares, highest initOrder first, as a device does. */
    @SuppressWarnings("unchecked")
    private static void installContentProviders() {
        try {
            // A new device each test: Firebase, FileProvider and the snackbar queue keep their state
            // in static fields (a bar left showing by the last test would hold back every later one).
            FirebaseApp.clearInstancesForTest();
            // FileProvider caches its path strategies per authority in this static map, so an
            // empty map makes this test's provider read its paths again.
            setStatic(FileProvider.class, "sCache", new HashMap<>());
            // With the SnackbarManager singleton set to null, the next snackbar creates a new
            // manager with an empty queue.
            setStatic(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
            Context app = RuntimeEnvironment.getApplication();
            // GET_PROVIDERS fills the providers array from the merged manifest, which includes
            // library entries such as Firebase's init provider.
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // Descending order: a provider with initOrder 100 is created before one with 0, and
            // Arrays.sort on objects is stable, so equal orders keep their manifest order.
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            // Each provider is created with its own ProviderInfo, so its authority matches the
            // manifest entry.
            for (ProviderInfo provider : providers)
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        } catch (Exception e) {
            // A failure in reflection or class loading fails the test at setup instead of leaving
            // only some providers installed.
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField only searches the given class, so the field must be declared there and not
     * inherited.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stopHost() {
        // The screens leave their windows, as when the app's task goes: else what real time sets off
        // in them (the menus' banner timers scroll on) still reaches the frames of the next test.
        for (ActivityController<? extends Activity> screen : opened) screen.destroy();
        // The list is static, so it must be emptied here; otherwise the next test's nextIntent
        // would search screens that are already destroyed.
        opened.clear();
        stub.stop();
    }

    /** Lets the main looper run (animations, delays, server replies) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 20 s of real time: the server answers on its own threads, slower on a loaded machine.
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; ) {
            // The condition is checked before any step, so one that already holds returns without
            // moving the clock.
            if (condition.getAsBoolean()) return;
            // While a server call is under way the app's clock moves slowly, so that a slow machine
            // doesn't let the app's timers run out meanwhile; else it moves on by 100 ms.
            advance(serverCallsRunning() ? 10 : 100);
            try {
                // The short real sleep gives the stub's threads and OkHttp's threads time to
                // deliver replies, which the next looper step then handles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The limit is 20 s of real time, not app time; app time moves by at most 100 ms per pass.
        throw new AssertionError("timed out");
    }

    /**
     * Reads the app's shared Retrofit instance by reflection; while it is still null, no call can
     * be running.
     */
    private static boolean serverCallsRunning() {
        try {
            Field field = RetrofitClientInstance.class.getDeclaredField("retrofit");
            field.setAccessible(true);
            Retrofit retrofit = (Retrofit) field.get(null);
            // The call factory is cast to OkHttpClient; its dispatcher counts the calls now
            // executing, so the result is false once every reply has come back.
            return retrofit != null && ((OkHttpClient) retrofit.callFactory()).dispatcher().runningCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the app's clock on a frame at a time, so that its animations keep pace with the clock. */
    private static void advance(long millis) {
        // With a frame delay of 16 ms, advance(100) idles six times for 16 ms and once for 4 ms,
        // so the clock lands exactly 100 ms on and every frame in between runs.
        for (long frame = ShadowChoreographer.getFrameDelay().toMillis(); millis > 0; millis -= frame)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, millis)));
    }

    /** Runs the main looper for the given time, with the server answering meanwhile. */
    protected static void settle(long millis) {
        // Steps of 100 ms, so the time rounds up: settle(300) and settle(250) both make three
        // steps.
        for (long t = 0; t < millis; t += 100) {
            advance(100);
            try {
                // Sleeps 5 ms of real time per step so the server threads can answer; unlike
                // waitFor, it checks no condition and never times out.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Controllers of every screen opened in this test, oldest first; nextIntent searches it newest
     * first, and stopHost destroys and clears it.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** The next activity Intent that any screen (or the application context) started. */
    protected static Intent nextIntent() {
        // getNextStartedActivity removes the Intent it returns, so each started Intent is handed
        // out only once, and screens opened later are asked first.
        for (int i = opened.size() - 1; i >= 0; i--) {
            Intent intent = shadowOf(opened.get(i).get()).getNextStartedActivity();
            if (intent != null) return intent;
        }
        // Falls back to the application's shadow for Intents started from a context that isn't an
        // activity; returns null when nothing was started anywhere.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns that Intent. */
    protected static Intent awaitIntent() {
        // A one-element array keeps the Intent the lambda consumed, because nextIntent removes it
        // and can't return it a second time.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextIntent()) != null);
        return next[0];
    }

    /** Sets up the activity that the Intent names, as the host does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The Intent must name its component; the activity class is loaded from that name.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible, so the screen is showing
            // before the harness acts on it.
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            advance(ShadowChoreographer.getFrameDelay().toMillis());  // its first frame
            // A controller is added only after setup succeeds, so stopHost destroys only screens
            // that were built.
            opened.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen the app starts and sets it up. */
    protected static <T extends Activity> T next() {
        return open(awaitIntent());
    }

    /**
     * Starts at SplashActivity, named by class, with ACTION_MAIN as a launcher sends it; the
     * screens that follow are found through next().
     */
    protected static <T extends Activity> T launchApp() {
        return open(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
                "ir.elvonor.consumer.activities.SplashActivity"));
    }

    /** As for a user, a screen takes input once its progress dialogs (a spinner) have closed. */
    protected static void awaitProgress() {
        // Holds once no showing dialog has an indeterminate ProgressBar anywhere in its window; a
        // determinate bar or a hidden dialog doesn't block.
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog.isShowing() && anyView(dialog.getWindow().getDecorView(),
                        view -> view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate())));
    }

    /** Whether the view or one under it matches. */
    protected static boolean anyView(View view, Predicate<View> match) {
        // Depth first, the view before its children, stopping at the first match.
        if (match.test(view)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (anyView(((ViewGroup) view).getChildAt(i), match)) return true;
        return false;
    }

    /** Taps the row at the position as a finger would, through the list's touch listeners. */
    protected static void tapRow(RecyclerView list, int position) {
        // Waits for spinners first, so the touches reach the list and not a dialog above it, and
        // then waits until the row is laid out.
        awaitProgress();
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The centre of the row in the list's own coordinates, since getLeft and getTop are
        // measured from the parent, which is the list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The same point lifted 50 ms after the press, far below the long-press timeout, so the
        // gesture reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 300 ms of app time lets the tap's handling run, along with any screen it starts.
        settle(300);
    }

    /** From the app's start with no stored user to the SMS code screen. */
    protected static SmsCodeActivity enterMobile(String mobile) {
        // Assumes no stored user: the typed assignment below fails with a ClassCastException if
        // the splash screen opens anything other than StartActivity.
        launchApp();
        StartActivity start = next();
        ((EditText) start.findViewById(R.id.input_mobile_number)).setText(mobile);
        // The click sends the number; next() then waits for the screen the app opens in reply.
        start.findViewById(R.id.btn_login_register).performClick();
        return next();
    }

    /** Signs a new user up through the app's screens and returns the menu it opens. */
    protected MenuActivity signUp(String mobile, String cityTitle) {
        // Returns once the city screen has finished; the menu is the screen that city screen
        // started.
        signUpToCity(mobile, cityTitle);
        MenuActivity menu = next();
        // Returns only after any progress dialog has closed, so callers can act on the menu at
        // once.
        awaitProgress();
        return menu;
    }

    /** A new user from the app's start through the right SMS code to the name screen. */
    protected PersonalNameActivity nameScreen(String mobile) {
        SmsCodeActivity sms = enterMobile(mobile);
        ((EditText) sms.findViewById(R.id.peet_sms_code)).setText(stub.smsCode(mobile));
        return next();
    }

    /** A new user who gave a name, at the city screen. */
    protected CityActivity cityScreen(String mobile) {
        PersonalNameActivity name = nameScreen(mobile);
        ((EditText) name.findViewById(R.id.input_name)).setText("Reza");
        ((EditText) name.findViewById(R.id.input_family)).setText("Karimi");
        name.findViewById(R.id.btn_login).performClick();
        return next();
    }

    /** Signs a new user up until the city is chosen (the user is then stored). */
    protected void signUpToCity(String mobile, String cityTitle) {
        CityActivity city = cityScreen(mobile);
        RecyclerView cities = city.findViewById(R.id.recycler_view);
        // The list has rows only after the cities arrive from the server.
        waitFor(() -> cities.getAdapter().getItemCount() > 0);
        tapRow(cities, cityPosition(cities, cityTitle));
        // Choosing a city finishes the screen, and only then is the user stored, so signUp reads
        // the next Intent after this.
        waitFor(() -> city.isFinishing());
    }

    /**
     * Searches rows in adapter order; findViewHolderForAdapterPosition only returns rows that are
     * bound and attached, so a missing row is scrolled to first.
     */
    private static int cityPosition(RecyclerView cities, String title) {
        for (int i = 0; i < cities.getAdapter().getItemCount(); i++) {
            final int position = i;
            // scrollTo always returns false, so the condition holds only once the holder exists;
            // each pass scrolls again and steps the looper so layout can run.
            waitFor(() -> cities.findViewHolderForAdapterPosition(position) != null || scrollTo(cities, position));
            // List.contains compares whole strings, so the title must equal one shown text
            // exactly, not just a part of it.
            if (texts(cities.findViewHolderForAdapterPosition(i).itemView).contains(title)) return i;
        }
        throw new AssertionError("no city " + title);
    }

    private static boolean scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        return false;
    }

    /** Orders plumbing (service 211) through the menu, the questionnaire, a new address and the pre-invoice; returns the receipt. */
    protected static Activity placeOrder(MenuActivity menu) {
        // The grid fills after loading, and it needs at least two children because the second one
        // (index 1) is tapped.
        ViewGroup grid = menu.findViewById(R.id.grid);
        waitFor(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).findViewById(R.id.gridview_text).performClick();
        // Each screen is taken from the Intent the previous step started, so the order of clicks
        // and next() calls must follow the app's own flow.
        Activity sub = next();
        tapRow(sub.findViewById(R.id.recycler_view), 0);
        Activity pre = next();
        pre.findViewById(R.id.btn_start).performClick();
        Activity order = next();
        ViewPager pager = order.findViewById(R.id.view_pager);
        // Pages are found by their question title, not by index, so a change in page order in the
        // pager doesn't break this.
        tapRow(page(pager, "محل مشکل").findViewById(R.id.recycler_view), 0);
        order.findViewById(R.id.btn_next).performClick();
        // After each press, 500 ms lets the page change settle before the next press.
        settle(500);
        order.findViewById(R.id.btn_next).performClick();
        settle(500);
        page(pager, "آدرس").findViewById(R.id.btn_add_address).performClick();
        // This Intent is kept because returnResult needs the exact Intent the order screen started
        // in order to deliver the result to it.
        Intent toParish = awaitIntent();
        Activity parish = open(toParish);
        tapRow(parish.findViewById(R.id.recycler_view), 0);
        parish.findViewById(R.id.btn_next_step).performClick();
        Intent toMaps = awaitIntent();
        Activity maps = open(toMaps);
        ((EditText) maps.findViewById(R.id.input_title)).setText("خانه");
        ((EditText) maps.findViewById(R.id.input_address)).setText("خیابان اول");
        maps.findViewById(R.id.btn_save).performClick();
        // Results are handed back by hand, innermost first: the map screen's result goes to the
        // parish screen, then the parish screen's result goes to the order screen.
        returnResult(maps, toMaps, parish);
        returnResult(parish, toParish, order);
        order.findViewById(R.id.btn_next).performClick();
        Activity factor = next();
        factor.findViewById(R.id.btn_save).performClick();
        // The receipt is whatever screen the pre-invoice's save button starts.
        return next();
    }

    /** The questionnaire page whose question title contains the text. */
    protected static View page(ViewPager pager, String title) {
        // Only pages the pager holds as children are searched, so a page outside its offscreen
        // limit isn't found and the call ends in "no page".
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = pager.getChildAt(i).findViewById(R.id.tv_question_title);
            if (t.getText().toString().contains(title)) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + title);
    }

    /** Hands the result that the finishing screen set back to the screen that started it. */
    protected static void returnResult(Activity from, Intent startedBy, Activity to) {
        // Waits for the screen to finish, so the result code and data set before finishing are
        // final.
        waitFor(from::isFinishing);
        // startedBy must be the Intent the receiving screen started for a result, because
        // receiveResult matches it to that request's code.
        shadowOf(to).receiveResult(startedBy, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle(300);
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that isn't visible skips its whole subtree, so the list holds only texts a user
        // could see.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so a blank field adds no entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    protected static List<String> screenTexts(Activity activity) {
        // Collects from the decor view, so the texts cover the activity's whole window and not
        // just its content layout.
        return texts(activity.getWindow().getDecorView());
    }
}
