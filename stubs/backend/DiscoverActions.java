// Stand-in for the app's own server: the actions of the discover: the friend circle, contacts, scanning, inviting, complaints, sharing,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonObject;

class DiscoverActions implements Actions {

	private final BackendServer server;

	DiscoverActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		return null;
	}
}
