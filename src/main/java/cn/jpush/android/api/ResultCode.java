package cn.jpush.android.api;

/** Result codes handed to TagAliasCallback. */
public final class ResultCode {
	/** The push service could not be started. */
	public static final int SERVICE_START_FAILED = -1;
}
