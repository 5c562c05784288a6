/*
 * Shows one product passed in the launching Intent, lets the user pick a quantity and add it to
 * the cart, and keeps a cart summary bar up to date. initView reads the "productBO" and "store"
 * extras, then builds the title bar, an image banner and the bound views before computing totals.
 * onStart and each add repeat the totals through updateCartTotals, whose totalPrice field onClick
 * later reads for the minimum-delivery check. The banner runs a background thread that posts page
 * indexes to slideHandler every three seconds while running and autoScroll are true; touching the
 * pager clears autoScroll, and onDestroy clears both flags. Adding a product from a different
 * store than the first cart row opens a dialog instead of adding it.
 */
package com.calmevio.putianapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.OrderBuyBO;
import com.calmevio.putianapp.model.ProductBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.FinalBitmap;

/**
 * Description : 商品信息
 */

public class ProductInfo extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private ImageView coverView;
    private TextView priceTv;
    private TextView standardTv;
    private ImageButton minusBtn;
    private ImageButton addBtn;
    private EditText numInput;
    private TextView productNameTv;
    private TextView descTv;
    private FinalBitmap imageLoader;
    private Button cartBtn;
    private Button submitBtn;
    private RelativeLayout bottomLayout;
    private ProductBO product;
    /**
     * Assigned only in initBanner when the product has at least one image, so bannerPager and dots
     * stay null for products without images.
     */
    private ViewPager bannerPager = null;
    /**
     * Holds one indicator view per banner image, in page order.
     */
    private ImageView[] dots = null;
    private ImageView dot = null;
    private ArrayList<View> views;
    /**
     * Index of the next banner page to show; only the scroll thread advances it, wrapping back to
     * 0 after the last image.
     */
    private AtomicInteger pageIndex = new AtomicInteger(0);
    /**
     * running ends the scroll thread's loop; autoScroll pauses page posting while a finger is on
     * the pager.
     */
    private boolean running = true;
    private boolean autoScroll = true;
    private StoreBO store;
    private TextView totalNumTv;
    private TextView totalPriceTv;
    private TextView remainPriceTv;
    /**
     * Results of the last updateCartTotals call; onClick compares totalPrice with the delivery
     * price, so the check reflects the cart only as of that call.
     */
    private int totalCount;
    private double totalPrice;
    /**
     * Quantity shown in numInput; the add and minus buttons change it, and submitting replaces it
     * with the parsed input or, for an existing cart line, with the summed quantity.
     */
    private int count;


    @Override
    protected void initView() {
        setContentView(R.layout.product_info);
        // imageLoader is used by initBanner to fill each banner ImageView.
        imageLoader = FinalBitmap.create(this).b(R.drawable.shangpin_loding).a(R.drawable.shangpin_loding);
        product = (ProductBO) getIntent().getSerializableExtra("productBO");
        store = (StoreBO) getIntent().getSerializableExtra("store");
        // product is read without a null check, so the "productBO" extra is required; a missing
        // extra fails here, before the later null check in bindViews can help.
        count = product.getProductNum();
        // A product number of 0 starts the quantity at 1, so 0 becomes 1 while 3 stays 3; this
        // matches the minus button's floor of one.
        if (count == 0) {
            count = count + 1;
        }
        // Order matters: bindViews binds numInput and the cart total views that updateCartTotals
        // writes to, so it must run before updateCartTotals; initBanner only needs product and
        // the pager views.
        initTitleBar();
        initBanner();
        bindViews();
        updateCartTotals();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing running lets the scroll thread's while loop end, at the latest after its
        // current three-second sleep; autoScroll is cleared too, so no further page is posted.
        running = false;
        autoScroll = false;
        super.onDestroy();
    }

    /**
     * 点击事件
     * param v
     */
    @Override
    public void onClick(View v) {
        List<OrderBuyBO> list;
        switch (v.getId()) {
            //添加数量
            case R.id.add_btn:
                //增加一个数量
                count = count + 1;
                // No upper limit is applied here; the cap of 1000 is only checked when the order
                // is submitted.
                numInput.setText(String.valueOf(count));
                //设置输入框始终光标在当前值
                numInput.setSelection(numInput.getText().toString().length());
                break;
            //减少数量
            case R.id.minus_btn:
                //最低数量为一
                if (count > 1) {
                    count = count - 1;
                    numInput.setText(String.valueOf(count));
                    numInput.setSelection(numInput.getText().toString().length());
                }
                break;
            //进入购物车
            case R.id.shoppingCard_btn:
                // Before the cart opens, the gap between the first row's delivery price and the
                // cached totalPrice is checked. For example, a delivery price of 20 and a
                // totalPrice of 12.5 give a toast saying 7.5 is still missing; only a gap of zero
                // or less opens ShoppingCartActivity with the store.
                list = App.database.c(OrderBuyBO.class);
                if (list != null && list.size() > 0 && list.get(0).getDeliveryPrice() - totalPrice > 0) {
                    Toast.makeText(ProductInfo.this, "对不起，您还差" + (list.get(0).getDeliveryPrice() - totalPrice) + "元才起送", Toast.LENGTH_SHORT).show();
                } else {
                    UiUtils.startIntent(this, new Intent(this, ShoppingCartActivity.class).putExtra("store", store));
                }
                break;
            case R.id.sumbitOrder_btn:
                // An empty quantity field does nothing; the text is then parsed with
                // Integer.valueOf, so it is expected to hold digits only.
                if (numInput.getText() == null || TextUtils.isEmpty(numInput.getText().toString())) {
                    break;
                }
                // Quantities over 1000 are rejected and the field is reset to the last count, so
                // typing 1500 with a count of 2 puts 2 back.
                if (Integer.valueOf(numInput.getText().toString()) > 1000) {
                    numInput.setText(String.valueOf(count));
                    numInput.setSelection(numInput.getText().toString().length());
                    UiUtils.showMessage(this, "请输入正确的数量...");
                } else {
                    OrderBuyBO item, order;
                    List<OrderBuyBO> orderList = App.database.c(OrderBuyBO.class);
                    // productOrders holds the rows whose orderId matches this product's id, which
                    // is how an existing cart line for the same product is found.
                    List<OrderBuyBO> productOrders = App.database.c(OrderBuyBO.class, "orderId="
                            + product.getProductId());
                    count = Integer.valueOf(numInput.getText().toString());
                    if (orderList == null || orderList.size() <= 0) {
                        //购物车无商品
                        if (count > 0) {
                            item = new OrderBuyBO();
                            item.setBuycount(count);
                            item.setOrderId(product.getProductId());
                            // Only the first product image is stored with the line; products
                            // without images leave it unset.
                            if (product.getProductImage() != null && product.getProductImage().size() > 0) {
                                item.setProductImage(product.getProductImage().get(0).getImage());
                            }
                            item.setProductName(product.getProductName());
                            item.setProductPrice(
                                    product.getProductPrice());
                            item.setStoreId(store.getStoreId());
                            item.setDeliveryPrice(store.getDeliveryPrice());
                            App.database.a(item);
                            // cartChanged is set to 1 after every successful add.
                            App.cartChanged = 1;
                            Toast.makeText(ProductInfo.this, "加入购物车成功", Toast.LENGTH_SHORT)
                                    .show();
                            // Refreshing here updates the summary bar and the cached totalPrice
                            // used by the next delivery check.
                            updateCartTotals();
                        } else {
                            Toast.makeText(ProductInfo.this, "请选择数量",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //购物车有商品
                        if (orderList.get(0).getStoreId() == store.getStoreId()) {
                            //同一家店铺的商品
                            if (productOrders != null && productOrders.size() > 0) {
                                // An existing line is rewritten with the old plus the new
                                // quantity: 3 already in the cart plus 2 entered gives 5. That
                                // line is passed to App.database.a together with the orderId
                                // condition, and count keeps the sum afterwards.
                                count = productOrders.get(0).getBuycount() + count;
                                order = new OrderBuyBO();
                                order.setOrderId(product.getProductId());
                                order.setBuycount(count);
                                if (product.getProductImage() != null && product.getProductImage().size() > 0) {
                                    order.setProductImage(product.getProductImage().get(0).getImage());
                                }
                                order.setProductName(product.getProductName());
                                order.setDeliveryPrice(store.getDeliveryPrice());
                                order.setProductPrice(product.getProductPrice());
                                order.setStoreId(store.getStoreId());
                                App.database.a(order, "orderId=" + product.getProductId());
                            } else {
                                // A product not yet in the cart gets a fresh line, built the same
                                // way as in the empty-cart case.
                                if (count > 0) {
                                    item = new OrderBuyBO();
                                    item.setBuycount(count);
                                    item.setOrderId(product.getProductId());
                                    if (product.getProductImage() != null && product.getProductImage().size() > 0) {
                                        item.setProductImage(product.getProductImage().get(0).getImage());
                                    }
                                    item.setProductName(product.getProductName());
                                    item.setDeliveryPrice(store.getDeliveryPrice());
                                    item.setProductPrice(
                                            product.getProductPrice());
                                    item.setStoreId(store.getStoreId());
                                    App.database.a(item);

                                } else {
                                    Toast.makeText(ProductInfo.this, "请选择数量",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            App.cartChanged = 1;
                            Toast.makeText(ProductInfo.this, "加入购物车成功", Toast.LENGTH_SHORT).show();
                            updateCartTotals();

                        } else {
                            //非同一家店铺的商品
                            final AlertDialog.Builder builder = new AlertDialog.Builder(
                                    ProductInfo.this);
                            builder.setTitle("清空购物车");
                            builder.setTitle("清空购物车才能加入其他店铺商品");
                            builder.setPositiveButton("不清空",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("清空", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This handler calls App.database.a with the class and a null
                                    // condition, then refreshes the totals; the current product is
                                    // not added on this path, so the user has to submit again.
                                    App.database.a(OrderBuyBO.class, (String) null);
                                    updateCartTotals();
                                    dialog.dismiss();
                                }
                            });
                            // show() does not block, so the updateCartTotals call after it runs
                            // before the user picks a button.
                            builder.create().show();
                            updateCartTotals();
                        }
                    }

                }

                break;
            // Tapping the summary bar applies the same delivery-price check as the cart button.
            case R.id.bottom_layout:
                List<OrderBuyBO> orderBuyList = App.database.c(OrderBuyBO.class);
                if (orderBuyList != null && orderBuyList.size() > 0 && orderBuyList.get(0).getDeliveryPrice() - totalPrice > 0) {
                    Toast.makeText(ProductInfo.this, "对不起，您还差" + (orderBuyList.get(0).getDeliveryPrice() - totalPrice) + "元才起送", Toast.LENGTH_SHORT).show();
                } else {
                    UiUtils.startIntent(ProductInfo.this, new Intent(ProductInfo.this, ShoppingCartActivity.class).putExtra("store", store));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 控件初始化
     */
    private void bindViews() {
        cartBtn = (Button) findViewById(R.id.shoppingCard_btn);
        submitBtn = (Button) findViewById(R.id.sumbitOrder_btn);
        standardTv = (TextView) findViewById(R.id.productStandard_tv);
        minusBtn = (ImageButton) findViewById(R.id.minus_btn);
        numInput = (EditText) findViewById(R.id.num_et);
        addBtn = (ImageButton) findViewById(R.id.add_btn);
        priceTv = (TextView) findViewById(R.id.price_tv);
        productNameTv = (TextView) findViewById(R.id.productName_tv);
        descTv = (TextView) findViewById(R.id.productDesc_tv);
        totalNumTv = (TextView) findViewById(R.id.totalNum_tv);
        totalPriceTv = (TextView) findViewById(R.id.totalPrice_tv);
        remainPriceTv = (TextView) findViewById(R.id.remaindPrice_tv);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        if (product != null) {
            priceTv.setText(String.valueOf(product.getProductPrice()) + "元");
            if (!TextUtils.isEmpty(product.getProductUnit())) {
                // A unit such as kg is shown as /kg next to the price.
                String unit = "/" + product.getProductUnit();
                standardTv.setText(unit);
            }
            if (!TextUtils.isEmpty(product.getProductName())) {
                productNameTv.setText(product.getProductName());
            }
            if (!TextUtils.isEmpty(product.getProductDesc())) {
                descTv.setText(product.getProductDesc());
            }

            // The field starts with the quantity derived in initView, with the cursor placed at
            // the end.
            numInput.setText(String.valueOf(count));
            numInput.setSelection(numInput.getText().toString().length());
        }
        // Every clickable view routes to onClick, which switches on the view id.
        addBtn.setOnClickListener(this);
        minusBtn.setOnClickListener(this);
        cartBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("商品详情", this);
        titleBar.setBackButton(this);
    }

    /**
     * 初始化广告栏
     */
    private void initBanner() {
        views = new ArrayList<>();
        // Without images, no pager, indicators or scroll thread are set up.
        if (product.getProductImage() != null && product.getProductImage().size() > 0) {
            for (int i = 0; i < product.getProductImage().size(); i++) {
                ImageView iv = new ImageView(this);
                imageLoader.display(iv, product.getProductImage().get(i).getImage());
                views.add(iv);
            }
            bannerPager = (ViewPager) findViewById(R.id.adv_pager);
            ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
            // dots has one entry per image, and advanceBanner wraps pageIndex using its length.
            dots = new ImageView[views.size()];
            for (int i = 0; i < views.size(); i++) {
                dot = new ImageView(this);
                // Each indicator is a 20 by 20 view with horizontal padding; only the first starts
                // focused, matching page 0.
                dot.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                dot.setPadding(20, 0, 20, 0);
                dots[i] = dot;
                if (i == 0) {
                    dot.setBackgroundResource(R.drawable.banner_dian_focus);
                } else {
                    dot.setBackgroundResource(R.drawable.banner_dian_blur);
                }
                group.addView(dots[i]);
            }
            BannerAdapter adp = new BannerAdapter(views);
            bannerPager.setAdapter(adp);
            bannerPager.setOnPageChangeListener(new PageChangeListener());
            // The touch listener only toggles autoScroll and returns false, so the pager still
            // handles the swipe itself; lifting the finger or any other action resumes scrolling.
            bannerPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        //按下状态
                        case MotionEvent.ACTION_DOWN:
                            autoScroll = false;
                            break;
                        //移动状态
                        case MotionEvent.ACTION_MOVE:
                            autoScroll = false;
                            break;
                        //松手状态
                        case MotionEvent.ACTION_UP:
                            autoScroll = true;
                            break;
                        //其他状态
                        default:
                            autoScroll = true;
                            break;
                    }
                    return false;
                }
            });
            // The thread posts the current index to slideHandler and then advances and sleeps, so
            // page 0 is shown at once and each later page three seconds apart. The pager itself is
            // only changed on the main thread, through the handler.
            new Thread(new Runnable() {
                //循环滚动图片
                @Override
                public void run() {
                    while (running) {
                        if (autoScroll) {
                            slideHandler.sendEmptyMessage(pageIndex.get());
                            advanceBanner();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 设置页面索引和睡眠时间
     */
    private void advanceBanner() {
        // With three images, index 2 becomes 3, which exceeds 2, so subtracting 3 returns it to 0.
        pageIndex.incrementAndGet();
        if (pageIndex.get() > dots.length - 1) {
            pageIndex.getAndAdd(-dots.length);
        }
        try {
            // An interrupt only shortens the wait; the scroll thread keeps looping until running
            // is false.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start, so returning from ShoppingCartActivity shows the current cart
        // totals.
        updateCartTotals();
    }

    public void updateCartTotals() {
        // Each line adds its quantity to totalCount and its price times quantity to totalPrice: a
        // line of 2 at 3.5 and a line of 1 at 10 give 3 items and 17.0.
        List<OrderBuyBO> orderList = App.database.c(OrderBuyBO.class);
        totalCount = 0;
        totalPrice = 0;
        for (OrderBuyBO item : orderList) {
            totalCount = totalCount + item.getBuycount();
            totalPrice = totalPrice + item.getProductPrice() * item.getBuycount();
        }
        if (totalCount > 0) {
            totalNumTv.setVisibility(View.VISIBLE);
            totalNumTv.setText(String.valueOf(totalCount));
            // The first row's delivery price serves as the minimum for the whole cart. With 20 and
            // a total of 17.0 the label reads 还差3.0元起送, and a total at or above 20 clears it.
            if (orderList.get(0).getDeliveryPrice() - totalPrice > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append("还差").append(orderList.get(0).getDeliveryPrice() - totalPrice).append("元起送");
                remainPriceTv.setText(sb.toString());
            } else {
                remainPriceTv.setText("");
            }
            totalPriceTv.setText("￥" + String.valueOf(totalPrice) + "元");
        } else {
            // An empty cart hides the count badge and blanks all summary labels.
            totalNumTv.setVisibility(View.GONE);
            totalNumTv.setText("");
            remainPriceTv.setText("");
            totalPriceTv.setText("");
        }
    }

    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there;
     * message.what carries the page index sent by the scroll thread.
     */
    private final Handler slideHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message message) {
            bannerPager.setCurrentItem(message.what);
            super.handleMessage(message);
        }
    };

    /**
     * 广告栏适配器
     */
    private final class BannerAdapter extends PagerAdapter {
        /**
         * The adapter shares the activity's list of image views, one page per image.
         */
        private List<View> views = null;

        public BannerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Removes the page view at that position from the pager.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Each page adds its prebuilt image view at index 0 and returns that same view. Because
         * isViewFromObject compares by identity, the returned object must be the view that was
         * added. Tapping a page shows its position in a toast.
         */
        @Override
        public Object instantiateItem(View arg0, final int position) {
            ((ViewPager) arg0).addView(views.get(position), 0);
            views.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ProductInfo.this, String.valueOf(position),
                            Toast.LENGTH_SHORT).show();
                }
            });
            return views.get(position % views.size());
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * Returning null means no adapter state is saved, and restoreState ignores what it is
         * given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

    }

    /**
     * 广告栏滑动监听
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        /**
         * Runs both for swipes and for the handler's setCurrentItem calls: the selected dot gets
         * the focus drawable and every other dot the blur drawable.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < dots.length; i++) {
                dots[position].setBackgroundResource(
                        R.drawable.banner_dian_focus);
                if (position != i) {
                    dots[i].setBackgroundResource(R.drawable.banner_dian_blur);
                }
            }
        }

    }

}
