// Stand-in for the app's own server: the actions of the stores and orders: nearby stores, a store, reviews, cart, orders, payment, refunds, coin exchange,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonObject;

class StoreActions implements Actions {

	private final BackendServer server;

	StoreActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		return null;
	}
}
