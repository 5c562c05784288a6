// Stand-in for the app's own server: the actions of the stores and orders: nearby stores, a store, reviews, cart, orders, payment, refunds, coin exchange,
// answered from BackendServer's state.
package backend;

import com.calmevio.putianapp.util.ByteEncoder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Seed keys: storeAreas, storeCategories, storeHotKeywords, stores (with favUserIds, supportUserIds), storeComments
 * (commentType 4 store reviews, 1 order reviews; replies), storeCoupons, goodsCategories, goods (productNum = stock),
 * addresses, orders (codes, trace; ids from 8001), prizes (num = coins, stock), otherApps (file, downloads); written:
 * storeShares, prizeExchanges. Reviews have ids from 4001. A paid order is told by the payment service's notice
 * (Order/alipayNotify); the promoted app's file is served under files/.
 * Order states: 10 unpaid / submitted, 20 paid, 30 accepted, 40 shipped, 50 received, 60 cancelled, 90 refund
 * asked, 110 used. The order list's order_state 10 = unpaid, 30 = paid and not finished (20-50), 1000 = all.
 */
class StoreActions implements Actions {

	private static final Gson GSON = new Gson();

	private final BackendServer server;

	StoreActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		JsonObject user = server.sessionUser(behavior);
		switch (key) {
		case "System/getAreaList":
			return BackendServer.reply(1, "", server.list("storeAreas"));
		case "Store/getStoreCategoryList":
			return BackendServer.reply(1, "", server.list("storeCategories"));
		case "System/getHotKeyword":
			if (BackendServer.num(input, "searchType", 0) != 4) {
				return null;
			}
			JsonObject words = new JsonObject();
			words.add("keywordName", server.list("storeHotKeywords"));
			return BackendServer.reply(1, "", words);
		case "Store/getStoreList":
			return storeList(input, base);
		case "Store/getStoreInfo":
			return storeInfo(input, user, base);
		case "Store/getAllCouponList":
			return couponList(input, base);
		case "System/getCommentList":
			return commentList(input);
		case "User/addFav":
		case "User/delFav":
			return favourite(key.endsWith("addFav"), input, user);
		case "System/addComment":
			return addComment(input, user);
		case "User/addShare":
			return addShare(input, user);
		case "Store/getGoodsCategoryList":
			return goodsCategories(input);
		case "Goods/getGoodsList":
			return goodsList(input, base);
		case "User/getAddressList":
			return user == null ? BackendServer.reply(-10, "请先登录", null) : addressList(user);
		case "Order/submitOrder":
			return submitOrder(input, user, base);
		case "User/getOrderList":
			return orderList(input, user, base);
		case "User/getOrderDetail":
			return orderDetail(input, user, base);
		case "User/getOrderTrace":
			return orderTrace(input, user, base);
		case "Order/alipayNotify":
			return alipayNotify(input);
		case "Order/changeOrderState":
			return changeOrderState(input, user);
		case "Prize/getExchangeList":
			return exchangeList(input, user);
		case "Prize/exchangePrize":
			return exchangePrize(input, user);
		case "Store/getStoreDesc":
			return storeDesc(input, user, base);
		case "Store/zanStore":
			return zanStore(input, user);
		case "Store/replyComment":
			return replyComment(input, user);
		case "Store/getOtherAppDetail":
			return otherApp(input, base);
		case "Store/addOtherAppDown":
			return otherAppDown(input, user);
		default:
			if (key.startsWith("files/") && find("otherApps", "file", key.substring(6)) != null) {
				// the promoted app's download (a small file naming it)
				return "putianapp promoted app " + key.substring(6) + "\n";
			}
			return null;
		}
	}

	// ------------------------------------------------------------------ stores

	private String storeList(JsonObject input, String base) {
		int areaId = num(input, "areaId", 0);
		int categoryId = num(input, "categoryId", 0);
		String keyword = str(input, "keyword");
		final double lat = dbl(input, "currentLat"), lng = dbl(input, "currentLng");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("stores")) {
			JsonObject s = e.getAsJsonObject();
			if ((areaId == 0 || num(s, "areaId", 0) == areaId) && (categoryId == 0 || num(s, "storeCategoryId", 0) == categoryId)
					&& (keyword.isEmpty() || str(s, "storeName").contains(keyword) || str(s, "storeIntro").contains(keyword)
							|| str(s, "storeAddr").contains(keyword))) {
				found.add(s);
			}
		}
		int sortId = num(input, "sortId", 0);
		if (sortId == 1 && (lat != 0 || lng != 0)) {
			Collections.sort(found, Comparator.comparingDouble(s -> Math.hypot(dbl(s, "storelat") - lat, dbl(s, "storelng") - lng)));
		} else if (sortId == 2) {
			Collections.sort(found, Comparator.comparingInt((JsonObject s) -> num(s, "hot", 0)).reversed());
		} else if (sortId == 3) {
			Collections.sort(found, Comparator.comparingDouble((JsonObject s) -> averagePoint(num(s, "storeId", 0))).reversed());
		}
		JsonArray page = page(found, input);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无数据", null);
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : page) {
			out.add(storeView(e.getAsJsonObject(), null, base));
		}
		return BackendServer.reply(1, "", out);
	}

	private String storeInfo(JsonObject input, JsonObject user, String base) {
		JsonObject s = find("stores", "storeId", num(input, "storeId", 0));
		if (s == null) {
			return BackendServer.reply(0, "店铺不存在", null);
		}
		JsonObject view = storeView(s, user, base);
		JsonArray evaluations = new JsonArray();
		List<JsonObject> comments = comments(num(s, "storeId", 0), 4, 2);
		for (int i = 0; i < comments.size() && i < 3; i++) {
			evaluations.add(evaluationView(comments.get(i)));
		}
		view.add("evaluationList", evaluations);
		return BackendServer.reply(1, "", view);
	}

	/** The store as StoreBO reads it. */
	private JsonObject storeView(JsonObject s, JsonObject user, String base) {
		JsonObject view = s.deepCopy();
		view.remove("favUserIds");
		view.remove("supportUserIds");
		view.remove("articles");
		view.addProperty("storeImage", base + "/files/" + str(s, "storeImage"));
		JsonArray images = new JsonArray();
		for (JsonElement e : s.getAsJsonArray("storeImageList")) {
			JsonObject image = new JsonObject();
			image.addProperty("image", base + "/files/" + str(e.getAsJsonObject(), "image"));
			images.add(image);
		}
		view.add("storeImageList", images);
		int storeId = num(s, "storeId", 0);
		view.addProperty("totalNum", comments(storeId, 4, 2).size());
		view.addProperty("evaluationPoint", String.format(Locale.US, "%.1f", averagePoint(storeId)));
		view.addProperty("isCollected", user != null && has(s.getAsJsonArray("favUserIds"), userId(user)) ? 1 : 0);
		return view;
	}

	private String couponList(JsonObject input, String base) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("storeCoupons")) {
			if (num(e.getAsJsonObject(), "storeId", 0) == num(input, "storeId", 0)) {
				found.add(e.getAsJsonObject());
			}
		}
		JsonArray page = page(found, input);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无数据", null);
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : page) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("image", base + "/files/" + str(c, "image"));
			out.add(c);
		}
		return BackendServer.reply(1, "", out);
	}

	/** addFav / delFav of a store (favType 4). */
	private String favourite(boolean add, JsonObject input, JsonObject user) {
		if (num(input, "favType", 0) != 4) {
			return null;
		}
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		JsonObject s = find("stores", "storeId", num(input, "relationId", 0));
		if (s == null) {
			return BackendServer.reply(0, "店铺不存在", null);
		}
		JsonArray favs = s.getAsJsonArray("favUserIds");
		boolean had = has(favs, userId(user));
		if (add && !had) {
			favs.add(userId(user));
		} else if (!add && had) {
			favs.remove(new JsonPrimitive(userId(user)));
		}
		return BackendServer.reply(1, add ? "收藏成功" : "取消收藏成功", null);
	}

	/** A share of a store to the friend circle (shareType 4). */
	private String addShare(JsonObject input, JsonObject user) {
		if (num(input, "shareType", 0) != 4) {
			return null;
		}
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		JsonObject s = find("stores", "storeId", num(input, "relationId", 0));
		if (s == null) {
			// not one of the stores: a share of something else, answered by the part that shares it
			return null;
		}
		JsonObject share = new JsonObject();
		share.addProperty("userId", userId(user));
		share.addProperty("storeId", num(s, "storeId", 0));
		share.addProperty("content", str(input, "content"));
		server.list("storeShares").add(share);
		return BackendServer.reply(1, "分享成功", null);
	}

	// ------------------------------------------------------------------ reviews

	/** Comments on a relation, newest first; scores 2 = all, else 1 good / 0 medium / -1 bad. */
	private List<JsonObject> comments(int relationId, int commentType, int scores) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("storeComments")) {
			JsonObject c = e.getAsJsonObject();
			if (num(c, "relationId", 0) == relationId && num(c, "commentType", 0) == commentType
					&& (scores == 2 || num(c, "commentScores", 0) == scores)) {
				found.add(0, c);
			}
		}
		return found;
	}

	private double averagePoint(int storeId) {
		List<JsonObject> all = comments(storeId, 4, 2);
		double sum = 0;
		for (JsonObject c : all) {
			sum += c.get("commentPoint").getAsDouble();
		}
		return all.isEmpty() ? 0 : sum / all.size();
	}

	private JsonObject evaluationView(JsonObject c) {
		JsonObject view = new JsonObject();
		view.addProperty("evaluationId", num(c, "commentId", 0));
		view.addProperty("commentTime", c.get("commentTime").getAsLong());
		view.addProperty("commentMname", str(c, "commentMname"));
		view.addProperty("commentPoint", c.get("commentPoint").getAsFloat());
		view.addProperty("commentContent", str(c, "commentContent"));
		view.addProperty("commentScores", num(c, "commentScores", 0));
		return view;
	}

	/** getCommentList: the reply carries the count, the average and its unit beside the page. */
	private String commentList(JsonObject input) {
		int relationId = num(input, "relationId", 0);
		int commentType = num(input, "commentType", 0);
		if (commentType != 4 || find("stores", "storeId", relationId) == null) {
			return null;
		}
		List<JsonObject> found = comments(relationId, commentType, num(input, "commentScores", 2));
		JsonArray page = page(found, input);
		JsonObject o = new JsonObject();
		if (page.size() == 0) {
			o.addProperty("resultId", 0);
			o.addProperty("resultMsg", "暂无评价");
			return GSON.toJson(o);
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : page) {
			out.add(evaluationView(e.getAsJsonObject()));
		}
		o.addProperty("resultId", 1);
		o.addProperty("resultMsg", "");
		o.addProperty("resultData", GSON.toJson(out));
		o.addProperty("resultCount", found.size());
		o.addProperty("resultAverage", String.format(Locale.US, "%.1f", averagePoint(relationId)));
		o.addProperty("resultPoint", "分");
		return GSON.toJson(o);
	}

	/** addComment on a store (commentType 4), or on one's own order (commentType 1, once). */
	private String addComment(JsonObject input, JsonObject user) {
		int commentType = num(input, "commentType", 0);
		int relationId = num(input, "relationId", 0);
		JsonObject order = null;
		if (commentType == 1) {
			order = user == null ? null : ownOrder(relationId, user);
			if (order == null) {
				return null;
			}
			if (num(order, "evaluationStatus", 0) == 1) {
				return BackendServer.reply(0, "该订单已评价", null);
			}
		} else if (commentType != 4 || find("stores", "storeId", relationId) == null) {
			return null;
		}
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		if (str(input, "commentContent").trim().isEmpty()) {
			return BackendServer.reply(0, "请输入评论内容", null);
		}
		JsonArray all = server.list("storeComments");
		JsonObject c = new JsonObject();
		c.addProperty("commentId", nextId(all, "commentId"));
		c.addProperty("relationId", relationId);
		c.addProperty("commentType", commentType);
		c.addProperty("userId", userId(user));
		c.addProperty("commentMname", maskedName(user));
		c.addProperty("commentTime", System.currentTimeMillis() / 1000);
		c.addProperty("commentPoint", input.has("commentPoint") ? input.get("commentPoint").getAsFloat() : 0f);
		c.addProperty("commentScores", num(input, "commentScores", 1));
		c.addProperty("commentContent", str(input, "commentContent"));
		c.add("replies", new JsonArray());
		all.add(c);
		if (order != null) {
			order.addProperty("evaluationStatus", 1);
		}
		return BackendServer.reply(1, "评论成功", null);
	}

	// ------------------------------------------------------------------ goods, cart, order

	private String goodsCategories(JsonObject input) {
		int storeId = num(input, "storeId", 0);
		JsonArray out = new JsonArray();
		int total = 0;
		for (JsonElement e : server.list("goodsCategories")) {
			JsonObject c = e.getAsJsonObject();
			if (num(c, "storeId", 0) == storeId) {
				int count = 0;
				for (JsonElement g : server.list("goods")) {
					if (num(g.getAsJsonObject(), "typeId", 0) == num(c, "typeId", 0) && num(g.getAsJsonObject(), "storeId", 0) == storeId) {
						count++;
					}
				}
				total += count;
				JsonObject view = c.deepCopy();
				view.remove("storeId");
				view.addProperty("productCount", count);
				out.add(view);
			}
		}
		if (out.size() == 0) {
			return BackendServer.reply(0, "暂无分类", null);
		}
		// the list closes with the whole store (typeId -2, all goods)
		JsonObject all = new JsonObject();
		all.addProperty("typeId", -2);
		all.addProperty("typeName", "全部");
		all.addProperty("productCount", total);
		out.add(all);
		return BackendServer.reply(1, "", out);
	}

	private String goodsList(JsonObject input, String base) {
		int storeId = num(input, "storeId", 0);
		int categoryId = num(input, "categoryId", -2);
		String keyword = str(input, "keyword");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (num(g, "storeId", 0) == storeId && (categoryId <= 0 || num(g, "typeId", 0) == categoryId)
					&& (keyword.isEmpty() || str(g, "productName").contains(keyword))) {
				found.add(g);
			}
		}
		JsonArray page = page(found, input);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无商品", null);
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : page) {
			JsonObject view = e.getAsJsonObject().deepCopy();
			JsonArray images = new JsonArray();
			for (JsonElement i : view.getAsJsonArray("productImage")) {
				JsonObject image = new JsonObject();
				image.addProperty("image", base + "/files/" + str(i.getAsJsonObject(), "image"));
				images.add(image);
			}
			view.add("productImage", images);
			out.add(view);
		}
		return BackendServer.reply(1, "", out);
	}

	private String addressList(JsonObject user) {
		JsonArray out = new JsonArray();
		for (JsonElement e : server.list("addresses")) {
			if (num(e.getAsJsonObject(), "userId", 0) == userId(user)) {
				JsonObject a = e.getAsJsonObject().deepCopy();
				a.remove("userId");
				out.add(a);
			}
		}
		return out.size() == 0 ? BackendServer.reply(0, "暂无收货地址", null) : BackendServer.reply(1, "", out);
	}

	/** submitOrder: a store order (type 4) waiting for the seller; the same seq gives the same order once. */
	private String submitOrder(JsonObject input, JsonObject user, String base) {
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		String seq = str(input, "seq");
		if (!seq.isEmpty() && find("orders", "seq", seq) != null) {
			return BackendServer.reply(0, "订单已提交，请勿重复提交", null);
		}
		JsonObject store = find("stores", "storeId", num(input, "storeId", 0));
		JsonArray details = input.has("detailList") && input.get("detailList").isJsonArray() ? input.getAsJsonArray("detailList") : new JsonArray();
		if (store == null || details.size() == 0) {
			return BackendServer.reply(0, "没有相关购物商品", null);
		}
		JsonObject addr = input.has("addrBo") && input.get("addrBo").isJsonObject() ? input.getAsJsonObject("addrBo") : new JsonObject();
		if (str(addr, "contract").isEmpty() || str(addr, "telphone").isEmpty() || str(addr, "address").isEmpty()) {
			return BackendServer.reply(0, "请填写收货地址", null);
		}
		JsonArray goodsList = new JsonArray();
		double total = 0;
		List<Object[]> takes = new ArrayList<Object[]>();
		for (JsonElement e : details) {
			JsonObject d = e.getAsJsonObject();
			JsonObject g = find("goods", "productId", num(d, "id", 0));
			int count = num(d, "buyCount", 0);
			if (g == null || num(g, "storeId", 0) != num(store, "storeId", 0) || count <= 0) {
				return BackendServer.reply(0, "商品不存在", null);
			}
			if (num(g, "productNum", 0) < count) {
				return BackendServer.reply(0, str(g, "productName") + "库存不足", null);
			}
			takes.add(new Object[] {g, count});
			JsonObject item = new JsonObject();
			item.addProperty("name", str(g, "productName"));
			item.addProperty("image", str(g.getAsJsonArray("productImage").get(0).getAsJsonObject(), "image"));
			item.addProperty("desc", str(g, "productDesc"));
			item.addProperty("standard", str(g, "productUnit"));
			item.addProperty("buyCount", count);
			item.addProperty("price", g.get("productPrice").getAsFloat());
			goodsList.add(item);
			total += count * g.get("productPrice").getAsDouble();
		}
		for (Object[] t : takes) {
			JsonObject g = (JsonObject) t[0];
			g.addProperty("productNum", num(g, "productNum", 0) - (Integer) t[1]);
		}
		if (num(addr, "id", 0) <= 0) {
			JsonArray addresses = server.list("addresses");
			JsonObject saved = addr.deepCopy();
			saved.addProperty("id", addresses.size() + 1);
			saved.addProperty("userId", userId(user));
			addresses.add(saved);
		}
		JsonArray orders = server.list("orders");
		long now = System.currentTimeMillis() / 1000;
		JsonObject order = new JsonObject();
		order.addProperty("orderId", nextId(orders, "orderId"));
		order.addProperty("userId", userId(user));
		order.addProperty("orderNo", "PT" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format("%03d", orders.size() + 1));
		order.addProperty("type", 4);
		order.addProperty("storeId", num(store, "storeId", 0));
		order.addProperty("orderState", 10);
		order.addProperty("orderTime", now);
		order.addProperty("totalPrice", String.format(Locale.US, "%.2f", total));
		order.addProperty("evaluationStatus", 0);
		order.addProperty("orderDesc", str(input, "orderDesc"));
		order.add("addr", addr.deepCopy());
		order.addProperty("seq", seq);
		order.add("goodsList", goodsList);
		order.add("codes", new JsonArray());
		JsonArray trace = new JsonArray();
		trace.add(track(2, 10, now));
		order.add("trace", trace);
		orders.add(order);
		return BackendServer.reply(1, "下单成功，等待商家确认", null);
	}

	private JsonObject ownOrder(int orderId, JsonObject user) {
		JsonObject order = find("orders", "orderId", orderId);
		return order != null && num(order, "userId", 0) == userId(user) ? order : null;
	}

	private String orderList(JsonObject input, JsonObject user, String base) {
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		int filter = num(input, "order_state", 1000);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			int state = num(o, "orderState", 0);
			if (num(o, "userId", 0) == userId(user)
					&& (filter == 1000 || (filter == 10 && state == 10) || (filter == 30 && state >= 20 && state <= 50))) {
				found.add(o);
			}
		}
		Collections.sort(found, Comparator.comparingLong((JsonObject o) -> o.get("orderTime").getAsLong()).reversed());
		JsonArray page = page(found, input);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无订单", null);
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : page) {
			out.add(orderView(e.getAsJsonObject(), base, false));
		}
		return BackendServer.reply(1, "", out);
	}

	/** The order as OrderBO / OrderInfoBO read it; yiMa carries each code (with its QR picture for the detail). */
	private JsonObject orderView(JsonObject o, String base, boolean pictures) {
		JsonObject view = new JsonObject();
		for (String name : new String[] {"orderId", "orderNo", "totalPrice", "orderTime", "orderState", "type", "evaluationStatus"}) {
			view.add(name, o.get(name));
		}
		view.addProperty("notifyUrl", notifyUrl(o, base));
		JsonArray goods = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("goodsList")) {
			JsonObject g = e.getAsJsonObject().deepCopy();
			g.addProperty("image", base + "/files/" + str(g, "image"));
			goods.add(g);
		}
		view.add("goodsList", goods);
		JsonArray yiMa = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("codes")) {
			JsonObject code = e.getAsJsonObject();
			JsonObject y = new JsonObject();
			y.addProperty("additional", str(code, "code"));
			y.addProperty("seq_status", str(code, "seq_status"));
			if (pictures) {
				y.addProperty("bmp", qrPicture(str(code, "code")));
			}
			yiMa.add(y);
		}
		view.add("yiMa", yiMa);
		return view;
	}

	/** Where the payment service tells this server that the order is paid: its number rides in the address's input. */
	static String notifyUrl(JsonObject order, String base) {
		JsonObject paid = new JsonObject();
		paid.addProperty("out_trade_no", str(order, "orderNo"));
		try {
			return base + "/Order/alipayNotify?input="
					+ URLEncoder.encode(ByteEncoder.encode(GSON.toJson(paid).getBytes(StandardCharsets.UTF_8)), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return base + "/Order/alipayNotify";
		}
	}

	/**
	 * The payment service's notice (sent only for a payment it completed): an unpaid order becomes paid, and one
	 * redeemed by code (not a delivered store order, type 4) gets its code when it has none.
	 */
	private String alipayNotify(JsonObject input) {
		JsonObject order = find("orders", "orderNo", str(input, "out_trade_no"));
		if (order == null) {
			return "fail";
		}
		if (num(order, "orderState", 0) == 10) {
			order.addProperty("orderState", 20);
			order.getAsJsonArray("trace").add(track(2, 20, System.currentTimeMillis() / 1000));
			if (num(order, "type", 0) != 4 && order.getAsJsonArray("codes").size() == 0) {
				JsonObject code = new JsonObject();
				code.addProperty("code", String.format("88%06d", num(order, "orderId", 0)));
				code.addProperty("seq_status", "0");
				order.getAsJsonArray("codes").add(code);
			}
		}
		return "success";
	}

	private String orderDetail(JsonObject input, JsonObject user, String base) {
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		JsonObject order = ownOrder(num(input, "orderId", 0), user);
		return order == null ? BackendServer.reply(0, "订单不存在", null) : BackendServer.reply(1, "", orderView(order, base, true));
	}

	private String orderTrace(JsonObject input, JsonObject user, String base) {
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		JsonObject order = ownOrder(num(input, "orderId", 0), user);
		if (order == null) {
			return BackendServer.reply(0, "订单不存在", null);
		}
		JsonObject store = find("stores", "storeId", num(order, "storeId", 0));
		JsonArray list = new JsonArray();
		for (JsonElement e : order.getAsJsonArray("trace")) {
			JsonObject t = e.getAsJsonObject().deepCopy();
			t.addProperty("image", num(t, "type", 0) == 1 && store != null ? base + "/files/" + str(store, "storeImage") : "");
			list.add(t);
		}
		JsonObject data = new JsonObject();
		data.addProperty("orderState", num(order, "orderState", 0));
		data.add("trackOrderList", list);
		return BackendServer.reply(1, "", data);
	}

	/** The user's changes: 60 cancel an unpaid order, 50 confirm receipt of a shipped one, 90 ask a refund of a paid one whose codes are unused. */
	private String changeOrderState(JsonObject input, JsonObject user) {
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		JsonObject order = ownOrder(num(input, "orderId", 0), user);
		if (order == null) {
			return BackendServer.reply(0, "订单不存在", null);
		}
		int from = num(order, "orderState", 0);
		int to = num(input, "orderState", 0);
		if (to == 90) {
			if (from != 20) {
				return BackendServer.reply(0, "该订单不能申请退款", null);
			}
			for (JsonElement e : order.getAsJsonArray("codes")) {
				if (!"0".equals(str(e.getAsJsonObject(), "seq_status"))) {
					return BackendServer.reply(0, "条码已使用，不能申请退款！", null);
				}
			}
			if (str(input, "explain").trim().isEmpty()) {
				return BackendServer.reply(0, "至少选择一个退款原因", null);
			}
			order.addProperty("explain", str(input, "explain"));
		} else if (!(to == 60 && from == 10) && !(to == 50 && from == 40)) {
			return BackendServer.reply(0, "订单状态不能更改", null);
		}
		order.addProperty("orderState", to);
		order.getAsJsonArray("trace").add(track(2, to, System.currentTimeMillis() / 1000));
		return BackendServer.reply(1, to == 90 ? "退款申请已提交，请等待审核" : "操作成功", null);
	}

	private static JsonObject track(int type, int state, long time) {
		JsonObject t = new JsonObject();
		t.addProperty("type", type);
		t.addProperty("state", state);
		t.addProperty("time", time);
		return t;
	}

	/** A QR picture of the code, as Base64 PNG. */
	private static String qrPicture(String code) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 120, 120);
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (Exception e) {
			return "";
		}
	}

	// ------------------------------------------------------------------ coins

	/** The prizes, five a page, under both names the screen reads (exchangeList at first, discountCoinList when paging). */
	private String exchangeList(JsonObject input, JsonObject user) {
		if (!input.has("prePage")) {
			input.addProperty("prePage", 5);
		}
		JsonArray page = page(toList(server.list("prizes")), input);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无更多奖品", null);
		}
		JsonArray items = new JsonArray();
		for (JsonElement e : page) {
			JsonObject p = e.getAsJsonObject();
			JsonObject item = p.deepCopy();
			item.remove("stock");
			item.addProperty("remind_text", "确定用" + str(p, "num") + "个惠币兑换" + str(p, "prizename") + "吗？");
			items.add(item);
		}
		JsonObject data = new JsonObject();
		data.addProperty("gold_num", user == null ? "" : str(user, "discountCoin"));
		data.add("exchangeList", items);
		data.add("discountCoinList", items);
		return BackendServer.reply(1, "", data);
	}

	private String exchangePrize(JsonObject input, JsonObject user) {
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		String password = str(input, "password");
		if (!password.equals(str(user, "passWord")) && !md5(password).equals(str(user, "passWord"))) {
			return BackendServer.reply(0, "密码错误，请重新登录", null);
		}
		String seq = str(input, "seq");
		for (JsonElement e : server.list("prizeExchanges")) {
			if (!seq.isEmpty() && seq.equals(str(e.getAsJsonObject(), "seq"))) {
				return BackendServer.reply(0, "请勿重复提交", null);
			}
		}
		JsonArray products = input.has("productList") && input.get("productList").isJsonArray() ? input.getAsJsonArray("productList") : new JsonArray();
		if (products.size() == 0) {
			return BackendServer.reply(0, "请选择需要兑换的奖品！", null);
		}
		int cost = 0;
		List<JsonObject> prizes = new ArrayList<JsonObject>();
		for (JsonElement e : products) {
			JsonObject prize = find("prizes", "productId", num(e.getAsJsonObject(), "exchangeId", 0));
			if (prize == null || num(prize, "stock", 0) <= 0) {
				return BackendServer.reply(0, "奖品已兑完", null);
			}
			prizes.add(prize);
			cost += num(prize, "num", 0);
		}
		int coins = num(user, "discountCoin", 0);
		if (coins < cost) {
			return BackendServer.reply(0, "惠币不足，兑换失败", null);
		}
		user.addProperty("discountCoin", String.valueOf(coins - cost));
		for (JsonObject prize : prizes) {
			prize.addProperty("stock", num(prize, "stock", 0) - 1);
			JsonObject record = new JsonObject();
			record.addProperty("userId", userId(user));
			record.addProperty("productId", num(prize, "productId", 0));
			record.addProperty("seq", seq);
			server.list("prizeExchanges").add(record);
		}
		JsonObject data = new JsonObject();
		data.addProperty("gold_num", String.valueOf(coins - cost));
		return BackendServer.reply(1, "兑换成功", data);
	}

	// ------------------------------------------------------------------ online-store store page, promoted app

	private String storeDesc(JsonObject input, JsonObject user, String base) {
		JsonObject s = find("stores", "storeId", num(input, "store_id", 0));
		if (s == null) {
			return BackendServer.reply(0, "店铺不存在", null);
		}
		int storeId = num(s, "storeId", 0);
		JsonObject d = new JsonObject();
		d.addProperty("store_id", storeId);
		d.addProperty("store_name", str(s, "storeName"));
		d.addProperty("store_address", str(s, "storeAddr"));
		d.addProperty("store_workingtime", str(s, "opentTime"));
		d.addProperty("store_mobile", str(s, "storeTel"));
		d.addProperty("store_latitude", str(s, "storelat"));
		d.addProperty("store_longtude", str(s, "storelng"));
		d.addProperty("support_num", s.getAsJsonArray("supportUserIds").size());
		d.addProperty("is_support", user != null && has(s.getAsJsonArray("supportUserIds"), userId(user)) ? 1 : 0);
		d.addProperty("is_collect", user != null && has(s.getAsJsonArray("favUserIds"), userId(user)) ? 1 : 0);
		JsonArray pics = new JsonArray();
		for (JsonElement e : s.getAsJsonArray("storeImageList")) {
			JsonObject pic = new JsonObject();
			pic.addProperty("type", 0);
			pic.addProperty("pic_url", base + "/files/" + str(e.getAsJsonObject(), "image"));
			pic.addProperty("pic_width", 48);
			pic.addProperty("pic_height", 80);
			pics.add(pic);
		}
		d.add("pic_list", pics);
		JsonArray articles = new JsonArray();
		for (JsonElement e : s.getAsJsonArray("articles")) {
			JsonObject article = new JsonObject();
			article.addProperty("pic_desc", e.getAsString());
			articles.add(article);
		}
		d.add("article_list", articles);
		JsonArray cargo = new JsonArray();
		for (JsonElement e : server.list("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (num(g, "storeId", 0) == storeId) {
				JsonObject c = new JsonObject();
				c.addProperty("module", 1);
				c.addProperty("relation_id", num(g, "productId", 0));
				c.addProperty("pic_url", base + "/files/" + str(g.getAsJsonArray("productImage").get(0).getAsJsonObject(), "image"));
				c.addProperty("link_title", str(g, "productName"));
				cargo.add(c);
			}
		}
		d.add("cargo_list", cargo);
		List<JsonObject> comments = comments(storeId, 4, 2);
		JsonArray list = new JsonArray();
		int floor = comments.size();
		for (JsonObject c : comments) {
			list.add(replyView(c, floor--));
		}
		d.addProperty("comment_num", comments.size());
		d.add("comment_list", list);
		JsonObject share = new JsonObject();
		share.addProperty("share_title", str(s, "storeName"));
		share.addProperty("share_text", str(s, "shareText"));
		share.addProperty("img_url", base + "/files/" + str(s, "storeImage"));
		share.addProperty("link_url", base + "/pages/store_" + storeId + ".html");
		d.add("share_info", share);
		return BackendServer.reply(1, "", d);
	}

	/** A store review as OnlineStoreReplyBO reads it, with its replies. */
	private JsonObject replyView(JsonObject c, int floor) {
		JsonObject r = new JsonObject();
		r.addProperty("comment_id", num(c, "commentId", 0));
		r.addProperty("member_id", num(c, "userId", 0));
		r.addProperty("member_name", str(c, "commentMname"));
		r.addProperty("member_avatar", "");
		r.addProperty("content", str(c, "commentContent"));
		r.addProperty("comment_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(c.get("commentTime").getAsLong() * 1000)));
		r.addProperty("floor", floor);
		JsonArray replies = c.getAsJsonArray("replies");
		r.addProperty("comment_reply_num", replies.size());
		JsonArray out = new JsonArray();
		for (JsonElement e : replies) {
			JsonObject reply = e.getAsJsonObject().deepCopy();
			reply.remove("userId");
			out.add(reply);
		}
		r.add("reply_list", out);
		return r;
	}

	private String zanStore(JsonObject input, JsonObject user) {
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		JsonObject s = find("stores", "storeId", num(input, "store_id", 0));
		if (s == null) {
			return BackendServer.reply(0, "店铺不存在", null);
		}
		JsonArray support = s.getAsJsonArray("supportUserIds");
		if (has(support, userId(user))) {
			return BackendServer.reply(0, "您已经赞过了", null);
		}
		support.add(userId(user));
		return BackendServer.reply(1, "点赞成功", null);
	}

	/** replyComment on a store review of the online store (other reviews, with ids of their own, are not this part's). */
	private String replyComment(JsonObject input, JsonObject user) {
		JsonObject c = find("storeComments", "commentId", num(input, "comment_id", 0));
		if (c == null || num(c, "commentType", 0) != 4) {
			return null;
		}
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		if (str(input, "reply_message").trim().isEmpty()) {
			return BackendServer.reply(0, "请输入回复内容", null);
		}
		JsonArray replies = c.getAsJsonArray("replies");
		int id = 4000;
		for (JsonElement e : server.list("storeComments")) {
			for (JsonElement r : e.getAsJsonObject().getAsJsonArray("replies")) {
				id = Math.max(id, num(r.getAsJsonObject(), "reply_id", 0));
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("reply_id", id + 1);
		reply.addProperty("userId", userId(user));
		reply.addProperty("reply_member_id", num(input, "reply_member_id", 0));
		reply.addProperty("member_name", maskedName(user));
		reply.addProperty("reply_message", str(input, "reply_message"));
		reply.addProperty("reply_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
		replies.add(reply);
		return BackendServer.reply(1, "回复成功", null);
	}

	private String otherApp(JsonObject input, String base) {
		JsonObject app = find("otherApps", "application_id", num(input, "application_id", 0));
		if (app == null) {
			return BackendServer.reply(0, "应用不存在", null);
		}
		JsonObject view = app.deepCopy();
		view.remove("file");
		view.remove("downloads");
		view.addProperty("logo", base + "/files/" + str(app, "logo"));
		view.addProperty("img_url", base + "/files/" + str(app, "img_url"));
		view.addProperty("android_download_url", base + "/files/" + str(app, "file"));
		JsonArray pics = new JsonArray();
		for (JsonElement e : app.getAsJsonArray("pic_list")) {
			JsonObject pic = e.getAsJsonObject().deepCopy();
			pic.addProperty("pic_url", base + "/files/" + str(pic, "pic_url"));
			pics.add(pic);
		}
		view.add("pic_list", pics);
		return BackendServer.reply(1, "", view);
	}

	private String otherAppDown(JsonObject input, JsonObject user) {
		JsonObject app = find("otherApps", "application_id", num(input, "application_id", 0));
		if (app == null) {
			return BackendServer.reply(0, "应用不存在", null);
		}
		app.addProperty("downloads", num(app, "downloads", 0) + 1);
		return BackendServer.reply(1, "开始下载", null);
	}

	// ------------------------------------------------------------------ helpers

	private JsonObject find(String list, String field, Object value) {
		for (JsonElement e : server.list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	/** The next id of a list; reviews count from 4001 and orders from 8001 so that their ids stay apart from other parts' ids. */
	private static int nextId(JsonArray list, String field) {
		int id = "orderId".equals(field) ? 8000 : 4000;
		for (JsonElement e : list) {
			id = Math.max(id, num(e.getAsJsonObject(), field, 0));
		}
		return id + 1;
	}

	private static List<JsonObject> toList(JsonArray array) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** The page that {@code page} (from 1) and {@code prePage} (10 when missing) name. */
	private static JsonArray page(List<JsonObject> list, JsonObject input) {
		int size = Math.max(num(input, "prePage", 10), 1);
		int from = (Math.max(num(input, "page", 1), 1) - 1) * size;
		JsonArray out = new JsonArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			out.add(list.get(i));
		}
		return out;
	}

	private static boolean has(JsonArray ids, int id) {
		for (JsonElement e : ids) {
			if (e.getAsInt() == id) {
				return true;
			}
		}
		return false;
	}

	private static int userId(JsonObject user) {
		return user.get("userId").getAsInt();
	}

	private static String str(JsonObject o, String name) {
		return BackendServer.str(o, name);
	}

	private static int num(JsonObject o, String name, int otherwise) {
		return BackendServer.num(o, name, otherwise);
	}

	private static double dbl(JsonObject o, String name) {
		try {
			return o.has(name) ? Double.parseDouble(o.get(name).getAsString()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The user's name as others see it: 138****0001. */
	private static String maskedName(JsonObject user) {
		String name = str(user, "userName");
		return name.length() == 11 ? name.substring(0, 3) + "****" + name.substring(7) : name;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}
}
