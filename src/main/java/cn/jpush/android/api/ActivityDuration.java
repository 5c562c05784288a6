package cn.jpush.android.api;

/** Time spent on one activity in a session. */
public class ActivityDuration {
	public String activityName;
	public long duration;

	/**
	 * Stores both values as given, without checks.
	 */
	public ActivityDuration(String activityName, long duration) {
		this.activityName = activityName;
		this.duration = duration;
	}
}
