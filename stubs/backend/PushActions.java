// Stand-in for the app's own server: the actions of the older home screens (banner ads and their
// click count, the tile home's pictures and news, the failed-address report), answered from
// BackendServer's state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PushActions implements Actions {

	private final BackendServer server;

	PushActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		if (key.equals("Index/getAdInfo")) {
			JsonArray pics = new JsonArray();
			for (JsonElement e : server.list("homeAds")) {
				JsonObject ad = e.getAsJsonObject().deepCopy();
				ad.addProperty("thumb_img", base + "/files/" + ad.get("thumb_img").getAsString());
				pics.add(ad);
			}
			if (pics.size() == 0) {
				return BackendServer.reply(0, "暂无数据", null);
			}
			JsonObject data = new JsonObject();
			data.add("pics", pics);
			return BackendServer.reply(1, "", data);
		} else if (key.equals("Index/adClickStat")) {
			for (JsonElement e : server.list("homeAds")) {
				JsonObject ad = e.getAsJsonObject();
				if (ad.get("thumb_id").getAsInt() == BackendServer.num(input, "thumb_id", -1)) {
					ad.addProperty("clicks", BackendServer.num(ad, "clicks", 0) + 1);
					return BackendServer.reply(1, "", null);
				}
			}
			return BackendServer.reply(0, "广告不存在", null);
		} else if (key.equals("Index/getIndexInfo")) {
			JsonObject index = server.data("homeIndex").deepCopy();
			JsonArray pictures = new JsonArray();
			for (JsonElement e : index.getAsJsonArray("pictures")) {
				JsonObject picture = new JsonObject();
				picture.addProperty("picture", base + "/files/" + e.getAsString() + "_" + BackendServer.str(input, "type") + ".png");
				pictures.add(picture);
			}
			index.remove("pictures");
			index.add("pictures_list", pictures);
			return BackendServer.reply(1, "", index);
		} else if (key.equals("System/passIpOrDomainName")) {
			JsonObject report = new JsonObject();
			report.addProperty("type", BackendServer.str(input, "type"));
			report.addProperty("imei", BackendServer.str(input, "imei"));
			server.list("addressReports").add(report);
			return BackendServer.reply(1, "", null);
		}
		return null;
	}
}
