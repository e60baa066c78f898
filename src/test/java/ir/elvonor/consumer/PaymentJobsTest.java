/*
 * Drives the consumer app's payment and wallet flows end to end under Robolectric. Each test
 * starts from signUp and steers a stub backend with calls such as addCredit, giveInvoice and
 * markPaymentPaid. Most tests reach an invoiced order through invoicedOrders and openDetail, or
 * reach the wallet through openWallet, then tap real views and confirm dialogs with confirmDialog.
 * A bank payment runs through payAtBank: it starts PaymentActivity from the wallet's Intent,
 * pauses it while the browser is away, optionally marks the payment paid, replays the browser's
 * return into the browser-switch activity and hands the result back to the wallet. The account
 * field ties openWallet to reopenWallet, so reopenWallet works only after openWallet has run in
 * the same test.
 */
package ir.elvonor.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import ir.elvonor.consumer.activities.MenuActivity;
import ir.elvonor.consumer.activities.OrderDetail5Activity;
import ir.elvonor.consumer.activities.PaymentActivity;
import ir.elvonor.consumer.activities.WalletActivity;
import ir.elvonor.consumer.adapter.SearchOrderAdapter;
import ir.elvonor.consumer.classes.FormatHelper;

/**
 * Paying an invoice and the wallet: paying an invoice, the invoice sheet, top-up by bank card, gift
 * codes, incomplete payments and transactions, from the app's start against the stub. The bank
 * gateway's stand-in leaves a payment unpaid until a test marks it paid; the browser's return is
 * delivered to the browser-switch library's activity.
 */
public class PaymentJobsTest extends AppHarness {

    /**
     * The signed-up mobile number. payAtBank and invoicedOrders read it back from the activities'
     * "MobileNumber" extra to find the stub's last payment or request, and the top-up test expects
     * it at the gateway as 989125550001.
     */
    private static final String MOBILE = "09125550001";

    /** The account page the wallet was last opened from. */
    private Activity account;

    /** Credit that covers the invoice pays it; the wallet is charged and the rating opens. */
    @Test
    public void payInvoiceFromCredit() {
        // Worked numbers: 500,000 of credit against a 300,000 wage invoice leaves 200,000, which
        // the credit assertion below checks once the stub reports status 6 for the order.
        MenuActivity menu = signUp(MOBILE, "تهران");
        stub.addCredit(MOBILE, 500000);
        OrderDetail5Activity detail = openDetail(invoicedOrders(menu, 300000, 0, 0, 0));
        assertTrue(shown(detail, "مبلغ قابل پرداخت ۳۰۰,۰۰۰ تومان"));

        detail.findViewById(R.id.btn_credit_payment).performClick();
        confirmDialog();

        // Polls the stub's order status rather than the screen, because the payment completes
        // asynchronously. The rating dialog is then recognised by its register button rather than
        // by its text.
        waitFor(() -> stub.orderStatus(stub.lastRequestId(MOBILE)) == 6);
        assertEquals(200000, stub.credit(MOBILE));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_register_hc) != null);
    }

    /** Short credit opens the wallet with the shortfall; its paid top-up pays the invoice. */
    @Test
    public void shortCreditIsToppedUpInWalletWhichPaysTheInvoice() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        // Worked numbers: 100,000 of credit against a 300,000 invoice leaves a 200,000 shortfall,
        // which appears in the confirm dialog and is prefilled in the wallet's amount field.
        stub.addCredit(MOBILE, 100000);
        OrderDetail5Activity detail = openDetail(invoicedOrders(menu, 300000, 0, 0, 0));

        detail.findViewById(R.id.btn_credit_payment).performClick();
        // The dialog's texts are joined into one string and matched as a substring, since the
        // amount sits inside a longer sentence.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("۲۰۰,۰۰۰"));
        confirmDialog();
        // The wallet is opened from this same Intent, so returnResult can later route the wallet's
        // result back to the detail screen that started it.
        Intent toWallet = awaitIntent();
        assertEquals(1, toWallet.getIntExtra("CityId", 0));
        WalletActivity wallet = open(toWallet);
        assertEquals("200,000", text(wallet, R.id.input_amount));

        // One minus step takes the amount below the 200,000 shortfall, so saving is refused with
        // the insufficient-amount message. One plus step brings it back, and the save then goes on
        // to the confirm dialog and the bank.
        wallet.findViewById(R.id.img_minus).performClick();
        wallet.findViewById(R.id.btn_save).performClick();
        assertTrue(shows(wallet, "مبلغ وارد شده برای اتمام سفارش کافی نیست"));
        wallet.findViewById(R.id.img_plus).performClick();
        wallet.findViewById(R.id.btn_save).performClick();
        confirmDialog();
        // The bank is marked paid and answers with reference 556677. The paid top-up finishes the
        // wallet itself, the invoice is paid from the new credit, and the balance falls back to 0.
        payAtBank(wallet, true, "0,556677");

        waitFor(wallet::isFinishing);
        assertEquals(6, stub.orderStatus(stub.lastRequestId(MOBILE)));
        assertEquals(0, stub.credit(MOBILE));
        // After the wallet's result is handed over, the detail screen finishes with RESULT_OK and
        // StatusId 6 in its result Intent.
        returnResult(wallet, toWallet, detail);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(6, shadowOf(detail).getResultIntent().getIntExtra("StatusId", 0));
    }

    /** A bank-card top-up from the account page credits the wallet once the bank was paid. */
    @Test
    public void topUpByBankCard() {
        WalletActivity wallet = openWallet(signUp(MOBILE, "تهران"));
        // The preset fills in 20,000. Typing 50000 shows it grouped as 50,000, and the plus tap
        // then yields the 55,000 that the gateway URL and the credit assertions expect.
        wallet.findViewById(R.id.tv_20).performClick();
        assertEquals("20,000", text(wallet, R.id.input_amount));
        ((TextView) wallet.findViewById(R.id.input_amount)).setText("50000");
        assertEquals("50,000", text(wallet, R.id.input_amount));
        wallet.findViewById(R.id.img_plus).performClick();
        wallet.findViewById(R.id.btn_save).performClick();
        confirmDialog();
        // The returned Intent is the one that opened the browser, so its data is the gateway URL
        // whose query parameters are checked below.
        Intent browser = payAtBank(wallet, true, "0,112233");

        Uri gateway = browser.getData();
        assertEquals("55000", gateway.getQueryParameter("lfgy"));
        assertEquals("989125550001", gateway.getQueryParameter("lfhdg"));
        // The return prefix uses the same browserswitch scheme that payAtBank later replays to
        // come back into the app.
        assertEquals("ir.elvonor.consumer.browserswitch://", gateway.getQueryParameter("popupBridgeReturnUrlPrefix"));
        assertTrue(shows(wallet, "۵۵,۰۰۰ تومان"));
        assertEquals(55000, stub.credit(MOBILE));
    }

    /** An order the technician closed meanwhile is reported already done, and the rating opens. */
    @Test
    public void paymentOfAnOrderAlreadyDoneShowsItsMessage() {
        OrderDetail5Activity detail = openDetail(invoicedOrders(signUp(MOBILE, "تهران"), 300000, 0, 0, 0));
        // The stub moves the order after the detail screen has already loaded the invoice. The
        // screen therefore still offers payment and learns of the change only from the payment
        // reply.
        stub.moveOrder(stub.lastRequestId(MOBILE), 6);
        detail.findViewById(R.id.btn_cash_payment).performClick();
        confirmDialog();
        assertTrue(shows(detail, "سفارش قبلا تکمیل شده است"));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_register_hc) != null);
    }

    /** Nothing to pay refuses the credit payment; a refused confirmation closes the screen. */
    @Test
    public void paymentsTheInvoiceDoesNotAllowAreRefused() {
        // A zero wage with zero extras leaves nothing to pay, and the credit button refuses it
        // without a dialog. Once the stub moves the order to status 9, the cash attempt shows
        // error number 2 and closes the screen cancelled.
        OrderDetail5Activity detail = openDetail(invoicedOrders(signUp(MOBILE, "تهران"), 0, 0, 0, 0));
        detail.findViewById(R.id.btn_credit_payment).performClick();
        assertTrue(shows(detail, "امکان پرداخت وجود ندارد"));

        stub.moveOrder(stub.lastRequestId(MOBILE), 9);
        detail.findViewById(R.id.btn_cash_payment).performClick();
        confirmDialog();
        assertTrue(shows(detail, "خطای شماره :  2"));
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }

    /** The invoice sheet shows the invoice; save writes the PDF, share sends the JPEG. */
    @Test
    @Config(shadows = PdfWriter.class)
    public void invoiceSheetSavesPdfAndSharesJpeg() {
        // Worked numbers: wage 200,000 plus consumables 50,000, transportation 30,000 and other
        // 20,000 gives the 300,000 final price asserted below. 100001 is the request number shown
        // on the sheet and used in both file names.
        OrderDetail5Activity detail = openDetail(invoicedOrders(signUp(MOBILE, "تهران"), 200000, 50000, 30000, 20000));
        // Permissions are granted before the menu is used, so save and share run without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.btn_order_factor_view).performClick();
        waitFor(() -> BottomSheetBehavior.from(detail.findViewById(R.id.bottom_sheet)).getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("200,000 تومان ", text(detail, R.id.tv_wage));
        assertEquals("50,000 تومان ", text(detail, R.id.tv_consumables_price));
        assertEquals("300,000 تومان ", text(detail, R.id.tv_final_price));
        assertEquals("100001", text(detail, R.id.tv_request_no2));

        invoiceMenu(detail, R.id.save_factor_PDF);
        assertTrue(shows(detail, "فاکتور با موفقیت ذخیره شد."));
        // The PDF goes under the public Downloads directory in an ElvonorFactor folder. Only a
        // positive length is checked, and the shadow's header write is enough for that.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ElvonorFactor/C-Inv_100001.pdf");
        assertTrue(pdf.length() > 0);

        invoiceMenu(detail, R.id.share_factor_JPEG);
        Intent chooser = awaitIntent();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ir.elvonor.consumer.provider", image.getAuthority());
        // The chooser's inner Intent carries the JPEG through the app's file provider authority,
        // and the file itself is in the external cache under Invoice.
        assertTrue(new File(detail.getExternalCacheDir(), "Invoice/C-inv_100001.jpeg").length() > 0);
    }

    /** A paid and rated order's invoice, in OrderDetail6Activity, shows the cash payment and is shared. */
    @Test
    public void doneOrdersInvoiceIsSharedFromItsDetail() {
        MenuActivity menu = signUp(MOBILE, "تهران");
        OrderDetail5Activity detail = openDetail(invoicedOrders(menu, 200000, 0, 0, 0));
        // Cash payment opens the rating dialog. Rating 4 and registering finish the detail screen
        // before my orders is opened from the menu.
        detail.findViewById(R.id.btn_cash_payment).performClick();
        confirmDialog();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_register_hc) != null);
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rb_score)).setRating(4);
        rating.findViewById(R.id.tv_register_hc).performClick();
        waitFor(detail::isFinishing);

        ripple(menu.findViewById(R.id.btn_myorder));
        Activity orders = next();
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(0);
        Activity done = openDetail(orders);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        done.findViewById(R.id.btn_order_factor_view).performClick();
        waitFor(() -> BottomSheetBehavior.from(done.findViewById(R.id.bottom_sheet)).getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("نقدی", text(done, R.id.tv_payment_type));
        assertEquals(View.VISIBLE, done.findViewById(R.id.ll_payment_type).getVisibility());

        invoiceMenu(done, R.id.share_factor_JPEG);
        Intent share = awaitIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ir.elvonor.consumer.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // This screen names the file C-Inv with a capital I, unlike the C-inv name checked in the
        // OrderDetail5Activity test.
        assertTrue(new File(done.getExternalCacheDir(), "Invoice/C-Inv_100001.jpeg").length() > 0);
    }

    /** A refused storage permission is asked again, explained, then sent to the settings. */
    @Test
    public void refusedStoragePermissionIsExplainedThenSentToSettings() {
        OrderDetail5Activity detail = openDetail(invoicedOrders(signUp(MOBILE, "تهران"), 300000, 0, 0, 0));
        // No permission is granted in this test, so every menu pick goes through the permission
        // request with code 100.
        detail.findViewById(R.id.btn_order_factor_view).performClick();
        waitFor(() -> BottomSheetBehavior.from(detail.findViewById(R.id.bottom_sheet)).getState() == BottomSheetBehavior.STATE_EXPANDED);

        invoiceMenu(detail, R.id.save_factor_PDF);
        assertEquals(100, shadowOf(detail).getLastRequestedPermission().requestCode);
        // The denial is delivered by calling the callback directly, with the same request code the
        // screen asked with.
        detail.onRequestPermissionsResult(100, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertTrue(shows(detail, "مجوزها تایید نشدند"));

        // With rationale enabled, the next save shows an explanation dialog first. Its text must
        // equal one TextView's text exactly, because List.contains compares whole elements.
        shadowOf(detail.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        invoiceMenu(detail, R.id.save_factor_PDF);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("برای ذخیره فاکتور، دسترسی کارت حافظه مورد نیاز است. لطفا مجوز را تایید کنید."));
        confirmDialog();
        assertEquals(100, shadowOf(detail).getLastRequestedPermission().requestCode);
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        // Granting re-shows the invoice menu, which the test detects as a new latest PopupMenu
        // rather than the one saved just before.
        detail.onRequestPermissionsResult(100, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(ShadowPopupMenu.getLatestPopupMenu() != before);

        // With rationale off after a denial, the screen sends the user to the app's details
        // settings, opened on this package's URI.
        shadowOf(detail.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        invoiceMenu(detail, R.id.share_factor_JPEG);
        confirmDialog();
        Intent settings = awaitIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:ir.elvonor.consumer", settings.getDataString());
    }

    /** A failed bank result shows the bank's message and credits nothing. */
    @Test
    public void failedBankPaymentShowsTheBanksMessage() {
        WalletActivity wallet = openWallet(signUp(MOBILE, "تهران"));
        wallet.findViewById(R.id.tv_20).performClick();
        wallet.findViewById(R.id.btn_save).performClick();
        confirmDialog();
        // The payment is left unpaid and returned with 17 before the comma and a reference after
        // it. The wallet shows the bank's message, and the balance label still reads 0.
        payAtBank(wallet, false, "17,445566");
        assertTrue(shows(wallet, "تراکنش ناموفق !!! \nكاربر از انجام تراكنش منصرف شده است"));
        assertEquals("اعتبار شما             0 تومان ", text(wallet, R.id.tv_credit));
        assertEquals(0, stub.credit(MOBILE));

        // Again, the payment screen recreated on the way back (as after a rotation), and the bank
        // returning no reference after the comma.
        settle(7000);
        wallet.findViewById(R.id.tv_20).performClick();
        wallet.findViewById(R.id.btn_save).performClick();
        confirmDialog();
        // The four-argument form recreates PaymentActivity from its saved state as it returns, and
        // "17," has nothing after the comma. The outcome must match the first attempt.
        payAtBank(wallet, false, "17,", true);
        assertTrue(shows(wallet, "تراکنش ناموفق !!! \nكاربر از انجام تراكنش منصرف شده است"));
        assertEquals(0, stub.credit(MOBILE));
    }

    /** A top-up left before the bank opened stays incomplete, and the next top-up is a new payment. */
    @Test
    public void leftTopUpStaysIncompleteAndTheNextIsANewPayment() {
        WalletActivity wallet = openWallet(signUp(MOBILE, "تهران"));
        wallet.findViewById(R.id.tv_20).performClick();
        wallet.findViewById(R.id.btn_save).performClick();
        confirmDialog();
        Intent toPayment = awaitIntent();
        // PaymentActivity is built from the wallet's Intent but left with back before any browser
        // is opened, and its result is still returned to the wallet.
        PaymentActivity left = Robolectric.buildActivity(PaymentActivity.class, toPayment).setup().get();
        left.onBackPressed();
        returnResult(left, toPayment, wallet);
        // The left payment's id is kept so the next top-up can be checked to be a different
        // payment.
        long first = stub.lastPaymentId(MOBILE);

        settle(7000);
        wallet.findViewById(R.id.tv_50).performClick();
        wallet.findViewById(R.id.btn_save).performClick();
        confirmDialog();
        payAtBank(wallet, true, "0,778899");
        assertTrue(shows(wallet, "۵۰,۰۰۰ تومان"));
        assertTrue(stub.lastPaymentId(MOBILE) != first);
        wallet.onBackPressed();
        // After the wallet is left and reopened, the incomplete-payment button is visible, since
        // the left payment was never settled.
        assertEquals(View.VISIBLE, reopenWallet().findViewById(R.id.btn_in_complete_payment).getVisibility());
    }

    /** A gift code adds its credit once; used again it is not valid. */
    @Test
    public void giftCodeAddsCreditOnce() {
        WalletActivity wallet = openWallet(signUp(MOBILE, "تهران"));
        // The gift-card mode makes btn_save redeem the code. The same code a second time gets the
        // invalid-code message, and the stub's credit stays at 20,000.
        wallet.findViewById(R.id.btn_elvonor_card).performClick();
        ((TextView) wallet.findViewById(R.id.input_elvonor_card)).setText("TEHRAN20");
        wallet.findViewById(R.id.btn_save).performClick();
        assertTrue(shows(wallet, "اعتبار هدیه کاردون کارت به کیف پول شما افزوده شد"));
        assertEquals("اعتبار شما             20,000 تومان ", text(wallet, R.id.tv_credit));

        ((TextView) wallet.findViewById(R.id.input_elvonor_card)).setText("TEHRAN20");
        wallet.findViewById(R.id.btn_save).performClick();
        assertTrue(shows(wallet, "کد کاردون کارت معتبر نمی باشد"));
        assertEquals(20000, stub.credit(MOBILE));
    }

    /** Incomplete payments are inquired: the unpaid one is dropped, the paid one credited and the wallet goes on from it. */
    @Test
    public void incompletePaymentsAreInquired() {
        WalletActivity wallet = openWallet(signUp(MOBILE, "تهران"));
        assertEquals(View.INVISIBLE, wallet.findViewById(R.id.btn_in_complete_payment).getVisibility());
        wallet.findViewById(R.id.tv_20).performClick();
        wallet.findViewById(R.id.btn_save).performClick();
        confirmDialog();
        // An unpaid payment with a reference shows a registration error with number 2, and the
        // payment remains listed as incomplete later.
        payAtBank(wallet, false, "0,111111");
        assertTrue(shows(wallet, "خطا در ثبت اطلاعات : 2"));
        wallet.findViewById(R.id.tv_50).performClick();
        // This top-up uses btn_bmp_save and is paid at the bank, but res is null, so no return
        // reaches the app. It therefore stays incomplete even though the stub has it paid.
        wallet.findViewById(R.id.btn_bmp_save).performClick();
        confirmDialog();
        payAtBank(wallet, true, null);

        wallet.onBackPressed();
        WalletActivity again = reopenWallet();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_in_complete_payment).getVisibility());
        again.findViewById(R.id.btn_in_complete_payment).performClick();
        Intent toList = awaitIntent();
        Activity list = open(toList);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Both earlier payments are listed. Inquiring the first row drops the unpaid one with the
        // invalid message. Inquiring the remaining paid one credits 50,000 and closes the list.
        assertEquals(2, rows.getAdapter().getItemCount());
        inquire(rows, 0);
        assertTrue(shows(list, "معتبر نمی باشد"));
        assertEquals(1, rows.getAdapter().getItemCount());
        inquire(rows, 0);
        waitFor(list::isFinishing);
        returnResult(list, toList, again);
        // The list's result makes the wallet show success and a 50,000 balance and hide the
        // incomplete button. GIFT50 then brings the stub's credit to 100,000.
        assertTrue(shows(again, "پرداخت با موفقیت ثبت شد"));
        assertEquals("اعتبار شما             50,000 تومان ", text(again, R.id.tv_credit));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_in_complete_payment).getVisibility());
        again.findViewById(R.id.btn_elvonor_card).performClick();
        ((TextView) again.findViewById(R.id.input_elvonor_card)).setText("GIFT50");
        again.findViewById(R.id.btn_save).performClick();
        waitFor(() -> stub.credit(MOBILE) == 100000);
        assertTrue(shows(again, "اعتبار شما             ۱۰۰,۰۰۰ تومان "));
    }

    /** The wallet's transactions list credits and debits with the balance, or says there are none. */
    @Test
    public void transactionsListCreditsAndDebits() {
        WalletActivity empty = openWallet(signUp(MOBILE, "تهران"));
        // On a fresh wallet, the transactions button shows the no-items string instead of a list.
        empty.findViewById(R.id.btn_order_factor_view).performClick();
        assertTrue(shows(empty, empty.getString(R.string.no_items_display)));

        stub.addCredit(MOBILE, 500000);
        // A new order is started from the account page that openWallet stored, and the activity
        // from next() is used as the menu that invoicedOrders needs.
        ripple(account.findViewById(R.id.btn_neworder));
        Activity orders = invoicedOrders(next(), 300000, 0, 0, 0);
        OrderDetail5Activity detail = openDetail(orders);
        detail.findViewById(R.id.btn_credit_payment).performClick();
        confirmDialog();
        waitFor(() -> stub.credit(MOBILE) == 200000);
        // The wallet is reached from my orders' profile button, which also replaces the stored
        // account page.
        WalletActivity wallet = openWallet(orders);
        wallet.findViewById(R.id.btn_order_factor_view).performClick();
        Activity transactions = next();
        RecyclerView rows = transactions.findViewById(R.id.recycler_view);
        // Waiting for position 1 ensures both rows are bound. Row 0 is the 300,000 debit with a
        // 200,000 balance in red, and row 1 is the 500,000 support credit, so the newest entry
        // comes first.
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        List<String> debit = texts(rows.findViewHolderForAdapterPosition(0).itemView);
        List<String> credit = texts(rows.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(debit.toString(), debit.contains("۳۰۰,۰۰۰ تومان ") && debit.contains("۲۰۰,۰۰۰ تومان "));
        assertEquals(transactions.getColor(R.color.colorRed), ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_transaction_amount)).getCurrentTextColor());
        assertTrue(credit.toString(), credit.contains("۵۰۰,۰۰۰ تومان ") && credit.contains("افزایش اعتبار توسط پشتیبانی"));
    }

    // ---- helpers ----

    /** The device's native PDF writer, which the host lacks: it writes a PDF file header. */
    @Implements(PdfDocument.class)
    public static class PdfWriter {
        /**
         * Returns a fixed nonzero handle, which the other shadowed methods receive back and
         * ignore.
         */
        @Implementation
        protected long nativeCreateDocument() {
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            // Every page gets the same handle of 1, whatever its size or content box.
            return 1;
        }

        /**
         * Writes only the PDF header and ignores the page content and the chunk buffer, which is
         * enough for the file-length check.
         */
        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            out.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        }
    }

    /** Orders a plumbing service through the order screens, has the stub invoice it, opens my orders. */
    private Activity invoicedOrders(MenuActivity menu, int wage, int consumables, int transportation, int otherCost) {
        Activity receipt = placeOrder(menu);
        // The request is found by the mobile number carried in the menu's Intent, so the menu must
        // come from signUp or another screen started with that extra.
        long requestId = stub.lastRequestId(menu.getIntent().getStringExtra("MobileNumber"));
        // The stub then gets an offer from technician 501, the assignment and the invoice with the
        // given amounts, in that order, before the receipt's my-orders button opens the list.
        stub.addOffer(requestId, 501, 3, wage, "");
        stub.assignTechnician(requestId, 501);
        stub.giveInvoice(requestId, wage, consumables, transportation, otherCost, "تعویض شیر آشپزخانه");
        receipt.findViewById(R.id.btn_myorder).performClick();
        return next();
    }

    /** Opens the first current order's detail as a tap on "show detail" does. */
    private static <T extends Activity> T openDetail(Activity orders) {
        // A one-element array lets the lambda passed to waitFor store the list it finds, since a
        // plain local could not be assigned inside the lambda.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = orderList(orders.getWindow().getDecorView())) != null);
        waitFor(() -> list[0].findViewHolderForAdapterPosition(0) != null);
        // Only the first row is opened, so a test that needs a particular order must make it the
        // first row of the visible list.
        list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_show_detail).performClick();
        return next();
    }

    /**
     * Depth-first search of the view tree for the first visible RecyclerView backed by
     * SearchOrderAdapter with at least one item. Invisible subtrees are skipped whole. A null
     * result means no list yet, and openDetail keeps polling for one.
     */
    private static RecyclerView orderList(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof SearchOrderAdapter
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = orderList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The account page's wallet row, reached by the profile button of the menu or of my orders. */
    private WalletActivity openWallet(Activity screen) {
        // Stores the account page for later reopenWallet calls and for the transactions test's new
        // order.
        ripple(screen.findViewById(R.id.btn_profile));
        account = next();
        return reopenWallet();
    }

    /** Taps the wallet row of the account page again. */
    private WalletActivity reopenWallet() {
        // Row 1 of the account page's list is the wallet row.
        tapRow(account.findViewById(R.id.recycler_view), 1);
        return next();
    }

    /**
     * Follows the wallet into PaymentActivity and the browser, lets the bank take the money when
     * paid, comes back from the browser (through the gateway's return address with res, or, when
     * res is null, without it) and hands PaymentActivity's result back. Returns the browser's Intent.
     */
    private Intent payAtBank(WalletActivity wallet, boolean paid, String res) {
        return payAtBank(wallet, paid, res, false);
    }

    /** As above; with recreate, the payment screen is recreated as it comes back from the browser. */
    private Intent payAtBank(WalletActivity wallet, boolean paid, String res, boolean recreate) {
        // The browser must be resolvable before PaymentActivity starts, so that the https
        // ACTION_VIEW Intent it sends resolves.
        installBrowser();
        Intent toPayment = awaitIntent();
        ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class, toPayment).setup();
        Intent browser = awaitIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Pause and stop play the app going to the background while the browser shows the gateway.
        payment.pause().stop();
        // The payment is marked paid before the return, so the app's check on coming back sees the
        // paid state.
        if (paid) stub.markPaymentPaid(stub.lastPaymentId(wallet.getIntent().getStringExtra("MobileNumber")));
        if (res != null) {
            // The return Intent uses the browser-switch scheme with res as a query parameter. It
            // is made explicit by resolving it against the app's own activities and is delivered
            // to BrowserSwitchActivity.
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("ir.elvonor.consumer.browserswitch://return?res=" + res))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            back.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0).getComponentInfo().getComponentName());
            Robolectric.buildActivity(com.braintreepayments.browserswitch.BrowserSwitchActivity.class, back).setup();
        }
        if (recreate) {
            // As the system does on the way back: the stopped screen's state is saved, a new one made from it.
            Bundle saved = new Bundle();
            // Saves the stopped screen's state and destroys it, then builds a new instance from
            // the same Intent and bundle.
            payment.saveInstanceState(saved).destroy();
            payment = Robolectric.buildActivity(PaymentActivity.class, toPayment).create(saved).start()
                    .restoreInstanceState(saved).postCreate(saved);
            // Exactly one fragment after restoring shows the recreated screen reused its saved
            // fragment rather than adding a second one.
            assertEquals(1, payment.get().getSupportFragmentManager().getFragments().size());
            payment.resume();
        } else {
            // Without recreation, the same instance restarts and resumes, as on a normal return.
            payment.restart().resume();
        }
        // PaymentActivity finishes by itself after resuming, and only then is its result passed to
        // the wallet.
        waitFor(payment.get()::isFinishing);
        returnResult(payment.get(), toPayment, wallet);
        return browser;
    }

    /** A web browser on the device, as the host has one. */
    private static void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Only https ACTION_VIEW Intents in the default and browsable categories resolve to this
        // activity.
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
    }

    /** A finished ripple on a RippleView, which is what calls its OnRippleCompleteListener. */
    private static void ripple(View button) {
        RippleView view = (RippleView) button;
        // Starts the ripple at the view's centre. Drawing 100 times on a 1x1 canvas steps the
        // animation through to its end, and settle then runs what the completion posts.
        view.animateRipple(view.getWidth() / 2f, view.getHeight() / 2f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) view.draw(canvas);
        settle(100);
    }

    /** Taps the row's inquiry button. */
    private static void inquire(RecyclerView rows, int position) {
        // Waits until the row is bound, because the list may still be loading or laying out.
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_inquiry).performClick();
        // Gives the inquiry reply 300 of settle time before the caller checks the screen.
        settle(300);
    }

    /** Picks the item of the invoice sheet's menu, as a tap on the menu icon and the item does. */
    private static void invoiceMenu(Activity detail, int item) {
        detail.findViewById(R.id.img_factor_menu).performClick();
        // Skips the popup's UI and calls its click listener directly with the chosen item, so the
        // item's id must exist in the menu.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        settle(300);
    }

    /** Taps the confirm button of the dialog on screen. */
    private static void confirmDialog() {
        // Takes the most recent dialog, so it must be called only after the dialog has opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        settle(300);
    }

    /** Waits until some text on the activity's screen (its bars included) contains the text. */
    private static boolean shows(Activity activity, String text) {
        // Returns true whenever waitFor returns, so it can sit inside assertTrue; any failure has
        // to come from waitFor itself.
        waitFor(() -> shown(activity, text));
        return true;
    }

    private static boolean shown(Activity activity, String text) {
        // Substring match over every text on the screen, with the digits as displayed.
        for (String shown : screenTexts(activity)) if (shown.contains(text)) return true;
        return false;
    }

    private static String text(Activity activity, int id) {
        // Reads one TextView through FormatHelper.toEnglishNumber. The assertions on it use Latin
        // digits, while shows() is given the screen's own digits.
        return FormatHelper.toEnglishNumber(((TextView) activity.findViewById(id)).getText().toString());
    }
}
