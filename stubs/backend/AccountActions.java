// Stand-in for the app's own server: the actions of the account screens: log in, register, passwords, settings, messages, private letters,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonObject;

class AccountActions implements Actions {

	private final BackendServer server;

	AccountActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		return null;
	}
}
