// Stand-in for cn.soldafen.LiveEncoder, a native live video encoder that no registry serves.
// It encodes nothing: it takes the NV21 preview frames CameraCore passes it and keeps the count
// and the last frame.
package cn.soldafen;

public class LiveEncoder {
	private static int frameCount = 0;
	private static byte[] lastFrame;

	/**
	 * Takes one NV21 frame. The caller hands the same buffer back to the camera right after, so a
	 * copy is kept.
	 */
	public static synchronized void putVideoData(byte[] data) {
		lastFrame = data.clone();
		frameCount++;
	}

	/** How many frames the encoder has been given. */
	public static synchronized int getFrameCount() {
		return frameCount;
	}
}
