// Stand-in for the app's own server: the actions of the push notifications and the older home screens,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonObject;

class PushActions implements Actions {

	private final BackendServer server;

	PushActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		return null;
	}
}
