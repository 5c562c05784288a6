// Stand-in for the app's own server: the actions of the questions and answers, and short videos,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Questions ("questions": asker, reward in coins, state 0 open / 1 solved, visits, pictures, the users who
 * favourited it), their answers ("answers": the users who liked each, the accepted flag, the thread of follow-up
 * questions and answers), the default reward ("questionConfig"), and short-video uploads ("videoUploads": the key and
 * token handed out, then the uploaded video, which becomes a video post of "posts").
 * A reward is paid from the asker's discountCoin when the question is posted and goes to the answerer when an
 * answer is accepted. An answer, a follow-up and an accepted answer earn the experience of their rules
 * (BackendServer.experience).
 */
class QuestionActions implements Actions {

	private final BackendServer server;

	QuestionActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		JsonObject user = server.sessionUser(behavior);
		if (key.equals("Question/getQuestionList") || key.equals("IOSAsk/getQuestionList")) {
			return questionList(input, base);
		} else if (key.equals("Question/getQuestionDetail") || key.equals("IOSAsk/getQuestionDetail")) {
			return questionDetail(input, user, base);
		} else if (key.equals("Answer/getAnswerList") || key.equals("IOSAsk/getAnswerList")) {
			return answerList(input, user, base);
		} else if (key.equals("IOSAsk/getAnswerDetail")) {
			return answerDetail(input, user, base);
		} else if (key.equals("Qiniu/upload")) {
			return uploadVideo(base);
		}
		if (!(key.equals("IOSAsk/postQuestion") || key.equals("IOSAsk/postAskOrAnswer") || key.equals("IOSAsk/zanAnswer")
				|| key.equals("IOSAsk/isFavorites") || key.equals("IOSAsk/adoptAnswer") || key.equals("Post/getUploadToken"))) {
			return null;
		}
		if (user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		int userId = user.get("userId").getAsInt();
		if (key.equals("IOSAsk/postQuestion")) {
			return postQuestion(input, user);
		} else if (key.equals("IOSAsk/postAskOrAnswer")) {
			return postAskOrAnswer(input, userId);
		} else if (key.equals("IOSAsk/zanAnswer")) {
			JsonObject answer = answer(BackendServer.num(input, "answerId", 0));
			if (answer == null) {
				return BackendServer.reply(0, "回答不存在", null);
			}
			if (contains(answer.getAsJsonArray("supporters"), userId)) {
				return BackendServer.reply(0, "您已经赞过了", null);
			}
			answer.getAsJsonArray("supporters").add(new JsonPrimitive(userId));
			return BackendServer.reply(1, "点赞成功", null);
		} else if (key.equals("IOSAsk/isFavorites")) {
			JsonObject question = question(BackendServer.num(input, "questionId", 0));
			if (question == null) {
				return BackendServer.reply(0, "问题不存在", null);
			}
			JsonArray favoriters = question.getAsJsonArray("favoriters");
			boolean on = !remove(favoriters, userId);
			if (on) {
				favoriters.add(new JsonPrimitive(userId));
			}
			JsonObject data = new JsonObject();
			data.addProperty("is_favorites", on ? 1 : -1);
			return BackendServer.reply(1, on ? "收藏成功" : "取消收藏", data);
		} else if (key.equals("IOSAsk/adoptAnswer")) {
			return adoptAnswer(input, userId);
		}
		return uploadToken(input, user);
	}

	// ------------------------------------------------------------------ questions

	/** Filtered by keyword and status (-1 all, 0 open, 1 solved), sorted by sortId (1 hot, 3 reward, else newest), paged. */
	private String questionList(JsonObject input, String base) {
		String keyword = BackendServer.str(input, "keyword").trim();
		int status = BackendServer.num(input, "status", -1);
		final int sortId = BackendServer.num(input, "sortId", 0);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("questions")) {
			JsonObject q = e.getAsJsonObject();
			if ((status == -1 || q.get("questionState").getAsInt() == status) && (keyword.isEmpty()
					|| BackendServer.str(q, "title").contains(keyword) || BackendServer.str(q, "content").contains(keyword))) {
				found.add(q);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				if (sortId == 1) {
					int c = Integer.compare(heat(b), heat(a));
					if (c != 0) {
						return c;
					}
				} else if (sortId == 3) {
					int c = Integer.compare(b.get("reward").getAsInt(), a.get("reward").getAsInt());
					if (c != 0) {
						return c;
					}
				}
				return Long.compare(b.get("postTime").getAsLong(), a.get("postTime").getAsLong());
			}
		});
		JsonArray rows = new JsonArray();
		for (JsonObject q : found) {
			rows.add(questionRow(q, base));
		}
		JsonObject paging = input.deepCopy();
		if (!input.has("pagesize")) {
			paging.add("pagesize", input.get("prePage"));
		}
		JsonArray page = BackendServer.page(rows, paging, 10);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无数据", null);
		}
		if (BackendServer.num(input, "new_version", 0) != 1) {
			return BackendServer.reply(1, "", page);
		}
		JsonObject data = new JsonObject();
		data.add("question_list", page);
		data.addProperty("default_gold", server.data("questionConfig").get("default_gold").getAsInt());
		return BackendServer.reply(1, "", data);
	}

	private int heat(JsonObject q) {
		return q.get("visitNum").getAsInt() + 10 * answersOf(q.get("id").getAsInt()).size();
	}

	/** A visit counts: the stored visitNum goes up by one. */
	private String questionDetail(JsonObject input, JsonObject user, String base) {
		JsonObject q = question(BackendServer.num(input, "question_id", BackendServer.num(input, "questionId", 0)));
		if (q == null) {
			return BackendServer.reply(0, "问题不存在", null);
		}
		q.addProperty("visitNum", q.get("visitNum").getAsInt() + 1);
		JsonObject d = questionRow(q, base);
		int userId = user == null ? 0 : user.get("userId").getAsInt();
		d.addProperty("userId", q.get("userId").getAsInt());
		d.addProperty("reward", q.get("reward").getAsInt());
		d.addProperty("is_favorites", contains(q.getAsJsonArray("favoriters"), userId) ? 1 : -1);
		int had = 0;
		for (JsonObject a : answersOf(q.get("id").getAsInt())) {
			if (a.get("userId").getAsInt() == userId) {
				had = a.get("answerId").getAsInt();
			}
		}
		d.addProperty("is_answer", had > 0 ? 1 : 0);
		d.addProperty("had_answer_id", had);
		d.add("pic_list", pics(q, base));
		addAskerCounts(d, q.get("userId").getAsInt());
		d.addProperty("shareTitle", BackendServer.str(q, "title"));
		d.addProperty("shareText", BackendServer.str(q, "content"));
		d.addProperty("shareImg", base + "/files/question_share.png");
		d.addProperty("link_url", base + "/pages/question.html?id=" + q.get("id").getAsInt());
		return BackendServer.reply(1, "", d);
	}

	/** Title and reward are required; the reward must be covered by the asker's coins, and is paid out of them. */
	private String postQuestion(JsonObject input, JsonObject user) {
		String title = BackendServer.str(input, "title").trim();
		if (title.isEmpty()) {
			return BackendServer.reply(0, "请输入问题标题", null);
		}
		int rewards = BackendServer.num(input, "rewards", 0);
		int coins = BackendServer.num(user, "discountCoin", 0);
		if (rewards < 0 || rewards > coins) {
			return BackendServer.reply(0, "惠币不足", null);
		}
		user.addProperty("discountCoin", String.valueOf(coins - rewards));
		int id = 1;
		for (JsonElement e : server.list("questions")) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
		}
		JsonObject q = new JsonObject();
		q.addProperty("id", id);
		q.addProperty("title", title);
		q.addProperty("content", BackendServer.str(input, "content"));
		q.addProperty("userId", user.get("userId").getAsInt());
		q.addProperty("postTime", now());
		q.addProperty("reward", rewards);
		q.addProperty("questionState", 0);
		q.addProperty("visitNum", 0);
		q.addProperty("isAnonymous", BackendServer.num(input, "isAnonymous", 0));
		q.add("pics", uploadedNames());
		q.add("favoriters", new JsonArray());
		server.list("questions").add(q);
		return BackendServer.reply(1, "提问成功", null);
	}

	// ------------------------------------------------------------------ answers

	private String answerList(JsonObject input, JsonObject user, String base) {
		int questionId = BackendServer.num(input, "question_id", BackendServer.num(input, "questionId", 0));
		if (question(questionId) == null) {
			return BackendServer.reply(0, "问题不存在", null);
		}
		int userId = user == null ? 0 : user.get("userId").getAsInt();
		JsonArray rows = new JsonArray();
		int floor = 0;
		for (JsonObject a : answersOf(questionId)) {
			JsonObject r = answerRow(a, userId, base);
			r.addProperty("floor", ++floor);
			JsonObject tags = new JsonObject();
			JsonArray list = new JsonArray();
			for (JsonElement t : a.getAsJsonArray("thread")) {
				JsonObject tag = new JsonObject();
				tag.addProperty("userId", t.getAsJsonObject().get("userId").getAsInt());
				tag.addProperty("content", BackendServer.str(t.getAsJsonObject(), "content"));
				list.add(tag);
			}
			tags.addProperty("answer_tag_count", list.size());
			tags.add("answer_tag_list", list);
			r.add("answer_tag_data", tags);
			rows.add(r);
		}
		JsonArray page = BackendServer.page(rows, input, 10);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无回答", null);
		}
		return BackendServer.reply(1, "", page);
	}

	/** One answer with its question, as a one-element array; answersList is the answer, then its thread. */
	private String answerDetail(JsonObject input, JsonObject user, String base) {
		JsonObject a = answer(BackendServer.num(input, "answerId", 0));
		if (a == null) {
			return BackendServer.reply(0, "回答不存在", null);
		}
		JsonObject q = question(a.get("questionId").getAsInt());
		int userId = user == null ? 0 : user.get("userId").getAsInt();
		JsonObject d = questionRow(q, base);
		d.addProperty("userId", q.get("userId").getAsInt());
		d.addProperty("reward", q.get("reward").getAsInt());
		d.add("pic_list", pics(q, base));
		JsonArray pics = q.getAsJsonArray("pics");
		if (pics.size() > 0) {
			d.addProperty("questionPhoto", base + "/files/" + pics.get(0).getAsString());
		}
		addAskerCounts(d, q.get("userId").getAsInt());
		JsonArray authors = new JsonArray();
		authors.add(new JsonPrimitive(String.valueOf(a.get("userId").getAsInt())));
		d.add("answerAuthoridList", authors);
		JsonArray list = new JsonArray();
		list.add(answerRow(a, userId, base));
		for (JsonElement t : a.getAsJsonArray("thread")) {
			list.add(answerRow(t.getAsJsonObject(), userId, base));
		}
		d.add("answersList", list);
		JsonArray out = new JsonArray();
		out.add(d);
		return BackendServer.reply(1, "", out);
	}

	/**
	 * Without answerId: a new answer to an open question (not by its asker). With answerId: a follow-up in that
	 * answer's thread, by the asker or the answerer only. Content or a picture is needed.
	 */
	private String postAskOrAnswer(JsonObject input, int userId) {
		String content = BackendServer.str(input, "content").trim();
		JsonArray pics = uploadedNames();
		if (content.isEmpty() && pics.size() == 0) {
			return BackendServer.reply(0, "不能发送空信息！", null);
		}
		int answerId = BackendServer.num(input, "answerId", -1);
		if (answerId > 0) {
			JsonObject a = answer(answerId);
			if (a == null) {
				return BackendServer.reply(0, "回答不存在", null);
			}
			JsonObject q = question(a.get("questionId").getAsInt());
			if (userId != a.get("userId").getAsInt() && userId != q.get("userId").getAsInt()) {
				return BackendServer.reply(0, "只有提问者和回答者可以追问追答", null);
			}
			JsonObject t = new JsonObject();
			t.addProperty("userId", userId);
			t.addProperty("content", content);
			t.addProperty("postTime", now());
			t.add("pics", pics);
			a.getAsJsonArray("thread").add(t);
			JsonObject result = server.experience(userId, "followUp");
			result.addProperty("answer_id", answerId);
			return BackendServer.reply(1, userId == q.get("userId").getAsInt() ? "追问成功" : "追答成功", result);
		}
		JsonObject q = question(BackendServer.num(input, "questionId", 0));
		if (q == null) {
			return BackendServer.reply(0, "问题不存在", null);
		}
		if (q.get("userId").getAsInt() == userId) {
			return BackendServer.reply(0, "不能回答自己的问题", null);
		}
		if (q.get("questionState").getAsInt() != 0) {
			return BackendServer.reply(0, "问题已解决", null);
		}
		int id = 1;
		for (JsonElement e : server.list("answers")) {
			id = Math.max(id, e.getAsJsonObject().get("answerId").getAsInt() + 1);
		}
		JsonObject a = new JsonObject();
		a.addProperty("answerId", id);
		a.addProperty("questionId", q.get("id").getAsInt());
		a.addProperty("userId", userId);
		a.addProperty("content", content);
		a.addProperty("postTime", now());
		a.add("supporters", new JsonArray());
		a.addProperty("isAccept", 0);
		a.add("pics", pics);
		a.add("thread", new JsonArray());
		server.list("answers").add(a);
		JsonObject result = server.experience(userId, "answer");
		result.addProperty("answer_id", id);
		return BackendServer.reply(1, "回答成功", result);
	}

	/** Only the asker, once per question: the answer is accepted, the question solved, the reward paid to the answerer. */
	private String adoptAnswer(JsonObject input, int userId) {
		JsonObject a = answer(BackendServer.num(input, "answerId", 0));
		if (a == null) {
			return BackendServer.reply(0, "回答不存在", null);
		}
		JsonObject q = question(a.get("questionId").getAsInt());
		if (q.get("userId").getAsInt() != userId) {
			return BackendServer.reply(0, "只有提问者可以采纳回答", null);
		}
		if (q.get("questionState").getAsInt() != 0) {
			return BackendServer.reply(0, "该问题已采纳过回答", null);
		}
		a.addProperty("isAccept", 1);
		q.addProperty("questionState", 1);
		JsonObject answerer = server.findUser(a.get("userId").getAsInt());
		if (answerer != null) {
			answerer.addProperty("discountCoin", String.valueOf(BackendServer.num(answerer, "discountCoin", 0) + q.get("reward").getAsInt()));
		}
		server.experience(a.get("userId").getAsInt(), "adopt");
		return BackendServer.reply(1, "采纳成功", null);
	}

	// ------------------------------------------------------------------ short videos

	/** PostGetUploadToken {title, file = the cover}: a key and a token for one upload of the video. */
	private String uploadToken(JsonObject input, JsonObject user) {
		String cover = server.uploads().get("file");
		JsonObject up = new JsonObject();
		up.addProperty("key", "video_" + UUID.randomUUID().toString().substring(0, 8) + ".mp4");
		up.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		up.addProperty("title", BackendServer.str(input, "title"));
		up.addProperty("userId", user.get("userId").getAsInt());
		up.addProperty("cover", cover == null ? "" : cover.substring(cover.lastIndexOf('/') + 1));
		server.list("videoUploads").add(up);
		JsonObject data = new JsonObject();
		data.addProperty("key", up.get("key").getAsString());
		data.addProperty("token", up.get("token").getAsString());
		return BackendServer.reply(1, "", data);
	}

	/**
	 * The uploader's form {token, key, file}, the file stored under its key: a key handed out and not used yet
	 * (the key is the upload's credential here); the video becomes a video post.
	 */
	private String uploadVideo(String base) {
		String file = server.uploads().get("file");
		JsonObject up = null;
		for (JsonElement e : server.list("videoUploads")) {
			JsonObject u = e.getAsJsonObject();
			// Only the key ties the file to an upload: the token handed out with it is never
			// checked, and a key already used is refused. Qiniu's form upload, unlike this stub,
			// rejects a request without a valid upload token.
			if (file != null && file.endsWith("_" + u.get("key").getAsString()) && !u.has("video")) {
				up = u;
			}
		}
		if (up == null || file == null) {
			return BackendServer.reply(0, "上传凭证无效", null);
		}
		up.addProperty("video", file);
		JsonArray posts = server.list("posts");
		int id = 1;
		int videoId = 1;
		for (JsonElement e : posts) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
			videoId = Math.max(videoId, BackendServer.num(e.getAsJsonObject(), "video_id", 0) + 1);
		}
		JsonObject p = new JsonObject();
		p.addProperty("id", id);
		p.addProperty("cid", 7);
		p.addProperty("display_type", 13);
		p.addProperty("title", up.get("title").getAsString());
		p.addProperty("content", up.get("title").getAsString());
		p.addProperty("userId", up.get("userId").getAsInt());
		p.addProperty("postTime", now());
		p.addProperty("visitNum", 0);
		JsonArray pics = new JsonArray();
		if (!up.get("cover").getAsString().isEmpty()) {
			pics.add(up.get("cover"));
		}
		p.add("pics", pics);
		p.add("supporters", new JsonArray());
		p.add("favoriters", new JsonArray());
		p.addProperty("group_id", 0);
		p.addProperty("video_id", videoId);
		p.addProperty("key_name", file);
		p.addProperty("play_num", 0);
		p.addProperty("is_old", 0);
		p.addProperty("vote_id", 0);
		p.addProperty("isAnonymous", 0);
		posts.add(p);
		JsonObject data = new JsonObject();
		data.addProperty("key", up.get("key").getAsString());
		return BackendServer.reply(1, "上传成功", data);
	}

	// ------------------------------------------------------------------ helpers

	/** A question as a list row (QuestionBO). */
	private JsonObject questionRow(JsonObject q, String base) {
		JsonObject r = new JsonObject();
		int askerId = q.get("userId").getAsInt();
		JsonObject asker = server.findUser(askerId);
		r.addProperty("id", q.get("id").getAsInt());
		r.addProperty("title", BackendServer.str(q, "title"));
		r.addProperty("content", BackendServer.str(q, "content"));
		r.addProperty("userName", BackendServer.str(asker, "userName"));
		r.addProperty("userAvatar", base + "/files/avatar_" + askerId + ".png");
		r.addProperty("question_isanonymous", q.get("isAnonymous").getAsInt());
		r.addProperty("is_admin", 0);
		r.addProperty("is_fans", 0);
		r.addProperty("questionState", q.get("questionState").getAsInt());
		r.addProperty("reward", String.valueOf(q.get("reward").getAsInt()));
		r.addProperty("postTime", q.get("postTime").getAsLong());
		r.addProperty("create_time", time(q.get("postTime").getAsLong()));
		r.addProperty("replyCount", answersOf(q.get("id").getAsInt()).size());
		r.addProperty("visitNum", q.get("visitNum").getAsInt());
		r.addProperty("question_visitable", 1);
		return r;
	}

	/** An answer, or one entry of its thread, as the answer models read it. */
	private JsonObject answerRow(JsonObject a, int userId, String base) {
		JsonObject r = new JsonObject();
		int authorId = a.get("userId").getAsInt();
		JsonObject author = server.findUser(authorId);
		if (a.has("answerId")) {
			r.addProperty("answerId", a.get("answerId").getAsInt());
			r.addProperty("goodCount", a.getAsJsonArray("supporters").size());
			r.addProperty("isZan", contains(a.getAsJsonArray("supporters"), userId) ? 1 : 0);
			r.addProperty("isAccept", a.get("isAccept").getAsInt());
		}
		r.addProperty("userId", authorId);
		r.addProperty("member_id", authorId);
		r.addProperty("userName", BackendServer.str(author, "userName"));
		r.addProperty("userAvatar", base + "/files/avatar_" + authorId + ".png");
		r.add("userLevel", author != null && author.has("userLevel") ? author.get("userLevel") : new JsonArray());
		r.addProperty("content", BackendServer.str(a, "content"));
		r.addProperty("answerTime", a.get("postTime").getAsInt());
		r.addProperty("create_time", time(a.get("postTime").getAsLong()));
		JsonArray pics = a.has("pics") ? a.getAsJsonArray("pics") : new JsonArray();
		r.addProperty("has_pic", pics.size() > 0 ? 1 : 0);
		if (pics.size() > 0) {
			r.addProperty("img_url", base + "/files/" + pics.get(0).getAsString());
		}
		return r;
	}

	private JsonArray pics(JsonObject q, String base) {
		JsonArray out = new JsonArray();
		for (JsonElement e : q.getAsJsonArray("pics")) {
			JsonObject pic = new JsonObject();
			pic.addProperty("pic_url", base + "/files/" + e.getAsString());
			pic.addProperty("pic_width", 480);
			pic.addProperty("pic_height", 800);
			pic.addProperty("module", 999);
			out.add(pic);
		}
		return out;
	}

	private void addAskerCounts(JsonObject d, int askerId) {
		int asked = 0;
		int accepted = 0;
		for (JsonElement e : server.list("questions")) {
			JsonObject q = e.getAsJsonObject();
			if (q.get("userId").getAsInt() == askerId) {
				asked++;
				accepted += q.get("questionState").getAsInt() == 1 ? 1 : 0;
			}
		}
		d.addProperty("totalAskQuestionCount", asked);
		d.addProperty("totalAcceptCount", accepted);
	}

	/** The stored names of this request's uploaded files (attachs0..n), in order. */
	private JsonArray uploadedNames() {
		JsonArray out = new JsonArray();
		for (String url : server.uploads().values()) {
			out.add(new JsonPrimitive(url.substring(url.lastIndexOf('/') + 1)));
		}
		return out;
	}

	JsonObject question(int id) {
		for (JsonElement e : server.list("questions")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	JsonObject answer(int answerId) {
		for (JsonElement e : server.list("answers")) {
			if (e.getAsJsonObject().get("answerId").getAsInt() == answerId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The answers of a question, accepted first, then oldest first. */
	private List<JsonObject> answersOf(int questionId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("answers")) {
			if (e.getAsJsonObject().get("questionId").getAsInt() == questionId) {
				out.add(e.getAsJsonObject());
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = Integer.compare(b.get("isAccept").getAsInt(), a.get("isAccept").getAsInt());
				return c != 0 ? c : Long.compare(a.get("postTime").getAsLong(), b.get("postTime").getAsLong());
			}
		});
		return out;
	}

	private static boolean contains(JsonArray ids, int userId) {
		for (JsonElement e : ids) {
			if (e.getAsInt() == userId) {
				return true;
			}
		}
		return false;
	}

	private static boolean remove(JsonArray ids, int userId) {
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).getAsInt() == userId) {
				ids.remove(i);
				return true;
			}
		}
		return false;
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}
}
