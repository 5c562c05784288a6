/*
 * Covers the shopping flow in Robolectric against the test backend: store products into the local
 * cart, the cart into a store order, then the order list, order detail, payment, refund and
 * receipt. Each test logs in as 13800000001 first and resets the payment result afterwards. The
 * cart lives in App.database and persists between tests, so tests that seed it empty it again at
 * their end. Orders are checked by their position in the backend's orders list, where the seed
 * holds 8001 to 8004 and a new order becomes the fifth.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.activity.ApplyReimburse;
import com.calmevio.putianapp.activity.ConfirmOrder;
import com.calmevio.putianapp.activity.ConfirmOrderAll;
import com.calmevio.putianapp.activity.ErWeiMa;
import com.calmevio.putianapp.activity.Order;
import com.calmevio.putianapp.activity.OrderInfo;
import com.calmevio.putianapp.activity.PaySuccess;
import com.calmevio.putianapp.activity.ProductInfo;
import com.calmevio.putianapp.activity.ProductTab;
import com.calmevio.putianapp.activity.ReimburseSuccess;
import com.calmevio.putianapp.activity.ShoppingCartActivity;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.model.OrderBuyBO;
import com.calmevio.putianapp.model.StoreBO;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders: the cart and a store order, my orders and an order's detail, paying an unpaid order, a refund. */
public class OrderJobTest extends BackendTestBase {

	@Before
	public void logIn() {
		// Every test needs a session, since the order screens query the backend as this member.
		StoreJobTest.login("13800000001", "123456");
	}

	@After
	public void unpaid() {
		// Resetting to null restores the default result, under which paying fails ("支付失败"), so a
		// test that sets success does not leak into the next.
		com.alipay.a.a.setResultStatus(null);
	}

	/** The n-th order of the backend (the seed's orders are 8001 to 8004). */
	private JsonObject order(int n) {
		// n is 1-based, so order(1) is the seed's 8001 and order(5) the first order a test
		// creates.
		return backend.list("orders").get(n - 1).getAsJsonObject();
	}

	private Order orders(int tab, int count) throws Exception {
		Order screen = Robolectric.buildActivity(Order.class, new Intent().putExtra("Tab", tab)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.order_lv);
		// The adapter holds one row beyond the orders, so count 4 waits for 5 rows.
		waitFor(() -> list.getAdapter().getCount() == count + 1);
		return screen;
	}

	/** The row's button of the list's first order, as the list lays it out. */
	private Button rowButton(Order screen) {
		ListView list = (ListView) screen.findViewById(R.id.order_lv);
		// getView with a null convertView builds a fresh row, whose button carries the adapter's
		// click handling for that order.
		return (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.operate_btn);
	}

	@Test
	public void goodsGoToTheCartAndBecomeAStoreOrder() throws Exception {
		StoreBO store = new StoreBO();
		store.setStoreId(1);
		store.setIsHadGood(1);
		store.setDeliveryPrice(20);
		// ShoppingFragment 1 opens the second tab, as the current-tab assertion checks; postion is
		// passed as −1.
		TabStore tabs = Robolectric.buildActivity(TabStore.class, new Intent().putExtra("storeBO", store).putExtra("ShoppingFragment", 1)
				.putExtra("postion", -1)).setup().get();
		assertEquals(2, StoreJobTest.tabCount(tabs.getTabHost()));
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		final ProductTab products = Robolectric.buildActivity(ProductTab.class, new Intent().putExtra("storeBO", store)).setup().get();
		final ListView list = (ListView) products.findViewById(R.id.product_lv);
		waitFor(() -> list.getAdapter().getCount() == 3 + 1);
		products.findViewById(R.id.layout_category).performClick();
		final ListView kinds = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.category_listview);
		// The category dialog loads its two kinds asynchronously; picking the first narrows the
		// list from 3 products to 2.
		waitFor(() -> kinds.getAdapter().getCount() == 2);
		kinds.performItemClick(null, 0, 0);
		waitFor(() -> list.getAdapter().getCount() == 2 + 1);
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(products).getNextStartedActivity();
		assertEquals(ProductInfo.class.getName(), started.getComponent().getClassName());

		ProductInfo info = Robolectric.buildActivity(ProductInfo.class, started).setup().get();
		((EditText) info.findViewById(R.id.num_et)).setText("2");
		info.findViewById(R.id.sumbitOrder_btn).performClick();
		assertEquals(1, App.database.findAll(OrderBuyBO.class).size());
		info.findViewById(R.id.shoppingCard_btn).performClick();
		started = shadowOf(info).getNextStartedActivity();
		assertEquals(ShoppingCartActivity.class.getName(), started.getComponent().getClassName());

		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		cart.findViewById(R.id.sumbitOrder_btn).performClick();
		started = shadowOf(cart).getNextStartedActivity();
		assertEquals(ConfirmOrder.class.getName(), started.getComponent().getClassName());

		ConfirmOrder confirm = Robolectric.buildActivity(ConfirmOrder.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		confirm.findViewById(R.id.btn_confirm).performClick();
		Dialog addresses = ShadowDialog.getLatestDialog();
		final ListView addrList = (ListView) addresses.findViewById(R.id.lv_addr);
		waitFor(() -> addrList.getAdapter().getCount() == 1);
		addrList.performItemClick(null, 0, 0);
		addresses.findViewById(R.id.confirm_btn).performClick();
		// Placing the order adds it to the four seeded ones.
		waitFor(() -> backend.list("orders").size() == 5);
		JsonObject order = order(5);
		assertEquals(4, order.get("type").getAsInt());
		// State 10 is unpaid, the same value the payment test sees before paying and replaces with
		// 20 afterwards.
		assertEquals(10, order.get("orderState").getAsInt());
		assertEquals("30.00", order.get("totalPrice").getAsString());
		assertEquals(48, backend.list("goods").get(0).getAsJsonObject().get("productNum").getAsInt());
		// The cart empties asynchronously once the order is placed.
		waitFor(() -> App.database.findAll(OrderBuyBO.class).isEmpty());
	}

	/** The cart (kept from test to test) holds just a row of store 2 at 10 yuan, as ProductListAdapter saves one. */
	private static void cartHoldsOneOfStore2() {
		App.database.a(OrderBuyBO.class, (String) null);
		OrderBuyBO buy = new OrderBuyBO();
		buy.setOrderId(99);
		buy.setStoreId(2);
		buy.setProductName("荔枝冰");
		buy.setProductPrice(10);
		buy.setBuycount(1);
		App.database.a(buy);
	}

	@Test
	public void aGoodOfAnotherStoreIsNotCountedWhenTheCartIsKept() throws Exception {
		cartHoldsOneOfStore2();
		StoreBO store = new StoreBO();
		store.setStoreId(1);
		final ProductTab products = Robolectric.buildActivity(ProductTab.class, new Intent().putExtra("storeBO", store)).setup().get();
		final ListView list = (ListView) products.findViewById(R.id.product_lv);
		waitFor(() -> list.getAdapter().getCount() == 3 + 1);
		// Adding a store-1 good while the cart holds a store-2 row must be refused with a dialog.
		list.getAdapter().getView(0, null, list).findViewById(R.id.add_layout).performClick();
		assertNotNull(shownDialogWith("清空购物车才能加入其他店铺商品"));
		assertEquals(1, App.database.findAll(OrderBuyBO.class).size());
		View row = list.getAdapter().getView(0, null, list);
		// The refused good shows no count, so the kept store-2 row is not attributed to it.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.productNum_tv).getVisibility());
		App.database.a(OrderBuyBO.class, (String) null);
	}

	@Test
	public void aCountChangedInTheCartDialogShowsWhenTheDialogIsCancelled() throws Exception {
		cartHoldsOneOfStore2();
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		final ListView list = (ListView) cart.findViewById(R.id.order_lv);
		waitFor(() -> list.getAdapter().getCount() == 1);
		final TextView total = (TextView) cart.findViewById(R.id.totalPrice_tv);
		// One item at 10 yuan gives 10.0.
		assertEquals("10.0", total.getText().toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.num_et).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		count.findViewById(R.id.add_btn).performClick();
		// Cancelling the count dialog still keeps the raised count: 2 items × 10 yuan = 20.0 in
		// both the cart row and the total.
		count.findViewById(R.id.btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, App.database.findAll(OrderBuyBO.class).get(0).getBuycount());
		assertEquals("20.0", total.getText().toString());
		App.database.a(OrderBuyBO.class, (String) null);
	}

	@Test
	public void aCartRaisedPastTheDeliveryMinimumGoesOnToTheOrder() throws Exception {
		cartHoldsOneOfStore2();
		OrderBuyBO buy = App.database.findAll(OrderBuyBO.class).get(0);
		// A delivery price of 15 on the cart row is the threshold this cart must reach before it
		// can be submitted.
		buy.setDeliveryPrice(15);
		App.database.a(buy, "orderId=99");
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		final ListView list = (ListView) cart.findViewById(R.id.order_lv);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.add_btn).performClick();
		// The add button raises the count to 2, giving 20.0, which is above the 15 set above, so
		// submitting proceeds.
		assertEquals("20.0", ((TextView) cart.findViewById(R.id.totalPrice_tv)).getText().toString());
		cart.findViewById(R.id.sumbitOrder_btn).performClick();
		assertEquals(ConfirmOrder.class.getName(), nextStarted(cart));
		App.database.a(OrderBuyBO.class, (String) null);
	}

	@Test
	public void myOrdersOpenTheirDetailTrackAndCodesAndTakeAReview() throws Exception {
		// Tab 2 lists four orders; position 1 is order 8002.
		Order screen = orders(2, 4);
		ListView list = (ListView) screen.findViewById(R.id.order_lv);
		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(OrderInfo.class.getName(), started.getComponent().getClassName());
		assertEquals(8002, started.getIntExtra("orderId", 0));

		final OrderInfo info = Robolectric.buildActivity(OrderInfo.class, started).setup().get();
		waitFor(() -> "已付款".equals(((TextView) info.findViewById(R.id.order_info_state_tv)).getText().toString()));
		final ListView trace = (ListView) info.findViewById(R.id.order_trace_lv);
		// The paid order's detail loads two trace entries.
		waitFor(() -> trace.getAdapter().getCount() == 2);
		info.findViewById(R.id.order_codes_btn).performClick();
		started = shadowOf(info).getNextStartedActivity();
		assertEquals(ErWeiMa.class.getName(), started.getComponent().getClassName());
		ErWeiMa codes = Robolectric.buildActivity(ErWeiMa.class, started).setup().get();
		assertEquals(1, ((ListView) codes.findViewById(R.id.erweima_lv)).getAdapter().getCount());
		// Result code 8888 is the one OrderInfo sets after a confirmed receipt (see the last
		// test); on it the list finishes and starts itself anew.
		shadowOf(screen).receiveResult(new Intent(screen, OrderInfo.class).putExtra("orderId", 8002), 8888, null);
		assertTrue(screen.isFinishing());
		assertEquals(Order.class.getName(), nextStarted(screen));

		// Position 0 is order 8003, which opens PaySuccess showing its voucher instead of the
		// detail.
		list.performItemClick(null, 0, 0);
		started = shadowOf(screen).getNextStartedActivity();
		assertEquals(PaySuccess.class.getName(), started.getComponent().getClassName());
		final PaySuccess used = Robolectric.buildActivity(PaySuccess.class, started).setup().get();
		waitFor(() -> "卤面馆10元代金券".equals(((TextView) used.findViewById(R.id.content_tv)).getText().toString()));

		rowButton(screen).performClick();
		Dialog review = ShadowDialog.getLatestDialog();
		((EditText) review.findViewById(R.id.comment_et)).setText("券很好用");
		review.findViewById(R.id.comment_btn).performClick();
		// Reviewing the first row marks order 3 as evaluated; the new comment is the fourth entry
		// of storeComments.
		waitFor(() -> order(3).get("evaluationStatus").getAsInt() == 1);
		assertEquals("券很好用", backend.list("storeComments").get(3).getAsJsonObject().get("commentContent").getAsString());
	}

	@Test
	public void anUnpaidOrderIsPaidThroughAlipayOrStaysUnpaid() throws Exception {
		// Tab 0 lists the single unpaid order, 8001.
		Order screen = orders(0, 1);
		Button pay = rowButton(screen);
		assertEquals("付款", pay.getText().toString());
		pay.performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(ConfirmOrderAll.class.getName(), started.getComponent().getClassName());
		assertEquals("PT20251201001", started.getStringExtra("orderSn"));

		ConfirmOrderAll confirm = Robolectric.buildActivity(ConfirmOrderAll.class, started).setup().get();
		// With the result status still null, the payment fails: the screen returns to tab 0 and
		// the order stays at state 10.
		confirm.findViewById(R.id.pay_btn).performClick();
		waitFor(() -> confirm.isFinishing());
		Intent next = shadowOf(confirm).getNextStartedActivity();
		assertEquals(Order.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("Tab", -1));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(10, order(1).get("orderState").getAsInt());

		// With this status set, the same intent pays: the list opens on tab 1 and the order moves
		// to state 20.
		com.alipay.a.a.setResultStatus("9000");
		ConfirmOrderAll again = Robolectric.buildActivity(ConfirmOrderAll.class, started).setup().get();
		again.findViewById(R.id.pay_btn).performClick();
		waitFor(() -> again.isFinishing());
		assertEquals(1, shadowOf(again).getNextStartedActivity().getIntExtra("Tab", -1));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(20, order(1).get("orderState").getAsInt());
		// paid, the order (codeless while unpaid, as the app makes it) shows its code
		final OrderInfo info = Robolectric.buildActivity(OrderInfo.class, new Intent().putExtra("orderId", 8001)).setup().get();
		waitFor(() -> "已付款".equals(((TextView) info.findViewById(R.id.order_info_state_tv)).getText().toString()));
		info.findViewById(R.id.order_codes_btn).performClick();
		ErWeiMa codes = Robolectric.buildActivity(ErWeiMa.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ListView) codes.findViewById(R.id.erweima_lv)).getAdapter().getCount());
	}

	@Test
	public void aPaidOrderWithUnusedCodesAsksARefund() throws Exception {
		// Tab 1 holds two orders; the first row's button offers a refund and starts ApplyReimburse
		// with request code 77.
		Order screen = orders(1, 2);
		Button refund = rowButton(screen);
		assertEquals("申请退款", refund.getText().toString());
		refund.performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ApplyReimburse.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(77, started.requestCode);

		ApplyReimburse apply = Robolectric.buildActivity(ApplyReimburse.class, started.intent).setup().get();
		apply.findViewById(R.id.apply_reimburse_btn).performClick();
		// Submitting with no reason checked is refused with a toast before any request is made.
		assertEquals("至少选择一个退款原因", StoreJobTest.toastText());
		((CheckBox) apply.findViewById(R.id.reimburse_reason2_cb)).setChecked(true);
		apply.findViewById(R.id.apply_reimburse_btn).performClick();
		waitFor(() -> apply.isFinishing());
		// A submitted refund sets the order to state 90, and the screen returns result 7777 to the
		// list.
		assertEquals(90, order(2).get("orderState").getAsInt());
		assertEquals(7777, shadowOf(apply).getResultCode());
		Intent next = shadowOf(apply).getNextStartedActivity();
		assertEquals(ReimburseSuccess.class.getName(), next.getComponent().getClassName());
		ReimburseSuccess done = Robolectric.buildActivity(ReimburseSuccess.class, next).setup().get();
		assertEquals("退款申请已提交，请等待审核", ((TextView) done.findViewById(R.id.apply_reimburse_succeed_tv)).getText().toString());
	}

	@Test
	public void aShippedStoreOrderIsConfirmedReceivedFromItsDetail() throws Exception {
		Order screen = orders(1, 2);
		ListView list = (ListView) screen.findViewById(R.id.order_lv);
		// The second row is built before it is clicked; position 1 of tab 1 is order 8004.
		assertNotNull(list.getAdapter().getView(1, null, list));
		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(8004, started.getIntExtra("orderId", 0));

		final OrderInfo info = Robolectric.buildActivity(OrderInfo.class, started).setup().get();
		final Button action = (Button) info.findViewById(R.id.order_action_btn);
		// The action button reads "确认收货" only once the shipped order's detail has loaded.
		waitFor(() -> "确认收货".equals(action.getText().toString()));
		action.performClick();
		waitFor(() -> order(4).get("orderState").getAsInt() == 50);
		waitFor(() -> "已收货".equals(((TextView) info.findViewById(R.id.order_info_state_tv)).getText().toString()));
		final ListView trace = (ListView) info.findViewById(R.id.order_trace_lv);
		// After receipt the order reaches state 50, and its trace grows to four entries.
		waitFor(() -> trace.getAdapter().getCount() == 4);
		// The detail reports 8888, the result code on which the order list reloads itself.
		assertEquals(8888, shadowOf(info).getResultCode());
	}
}
