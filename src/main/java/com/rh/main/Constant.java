/*
 * Holds static values set and read across the app: the screen width, and the video view's
 * full-screen flag and frame size.
 */
package com.rh.main;

/**
 * App-wide constants and state.
 */
public class Constant {
	
	// screen width in pixels; 0 until set
	public static int ScreenWidth;
	
	/**
	 * Video state: full screen or not, and the decoded frame size (-1 until a frame is decoded).
	 */
	public static class Video {
		public static boolean isFullScreen = false;
		public static int frameWidth = -1;
		public static int frameHeight = -1;
	}
}
