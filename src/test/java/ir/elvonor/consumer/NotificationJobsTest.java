/*
 * Tests the app's push messages and its help dialogs on top of the AppHarness flows. Each message
 * is passed straight to a new instance of the app's messaging service through onMessageReceived as
 * four data fields, and the result is read back from the shadow NotificationManager under id 100.
 * Background is simulated by giving the shadow ActivityManager one cached process for the package.
 * The help tests reach a signed-up menu or the SMS code screen and read the title of the latest
 * dialog.
 */
package ir.elvonor.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import ir.elvonor.consumer.activities.MenuActivity;
import ir.elvonor.consumer.activities.SearchOrdersActivity;
import ir.elvonor.consumer.activities.SmsCodeActivity;
import ir.elvonor.consumer.activities.SplashActivity;
import ir.elvonor.consumer.firebase.MyFirebaseMessagingService;

public class NotificationJobsTest extends AppHarness {

    /** A message with an image, received in the background, opens the orders of a signed-in user. */
    @Test
    public void backgroundMessageWithImageOpensOrders() {
        // Signing up first stores a user, and tapping the notification needs one to reach the
        // orders screen.
        signUp("09121110035", "تهران");
        // Called after sign-up, so the sign-up screens ran with the default process list and only
        // the message sees the cached process.
        sendToBackground();

        // The image URL points at a file the stub serves, so the notification is expected to carry
        // a real Bitmap as its big picture.
        receive("سفارش", "پیشنهاد جدید", stub.fileUrl("x.png"), "قیمت پیشنهادی");

        Notification notification = shadowOf(notifications()).getNotification(100);
        assertEquals("channel_id", notification.getChannelId());
        assertNotNull(notifications().getNotificationChannel("channel_id"));
        assertEquals("سفارش", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("پیشنهاد جدید", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("قیمت پیشنهادی", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertTrue(notification.extras.getParcelable(Notification.EXTRA_PICTURE) instanceof Bitmap);

        // getSavedIntent returns the Intent wrapped by the PendingIntent, so the tap can be
        // replayed through open.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("NotifiCation", false));
        open(tap);
        // Opening the splash screen from the notification is expected to cancel it.
        assertNull(shadowOf(notifications()).getNotification(100));
        SearchOrdersActivity orders = next();
        // The orders screen must get the stored user's id, which has to match the id the stub
        // assigned to that number.
        assertEquals(stub.userId("09121110035"), orders.getIntent().getLongExtra("UserId", 0));
    }

    /**
     * The same message's other branches: in the foreground no tap target is attached; an empty
     * image keeps the text style; an image that can't be had still posts the text, replacing the
     * last notification.
     */
    @Test
    public void foregroundMessagesKeepTextStyleAndOpenNothing() {
        // No background is simulated here, so the app counts as in the foreground and no
        // contentIntent is attached; an empty image leaves the big-text style.
        receive("t1", "b1", "", "m1");
        Notification first = shadowOf(notifications()).getNotification(100);
        assertNull(first.contentIntent);
        assertEquals("b1", first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // A URL the stub can't serve: the text still posts, without a picture.
        receive("t2", "b2", stub.fileUrl("missing.bin"), "m2");
        // One notification after two messages shows that the second replaced the first under the
        // same id.
        assertEquals(1, shadowOf(notifications()).size());
        Notification second = shadowOf(notifications()).getNotification(100);
        assertEquals("b2", second.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(second.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    /** The menu's info animation plays, again after each run, and a tap shows the page's help in the info dialog. */
    @Test
    public void menuInfoAnimationPlaysAndShowsHelp() {
        MenuActivity menu = signUp("09121110036", "تهران");
        LottieAnimationView info = menu.findViewById(R.id.lot_info);
        // A one-element array lets the listener count the runs; each onAnimationStart marks a new
        // run.
        int[] runs = {0};
        info.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                runs[0]++;
            }
        });
        // Two starts show the animation began again after its first run.
        waitFor(() -> runs[0] >= 2);

        info.performClick();
        waitFor(() -> helpText().contains("صفحه اصلی نرم افزار"));
    }

    /** A screen without an info animation gets a help button that shows its own help, and the dialog closes. */
    @Test
    public void screenWithoutInfoAnimationGetsHelpButton() {
        SmsCodeActivity sms = enterMobile("09121110037");
        ViewGroup content = sms.findViewById(android.R.id.content);
        // The help button is expected as the last child added to the content view.
        content.getChildAt(content.getChildCount() - 1).performClick();
        waitFor(() -> helpText().contains("صفحه درخواست کد پنج رقمی"));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String helpText() {
        // Empty until a dialog has shown, so waitFor keeps polling instead of failing.
        if (ShadowDialog.getLatestDialog() == null) return "";
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString();
    }

    private static void receive(String title, String body, String image, String message) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // All four fields travel as data keys, with no notification payload, so the service builds
        // the notification itself.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", title).addData("body", body).addData("image", image).addData("message", message)
                .build());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void sendToBackground() {
        Context app = RuntimeEnvironment.getApplication();
        // One process entry named after the package, listing the package as running in it.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        // IMPORTANCE_CACHED ranks the process far below foreground, so the message handling treats
        // the app as in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }
}
