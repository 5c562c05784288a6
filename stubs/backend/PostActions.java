// Stand-in for the app's own server: the actions of the post screens: the feed, a post and its replies, publishing, vote campaigns, search,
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

/**
 * Posts ("posts": authors, pictures, the ids of the users who liked or favourited each), their replies ("postReplies",
 * each with its floor's thread), topics ("postGroups"), follows (MemberActions.follows: member_id follows be_member_id),
 * reports ("reports") and the second-hand pickers ("categoryArea").
 */
class PostActions implements Actions {

	private final BackendServer server;

	PostActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		JsonObject user = server.sessionUser(behavior);
		if (key.equals("Post/getPostList")) {
			return postList(input, user, base, "pagesize");
		} else if (key.equals("IOSNews/getNewsList")) {
			return postList(input, user, base, "prePage");
		} else if (key.equals("Post/getPostGroupList") || key.equals("IOSNews/getPostGroup")) {
			return groupList(input, user, base);
		} else if (key.equals("Post/getPostDetail") || key.equals("IOSNews/getNewsDetail")) {
			return detail(input, user, base);
		} else if (key.equals("IOSNews/getNewsReplyList")) {
			return replyList(input, user, base);
		} else if (key.equals("IOSNews/getPostSupportList")) {
			return supportList(input, base);
		} else if (key.equals("Post/addPlayNum")) {
			JsonObject post = post(BackendServer.num(input, "video_id", 0), "video_id");
			if (post == null) {
				return BackendServer.reply(0, "视频不存在", null);
			}
			post.addProperty("play_num", post.get("play_num").getAsInt() + 1);
			return BackendServer.reply(1, "", null);
		} else if (key.equals("IOSNews/getCategoryAreaList")) {
			return BackendServer.reply(1, "", server.data("categoryArea"));
		} else if (key.equals("Discovery/reportDynamic") && !input.has("dynamicId")) {
			// a friend-circle dynamic (by dynamicId) is reported to the circle's own state
			return report(input, user);
		} else if (key.equals("IOSNews/getVoteInfo")) {
			return voteInfo(input, user, base);
		} else if (key.equals("IOSNews/getVotePostList") || key.equals("IOSNews/reviewVotePostList")) {
			return votePostList(input, user, base, key.equals("IOSNews/reviewVotePostList"));
		} else if (key.equals("IOSNews/getPostVoteRank")) {
			return voteRank(input, user);
		} else if (key.equals("IOSNews/getPostVoteRule")) {
			JsonObject vote = vote(BackendServer.num(input, "vote_id", 0));
			if (vote == null) {
				return BackendServer.reply(0, "活动不存在", null);
			}
			JsonObject data = new JsonObject();
			data.addProperty("vote_name", vote.get("vote_name").getAsString());
			JsonArray pics = new JsonArray();
			for (JsonElement e : vote.getAsJsonArray("rule_pics")) {
				JsonObject pic = e.getAsJsonObject().deepCopy();
				pic.addProperty("pic_url", base + "/files/" + pic.get("pic_url").getAsString());
				pics.add(pic);
			}
			data.add("pic_list", pics);
			return BackendServer.reply(1, "", data);
		}
		if (key.equals("IOSNews/zanNews") || key.equals("IOSNews/isFavorites")
				|| key.equals("IOSNews/replyNews") || key.equals("IOSNews/replyThread") || key.equals("Post/supportPostThread")
				|| key.equals("IOSNews/postPicture") || key.equals("IOSNews/postNews") || key.equals("IOSNews/joinVote")
				|| key.equals("IOSNews/editPost")) {
			if (user == null) {
				return BackendServer.reply(-10, "请先登录", null);
			}
		} else {
			return null;
		}
		int userId = user.get("userId").getAsInt();
		if (key.equals("IOSNews/zanNews")) {
			JsonObject post = post(BackendServer.num(input, "newsId", 0), "id");
			if (post == null) {
				return BackendServer.reply(0, "帖子不存在", null);
			}
			boolean on = toggle(post.getAsJsonArray("supporters"), userId);
			return BackendServer.reply(1, on ? "点赞成功" : "取消点赞", null);
		} else if (key.equals("IOSNews/isFavorites")) {
			JsonObject post = post(BackendServer.num(input, "newsId", BackendServer.num(input, "post_id", 0)), "id");
			if (post == null) {
				return BackendServer.reply(0, "帖子不存在", null);
			}
			boolean on = toggle(post.getAsJsonArray("favoriters"), userId);
			JsonObject data = new JsonObject();
			data.addProperty("is_favorites", on ? 1 : -1);
			return BackendServer.reply(1, on ? "收藏成功" : "取消收藏", data);
		} else if (key.equals("IOSNews/replyNews")) {
			return replyNews(input, user, base);
		} else if (key.equals("IOSNews/replyThread")) {
			return replyThread(input, user);
		} else if (key.equals("Post/supportPostThread")) {
			JsonObject reply = reply(BackendServer.num(input, "id", 0));
			if (reply == null) {
				return BackendServer.reply(0, "回复不存在", null);
			}
			boolean on = toggle(reply.getAsJsonArray("supporters"), userId);
			return BackendServer.reply(1, on ? "点赞成功" : "取消点赞", null);
		} else if (key.equals("IOSNews/postPicture")) {
			if (server.uploads().isEmpty()) {
				return BackendServer.reply(0, "没有收到图片", null);
			}
			JsonObject data = new JsonObject();
			data.addProperty("image", server.uploads().values().iterator().next());
			return BackendServer.reply(1, "", data);
		} else if (key.equals("IOSNews/joinVote")) {
			return joinVote(input, userId);
		} else if (key.equals("IOSNews/editPost")) {
			// the post where getMyPostDetail (MemberActions) finds it: the member part's "memberPosts", then the feed's
			int postId = BackendServer.num(input, "post_id", 0);
			JsonObject p = null;
			for (JsonElement e : server.list("memberPosts")) {
				if (p == null && BackendServer.num(e.getAsJsonObject(), "post_id", 0) == postId) {
					p = e.getAsJsonObject();
				}
			}
			p = p == null ? post(postId, "id") : p;
			if (p == null || BackendServer.num(p, "userId", BackendServer.num(p, "member_id", 0)) != userId) {
				return BackendServer.reply(0, "只能编辑自己的帖子", null);
			}
			return editPost(p, input);
		} else {
			return postNews(input, user);
		}
	}

	/** editPost {post_id, cid, post_subject, post_message, post_isanonymous, pic_desc, image_info, goods_...}. */
	private String editPost(JsonObject p, JsonObject input) {
		String title = BackendServer.str(input, "post_subject").trim();
		if (title.isEmpty() && BackendServer.str(input, "post_message").trim().isEmpty()) {
			return BackendServer.reply(0, "请输入标题或内容", null);
		}
		p.addProperty("title", title);
		p.addProperty("content", BackendServer.str(input, "post_message").trim());
		p.addProperty("isAnonymous", BackendServer.num(input, "post_isanonymous", 0));
		p.addProperty("cid", BackendServer.num(input, "cid", BackendServer.num(p, "cid", 0)));
		JsonArray pics = new JsonArray();
		for (String url : BackendServer.str(input, "image_info").split("#")) {
			if (!url.isEmpty()) {
				pics.add(new JsonPrimitive(url.substring(url.lastIndexOf('/') + 1)));
			}
		}
		p.add("pics", pics);
		if (p.has("post_pic")) {
			p.addProperty("post_pic", pics.size() > 0 ? pics.get(0).getAsString() : "");
		}
		if (input.has("pic_desc") && input.get("pic_desc").isJsonArray()) {
			p.add("pic_desc", input.get("pic_desc"));
		}
		for (String f : new String[] {"goods_price", "goods_category", "goods_area_id"}) {
			if (input.has(f)) {
				p.addProperty(f, BackendServer.num(input, f, 0));
			}
		}
		if (input.has("expire_days")) {
			p.addProperty("goods_expire_time", BackendServer.num(input, "expire_days", 0));
		}
		if (input.has("goods_depreciation")) {
			p.addProperty("goods_depreciation", BackendServer.str(input, "goods_depreciation"));
		}
		return BackendServer.reply(1, "修改成功", null);
	}

	// ------------------------------------------------------------------ vote campaigns

	/** A campaign's current round: its info and the first page of its entries (the last page after a new entry). */
	private String voteInfo(JsonObject input, JsonObject user, String base) {
		JsonObject vote = vote(BackendServer.num(input, "vote_id", 0));
		if (vote == null) {
			return BackendServer.reply(0, "活动不存在", null);
		}
		JsonObject round = round(vote, vote.get("current_round").getAsInt());
		JsonObject info = new JsonObject();
		for (String f : new String[] {"vote_id", "vote_name", "vote_rules", "pop_title", "pop_text", "pop_subject", "post_type"}) {
			info.add(f, vote.get(f));
		}
		info.addProperty("pop_logo", base + "/files/" + vote.get("pop_logo").getAsString());
		for (String f : new String[] {"round_id", "round_name", "round_index", "round_sort"}) {
			info.add(f, round.get(f));
		}
		List<JsonObject> notes = notes(round.get("round_id").getAsInt(), "");
		int votes = 0;
		for (JsonObject n : notes) {
			votes += n.getAsJsonArray("voters").size();
		}
		info.addProperty("vote_num", String.valueOf(votes));
		int pages = Math.max(1, (notes.size() + 9) / 10);
		JsonObject paging = new JsonObject();
		paging.addProperty("page", BackendServer.num(input, "last_page", 0) == 1 ? pages : 1);
		paging.addProperty("pagesize", 10);
		JsonObject data = new JsonObject();
		data.add("vote_info", info);
		data.addProperty("page", paging.get("page").getAsInt());
		data.addProperty("pages", pages);
		data.add("vote_note_list", BackendServer.page(noteRows(notes, user, base), paging, 10));
		return BackendServer.reply(1, "", data);
	}

	/** The entries of a round (a review: of the round before it), by entry number, filtered by the keyword. */
	private String votePostList(JsonObject input, JsonObject user, String base, boolean review) {
		JsonObject vote = vote(BackendServer.num(input, "vote_id", 0));
		if (vote == null) {
			return BackendServer.reply(0, "活动不存在", null);
		}
		int roundId = BackendServer.num(input, "round_id", vote.get("current_round").getAsInt());
		if (review) {
			JsonObject previous = null;
			for (JsonElement e : vote.getAsJsonArray("rounds")) {
				if (e.getAsJsonObject().get("round_sort").getAsInt() == round(vote, roundId).get("round_sort").getAsInt() - 1) {
					previous = e.getAsJsonObject();
				}
			}
			if (previous == null) {
				return BackendServer.reply(0, "没有上一轮", null);
			}
			roundId = previous.get("round_id").getAsInt();
		}
		JsonObject paging = input.deepCopy();
		paging.add("pagesize", input.get("prePage"));
		JsonArray page = BackendServer.page(noteRows(notes(roundId, BackendServer.str(input, "keyword").trim()), user, base), paging, 10);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无作品", null);
		}
		JsonObject data = new JsonObject();
		data.add("vote_note_list", page);
		return BackendServer.reply(1, "", data);
	}

	/** Entries of the current round (or the last one) by votes, most first; the session user's own entry apart. */
	private String voteRank(JsonObject input, JsonObject user) {
		JsonObject vote = vote(BackendServer.num(input, "vote_id", 0));
		if (vote == null) {
			return BackendServer.reply(0, "活动不存在", null);
		}
		int roundId = vote.get("current_round").getAsInt();
		if (BackendServer.num(input, "is_last_round", 0) == 1) {
			for (JsonElement e : vote.getAsJsonArray("rounds")) {
				if (e.getAsJsonObject().get("round_sort").getAsInt() == round(vote, roundId).get("round_sort").getAsInt() - 1) {
					roundId = e.getAsJsonObject().get("round_id").getAsInt();
				}
			}
		}
		List<JsonObject> notes = notes(roundId, "");
		Collections.sort(notes, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.getAsJsonArray("voters").size() - a.getAsJsonArray("voters").size();
			}
		});
		String keyword = BackendServer.str(input, "keyword").trim();
		JsonArray ranks = new JsonArray();
		JsonObject mine = null;
		for (int i = 0; i < notes.size(); i++) {
			JsonObject n = notes.get(i);
			int authorId = post(n.get("post_id").getAsInt(), "id").get("userId").getAsInt();
			JsonObject r = new JsonObject();
			r.addProperty("rank", i + 1);
			r.addProperty("note_index", n.get("note_index").getAsInt());
			r.addProperty("current_num", n.getAsJsonArray("voters").size());
			r.addProperty("member_name", BackendServer.str(server.findUser(authorId), "userName"));
			r.addProperty("isSelf", user != null && user.get("userId").getAsInt() == authorId);
			if (user != null && user.get("userId").getAsInt() == authorId && mine == null) {
				mine = r;
			}
			if (keyword.isEmpty() || String.valueOf(n.get("note_index").getAsInt()).equals(keyword)
					|| r.get("member_name").getAsString().contains(keyword)) {
				ranks.add(r);
			}
		}
		JsonObject paging = input.deepCopy();
		paging.add("pagesize", input.get("prePage"));
		JsonObject data = new JsonObject();
		if (mine != null) {
			data.add("member_rank_info", mine);
		}
		data.add("rank_list", BackendServer.page(ranks, paging, 10));
		return BackendServer.reply(1, "", data);
	}

	/** One vote a user an entry, only in the campaign's current round. */
	private String joinVote(JsonObject input, int userId) {
		JsonObject vote = vote(BackendServer.num(input, "vote_id", 0));
		JsonObject note = null;
		for (JsonElement e : server.list("voteNotes")) {
			if (e.getAsJsonObject().get("note_id").getAsInt() == BackendServer.num(input, "note_id", 0)) {
				note = e.getAsJsonObject();
			}
		}
		if (vote == null || note == null) {
			return BackendServer.reply(0, "作品不存在", null);
		}
		if (note.get("round_id").getAsInt() != vote.get("current_round").getAsInt()) {
			return BackendServer.reply(0, "本轮投票已结束", null);
		}
		if (contains(note.getAsJsonArray("voters"), userId)) {
			return BackendServer.reply(0, "对不起，您已经投票过", null);
		}
		note.getAsJsonArray("voters").add(new JsonPrimitive(userId));
		return BackendServer.reply(1, "投票成功", null);
	}

	private JsonObject vote(int voteId) {
		for (JsonElement e : server.list("votes")) {
			if (e.getAsJsonObject().get("vote_id").getAsInt() == voteId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject round(JsonObject vote, int roundId) {
		for (JsonElement e : vote.getAsJsonArray("rounds")) {
			if (e.getAsJsonObject().get("round_id").getAsInt() == roundId) {
				return e.getAsJsonObject();
			}
		}
		return vote.getAsJsonArray("rounds").get(0).getAsJsonObject();
	}

	private List<JsonObject> notes(int roundId, String keyword) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("voteNotes")) {
			JsonObject n = e.getAsJsonObject();
			if (n.get("round_id").getAsInt() == roundId && (keyword.isEmpty()
					|| BackendServer.str(post(n.get("post_id").getAsInt(), "id"), "title").contains(keyword)
					|| String.valueOf(n.get("note_index").getAsInt()).equals(keyword))) {
				out.add(n);
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return a.get("note_index").getAsInt() - b.get("note_index").getAsInt();
			}
		});
		return out;
	}

	/** Entries as ShowPutianCampaignBO rows. */
	private JsonArray noteRows(List<JsonObject> notes, JsonObject user, String base) {
		JsonArray out = new JsonArray();
		for (JsonObject n : notes) {
			JsonObject p = post(n.get("post_id").getAsInt(), "id");
			JsonObject r = new JsonObject();
			for (String f : new String[] {"note_id", "vote_id", "post_id", "note_index", "is_review_post"}) {
				r.add(f, n.get(f));
			}
			r.addProperty("vote_num", n.getAsJsonArray("voters").size());
			r.addProperty("vote_pre_num", preVotes(n));
			r.addProperty("note_status", BackendServer.num(n, "note_status", 1));
			r.addProperty("is_vote", user != null && contains(n.getAsJsonArray("voters"), user.get("userId").getAsInt()) ? 1 : 0);
			r.addProperty("post_subject", BackendServer.str(p, "title"));
			r.addProperty("seq", BackendServer.str(p, "seq"));
			r.addProperty("member_id", p.get("userId").getAsInt());
			r.addProperty("member_name", BackendServer.str(server.findUser(p.get("userId").getAsInt()), "userName"));
			r.addProperty("member_avatar", base + "/files/avatar_" + p.get("userId").getAsInt() + ".png");
			r.addProperty("thumbnailUrl", p.getAsJsonArray("pics").size() > 0 ? base + "/files/" + p.getAsJsonArray("pics").get(0).getAsString() : "");
			out.add(r);
		}
		return out;
	}

	/** The votes the entry's post had in the round before its campaign's current one (what a review shows). */
	private int preVotes(JsonObject n) {
		JsonObject vote = vote(n.get("vote_id").getAsInt());
		int sort = round(vote, vote.get("current_round").getAsInt()).get("round_sort").getAsInt();
		int votes = 0;
		for (JsonElement e : server.list("voteNotes")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("vote_id").equals(n.get("vote_id")) && o.get("post_id").equals(n.get("post_id"))
					&& round(vote, o.get("round_id").getAsInt()).get("round_sort").getAsInt() == sort - 1) {
				votes += o.getAsJsonArray("voters").size();
			}
		}
		return votes;
	}

	// ------------------------------------------------------------------ reads

	/** cid 1 推荐: every post; 6 关注: the posts of the users the session user follows; 7 视频: video posts; else that category. */
	private String postList(JsonObject input, JsonObject user, String base, String sizeField) {
		int cid = BackendServer.num(input, "cid", 0);
		int groupId = BackendServer.num(input, "group_id", 0);
		if (cid == 6 && user == null) {
			return BackendServer.reply(-10, "请先登录", null);
		}
		String keyword = BackendServer.str(input, "keyword").trim();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("posts")) {
			JsonObject p = e.getAsJsonObject();
			int type = p.get("display_type").getAsInt();
			boolean match;
			if (groupId > 0) {
				match = p.get("group_id").getAsInt() == groupId;
			} else if (cid == 1 || cid == 0) {
				match = true;
			} else if (cid == 6) {
				match = follows(user.get("userId").getAsInt(), p.get("userId").getAsInt());
			} else if (cid == 7) {
				match = type == 13 || type == 16;
			} else {
				match = p.get("cid").getAsInt() == cid;
			}
			if (match && (keyword.isEmpty() || BackendServer.str(p, "title").contains(keyword)
					|| BackendServer.str(p, "content").contains(keyword))) {
				found.add(p);
			}
		}
		// sortId: 1 (or none) newest published, 3 latest reply, 2 most visited
		final int sortId = BackendServer.num(input, "sortId", 1);
		Collections.sort(newestFirst(found), new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return sortId == 2 ? b.get("visitNum").getAsInt() - a.get("visitNum").getAsInt()
						: sortId == 3 ? Long.compare(lastReply(b), lastReply(a)) : 0;
			}
		});
		JsonArray rows = rows(found, user, base);
		JsonObject paging = input.deepCopy();
		paging.add("pagesize", input.get(sizeField));
		JsonArray page = BackendServer.page(rows, paging, 10);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无数据", null);
		}
		return BackendServer.reply(1, "", page);
	}

	/** A topic: its info and its posts, newest first. */
	private String groupList(JsonObject input, JsonObject user, String base) {
		JsonObject group = null;
		for (JsonElement e : server.list("postGroups")) {
			if (e.getAsJsonObject().get("group_id").getAsInt() == BackendServer.num(input, "group_id", 0)) {
				group = e.getAsJsonObject();
			}
		}
		if (group == null) {
			return BackendServer.reply(0, "专题不存在", null);
		}
		String keyword = BackendServer.str(input, "keyword").trim();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("posts")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("group_id").getAsInt() == group.get("group_id").getAsInt()
					&& (keyword.isEmpty() || BackendServer.str(p, "title").contains(keyword))) {
				found.add(p);
			}
		}
		JsonObject info = group.deepCopy();
		info.addProperty("img_url", base + "/files/" + group.get("img").getAsString());
		info.addProperty("post_visit", 0);
		info.addProperty("post_replies", 0);
		for (JsonObject p : found) {
			info.addProperty("post_visit", info.get("post_visit").getAsInt() + p.get("visitNum").getAsInt());
			info.addProperty("post_replies", info.get("post_replies").getAsInt() + replies(p.get("id").getAsInt()).size());
		}
		JsonObject data = new JsonObject();
		data.add("group_info", info);
		data.add("groupInfo", info);
		data.add("list", BackendServer.page(rows(newestFirst(found), user, base), input, 10));
		return BackendServer.reply(1, "", data);
	}

	/** One post with its pictures, likers and latest replies; each read counts as a visit. */
	private String detail(JsonObject input, JsonObject user, String base) {
		JsonObject p = post(BackendServer.num(input, "post_id", BackendServer.num(input, "newsId", 0)), "id");
		if (p == null) {
			return BackendServer.reply(0, "帖子已被删除", null);
		}
		p.addProperty("visitNum", p.get("visitNum").getAsInt() + 1);
		JsonObject d = row(p, user, base);
		JsonArray pics = new JsonArray();
		for (JsonElement pic : p.getAsJsonArray("pics")) {
			pics.add(new JsonPrimitive(base + "/files/" + pic.getAsString()));
		}
		d.add("newsPic", pics);
		JsonArray texts = new JsonArray();
		if (p.has("pic_desc")) {
			texts = p.getAsJsonArray("pic_desc").deepCopy();
		}
		d.add("imageTextInfo", texts);
		JsonArray supports = new JsonArray();
		for (JsonElement id : p.getAsJsonArray("supporters")) {
			supports.add(supporter(id.getAsInt(), base));
		}
		d.add("support_list", supports);
		d.addProperty("is_favorites", user != null && contains(p.getAsJsonArray("favoriters"), user.get("userId").getAsInt()) ? 1 : -1);
		JsonArray recommended = new JsonArray();
		for (JsonElement e : server.list("posts")) {
			JsonObject other = e.getAsJsonObject();
			if (other != p && other.get("cid").getAsInt() == p.get("cid").getAsInt() && recommended.size() < 3) {
				recommended.add(row(other, user, base));
			}
		}
		d.add("recommend_post_list", recommended);
		return BackendServer.reply(1, "", d);
	}

	/** The floors of a post, in floor order, each with its thread. */
	private String replyList(JsonObject input, JsonObject user, String base) {
		int postId = BackendServer.num(input, "post_id", BackendServer.num(input, "newsId", 0));
		JsonArray out = new JsonArray();
		for (JsonObject r : replies(postId)) {
			out.add(replyRow(r, user, base));
		}
		JsonArray page = BackendServer.page(out, input, 10);
		if (page.size() == 0) {
			return BackendServer.reply(0, "暂无回复", null);
		}
		return BackendServer.reply(1, "", page);
	}

	private String supportList(JsonObject input, String base) {
		JsonObject p = post(BackendServer.num(input, "post_id", 0), "id");
		if (p == null) {
			return BackendServer.reply(0, "帖子不存在", null);
		}
		JsonArray out = new JsonArray();
		for (JsonElement id : p.getAsJsonArray("supporters")) {
			out.add(supporter(id.getAsInt(), base));
		}
		JsonArray page = BackendServer.page(out, input, 10);
		if (page.size() == 0) {
			return BackendServer.reply(0, "还没有人点赞", null);
		}
		return BackendServer.reply(1, "", page);
	}

	// ------------------------------------------------------------------ writes

	/** A new floor under the post: {post_id, content, isAnonymous}. */
	private String replyNews(JsonObject input, JsonObject user, String base) {
		JsonObject p = post(BackendServer.num(input, "post_id", BackendServer.num(input, "newsId", 0)), "id");
		String content = BackendServer.str(input, "content").trim();
		if (p == null) {
			return BackendServer.reply(0, "帖子已被删除", null);
		}
		if (content.isEmpty()) {
			return BackendServer.reply(0, "请输入回复内容", null);
		}
		int maxId = 1000;
		int floors = 0;
		for (JsonElement e : server.list("postReplies")) {
			maxId = Math.max(maxId, e.getAsJsonObject().get("threadId").getAsInt());
			if (e.getAsJsonObject().get("post_id").getAsInt() == p.get("id").getAsInt()) {
				floors = Math.max(floors, e.getAsJsonObject().get("floor").getAsInt());
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("threadId", maxId + 1);
		r.addProperty("post_id", p.get("id").getAsInt());
		r.addProperty("userId", user.get("userId").getAsInt());
		r.addProperty("content", content);
		r.addProperty("postTime", (int) (System.currentTimeMillis() / 1000));
		r.addProperty("floor", floors + 1);
		r.addProperty("post_isanonymous", BackendServer.num(input, "isAnonymous", 0));
		r.add("supporters", new JsonArray());
		r.add("threadReplyList", new JsonArray());
		server.list("postReplies").add(r);
		return BackendServer.reply(1, "回复成功", replyRow(r, user, base));
	}

	/** A reply in a floor's thread: {thread_id, reply_message, by_reply_member_id}. */
	private String replyThread(JsonObject input, JsonObject user) {
		JsonObject r = reply(BackendServer.num(input, "thread_id", 0));
		String message = BackendServer.str(input, "reply_message").trim();
		if (r == null) {
			return BackendServer.reply(0, "回复不存在", null);
		}
		if (message.isEmpty()) {
			return BackendServer.reply(0, "请输入评论内容", null);
		}
		int maxId = 2000;
		for (JsonElement e : server.list("postReplies")) {
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("threadReplyList")) {
				maxId = Math.max(maxId, c.getAsJsonObject().get("reply_id").getAsInt());
			}
		}
		JsonObject c = new JsonObject();
		c.addProperty("reply_id", maxId + 1);
		c.addProperty("thread_id", r.get("threadId").getAsInt());
		c.addProperty("reply_member_id", user.get("userId").getAsInt());
		c.addProperty("by_reply_member_id", BackendServer.num(input, "by_reply_member_id", 0));
		c.addProperty("reply_message", message);
		c.addProperty("reply_dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		r.getAsJsonArray("threadReplyList").add(c);
		return BackendServer.reply(1, "评论成功", null);
	}

	private String report(JsonObject input, JsonObject user) {
		String content = BackendServer.str(input, "report_content").trim();
		if (content.isEmpty()) {
			return BackendServer.reply(0, "请选择举报原因", null);
		}
		JsonObject r = input.deepCopy();
		r.addProperty("report_userid", user == null ? 0 : user.get("userId").getAsInt());
		server.list("reports").add(r);
		return BackendServer.reply(1, "举报成功，我们会尽快处理", null);
	}

	/** A new post from postNews: the pictures come as the addresses postPicture gave, joined by '#'. */
	private String postNews(JsonObject input, JsonObject user) {
		String title = BackendServer.str(input, "title").trim();
		String content = BackendServer.str(input, "content").trim();
		if (title.isEmpty() && content.isEmpty()) {
			return BackendServer.reply(0, "请输入标题或内容", null);
		}
		String seq = BackendServer.str(input, "seq");
		int maxId = 100;
		for (JsonElement e : server.list("posts")) {
			JsonObject p = e.getAsJsonObject();
			if (!seq.isEmpty() && seq.equals(BackendServer.str(p, "seq"))) {
				return BackendServer.reply(1, "发布成功", null);
			}
			maxId = Math.max(maxId, p.get("id").getAsInt());
		}
		JsonObject p = new JsonObject();
		p.addProperty("id", maxId + 1);
		p.addProperty("seq", seq);
		int isOld = input.has("goods_price") ? 1 : 0;
		p.addProperty("cid", BackendServer.num(input, "cid", 2));
		p.addProperty("display_type", isOld == 1 ? 12 : 1);
		p.addProperty("title", title);
		p.addProperty("content", content);
		p.addProperty("userId", user.get("userId").getAsInt());
		p.addProperty("postTime", (int) (System.currentTimeMillis() / 1000));
		p.addProperty("visitNum", 0);
		JsonArray pics = new JsonArray();
		for (String url : BackendServer.str(input, "image_info").split("#")) {
			if (!url.isEmpty()) {
				pics.add(new JsonPrimitive(url.substring(url.lastIndexOf('/') + 1)));
			}
		}
		p.add("pics", pics);
		if (input.has("pic_desc") && input.get("pic_desc").isJsonArray()) {
			p.add("pic_desc", input.get("pic_desc"));
		}
		p.add("supporters", new JsonArray());
		p.add("favoriters", new JsonArray());
		p.addProperty("group_id", BackendServer.num(input, "group_id", 0));
		p.addProperty("video_id", 0);
		p.addProperty("play_num", 0);
		p.addProperty("is_old", isOld);
		for (String f : new String[] {"goods_price", "goods_category", "goods_area_id", "goods_expire_time"}) {
			if (input.has(f)) {
				p.addProperty(f, BackendServer.num(input, f, 0));
			}
		}
		if (input.has("goods_depreciation")) {
			p.addProperty("goods_depreciation", BackendServer.str(input, "goods_depreciation"));
		}
		p.addProperty("vote_id", BackendServer.num(input, "vote_id", 0));
		p.addProperty("isAnonymous", BackendServer.num(input, "isAnonymous", 0));
		server.list("posts").add(p);
		JsonObject vote = vote(p.get("vote_id").getAsInt());
		if (vote != null) {
			int round = vote.get("current_round").getAsInt();
			JsonObject note = new JsonObject();
			int maxNote = 300;
			int index = 0;
			for (JsonElement e : server.list("voteNotes")) {
				maxNote = Math.max(maxNote, e.getAsJsonObject().get("note_id").getAsInt());
				if (e.getAsJsonObject().get("round_id").getAsInt() == round) {
					index = Math.max(index, e.getAsJsonObject().get("note_index").getAsInt());
				}
			}
			note.addProperty("note_id", maxNote + 1);
			note.addProperty("vote_id", vote.get("vote_id").getAsInt());
			note.addProperty("round_id", round);
			note.addProperty("post_id", p.get("id").getAsInt());
			note.addProperty("note_index", index + 1);
			note.add("voters", new JsonArray());
			note.addProperty("is_review_post", 0);
			server.list("voteNotes").add(note);
		}
		return BackendServer.reply(1, "发布成功", null);
	}

	// ------------------------------------------------------------------ helpers

	/** A feed row (ShowPutianMainBO, also read as ShowDetailBO) as the session user sees it. */
	private JsonObject row(JsonObject p, JsonObject user, String base) {
		JsonObject r = new JsonObject();
		int id = p.get("id").getAsInt();
		int authorId = p.get("userId").getAsInt();
		JsonObject author = server.findUser(authorId);
		boolean anonymous = p.get("isAnonymous").getAsInt() == 1;
		r.addProperty("id", id);
		r.addProperty("post_id", id);
		r.addProperty("cid", p.get("cid").getAsInt());
		r.addProperty("display_type", p.get("display_type").getAsInt());
		r.addProperty("title", BackendServer.str(p, "title"));
		r.addProperty("post_subject", BackendServer.str(p, "title"));
		r.addProperty("content", BackendServer.str(p, "content"));
		r.addProperty("seq", BackendServer.str(p, "seq"));
		r.addProperty("userId", authorId);
		r.addProperty("member_id", authorId);
		r.addProperty("userName", anonymous ? "匿名用户" : BackendServer.str(author, "userName"));
		r.addProperty("member_name", anonymous ? "匿名用户" : BackendServer.str(author, "userName"));
		r.addProperty("userAvatar", base + "/files/avatar_" + authorId + ".png");
		r.addProperty("member_avatar", base + "/files/avatar_" + authorId + ".png");
		r.addProperty("post_isanonymous", anonymous ? 1 : 0);
		r.addProperty("isNiming", anonymous ? 1 : 0);
		r.addProperty("postTime", p.get("postTime").getAsInt());
		r.addProperty("postTimeFormat", new SimpleDateFormat("MM-dd HH:mm").format(new Date(p.get("postTime").getAsLong() * 1000)));
		r.addProperty("visitNum", p.get("visitNum").getAsInt());
		r.addProperty("replyCount", replies(id).size());
		r.addProperty("supportCount", p.getAsJsonArray("supporters").size());
		int me = user == null ? 0 : user.get("userId").getAsInt();
		r.addProperty("is_support", contains(p.getAsJsonArray("supporters"), me) ? 1 : 0);
		r.addProperty("is_subscribe", follows(me, authorId) ? 1 : 0);
		int fans = 0;
		for (JsonElement e : MemberActions.follows(server)) {
			if (e.getAsJsonObject().get("be_member_id").getAsInt() == authorId) {
				fans++;
			}
		}
		r.addProperty("be_subscribe_num", fans);
		JsonArray pics = p.getAsJsonArray("pics");
		JsonArray three = new JsonArray();
		for (int i = 0; i < pics.size() && i < 15; i++) {
			String url = base + "/files/" + pics.get(i).getAsString();
			r.addProperty(i == 0 ? "thumbnailUrl" : "thumbnailUrl" + (i + 1), url);
			if (i < 3) {
				JsonObject pic = new JsonObject();
				pic.addProperty("thumbnailUrl", url);
				three.add(pic);
			}
		}
		r.add("three_pics", three);
		// a video post: the address its video is served at (an upload's is already whole), and its length
		String video = BackendServer.str(p, "key_name");
		r.addProperty("key_name", video.isEmpty() || video.startsWith("http") ? video : base + "/files/" + video);
		r.addProperty("duration", BackendServer.num(p, "duration", 0));
		String img = pics.size() > 0 ? base + "/files/" + pics.get(0).getAsString() : "";
		r.addProperty("img_url", img);
		r.addProperty("pic_url", img);
		r.addProperty("shareTitle", BackendServer.str(p, "title"));
		r.addProperty("shareText", BackendServer.str(p, "content"));
		r.addProperty("link_url", base + "/pages/post.html?id=" + id);
		r.addProperty("video_id", p.get("video_id").getAsInt());
		r.addProperty("play_num", p.get("play_num").getAsInt());
		r.addProperty("vote_id", p.get("vote_id").getAsInt());
		r.addProperty("is_old", p.get("is_old").getAsInt());
		for (String f : new String[] {"goods_price", "goods_market_price", "goods_category", "goods_area_id", "goods_status", "goods_expire_time"}) {
			if (p.has(f)) {
				r.addProperty(f, p.get(f).getAsInt());
			}
		}
		if (p.has("goods_depreciation")) {
			r.addProperty("goods_depreciation", BackendServer.str(p, "goods_depreciation"));
		}
		int groupId = p.get("group_id").getAsInt();
		r.addProperty("group_id", groupId);
		for (JsonElement e : server.list("postGroups")) {
			if (e.getAsJsonObject().get("group_id").getAsInt() == groupId) {
				r.addProperty("group_name", e.getAsJsonObject().get("group_name").getAsString());
			}
		}
		return r;
	}

	/** A floor (ShowDetialReplyBO) with its thread. */
	private JsonObject replyRow(JsonObject reply, JsonObject user, String base) {
		JsonObject r = new JsonObject();
		int authorId = reply.get("userId").getAsInt();
		r.addProperty("threadId", reply.get("threadId").getAsInt());
		r.addProperty("post_id", reply.get("post_id").getAsInt());
		r.addProperty("content", reply.get("content").getAsString());
		r.addProperty("postTime", reply.get("postTime").getAsInt());
		r.addProperty("postTimeFormat", new SimpleDateFormat("MM-dd HH:mm").format(new Date(reply.get("postTime").getAsLong() * 1000)));
		r.addProperty("userId", authorId);
		r.addProperty("author_id", post(reply.get("post_id").getAsInt(), "id").get("userId").getAsInt());
		r.addProperty("userName", BackendServer.str(server.findUser(authorId), "userName"));
		r.addProperty("userAvatar", base + "/files/avatar_" + authorId + ".png");
		r.addProperty("floor", reply.get("floor").getAsInt());
		r.addProperty("post_isanonymous", BackendServer.num(reply, "post_isanonymous", 0));
		JsonArray comments = new JsonArray();
		for (JsonElement e : reply.getAsJsonArray("threadReplyList")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			int memberId = c.get("reply_member_id").getAsInt();
			c.addProperty("reply_member_name", BackendServer.str(server.findUser(memberId), "userName"));
			c.addProperty("reply_member_avatar", base + "/files/avatar_" + memberId + ".png");
			comments.add(c);
		}
		r.add("threadReplyList", comments);
		r.addProperty("thread_reply_num", comments.size());
		r.addProperty("support_num", reply.getAsJsonArray("supporters").size());
		r.addProperty("is_support", user != null && contains(reply.getAsJsonArray("supporters"), user.get("userId").getAsInt()) ? 1 : -1);
		return r;
	}

	private JsonObject supporter(int userId, String base) {
		JsonObject u = server.findUser(userId);
		JsonObject s = new JsonObject();
		s.addProperty("member_id", userId);
		s.addProperty("member_name", BackendServer.str(u, "userName"));
		s.addProperty("member_avatar", base + "/files/avatar_" + userId + ".png");
		s.addProperty("member_experience", BackendServer.num(u, "userRanking", 0));
		s.add("member_level", u.has("userLevel") ? u.get("userLevel") : new JsonArray());
		return s;
	}

	private JsonArray rows(List<JsonObject> posts, JsonObject user, String base) {
		JsonArray out = new JsonArray();
		for (JsonObject p : posts) {
			out.add(row(p, user, base));
		}
		return out;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> posts) {
		Collections.sort(posts, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("postTime").getAsLong(), a.get("postTime").getAsLong());
			}
		});
		return posts;
	}

	JsonObject post(int value, String field) {
		for (JsonElement e : server.list("posts")) {
			if (value > 0 && e.getAsJsonObject().get(field).getAsInt() == value) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject reply(int threadId) {
		for (JsonElement e : server.list("postReplies")) {
			if (e.getAsJsonObject().get("threadId").getAsInt() == threadId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The time of a post's latest reply, or its own time while it has none. */
	private long lastReply(JsonObject p) {
		long last = p.get("postTime").getAsLong();
		for (JsonObject r : replies(p.get("id").getAsInt())) {
			last = Math.max(last, r.get("postTime").getAsLong());
		}
		return last;
	}

	private List<JsonObject> replies(int postId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("postReplies")) {
			if (e.getAsJsonObject().get("post_id").getAsInt() == postId) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	private boolean follows(int memberId, int beMemberId) {
		for (JsonElement e : MemberActions.follows(server)) {
			JsonObject s = e.getAsJsonObject();
			if (s.get("member_id").getAsInt() == memberId && s.get("be_member_id").getAsInt() == beMemberId) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(JsonArray ids, int id) {
		for (JsonElement e : ids) {
			if (e.getAsInt() == id) {
				return true;
			}
		}
		return false;
	}

	/** Adds or removes id; true when it is now in the list. */
	private static boolean toggle(JsonArray ids, int id) {
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).getAsInt() == id) {
				ids.remove(i);
				return false;
			}
		}
		ids.add(new JsonPrimitive(id));
		return true;
	}
}
