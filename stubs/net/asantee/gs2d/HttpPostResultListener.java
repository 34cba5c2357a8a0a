package net.asantee.gs2d;

/** Stand-in for the native engine's POST listener (not the engine). */
public interface HttpPostResultListener {
	void onResult(String result);
	void onError(Throwable thrown);
}
