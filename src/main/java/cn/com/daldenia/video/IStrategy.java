/*
 * Base for playback strategies, which receive operation commands through operate and report events
 * back to the ICamera listener set here.
 */
package cn.com.daldenia.video;

public abstract class IStrategy {

	public static final int PLAYING = 0x10;
	public static final int STOP = 0x11;
	
	protected Camera.ICamera icamera;
	
	public void setListener(Camera.ICamera icamera){
		this.icamera = icamera;
	}
	
	protected abstract void operate(final OperType type);
	
	public enum OperType{
		PLAYING, STOP, PTZ_LEFT, PTZ_RIGHT, PTZ_UP, PTZ_DOWN, PTZ_STOP, PTZ_ZOOM_IN, PTZ_ZOOM_OUT;
	}
}
