// Stand-in for the app's own server: the actions of the questions and answers, and short videos,
// answered from BackendServer's state.
package backend;

import com.google.gson.JsonObject;

class QuestionActions implements Actions {

	private final BackendServer server;

	QuestionActions(BackendServer server) {
		this.server = server;
	}

	@Override
	public String answer(String key, JsonObject input, JsonObject behavior, String base) {
		return null;
	}
}
