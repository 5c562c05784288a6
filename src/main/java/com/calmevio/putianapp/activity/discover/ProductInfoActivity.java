/*
 * Shows the details of a scanned barcode. onCreate reads the barcode from the launching intent and
 * treats codes starting with "97" as books. Book data is fetched on a background thread through
 * BookFetcher, then handed to resultHandler, which fills the book views on the main thread. Any
 * other code is posted to the server, and the JSON reply is shown in the product layout. Both
 * paths write to views, so initTitleBar and initViews must run before either load starts.
 */
package com.calmevio.putianapp.activity.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.BookBO;
import com.calmevio.putianapp.model.ProductBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ScanProductBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.BookFetcher;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class ProductInfoActivity extends BaseCommonActivity {
    // 图书详情部分
    private String isbnCode;
    private BookBO bookInfo;
    private String barcode;
    /**
     * Set once in onCreate from the barcode prefix; it picks the title text, the loading path and
     * which layout showScanResult fills.
     */
    private boolean isBook = false;
    private ProductBO productInfo = new ProductBO();
    private ScrollView productLayout,booksLayout;
    private Button scanButton;
    // 图书/商品详情
    private ImageView bookPhotoView, productPhotoView;
    private TextView scanHintView;
    private TextView bookNameView, productNameView,bookPriceView, productPriceView;

    private TextView barcodeView, authorView, publisherView, standardView;

    private TextView bookIntroductionView;
    private TitleBar titleBar;

    private RelativeLayout infoLayout, bottomBarLayout;
    private ImageButton shareButton, collectButton, cartButton, buyButton;
    private ImageView bottomIconView;
    private TextView bottomNameView, bottomPriceView, bottomCountView, bottomTotalView, bottomHintView;

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1 is the only code sent, by bookLoadThread once both fetches finish, whether or not
            // a book was found.
            if (msg.what == 1) {
                // A null bookInfo means the fetch found nothing, so only a message is shown and
                // the layouts are left as they were.
                if (bookInfo != null) {
                    if (!TextUtils.isEmpty(bookInfo.image))
                        ImageLoader.getInstance().displayImage(bookInfo.image, bookPhotoView);
                    if (!TextUtils.isEmpty(bookInfo.title))
                        bookNameView.setText(bookInfo.title);
                    // Only the first listed author is shown; an empty or null list leaves the
                    // view's existing text.
                    if (bookInfo.author != null && bookInfo.author.size() > 0)
                        authorView.setText(bookInfo.author.get(0));
                    if (!TextUtils.isEmpty(bookInfo.publisher))
                        publisherView.setText(bookInfo.publisher);
                    if (!TextUtils.isEmpty(bookInfo.price)){
                        // A price beginning with "0" counts as no price, so "0.00" shows the
                        // placeholder text while "29.80" is shown as given.
                        if(bookInfo.price.startsWith("0"))
                            bookPriceView.setText("暂无价格");
                        else
                            bookPriceView.setText(bookInfo.price);
                    }
                    if (!TextUtils.isEmpty(bookInfo.summary))
                        bookIntroductionView.setText(bookInfo.summary);
                    // Layouts are switched only after every field is filled, so the book page
                    // appears complete and the spinner disappears at the same moment.
                    booksLayout.setVisibility(View.VISIBLE);
                    productLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    UiUtils.showMessage(ProductInfoActivity.this,"暂未收录该商品!");
                }
            }
        }
    };
    private LinearLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取扫描得到的条码
        Intent intent = getIntent();
        setContentView(R.layout.product_info_from_scan);
        // The extra is keyed by ScanProductBO.BARCODE; the calls below dereference it without a
        // check.
        barcode = intent.getStringExtra(ScanProductBO.BARCODE);
        // ISBN-13 book codes begin with 978 or 979, so for example "9787..." takes the book path
        // and "6901..." takes the product path.
        isBook = barcode.startsWith("97");
        // Must follow the isBook assignment, because the title depends on it.
        initTitleBar();
        // Must precede the load start, since both the handler and the HTTP callback write to the
        // views bound here.
        initViews();
        if (isBook) {
            bookLoadThread.start();
        } else {
            requestProductInfo();
        }
    }

    private void requestProductInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The server expects the raw barcode under the key "code".
        map.put("code", barcode);
        ApiClient.postAsyncWithParams(map, ServiceInterface.getCodeInfo,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
                // A resultId of 1 marks success; resultData is itself a JSON string, so it is
                // parsed a second time into ScanProductBO.
                if (result != null && result.getResultId() == 1) {
                    ScanProductBO product = ApiHelper.fromJson(result.getResultData(),
                            ScanProductBO.class);
                    if (product != null)
                        showScanResult(product);
                    else
                        UiUtils.showMessage(ProductInfoActivity.this, "暂未收录该商品!");
                } else {
                    UiUtils.showMessage(ProductInfoActivity.this, "暂未收录该商品!");
                }
            }

        });
    }
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        if(isBook)
            titleBar.setTitle("书籍详情", this);
        else
            titleBar.setTitle("商品详情", this);
        titleBar.setBackButton(this);
    }

    /**
     * Runs two blocking network lookups off the main thread. The first maps the barcode to a
     * subject id, and the second loads the book details for that id.
     */
    private Thread bookLoadThread = new Thread() {
        @Override
        public void run() {
            isbnCode = BookFetcher.fetchDoubanSubjectId(barcode);
            // bookInfo is written here and read by resultHandler only after the message below is
            // queued.
            bookInfo = new BookFetcher().fetchBookInfo(ProductInfoActivity.this, isbnCode);
            // Always sent, even when nothing was found, so the handler decides between showing the
            // book and showing the "not found" message.
            resultHandler.sendEmptyMessage(1);
        }
    };

    private void initViews() {
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout); //进度条
        /*** 商品布局 ***/
        productLayout = (ScrollView) findViewById(R.id.product_layout);
        productPhotoView = (ImageView) findViewById(R.id.product_photo_iv);
        productPriceView = (TextView) findViewById(R.id.product_price_tv);
        productNameView = (TextView) findViewById(R.id.product_name_tv);
        barcodeView = (TextView) findViewById(R.id.barcode_tv);
        standardView = (TextView) findViewById(R.id.standard_tv);
        /*** 图书布局 ***/
        booksLayout = (ScrollView) findViewById(R.id.books_layout);
        bookPhotoView = (ImageView) findViewById(R.id.book_photo_iv);
        bookNameView = (TextView) findViewById(R.id.book_name_tv);
        authorView = (TextView) findViewById(R.id.author_tv);
        bookPriceView = (TextView) findViewById(R.id.book_price_tv);
        publisherView = (TextView) findViewById(R.id.publisher_tv);
        bookIntroductionView = (TextView) findViewById(R.id.book_introduction_tv);
    }

    /**
     * Chooses the layout from the barcode prefix, not from anything in the server reply.
     */
    private void showScanResult(ScanProductBO product) {
        if (isBook)
            showBook(product);
        else
            showProduct(product);
    }
    /**
     * Fills the book layout from server data instead of the BookFetcher result, showing that
     * layout and hiding the product layout and the progress bar.
     */
    private void showBook(ScanProductBO product) {
        booksLayout.setVisibility(View.VISIBLE);
        productLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(product.photo, bookPhotoView);
        bookNameView.setText(product.name);
        authorView.setText(product.author);
        bookPriceView.setText(product.price);
        publisherView.setText(product.publisher);
        bookIntroductionView.setText(product.instroduction);

    }

    /**
     * Shows the product layout and hides the book layout and the spinner before filling the
     * product's photo, name, barcode, price and standard fields.
     */
    private void showProduct(ScanProductBO product) {
        productLayout.setVisibility(View.VISIBLE);
        booksLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(product.photo, productPhotoView);
        productNameView.setText(product.name);
        barcodeView.setText(product.barcode);
        productPriceView.setText(product.price);
        standardView.setText(product.standard);
    }
}
