/*
 * Shows one service invoice passed in through the intent extras and offers two ways to export it.
 * onCreate fills the layout's text views from the first ConsumerFactor in the list, turning digits
 * and amounts into Persian form, and wires the back and share buttons. The share button draws a
 * fixed-layout 1200 by 1800 JPEG with shareJPEG, stores it in the app's external cache and hands
 * it to a share chooser. A second path runs from onRequestPermissionsResult once write storage
 * access is held: it captures the scroll view page by page into a PDF under Downloads/Elvonor
 * through createFile and createPdf, then opens it. That path reads srcFactor, tvRequestNo and the
 * bitmap field, so onCreate must have run first.
 */
package ir.elvonor.consumer.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import ir.elvonor.consumer.R;
import ir.elvonor.consumer.classes.ConsumerFactor;
import ir.elvonor.consumer.classes.FileOpen;
import ir.elvonor.consumer.classes.FormatHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class FactorViewActivity extends AppCompatActivity {
    /**
     * Set by onRequestPermissionsResult to the PDF target; stays null until then, or when
     * createFile returns null.
     */
    private File file =null;
    /**
     * Kept as a field because its text, turned back into Latin digits, becomes the PDF file name.
     */
    private TextView tvRequestNo;
    /**
     * The scroll view captured for the PDF; its width and viewport height become the page size.
     */
    private ScrollView srcFactor;
    /**
     * Holds the latest capture; createPdf and its delayed next-page task both overwrite it.
     */
    private Bitmap bitmap;
    /**
     * Of these, checkPermission looks only at WRITE_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES};
    /**
     * Request code that onRequestPermissionsResult must match before it builds the PDF.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factor_view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // requireNonNull makes the activity fail at once when it is started without extras. The
        // list under ConsumerFactorList must hold at least one item, since only index 0 is read
        // and an empty list throws.
        Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
        ArrayList<ConsumerFactor> consumerFactorList = (ArrayList<ConsumerFactor>) bundle.getSerializable("ConsumerFactorList");
        ConsumerFactor consumerFactor = consumerFactorList.get(0);

        TextView tvName =findViewById(R.id.tv_full_name);
        tvName.setText(consumerFactor.getConsumerName());
        TextView tvMobile =findViewById(R.id.tv_mobile);
        tvMobile.setText(FormatHelper.toPersianNumber(consumerFactor.getMobile()));
        tvMobile.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        TextView tvAddress =findViewById(R.id.tv_address);
        // A null address hides the row instead of leaving a blank line.
        if (consumerFactor.getAddressTxt()!=null){
            tvAddress.setText(FormatHelper.toPersianNumber(consumerFactor.getAddressTxt()));
            tvAddress.setVisibility(View.VISIBLE);
        }else {
            tvAddress.setVisibility(View.GONE);
        }

        TextView tvRequestTitle =findViewById(R.id.tv_request);
        tvRequestTitle.setText(consumerFactor.getServiceGroupDetailTitle());
        tvRequestNo =findViewById(R.id.tv_request_no);
        tvRequestNo.setText(FormatHelper.toPersianNumber(consumerFactor.getRequestNo()));
        tvRequestNo.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        TextView tvTechnicianName =findViewById(R.id.tv_tech_name);
        tvTechnicianName.setText(consumerFactor.getTechnicianName());
        TextView tvRequestTime =findViewById(R.id.tv_request_time);
        tvRequestTime.setText(FormatHelper.toPersianNumber(consumerFactor.getRequestDate()));
        // The payment type row shows only when the type equals this exact literal; getPaymentType
        // must not return null here, because equals is called on it.
        if (consumerFactor.getPaymentType().equals("نقدی")){
            findViewById(R.id.ll_payment_type).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_payment_type).setVisibility(View.GONE);
        }
        TextView tvPaymentType =findViewById(R.id.tv_payment_type);
        tvPaymentType.setText(consumerFactor.getPaymentType());
        TextView tvServeTime =findViewById(R.id.tv_factor_issuance_time);
        tvServeTime.setText(FormatHelper.toPersianNumber(consumerFactor.getCreateDate()));
        TextView tvWage =findViewById(R.id.tv_wage);
        // Each amount is grouped by FormatHelper.formatAmount, then given Persian digits and
        // followed by the toman unit; the same pattern is used for every amount below and in
        // shareJPEG.
        tvWage.setText(String.format("%s تومان ",FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerFactor.getWage()))));
        TextView tvConsumableCost =findViewById(R.id.tv_consumables_price);
        tvConsumableCost.setText(String.format("%s تومان ",FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerFactor.getConsumablesPriceInConsumerInvoice()))));
        TextView tvOtherCot =findViewById(R.id.tv_other_cost);
        tvOtherCot.setText(String.format("%s تومان ",FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerFactor.getOtherCost()))));
        TextView tvDescription =findViewById(R.id.tv_technician_description);
        // A description of three characters or fewer counts as empty and is hidden.
        if (consumerFactor.getTechnicianDescription()!=null && consumerFactor.getTechnicianDescription().length()>3){
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(FormatHelper.toPersianNumber(consumerFactor.getTechnicianDescription()));
        }else {
            tvDescription.setVisibility(View.GONE);
        }
        TextView tvDiscountPrice =findViewById(R.id.tv_discount_price);
        tvDiscountPrice.setText(String.format("%s تومان ",FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerFactor.getDiscountPrice()))));
        TextView tvFinalPrice =findViewById(R.id.tv_final_price);
        tvFinalPrice.setText(String.format("%s تومان ",FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerFactor.getFinalPrice()))));

        RippleView rvBack = findViewById(R.id.btn_back);
        // The button stays disabled for 3000 ms, so a quick second tap cannot call onBackPressed
        // twice.
        rvBack.setOnClickListener((v) -> {
            rvBack.setEnabled(false);
            new Handler().postDelayed(() -> rvBack.setEnabled(true),3000);
            onBackPressed();
        });

        srcFactor = findViewById(R.id.scr_factor);
        RippleView rvDownload = findViewById(R.id.btn_download_file);
        // The description is hidden while the share runs, then shown again and the button
        // re-enabled after 3000 ms.
        rvDownload.setOnClickListener((v) ->{
                rvDownload.setEnabled(false);
                tvDescription.setVisibility(View.GONE);
                new Handler().postDelayed(() -> {
                     tvDescription.setVisibility(View.VISIBLE);
                    rvDownload.setEnabled(true);
                },3000);
            // The image is built 100 ms after the tap. bitmapCount is passed as 5, so the payment
            // note that shareJPEG draws only for 6 is left out.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareJPEG(consumerFactor.getServiceGroupDetailTitle(),consumerFactor.getConsumerName(),consumerFactor.getRequestNo(),
                            consumerFactor.getRequestDate(),consumerFactor.getAddressTxt(),consumerFactor.getWage(),consumerFactor.getConsumablesPriceInConsumerInvoice(),
                            consumerFactor.getOtherCost(),consumerFactor.getDiscountPrice(),consumerFactor.getFinalPrice(),5,consumerFactor.getPaymentType());

                }
            },100);
        });


    }

    /**
     * Builds Downloads/Elvonor/<name>_factor.pdf, creating the folder if needed. It returns null
     * only when the folder cannot be made, or when an exception is caught before the file object
     * is built. The file itself is created later, when it is opened for writing.
     */
    private File createFile(String file_name){
        File  pdfFile=null;


        try {
           File  directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Elvonor");
            // If Directory not present then make the Directory
            if(!directory.exists())
                if (!directory.mkdirs()) {
                    return null;
                }
            // Example: a request number of 1234 gives Downloads/Elvonor/1234_factor.pdf.
            pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Elvonor" + File.separator + file_name +"_factor.pdf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  pdfFile;
    }

    /**
     * Gives the same path as createFile but appends the name to the directory's own path; it
     * returns null under the same conditions.
     */
    private File createFileOld(String file_name){
        File  pdfFile=null;


        try {
            File  releaseDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Elvonor");

            // If Directory not present then make the Directory
            if(!releaseDirectory.exists())
                if (!releaseDirectory.mkdirs()) {
                    return null;
                }
            pdfFile = new File(releaseDirectory.getPath() + File.separator + file_name +"_factor.pdf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  pdfFile;
    }



    /**
     * Renders the view onto a new ARGB_8888 bitmap of the given size; for a ScrollView this is the
     * part shown at its current scroll offset. The view must already be laid out, because a zero
     * width or height makes Bitmap.createBitmap throw.
     */
    public Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);

        return b;
    }

    /**
     * bitmapCount is the number of pages, and the PDF is written to file_, then opened.
     */
    private void createPdf(File file_,int bitmapCount) {
        PdfDocument document = new PdfDocument();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Page one is captured before the scroll below, at whatever offset the view has; each run
        // ends by scrolling back to 0.
        bitmap = loadBitmapFromView(srcFactor, srcFactor.getWidth(), srcFactor.getHeight());
        // Each page takes the scroll view's width and the height of its viewport, the size of each
        // capture, so no capture is stretched.
        float scaleWidth = srcFactor.getWidth();
        float scaleHeight = srcFactor.getHeight();
        int PageWidth = (int)scaleWidth;
        int PageHeight = (int)scaleHeight;
        // With more pages, the view is scrolled down by one viewport after each capture. The 1000 ms
        // delay below lets it redraw at the new offset before the next capture.
        if (bitmapCount >= 2) {
            srcFactor.scrollTo(0,srcFactor.getHeight());
        }

        // These are one-element arrays so the delayed next-page task can replace the page,
        // canvas and paint while the captured references stay effectively final.
        PdfDocument.PageInfo[] pageInfo = {new PdfDocument.PageInfo.Builder(PageWidth, PageHeight, 1).create()};
        PdfDocument.Page[] page = {document.startPage(pageInfo[0])};
        Canvas[] canvas = {page[0].getCanvas()};

        Paint[] paint = {new Paint()};

        canvas[0].drawPaint(paint[0]);



        bitmap = Bitmap.createScaledBitmap(bitmap, PageWidth, PageHeight, true);

        paint[0].setColor(Color.BLUE);
        canvas[0].drawBitmap(bitmap, 0, 0, null);

        // Page one must be finished before the delayed task starts the next page, since
        // PdfDocument allows only one open page at a time.
        document.finishPage(page[0]);

        // The file is opened only once it has been written.
        Runnable openFile = () -> {
            try {
                FileOpen.openFile(FactorViewActivity.this, file_);
            } catch(ActivityNotFoundException e) {
                Toast.makeText(FactorViewActivity.this, "برنامه ای برای باز کردن فایل pdf یافت نشد", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        };
        if (bitmapCount >= 2){
            // Each further page is captured by the delayed task, which posts itself again until
            // the last page is added.
            int[] pageNumber = {2};
            new Handler().postDelayed(new Runnable() { @Override public void run() {
                bitmap = loadBitmapFromView(srcFactor, srcFactor.getWidth(), srcFactor.getHeight());


                pageInfo[0] = new PdfDocument.PageInfo.Builder(PageWidth, PageHeight, pageNumber[0]).create();
                page[0] = document.startPage(pageInfo[0]);
                canvas[0] = page[0].getCanvas();

                paint[0] = new Paint();

                canvas[0].drawPaint(paint[0]);


                bitmap = Bitmap.createScaledBitmap(bitmap, PageWidth, PageHeight, true);

                paint[0].setColor(Color.BLUE);
                canvas[0].drawBitmap(bitmap, 0, 0, null);

                document.finishPage(page[0]);
                if (pageNumber[0] < bitmapCount) {
                    // The offset uses the page number before it is incremented, so after page 2 it
                    // scrolls to 2H for page 3. ScrollView keeps the offset within its scroll
                    // range, so the last page can repeat part of the page before it.
                    srcFactor.scrollTo(0, srcFactor.getHeight() * pageNumber[0]++);
                    new Handler().postDelayed(this, 1000);
                    return;
                }
                // The document is written only after the last page. It is then closed and the view
                // returned to the top; on a write error a toast shows, and the file is still
                // opened.
                try (FileOutputStream out = new FileOutputStream(file_)) {
                    document.writeTo(out);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(FactorViewActivity.this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                }
                document.close();
                srcFactor.scrollTo(0,0);
                openFile.run();
            }},1000);

        }else {
            // With one page, the document is written at once, followed by the same close, scroll
            // reset and open steps as the multi-page end.
            try (FileOutputStream out = new FileOutputStream(file_)) {
                document.writeTo(out);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
            }
            document.close();
            srcFactor.scrollTo(0,0);
            openFile.run();
        }
    }


    /**
     * The other permissions in PERMISSIONS do not affect the result.
     */
    private boolean checkPermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // grantResults is not read; the current permission state is checked instead.
        if(requestCode == PERMISSIONS_REQUEST) {
            // Continues only when the storage permission was granted. Otherwise the red notice
            // shows instead.
            if (checkPermission()) {
                // The request number on screen is in Persian digits, so it is turned back into
                // Latin digits and trimmed before it becomes the file name.
                file = createFile(FormatHelper.toEnglishNumber(tvRequestNo.getText().toString().trim()));
                if (file !=null) {
                    // The PDF has one page when the content fits the viewport, or else one page
                    // plus the whole number of viewports in the content height. Example: 2500 px
                    // of content in a 1000 px viewport gives 1 + 2 = 3 pages.
                    int bitmapCount = findViewById(R.id.ll_data).getHeight() > srcFactor.getHeight() ? 1 + findViewById(R.id.ll_data).getHeight() / srcFactor.getHeight() : 1;
                    createPdf(file, bitmapCount);
                }else {
                    Log.v(this.getClass().getName(),"file null");
                }

            }else {
                ChocoBar.builder().setActivity(this)
                        .setActionText(" مجوزهای لازم جهت ذخیره، داده نشده است ")
                        .setDuration(3000)
                        .red()
                        .show();
            }

        }

    }









    // Draws the invoice as a JPEG image and shares it.
    final void shareJPEG(String title, String consumerName, String requestNo, String requestDate ,String address,
                   int wage, int consumablesPrice, int otherCost, int discountPrice, int finalPrice, int bitmapCount, String paymentType) {

        // All positions below are pixels on this fixed 1200 by 1800 canvas, so the image does not
        // depend on the screen size.
        int iW=1200;
        int iH=1800;
        VectorDrawableCompat vectorLogo = VectorDrawableCompat.create(getResources(),R.drawable.ic_logo_splash, null);
        VectorDrawableCompat vectorMenu = VectorDrawableCompat.create(getResources(),R.drawable.ic_ft_menu, null);
        Bitmap bitmap = Bitmap.createBitmap(iW,iH, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Paint titlePaint = new Paint();
        Paint paint2 = new Paint();
        Paint p1 = new Paint();
        Paint p2 = new Paint();
        Paint p3 = new Paint();
        Paint p4 = new Paint();
        Paint p5 = new Paint();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getResources().getColor(R.color.colorWhite));
        // The logo fills the box from (50, 40) to (400, 130) at the top left; requireNonNull fails
        // at once if the vector resource cannot be loaded.
        Objects.requireNonNull(vectorLogo).setBounds(50,40,400,130);
        vectorLogo.draw(canvas);

        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
        titlePaint.setTextSize(50);
        // The title is centred at x 600 with its baseline at 240.
        canvas.drawText("فاکتور خدمات",iW/2,240,titlePaint);

            // The frame spans y 300 to 1300 with a 30 px margin at each side; every text row below
            // falls inside it.
            Rect rect = new Rect(30, 300, iW-30, iH-500);
            paint.setStyle(Paint.Style.STROKE);//設定矩形內部顯示與否
            paint.setStrokeWidth(2); //設定矩線線條粗細
            paint.setColor(Color.BLACK); //設定輪廓 矩形線色
            canvas.drawRect(rect, paint);

            paint2.setTextAlign(Paint.Align.RIGHT);
            paint2.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            paint2.setTextSize(38);
            // This right-aligned column ends at x 1140, 60 px inside the right edge: the title at
            // 380, the customer at 480 and the order number at 580.
            canvas.drawText(title,iW-60,380,paint2);

            paint2.setTextAlign(Paint.Align.RIGHT);
            paint2.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            paint2.setTextSize(30);
            canvas.drawText("مشتری : "+ consumerName,iW-60,480,paint2);

            paint2.setTextAlign(Paint.Align.RIGHT);
            paint2.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            paint2.setTextSize(30);
            canvas.drawText("شماره سفارش : "+ FormatHelper.toPersianNumber(requestNo),iW-60,580,paint2);



            // Labels end at x 1000, one row every 100 px from 700 to 1100. The amounts drawn
            // further down start at x 200 on the same baselines, so each label sits on the line
            // with its amount.
            p1.setTextAlign(Paint.Align.RIGHT);
            p1.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p1.setTextSize(30);
            canvas.drawText("دستمزد متخصص" , iW-200, 700, p1);

            p2.setTextAlign(Paint.Align.RIGHT);
            p2.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p2.setTextSize(30);
            canvas.drawText("هزینه لوازم استفاده شده", iW-200,800,p2);

            p3.setTextAlign(Paint.Align.RIGHT);
            p3.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p3.setTextSize(30);
            canvas.drawText("سایر هزینه ها", iW-200,900,p3);

            p4.setTextAlign(Paint.Align.RIGHT);
            p4.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p4.setTextSize(30);
            canvas.drawText("تخفیف", iW-200,1000,p4);

            p5.setTextAlign(Paint.Align.RIGHT);
            p5.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p5.setTextSize(37);
            canvas.drawText("مبلغ قابل پرداخت", iW-200,1100,p5);








            // The left column at x 70 shares baselines 380 and 480 with the title and customer
            // rows and holds the request date and the address.
            p1.setTextAlign(Paint.Align.LEFT);
            p1.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p1.setTextSize(30);
            canvas.drawText(FormatHelper.toPersianNumber(requestDate), 70, 380, p1);

            p1.setTextAlign(Paint.Align.LEFT);
            p1.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p1.setTextSize(30);
            canvas.drawText("محله : "+address, 70, 480, p1);



            p1.setTextAlign(Paint.Align.LEFT);
            p1.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p1.setTextSize(30);
            // Amounts start at x 200, matching their labels' baselines from 700 to 1100; the final
            // amount keeps the larger 37 size of its label.
            canvas.drawText(String.format("%s تومان ",FormatHelper.toPersianNumber(FormatHelper.formatAmount(wage))), 200, 700, p1);

            p2.setTextAlign(Paint.Align.LEFT);
            p2.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p2.setTextSize(30);
            canvas.drawText(String.format("%s تومان ",FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumablesPrice))), 200,800,p2);

            p3.setTextAlign(Paint.Align.LEFT);
            p3.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p3.setTextSize(30);
            canvas.drawText(String.format("%s تومان ",FormatHelper.toPersianNumber(FormatHelper.formatAmount(otherCost))), 200,900,p3);

            p4.setTextAlign(Paint.Align.LEFT);
            p4.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p4.setTextSize(30);
            canvas.drawText(String.format("%s تومان ",FormatHelper.toPersianNumber(FormatHelper.formatAmount(discountPrice))), 200,1000,p4);

            p5.setTextAlign(Paint.Align.LEFT);
            p5.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p5.setTextSize(37);
            canvas.drawText(String.format("%s تومان ",FormatHelper.toPersianNumber(FormatHelper.formatAmount(finalPrice))), 200,1100,p5);


        // The payment note is drawn only when bitmapCount is 6; the call in onCreate passes 5.
        if (bitmapCount == 6){
            p1.setTextAlign(Paint.Align.RIGHT);
            p1.setTypeface(Typeface.create(ResourcesCompat.getFont(this, R.font.iran_yekan_regular),Typeface.NORMAL));
            p1.setTextSize(30);
            canvas.drawText("* این فاکتور بصورت "+paymentType+" پرداخت شده است." ,iW-60, 1250, p1);
        }



        // The menu drawable fills the full width from y 1380 to the bottom edge at 1800.
        Objects.requireNonNull(vectorMenu).setBounds(0,1380,1200,iH);
        vectorMenu.draw(canvas);

        // Every file already in the cache folder is deleted first, so only the newest image stays
        // there.
        File storage=new File(getExternalCacheDir(), "Invoice/");
        if (!storage.exists())
            storage.mkdirs();
        File[] oldFiles = storage.listFiles();
        if (oldFiles != null) {
            for (File oldFile : oldFiles)
                oldFile.delete();
        }


        // The name is the same on every share; the file from an earlier share was already deleted
        // above.
        File file = new File(storage, "_Inv.jpeg");


        // On an IOException the trace is printed and sharing still goes ahead with whatever the
        // file holds.
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The authority must match a FileProvider declared in the manifest whose paths cover this
        // cache folder, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "ir.elvonor.consumer.provider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the receiving app open the content URI without any storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");

        try {

            // The chooser lets the user pick the target app; if no activity can handle it, a toast
            // shows.
            startActivity( Intent.createChooser(intent, "Share Factor Via..."));
        }catch (ActivityNotFoundException ex) {
            Toast.makeText(FactorViewActivity.this, "مشکلی پیش آمده، با مدیر سیستم تماس بگیرید", Toast.LENGTH_SHORT).show();
        }


    }




}
