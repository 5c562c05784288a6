// Stand-in for the app's own server: the actions of the discover: the friend circle, contacts, scanning, inviting, complaints, sharing,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * State (seed.json): discoverPeople (app users beside "users", found by id and phone), discoverFriends
 * ({userId, friendId} pairs, one a direction), discoverDynamics (the friend circle: dynamics with their
 * photos, likes {userId, time} and comments {commentId, userId, onUserId, comment, time, read}),
 * discoverCodes (scannable codes: a product or a user's card), discoverBooks (books by ISBN),
 * discoverInvite (the invite text and reward rules), discoverShares (each share reported),
 * discoverHotSuggests and discoverSuggests (complaints, suggestions and their follow-ups; create_time in seconds as
 * text, as the app reads it), discoverPhoneBooks (the
 * numbers each user's phone book sent to be matched).
 * A new comment on another user's dynamic is that user's unread message until getNewMessageList reads it.
 */
class DiscoverActions implements Actions {

	private final BackendServer server;

	DiscoverActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		if (key.startsWith("isbn/")) {
			// the book site's ISBN page: the address of the book is the ISBN itself
			return BackendServer.reply(1, "", null);
		} else if (key.startsWith("book/")) {
			JsonObject book = find(server.list("discoverBooks"), "isbn", key.substring(5));
			if (book == null) {
				return "{}";
			}
			JsonObject out = book.deepCopy();
			out.addProperty("image", url(base, BackendServer.str(book, "image")));
			return out.toString();
		}
		if (!key.startsWith("Discovery/") && !key.startsWith("Suggest/") && !key.equals("User/inviteUser")
				&& !key.equals("User/addShare") && !key.equals("User/addShareOther") && !key.equals("User/ShareCallback")) {
			return null;
		}
		JsonObject user = server.sessionUser(behavior);
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		int me = user.get("userId").getAsInt();
		String action = key.substring(key.indexOf('/') + 1);
		switch (action) {
		case "getFriendDynamiclist": {
			JsonArray mine = new JsonArray();
			for (JsonElement e : server.list("discoverDynamics")) {
				int by = e.getAsJsonObject().get("userId").getAsInt();
				if (by == me || isFriend(me, by)) {
					mine.add(e);
				}
			}
			return userPage(user, mine, input, me, base);
		}
		case "getFriendPage": {
			int userId = BackendServer.num(input, "userId", 0);
			JsonObject owner = person(userId);
			if (owner == null) {
				return BackendServer.reply(0, "该用户不存在", null);
			}
			JsonArray his = new JsonArray();
			for (JsonElement e : server.list("discoverDynamics")) {
				if (e.getAsJsonObject().get("userId").getAsInt() == userId) {
					his.add(e);
				}
			}
			return userPage(owner, his, input, me, base);
		}
		case "giveCancelGood": {
			JsonObject d = dynamic(input);
			if (d == null) {
				return BackendServer.reply(0, "该动态已删除", null);
			}
			JsonArray goods = d.getAsJsonArray("goods");
			for (int i = 0; i < goods.size(); i++) {
				if (goods.get(i).getAsJsonObject().get("userId").getAsInt() == me) {
					goods.remove(i);
					return BackendServer.reply(1, "取消赞成功", null);
				}
			}
			JsonObject good = new JsonObject();
			good.addProperty("userId", me);
			good.addProperty("time", now());
			goods.add(good);
			return BackendServer.reply(1, "点赞成功", null);
		}
		case "commentOnDynamic": {
			JsonObject d = dynamic(input);
			String text = BackendServer.str(input, "comment").trim();
			if (d == null) {
				return BackendServer.reply(0, "该动态已删除", null);
			}
			if (text.isEmpty()) {
				return BackendServer.reply(0, "评论内容不能为空", null);
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("commentId", nextId(server.list("discoverDynamics"), "comments", "commentId"));
			comment.addProperty("userId", me);
			comment.addProperty("onUserId", BackendServer.num(input, "commentOnUserId", 0));
			comment.addProperty("comment", text);
			comment.addProperty("time", now());
			comment.addProperty("read", d.get("userId").getAsInt() == me);
			d.getAsJsonArray("comments").add(comment);
			JsonObject data = new JsonObject();
			data.addProperty("commentId", comment.get("commentId").getAsInt());
			return BackendServer.reply(1, "评论成功", data);
		}
		case "deleteCommentOnDynamic": {
			int commentId = BackendServer.num(input, "commentId", 0);
			for (JsonElement e : server.list("discoverDynamics")) {
				JsonArray comments = e.getAsJsonObject().getAsJsonArray("comments");
				for (int i = 0; i < comments.size(); i++) {
					JsonObject c = comments.get(i).getAsJsonObject();
					if (c.get("commentId").getAsInt() == commentId) {
						if (c.get("userId").getAsInt() != me && e.getAsJsonObject().get("userId").getAsInt() != me) {
							return BackendServer.reply(0, "只能删除自己的评论", null);
						}
						comments.remove(i);
						return BackendServer.reply(1, "删除成功", null);
					}
				}
			}
			return BackendServer.reply(0, "该评论已删除", null);
		}
		case "getNewMessage": {
			JsonObject data = new JsonObject();
			data.addProperty("newMessageNum", unread(me, false, base).size());
			return BackendServer.reply(1, "", data);
		}
		case "getNewMessageList": {
			JsonArray list = unread(me, true, base);
			return list.size() == 0 ? BackendServer.reply(0, "暂无新消息", null) : BackendServer.reply(1, "", list);
		}
		case "getDynamicGoodList": {
			JsonObject d = dynamic(input);
			if (d == null) {
				return BackendServer.reply(0, "该动态已删除", null);
			}
			JsonArray out = new JsonArray();
			for (JsonElement g : d.getAsJsonArray("goods")) {
				// one row read both as the liker (UserBO) and as the like (GoodBO)
				JsonObject row = publicPerson(g.getAsJsonObject().get("userId").getAsInt(), base);
				row.add("goodByWho", row.deepCopy());
				row.addProperty("goodOnId", d.get("dynamicId").getAsInt());
				row.addProperty("giveGoodTime", g.getAsJsonObject().get("time").getAsLong());
				out.add(row);
			}
			return BackendServer.reply(1, "", out);
		}
		case "getFriendDynamicComment": {
			JsonObject d = dynamic(input);
			if (d == null) {
				return BackendServer.reply(0, "该动态已删除", null);
			}
			JsonArray out = new JsonArray();
			for (JsonElement c : d.getAsJsonArray("comments")) {
				out.add(comment(d, c.getAsJsonObject(), base));
			}
			return BackendServer.reply(1, "", out);
		}
		case "reportDynamic": {
			JsonObject d = dynamic(input);
			if (d == null) {
				return BackendServer.reply(0, "该动态已删除", null);
			}
			for (JsonElement r : d.getAsJsonArray("reports")) {
				if (r.getAsInt() == me) {
					return BackendServer.reply(0, "您已举报过该动态", null);
				}
			}
			d.getAsJsonArray("reports").add(me);
			return BackendServer.reply(1, "举报成功", null);
		}
		case "deleteDynamic": {
			JsonObject d = dynamic(input);
			if (d == null) {
				return BackendServer.reply(0, "该动态已删除", null);
			}
			if (d.get("userId").getAsInt() != me) {
				return BackendServer.reply(0, "只能删除自己的动态", null);
			}
			server.list("discoverDynamics").remove(d);
			return BackendServer.reply(1, "删除成功", null);
		}
		case "postDynamic": {
			String seq = BackendServer.str(input, "seq");
			for (JsonElement e : server.list("discoverDynamics")) {
				if (!seq.isEmpty() && seq.equals(BackendServer.str(e.getAsJsonObject(), "seq"))) {
					return BackendServer.reply(0, "请勿重复发布", null);
				}
			}
			JsonObject d = newDynamic(me, 0, 0, BackendServer.str(input, "content"));
			d.addProperty("seq", seq);
			for (Map.Entry<String, String> f : server.uploads().entrySet()) {
				if (f.getKey().startsWith("attachs")) {
					d.getAsJsonArray("photos").add(f.getValue());
				}
			}
			if (d.get("content").getAsString().trim().isEmpty() && d.getAsJsonArray("photos").size() == 0) {
				return BackendServer.reply(0, "不能发布空内容！", null);
			}
			server.list("discoverDynamics").add(d);
			return BackendServer.reply(1, "发布成功", experience("dynamic"));
		}
		case "changeFriendCirclePage": {
			String image = server.uploads().get("attachs");
			if (image == null) {
				return BackendServer.reply(0, "请选择图片", null);
			}
			user.addProperty("backImageUrl", image);
			JsonObject data = new JsonObject();
			data.addProperty("backImageUrl", image);
			return BackendServer.reply(1, "更换成功", data);
		}
		case "getContractList": {
			JsonArray out = new JsonArray();
			for (JsonElement e : server.list("discoverFriends")) {
				JsonObject pair = e.getAsJsonObject();
				if (pair.get("userId").getAsInt() == me) {
					out.add(publicPerson(pair.get("friendId").getAsInt(), base));
				}
			}
			return out.size() == 0 ? BackendServer.reply(0, "暂无好友", null) : BackendServer.reply(1, "", out);
		}
		case "getContractDetail": {
			int friendId = BackendServer.num(input, "userId", 0);
			if (!isFriend(me, friendId)) {
				return BackendServer.reply(0, "对方不是您的好友", null);
			}
			return BackendServer.reply(1, "", publicPerson(friendId, base));
		}
		case "delFriendById": {
			int friendId = BackendServer.num(input, "userId", 0);
			if (!isFriend(me, friendId)) {
				return BackendServer.reply(0, "对方不是您的好友", null);
			}
			JsonArray pairs = server.list("discoverFriends");
			for (int i = pairs.size() - 1; i >= 0; i--) {
				JsonObject pair = pairs.get(i).getAsJsonObject();
				int a = pair.get("userId").getAsInt();
				int b = pair.get("friendId").getAsInt();
				if (a == me && b == friendId || a == friendId && b == me) {
					pairs.remove(i);
				}
			}
			return BackendServer.reply(1, "删除成功", null);
		}
		case "searchTelAddFriend": {
			String tel = BackendServer.str(input, "tel").trim();
			JsonObject found = personByTel(tel);
			if (found == null) {
				return BackendServer.reply(0, "未找到对应的好友！", null);
			}
			if (found.get("userId").getAsInt() == me) {
				return BackendServer.reply(0, "不能添加自己为好友", null);
			}
			return BackendServer.reply(1, "", publicPerson(found.get("userId").getAsInt(), base));
		}
		case "addFriendById": {
			String refused = addFriend(me, BackendServer.num(input, "userId", 0));
			return refused != null ? BackendServer.reply(0, refused, null) : BackendServer.reply(1, "添加好友成功", null);
		}
		case "matchContracts": {
			JsonArray out = new JsonArray();
			if (input.has("tels") && input.get("tels").isJsonArray()) {
				// the user's phone book, kept for matching later registrations
				JsonObject book = new JsonObject();
				book.addProperty("userId", me);
				book.add("tels", input.getAsJsonArray("tels"));
				server.list("discoverPhoneBooks").add(book);
				for (JsonElement tel : input.getAsJsonArray("tels")) {
					JsonObject found = personByTel(tel.getAsString());
					if (found != null && found.get("userId").getAsInt() != me && !isFriend(me, found.get("userId").getAsInt())) {
						out.add(publicPerson(found.get("userId").getAsInt(), base));
						if (BackendServer.num(input, "isAutoAdd", 0) == 1) {
							addFriend(me, found.get("userId").getAsInt());
						}
					}
				}
			}
			return BackendServer.reply(1, "", out);
		}
		case "batchAddFriendByIds": {
			int added = 0;
			if (input.has("userIds") && input.get("userIds").isJsonArray()) {
				for (JsonElement id : input.getAsJsonArray("userIds")) {
					if (addFriend(me, id.getAsInt()) == null) {
						added++;
					}
				}
			}
			return added == 0 ? BackendServer.reply(0, "没有可添加的好友", null) : BackendServer.reply(1, "添加好友成功", null);
		}
		case "getCodeInfo": {
			JsonObject code = find(server.list("discoverCodes"), "code", BackendServer.str(input, "code"));
			if (code == null) {
				return BackendServer.reply(0, "暂未收录该商品!", null);
			}
			if (code.has("userId")) {
				return BackendServer.reply(1, "", publicPerson(code.get("userId").getAsInt(), base));
			}
			JsonObject product = code.getAsJsonObject("product").deepCopy();
			product.addProperty("barcode", BackendServer.str(code, "code"));
			product.addProperty("photo", url(base, BackendServer.str(product, "photo")));
			return BackendServer.reply(1, "", product);
		}
		case "inviteUser": {
			JsonObject rules = server.data("discoverInvite");
			JsonObject data = new JsonObject();
			data.addProperty("invite_code", "PT" + (100000 + me));
			data.addProperty("shareText", BackendServer.str(rules, "shareText").replace("{code}", "PT" + (100000 + me)));
			data.addProperty("is_invite", user.has("inviteBy") ? 1 : 0);
			return BackendServer.reply(1, "", data);
		}
		case "addShare": {
			int shareType = BackendServer.num(input, "shareType", 0);
			String content = BackendServer.str(input, "content");
			JsonObject d = newDynamic(me, shareType, BackendServer.num(input, "relationId", 0), content);
			server.list("discoverDynamics").add(d);
			record(me, "circle", shareType, BackendServer.num(input, "relationId", 0));
			return BackendServer.reply(1, "分享成功", experience("share"));
		}
		case "addShareOther": {
			record(me, "other", BackendServer.num(input, "shareType", 0), 0);
			return BackendServer.reply(1, "", experience("shareOther"));
		}
		case "ShareCallback": {
			record(me, "platform" + BackendServer.num(input, "platform", 0), BackendServer.num(input, "module", 0),
					BackendServer.num(input, "relation_id", 0));
			return BackendServer.reply(1, "", null);
		}
		case "getHotSuggestList":
			return BackendServer.reply(1, "", server.list("discoverHotSuggests"));
		case "addSuggest": {
			String content = BackendServer.str(input, "content").trim();
			if (content.isEmpty()) {
				return BackendServer.reply(0, "请输入内容", null);
			}
			JsonArray suggests = server.list("discoverSuggests");
			String seq = BackendServer.str(input, "seq");
			for (JsonElement e : suggests) {
				if (!seq.isEmpty() && seq.equals(BackendServer.str(e.getAsJsonObject(), "seq"))) {
					return BackendServer.reply(0, "请勿重复提交", null);
				}
			}
			int parentId = BackendServer.num(input, "parent_id", 0);
			JsonObject parent = parentId == 0 ? null : find(suggests, "suggest_id", String.valueOf(parentId));
			if (parentId != 0 && (parent == null || parent.get("member_id").getAsInt() != me)) {
				return BackendServer.reply(0, "该问题不存在", null);
			}
			JsonObject s = new JsonObject();
			s.addProperty("suggest_id", nextId(suggests, null, "suggest_id"));
			s.addProperty("member_id", me);
			s.addProperty("parent_id", parentId);
			s.addProperty("is_proc", 0);
			s.addProperty("content", content);
			// seconds since 1970, as text: the app reads it with Long.parseLong and formats it as seconds
			s.addProperty("create_time", String.valueOf(now()));
			s.addProperty("seq", seq);
			JsonArray imgs = new JsonArray();
			for (Map.Entry<String, String> f : server.uploads().entrySet()) {
				if (f.getKey().startsWith("attachs")) {
					JsonObject img = new JsonObject();
					img.addProperty("img_url", f.getValue());
					imgs.add(img);
				}
			}
			s.add("imgs", imgs);
			suggests.add(s);
			return BackendServer.reply(1, "提交成功，感谢您的反馈", suggestion(s));
		}
		case "getMySuggestList": {
			JsonArray mine = new JsonArray();
			JsonArray suggests = server.list("discoverSuggests");
			for (int i = suggests.size() - 1; i >= 0; i--) {
				JsonObject s = suggests.get(i).getAsJsonObject();
				if (s.get("member_id").getAsInt() == me && s.get("parent_id").getAsInt() == 0) {
					mine.add(suggestion(s));
				}
			}
			JsonArray page = paged(mine, input);
			return page.size() == 0 ? BackendServer.reply(0, "暂无数据", null) : BackendServer.reply(1, "", page);
		}
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ friend circle

	/** The user (owner of the page) with one page of the dynamics, newest first, as the screen reads them. */
	private String userPage(JsonObject owner, JsonArray dynamics, JsonObject input, int me, String base) {
		JsonArray newest = new JsonArray();
		for (int i = dynamics.size() - 1; i >= 0; i--) {
			newest.add(dynamics.get(i));
		}
		JsonArray page = paged(newest, input);
		if (page.size() == 0 && BackendServer.num(input, "page", 1) > 1) {
			return BackendServer.reply(0, "没有更多动态了", null);
		}
		JsonObject data = publicPerson(owner.get("userId").getAsInt(), base);
		JsonArray list = new JsonArray();
		for (JsonElement e : page) {
			list.add(dynamicOut(e.getAsJsonObject(), me, base));
		}
		data.add("dynamicList", list);
		return BackendServer.reply(1, "", data);
	}

	private JsonObject dynamicOut(JsonObject d, int me, String base) {
		JsonObject out = new JsonObject();
		int id = d.get("dynamicId").getAsInt();
		out.addProperty("dynamicId", id);
		out.addProperty("type", d.get("type").getAsInt());
		out.addProperty("content", BackendServer.str(d, "content"));
		out.addProperty("title", BackendServer.str(d, "title"));
		out.addProperty("relationId", BackendServer.num(d, "relationId", 0));
		out.addProperty("time", d.get("time").getAsLong());
		out.add("publishByWho", publicPerson(d.get("userId").getAsInt(), base));
		JsonArray photos = new JsonArray();
		for (JsonElement p : d.getAsJsonArray("photos")) {
			JsonObject image = new JsonObject();
			image.addProperty("image", url(base, p.getAsString()));
			photos.add(image);
		}
		out.add("photoUrl", photos);
		int support = 0;
		JsonArray goods = new JsonArray();
		for (JsonElement g : d.getAsJsonArray("goods")) {
			JsonObject good = new JsonObject();
			int by = g.getAsJsonObject().get("userId").getAsInt();
			support |= by == me ? 1 : 0;
			good.addProperty("goodOnId", id);
			good.add("goodByWho", publicPerson(by, base));
			good.addProperty("giveGoodTime", g.getAsJsonObject().get("time").getAsLong());
			goods.add(good);
		}
		out.add("goodList", goods);
		out.addProperty("isSupport", support);
		JsonArray comments = new JsonArray();
		for (JsonElement c : d.getAsJsonArray("comments")) {
			comments.add(comment(d, c.getAsJsonObject(), base));
		}
		out.add("commentsList", comments);
		return out;
	}

	private JsonObject comment(JsonObject d, JsonObject c, String base) {
		JsonObject out = new JsonObject();
		out.addProperty("commentId", c.get("commentId").getAsInt());
		out.addProperty("dynamicId", d.get("dynamicId").getAsInt());
		out.addProperty("comment", c.get("comment").getAsString());
		out.addProperty("commentTime", c.get("time").getAsLong());
		out.add("commentByWho", publicPerson(c.get("userId").getAsInt(), base));
		int on = BackendServer.num(c, "onUserId", 0);
		if (on > 0) {
			out.add("commentOnWho", publicPerson(on, base));
		}
		return out;
	}

	/** Comments by others on my dynamics, or replying to me, not yet read; marked read when {@code read}. */
	private JsonArray unread(int me, boolean read, String base) {
		JsonArray out = new JsonArray();
		for (JsonElement e : server.list("discoverDynamics")) {
			JsonObject d = e.getAsJsonObject();
			for (JsonElement ce : d.getAsJsonArray("comments")) {
				JsonObject c = ce.getAsJsonObject();
				boolean toMe = d.get("userId").getAsInt() == me || BackendServer.num(c, "onUserId", 0) == me;
				if (toMe && c.get("userId").getAsInt() != me && !c.get("read").getAsBoolean()) {
					out.add(comment(d, c, base));
					if (read) {
						c.addProperty("read", true);
					}
				}
			}
		}
		return out;
	}

	private JsonObject newDynamic(int userId, int type, int relationId, String content) {
		JsonObject d = new JsonObject();
		d.addProperty("dynamicId", nextId(server.list("discoverDynamics"), null, "dynamicId"));
		d.addProperty("userId", userId);
		d.addProperty("type", type);
		d.addProperty("relationId", relationId);
		d.addProperty("content", content);
		d.addProperty("time", now());
		d.add("photos", new JsonArray());
		d.add("goods", new JsonArray());
		d.add("comments", new JsonArray());
		d.add("reports", new JsonArray());
		return d;
	}

	/** The dynamic that the request's dynamicId and dynamicType (0 own post, 1 a share) name, or null. */
	private JsonObject dynamic(JsonObject input) {
		int id = BackendServer.num(input, "dynamicId", 0);
		int type = BackendServer.num(input, "dynamicType", 0);
		for (JsonElement e : server.list("discoverDynamics")) {
			JsonObject d = e.getAsJsonObject();
			if (d.get("dynamicId").getAsInt() == id && (d.get("type").getAsInt() == 0 ? 0 : 1) == type) {
				return d;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ people

	/** A stored user, or one of the other app users, or null. */
	private JsonObject person(int userId) {
		JsonObject u = server.findUser(userId);
		return u != null ? u : find(server.list("discoverPeople"), "userId", String.valueOf(userId));
	}

	private JsonObject personByTel(String tel) {
		JsonObject u = server.findUser(tel);
		return u != null ? u : find(server.list("discoverPeople"), "userTel", tel);
	}

	private JsonObject publicPerson(int userId, String base) {
		JsonObject u = person(userId);
		JsonObject out = u == null ? new JsonObject() : BackendServer.publicUser(u);
		out.addProperty("userId", userId);
		out.addProperty("userCode", base + "/files/card" + userId + ".png");
		return out;
	}

	private boolean isFriend(int a, int b) {
		for (JsonElement e : server.list("discoverFriends")) {
			JsonObject pair = e.getAsJsonObject();
			if (pair.get("userId").getAsInt() == a && pair.get("friendId").getAsInt() == b) {
				return true;
			}
		}
		return false;
	}

	/** Makes the two users friends of each other; the reason it can't, or null. */
	private String addFriend(int me, int friendId) {
		if (friendId == me) {
			return "不能添加自己为好友";
		}
		if (person(friendId) == null) {
			return "该用户不存在";
		}
		if (isFriend(me, friendId)) {
			return "对方已经是您的好友";
		}
		for (int[] pair : new int[][] {{me, friendId}, {friendId, me}}) {
			JsonObject p = new JsonObject();
			p.addProperty("userId", pair[0]);
			p.addProperty("friendId", pair[1]);
			server.list("discoverFriends").add(p);
		}
		return null;
	}

	// ------------------------------------------------------------------ helpers

	private void record(int userId, String kind, int shareType, int relationId) {
		JsonObject s = new JsonObject();
		s.addProperty("userId", userId);
		s.addProperty("kind", kind);
		s.addProperty("shareType", shareType);
		s.addProperty("relationId", relationId);
		server.list("discoverShares").add(s);
	}

	/** The experience a write earns, as the rules (discoverInvite.experience) give it. */
	private JsonObject experience(String what) {
		JsonObject data = new JsonObject();
		JsonObject rules = server.data("discoverInvite").getAsJsonObject("experience");
		data.addProperty("experience_num", BackendServer.num(rules, what, 0));
		return data;
	}

	private JsonObject suggestion(JsonObject s) {
		JsonObject out = s.deepCopy();
		out.remove("seq");
		JsonArray more = new JsonArray();
		for (JsonElement e : server.list("discoverSuggests")) {
			if (e.getAsJsonObject().get("parent_id").getAsInt() == s.get("suggest_id").getAsInt()) {
				JsonObject m = e.getAsJsonObject().deepCopy();
				m.remove("seq");
				more.add(m);
			}
		}
		out.add("more_suggest", more);
		return out;
	}

	/** The page that the app's page (from 1) and prePage name. */
	private static JsonArray paged(JsonArray list, JsonObject input) {
		int size = Math.max(BackendServer.num(input, "prePage", 10), 1);
		int from = (Math.max(BackendServer.num(input, "page", 1), 1) - 1) * size;
		JsonArray out = new JsonArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			out.add(list.get(i));
		}
		return out;
	}

	private static JsonObject find(JsonArray list, String field, String value) {
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** One more than the highest id of the list (or of its items' sub-list {@code inner}). */
	private static int nextId(JsonArray list, String inner, String field) {
		int max = 0;
		for (JsonElement e : list) {
			if (inner == null) {
				max = Math.max(max, e.getAsJsonObject().get(field).getAsInt());
			} else {
				for (JsonElement i : e.getAsJsonObject().getAsJsonArray(inner)) {
					max = Math.max(max, i.getAsJsonObject().get(field).getAsInt());
				}
			}
		}
		return max + 1;
	}

	private static String url(String base, String name) {
		return name.isEmpty() || name.startsWith("http") ? name : base + "/files/" + name;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
