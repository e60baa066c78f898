/*
 * Covers what the app does from launch until it leaves the splash screen. That includes routing to
 * sign-in or the menu, the session extras the menu receives, and retrying after a failed server
 * call. It also covers the optional and forced update dialogs, the APK download, and removing a
 * legacy package. Each test prepares the stub, the shadow package manager, or the system
 * properties that hold the base and download URLs. It then launches the app and checks the next
 * started intent or the latest dialog shown.
 */
package ir.elvonor.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.elvonor.consumer.activities.MenuActivity;
import ir.elvonor.consumer.activities.SplashActivity;
import ir.elvonor.consumer.activities.StartActivity;
import ir.elvonor.stub.BackendStub;

/** Start and routing, the update and the legacy app. */
public class StartJobsTest extends AppHarness {

    private static final String MOBILE = "09121234567";

    @Test
    public void firstStartOpensSignInWithToken() {
        launchApp();
        Intent intent = awaitIntent();
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        // With no stored user, sign-in is opened with an empty token extra.
        assertEquals("", intent.getStringExtra("TokenKey"));
    }

    @Test
    public void storedUserOpensMenuWithSession() {
        signUp(MOBILE, "تهران");
        // Credit added on the stub arrives as the CreditAmount extra, so the menu session is built
        // from server data at launch.
        stub.addCredit(MOBILE, 70000);
        launchApp();
        MenuActivity menu = next();
        Intent session = menu.getIntent();
        assertEquals(MOBILE, session.getStringExtra("MobileNumber"));
        assertEquals(stub.userId(MOBILE), session.getLongExtra("UserId", 0));
        assertEquals(1, session.getIntExtra("CityId", 0));
        assertEquals(70000, session.getLongExtra("CreditAmount", 0));
        // The stub serves three menu ids for this user, and one of their titles is shown on the
        // menu.
        assertEquals(3, session.getStringArrayListExtra("MenuIdList").size());
        assertTrue(screenTexts(menu).contains("لوازم خانگی"));
    }

    @Test
    public void serverThatDoesNotKnowTheUserSendsToSignIn() {
        signUp(MOBILE, "تهران");
        // Starting a new stub gives a server that does not know the stored number, so the app
        // routes back to sign-in despite the local user row.
        stub.stop();
        stub = BackendStub.start();
        launchApp();
        assertEquals(StartActivity.class.getName(), awaitIntent().getComponent().getClassName());
    }

    @Test
    public void cityWithoutServicesShowsItsMessage() {
        // Launching after signUpToCity stays on the splash screen and shows that city's message
        // instead of moving on.
        signUpToCity(MOBILE, "کرج");
        SplashActivity splash = launchApp();
        waitFor(() -> screenTexts(splash).contains(" خدمتی در شهر شما وجود ندارد "));
    }

    @Test
    public void unreachableServerShowsRetryAndRetryGoesOn() {
        signUp(MOBILE, "تهران");
        // The base URL is pointed at an address the test treats as unreachable, so the splash
        // request fails and the retry view appears.
        System.setProperty(BackendStub.BASE_URL_PROPERTY, "http://127.0.0.1:9/");
        SplashActivity splash = launchApp();
        View retry = splash.findViewById(R.id.try_again);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // The stub URL is restored before the retry, and the retry then succeeds, so the base URL
        // is read again on each attempt.
        System.setProperty(BackendStub.BASE_URL_PROPERTY, stub.baseUrl());
        retry.performClick();
        assertEquals(MenuActivity.class.getName(), awaitIntent().getComponent().getClassName());
    }

    @Test
    public void optionalUpdateLaterGoesToMenu() {
        signUp(MOBILE, "تهران");
        // Version 2 with the forced flag false gives an optional update, whose later button leads
        // on to the menu.
        stub.setLatestVersion(2, "2.0", false);
        launchApp();
        View dialog = awaitDialog();
        assertTrue(texts(dialog).contains("بعداً"));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(MenuActivity.class.getName(), awaitIntent().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateClosesTheApp() {
        signUp(MOBILE, "تهران");
        // With the forced flag true the cancel button is gone, and closing finishes the splash
        // screen.
        stub.setLatestVersion(2, "2.0", true);
        SplashActivity splash = launchApp();
        View dialog = awaitDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_close).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void updateDownloadsTheApkAndOpensIt() {
        signUp(MOBILE, "تهران");
        stub.setLatestVersion(2, "2.0", false);
        // Install and storage permissions are both granted so that confirming downloads the file
        // and opens it; the view intent's data ends with a name built from the version name 2.0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launchApp();
        awaitDialog().findViewById(R.id.btn_confirm).performClick();
        Intent install = awaitIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().toString().endsWith("Elvonor_2.0.apk"));
    }

    @Test
    public void optionalUpdateWithoutStorageGoesToMenu() {
        signUp(MOBILE, "تهران");
        stub.setLatestVersion(2, "2.0", false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        SplashActivity splash = launchApp();
        awaitDialog().findViewById(R.id.btn_confirm).performClick();
        // The denial is delivered by calling the callback directly with the request code the
        // activity used, after which the optional update falls through to the menu.
        int request = shadowOf(splash).getLastRequestedPermission().requestCode;
        splash.onRequestPermissionsResult(request, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(MenuActivity.class.getName(), awaitIntent().getComponent().getClassName());
    }

    @Test
    public void optionalUpdateThatFailsToDownloadGoesToMenu() {
        signUp(MOBILE, "تهران");
        stub.setLatestVersion(2, "2.0", false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.setProperty(BackendStub.DOWNLOAD_URL_PROPERTY, "http://127.0.0.1:9/");   // unreachable
        launchApp();
        awaitDialog().findViewById(R.id.btn_confirm).performClick();
        // A failed download still lets an optional update reach the menu.
        assertEquals(MenuActivity.class.getName(), awaitIntent().getComponent().getClassName());
        settle(500);
        // The latest dialog must not show the file-not-found message.
        assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("فایلی جهت دانلود یافت نشد"));
    }

    @Test
    public void legacyAppMustBeRemovedBeforeSignIn() {
        // A package with the legacy name in the shadow package manager brings up the removal
        // dialog before any routing.
        PackageInfo legacy = new PackageInfo();
        legacy.packageName = "soltanieh.android.greenservice";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(legacy);
        SplashActivity splash = launchApp();
        View dialog = awaitDialog();
        assertTrue(texts(dialog).contains("حذف نسخه قدیمی"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirm starts a delete intent for exactly that package.
        Intent delete = awaitIntent();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:soltanieh.android.greenservice", delete.getDataString());
        // Closing the dialog while the package is still installed shows retry and starts nothing.
        dialog.findViewById(R.id.btn_close).performClick();
        waitFor(() -> splash.findViewById(R.id.try_again).getVisibility() == View.VISIBLE);
        assertTrue(nextIntent() == null);
        // Once the package is removed, retry goes on to sign-in, since no user was stored.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(legacy.packageName);
        splash.findViewById(R.id.try_again).performClick();
        assertEquals(StartActivity.class.getName(), awaitIntent().getComponent().getClassName());
    }

    private static View awaitDialog() {
        // Polls until a dialog is showing, which also skips a dialog that has already been
        // dismissed, and hands back its decor view so buttons and texts can be found.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }
}
