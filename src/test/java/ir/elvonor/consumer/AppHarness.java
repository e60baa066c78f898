package ir.elvonor.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ir.elvonor.stub.BackendStub;

/**
 * Runs the app as a device would: the stub server in-process, Firebase's init provider installed,
 * SplashActivity launched, and each next screen set up from the Intent the app started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected BackendStub stub;

    @Before
    public void startHost() {
        stub = BackendStub.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ir.elvonor.consumer.firebaseinitprovider");
    }

    @After
    public void stopHost() {
        opened.clear();
        stub.stop();
    }

    /** Lets the main looper run (animations, delays, server replies) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper for the given time, with the server answering meanwhile. */
    protected static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final List<Activity> opened = new ArrayList<>();

    /** The next activity Intent that any screen (or the application context) started. */
    protected static Intent nextIntent() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            Intent intent = shadowOf(opened.get(i)).getNextStartedActivity();
            if (intent != null) return intent;
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns that Intent. */
    protected static Intent awaitIntent() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextIntent()) != null);
        return next[0];
    }

    /** Sets up the activity that the Intent names, as the host does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            opened.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen the app starts and sets it up. */
    protected static <T extends Activity> T next() {
        return open(awaitIntent());
    }

    protected static <T extends Activity> T launchApp() {
        return open(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
                "ir.elvonor.consumer.activities.SplashActivity"));
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    protected static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
