// Stand-in for the app's own server: the actions of the word-of-mouth stores (the activity/discounts
// section: its banner, stores, daily and themed activities paid in coins, reviews, branches, recommended
// and good stores), answered from BackendServer's state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class PraiseActions implements Actions {

	private final BackendServer server;

	PraiseActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		JsonObject user = server.sessionUser(behavior);
		int userId = user == null ? 0 : user.get("userId").getAsInt();
		if (key.equals("Activity/getAdInfo")) {
			JsonArray ads = new JsonArray();
			for (JsonElement e : server.list("praiseAds")) {
				JsonObject ad = e.getAsJsonObject().deepCopy();
				JsonArray pics = new JsonArray();
				for (JsonElement pic : ad.getAsJsonArray("pics")) {
					pics.add(withPicture(pic.getAsJsonObject(), "thumb_img", base));
				}
				ad.add("pics", pics);
				ads.add(ad);
			}
			return ads.size() == 0 ? BackendServer.reply(0, "暂无数据", null) : BackendServer.reply(1, "", ads);
		} else if (key.equals("Store/getStoreList2")) {
			String keyword = BackendServer.str(input, "keyword");
			JsonArray rows = new JsonArray();
			for (JsonElement e : server.list("praiseStores")) {
				JsonObject store = e.getAsJsonObject();
				if (store.get("store_name").getAsString().contains(keyword)) {
					rows.add(storeRow(store, base));
				}
			}
			return pageReply(rows, input);
		} else if (key.equals("Activity/getActivityList2")) {
			String keyword = BackendServer.str(input, "keyword");
			JsonArray rows = new JsonArray();
			for (JsonElement e : server.list("praiseActivities")) {
				JsonObject activity = e.getAsJsonObject();
				JsonObject store = store(activity.get("store_id").getAsInt());
				if (activity.get("title").getAsString().contains(keyword) || store.get("store_name").getAsString().contains(keyword)) {
					rows.add(activityRow(activity, userId, base));
				}
			}
			return pageReply(rows, input);
		} else if (key.equals("Activity/getGroupActivity")) {
			int groupId = BackendServer.num(input, "group_id", 0);
			JsonObject group = find("praiseGroups", "group_cid", groupId);
			if (group == null) {
				return BackendServer.reply(0, "暂无数据", null);
			}
			String storeName = BackendServer.str(input, "store_name");
			JsonArray rows = new JsonArray();
			for (JsonElement e : server.list("praiseActivities")) {
				JsonObject activity = e.getAsJsonObject();
				if (activity.get("group_cid").getAsInt() == groupId
						&& store(activity.get("store_id").getAsInt()).get("store_name").getAsString().contains(storeName)) {
					rows.add(themeRow(activity, userId, base));
				}
			}
			JsonObject data = group.deepCopy();
			data.add("activity_list", BackendServer.page(rows, input, 10));
			return BackendServer.reply(1, "", data);
		} else if (key.equals("Activity/getActivityDetail")) {
			JsonObject activity = find("praiseActivities", "id", BackendServer.num(input, "activity_id", 0));
			if (activity == null) {
				return BackendServer.reply(0, "活动不存在", null);
			}
			return BackendServer.reply(1, "", activityDetail(activity, userId, base));
		} else if (key.equals("Coupon/getCouponDetail") && input.has("discount_id")) {
			JsonObject product = find("praiseProducts", "id", BackendServer.num(input, "discount_id", 0));
			JsonObject activity = product == null ? null : find("praiseActivities", "id", product.get("activity_id").getAsInt());
			if (activity == null) {
				return BackendServer.reply(0, "优惠不存在", null);
			}
			JsonObject data = activityDetail(activity, userId, base);
			data.addProperty("buyNum", 1);
			data.addProperty("isHshMember", 0);
			return BackendServer.reply(1, "", data);
		} else if (key.equals("Store/getStoreDetail")) {
			JsonObject store = store(BackendServer.num(input, "store_id", 0));
			if (store == null) {
				return BackendServer.reply(0, "商家不存在", null);
			}
			return BackendServer.reply(1, "", storeDetail(store, userId, base));
		} else if (key.equals("Store/getMoreStoreProduct")) {
			return pageReply(products(BackendServer.num(input, "storeId", 0), base), input);
		} else if (key.equals("Store/getMoreStoreComment")) {
			return pageReply(comments(BackendServer.num(input, "storeId", 0), base), input);
		} else if (key.equals("Store/getStoreBranch")) {
			JsonObject store = store(BackendServer.num(input, "storeId", 0));
			if (store == null) {
				return BackendServer.reply(0, "暂无数据", null);
			}
			JsonArray branches = new JsonArray();
			for (JsonElement e : store.getAsJsonArray("branches")) {
				JsonObject branch = e.getAsJsonObject().deepCopy();
				branch.addProperty("store_id", store.get("store_id").getAsInt());
				branch.addProperty("store_logo", base + "/files/" + store.get("store_image").getAsString());
				branches.add(branch);
			}
			return pageReply(branches, input);
		} else if (key.equals("Store/getCommentReplyList")) {
			JsonObject comment = find("praiseComments", "comment_id", BackendServer.num(input, "comment_id", 0));
			if (comment == null) {
				return BackendServer.reply(0, "暂无数据", null);
			}
			return BackendServer.reply(1, "", commentRow(comment, base));
		} else if (key.equals("Store/findGoodStoreList")) {
			JsonArray rows = new JsonArray();
			for (JsonElement e : server.list("praiseStores")) {
				JsonObject store = e.getAsJsonObject();
				if (store.get("is_good").getAsInt() == 1 || store.get("is_new").getAsInt() == 1) {
					rows.add(goodStoreRow(store, base));
				}
			}
			return pageReply(rows, input);
		} else if (key.equals("Store/findGoodStore")) {
			return findGoodStore(BackendServer.num(input, "store_id", 0), userId, base);
		}

		// writes: each needs a logged-in user
		if (!key.equals("Activity/addRemind") && !key.equals("Activity/delRemind") && !key.equals("Activity/joinActivity")
				&& !key.equals("Store/replyComment") && !key.equals("Store/commentStore") && !key.equals("Store/recommendStore")) {
			return null;
		}
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		if (key.equals("Activity/addRemind") || key.equals("Activity/delRemind")) {
			JsonObject activity = find("praiseActivities", "id", BackendServer.num(input, "activity_id", 0));
			if (activity == null) {
				return BackendServer.reply(0, "活动不存在", null);
			}
			JsonArray reminders = activity.getAsJsonArray("reminders");
			boolean add = key.endsWith("addRemind");
			if (add != reminders.contains(user.get("userId"))) {
				if (add) {
					reminders.add(userId);
				} else {
					reminders.remove(user.get("userId"));
				}
			}
			return BackendServer.reply(1, add ? "设置提醒成功，活动开始前将通知您" : "已取消提醒", null);
		} else if (key.equals("Activity/joinActivity")) {
			return join(user, input);
		} else if (key.equals("Store/replyComment")) {
			JsonObject comment = find("praiseComments", "comment_id", BackendServer.num(input, "comment_id", 0));
			String message = BackendServer.str(input, "reply_message").trim();
			if (comment == null || message.isEmpty()) {
				return BackendServer.reply(0, comment == null ? "点评不存在" : "请输入回复内容", null);
			}
			JsonArray replies = comment.getAsJsonArray("replies");
			JsonObject reply = new JsonObject();
			reply.addProperty("reply_id", nextId(replies, "reply_id"));
			reply.addProperty("reply_member_id", userId);
			reply.addProperty("reply_member_name", user.get("userName").getAsString());
			reply.addProperty("reply_message", message);
			reply.addProperty("reply_time", now());
			replies.add(reply);
			return BackendServer.reply(1, "回复成功", reply);
		} else if (key.equals("Store/commentStore")) {
			JsonObject store = store(BackendServer.num(input, "store_id", 0));
			String content = BackendServer.str(input, "content").trim();
			if (store == null || content.isEmpty()) {
				return BackendServer.reply(0, store == null ? "商家不存在" : "请输入点评内容", null);
			}
			JsonArray all = server.list("praiseComments");
			JsonObject comment = seenSeq(all, input);
			if (comment == null) {
				comment = new JsonObject();
				comment.addProperty("comment_id", nextId(all, "comment_id"));
				comment.addProperty("store_id", store.get("store_id").getAsInt());
				comment.addProperty("comment_memberid", userId);
				comment.addProperty("comment_membername", user.get("userName").getAsString());
				comment.addProperty("comment_content", content);
				comment.addProperty("comment_point", BackendServer.num(input, "comment_point", 5));
				comment.addProperty("comment_time", now());
				comment.addProperty("store_reply", "");
				comment.addProperty("seq", BackendServer.str(input, "seq"));
				JsonArray images = new JsonArray();
				for (String url : server.uploads().values()) {
					images.add(url);
				}
				comment.add("images", images);
				comment.add("replies", new JsonArray());
				all.add(comment);
			}
			return BackendServer.reply(1, "点评成功", commentRow(comment, base));
		} else {
			String name = BackendServer.str(input, "store_name").trim();
			if (name.isEmpty() || BackendServer.str(input, "store_address").trim().isEmpty()) {
				return BackendServer.reply(0, "请填写商家名称和地址", null);
			}
			JsonArray all = server.list("recommendedStores");
			if (seenSeq(all, input) == null) {
				JsonObject store = new JsonObject();
				for (String field : new String[] {"store_name", "store_address", "store_tel", "comment", "seq"}) {
					store.addProperty(field, BackendServer.str(input, field));
				}
				store.addProperty("member_id", userId);
				JsonArray images = new JsonArray();
				for (String url : server.uploads().values()) {
					images.add(url);
				}
				store.add("images", images);
				all.add(store);
			}
			return BackendServer.reply(1, "推荐成功，感谢您的推荐", null);
		}
	}

	/** Joins an activity with coins: one share per request, a seq already seen is not charged again. */
	private String join(JsonObject user, JsonObject input) {
		JsonObject activity = find("praiseActivities", "id", BackendServer.num(input, "activity_id", 0));
		if (activity == null) {
			return BackendServer.reply(0, "活动不存在", null);
		}
		JsonArray buyers = activity.getAsJsonArray("buyers");
		String seq = BackendServer.str(input, "seq");
		int bought = 0;
		for (JsonElement e : buyers) {
			JsonObject buy = e.getAsJsonObject();
			if (!seq.isEmpty() && seq.equals(buy.get("seq").getAsString())) {
				return BackendServer.reply(1, "参与成功", null);
			}
			if (buy.get("userId").getAsInt() == user.get("userId").getAsInt()) {
				bought++;
			}
		}
		long now = System.currentTimeMillis() / 1000;
		int buyNum = Math.max(BackendServer.num(input, "buy_num", 1), 1);
		int cost = activity.get("gold_cost").getAsInt() * buyNum;
		int coins = Integer.parseInt(user.get("discountCoin").getAsString().trim());
		if (now < startTime(activity)) {
			return BackendServer.reply(0, "活动尚未开始", null);
		} else if (activity.get("activity_storage").getAsInt() < buyNum) {
			return BackendServer.reply(0, "活动已抢光", null);
		} else if (bought + buyNum > activity.get("activity_buy_limit").getAsInt()) {
			return BackendServer.reply(0, "已达到购买上限", null);
		} else if (coins < cost) {
			return BackendServer.reply(0, "惠币不足", null);
		}
		user.addProperty("discountCoin", String.valueOf(coins - cost));
		activity.addProperty("activity_storage", activity.get("activity_storage").getAsInt() - buyNum);
		activity.addProperty("activity_join", activity.get("activity_join").getAsInt() + buyNum);
		JsonObject buy = new JsonObject();
		buy.addProperty("userId", user.get("userId").getAsInt());
		buy.addProperty("seq", seq);
		buy.addProperty("buy_num", buyNum);
		buyers.add(buy);
		return BackendServer.reply(1, "参与成功，消耗" + cost + "个惠币", null);
	}

	/** The store picked, or else the first good one. */
	private String findGoodStore(int storeId, int userId, String base) {
		JsonObject store = store(storeId);
		for (JsonElement e : server.list("praiseStores")) {
			if (store == null && e.getAsJsonObject().get("is_good").getAsInt() == 1) {
				store = e.getAsJsonObject();
			}
		}
		if (store == null) {
			return BackendServer.reply(0, "暂无数据", null);
		}
		JsonObject data = goodStoreRow(store, base);
		data.addProperty("store_description", store.get("store_description").getAsString());
		data.addProperty("store_relation_id", store.get("store_id").getAsInt());
		data.addProperty("store_num", favUserIds(store).size());
		data.addProperty("is_collected", collected(store, userId));
		data.addProperty("shareText", store.get("store_name").getAsString() + "：" + store.get("store_description").getAsString());
		data.addProperty("share_title", store.get("store_name").getAsString());
		data.addProperty("link_url", base + "/pages/praise_store_" + store.get("store_id").getAsInt() + ".html");
		data.addProperty("img_url", base + "/files/" + store.get("store_image").getAsString());
		JsonArray images = new JsonArray();
		for (JsonElement e : store.getAsJsonArray("images")) {
			images.add(base + "/files/" + e.getAsString());
		}
		data.add("image_list", images);
		data.add("impression_tags", store.getAsJsonArray("impression_tags"));
		JsonArray commentList = new JsonArray();
		for (JsonElement e : comments(store.get("store_id").getAsInt(), base)) {
			JsonObject c = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("comment_memberid", c.get("comment_memberid").getAsInt());
			row.addProperty("comment_membername", c.get("comment_membername").getAsString());
			row.addProperty("comment_memberavatar", c.get("member_avatar").getAsString());
			row.addProperty("comment_content", c.get("comment_content").getAsString());
			commentList.add(row);
		}
		data.add("comment_list", commentList);
		return BackendServer.reply(1, "", data);
	}

	// ------------------------------------------------------------------ rows the screens read

	private JsonObject storeRow(JsonObject store, String base) {
		JsonObject row = new JsonObject();
		for (String field : new String[] {"store_id", "store_name", "store_description", "goods_name", "market_price", "shop_price",
				"join_number", "send_gold", "visit_count", "is_new", "is_hot", "is_union"}) {
			row.add(field, store.get(field));
		}
		row.addProperty("store_image", base + "/files/" + store.get("store_image").getAsString());
		return row;
	}

	private JsonObject goodStoreRow(JsonObject store, String base) {
		JsonObject row = new JsonObject();
		for (String field : new String[] {"store_id", "store_name", "is_new", "is_good", "store_tags"}) {
			row.add(field, store.get(field));
		}
		row.addProperty("store_image", base + "/files/" + store.get("store_image").getAsString());
		row.addProperty("store_addr", store.get("storeAddr").getAsString());
		row.addProperty("store_tel", store.get("storeTel").getAsString());
		JsonArray comments = comments(store.get("store_id").getAsInt(), base);
		row.addProperty("comment_count", comments.size());
		row.addProperty("average_count", average(comments));
		return row;
	}

	/** A daily activity as the lists read it (DiscountPraiseExerciseBO, with the store fields of DiscountPraiseCoinBO). */
	private JsonObject activityRow(JsonObject activity, int userId, String base) {
		JsonObject store = store(activity.get("store_id").getAsInt());
		JsonObject row = new JsonObject();
		for (String field : new String[] {"id", "title", "shop_price", "market_price", "activity_amount_cost",
				"activity_join", "activity_storage", "send_gold", "is_new", "is_hot", "store_id"}) {
			row.add(field, activity.get(field));
		}
		row.addProperty("image", base + "/files/" + activity.get("image").getAsString());
		int joined = activity.get("activity_join").getAsInt();
		row.addProperty("activity_process", String.valueOf(joined * 100 / Math.max(joined + activity.get("activity_storage").getAsInt(), 1)));
		row.addProperty("start_time", startTime(activity));
		row.addProperty("current_time", System.currentTimeMillis() / 1000);
		row.addProperty("is_remind", reminded(activity, userId));
		row.addProperty("goods_name", activity.get("title").getAsString());
		row.addProperty("join_number", activity.get("activity_join").getAsInt());
		row.addProperty("store_name", store.get("store_name").getAsString());
		row.addProperty("store_description", store.get("store_description").getAsString());
		row.addProperty("store_image", base + "/files/" + store.get("store_image").getAsString());
		return row;
	}

	/** An activity of a theme (DiscountPraiseThemeBO). */
	private JsonObject themeRow(JsonObject activity, int userId, String base) {
		JsonObject store = store(activity.get("store_id").getAsInt());
		JsonObject row = new JsonObject();
		row.addProperty("activity_id", activity.get("id").getAsInt());
		row.addProperty("activity_title", activity.get("title").getAsString());
		row.addProperty("activity_image", base + "/files/" + activity.get("image").getAsString());
		row.addProperty("activity_new", activity.get("is_new").getAsInt());
		row.addProperty("activity_hot", activity.get("is_hot").getAsInt());
		row.add("activity_shop_price", activity.get("shop_price"));
		row.add("activity_market_price", activity.get("market_price"));
		row.add("activity_point", activity.get("activity_point"));
		row.addProperty("current_time", System.currentTimeMillis() / 1000);
		row.addProperty("start_time", startTime(activity));
		row.add("activity_join", activity.get("activity_join"));
		row.add("activity_storage", activity.get("activity_storage"));
		row.add("activity_send_gold", activity.get("send_gold"));
		row.add("activity_desc", activity.get("activity_desc"));
		row.addProperty("is_remind", reminded(activity, userId));
		row.addProperty("store_id", store.get("store_id").getAsInt());
		row.addProperty("store_name", store.get("store_name").getAsString());
		row.addProperty("store_description", store.get("store_description").getAsString());
		row.addProperty("store_image", base + "/files/" + store.get("store_image").getAsString());
		row.add("visit_count", store.get("visit_count"));
		return row;
	}

	/** An activity's detail (DiscountPraiseExerciseInfoBO and DiscountPraiseDiscountInfoBO) with its store. */
	private JsonObject activityDetail(JsonObject activity, int userId, String base) {
		JsonObject store = store(activity.get("store_id").getAsInt());
		JsonObject data = new JsonObject();
		for (String field : new String[] {"title", "activity_remark", "activity_join", "activity_storage", "activity_desc", "buy_style",
				"gold_cost", "activity_amount_cost", "send_gold", "activity_buy_limit"}) {
			data.add(field, activity.get(field));
		}
		data.addProperty("shop_price", activity.get("shop_price").getAsString());
		data.addProperty("market_price", activity.get("market_price").getAsString());
		data.addProperty("activity_id", activity.get("id").getAsInt());
		data.addProperty("activity_image", base + "/files/" + activity.get("image").getAsString());
		data.addProperty("current_time", System.currentTimeMillis() / 1000);
		data.addProperty("start_time", startTime(activity));
		data.addProperty("end_time", startTime(activity) + activity.get("lasts").getAsLong());
		data.addProperty("is_remind", reminded(activity, userId));
		int bought = 0;
		for (JsonElement e : activity.getAsJsonArray("buyers")) {
			if (e.getAsJsonObject().get("userId").getAsInt() == userId) {
				bought += e.getAsJsonObject().get("buy_num").getAsInt();
			}
		}
		data.addProperty("had_buy_num", bought);
		JsonArray images = new JsonArray();
		JsonObject image = new JsonObject();
		image.addProperty("image", base + "/files/" + activity.get("image").getAsString());
		images.add(image);
		data.add("imageList", images);
		data.addProperty("shareText", activity.get("title").getAsString() + "，仅需" + activity.get("gold_cost").getAsInt() + "个惠币");
		data.addProperty("share_title", activity.get("title").getAsString());
		data.addProperty("link_url", base + "/pages/praise_activity_" + activity.get("id").getAsInt() + ".html");
		data.addProperty("img_url", base + "/files/" + activity.get("image").getAsString());
		putStore(data, store, userId, base);
		data.addProperty("store_id", store.get("store_id").getAsInt());
		return data;
	}

	/** A store's page (DiscountPraiseInfoBO): gallery, its first deals and reviews, branch count, favourite. */
	private JsonObject storeDetail(JsonObject store, int userId, String base) {
		JsonObject data = new JsonObject();
		int storeId = store.get("store_id").getAsInt();
		putStore(data, store, userId, base);
		data.addProperty("storeId", storeId);
		data.addProperty("title", store.get("store_name").getAsString());
		data.addProperty("description", store.get("store_description").getAsString());
		data.addProperty("image", base + "/files/" + store.get("store_image").getAsString());
		data.addProperty("shareText", store.get("store_name").getAsString() + "：" + store.get("store_description").getAsString());
		data.addProperty("share_title", store.get("store_name").getAsString());
		data.addProperty("link_url", base + "/pages/praise_store_" + storeId + ".html");
		data.addProperty("img_url", base + "/files/" + store.get("store_image").getAsString());
		data.addProperty("store_branch_number", store.getAsJsonArray("branches").size());
		JsonArray comments = comments(storeId, base);
		data.addProperty("totalComment", comments.size());
		data.addProperty("goodPoint", average(comments));
		JsonObject first = new JsonObject();
		data.add("productList", BackendServer.page(products(storeId, base), first, 10));
		data.add("commentList", BackendServer.page(comments, first, 10));
		return data;
	}

	private void putStore(JsonObject data, JsonObject store, int userId, String base) {
		for (String field : new String[] {"storeIntro", "storeAddr", "storeTel", "openTime", "storelat", "storelng"}) {
			data.add(field, store.get(field));
		}
		data.add("storeName", store.get("store_name"));
		data.addProperty("isCollected", collected(store, userId));
		JsonArray images = new JsonArray();
		for (JsonElement e : store.getAsJsonArray("images")) {
			JsonObject image = new JsonObject();
			image.addProperty("image", base + "/files/" + e.getAsString());
			images.add(image);
		}
		data.add("storeImageList", images);
	}

	/** A store's deals (type_id 1 discount, 2 coin chart, 3 activity), as DiscountPraiseInfoBO rows. */
	private JsonArray products(int storeId, String base) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.list("praiseProducts")) {
			JsonObject product = e.getAsJsonObject();
			if (product.get("store_id").getAsInt() == storeId) {
				rows.add(withPicture(product, "image", base));
			}
		}
		return rows;
	}

	/** A store's reviews, newest first, as DiscountPraiseInfoBO rows. */
	private JsonArray comments(int storeId, String base) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.list("praiseComments")) {
			JsonObject comment = e.getAsJsonObject();
			if (comment.get("store_id").getAsInt() == storeId) {
				JsonArray newestFirst = new JsonArray();
				newestFirst.add(commentRow(comment, base));
				newestFirst.addAll(rows);
				rows = newestFirst;
			}
		}
		return rows;
	}

	private JsonObject commentRow(JsonObject comment, String base) {
		JsonObject row = new JsonObject();
		for (String field : new String[] {"comment_id", "comment_memberid", "comment_membername", "comment_content", "comment_point",
				"comment_time", "store_reply"}) {
			row.add(field, comment.get(field));
		}
		JsonObject member = server.findUser(comment.get("comment_memberid").getAsInt());
		row.addProperty("member_avatar", member == null ? "" : member.get("userAvatar").getAsString());
		JsonArray images = new JsonArray();
		for (JsonElement e : comment.getAsJsonArray("images")) {
			images.add(e.getAsString().startsWith("http") ? e.getAsString() : base + "/files/" + e.getAsString());
		}
		row.add("imageList", images);
		JsonArray replies = comment.getAsJsonArray("replies");
		row.addProperty("comment_reply_num", replies.size());
		JsonArray replyRows = new JsonArray();
		for (JsonElement e : replies) {
			JsonObject reply = e.getAsJsonObject().deepCopy();
			reply.addProperty("comment_id", comment.get("comment_id").getAsInt());
			replyRows.add(reply);
		}
		row.add("StoreCommentReplyList", replyRows);
		return row;
	}

	// ------------------------------------------------------------------ helpers

	private static String pageReply(JsonArray rows, JsonObject input) {
		JsonArray page = BackendServer.page(rows, input, 10);
		return page.size() == 0 ? BackendServer.reply(0, "暂无数据", null) : BackendServer.reply(1, "", page);
	}

	private JsonObject store(int storeId) {
		return find("praiseStores", "store_id", storeId);
	}

	private JsonObject find(String list, String idField, int id) {
		for (JsonElement e : server.list(list)) {
			if (e.getAsJsonObject().get(idField).getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The stored write with the request's seq (a repeated post), or null. */
	private static JsonObject seenSeq(JsonArray all, JsonObject input) {
		String seq = BackendServer.str(input, "seq");
		for (JsonElement e : all) {
			JsonElement s = e.getAsJsonObject().get("seq");
			if (!seq.isEmpty() && s != null && seq.equals(s.getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject withPicture(JsonObject item, String field, String base) {
		JsonObject copy = item.deepCopy();
		copy.addProperty(field, base + "/files/" + item.get(field).getAsString());
		return copy;
	}

	/** Seeded activities start {@code starts_in} seconds after the server started. */
	private final long started = System.currentTimeMillis() / 1000;

	private long startTime(JsonObject activity) {
		return started + activity.get("starts_in").getAsLong();
	}

	/** The users who favour the store: a store's favourites (addFav favType 4) are kept by the stores' own data. */
	private JsonArray favUserIds(JsonObject store) {
		for (JsonElement e : server.list("stores")) {
			if (e.getAsJsonObject().get("storeId").getAsInt() == store.get("store_id").getAsInt()) {
				return e.getAsJsonObject().getAsJsonArray("favUserIds");
			}
		}
		return new JsonArray();
	}

	private int collected(JsonObject store, int userId) {
		return favUserIds(store).contains(new com.google.gson.JsonPrimitive(userId)) ? 1 : 0;
	}

	private static int reminded(JsonObject activity, int userId) {
		return activity.getAsJsonArray("reminders").contains(new com.google.gson.JsonPrimitive(userId)) ? 1 : 0;
	}

	private static String average(JsonArray comments) {
		if (comments.size() == 0) {
			return "0.0";
		}
		int sum = 0;
		for (JsonElement e : comments) {
			sum += e.getAsJsonObject().get("comment_point").getAsInt();
		}
		return String.format("%.1f", sum / (double) comments.size());
	}

	private static int nextId(JsonArray all, String idField) {
		int max = 0;
		for (JsonElement e : all) {
			max = Math.max(max, e.getAsJsonObject().get(idField).getAsInt());
		}
		return max + 1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date());
	}
}
