// Stand-in for the app's own server: the actions of the deals: coupons, group-buys, flash sales, coin charts, the online store,
// answered from BackendServer's state.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Seed keys: "deals" (coupons categoryId 1, group-buys 2, activities 3, each naming its store by storeId),
 * "stores" (a store's favourites are its "favUserIds"), "storeAreas", "dealCategories", "hotKeywords" (by searchType),
 * "promotions", "charts" (with their "products"), "chartGroups", "chartAreas", "chartCategories", "dealComments", "favourites"
 * ({userId, favType 1-3 (the deal's categoryId), relationId}). Joins add to "orders" (type 1 coupon, 2 group-buy,
 * 3 activity, 5 coin chart; state 10 unpaid, 20 done).
 */
class DealActions implements Actions {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final BackendServer server;

	DealActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		switch (key) {
		case "System/getAreaList":
			return BackendServer.reply(1, "", server.list("storeAreas"));
		case "System/getCategoryList":
			return BackendServer.reply(1, "", server.list("dealCategories"));
		case "System/getHotKeyword": {
			JsonObject data = new JsonObject();
			JsonObject keywords = server.data("hotKeywords");
			String searchType = String.valueOf(BackendServer.num(input, "searchType", 0));
			// searchType 0-3 are the deal lists' (a store search's are the stores')
			if (!keywords.has(searchType)) {
				return null;
			}
			data.add("keywordName", keywords.get(searchType));
			return BackendServer.reply(1, "", data);
		}
		case "Coupon/getCouponList":
			return dealList(1, input, base);
		case "Groupbuy/getGroupbuyList":
			return dealList(2, input, base);
		case "Activity/getActivityList":
			return dealList(3, input, base);
		case "Store/getPromotionList":
			return promotionList(input, base);
		case "Coupon/getCouponInfo":
		case "Coupon/getCouponDetail":
			if (input.has("discount_id")) {
				// the word-of-mouth section's discount, asked by its own id
				return null;
			}
		case "Groupbuy/getGroupbuyInfo":
		case "Activity/getActivityInfo":
			return dealInfo(key, input, behavior, base);
		case "User/downloadCoupon":
		case "User/joinGroupbuy":
		case "User/joinActivity":
			return joinDeal(key, input, behavior, base);
		case "User/addFav":
		case "User/delFav":
			// favType 4 (a store) is the stores' own
			return BackendServer.num(input, "favType", 0) == 4 ? null : favourite(key.endsWith("addFav"), input, behavior);
		case "User/getFavList":
			return favList(input, behavior, base);
		case "System/getCommentList":
			return BackendServer.num(input, "commentType", 0) >= 1 && BackendServer.num(input, "commentType", 0) <= 3 ? commentList(input) : null;
		case "Charts/getChartsList":
			return chartsList(input, base);
		case "Charts/getChartsListByGroup":
			return chartsGroup(input, base);
		case "Charts/getAreaList":
			return BackendServer.reply(1, "", server.list("chartAreas"));
		case "Charts/getCategoryList":
			return BackendServer.reply(1, "", server.list("chartCategories"));
		case "Charts/getChartsInfo":
			return chartsInfo(input, behavior, base);
		case "Charts/joinCharts":
			return joinCharts(input, behavior, base);
		case "Charts/evaluateCharts":
			return evaluateCharts(input, behavior);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ coupons, group-buys, activities

	private String dealList(int categoryId, JsonObject input, String base) {
		int areaId = BackendServer.num(input, "areaId", 0);
		int subCategoryId = BackendServer.num(input, "categoryId", 0);
		String keyword = BackendServer.str(input, "keyword");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("deals")) {
			JsonObject d = e.getAsJsonObject();
			if (d.get("categoryId").getAsInt() != categoryId || (areaId > 0 && d.get("areaId").getAsInt() != areaId)
					|| (subCategoryId > 0 && d.get("subCategoryId").getAsInt() != subCategoryId)
					|| (!keyword.isEmpty() && !d.get("title").getAsString().contains(keyword) && !d.get("desc").getAsString().contains(keyword))) {
				continue;
			}
			rows.add(d);
		}
		// sortId: 1 nearest, 2 most popular, 3 best rated, 4 newest
		final int sortId = BackendServer.num(input, "sortId", 2);
		final double lat = input.has("currentLat") ? input.get("currentLat").getAsDouble() : 0;
		final double lng = input.has("currentLng") ? input.get("currentLng").getAsDouble() : 0;
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				switch (sortId) {
				case 1:
					return Double.compare(distance(store(a), lat, lng), distance(store(b), lat, lng));
				case 3:
					return Double.compare(b.get("ratingBar").getAsDouble(), a.get("ratingBar").getAsDouble());
				case 4:
					return b.get("id").getAsInt() - a.get("id").getAsInt();
				default:
					return b.get("personNum").getAsInt() - a.get("personNum").getAsInt();
				}
			}
		});
		JsonArray out = new JsonArray();
		for (JsonObject d : rows) {
			out.add(dealRow(d, base));
		}
		return pageReply(out, input);
	}

	private static double distance(JsonObject store, double lat, double lng) {
		if (store == null) {
			return Double.MAX_VALUE;
		}
		double dLat = Double.parseDouble(store.get("storelat").getAsString()) - lat;
		double dLng = Double.parseDouble(store.get("storelng").getAsString()) - lng;
		return dLat * dLat + dLng * dLng;
	}

	/** The list row (DiscountBO) of a deal. */
	private static JsonObject dealRow(JsonObject d, String base) {
		JsonObject row = new JsonObject();
		for (String name : new String[] {"id", "categoryId", "title", "desc", "ratingBar", "personNum", "countDown", "balance", "hot", "news"}) {
			row.add(name, d.get(name));
		}
		row.addProperty("image", base + "/files/" + d.get("image").getAsString());
		// still on offer until its end
		row.addProperty("isHadDiscount", d.get("endTime").getAsLong() > System.currentTimeMillis() / 1000 ? 1 : 0);
		return row;
	}

	private JsonObject deal(int id) {
		for (JsonElement e : server.list("deals")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject store(JsonObject item) {
		int storeId = item.has("storeId") ? item.get("storeId").getAsInt() : item.get("store_id").getAsInt();
		for (JsonElement e : server.list("stores")) {
			if (e.getAsJsonObject().get("storeId").getAsInt() == storeId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray images(JsonArray names, String base) {
		JsonArray out = new JsonArray();
		for (JsonElement n : names) {
			JsonObject image = new JsonObject();
			image.addProperty("image", base + "/files/" + n.getAsString());
			image.addProperty("image_url", base + "/files/" + n.getAsString());
			out.add(image);
		}
		return out;
	}

	private static JsonArray storeImages(JsonObject store, String base) {
		JsonArray out = new JsonArray();
		for (JsonElement e : store.getAsJsonArray("storeImageList")) {
			JsonObject image = new JsonObject();
			image.addProperty("image", base + "/files/" + e.getAsJsonObject().get("image").getAsString());
			out.add(image);
		}
		return out;
	}

	private boolean isFavourite(JsonObject user, int favType, int relationId) {
		return user != null && findFavourite(user.get("userId").getAsInt(), favType, relationId) >= 0;
	}

	private int boughtBy(JsonObject user, int type, int relationId) {
		int count = 0;
		for (JsonElement e : server.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (user != null && o.has("relationId") && o.get("userId").getAsInt() == user.get("userId").getAsInt()
					&& o.get("type").getAsInt() == type && o.get("relationId").getAsInt() == relationId) {
				count++;
			}
		}
		return count;
	}

	/** DiscountInfoBO (coupon), GrouponInfoBO (group-buy) or ActivityInfoBO (activity) of the deal "discountId". */
	private String dealInfo(String key, JsonObject input, JsonObject behavior, String base) {
		int type = key.startsWith("Coupon/") ? 1 : key.startsWith("Groupbuy/") ? 2 : 3;
		JsonObject d = deal(BackendServer.num(input, "discountId", 0));
		if (d == null || d.get("categoryId").getAsInt() != type) {
			return BackendServer.reply(0, "暂无数据", null);
		}
		JsonObject user = server.sessionUser(behavior);
		int id = d.get("id").getAsInt();
		JsonObject info = new JsonObject();
		JsonObject store = store(d);
		if (store != null) {
			for (String name : new String[] {"storeId", "storeName", "storeAddr", "storeTel", "storelng", "storelat", "opentTime", "storeIntro"}) {
				info.add(name, store.get(name));
			}
			info.add("storeImageList", storeImages(store, base));
		}
		JsonArray evaluations = new JsonArray();
		for (JsonElement e : server.list("dealComments")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("commentType").getAsInt() == type && c.get("relationId").getAsInt() == id) {
				evaluations.add(c);
			}
		}
		info.add("evaluationList", evaluations);
		info.addProperty("totalNum", evaluations.size());
		info.add("startTime", d.get("startTime"));
		info.add("endTime", d.get("endTime"));
		info.addProperty("shareText", d.get("title").getAsString());
		JsonArray pictures = images(d.getAsJsonArray("images"), base);
		int collected = isFavourite(user, type, id) ? 1 : 0;
		if (type == 1) {
			info.add("discountTitle", d.get("title"));
			info.add("discountDesc", d.get("desc"));
			info.add("price", d.get("price"));
			info.add("discountPrice", d.get("discountPrice"));
			info.addProperty("coupon_image", base + "/files/" + d.get("image").getAsString());
			info.add("downNum", d.get("personNum"));
			info.add("discountImageList", pictures);
			info.addProperty("isCollected", collected);
			info.add("coupon_amount_cost", d.get("cost"));
			info.add("coupon_buy_limit", d.get("buyLimit"));
			info.addProperty("had_buy_num", boughtBy(user, 1, id));
		} else {
			info.add("groupbuyTitle", d.get("title"));
			info.add("groupbuyDesc", d.get("desc"));
			info.add("joinNum", d.get("personNum"));
			info.add("balance", d.get("balance"));
			info.add("countDown", d.get("countDown"));
			if (type == 2) {
				info.add("price", d.get("cost"));
				info.add("mPrice", d.get("price"));
				info.add("groupbuyImageList", pictures);
				info.add("groupbuyPrice", d.get("priceTiers"));
				info.addProperty("isCollected", collected);
			} else {
				info.add("activityPrice", d.get("cost"));
				info.add("activity_amount_cost", d.get("cost"));
				info.add("Price", d.get("price"));
				info.add("activity_buy_limit", d.get("buyLimit"));
				info.addProperty("had_buy_num", boughtBy(user, 3, id));
				info.addProperty("activity_image", base + "/files/" + d.get("image").getAsString());
				info.add("activityImageList", pictures);
				info.addProperty("isCollocted", collected);
			}
		}
		return BackendServer.reply(1, "", info);
	}

	/** downloadCoupon, joinGroupbuy, joinActivity {discountId}: an order of the deal's price (unpaid when above zero). */
	private String joinDeal(String key, JsonObject input, JsonObject behavior, String base) {
		JsonObject user = server.sessionUser(behavior);
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		int type = key.endsWith("downloadCoupon") ? 1 : key.endsWith("joinGroupbuy") ? 2 : 3;
		JsonObject d = deal(BackendServer.num(input, "discountId", 0));
		if (d == null || d.get("categoryId").getAsInt() != type) {
			return BackendServer.reply(0, "该优惠不存在", null);
		}
		int id = d.get("id").getAsInt();
		if (d.has("buyLimit") && d.get("buyLimit").getAsInt() > 0 && boughtBy(user, type, id) >= d.get("buyLimit").getAsInt()) {
			return BackendServer.reply(0, "已达到购买上限", null);
		}
		if (type == 3) {
			if (d.get("balance").getAsInt() <= 0) {
				return BackendServer.reply(0, "已被抢光了", null);
			}
			d.addProperty("balance", d.get("balance").getAsInt() - 1);
		}
		d.addProperty("personNum", d.get("personNum").getAsInt() + 1);
		float amount = d.get("cost").getAsFloat();
		JsonObject order = addOrder(user, type, id, d.get("storeId").getAsInt(), d.get("title").getAsString(), d.get("desc").getAsString(),
				d.get("image").getAsString(), amount);
		return BackendServer.reply(1, amount > 0 ? "下单成功，请支付" : type == 1 ? "下载成功" : "参加成功", payment(order, base));
	}

	/** An order in the stores' order list: unpaid (10) when it costs money, else done (20) with its code. */
	private JsonObject addOrder(JsonObject user, int type, int relationId, int storeId, String name, String desc, String image, float amount) {
		JsonArray orders = server.list("orders");
		int orderId = 1;
		for (JsonElement e : orders) {
			orderId = Math.max(orderId, e.getAsJsonObject().get("orderId").getAsInt() + 1);
		}
		JsonObject order = new JsonObject();
		order.addProperty("orderId", orderId);
		order.addProperty("orderNo", String.format("D%08d", orderId));
		order.addProperty("userId", user.get("userId").getAsInt());
		order.addProperty("type", type);
		order.addProperty("relationId", relationId);
		order.addProperty("storeId", storeId);
		order.addProperty("orderState", amount > 0 ? 10 : 20);
		order.addProperty("orderTime", System.currentTimeMillis() / 1000);
		order.addProperty("totalPrice", String.valueOf(amount));
		JsonObject goods = new JsonObject();
		goods.addProperty("name", name);
		goods.addProperty("desc", desc);
		goods.addProperty("image", image);
		goods.addProperty("price", String.valueOf(amount));
		goods.addProperty("buyCount", 1);
		JsonArray goodsList = new JsonArray();
		goodsList.add(goods);
		order.add("goodsList", goodsList);
		JsonArray codes = new JsonArray();
		if (amount <= 0) {
			JsonObject code = new JsonObject();
			code.addProperty("code", String.format("88%06d", orderId));
			code.addProperty("seq_status", "0");
			codes.add(code);
		}
		order.add("codes", codes);
		JsonObject trace = new JsonObject();
		trace.addProperty("type", 2);
		trace.addProperty("state", order.get("orderState").getAsInt());
		trace.addProperty("time", order.get("orderTime").getAsLong());
		JsonArray traces = new JsonArray();
		traces.add(trace);
		order.add("trace", traces);
		orders.add(order);
		return order;
	}

	/** DownloadCouponBO / JoinActivityBO / JoinChartsBO of an order. */
	private static JsonObject payment(JsonObject order, String base) {
		JsonObject pay = new JsonObject();
		pay.add("order_sn", order.get("orderNo"));
		pay.addProperty("order_amount", Float.parseFloat(order.get("totalPrice").getAsString()));
		pay.addProperty("notify_url", StoreActions.notifyUrl(order, base));
		return pay;
	}

	// ------------------------------------------------------------------ favourites and comments

	private int findFavourite(int userId, int favType, int relationId) {
		JsonArray favourites = server.list("favourites");
		for (int i = 0; i < favourites.size(); i++) {
			JsonObject f = favourites.get(i).getAsJsonObject();
			if (f.get("userId").getAsInt() == userId && f.get("favType").getAsInt() == favType && f.get("relationId").getAsInt() == relationId) {
				return i;
			}
		}
		return -1;
	}

	/** addFav / delFav {relationId, favType}: favType 1-3 the deal of that categoryId. */
	private String favourite(boolean add, JsonObject input, JsonObject behavior) {
		JsonObject user = server.sessionUser(behavior);
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		int userId = user.get("userId").getAsInt();
		int favType = BackendServer.num(input, "favType", 0);
		int relationId = BackendServer.num(input, "relationId", 0);
		int at = findFavourite(userId, favType, relationId);
		if (add) {
			if (at >= 0) {
				return BackendServer.reply(0, "已收藏", null);
			}
			JsonObject f = new JsonObject();
			f.addProperty("userId", userId);
			f.addProperty("favType", favType);
			f.addProperty("relationId", relationId);
			server.list("favourites").add(f);
			return BackendServer.reply(1, "收藏成功", null);
		}
		if (at < 0) {
			return BackendServer.reply(0, "尚未收藏", null);
		}
		server.list("favourites").remove(at);
		return BackendServer.reply(1, "已取消收藏", null);
	}

	/** getFavList {collectType 1 deals (DiscountBO) / 2 stores (StoreBO), page, prePage}, newest first. */
	private String favList(JsonObject input, JsonObject behavior, String base) {
		JsonObject user = server.sessionUser(behavior);
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		JsonArray out = new JsonArray();
		if (BackendServer.num(input, "collectType", 1) == 2) {
			for (JsonElement e : server.list("stores")) {
				JsonObject s = e.getAsJsonObject();
				if (s.getAsJsonArray("favUserIds").contains(user.get("userId"))) {
					JsonObject row = s.deepCopy();
					row.addProperty("storeImage", base + "/files/" + s.get("storeImage").getAsString());
					row.add("storeImageList", storeImages(s, base));
					row.addProperty("isCollected", 1);
					out.add(row);
				}
			}
		} else {
			JsonArray favourites = server.list("favourites");
			for (int i = favourites.size() - 1; i >= 0; i--) {
				JsonObject f = favourites.get(i).getAsJsonObject();
				JsonObject d = f.get("userId").getAsInt() == user.get("userId").getAsInt() ? deal(f.get("relationId").getAsInt()) : null;
				if (d != null && d.get("categoryId").getAsInt() == f.get("favType").getAsInt()) {
					out.add(dealRow(d, base));
				}
			}
		}
		return pageReply(out, input);
	}

	/** getCommentList {relationId, commentType 1-3, commentScores 2 all / 1 good / 0 medium / -1 bad, page}: EvaluationResultBO. */
	private String commentList(JsonObject input) {
		int scores = BackendServer.num(input, "commentScores", 2);
		JsonArray all = new JsonArray();
		float points = 0;
		for (JsonElement e : server.list("dealComments")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("commentType").getAsInt() == BackendServer.num(input, "commentType", 0)
					&& c.get("relationId").getAsInt() == BackendServer.num(input, "relationId", 0)) {
				all.add(c);
				points += c.get("commentPoint").getAsFloat();
			}
		}
		JsonArray chosen = new JsonArray();
		for (JsonElement e : all) {
			if (scores == 2 || e.getAsJsonObject().get("commentScores").getAsInt() == scores) {
				chosen.add(e);
			}
		}
		JsonArray page = page(chosen, input);
		JsonObject o = new JsonObject();
		o.addProperty("resultId", page.size() > 0 ? 1 : 0);
		o.addProperty("resultMsg", page.size() > 0 ? "" : "暂无评论");
		o.addProperty("resultData", GSON.toJson(page));
		o.addProperty("resultCount", all.size());
		o.addProperty("resultAverage", all.size() == 0 ? 0 : points / all.size());
		o.addProperty("resultPoint", all.size() == 0 ? 0 : points / all.size());
		return GSON.toJson(o);
	}

	// ------------------------------------------------------------------ online store promotions

	/** getPromotionList {keyword, page, prePage}: PromotionBO {promotion_list}. */
	private String promotionList(JsonObject input, String base) {
		String keyword = BackendServer.str(input, "keyword");
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.list("promotions")) {
			JsonObject p = e.getAsJsonObject();
			if (keyword.isEmpty() || p.get("title").getAsString().contains(keyword)) {
				JsonObject row = p.deepCopy();
				row.addProperty("pic_url", base + "/files/" + p.get("pic_url").getAsString());
				rows.add(row);
			}
		}
		JsonArray page = page(rows, input);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无数据", null);
		}
		JsonObject data = new JsonObject();
		data.add("promotion_list", page);
		return BackendServer.reply(1, "", data);
	}

	// ------------------------------------------------------------------ coin charts

	private JsonObject chart(int id) {
		for (JsonElement e : server.list("charts")) {
			if (e.getAsJsonObject().get("chart_id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The list row (CoinChartsBO) of a chart. */
	private static JsonObject chartRow(JsonObject c, String base) {
		JsonObject row = c.deepCopy();
		row.remove("products");
		row.remove("votes");
		row.addProperty("store_logo", base + "/files/" + c.get("store_logo").getAsString());
		return row;
	}

	/** getChartsList {areaId, categoryId, sortId 1 attention / 2 newest / 3 best rated / 4 coins, keyword, page, prePage}. */
	private String chartsList(JsonObject input, String base) {
		int areaId = BackendServer.num(input, "areaId", 0);
		int categoryId = BackendServer.num(input, "categoryId", 0);
		String keyword = BackendServer.str(input, "keyword");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("charts")) {
			JsonObject c = e.getAsJsonObject();
			if ((areaId > 0 && c.get("area_id").getAsInt() != areaId) || (categoryId > 0 && c.get("chart_category_id").getAsInt() != categoryId)
					|| (!keyword.isEmpty() && !c.get("store_name").getAsString().contains(keyword))) {
				continue;
			}
			rows.add(c);
		}
		final String field = new String[] {"chart_attention", "chart_attention", "chart_create_time", "chart_good_evaluate", "chart_product_gold_cost"}[
				Math.max(0, Math.min(4, BackendServer.num(input, "sortId", 1)))];
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get(field).getAsInt() - a.get(field).getAsInt();
			}
		});
		JsonArray out = new JsonArray();
		for (JsonObject c : rows) {
			out.add(chartRow(c, base));
		}
		return pageReply(out, input);
	}

	/** getChartsListByGroup {group_id, page, prePage}: CoinChartsGroupBO. */
	private String chartsGroup(JsonObject input, String base) {
		for (JsonElement e : server.list("chartGroups")) {
			JsonObject g = e.getAsJsonObject();
			if (g.get("group_id").getAsInt() == BackendServer.num(input, "group_id", 0)) {
				JsonArray rows = new JsonArray();
				for (JsonElement id : g.getAsJsonArray("chart_ids")) {
					JsonObject c = chart(id.getAsInt());
					if (c != null) {
						rows.add(chartRow(c, base));
					}
				}
				JsonArray page = page(rows, input);
				if (page.size() == 0) {
					return BackendServer.reply(0, "暂无数据", null);
				}
				JsonObject data = new JsonObject();
				data.add("group_name", g.get("group_name"));
				data.add("chart_list", page);
				return BackendServer.reply(1, "", data);
			}
		}
		return BackendServer.reply(0, "暂无数据", null);
	}

	/** getChartsInfo {coincharts_id}: CoinChartsInfoBO. */
	private String chartsInfo(JsonObject input, JsonObject behavior, String base) {
		JsonObject c = chart(BackendServer.num(input, "coincharts_id", 0));
		if (c == null) {
			return BackendServer.reply(0, "暂无数据", null);
		}
		c.addProperty("chart_attention", c.get("chart_attention").getAsInt() + 1);
		JsonObject info = new JsonObject();
		info.add("chartsInfo", chartRow(c, base));
		JsonObject store = store(c);
		if (store != null) {
			JsonObject s = new JsonObject();
			s.add("store_id", store.get("storeId"));
			s.add("store_name", store.get("storeName"));
			s.add("store_address", store.get("storeAddr"));
			s.add("store_tel", store.get("storeTel"));
			s.add("store_latitude", store.get("storelat"));
			s.add("store_longtude", store.get("storelng"));
			s.add("store_description", store.get("storeIntro"));
			s.add("store_workingtime", store.get("opentTime"));
			s.addProperty("store_logo", base + "/files/" + store.get("storeImage").getAsString());
			s.add("storeImageList", storeImages(store, base));
			info.add("storeInfo", s);
		}
		JsonArray products = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("products")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			p.add("chart_product_images", images(p.getAsJsonArray("chart_product_images"), base));
			products.add(p);
		}
		info.add("chartsProducts", products);
		JsonObject support = new JsonObject();
		support.add("good_support", c.get("good_support"));
		support.add("bad_support", c.get("bad_support"));
		info.add("supportData", support);
		return BackendServer.reply(1, "", info);
	}

	/** joinCharts {coincharts_id}: costs the chart's coins from the user's discountCoin, and its cash (if any) as an unpaid order. */
	private String joinCharts(JsonObject input, JsonObject behavior, String base) {
		JsonObject user = server.sessionUser(behavior);
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		JsonObject c = chart(BackendServer.num(input, "coincharts_id", 0));
		if (c == null) {
			return BackendServer.reply(0, "暂无数据", null);
		}
		JsonObject product = c.getAsJsonArray("products").get(0).getAsJsonObject();
		if (c.get("is_gone").getAsInt() == 1 || product.get("chart_product_storage").getAsInt() <= 0) {
			return BackendServer.reply(0, "已被抢光了", null);
		}
		int coins = BackendServer.num(user, "discountCoin", 0);
		int cost = c.get("chart_product_gold_cost").getAsInt();
		if (coins < cost) {
			return BackendServer.reply(0, "惠币不足", null);
		}
		user.addProperty("discountCoin", String.valueOf(coins - cost));
		int storage = product.get("chart_product_storage").getAsInt() - 1;
		product.addProperty("chart_product_storage", storage);
		product.addProperty("chart_product_join", product.get("chart_product_join").getAsInt() + 1);
		if (storage == 0) {
			c.addProperty("is_gone", 1);
		}
		JsonObject order = addOrder(user, 5, c.get("chart_id").getAsInt(), c.get("store_id").getAsInt(), product.get("chart_product_title").getAsString(),
				product.get("chart_product_desc").getAsString(), c.get("store_logo").getAsString(), product.get("chart_product_amount_cost").getAsFloat());
		return BackendServer.reply(1, order.get("orderState").getAsInt() == 10 ? "下单成功，请支付" : "抢购成功", payment(order, base));
	}

	/** evaluateCharts {coincharts_id, type 1 good / 0 bad}: one vote a user. */
	private String evaluateCharts(JsonObject input, JsonObject behavior) {
		JsonObject user = server.sessionUser(behavior);
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		JsonObject c = chart(BackendServer.num(input, "coincharts_id", 0));
		if (c == null) {
			return BackendServer.reply(0, "暂无数据", null);
		}
		if (!c.has("votes")) {
			c.add("votes", new JsonArray());
		}
		for (JsonElement v : c.getAsJsonArray("votes")) {
			if (v.getAsInt() == user.get("userId").getAsInt()) {
				return BackendServer.reply(0, "您已评价过了", null);
			}
		}
		c.getAsJsonArray("votes").add(user.get("userId").getAsInt());
		String field = BackendServer.num(input, "type", 1) == 1 ? "good_support" : "bad_support";
		c.addProperty(field, c.get(field).getAsInt() + 1);
		if (field.equals("good_support")) {
			c.addProperty("chart_good_evaluate", c.get("chart_good_evaluate").getAsInt() + 1);
		}
		c.addProperty("chart_evaluate", c.get("chart_evaluate").getAsInt() + 1);
		return BackendServer.reply(1, "评价成功", null);
	}

	// ------------------------------------------------------------------ paging

	/** The page that the request's {@code page} (from 1) and {@code prePage} (10 unless sent) name. */
	private static JsonArray page(JsonArray list, JsonObject input) {
		JsonObject paging = new JsonObject();
		paging.addProperty("page", BackendServer.num(input, "page", 1));
		paging.addProperty("pagesize", BackendServer.num(input, "prePage", 10));
		return BackendServer.page(list, paging, 10);
	}

	private static String pageReply(JsonArray list, JsonObject input) {
		JsonArray page = page(list, input);
		return page.size() == 0 ? BackendServer.reply(0, "暂无数据", null) : BackendServer.reply(1, "", page);
	}
}
