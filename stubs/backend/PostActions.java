// Stand-in for the app's own server: the actions of the post screens: the feed, a post and its replies, publishing, vote campaigns, search,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonObject;

class PostActions implements Actions {

	private final BackendServer server;

	PostActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		return null;
	}
}
