package net.asantee.gs2d;

/** Stand-in for the native engine's drawing view (not the engine): only its size type. */
public class GL2JNIView {

	public static class Vector2 {
		public final float x, y;

		public Vector2(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
