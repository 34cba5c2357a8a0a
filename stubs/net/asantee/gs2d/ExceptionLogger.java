package net.asantee.gs2d;

/** Stand-in for the native engine's exception logger (not the engine). */
public interface ExceptionLogger {
	void logException(Throwable ex);
}
