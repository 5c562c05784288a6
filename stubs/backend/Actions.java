// Stand-in for the app's own server: the actions of one part of the app (see BackendServer).
package backend;

import com.google.gson.JsonObject;

interface Actions {

	/** The reply to key ("model/action"), or null when the action isn't this part's. */
	String answer(String key, JsonObject input, JsonObject behavior, String base);
}
