// Stand-in for the app's own server: the actions of the games: the dice game, the prize wheel, the money tree, the game centre,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonObject;

class GameActions implements Actions {

	private final BackendServer server;

	GameActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		return null;
	}
}
