// Stand-in for the app's own server: the actions of the deals: coupons, group-buys, flash sales, coin charts, the online store,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonObject;

class DealActions implements Actions {

	private final BackendServer server;

	DealActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		return null;
	}
}
