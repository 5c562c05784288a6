// Stand-in for the app's own server: the actions of the personal centre: the Me tab, member pages, follows, medals, my posts, favourites, videos, coins, coupons,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MemberActions implements Actions {

	private final BackendServer server;
	/** Favourite questions of the Q&A list are deleted by -(QUESTION_FAV + question id). */
	private static final int QUESTION_FAV = 1000000;

	MemberActions(BackendServer server) {
		this.server = server;
		// The follows (member_id follows be_member_id) are the feed's "subscriptions" and this part's seeded
		// "memberSubscribes", read as one; each gets its id and notice setting; new follows go to "subscriptions".
		for (JsonElement e : follows(server)) {
			JsonObject s = e.getAsJsonObject();
			if (!s.has("subscribe_id")) {
				s.addProperty("subscribe_id", nextId(follows(server), "subscribe_id"));
				s.addProperty("receive_message", 1);
				s.addProperty("message_num", 0);
			}
		}
	}

	/** The follows, as both this part and the feed's (PostActions) read them. */
	static JsonArray follows(BackendServer server) {
		JsonArray all = new JsonArray();
		all.addAll(server.list("subscriptions"));
		all.addAll(server.list("memberSubscribes"));
		return all;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		switch (key) {
		case "User/getOtherUserInfo":
			return otherUserInfo(input, behavior, base);
		case "IOSNews/getMemberPostList":
			return list(signed(memberPosts(num(input, "member_id", 0), 0, base)), input);
		case "IOSAsk/getMemberQuestionList":
			return list(signed(memberQuestions(num(input, "member_id", 0), base)), input);
		case "User/getMemberBeSubscribeList":
			return fans(input, base);
		case "User/getMemberMedalList":
			return medals(input, base);
		case "User/getLevel":
			return level(input, behavior, base);
		case "Prize/getExchangeDescInfo":
			return server.list("coinTasks").size() == 0 ? reply(0, "暂无数据", null) : reply(1, "", server.list("coinTasks"));
		default:
			break;
		}
		JsonObject user = server.sessionUser(behavior);
		switch (key) {
		case "User/getMySubscribeList": case "User/addCancelSubscribe": case "User/changeSubscribeMessage":
		case "User/getExperienceRule": case "Post/getMyPost": case "Post/delMyPost": case "IOSNews/getMyPostDetail":
		case "Question/getMyQuestion": case "Question/delQuestion": case "IOSInfos/getPostList": case "IOSInfos/delPost":
		case "IOSInfos/getReplyList": case "IOSInfos/getReplyToMeList": case "MemberFav/getMyFavVideos":
		case "MemberFav/getMyFavPost": case "MemberFav/getMyFavQuestion": case "MemberFav/delMyFav":
		case "IOSInfos/getFavPostList": case "Post/getMyVideos": case "Qiniu/getPopularVideos":
		case "User/getCoinLog": case "User/sendGold": case "User/getMyDiscount":
			if (user == null) {
				return reply(-10, "请先登录", null);
			}
			break;
		default:
			return null;
		}
		int me = user.get("userId").getAsInt();
		switch (key) {
		case "User/getMySubscribeList":
			return mySubscribes(me, input, base);
		case "User/addCancelSubscribe":
			return toggleSubscribe(me, num(input, "be_member_id", 0));
		case "User/changeSubscribeMessage":
			return changeSubscribeMessage(me, num(input, "subscribe_id", 0));
		case "User/getExperienceRule":
			return experience(me, input);
		case "Post/getMyPost":
			return wrapped(memberPosts(me, 1, base), input);
		case "Post/getMyVideos":
			return wrapped(videos(memberPosts(me, 2, base)), input);
		case "Post/delMyPost":
			return deletePosts(me, str(input, "ids"));
		case "IOSNews/getMyPostDetail":
			return postDetail(me, num(input, "post_id", 0), base);
		case "Question/getMyQuestion":
			return wrapped(memberQuestions(me, base), input);
		case "Question/delQuestion":
			return deleteQuestions(me, str(input, "ids"));
		case "IOSInfos/getPostList":
			return list(tieZi(me, base), input);
		case "IOSInfos/delPost":
			return num(input, "post_type", 0) == 2 ? deleteQuestions(me, str(input, "relation_id"))
					: deletePosts(me, str(input, "relation_id"));
		case "IOSInfos/getReplyList":
			return list(replies(me, true, base), input);
		case "IOSInfos/getReplyToMeList":
			return list(replies(me, false, base), input);
		case "MemberFav/getMyFavVideos":
			return wrapped(videos(favourites(me, "video", base)), input);
		case "Qiniu/getPopularVideos":
			return wrapped(videos(liked(me, base)), input);
		case "MemberFav/getMyFavPost":
			return wrapped(favourites(me, "post", base), input);
		case "MemberFav/getMyFavQuestion":
			return wrapped(favourites(me, "question", base), input);
		case "IOSInfos/getFavPostList":
			return list(favTieZi(me, base), input);

		case "MemberFav/delMyFav":
			return deleteFavourites(me, str(input, "ids"));
		case "User/getCoinLog":
			return coinLog(me, input);
		case "User/sendGold":
			return sendGold(user, input);
		case "User/getMyDiscount":
			return myDiscounts(me, input, base);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ members and follows

	/** A member as the app's member pages read it: the user's own fields, or the seed's profile. */
	private JsonObject member(int id) {
		JsonObject out = new JsonObject();
		JsonObject profile = find(server.list("memberProfiles"), "member_id", id);
		if (profile != null) {
			for (java.util.Map.Entry<String, JsonElement> e : profile.entrySet()) {
				out.add(e.getKey(), e.getValue().deepCopy());
			}
		}
		JsonObject user = server.findUser(id);
		if (user != null) {
			out.addProperty("member_id", id);
			out.addProperty("member_name", str(user, "userName"));
			out.addProperty("member_avatar", str(user, "userAvatar"));
			out.add("userLevel", user.get("userLevel").deepCopy());
		}
		return out.size() == 0 ? null : out;
	}

	private String otherUserInfo(JsonObject input, JsonObject behavior, String base) {
		int id = num(input, "member_id", 0);
		JsonObject m = member(id);
		if (m == null) {
			return reply(0, "该用户不存在", null);
		}
		JsonObject user = server.sessionUser(behavior);
		int me = user == null ? 0 : user.get("userId").getAsInt();
		m.addProperty("member_avatar", picture(str(m, "member_avatar"), base));
		m.addProperty("medal_img_url", picture(str(m, "medal_img_url"), base));
		m.addProperty("post_num", memberPosts(id, 0, base).size());
		m.addProperty("subscribe_num", count("be_member_id", id));
		m.addProperty("my_subscribe_num", count("member_id", id));
		m.addProperty("has_subscribe", subscription(me, id) == null ? 0 : 1);
		int exp = num(m, "member_experience", 0);
		int next = nextLevelExperience(exp);
		m.addProperty("experience_percent", next <= 0 ? 1f : (float) exp / next);
		JsonObject profile = find(server.list("memberProfiles"), "member_id", id);
		if (profile != null && id != me) {
			profile.addProperty("view_num", num(profile, "view_num", 0) + 1);
		}
		return reply(1, "", m);
	}

	private int count(String field, int id) {
		int n = 0;
		for (JsonElement e : follows(server)) {
			if (num(e.getAsJsonObject(), field, 0) == id) {
				n++;
			}
		}
		return n;
	}

	private JsonObject subscription(int me, int be) {
		for (JsonElement e : follows(server)) {
			JsonObject s = e.getAsJsonObject();
			if (num(s, "member_id", 0) == me && num(s, "be_member_id", 0) == be) {
				return s;
			}
		}
		return null;
	}

	private String mySubscribes(int me, JsonObject input, String base) {
		JsonArray out = new JsonArray();
		for (JsonElement e : follows(server)) {
			JsonObject s = e.getAsJsonObject();
			if (num(s, "member_id", 0) != me) {
				continue;
			}
			JsonObject row = s.deepCopy();
			JsonObject m = member(num(s, "be_member_id", 0));
			row.addProperty("relation_id", num(s, "be_member_id", 0));
			row.addProperty("relation_type", 2);
			row.addProperty("member_name", str(m, "member_name"));
			row.addProperty("title", str(m, "member_name"));
			row.addProperty("member_avatar", picture(str(m, "member_avatar"), base));
			row.addProperty("medal_img_url", picture(str(m, "medal_img_url"), base));
			row.add("user_level", m.has("userLevel") ? m.get("userLevel") : new JsonArray());
			row.addProperty("be_subscribe_num", count("be_member_id", num(s, "be_member_id", 0)));
			row.addProperty("post_num", memberPosts(num(s, "be_member_id", 0), 0, base).size());
			out.add(row);
		}
		return list(out, input);
	}

	private String toggleSubscribe(int me, int be) {
		if (be == me) {
			return reply(0, "不能关注自己", null);
		}
		if (member(be) == null) {
			return reply(0, "该用户不存在", null);
		}
		JsonArray subs = server.list("subscriptions");
		JsonObject s = subscription(me, be);
		if (s != null) {
			if (!subs.remove(s)) {
				server.list("memberSubscribes").remove(s);
			}
			fansCount(be);
			return reply(1, "已取消关注", null);
		}
		s = new JsonObject();
		s.addProperty("subscribe_id", nextId(follows(server), "subscribe_id"));
		s.addProperty("member_id", me);
		s.addProperty("be_member_id", be);
		s.addProperty("receive_message", 1);
		s.addProperty("message_num", 0);
		subs.add(s);
		fansCount(be);
		return reply(1, "关注成功", null);
	}

	/** Keeps a user's fan count (getUserInfo's subscribe_num) in step with the follows. */
	private void fansCount(int id) {
		JsonObject user = server.findUser(id);
		if (user != null) {
			user.addProperty("subscribe_num", count("be_member_id", id));
		}
	}

	private String changeSubscribeMessage(int me, int subscribeId) {
		JsonObject s = find(follows(server), "subscribe_id", subscribeId);
		if (s == null || num(s, "member_id", 0) != me) {
			return reply(0, "关注不存在", null);
		}
		int receive = 1 - num(s, "receive_message", 0);
		s.addProperty("receive_message", receive);
		return reply(1, receive == 1 ? "已开启关注通知" : "已关闭关注通知", null);
	}

	private String fans(JsonObject input, String base) {
		int id = num(input, "be_member_id", 0);
		JsonArray out = new JsonArray();
		for (JsonElement e : follows(server)) {
			JsonObject s = e.getAsJsonObject();
			if (num(s, "be_member_id", 0) != id) {
				continue;
			}
			JsonObject m = member(num(s, "member_id", 0));
			JsonObject row = new JsonObject();
			row.addProperty("member_id", num(s, "member_id", 0));
			row.addProperty("member_name", str(m, "member_name"));
			row.addProperty("member_avatar", picture(str(m, "member_avatar"), base));
			row.add("member_level", m.has("userLevel") ? m.get("userLevel") : new JsonArray());
			out.add(row);
		}
		return list(out, input);
	}

	// ------------------------------------------------------------------ medals, experience, levels

	private String medals(JsonObject input, String base) {
		JsonObject m = member(num(input, "be_member_id", 0));
		if (m == null) {
			return reply(0, "该用户不存在", null);
		}
		JsonObject data = new JsonObject();
		JsonArray medals = new JsonArray();
		JsonArray owned = m.has("medals") ? m.getAsJsonArray("medals") : new JsonArray();
		for (JsonElement id : owned) {
			JsonObject medal = find(server.list("medals"), "medal_id", id.getAsInt());
			if (medal != null) {
				JsonObject row = medal.deepCopy();
				row.addProperty("medal_img_url", picture(str(medal, "medal_img_url"), base));
				medals.add(row);
			}
		}
		data.add("medal_list", medals);
		JsonArray pics = new JsonArray();
		for (JsonElement e : server.list("medalRules")) {
			JsonObject row = e.getAsJsonObject().deepCopy();
			row.addProperty("pic_url", picture(str(row, "pic_url"), base));
			pics.add(row);
		}
		data.add("pic_list", pics);
		return reply(1, "", data);
	}

	/** The experience needed for the next level above exp (0 when at the top). */
	private int nextLevelExperience(int exp) {
		for (JsonElement e : server.list("memberLevels")) {
			int need = num(e.getAsJsonObject(), "experience", 0);
			if (need > exp) {
				return need;
			}
		}
		return 0;
	}

	private JsonArray levelOf(int exp, boolean next) {
		JsonArray found = new JsonArray();
		for (JsonElement e : server.list("memberLevels")) {
			JsonObject l = e.getAsJsonObject();
			if (num(l, "experience", 0) <= exp) {
				found = l.getAsJsonArray("userLevel");
			} else {
				return next ? l.getAsJsonArray("userLevel") : found;
			}
		}
		return next ? new JsonArray() : found;
	}

	private String experience(int me, JsonObject input) {
		JsonObject m = member(me);
		int exp = num(m, "member_experience", 0);
		JsonObject info = new JsonObject();
		info.addProperty("member_id", me);
		info.addProperty("member_experience", exp);
		int next = nextLevelExperience(exp);
		info.addProperty("experience_to_next", next <= 0 ? 0 : next - exp);
		info.add("member_level", levelOf(exp, false));
		info.add("member_next_level", levelOf(exp, true));
		JsonArray logs = new JsonArray();
		for (JsonElement e : server.list("experienceLogs")) {
			if (num(e.getAsJsonObject(), "member_id", 0) == me) {
				logs.add(e);
			}
		}
		logs = pageOf(logs, input);
		JsonObject data = new JsonObject();
		data.add("member_info", info);
		data.add("experience_list", logs);
		data.add("experience_rule", server.list("experienceRules"));
		return reply(1, "", data);
	}

	/** The ranking by experience, with the logged-in member's experience and what the next level needs. */
	private String level(JsonObject input, JsonObject behavior, String base) {
		JsonObject data = new JsonObject();
		JsonObject user = server.sessionUser(behavior);
		if (user != null) {
			int exp = num(member(user.get("userId").getAsInt()), "member_experience", 0);
			int next = nextLevelExperience(exp);
			data.addProperty("userExp", String.valueOf(exp));
			data.addProperty("nextLevel", next <= 0 ? 0 : next - exp);
		}
		JsonObject rules = server.data("levelRule");
		data.addProperty("expRule", rules == null ? "" : str(rules, "expRule"));
		java.util.List<JsonObject> members = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : server.list("memberProfiles")) {
			members.add(member(num(e.getAsJsonObject(), "member_id", 0)));
		}
		members.sort((a, b) -> num(b, "member_experience", 0) - num(a, "member_experience", 0));
		JsonArray rows = new JsonArray();
		for (JsonObject m : members) {
			int exp = num(m, "member_experience", 0);
			JsonObject row = new JsonObject();
			row.addProperty("userId", num(m, "member_id", 0));
			row.addProperty("userRanking", rows.size() + 1);
			row.addProperty("userName", str(m, "member_name"));
			row.addProperty("userAvatar", picture(str(m, "member_avatar"), base));
			row.addProperty("userLevelName", levelName(exp));
			row.addProperty("userExp", String.valueOf(exp));
			row.add("userLevel", levelOf(exp, false));
			rows.add(row);
		}
		rows = pageOf(rows, input);
		if (rows.size() == 0) {
			return reply(0, "暂无数据", null);
		}
		data.add("levelList", rows);
		return reply(1, "", data);
	}

	private String levelName(int exp) {
		String name = "";
		for (JsonElement e : server.list("memberLevels")) {
			if (num(e.getAsJsonObject(), "experience", 0) <= exp) {
				name = str(e.getAsJsonObject(), "name");
			}
		}
		return name;
	}

	// ------------------------------------------------------------------ posts, questions, replies

	/** A member's posts, newest first; type 0 all, else the posts whose "media" is 1 photo-text or 2 video. */
	private JsonArray memberPosts(int memberId, int type, String base) {
		java.util.List<JsonObject> found = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : allPosts()) {
			JsonObject p = e.getAsJsonObject();
			if (num(p, "member_id", 0) == memberId && (type == 0 || num(p, "media", 1) == type)) {
				found.add(p);
			}
		}
		found.sort((a, b) -> str(b, "create_time").compareTo(str(a, "create_time")));
		JsonArray out = new JsonArray();
		for (JsonObject p : found) {
			out.add(postRow(p, base));
		}
		return out;
	}

	/** The posts or questions that show their author (a member's page leaves out the anonymous ones). */
	private static JsonArray signed(JsonArray posts) {
		JsonArray out = new JsonArray();
		for (JsonElement e : posts) {
			if (num(e.getAsJsonObject(), "isAnonymous", 0) == 0) {
				out.add(e);
			}
		}
		return out;
	}

	/** This part's posts and the feed's ("posts", kept by the posts part) in this part's shape. */
	private JsonArray allPosts() {
		JsonArray out = new JsonArray();
		out.addAll(server.list("memberPosts"));
		java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (JsonElement e : server.list("posts")) {
			JsonObject f = e.getAsJsonObject();
			JsonObject p = f.deepCopy();
			p.addProperty("post_id", num(f, "id", 0));
			p.addProperty("member_id", num(f, "userId", 0));
			int display = num(f, "display_type", 0);
			p.addProperty("media", num(f, "video_id", 0) > 0 || display == 13 || display == 16 ? 2 : 1);
			p.addProperty("title", str(f, "title"));
			p.addProperty("content", str(f, "content"));
			JsonArray pics = f.has("pics") ? f.getAsJsonArray("pics") : new JsonArray();
			p.addProperty("post_pic", pics.size() > 0 ? pics.get(0).getAsString() : "");
			p.addProperty("create_time", time.format(new java.util.Date(num(f, "postTime", 0) * 1000L)));
			p.addProperty("visitNum", num(f, "visitNum", 0));
			p.addProperty("supportCount", f.has("supporters") ? f.getAsJsonArray("supporters").size() : 0);
			p.addProperty("play_num", num(f, "play_num", 0));
			p.addProperty("cid", num(f, "cid", 0));
			p.add("liked_by", f.has("supporters") ? f.get("supporters") : new JsonArray());
			p.add("fav_by", f.has("favoriters") ? f.get("favoriters") : new JsonArray());
			out.add(p);
		}
		return out;
	}

	/** Deletes the member's own posts of either list. */
	private String deletePosts(int me, String ids) {
		int removed = 0;
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			int postId = Integer.parseInt(id.trim());
			JsonObject mine = find(server.list("memberPosts"), "post_id", postId);
			JsonObject feed = find(server.list("posts"), "id", postId);
			if (mine != null && num(mine, "member_id", 0) == me) {
				server.list("memberPosts").remove(mine);
				removed++;
			} else if (feed != null && num(feed, "userId", 0) == me) {
				server.list("posts").remove(feed);
				removed++;
			}
		}
		return removed == 0 ? reply(0, "删除失败", null) : reply(1, "删除成功", null);
	}

	/** A post with the names the feed's rows read. */
	private JsonObject postRow(JsonObject p, String base) {
		JsonObject row = p.deepCopy();
		row.remove("media");
		int id = num(p, "post_id", 0);
		JsonObject m = member(num(p, "member_id", 0));
		String pic = picture(str(p, "post_pic"), base);
		row.addProperty("id", id);
		row.addProperty("post_pic", pic);
		row.addProperty("pic_url", pic);
		row.addProperty("img_url", pic);
		row.addProperty("member_name", str(m, "member_name"));
		row.addProperty("userName", str(m, "member_name"));
		row.addProperty("member_avatar", picture(str(m, "member_avatar"), base));
		row.addProperty("userAvatar", picture(str(m, "member_avatar"), base));
		row.addProperty("postTimeFormat", str(p, "create_time"));
		row.addProperty("post_visit", num(p, "visitNum", 0));
		row.addProperty("post_replies", num(p, "replyCount", 0));
		if (!p.has("display_type")) {
			row.addProperty("display_type", num(p, "media", 1) == 2 ? 13 : 1);
		}
		return row;
	}

	/** A post of the member's for the editor (MyPostDetailBO), of either list. */
	private String postDetail(int me, int postId, String base) {
		JsonObject p = find(allPosts(), "post_id", postId);
		if (p == null) {
			return null;
		}
		if (num(p, "member_id", 0) != me) {
			return reply(0, "只能编辑自己的帖子", null);
		}
		JsonObject data = new JsonObject();
		data.addProperty("post_subject", str(p, "title"));
		data.addProperty("post_message", str(p, "content"));
		data.addProperty("post_isanonymous", num(p, "isAnonymous", num(p, "post_isanonymous", 0)));
		data.addProperty("cid", num(p, "cid", 0));
		data.addProperty("goods_price", num(p, "goods_price", 0));
		data.addProperty("goods_depreciation", str(p, "goods_depreciation"));
		data.addProperty("goods_area_id", num(p, "goods_area_id", 0));
		data.addProperty("goods_category", num(p, "goods_category", 0));
		data.addProperty("expire_days", num(p, "goods_expire_time", 0));
		JsonArray names = new JsonArray();
		if (p.has("pics")) {
			names = p.getAsJsonArray("pics");
		} else if (!str(p, "post_pic").isEmpty()) {
			names.add(str(p, "post_pic"));
		}
		JsonArray texts = p.has("pic_desc") ? p.getAsJsonArray("pic_desc") : new JsonArray();
		JsonArray pics = new JsonArray();
		for (int i = 0; i < names.size(); i++) {
			JsonObject pic = new JsonObject();
			pic.addProperty("post_pic", picture(names.get(i).getAsString(), base));
			pic.addProperty("post_pic_text", i < texts.size() ? texts.get(i).getAsString() : "");
			pics.add(pic);
		}
		data.add("pic_list", pics);
		return reply(1, "", data);
	}

	private JsonArray videos(JsonArray posts) {
		JsonArray out = new JsonArray();
		for (JsonElement e : posts) {
			JsonObject p = e.getAsJsonObject();
			JsonObject row = p.deepCopy();
			row.addProperty("relation_id", num(p, "post_id", 0));
			row.addProperty("thumbnailUrl", str(p, "post_pic"));
			out.add(row);
		}
		return out;
	}

	/** The videos that the member liked. */
	private JsonArray liked(int me, String base) {
		JsonArray out = new JsonArray();
		for (JsonElement e : allPosts()) {
			JsonObject p = e.getAsJsonObject();
			if (num(p, "media", 1) == 2 && p.has("liked_by") && p.getAsJsonArray("liked_by").contains(new com.google.gson.JsonPrimitive(me))) {
				out.add(postRow(p, base));
			}
		}
		return out;
	}

	private JsonArray memberQuestions(int memberId, String base) {
		java.util.List<JsonObject> found = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : allQuestions()) {
			if (num(e.getAsJsonObject(), "member_id", 0) == memberId) {
				found.add(e.getAsJsonObject());
			}
		}
		found.sort((a, b) -> str(b, "create_time").compareTo(str(a, "create_time")));
		JsonArray out = new JsonArray();
		for (JsonObject q : found) {
			out.add(questionRow(q, base));
		}
		return out;
	}

	/** This part's questions and the Q&A's ("questions", kept by the questions part) in this part's shape. */
	private JsonArray allQuestions() {
		JsonArray out = new JsonArray();
		out.addAll(server.list("memberQuestions"));
		java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (JsonElement e : server.list("questions")) {
			JsonObject f = e.getAsJsonObject();
			JsonObject q = new JsonObject();
			q.addProperty("id", num(f, "id", 0));
			q.addProperty("member_id", num(f, "userId", 0));
			q.addProperty("title", str(f, "title"));
			q.addProperty("content", str(f, "content"));
			q.addProperty("create_time", time.format(new java.util.Date(num(f, "postTime", 0) * 1000L)));
			int answers = 0;
			for (JsonElement a : server.list("answers")) {
				if (num(a.getAsJsonObject(), "questionId", 0) == num(f, "id", 0)) {
					answers++;
				}
			}
			q.addProperty("replyCount", answers);
			q.addProperty("visitNum", num(f, "visitNum", 0));
			q.addProperty("reward", str(f, "reward"));
			q.addProperty("questionState", num(f, "questionState", 0));
			q.addProperty("isAnonymous", num(f, "isAnonymous", 0));
			q.add("fav_by", f.has("favoriters") ? f.get("favoriters") : new JsonArray());
			out.add(q);
		}
		return out;
	}

	/** Deletes the member's own questions of either list. */
	private String deleteQuestions(int me, String ids) {
		int removed = 0;
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			int questionId = Integer.parseInt(id.trim());
			JsonObject mine = find(server.list("memberQuestions"), "id", questionId);
			JsonObject asked = find(server.list("questions"), "id", questionId);
			if (mine != null && num(mine, "member_id", 0) == me) {
				server.list("memberQuestions").remove(mine);
				removed++;
			} else if (asked != null && num(asked, "userId", 0) == me) {
				server.list("questions").remove(asked);
				removed++;
			}
		}
		return removed == 0 ? reply(0, "删除失败", null) : reply(1, "删除成功", null);
	}

	private JsonObject questionRow(JsonObject q, String base) {
		JsonObject row = q.deepCopy();
		JsonObject m = member(num(q, "member_id", 0));
		row.addProperty("userName", str(m, "member_name"));
		row.addProperty("userAvatar", picture(str(m, "member_avatar"), base));
		return row;
	}

	/** The older "my posts" list: the member's posts ("news") and questions ("question"), newest first. */
	private JsonArray tieZi(int me, String base) {
		java.util.List<JsonObject> rows = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : memberPosts(me, 0, base)) {
			rows.add(tieZiRow(e.getAsJsonObject()));
		}
		for (JsonElement e : memberQuestions(me, base)) {
			JsonObject q = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("id", num(q, "id", 0));
			row.addProperty("title", str(q, "title"));
			row.addProperty("content", str(q, "content"));
			row.addProperty("userName", str(q, "userName"));
			row.addProperty("userAvatar", str(q, "userAvatar"));
			row.addProperty("postDate", str(q, "create_time"));
			row.addProperty("visitNum", num(q, "visitNum", 0));
			row.addProperty("replyCount", num(q, "replyCount", 0));
			row.addProperty("type", "question");
			rows.add(row);
		}
		rows.sort((a, b) -> str(b, "postDate").compareTo(str(a, "postDate")));
		JsonArray out = new JsonArray();
		for (JsonObject row : rows) {
			out.add(row);
		}
		return out;
	}

	private JsonObject tieZiRow(JsonObject p) {
		JsonObject row = new JsonObject();
		row.addProperty("id", num(p, "post_id", 0));
		row.addProperty("title", str(p, "title"));
		row.addProperty("content", str(p, "content"));
		row.addProperty("thumbnailUrl", str(p, "post_pic"));
		row.addProperty("userName", str(p, "member_name"));
		row.addProperty("userAvatar", str(p, "member_avatar"));
		row.addProperty("postDate", str(p, "create_time"));
		row.addProperty("visitNum", num(p, "visitNum", 0));
		row.addProperty("replyCount", num(p, "replyCount", 0));
		row.addProperty("cid", num(p, "cid", 0));
		row.addProperty("type", "news");
		return row;
	}

	/** Replies the member wrote (mine) or replies of others to the member's posts. */
	private JsonArray replies(int me, boolean mine, String base) {
		JsonArray out = new JsonArray();
		JsonArray replies = server.list("memberReplies");
		for (int i = replies.size() - 1; i >= 0; i--) {
			JsonObject r = replies.get(i).getAsJsonObject();
			JsonObject p = find(allPosts(), "post_id", num(r, "post_id", 0));
			if (p == null) {
				continue;
			}
			boolean byMe = num(r, "member_id", 0) == me;
			boolean onMine = num(p, "member_id", 0) == me;
			if (mine ? !byMe : (byMe || !onMine)) {
				continue;
			}
			JsonObject row = tieZiRow(postRow(p, base));
			JsonObject author = member(num(r, "member_id", 0));
			row.addProperty("replyId", num(r, "replyId", 0));
			row.addProperty("replyDate", str(r, "replyDate"));
			row.addProperty("content", str(r, "content"));
			row.addProperty("userName", str(author, "member_name"));
			row.addProperty("userAvatar", picture(str(author, "member_avatar"), base));
			out.add(row);
		}
		return out;
	}

	// ------------------------------------------------------------------ favourites

	private JsonArray favourites(int me, String type, String base) {
		JsonArray out = new JsonArray();
		JsonArray favs = server.list("memberFavs");
		for (int i = favs.size() - 1; i >= 0; i--) {
			JsonObject f = favs.get(i).getAsJsonObject();
			if (num(f, "member_id", 0) != me || !type.equals(str(f, "fav_type"))) {
				continue;
			}
			JsonObject row;
			if (type.equals("question")) {
				JsonObject q = find(allQuestions(), "id", num(f, "relation_id", 0));
				row = q == null ? null : questionRow(q, base);
			} else {
				JsonObject p = find(allPosts(), "post_id", num(f, "relation_id", 0));
				row = p == null ? null : postRow(p, base);
			}
			if (row != null) {
				row.addProperty("fav_id", num(f, "fav_id", 0));
				out.add(row);
			}
		}
		if (type.equals("question")) {
			// The Q&A's questions keep their favourites themselves ("favoriters"); their fav_id is -(1000000 + id).
			for (JsonElement e : allQuestions()) {
				JsonObject q = e.getAsJsonObject();
				if (q.has("fav_by") && q.getAsJsonArray("fav_by").contains(new com.google.gson.JsonPrimitive(me))) {
					JsonObject row = questionRow(q, base);
					row.addProperty("fav_id", -(QUESTION_FAV + num(q, "id", 0)));
					out.add(row);
				}
			}
		} else {
			// The feed's posts keep their favourites themselves ("favoriters"); their fav_id is the post id, negative.
			for (JsonElement e : allPosts()) {
				JsonObject p = e.getAsJsonObject();
				boolean video = num(p, "media", 1) == 2;
				if (p.has("fav_by") && p.getAsJsonArray("fav_by").contains(new com.google.gson.JsonPrimitive(me)) && video == type.equals("video")) {
					JsonObject row = postRow(p, base);
					row.addProperty("fav_id", -num(p, "post_id", 0));
					out.add(row);
				}
			}
		}
		return out;
	}

	private JsonArray favTieZi(int me, String base) {
		JsonArray out = new JsonArray();
		for (JsonElement e : favourites(me, "post", base)) {
			out.add(tieZiRow(e.getAsJsonObject()));
		}
		return out;
	}

	// ------------------------------------------------------------------ coins and coupons

	private String coinLog(int me, JsonObject input) {
		JsonArray rows = new JsonArray();
		JsonArray logs = server.list("coinLogs");
		for (int i = logs.size() - 1; i >= 0; i--) {
			JsonObject l = logs.get(i).getAsJsonObject();
			if (num(l, "member_id", 0) == me) {
				JsonObject row = l.deepCopy();
				row.addProperty("date", str(l, "add_time").length() >= 10 ? str(l, "add_time").substring(0, 10) : str(l, "add_time"));
				row.addProperty("type", 2);
				JsonArray day = new JsonArray();
				day.add(row.deepCopy());
				row.add("list", day);
				rows.add(row);
			}
		}
		JsonObject data = new JsonObject();
		JsonObject give = server.data("coinGive");
		data.addProperty("gold_give_num", giftsLeft(me));
		data.addProperty("gold_give_desc", give == null ? "" : str(give, "gold_give_desc"));
		data.add("discountCoinList", pageOf(rows, input));
		return reply(1, "", data);
	}

	private static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	/** The gifts the member may still send today: the seed's daily number less today's gifts. */
	private int giftsLeft(int me) {
		JsonObject give = server.data("coinGive");
		int left = give == null ? 0 : num(give, "gold_give_num", 0);
		for (JsonElement e : server.list("coinLogs")) {
			JsonObject l = e.getAsJsonObject();
			if (num(l, "member_id", 0) == me && str(l, "gift_to").length() > 0 && str(l, "add_time").startsWith(today())) {
				left--;
			}
		}
		return Math.max(left, 0);
	}

	private String sendGold(JsonObject from, JsonObject input) {
		int gold = num(input, "gold", 0);
		String mobile = str(input, "member_mobile");
		JsonObject to = null;
		for (JsonElement e : server.list("users")) {
			if (str(e.getAsJsonObject(), "userTel").equals(mobile)) {
				to = e.getAsJsonObject();
			}
		}
		if (to == null) {
			return reply(0, "该手机号未注册", null);
		}
		if (to == from) {
			return reply(0, "不能赠送给自己", null);
		}
		int have = num(from, "discountCoin", 0);
		if (gold <= 0 || gold > have) {
			return reply(0, "惠币不足", null);
		}
		int me = from.get("userId").getAsInt();
		if (giftsLeft(me) <= 0) {
			return reply(0, "今天的赠送次数已用完", null);
		}
		from.addProperty("discountCoin", String.valueOf(have - gold));
		to.addProperty("discountCoin", String.valueOf(num(to, "discountCoin", 0) + gold));
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
		coinLogRow(me, "-" + gold, "赠送给" + str(to, "userName"), now).addProperty("gift_to", mobile);
		coinLogRow(to.get("userId").getAsInt(), "+" + gold, str(from, "userName") + "赠送：" + str(input, "message"), now);
		return reply(1, "赠送成功", null);
	}

	private JsonObject coinLogRow(int memberId, String num, String message, String time) {
		JsonArray logs = server.list("coinLogs");
		JsonObject row = new JsonObject();
		row.addProperty("id", nextId(logs, "id"));
		row.addProperty("member_id", memberId);
		row.addProperty("num", num);
		row.addProperty("message", message);
		row.addProperty("add_time", time);
		logs.add(row);
		return row;
	}

	/** The coupons, group-buys and activities the member joined ("orders" of types 1-3 of the deals part), newest first. */
	private String myDiscounts(int me, JsonObject input, String base) {
		JsonArray out = new JsonArray();
		JsonArray orders = server.list("orders");
		for (int i = orders.size() - 1; i >= 0; i--) {
			JsonObject o = orders.get(i).getAsJsonObject();
			int type = num(o, "type", 0);
			JsonObject deal = find(server.list("deals"), "id", num(o, "relationId", 0));
			if (num(o, "userId", 0) == me && type >= 1 && type <= 3 && deal != null) {
				JsonObject row = deal.deepCopy();
				row.addProperty("image", picture(str(deal, "image"), base));
				out.add(row);
			}
		}
		return list(out, input);
	}

	/** Deletes favourites: this part's by fav_id, a feed post's (negative id) from its favoriters. */
	private String deleteFavourites(int me, String ids) {
		StringBuilder own = new StringBuilder();
		int removed = 0;
		for (String id : ids.split(",")) {
			int favId = id.trim().isEmpty() ? 0 : Integer.parseInt(id.trim());
			JsonObject post = favId <= -QUESTION_FAV ? find(server.list("questions"), "id", -favId - QUESTION_FAV)
					: favId < 0 ? find(server.list("posts"), "id", -favId) : null;
			if (post != null && post.has("favoriters") && post.getAsJsonArray("favoriters").remove(new com.google.gson.JsonPrimitive(me))) {
				removed++;
			} else if (favId > 0) {
				own.append(favId).append(',');
			}
		}
		if (own.length() > 0 && delete("memberFavs", "fav_id", me, own.toString()).contains("\"resultId\":1")) {
			removed++;
		}
		return removed == 0 ? reply(0, "删除失败", null) : reply(1, "删除成功", null);
	}

	// ------------------------------------------------------------------ helpers

	private String delete(String listKey, String idField, int me, String ids) {
		JsonArray list = server.list(listKey);
		int removed = 0;
		for (String id : ids.split(",")) {
			JsonObject row = id.trim().isEmpty() ? null : find(list, idField, Integer.parseInt(id.trim()));
			if (row != null && num(row, "member_id", 0) == me) {
				list.remove(row);
				removed++;
			}
		}
		return removed == 0 ? reply(0, "删除失败", null) : reply(1, "删除成功", null);
	}

	/** One page of the rows (page from 1; pagesize or prePage), or "no data" when the page is empty. */
	private static String list(JsonArray rows, JsonObject input) {
		JsonArray page = pageOf(rows, input);
		return page.size() == 0 ? reply(0, "暂无数据", null) : reply(1, "", page);
	}

	/** The newer (v1) lists: one page of the rows under "list", or "no data" when the page is empty. */
	private static String wrapped(JsonArray rows, JsonObject input) {
		JsonArray page = pageOf(rows, input);
		if (page.size() == 0) {
			return reply(0, "暂无数据", null);
		}
		JsonObject data = new JsonObject();
		data.add("list", page);
		return reply(1, "", data);
	}

	private static JsonArray pageOf(JsonArray rows, JsonObject input) {
		JsonObject paging = input.deepCopy();
		if (!paging.has("pagesize")) {
			paging.addProperty("pagesize", num(input, "prePage", 10));
		}
		return BackendServer.page(rows, paging, 10);
	}

	private static JsonObject find(JsonArray list, String field, int id) {
		for (JsonElement e : list) {
			if (num(e.getAsJsonObject(), field, Integer.MIN_VALUE) == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int nextId(JsonArray list, String field) {
		int max = 0;
		for (JsonElement e : list) {
			max = Math.max(max, num(e.getAsJsonObject(), field, 0));
		}
		return max + 1;
	}

	private static String picture(String name, String base) {
		return name.isEmpty() || name.startsWith("http") ? name : base + "/files/" + name;
	}

	private static String reply(int resultId, String msg, JsonElement data) {
		return BackendServer.reply(resultId, msg, data);
	}

	private static String str(JsonObject o, String name) {
		return o == null ? "" : BackendServer.str(o, name);
	}

	private static int num(JsonObject o, String name, int otherwise) {
		return o == null ? otherwise : BackendServer.num(o, name, otherwise);
	}
}
