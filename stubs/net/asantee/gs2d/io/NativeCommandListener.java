package net.asantee.gs2d.io;

/**
 * Stand-in for the native engine's command listener (not the engine): returns true when it
 * handled the command line.
 */
public interface NativeCommandListener {
	boolean execute(String commandLine, String[] commandLinePieces);
}
