// Stand-in for the app's own server: the actions of the personal centre: the Me tab, member pages, follows, medals, my posts, favourites, videos, coins, coupons,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonObject;

class MemberActions implements Actions {

	private final BackendServer server;

	MemberActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		return null;
	}
}
