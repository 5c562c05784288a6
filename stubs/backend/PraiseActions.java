// Stand-in for the app's own server: the actions of the word-of-mouth stores (the activity/discounts section),
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonObject;

class PraiseActions implements Actions {

	private final BackendServer server;

	PraiseActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		return null;
	}
}
