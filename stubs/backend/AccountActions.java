// Stand-in for the app's own server: the actions of the account screens: log in, register, passwords, settings, messages, private letters,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * State: "users" and "messages" (each message: id, userId, title, content, isRead, messageType, relationId, time,
 * fromUserId), "smsCodes" (codes sent: tel, kind register/forget, code, checked), "privateLetters" (conversations:
 * private_id, member_id, be_member_id, member_control, be_member_control, messages), "feedback".
 * Users may carry nameChanged (a nickname is changed once), notification (the four switches) and inviteUser.
 */
class AccountActions implements Actions {

	private static final int REGISTER_COIN = 20;
	private static final int INVITE_COIN = 10;

	private final BackendServer server;
	private final Random random = new Random();

	AccountActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		switch (key) {
		case "System/getRegisterSMS":
			return sendCode(plain(BackendServer.str(input, "tel")), "register");
		case "System/getFogetSMS":
			return sendCode(plain(BackendServer.str(input, "userName")), "forget");
		case "System/checkPhoneCode":
			return checkCode(plain(BackendServer.str(input, "tel")), "register", BackendServer.str(input, "verificationCode"));
		case "System/checkMessageCode":
			return checkCode(plain(BackendServer.str(input, "userName")), "forget", BackendServer.str(input, "verificationCode"));
		case "User/doUserRegister":
			return register(input);
		case "User/doInviteUserRegister":
			return invite(input);
		case "User/fogetPassWord":
			return resetPassword(input);
		case "Agreement/userPrivacy":
			return page("userPrivacy");
		default:
			break;
		}
		if (!isUserAction(key)) {
			return null;
		}
		JsonObject user = server.sessionUser(behavior);
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		switch (key) {
		case "User/updatePassWord":
			if (!BackendServer.str(user, "passWord").equals(BackendServer.str(input, "oldPwd"))) {
				return BackendServer.reply(0, "原密码错误", null);
			}
			user.addProperty("passWord", BackendServer.str(input, "userPwd"));
			return BackendServer.reply(1, "密码修改成功", null);
		case "User/checkUpdateMemberName":
			if (BackendServer.num(user, "nameChanged", 0) == 1) {
				return BackendServer.reply(0, "昵称只能修改一次", null);
			}
			return BackendServer.reply(1, "", null);
		case "User/updateMemberName":
			return rename(user, plain(BackendServer.str(input, "userName")));
		case "User/updateSign":
			user.addProperty("userSign", BackendServer.str(input, "userSign"));
			return BackendServer.reply(1, "修改成功", null);
		case "User/changeAvatar":
			if (server.uploads().isEmpty()) {
				return BackendServer.reply(0, "请选择头像", null);
			}
			user.addProperty("userAvatar", server.uploads().values().iterator().next());
			JsonObject avatar = new JsonObject();
			avatar.addProperty("userAvatar", BackendServer.str(user, "userAvatar"));
			return BackendServer.reply(1, "头像修改成功", avatar);
		case "User/getNotificationSetting":
			return BackendServer.reply(1, "", notification(user));
		case "User/setNotificationSetting":
			JsonObject setting = notification(user);
			for (String name : new String[] {"answer", "operate", "activity", "notification"}) {
				setting.addProperty(name, BackendServer.num(input, name, setting.get(name).getAsInt()));
			}
			user.add("notification", setting);
			return BackendServer.reply(1, "设置成功", null);
		case "System/getFeedback":
			if (BackendServer.str(input, "desc").trim().isEmpty()) {
				return BackendServer.reply(0, "请输入反馈内容", null);
			}
			JsonObject feedback = new JsonObject();
			feedback.addProperty("userId", userId(user));
			feedback.addProperty("desc", BackendServer.str(input, "desc"));
			feedback.addProperty("versionName", BackendServer.str(input, "versionName"));
			server.list("feedback").add(feedback);
			return BackendServer.reply(1, "感谢您的反馈", null);
		case "User/getMessageList":
		case "Message/getMyMessagelist":
			return messageList(user, input, key.startsWith("Message/"), base);
		case "User/changeMessageState":
			JsonObject message = message(user, BackendServer.num(input, "message_id", 0));
			if (message == null) {
				return BackendServer.reply(0, "消息不存在", null);
			}
			message.addProperty("isRead", 1);
			return BackendServer.reply(1, "", null);
		case "User/changeAllMessageState":
			for (JsonElement e : server.list("messages")) {
				if (e.getAsJsonObject().get("userId").getAsInt() == userId(user)) {
					e.getAsJsonObject().addProperty("isRead", 1);
				}
			}
			return BackendServer.reply(1, "已全部标为已读", null);
		case "Message/delMessage":
			return deleteMessages(user, BackendServer.str(input, "ids"));
		case "Message/replyMessage":
			return replyMessage(user, input);
		case "Private/getPrivateInfo":
			return privateInfo(user, input, base);
		case "Private/getPrivateMessageList":
			return privateMessages(user, input);
		case "Private/addPrivate":
			return addPrivate(user, input);
		case "Private/addRemovePrivateControl":
			return toggleControl(user, input);
		default:
			return null;
		}
	}

	private static boolean isUserAction(String key) {
		switch (key) {
		case "User/updatePassWord":
		case "User/checkUpdateMemberName":
		case "User/updateMemberName":
		case "User/updateSign":
		case "User/changeAvatar":
		case "User/getNotificationSetting":
		case "User/setNotificationSetting":
		case "System/getFeedback":
		case "User/getMessageList":
		case "Message/getMyMessagelist":
		case "User/changeMessageState":
		case "User/changeAllMessageState":
		case "Message/delMessage":
		case "Message/replyMessage":
		case "Private/getPrivateInfo":
		case "Private/getPrivateMessageList":
		case "Private/addPrivate":
		case "Private/addRemovePrivateControl":
			return true;
		default:
			return false;
		}
	}

	// ------------------------------------------------------------------ register and passwords

	/** Names and phones come URL-encoded (TencentTokenStore.encode). */
	private static String plain(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8").trim();
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return value.trim();
		}
	}

	private static int userId(JsonObject user) {
		return user.get("userId").getAsInt();
	}

	private JsonObject userByTel(String tel) {
		for (JsonElement e : server.list("users")) {
			if (BackendServer.str(e.getAsJsonObject(), "userTel").equals(tel)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject code(String tel, String kind) {
		for (JsonElement e : server.list("smsCodes")) {
			JsonObject c = e.getAsJsonObject();
			if (BackendServer.str(c, "tel").equals(tel) && BackendServer.str(c, "kind").equals(kind)) {
				return c;
			}
		}
		return null;
	}

	private String sendCode(String tel, String kind) {
		if (!tel.matches("1\\d{10}")) {
			return BackendServer.reply(0, "请输入正确的手机号", null);
		}
		boolean known = userByTel(tel) != null;
		if (kind.equals("register") && known) {
			return BackendServer.reply(0, "该手机号已注册", null);
		}
		if (kind.equals("forget") && !known) {
			return BackendServer.reply(0, "该手机号未注册", null);
		}
		JsonObject code = code(tel, kind);
		if (code == null) {
			code = new JsonObject();
			code.addProperty("tel", tel);
			code.addProperty("kind", kind);
			server.list("smsCodes").add(code);
		}
		code.addProperty("code", String.format("%06d", random.nextInt(1000000)));
		code.addProperty("checked", 0);
		return BackendServer.reply(1, "验证码已发送", null);
	}

	private String checkCode(String tel, String kind, String given) {
		JsonObject code = code(tel, kind);
		if (code == null || !BackendServer.str(code, "code").equals(given.trim())) {
			return BackendServer.reply(0, "验证码错误", null);
		}
		code.addProperty("checked", 1);
		return BackendServer.reply(1, "验证成功", null);
	}

	private String register(JsonObject input) {
		String tel = plain(BackendServer.str(input, "userTel"));
		String name = plain(BackendServer.str(input, "userName"));
		JsonObject code = code(tel, "register");
		if (code == null || !BackendServer.str(code, "code").equals(BackendServer.str(input, "verificationCode").trim())) {
			return BackendServer.reply(0, "验证码错误", null);
		}
		if (userByTel(tel) != null) {
			return BackendServer.reply(-1, "该手机号已注册", null);
		}
		if (name.isEmpty() || server.findUser(name) != null) {
			return BackendServer.reply(0, "该昵称已被使用", null);
		}
		int id = 0;
		for (JsonElement e : server.list("users")) {
			id = Math.max(id, userId(e.getAsJsonObject()));
		}
		JsonObject user = new JsonObject();
		user.addProperty("userId", id + 1);
		user.addProperty("userName", name);
		user.addProperty("passWord", BackendServer.str(input, "passWord"));
		user.addProperty("userTel", tel);
		user.addProperty("userLevelName", "莆田新人");
		user.addProperty("userAvatar", "");
		user.addProperty("userSign", "");
		user.addProperty("discountCoin", String.valueOf(REGISTER_COIN));
		user.addProperty("userRanking", 0);
		user.addProperty("receiveCoin", 0);
		JsonArray level = new JsonArray();
		JsonObject first = new JsonObject();
		first.addProperty("level", "1");
		level.add(first);
		user.add("userLevel", level);
		String inviter = plain(BackendServer.str(input, "inviteUser"));
		if (!inviter.isEmpty() && !inviter.equals(tel) && userByTel(inviter) != null) {
			reward(user, inviter);
		}
		server.list("users").add(user);
		server.list("smsCodes").remove(code);
		return BackendServer.reply(1, "注册成功，获得" + REGISTER_COIN + "个惠币", null);
	}

	/** The inviter (by phone) gets INVITE_COIN coins, once per new user. */
	private void reward(JsonObject user, String inviterTel) {
		JsonObject inviter = userByTel(inviterTel);
		user.addProperty("inviteUser", inviterTel);
		inviter.addProperty("discountCoin", String.valueOf(BackendServer.num(inviter, "discountCoin", 0) + INVITE_COIN));
	}

	private String invite(JsonObject input) {
		JsonObject user = server.findUser(plain(BackendServer.str(input, "userName")));
		String inviter = plain(BackendServer.str(input, "inviteUser"));
		if (user == null) {
			return BackendServer.reply(0, "用户不存在", null);
		}
		if (!BackendServer.str(user, "inviteUser").isEmpty()) {
			return BackendServer.reply(0, "已填写过邀请人", null);
		}
		if (inviter.equals(BackendServer.str(user, "userTel")) || userByTel(inviter) == null) {
			return BackendServer.reply(0, "邀请人不存在", null);
		}
		reward(user, inviter);
		return BackendServer.reply(1, "邀请成功", null);
	}

	/** A code sent with the reset is checked as registration's is; without one, the code must have been checked before. */
	private String resetPassword(JsonObject input) {
		String tel = plain(BackendServer.str(input, "userName"));
		String given = BackendServer.str(input, "verificationCode").trim();
		JsonObject code = code(tel, "forget");
		JsonObject user = userByTel(tel);
		if (code == null || (given.isEmpty() ? BackendServer.num(code, "checked", 0) != 1 : !BackendServer.str(code, "code").equals(given))
				|| user == null) {
			return BackendServer.reply(0, "请先验证手机号", null);
		}
		user.addProperty("passWord", BackendServer.str(input, "userPwd"));
		server.list("smsCodes").remove(code);
		return BackendServer.reply(1, "密码重置成功", null);
	}

	private String rename(JsonObject user, String name) {
		if (BackendServer.num(user, "nameChanged", 0) == 1) {
			return BackendServer.reply(0, "昵称只能修改一次", null);
		}
		JsonObject other = server.findUser(name);
		if (name.isEmpty() || (other != null && other != user)) {
			return BackendServer.reply(0, "该昵称已被使用", null);
		}
		user.addProperty("userName", name);
		user.addProperty("nameChanged", 1);
		return BackendServer.reply(1, "昵称修改成功", null);
	}

	private static JsonObject notification(JsonObject user) {
		JsonObject setting = new JsonObject();
		for (String name : new String[] {"answer", "operate", "activity", "notification"}) {
			setting.addProperty(name, 1);
		}
		if (user.has("notification")) {
			for (String name : new String[] {"answer", "operate", "activity", "notification"}) {
				setting.addProperty(name, BackendServer.num(user.getAsJsonObject("notification"), name, 1));
			}
		}
		return setting;
	}

	/** A page of the seed's "pages", as HTML with its characters outside ASCII written as references. */
	private String page(String name) {
		JsonObject pages = server.data("pages");
		if (pages == null || !pages.has(name)) {
			return BackendServer.reply(0, "暂无数据", null);
		}
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		for (char c : pages.get(name).getAsString().toCharArray()) {
			sb.append(c < 0x80 ? String.valueOf(c) : "&#" + (int) c + ";");
		}
		return sb.append("</body></html>").toString();
	}

	// ------------------------------------------------------------------ messages

	private JsonObject message(JsonObject user, int id) {
		for (JsonElement e : server.list("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("id").getAsInt() == id && m.get("userId").getAsInt() == userId(user)) {
				return m;
			}
		}
		return null;
	}

	/** The user's messages, newest first, as MessageBO (v0) or MyMsgBO (v1) reads them. */
	private String messageList(JsonObject user, JsonObject input, boolean v1, String base) {
		JsonArray mine = new JsonArray();
		JsonArray all = server.list("messages");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject m = all.get(i).getAsJsonObject();
			if (m.get("userId").getAsInt() != userId(user)) {
				continue;
			}
			JsonObject out = new JsonObject();
			out.addProperty("message_id", m.get("id").getAsInt());
			out.addProperty("messageType", BackendServer.num(m, "messageType", 0));
			out.addProperty("relationId", BackendServer.num(m, "relationId", 0));
			out.addProperty("messageTitle", BackendServer.str(m, "title"));
			out.addProperty("messageFormatTime", BackendServer.str(m, "time"));
			if (v1) {
				JsonObject from = server.findUser(BackendServer.num(m, "fromUserId", 0));
				out.addProperty("messageContent", BackendServer.str(m, "content"));
				out.addProperty("userName", from == null ? "系统消息" : BackendServer.str(from, "userName"));
				out.addProperty("userAvatar", from == null ? "" : BackendServer.str(from, "userAvatar"));
				out.addProperty("display_type", from == null ? 10 : 0);
				out.addProperty("cid", BackendServer.num(m, "cid", 0));
				out.addProperty("action_text", from == null ? "" : "回复");
			} else {
				out.addProperty("is_read", m.get("isRead").getAsInt());
				out.addProperty("messageImage", base + "/files/message_" + m.get("id").getAsInt() + ".png");
			}
			mine.add(out);
		}
		JsonObject paging = new JsonObject();
		paging.addProperty("page", BackendServer.num(input, "page", 1));
		paging.addProperty("pagesize", BackendServer.num(input, v1 ? "pagesize" : "prePage", 10));
		JsonArray page = BackendServer.page(mine, paging, 10);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无消息", null);
		}
		return BackendServer.reply(1, "", page);
	}

	private String deleteMessages(JsonObject user, String ids) {
		int removed = 0;
		for (String id : ids.split(",")) {
			JsonObject m = id.trim().matches("\\d+") ? message(user, Integer.parseInt(id.trim())) : null;
			if (m != null) {
				server.list("messages").remove(m);
				removed++;
			}
		}
		if (removed == 0) {
			return BackendServer.reply(0, "请选择要删除的消息", null);
		}
		return BackendServer.reply(1, "删除成功", null);
	}

	/** A reply goes to the sender of the message as a new unread message from this user. */
	private String replyMessage(JsonObject user, JsonObject input) {
		JsonObject m = message(user, BackendServer.num(input, "id", 0));
		String content = BackendServer.str(input, "content").trim();
		if (m == null || BackendServer.num(m, "fromUserId", 0) == 0) {
			return BackendServer.reply(0, "该消息不能回复", null);
		}
		if (content.isEmpty()) {
			return BackendServer.reply(0, "请输入回复内容", null);
		}
		int id = 0;
		for (JsonElement e : server.list("messages")) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("id", id + 1);
		reply.addProperty("userId", m.get("fromUserId").getAsInt());
		reply.addProperty("title", BackendServer.str(user, "userName") + "回复了你");
		reply.addProperty("content", content);
		reply.addProperty("isRead", 0);
		reply.addProperty("messageType", BackendServer.num(m, "messageType", 0));
		reply.addProperty("relationId", BackendServer.num(m, "relationId", 0));
		reply.addProperty("time", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		reply.addProperty("fromUserId", userId(user));
		server.list("messages").add(reply);
		return BackendServer.reply(1, "回复成功", null);
	}

	// ------------------------------------------------------------------ private letters

	private JsonObject letter(JsonObject user, int privateId, int otherId) {
		for (JsonElement e : server.list("privateLetters")) {
			JsonObject p = e.getAsJsonObject();
			int member = p.get("member_id").getAsInt(), beMember = p.get("be_member_id").getAsInt();
			if (member != userId(user) && beMember != userId(user)) {
				continue;
			}
			if (p.get("private_id").getAsInt() == privateId
					|| (otherId > 0 && (member == otherId || beMember == otherId))) {
				return p;
			}
		}
		return null;
	}

	private static JsonObject memberInfo(JsonObject user) {
		JsonObject info = new JsonObject();
		info.addProperty("member_id", userId(user));
		info.addProperty("member_avatar", BackendServer.str(user, "userAvatar"));
		info.addProperty("member_name", BackendServer.str(user, "userName"));
		return info;
	}

	/** The letters before message_id (all when 0), the last pagesize of them, as PrivateLetterBO.MessageBO. */
	private static JsonArray letterMessages(JsonObject letter, int before, int size) {
		JsonArray older = new JsonArray();
		for (JsonElement e : letter.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (before <= 0 || m.get("message_id").getAsInt() < before) {
				JsonObject out = new JsonObject();
				out.addProperty("message_id", m.get("message_id").getAsInt());
				out.addProperty("position", m.get("from").getAsInt() == letter.get("be_member_id").getAsInt() ? 2 : 1);
				out.addProperty("message", BackendServer.str(m, "message"));
				out.addProperty("create_time", BackendServer.str(m, "create_time"));
				older.add(out);
			}
		}
		JsonArray last = new JsonArray();
		for (int i = Math.max(0, older.size() - size); i < older.size(); i++) {
			last.add(older.get(i));
		}
		return last;
	}

	private String privateInfo(JsonObject user, JsonObject input, String base) {
		int otherId = BackendServer.num(input, "be_member_id", 0);
		JsonObject letter = letter(user, BackendServer.num(input, "private_id", 0), otherId);
		if (letter == null) {
			JsonObject other = server.findUser(otherId);
			if (other == null || otherId == userId(user)) {
				return BackendServer.reply(0, "该会话不存在", null);
			}
			int id = 0;
			for (JsonElement e : server.list("privateLetters")) {
				id = Math.max(id, e.getAsJsonObject().get("private_id").getAsInt());
			}
			letter = new JsonObject();
			letter.addProperty("private_id", id + 1);
			letter.addProperty("member_id", userId(user));
			letter.addProperty("be_member_id", otherId);
			letter.addProperty("member_control", 0);
			letter.addProperty("be_member_control", 0);
			letter.add("messages", new JsonArray());
			server.list("privateLetters").add(letter);
		}
		JsonObject out = new JsonObject();
		for (String name : new String[] {"private_id", "member_id", "be_member_id", "member_control", "be_member_control"}) {
			out.add(name, letter.get(name));
		}
		out.add("member_info", memberInfo(server.findUser(letter.get("member_id").getAsInt())));
		out.add("be_member_info", memberInfo(server.findUser(letter.get("be_member_id").getAsInt())));
		out.add("message_list", letterMessages(letter, 0, BackendServer.num(input, "pagesize", 10)));
		return BackendServer.reply(1, "", out);
	}

	private String privateMessages(JsonObject user, JsonObject input) {
		JsonObject letter = letter(user, BackendServer.num(input, "private_id", 0), 0);
		if (letter == null) {
			return BackendServer.reply(0, "该会话不存在", null);
		}
		JsonArray page = letterMessages(letter, BackendServer.num(input, "message_id", 0), BackendServer.num(input, "pagesize", 10));
		if (page.size() == 0) {
			return BackendServer.reply(0, "没有更多消息了", null);
		}
		return BackendServer.reply(1, "", page);
	}

	private String addPrivate(JsonObject user, JsonObject input) {
		JsonObject letter = letter(user, BackendServer.num(input, "private_id", 0), 0);
		String text = BackendServer.str(input, "message").trim();
		if (letter == null) {
			return BackendServer.reply(0, "该会话不存在", null);
		}
		boolean isMember = letter.get("member_id").getAsInt() == userId(user);
		if (BackendServer.num(letter, isMember ? "be_member_control" : "member_control", 0) == 1) {
			return BackendServer.reply(0, "对方已将你加入黑名单", null);
		}
		if (text.isEmpty()) {
			return BackendServer.reply(0, "不能发送空消息！", null);
		}
		int id = 0;
		for (JsonElement p : server.list("privateLetters")) {
			for (JsonElement e : p.getAsJsonObject().getAsJsonArray("messages")) {
				id = Math.max(id, e.getAsJsonObject().get("message_id").getAsInt());
			}
		}
		JsonObject m = new JsonObject();
		m.addProperty("message_id", id + 1);
		m.addProperty("from", userId(user));
		m.addProperty("message", text);
		m.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		letter.getAsJsonArray("messages").add(m);
		return BackendServer.reply(1, "发送成功", null);
	}

	/** The user's own flag: 1 = the other side is on this user's blacklist. */
	private String toggleControl(JsonObject user, JsonObject input) {
		JsonObject letter = letter(user, BackendServer.num(input, "private_id", 0), 0);
		if (letter == null) {
			return BackendServer.reply(0, "该会话不存在", null);
		}
		String flag = letter.get("member_id").getAsInt() == userId(user) ? "member_control" : "be_member_control";
		boolean blocked = BackendServer.num(letter, flag, 0) == 1;
		letter.addProperty(flag, blocked ? 0 : 1);
		return BackendServer.reply(1, blocked ? "已移出黑名单" : "已加入黑名单", null);
	}
}
