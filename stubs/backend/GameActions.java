// Stand-in for the app's own server: the actions of the games: the dice game, the prize wheel, the money tree, the game centre,
// answered from BackendServer's state.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Results are drawn with java.util.Random and scored by the rules the seed holds: "mooncake"."rules" (dice, first
 * match wins), "wheel"."prizes" and "moneyTree"."levels" (by weight). Throws, spins and shakes left are counted per
 * user and day from the logs ("mooncakeThrows", "wheelSpins", "moneyTreeLog"). Seeded log entries date themselves by
 * "daysAgo", new ones by "date". Strings starting with "files/" or "pages/" are sent as addresses under base.
 */
class GameActions implements Actions {

	private final BackendServer server;
	private final Random random = new Random();

	GameActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		JsonObject user = server.sessionUser(behavior);
		switch (key) {
		case "Games/getGamesList":
			return getGamesList(input, base);
		case "Mooncake/index":
		case "Mooncake/rollDice":
		case "Mooncake/submitRollDiceData":
		case "Mooncake/getMyMooncake":
		case "Mooncake/signMooncakeStore":
		case "Mooncake/shareMooncake":
		case "Wheel/enterWheel":
		case "Wheel/playWheel":
		case "Wheel/getWheelNum":
		case "Wheel/getPrizeLogList":
		case "Wheel/answerStore":
		case "Wheel/buyStoreWheel":
		case "Wheel/signStore":
		case "Wheel/shareStore":
		case "Prize/getAwardLogList":
		case "Prize/doLuckyDraw":
		case "Prize/getUserPriseHistory":
			if (user == null) {
				return BackendServer.reply(-10, "请先登录", null);
			}
			break;
		default:
			break;
		}
		switch (key) {
		case "Mooncake/index":
			return mooncakeIndex(user, base);
		case "Mooncake/rollDiceRule":
			return rollDiceRule(base);
		case "Mooncake/rollDice":
			return rollDice(user, base);
		case "Mooncake/submitRollDiceData":
			return submitRollDiceData(user, input);
		case "Mooncake/getMooncakeScoreList":
			return scoreList(input, base, false);
		case "Mooncake/getMooncakeScoreWeekList":
			return scoreList(input, base, true);
		case "Mooncake/getMyMooncake":
			return getMyMooncake(user, input, base);
		case "Mooncake/getMooncakeStoreDesc":
			return getMooncakeStoreDesc(user, input, base);
		case "Mooncake/signMooncakeStore":
			return signMooncakeStore(user, input);
		case "Mooncake/shareMooncake":
			return shareMooncake(user, input);
		case "Wheel/index":
			return wheelIndex(user, base);
		case "Wheel/wheelRule":
			JsonObject rule = new JsonObject();
			rule.add("rule_info", wheel().get("rule_info"));
			return BackendServer.reply(1, "", withBase(rule, base));
		case "Wheel/enterWheel":
			return enterWheel(user, base);
		case "Wheel/playWheel":
			return playWheel(user, base);
		case "Wheel/getWheelNum":
			return BackendServer.reply(1, "", spinsData(user));
		case "Wheel/getPrizeLogList":
			return getPrizeLogList(user, input);
		case "Wheel/getStoreList":
			return lotteryStoreList(user, base);
		case "Wheel/getStoreDesc":
			return getStoreDesc(user, input, base);
		case "Wheel/storeSign":
			return storeSign(input, base);
		case "Wheel/answerStore":
			return answerStore(user, input);
		case "Wheel/buyStoreWheel":
			return buyStoreWheel(user, input);
		case "Wheel/signStore":
			return signStore(user, input);
		case "Wheel/shareStore":
			return shareStore(user, input);
		case "Prize/getAwardLogList":
			return getAwardLogList(user, base);
		case "Prize/doLuckyDraw":
			return doLuckyDraw(user, input);
		case "Prize/getUserPriseHistory":
			return getUserPriseHistory(user);
		case "Prize/getPriseRule":
			return getPriseRule();
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ game centre

	private String getGamesList(JsonObject input, String base) {
		JsonObject centre = server.data("gameCentre");
		JsonObject data = new JsonObject();
		data.add("games_list", pageOf(centre.getAsJsonArray("games_list"), input));
		data.add("ad_list", centre.get("ad_list"));
		data.add("games_text", centre.get("games_text"));
		return BackendServer.reply(1, "", withBase(data, base));
	}

	// ------------------------------------------------------------------ the dice game (Mooncake)

	private JsonObject mooncake() {
		return server.data("mooncake");
	}

	/** The first rule of the seed that the six faces meet, or null. */
	JsonObject scoreRule(int[] faces) {
		int[] count = new int[7];
		for (int f : faces) {
			count[f]++;
		}
		for (JsonElement e : mooncake().getAsJsonArray("rules")) {
			JsonObject rule = e.getAsJsonObject();
			boolean met = true;
			if (rule.has("faces")) {
				for (Map.Entry<String, JsonElement> f : rule.getAsJsonObject("faces").entrySet()) {
					met &= count[Integer.parseInt(f.getKey())] == f.getValue().getAsInt();
				}
			}
			if (rule.has("same")) {
				boolean any = false;
				for (int f = 1; f <= 6; f++) {
					any |= count[f] == rule.get("same").getAsInt();
				}
				met &= any;
			}
			if (rule.has("straight") && rule.get("straight").getAsBoolean()) {
				for (int f = 1; f <= 6; f++) {
					met &= count[f] == 1;
				}
			}
			if (met) {
				return rule;
			}
		}
		return null;
	}

	static int[] faces(String diceData) {
		String[] parts = diceData.split(",");
		int[] faces = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			faces[i] = Integer.parseInt(parts[i].trim());
		}
		return faces;
	}

	private int throwScore(JsonObject t) {
		JsonObject rule = scoreRule(faces(BackendServer.str(t, "dice_data")));
		return rule == null ? 0 : rule.get("score").getAsInt();
	}

	private int throwsToday(int userId) {
		int n = 0;
		for (JsonElement e : server.list("mooncakeThrows")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("member_id").getAsInt() == userId && dateOf(t).equals(today())) {
				n++;
			}
		}
		return n;
	}

	private boolean sharedToday(int userId) {
		for (JsonElement e : server.list("mooncakeShares")) {
			JsonObject s = e.getAsJsonObject();
			if (s.get("member_id").getAsInt() == userId && dateOf(s).equals(today())) {
				return true;
			}
		}
		return false;
	}

	private int throwsLeft(int userId) {
		int perDay = BackendServer.num(mooncake().getAsJsonObject("config"), "roll_dice_num", 0);
		int bonus = sharedToday(userId) ? mooncake().get("shareBonus").getAsInt() : 0;
		return Math.max(0, perDay + bonus - throwsToday(userId));
	}

	/** Each member's submitted throws on the days from..to: member_id -> {member_id, member_name, score_num, score_time}, best first. */
	private List<JsonObject> ranking(LocalDate from, LocalDate to) {
		Map<Integer, JsonObject> totals = new LinkedHashMap<Integer, JsonObject>();
		for (JsonElement e : server.list("mooncakeThrows")) {
			JsonObject t = e.getAsJsonObject();
			LocalDate day = LocalDate.parse(dateOf(t));
			if (t.get("submitted").getAsInt() != 1 || day.isBefore(from) || day.isAfter(to)) {
				continue;
			}
			int id = t.get("member_id").getAsInt();
			JsonObject total = totals.get(id);
			if (total == null) {
				total = new JsonObject();
				total.addProperty("member_id", id);
				total.add("member_name", t.get("member_name"));
				total.addProperty("score_num", 0);
				totals.put(id, total);
			}
			total.addProperty("score_num", total.get("score_num").getAsInt() + throwScore(t));
			total.add("score_time", t.get("score_time"));
		}
		List<JsonObject> list = new ArrayList<JsonObject>(totals.values());
		Collections.sort(list, (a, b) -> b.get("score_num").getAsInt() - a.get("score_num").getAsInt());
		for (int i = 0; i < list.size(); i++) {
			list.get(i).addProperty("score_rank", String.valueOf(i + 1));
			list.get(i).addProperty("score_prize", rankPrize(i + 1));
		}
		return list;
	}

	private String rankPrize(int rank) {
		for (JsonElement e : mooncake().getAsJsonArray("rankPrizes")) {
			if (rank <= e.getAsJsonObject().get("rank_to").getAsInt()) {
				return e.getAsJsonObject().get("prize").getAsString();
			}
		}
		return "";
	}

	private JsonObject rankOf(List<JsonObject> ranking, int userId) {
		for (JsonObject r : ranking) {
			if (r.get("member_id").getAsInt() == userId) {
				return r;
			}
		}
		return null;
	}

	private String mooncakeIndex(JsonObject user, String base) {
		int uid = user.get("userId").getAsInt();
		List<JsonObject> ranking = ranking(LocalDate.now(), LocalDate.now());
		JsonObject mine = rankOf(ranking, uid);
		JsonObject data = new JsonObject();
		data.add("ad_info", mooncake().get("ad_info"));
		data.addProperty("rest_num", String.valueOf(throwsLeft(uid)));
		data.addProperty("my_rank", mine == null ? "-" : mine.get("score_rank").getAsString());
		data.addProperty("my_score", mine == null ? "0" : mine.get("score_num").getAsString());
		data.addProperty("max_score", ranking.isEmpty() ? "0" : ranking.get(0).get("score_num").getAsString());
		data.add("config", mooncake().get("config"));
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private JsonArray sponsors(boolean full) {
		JsonArray out = new JsonArray();
		for (JsonElement e : mooncake().getAsJsonArray("sponsors")) {
			JsonObject s = e.getAsJsonObject();
			if (full) {
				out.add(s);
			} else {
				JsonObject m = new JsonObject();
				for (String f : new String[] {"store_id", "name", "logo_url", "view_number"}) {
					m.add(f, s.get(f));
				}
				out.add(m);
			}
		}
		return out;
	}

	private String rollDiceRule(String base) {
		JsonObject data = new JsonObject();
		data.add("config", mooncake().get("config"));
		data.add("storeData", sponsors(false));
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private String rollDice(JsonObject user, String base) {
		int uid = user.get("userId").getAsInt();
		int left = throwsLeft(uid);
		if (left <= 0) {
			return BackendServer.reply(0, "您今天的博饼次数已用完", null);
		}
		int[] faces = new int[6];
		StringBuilder dice = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			faces[i] = 1 + random.nextInt(6);
			dice.append(i > 0 ? "," : "").append(faces[i]);
		}
		JsonObject rule = scoreRule(faces);
		int score = rule == null ? 0 : rule.get("score").getAsInt();
		JsonArray throwsLog = server.list("mooncakeThrows");
		JsonObject t = new JsonObject();
		t.addProperty("pre_id", throwsLog.size() == 0 ? 1 : throwsLog.get(throwsLog.size() - 1).getAsJsonObject().get("pre_id").getAsInt() + 1);
		t.addProperty("member_id", uid);
		t.add("member_name", user.get("userName"));
		t.addProperty("date", today());
		t.addProperty("score_time", time());
		t.addProperty("dice_data", dice.toString());
		t.addProperty("submitted", 0);
		throwsLog.add(t);

		JsonObject mine = rankOf(ranking(LocalDate.now(), LocalDate.now()), uid);
		String prize = rule == null ? mooncake().get("noPrize").getAsString() : rule.get("name").getAsString();
		JsonObject data = new JsonObject();
		data.add("dice_data", t.get("dice_data"));
		data.addProperty("prie_name", prize);
		data.addProperty("score", score);
		data.addProperty("score_total", (mine == null ? 0 : mine.get("score_num").getAsInt()) + score);
		data.addProperty("rest_num", left - 1);
		data.addProperty("type", rule == null ? 0 : rule.get("type").getAsInt());
		data.add("pre_id", t.get("pre_id"));
		data.addProperty("member_id", uid);
		data.addProperty("mooncake_log", user.get("userName").getAsString() + "博得" + prize);
		data.add("ad_info", mooncake().get("ad_info"));
		data.addProperty("shareTitle", mooncake().getAsJsonObject("config").get("title").getAsString());
		data.addProperty("shareText", "我在博饼中博得" + prize + "，得" + score + "分！");
		data.add("shareImg", mooncake().get("shareImg"));
		data.add("shareLink", mooncake().get("shareLink"));
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private String submitRollDiceData(JsonObject user, JsonObject input) {
		int uid = user.get("userId").getAsInt();
		int preId = BackendServer.num(input, "pre_id", -1);
		for (JsonElement e : server.list("mooncakeThrows")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("pre_id").getAsInt() == preId && t.get("member_id").getAsInt() == uid) {
				t.addProperty("submitted", 1);
				JsonObject mine = rankOf(ranking(LocalDate.now(), LocalDate.now()), uid);
				JsonObject data = new JsonObject();
				data.addProperty("score_total", mine == null ? 0 : mine.get("score_num").getAsInt());
				data.addProperty("rest_num", throwsLeft(uid));
				return BackendServer.reply(1, "", data);
			}
		}
		return BackendServer.reply(0, "没有这次博饼的记录", null);
	}

	private String scoreList(JsonObject input, String base, boolean week) {
		LocalDate from, to;
		if (week) {
			to = parseDate(BackendServer.str(input, "date_time"));
			from = to.with(WeekFields.ISO.dayOfWeek(), 1);
		} else {
			from = to = parseDate(BackendServer.str(input, "date_time"));
		}
		JsonArray all = new JsonArray();
		for (JsonObject r : ranking(from, to)) {
			r.addProperty("score_num", r.get("score_num").getAsString());
			r.addProperty("score_date", from.toString());
			r.addProperty("weeks", String.valueOf(from.get(WeekFields.ISO.weekOfWeekBasedYear())));
			all.add(r);
		}
		JsonObject data = new JsonObject();
		data.add("scoreData", pageOf(all, input));
		data.add("storeData", sponsors(false));
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private String getMyMooncake(JsonObject user, JsonObject input, String base) {
		int uid = user.get("userId").getAsInt();
		List<String> days = new ArrayList<String>();
		for (JsonElement e : server.list("mooncakeThrows")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("member_id").getAsInt() == uid && t.get("submitted").getAsInt() == 1 && !days.contains(dateOf(t))) {
				days.add(dateOf(t));
			}
		}
		Collections.sort(days, Collections.reverseOrder());
		JsonArray all = new JsonArray();
		for (String day : days) {
			JsonObject mine = rankOf(ranking(LocalDate.parse(day), LocalDate.parse(day)), uid);
			mine.addProperty("score_num", mine.get("score_num").getAsString());
			mine.addProperty("score_date", day);
			mine.remove("member_name");
			all.add(mine);
		}
		JsonObject data = new JsonObject();
		data.add("scoreData", pageOf(all, input));
		data.add("storeData", sponsors(false));
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private JsonObject findById(JsonArray list, String idField, int id) {
		for (JsonElement e : list) {
			if (e.getAsJsonObject().get(idField).getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private boolean hasRecord(String key, int userId, int storeId, String kind) {
		for (JsonElement e : server.list(key)) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("member_id").getAsInt() == userId && r.get("store_id").getAsInt() == storeId
					&& (kind == null || kind.equals(BackendServer.str(r, "kind")))) {
				return true;
			}
		}
		return false;
	}

	private int countRecords(String key, int storeId) {
		int n = 0;
		for (JsonElement e : server.list(key)) {
			if (e.getAsJsonObject().get("store_id").getAsInt() == storeId) {
				n++;
			}
		}
		return n;
	}

	private String getMooncakeStoreDesc(JsonObject user, JsonObject input, String base) {
		int storeId = BackendServer.num(input, "store_id", -1);
		JsonObject sponsor = findById(mooncake().getAsJsonArray("sponsors"), "store_id", storeId);
		if (sponsor == null) {
			return BackendServer.reply(0, "没有这家商家", null);
		}
		JsonObject data = sponsor.deepCopy();
		data.addProperty("join_num", String.valueOf(countRecords("mooncakeSignups", storeId)));
		data.addProperty("storage", sponsor.get("storage").getAsString());
		data.addProperty("is_sign", user != null && hasRecord("mooncakeSignups", user.get("userId").getAsInt(), storeId, null) ? 1 : 0);
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private String signMooncakeStore(JsonObject user, JsonObject input) {
		int uid = user.get("userId").getAsInt();
		int storeId = BackendServer.num(input, "store_id", -1);
		JsonObject sponsor = findById(mooncake().getAsJsonArray("sponsors"), "store_id", storeId);
		if (sponsor == null) {
			return BackendServer.reply(0, "没有这家商家", null);
		}
		if (hasRecord("mooncakeSignups", uid, storeId, null)) {
			return BackendServer.reply(0, "您已报名过了", null);
		}
		if (countRecords("mooncakeSignups", storeId) >= sponsor.get("storage").getAsInt()) {
			return BackendServer.reply(0, "名额已满", null);
		}
		JsonObject signup = new JsonObject();
		signup.addProperty("store_id", storeId);
		signup.addProperty("member_id", uid);
		server.list("mooncakeSignups").add(signup);
		return BackendServer.reply(1, "报名成功", null);
	}

	private String shareMooncake(JsonObject user, JsonObject input) {
		int uid = user.get("userId").getAsInt();
		if (sharedToday(uid)) {
			return BackendServer.reply(0, "今天已领过分享奖励", null);
		}
		JsonObject share = new JsonObject();
		share.addProperty("member_id", uid);
		share.addProperty("type", BackendServer.num(input, "type", 0));
		share.addProperty("date", today());
		server.list("mooncakeShares").add(share);
		return BackendServer.reply(1, "分享成功，多得" + mooncake().get("shareBonus").getAsInt() + "次博饼机会", null);
	}

	// ------------------------------------------------------------------ the prize wheel

	private JsonObject wheel() {
		return server.data("wheel");
	}

	/** The user's spins record, its free spins reset when the day has changed. */
	private JsonObject spins(JsonObject user) {
		int uid = user.get("userId").getAsInt();
		JsonObject r = findById(server.list("wheelSpins"), "member_id", uid);
		if (r == null) {
			r = new JsonObject();
			r.addProperty("member_id", uid);
			r.addProperty("extra", 0);
			server.list("wheelSpins").add(r);
		}
		if (!today().equals(BackendServer.str(r, "date"))) {
			r.addProperty("date", today());
			r.addProperty("free_used", 0);
		}
		return r;
	}

	private int spinsLeft(JsonObject user) {
		JsonObject r = spins(user);
		int free = wheel().getAsJsonObject("config").get("wheel_num").getAsInt() - r.get("free_used").getAsInt();
		return Math.max(0, free) + r.get("extra").getAsInt();
	}

	private void addSpins(JsonObject user, int n) {
		JsonObject r = spins(user);
		r.addProperty("extra", r.get("extra").getAsInt() + n);
	}

	private JsonObject spinsData(JsonObject user) {
		JsonObject data = new JsonObject();
		data.addProperty("wheel_num", spinsLeft(user));
		return data;
	}

	private static int coins(JsonObject user) {
		return BackendServer.num(user, "discountCoin", 0);
	}

	private static void addCoins(JsonObject user, int n) {
		user.addProperty("discountCoin", String.valueOf(coins(user) + n));
	}

	private JsonObject storeItem(JsonObject store, JsonObject user, String... fields) {
		JsonObject item = new JsonObject();
		for (String f : fields) {
			item.add(f, store.get(f));
		}
		item.addProperty("is_sign", user != null && hasRecord("wheelStoreDone", user.get("userId").getAsInt(),
				store.get("store_id").getAsInt(), "sign") ? 1 : 0);
		return item;
	}

	private static final String[] STORE_FIELDS = {"store_id", "store_name", "store_logo", "buy_gold_num", "store_answer_num",
			"store_share_num", "store_sign_num"};

	private String wheelIndex(JsonObject user, String base) {
		JsonObject data = new JsonObject();
		data.add("wheel_config", wheel().get("config"));
		JsonArray stores = new JsonArray();
		for (JsonElement e : server.list("wheelStores")) {
			stores.add(storeItem(e.getAsJsonObject(), user, STORE_FIELDS));
		}
		data.add("store_list", stores);
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private String enterWheel(JsonObject user, String base) {
		StringBuilder log = new StringBuilder();
		JsonArray prizeLog = server.list("wheelPrizeLog");
		for (int i = prizeLog.size() - 1; i >= 0 && i >= prizeLog.size() - 10; i--) {
			JsonObject l = prizeLog.get(i).getAsJsonObject();
			if (l.get("prize_type").getAsInt() != 0) {
				log.append(log.length() > 0 ? "     " : "").append(l.get("member_name").getAsString()).append("抽中")
						.append(l.get("prize_name").getAsString());
			}
		}
		JsonObject data = new JsonObject();
		data.add("ad_info", wheel().get("ad_info"));
		data.add("wheel_config", wheel().get("config"));
		data.addProperty("wheel_num", spinsLeft(user));
		data.addProperty("prize_log_list", log.toString());
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private String playWheel(JsonObject user, String base) {
		if (spinsLeft(user) <= 0) {
			return BackendServer.reply(0, "您的转盘次数已用完，去商家展厅赚取次数吧", null);
		}
		JsonObject r = spins(user);
		int free = wheel().getAsJsonObject("config").get("wheel_num").getAsInt() - r.get("free_used").getAsInt();
		if (free > 0) {
			r.addProperty("free_used", r.get("free_used").getAsInt() + 1);
		} else {
			r.addProperty("extra", r.get("extra").getAsInt() - 1);
		}
		JsonObject prize = drawByWeight(wheel().getAsJsonArray("prizes"));
		int type = prize.get("prize_type").getAsInt();
		int amount = prize.get("amount").getAsInt();
		if (type == 1) {
			addCoins(user, amount);
		} else if (type == 3) {
			addSpins(user, amount);
		}
		JsonArray prizeLog = server.list("wheelPrizeLog");
		JsonObject l = new JsonObject();
		l.addProperty("log_id", prizeLog.size() + 1);
		l.add("member_id", user.get("userId"));
		l.add("member_name", user.get("userName"));
		l.add("prize_id", prize.get("prize_id"));
		l.add("prize_name", prize.get("prize_name"));
		l.addProperty("prize_type", type);
		l.addProperty("date", today());
		l.addProperty("prize_time", time());
		prizeLog.add(l);

		String name = prize.get("prize_name").getAsString();
		JsonObject info = new JsonObject();
		info.add("prize_id", prize.get("prize_id"));
		info.addProperty("prize_name", name);
		info.addProperty("prize_type", type);
		info.addProperty("pop_text", type == 0 ? name + "，下次好运！" : "恭喜您抽中" + name + "！");
		info.add("shareTitle", wheel().get("shareTitle"));
		info.addProperty("shareText", String.format(wheel().get("shareText").getAsString(), name));
		info.add("shareLink", wheel().get("shareLink"));
		info.add("shareImg", wheel().get("shareImg"));
		JsonObject data = new JsonObject();
		data.add("prize_info", info);
		data.addProperty("wheel_num", spinsLeft(user));
		data.add("wheel_code", wheel().getAsJsonObject("config").get("wheel_id"));
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private JsonObject drawByWeight(JsonArray items) {
		int total = 0;
		for (JsonElement e : items) {
			total += e.getAsJsonObject().get("weight").getAsInt();
		}
		int pick = random.nextInt(total);
		for (JsonElement e : items) {
			pick -= e.getAsJsonObject().get("weight").getAsInt();
			if (pick < 0) {
				return e.getAsJsonObject();
			}
		}
		return items.get(items.size() - 1).getAsJsonObject();
	}

	private String getPrizeLogList(JsonObject user, JsonObject input) {
		String date = BackendServer.str(input, "date_time");
		JsonArray mine = new JsonArray();
		JsonArray prizeLog = server.list("wheelPrizeLog");
		for (int i = prizeLog.size() - 1; i >= 0; i--) {
			JsonObject l = prizeLog.get(i).getAsJsonObject();
			if (l.get("member_id").equals(user.get("userId")) && (date.isEmpty() || parseDate(date).toString().equals(dateOf(l)))) {
				JsonObject item = l.deepCopy();
				item.addProperty("prize_time", String.valueOf(LocalDate.parse(dateOf(l)).atTime(LocalTime.parse(l.get("prize_time").getAsString()))
						.atZone(ZoneOffset.ofHours(8)).toEpochSecond()));
				mine.add(item);
			}
		}
		JsonObject data = new JsonObject();
		data.add("prize_log_list", pageOf(mine, input));
		return BackendServer.reply(1, "", data);
	}

	private String lotteryStoreList(JsonObject user, String base) {
		JsonObject data = new JsonObject();
		data.add("wheel_config", wheel().get("config"));
		data.add("store_hall_title", wheel().getAsJsonObject("config").get("store_hall_title"));
		data.add("ad_info", wheel().get("ad_info"));
		JsonArray stores = new JsonArray();
		for (JsonElement e : server.list("wheelStores")) {
			stores.add(storeItem(e.getAsJsonObject(), user, "store_id", "store_name", "store_logo", "buy_gold_num",
					"store_answer_num", "store_share_num", "store_sign_num", "visit_num"));
		}
		data.add("store_list", stores);
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private JsonObject wheelStore(JsonObject input) {
		return findById(server.list("wheelStores"), "store_id", BackendServer.num(input, "store_id", -1));
	}

	private String getStoreDesc(JsonObject user, JsonObject input, String base) {
		JsonObject store = wheelStore(input);
		if (store == null) {
			return BackendServer.reply(0, "没有这家商家", null);
		}
		int uid = user == null ? 0 : user.get("userId").getAsInt();
		int storeId = store.get("store_id").getAsInt();
		JsonObject info = storeItem(store, user, STORE_FIELDS);
		info.add("desc", store.get("desc"));
		info.add("desc_img", store.get("desc_img"));
		JsonObject data = new JsonObject();
		data.add("wheel_config", wheel().get("config"));
		data.add("store_desc", store.get("store_desc"));
		data.add("store_info", info);
		data.add("ad_info", wheel().get("ad_info"));
		data.addProperty("had_sign", hasRecord("wheelStoreDone", uid, storeId, "sign") ? 1 : 0);
		data.addProperty("had_answer", hasRecord("wheelStoreDone", uid, storeId, "answer") ? 1 : 0);
		data.addProperty("had_buy", hasRecord("wheelStoreDone", uid, storeId, "buy") ? 1 : 0);
		data.addProperty("had_share", hasRecord("wheelStoreDone", uid, storeId, "share") ? 1 : 0);
		data.add("shareTitle", store.get("store_name"));
		data.addProperty("shareText", "我在" + wheel().getAsJsonObject("config").get("title").getAsString() + "的商家展厅发现了"
				+ store.get("store_name").getAsString() + "，一起来转！");
		data.add("shareLink", wheel().get("shareLink"));
		data.add("shareImg", store.get("store_logo"));
		data.add("store_question_list", store.get("questions"));
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private String storeSign(JsonObject input, String base) {
		JsonObject store = wheelStore(input);
		if (store == null) {
			return BackendServer.reply(0, "没有这家商家", null);
		}
		JsonObject sign = store.getAsJsonObject("sign").deepCopy();
		sign.add("store_id", store.get("store_id"));
		JsonObject data = new JsonObject();
		data.add("store_sign_info", sign);
		data.add("store_info", storeItem(store, null, STORE_FIELDS));
		data.add("ad_info", wheel().get("ad_info"));
		return BackendServer.reply(1, "", withBase(data, base));
	}

	private void markDone(JsonObject user, JsonObject store, String kind) {
		JsonObject done = new JsonObject();
		done.add("member_id", user.get("userId"));
		done.add("store_id", store.get("store_id"));
		done.addProperty("kind", kind);
		server.list("wheelStoreDone").add(done);
	}

	/** answer: "question_id-option_id" pairs joined by commas, one for each of the store's questions. */
	private String answerStore(JsonObject user, JsonObject input) {
		JsonObject store = wheelStore(input);
		if (store == null) {
			return BackendServer.reply(0, "没有这家商家", null);
		}
		if (hasRecord("wheelStoreDone", user.get("userId").getAsInt(), store.get("store_id").getAsInt(), "answer")) {
			return BackendServer.reply(0, "您已答过题了", null);
		}
		Map<String, String> answers = new LinkedHashMap<String, String>();
		for (String pair : BackendServer.str(input, "answer").split(",")) {
			String[] qo = pair.split("-");
			if (qo.length == 2) {
				answers.put(qo[0].trim(), qo[1].trim());
			}
		}
		for (JsonElement q : store.getAsJsonArray("questions")) {
			String option = answers.get(q.getAsJsonObject().get("question_id").getAsString());
			boolean valid = false;
			for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options")) {
				valid |= o.getAsJsonObject().get("option_id").getAsString().equals(option);
			}
			if (!valid) {
				return BackendServer.reply(0, "请回答全部问题", null);
			}
		}
		markDone(user, store, "answer");
		addSpins(user, store.get("store_answer_num").getAsInt());
		return BackendServer.reply(1, "答题成功，获得" + store.get("store_answer_num").getAsInt() + "次转盘机会", spinsData(user));
	}

	private String buyStoreWheel(JsonObject user, JsonObject input) {
		JsonObject store = wheelStore(input);
		if (store == null) {
			return BackendServer.reply(0, "没有这家商家", null);
		}
		int price = store.get("buy_gold_num").getAsInt();
		if (coins(user) < price) {
			return BackendServer.reply(-1, "惠币不足", null);
		}
		addCoins(user, -price);
		markDone(user, store, "buy");
		addSpins(user, 1);
		return BackendServer.reply(1, "购买成功，花费" + price + "惠币获得1次转盘机会", spinsData(user));
	}

	private String signStore(JsonObject user, JsonObject input) {
		JsonObject store = wheelStore(input);
		if (store == null) {
			return BackendServer.reply(0, "没有这家商家", null);
		}
		JsonObject sign = store.getAsJsonObject("sign");
		if (hasRecord("wheelStoreDone", user.get("userId").getAsInt(), store.get("store_id").getAsInt(), "sign")) {
			return BackendServer.reply(0, "您已签到过了", null);
		}
		if (sign.get("sign_num").getAsInt() >= sign.get("storage").getAsInt()) {
			return BackendServer.reply(0, sign.get("sign_gift_name").getAsString() + "已领完", null);
		}
		if (coins(user) < sign.get("gold_cost").getAsInt()) {
			return BackendServer.reply(-1, "惠币不足", null);
		}
		addCoins(user, -sign.get("gold_cost").getAsInt());
		sign.addProperty("sign_num", sign.get("sign_num").getAsInt() + 1);
		markDone(user, store, "sign");
		addSpins(user, store.get("store_sign_num").getAsInt());
		return BackendServer.reply(1, "签到成功，获得" + sign.get("sign_gift_name").getAsString() + "和"
				+ store.get("store_sign_num").getAsInt() + "次转盘机会", spinsData(user));
	}

	private String shareStore(JsonObject user, JsonObject input) {
		JsonObject store = wheelStore(input);
		if (store == null) {
			return BackendServer.reply(0, "没有这家商家", null);
		}
		if (hasRecord("wheelStoreDone", user.get("userId").getAsInt(), store.get("store_id").getAsInt(), "share")) {
			return BackendServer.reply(0, "您已分享过这家商家", spinsData(user));
		}
		markDone(user, store, "share");
		addSpins(user, store.get("store_share_num").getAsInt());
		return BackendServer.reply(1, "分享成功，获得" + store.get("store_share_num").getAsInt() + "次转盘机会", spinsData(user));
	}

	// ------------------------------------------------------------------ the money tree (Prize)

	private JsonObject moneyTree() {
		return server.data("moneyTree");
	}

	private int triesLeft(JsonObject user) {
		int used = 0;
		for (JsonElement e : server.list("moneyTreeLog")) {
			JsonObject l = e.getAsJsonObject();
			if (l.get("userId").equals(user.get("userId")) && dateOf(l).equals(today())) {
				used++;
			}
		}
		return Math.max(0, moneyTree().get("dailyTries").getAsInt() - used);
	}

	private static String withTries(String reply, int tries) {
		JsonObject o = new JsonParser().parse(reply).getAsJsonObject();
		o.addProperty("restTryCount", tries);
		return new Gson().toJson(o);
	}

	private static JsonObject prise(JsonObject log) {
		JsonObject p = new JsonObject();
		for (String f : new String[] {"priseUserName", "priseName", "priseContent", "priseType", "trumpet_content"}) {
			if (log.has(f)) {
				p.add(f, log.get(f));
			}
		}
		return p;
	}

	private String getAwardLogList(JsonObject user, String base) {
		JsonArray list = new JsonArray();
		JsonArray log = server.list("moneyTreeLog");
		for (int i = log.size() - 1; i >= 0 && list.size() < 10; i--) {
			JsonObject l = log.get(i).getAsJsonObject();
			if (l.get("priseType").getAsInt() != moneyTree().get("noPrizeType").getAsInt()) {
				list.add(prise(l));
			}
		}
		if (list.size() == 0) {
			list.add(new JsonObject());
		}
		for (Map.Entry<String, JsonElement> c : moneyTree().getAsJsonObject("config").entrySet()) {
			list.get(0).getAsJsonObject().add(c.getKey(), c.getValue());
		}
		return withTries(BackendServer.reply(1, "", withBase(list, base)), triesLeft(user));
	}

	private String doLuckyDraw(JsonObject user, JsonObject input) {
		String seq = BackendServer.str(input, "seq");
		for (JsonElement e : server.list("moneyTreeLog")) {
			JsonObject l = e.getAsJsonObject();
			if (!seq.isEmpty() && seq.equals(BackendServer.str(l, "seq")) && l.get("userId").equals(user.get("userId"))) {
				return withTries(BackendServer.reply(1, "", prise(l)), triesLeft(user));
			}
		}
		if (triesLeft(user) <= 0) {
			return BackendServer.reply(0, "您今天的摇奖次数已用完", null);
		}
		JsonObject level = drawByWeight(moneyTree().getAsJsonArray("levels"));
		int coins = level.get("coins").getAsInt();
		addCoins(user, coins);
		JsonObject l = new JsonObject();
		l.addProperty("seq", seq);
		l.add("userId", user.get("userId"));
		l.add("priseUserName", user.get("userName"));
		l.add("priseName", level.get("priseName"));
		l.addProperty("priseContent", level.has("priseContent") ? level.get("priseContent").getAsString()
				: "恭喜您摇中" + level.get("priseName").getAsString() + "：" + level.get("priseMoney").getAsString() + "！");
		l.add("priseType", level.get("priseType"));
		if (level.has("trumpet_content")) {
			l.add("trumpet_content", level.get("trumpet_content"));
		}
		l.addProperty("date", today());
		l.addProperty("time", time());
		server.list("moneyTreeLog").add(l);
		return withTries(BackendServer.reply(1, "", prise(l)), triesLeft(user));
	}

	private String getUserPriseHistory(JsonObject user) {
		JsonArray mine = new JsonArray();
		JsonArray log = server.list("moneyTreeLog");
		for (int i = log.size() - 1; i >= 0; i--) {
			JsonObject l = log.get(i).getAsJsonObject();
			if (l.get("userId").equals(user.get("userId"))) {
				mine.add(prise(l));
			}
		}
		return BackendServer.reply(1, "", mine);
	}

	private String getPriseRule() {
		JsonArray rules = new JsonArray();
		for (JsonElement e : moneyTree().getAsJsonArray("levels")) {
			JsonObject rule = new JsonObject();
			for (String f : new String[] {"priseName", "priseLevel", "priseMoney"}) {
				rule.add(f, e.getAsJsonObject().get(f));
			}
			rules.add(rule);
		}
		return BackendServer.reply(1, moneyTree().get("ruleText").getAsString(), rules);
	}

	// ------------------------------------------------------------------ helpers

	private static String today() {
		return LocalDate.now().toString();
	}

	private static String time() {
		return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
	}

	/** A log entry's day: its "date", or today less its "daysAgo". */
	private static String dateOf(JsonObject o) {
		if (o.has("date")) {
			return o.get("date").getAsString();
		}
		return LocalDate.now().minusDays(BackendServer.num(o, "daysAgo", 0)).toString();
	}

	/** "yyyy-M-d" (with or without leading zeros); today when empty or unreadable. */
	private static LocalDate parseDate(String text) {
		try {
			String[] p = text.trim().split("-");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e) {
			return LocalDate.now();
		}
	}

	/** The page the request's page (from 1) and prePage name. */
	private static JsonArray pageOf(JsonArray list, JsonObject input) {
		JsonObject paging = new JsonObject();
		paging.addProperty("page", BackendServer.num(input, "page", 1));
		paging.addProperty("pagesize", BackendServer.num(input, "prePage", 10));
		return BackendServer.page(list, paging, 10);
	}

	/** A copy whose strings starting with "files/" or "pages/" are addresses under base. */
	private static JsonElement withBase(JsonElement e, String base) {
		if (e == null || e.isJsonNull()) {
			return e;
		}
		if (e.isJsonPrimitive()) {
			String s = e.getAsJsonPrimitive().isString() ? e.getAsString() : null;
			return s != null && (s.startsWith("files/") || s.startsWith("pages/")) ? new JsonPrimitive(base + "/" + s) : e;
		}
		if (e.isJsonArray()) {
			JsonArray out = new JsonArray();
			for (JsonElement item : e.getAsJsonArray()) {
				out.add(withBase(item, base));
			}
			return out;
		}
		JsonObject out = new JsonObject();
		for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
			out.add(m.getKey(), withBase(m.getValue(), base));
		}
		return out;
	}
}
