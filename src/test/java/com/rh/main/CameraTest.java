/*
 * Exercises the camera screens and the playback layer under Robolectric with native graphics,
 * against a CameraStub and local one-shot socket peers. UI tests add cameras of three kinds, then
 * play them and check what is drawn, the pan and tilt commands, snapshots, full screen and
 * failures. Protocol tests feed hand-built byte streams to PlaybackController and read its last
 * handler message. System.out is tee'd into mOutput, so printed() can wait for text the stub
 * prints after the last touch. Before each play and in @After, streamsEnded waits until no thread
 * is running code from the video package, so streams never overlap between plays or tests.
 */
package com.rh.main;

import static com.rh.main.Screens.HOST;
import static com.rh.main.Screens.click;
import static com.rh.main.Screens.toast;
import static com.rh.main.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import camera.CameraStub;
import camera.FrameSource;

import cn.com.daldenia.video.Camera;
import cn.com.daldenia.video.PlaybackController;

import com.bratetor.data.CameraData;
import com.rh.main.view.VideoView;
import com.touchhome.net.SmartSocket;
import com.tutk.IOTC.IOTCAPIs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
	/**
	 * A 20-character remote id given to the P2P camera and expected back from the stored camera
	 * list.
	 */
	private static final String UID = "ABCD1234EFGH5678IJKL";
	/** Frames a test camera sends: more than the DVR's 30 KB queue holds. */
	private static final int FRAMES = 20;
	private CameraStub mStub;
	private Activity mArea;
	private final Vector<Socket> mPeers = new Vector<Socket>();
	/**
	 * A StringBuffer because the camera threads print while the test thread reads it.
	 */
	private final StringBuffer mOutput = new StringBuffer();
	/**
	 * The offset in mOutput at the last touch. printed searches only from there, and it stays 0 in
	 * tests that never touch, so those search everything.
	 */
	private int mMark;
	private final PrintStream mOut = System.out;

	@Before
	public void startCameras() throws Exception {
		mStub = CameraStub.start(0, 0);
		// Each byte is appended as one char, so only single-byte text can be matched. All expected
		// strings are ASCII.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				mOut.write(b);
				mOutput.append((char) b);
			}
		}, true));
	}

	@After
	public void stopCameras() throws Exception {
		// Output is restored first, then the player, the stub and the peers are stopped in that
		// order, so no thread is still writing to a closed socket while the test waits below.
		System.setOut(mOut);
		PlaybackController.getInstance().stopRunning();
		mStub.close();
		for (Socket nPeer : mPeers) {
			nPeer.close();
		}
		// The players' last messages are delivered here, not in the next test.
		streamsEnded();
		Screens.idleFor(1000);
	}

	@Test
	public void camerasAreAddedEditedAndDeleted() throws Exception {
		openCameras();
		click(mArea, R.id.set_screen_btn);
		// Saving with empty fields has to be refused with the empty-IP toast.
		click(mArea, R.id.playMain_edit_edit_ok);
		assertEquals(mArea.getString(R.string.text_ip_cannot_null), toast());
		addCameras();
		assertEquals(mArea.getString(R.string.text_video_add_successed), toast());
		assertEquals("[dvr, http, p2p]", names(grid()));

		popup(1, R.id.popup_window_camera_edit);
		// The editor shows the HTTP camera's own port. It is then moved to the DVR port and
		// renamed.
		assertEquals("" + mStub.getHttpPort(), text(R.id.play_main_camera_edit_port));
		type(mArea, R.id.play_main_camera_edit_name, "gate");
		type(mArea, R.id.play_main_camera_edit_port, "" + mStub.getDvrPort());
		click(mArea, R.id.playMain_edit_edit_ok);
		assertEquals(mArea.getString(R.string.text_video_edit_successed), toast());
		popup(0, R.id.popup_window_camera_edit);
		// This deletes the DVR camera at position 0, which the confirm dialog's positive button
		// carries out.
		click(mArea, R.id.playMain_edit_edit_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idleFor(0);
		assertEquals("[gate, p2p]", names(grid()));

		CameraData nStored = new CameraData();
		// The list is read back from the controller rather than from the screen, so it shows what
		// was saved.
		nStored.refreshCameraData(SmartSocket.GetVideoInfo(HOST.getBytes(), Short.parseShort(Screens.PORT)));
		assertEquals(2, nStored.getCameraSize());
		assertEquals("gate", nStored.getCameraName(0));
		// The port comes back as a signed short. Masking with 0xFFFF turns ports above 32767 back
		// into their real value.
		assertEquals(mStub.getDvrPort(), nStored.getCameraPort(0) & 0xFFFF);
		// The renamed camera keeps the HTTP camera's type, 1.
		assertEquals(1, nStored.getCameraType(0));
		assertEquals(UID, nStored.getCameraRemoteId(1));
	}

	@Test
	public void eachKindPlaysTheStandInsPicture() throws Exception {
		openCameras();
		addCameras();
		for (int i = 0; i < 3; i++) {
			play(i);
			final VideoView nVideo = (VideoView) mArea.findViewById(R.id.video_player);
			Bitmap nPicture = picture(nVideo, "camera-" + i);
			final int nBar = barLeft(nPicture);
			// A frame must have reached the screen, recognized by its white bar.
			assertTrue("no bar in camera " + i, nBar >= 0);
			// The pixel sampled is on the half away from the bar: three quarters of the width if
			// the bar is in the left half, otherwise one quarter. It must be blue, with high blue
			// and low red.
			int nBlue = nPicture.getPixel(nBar < nPicture.getWidth() / 2 ? nPicture.getWidth() * 3 / 4 : nPicture.getWidth() / 4, nPicture.getHeight() / 2);
			assertTrue((nBlue & 0xFF) > 150 && (nBlue >> 16 & 0xFF) < 100);
			// The bar moving proves that later frames keep arriving, not just the first one.
			until("the next pictures of camera " + i, new Callable<Boolean>() {
				public Boolean call() {
					return barLeft(picture(nVideo, null)) != nBar;
				}
			});
		}
		ShadowToast.reset();
		// Leaving the video list stops the stream. No toast may follow, so a stop requested by the
		// user is not reported as a failure.
		click(mArea, R.id.btn_video_list);
		streamsEnded();
		Screens.idleFor(300);
		assertEquals(null, toast());
	}

	@Test
	public void panAndTiltReachEachCamera() throws Exception {
		openCameras();
		addCameras();
		// For each camera kind this holds the text its stub prints for up, down, left and right,
		// then for the release. The P2P camera prints nothing on release, which null skips.
		String[][] nExpected = { { "DVR: PTZ command 9 (up)", "10 (down)", "11 (left)", "12 (right)", "0 (stop)" },
				{ "HTTP camera: PTZ command up", "command down", "command left", "command right", "command stop" },
				{ "P2P camera " + UID + ": PTZ command 1 (up)", "2 (down)", "3 (left)", "6 (right)", null } };
		int[] nButtons = { R.id.video_ctl_up, R.id.video_ctl_down, R.id.video_ctl_left, R.id.video_ctl_right };
		for (int i = 0; i < 3; i++) {
			play(i);
			for (int j = 0; j < 4; j++) {
				// Each press must print its own command and each release the stop text.
				touch(nButtons[j], MotionEvent.ACTION_DOWN);
				printed(nExpected[i][j]);
				touch(nButtons[j], MotionEvent.ACTION_UP);
				printed(nExpected[i][4]);
			}
		}
	}

	@Test
	public void snapshotIsSavedAsAnImage() throws Exception {
		openCameras();
		addCameras();
		play(0);
		File nDir = new File(Environment.getExternalStorageDirectory(), "smartHomeV2/pic");
		// With storage removed, the capture must fail with the SD-card toast and create no file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(mArea, R.id.capture_screen_btn);
		assertEquals(mArea.getString(R.string.text_sd_cark_cannot_connected), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(mArea, R.id.capture_screen_btn);
		Screens.idleFor(0);
		assertEquals(mArea.getString(R.string.text_save_pic_successed), toast());
		File[] nFiles = nDir.listFiles();
		assertEquals(1, nFiles.length);
		assertTrue(nFiles[0].getName().endsWith(".jpg"));
		byte[] nJpeg = java.nio.file.Files.readAllBytes(nFiles[0].toPath());
		Bitmap nSaved = BitmapFactory.decodeByteArray(nJpeg, 0, nJpeg.length);
		// The JPEG has the frame's own width, not the view's width, so the frame itself is saved
		// rather than a screenshot.
		assertEquals(FrameSource.WIDTH, nSaved.getWidth());
		assertTrue(barLeft(nSaved) >= 0);
	}

	@Test
	public void fullScreenAndBack() throws Exception {
		openCameras();
		addCameras();
		play(0);
		VideoView nVideo = (VideoView) mArea.findViewById(R.id.video_player);
		int nHeight = nVideo.getHeight();
		click(mArea, R.id.full_screen_btn);
		Screens.idleFor(100);
		assertEquals(mArea.getString(R.string.text_double_onclick_to_snap), toast());
		// Full screen hides the camera grid and makes the player taller.
		assertEquals(View.GONE, grid().getVisibility());
		assertTrue(nVideo.getHeight() > nHeight);
		picture(mArea.getWindow().getDecorView(), "camera-fullscreen");
		// The full-screen control pad sends the same command to the DVR as the normal left button
		// does.
		touch(R.id.play_main_fullscreen_control_left, MotionEvent.ACTION_DOWN);
		printed("DVR: PTZ command 11 (left)");
		// Back leaves full screen and restores the grid and height, without closing the activity.
		mArea.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.idleFor(100);
		assertEquals(View.VISIBLE, grid().getVisibility());
		assertEquals(View.GONE, mArea.findViewById(R.id.play_main_fullscreen_control).getVisibility());
		assertEquals(nHeight, nVideo.getHeight());
		assertFalse(mArea.isFinishing());
	}

	@Test
	public void aCameraWhereNothingListensFails() throws Exception {
		openCameras();
		// Binding a local port and closing it again leaves a port where nothing listens.
		ServerSocket nClosed = new ServerSocket(0, 1, InetAddress.getByName(HOST));
		nClosed.close();
		add("dvr", 0, nClosed.getLocalPort(), "");
		add("http", 1, nClosed.getLocalPort(), "");
		for (int i = 0; i < 2; i++) {
			tapPlay(i);
			untilToast(R.string.text_connect_video_failed);
			// After a failed connection, the player view is hidden.
			assertEquals(View.GONE, mArea.findViewById(R.id.video_player).getVisibility());
		}
	}

	@Test
	public void theSavedPasswordIsTheOneSent() throws Exception {
		openCameras();
		// The password differs from the one the stub accepts. The stub's printout shows which
		// password was actually sent.
		add("dvr", 0, mStub.getDvrPort(), "", "654321");
		add("http", 1, mStub.getHttpPort(), "", "654321");
		for (int i = 0; i < 2; i++) {
			tapPlay(i);
			untilToast(R.string.text_connect_video_failed);
		}
		printed("DVR: login admin channel 0 refused");
		printed("HTTP camera: play refused, authorization admin 654321");
	}

	@Test
	public void aP2PCameraThatHangsUpFails() throws Exception {
		openCameras();
		// Port 1 has no use for a P2P camera, which connects by its UID.
		add("p2p", 2, 1, UID);
		play(0);
		// Closes the session id the call returns and the one below it. The player must then report
		// failure.
		int nNext = IOTCAPIs.IOTC_Get_SessionID();
		IOTCAPIs.IOTC_Session_Close(nNext);
		IOTCAPIs.IOTC_Session_Close(nNext - 1);
		untilToast(R.string.text_connect_video_failed);
		streamsEnded();
	}

	/** OWSP: big-endian length, little-endian sequence and TLVs; packets split across reads. */
	@Test
	public void dvrStreamIsParsedAcrossSplitReadsAndItsLoginResultCounts() throws Exception {
		// A login reply whose first body byte is 2 ends the stream with 114, the code playAt waits
		// for as failure.
		byte[] nRefused = owsp(42, new byte[] { 2, 0, 0, 0 });
		assertEquals(114, playAt(peer(nRefused), 0, null));
		ByteArrayOutputStream nStream = new ByteArrayOutputStream();
		nStream.write(owsp(42, new byte[] { 1, 0, 0, 0 }));
		FrameSource nFrames = new FrameSource();
		for (int i = 0; i < FRAMES; i++) {
			// The first frame goes out as packet type 100 and the rest as 102. With 700-byte
			// writes, packets are split across reads.
			nStream.write(owsp(i == 0 ? 100 : 102, nFrames.encode(i, false)));
		}
		// The stream reaches the last frame, and the last message is then 1006.
		assertEquals(1006, playAt(peer(nStream.toByteArray()), 0, new VideoView(RuntimeEnvironment.getApplication(), null)));
	}

	/**
	 * The camera's 20-byte frame header: '$', channel, 2 bytes, big-endian length = 12 + payload; here after a
	 * response header longer than 512 bytes.
	 */
	@Test
	public void httpFramesFollowTheirLengthPrefix() throws Exception {
		// A 401 answer fails with 114.
		assertEquals(114, playAt(peer("HTTP/1.1 401 Unauthorized\r\n\r\n".getBytes()), 1, null));
		char[] nLong = new char[600];
		Arrays.fill(nLong, 'x');
		ByteArrayOutputStream nStream = new ByteArrayOutputStream();
		// The 600-character header pushes the first header block past 512 bytes. A second
		// CRLF-terminated block then follows before the frames.
		nStream.write(("HTTP/1.1 200 OK\r\nServer: test\r\nX-Long: " + new String(nLong) + "\r\n\r\nCseq: 1\r\n\r\n").getBytes());
		int nHeaders = nStream.size();
		FrameSource nFrames = new FrameSource();
		for (int i = 0; i < FRAMES; i++) {
			byte[] nFrame = nFrames.encode(i, false);
			// The 20-byte header is allocated zeroed, so the 12 bytes after the length stay 0.
			nStream.write(ByteBuffer.allocate(20).put((byte) '$').put((byte) 0).putShort((short) 0)
					.putInt(12 + nFrame.length).array());
			nStream.write(nFrame);
		}
		assertEquals(1006, playAt(peer(nStream.toByteArray()), 1, new VideoView(RuntimeEnvironment.getApplication(), null)));
		// The camera hangs up in the middle of a frame: the stream ends as failed.
		assertEquals(114, playAt(peer(true, Arrays.copyOf(nStream.toByteArray(), nHeaders + 100)), 1, null));
	}

	/** Plays the camera at the port through PlaybackController until it fails or shows the last frame; its last message. */
	private int playAt(int nPort, int nType, final VideoView nView) throws Exception {
		// A one-element array lets the handler hand the last message code back to this method.
		final int[] nWhat = { 0 };
		PlaybackController nPlayer = PlaybackController.getInstance();
		nPlayer.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				nWhat[0] = msg.what;
			}
		});
		nPlayer.setPlayerView(nView);
		// The 0 and null arguments are passed as they stand.
		Camera nCamera = new Camera(HOST, nPort, 0, null);
		nCamera.setUsrName(CameraStub.USER);
		nCamera.setPwd(CameraStub.PASSWORD);
		nPlayer.start(nCamera, (byte) nType);
		until("the player's answer", new Callable<Boolean>() {
			public Boolean call() {
				// Only 114 can end the wait when nView is null. Otherwise the view showing the
				// last frame's bar position also ends it.
				return nWhat[0] == 114 || nView != null && nView.getBitmap() != null
						&& barLeft(nView.getBitmap()) == FrameSource.barLeft(FRAMES - 1);
			}
		});
		nPlayer.stopRunning();
		return nWhat[0];
	}

	/** A camera that sends the bytes in 700-byte writes to whoever connects, then keeps the line open. */
	private int peer(final byte[] nBytes) throws IOException {
		return peer(false, nBytes);
	}

	/** A camera that sends the bytes in 700-byte writes to whoever connects, then hangs up or keeps the line open. */
	private int peer(final boolean nHangUp, final byte[] nBytes) throws IOException {
		// Port 0 picks a free port. The socket is bound in the constructor, so the port returned
		// below accepts connections before the thread runs.
		final ServerSocket nServer = new ServerSocket(0, 1, InetAddress.getByName(HOST));
		new Thread() {
			public void run() {
				try {
					Socket nSocket = nServer.accept();
					mPeers.add(nSocket);
					// Only one connection is served: the server socket closes right after the
					// first accept.
					nServer.close();
					OutputStream nOut = nSocket.getOutputStream();
					// Each 700-byte write is flushed so that the player sees packets split across
					// reads.
					for (int i = 0; i < nBytes.length; i += 700) {
						nOut.write(nBytes, i, Math.min(700, nBytes.length - i));
						nOut.flush();
					}
					if (nHangUp) {
						nSocket.close();
					}
				} catch (IOException e) {
					// the player hung up
				}
			}
		}.start();
		return nServer.getLocalPort();
	}

	private static byte[] owsp(int nType, byte[] nBody) {
		// The big-endian length counts the 8 header bytes after it plus the body. For example, a
		// 4-byte body gives a 16-byte packet whose length field is 12.
		ByteBuffer nPacket = ByteBuffer.allocate(12 + nBody.length).putInt(8 + nBody.length);
		// The sequence is always 7, followed by the type and the body length, all little-endian.
		nPacket.order(ByteOrder.LITTLE_ENDIAN).putInt(7).putShort((short) nType).putShort((short) nBody.length);
		return nPacket.put(nBody).array();
	}

	private void openCameras() throws Exception {
		Activity nHome = Screens.login();
		((GridView) nHome.findViewById(R.id.main_gridview)).getChildAt(1).findViewById(R.id.main_meun_image).performClick();
		mArea = Screens.open(nHome);
		click(mArea, R.id.area_frame_camera_btn);
		assertEquals(mArea.getString(R.string.text_add_or_edit_video), toast());
		click(mArea, R.id.btn_video_set);
	}

	private void addCameras() throws Exception {
		add("dvr", 0, mStub.getDvrPort(), "");
		add("http", 1, mStub.getHttpPort(), "");
		add("p2p", 2, 1, UID);
	}

	private void add(String nName, int nType, int nPort, String nUid) {
		add(nName, nType, nPort, nUid, CameraStub.PASSWORD);
	}

	private void add(String nName, int nType, int nPort, String nUid, String nPassword) {
		// This button opens an empty camera editor. The fields are then filled, and the kind is
		// chosen by spinner position.
		click(mArea, R.id.set_screen_btn);
		type(mArea, R.id.play_main_camera_edit_name, nName);
		((Spinner) mArea.findViewById(R.id.play_main_camera_edit_type)).setSelection(nType);
		type(mArea, R.id.play_main_camera_edit_ip, HOST);
		type(mArea, R.id.play_main_camera_edit_port, "" + nPort);
		type(mArea, R.id.play_main_camera_edit_password, nPassword);
		type(mArea, R.id.play_main_camera_edit_uid, nUid);
		click(mArea, R.id.playMain_edit_edit_ok);
	}

	private void play(int nPosition) throws Exception {
		tapPlay(nPosition);
		untilToast(R.string.text_connect_video_start_play);
		final VideoView nVideo = (VideoView) mArea.findViewById(R.id.video_player);
		// The start toast only shows that the connection opened, so the test also waits for the
		// first frame.
		until("a picture", new Callable<Boolean>() {
			public Boolean call() {
				return nVideo.getBitmap() != null;
			}
		});
	}

	/** Taps the camera in the list and the popup's entry. */
	private void popup(int nPosition, int nEntry) {
		GridView nGrid = grid();
		// Idles so the grid lays out its children before getChildAt.
		Screens.idleFor(100);
		nGrid.performItemClick(nGrid.getChildAt(nPosition), nPosition, 0);
		// Toasts are cleared so that the next toast read can only come from the popup entry.
		ShadowToast.reset();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(nEntry).performClick();
	}

	/** Taps play; the app connects a second later, when the last stream has ended. */
	private void tapPlay(int nPosition) throws Exception {
		popup(nPosition, R.id.popup_window_camera_play);
		streamsEnded();
		Screens.idleFor(1000);
	}

	private static void streamsEnded() throws Exception {
		Screens.waitFor("the last stream to end", new Callable<Boolean>() {
			public Boolean call() {
				// A thread counts as a stream still running if any frame of its stack is in the
				// video package.
				for (StackTraceElement[] nStack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement nCall : nStack) {
						if (nCall.getClassName().startsWith("cn.com.daldenia.video.")) {
							return false;
						}
					}
				}
				return true;
			}
		});
	}

	private GridView grid() {
		return (GridView) mArea.findViewById(R.id.root_camera_gridview);
	}

	private String text(int nId) {
		return ((TextView) mArea.findViewById(nId)).getText().toString();
	}

	private static String names(GridView nGrid) {
		ArrayList<Object> nNames = new ArrayList<Object>();
		for (int i = 0; i < nGrid.getAdapter().getCount(); i++) {
			// Each grid item is a map, and its label is stored under "ItemText".
			nNames.add(((java.util.Map<?, ?>) nGrid.getAdapter().getItem(i)).get("ItemText"));
		}
		return nNames.toString();
	}

	private void touch(int nId, int nAction) {
		long nNow = SystemClock.uptimeMillis();
		// The mark is taken before dispatch, so text printed in reply to this touch always lies
		// after it.
		mMark = mOutput.length();
		mArea.findViewById(nId).dispatchTouchEvent(MotionEvent.obtain(nNow, nNow, nAction, 5, 5, 0));
	}

	/** Waits until the camera stand-ins print the text after the last touch. */
	private void printed(final String nText) throws Exception {
		if (nText == null) {
			return;
		}
		until("the camera printing " + nText, new Callable<Boolean>() {
			public Boolean call() {
				return mOutput.indexOf(nText, mMark) >= 0;
			}
		});
	}

	private void untilToast(final int nText) throws Exception {
		until(mArea.getString(nText), new Callable<Boolean>() {
			public Boolean call() {
				return mArea.getString(nText).equals(toast());
			}
		});
	}

	/** Screens.waitFor that also lets the player's delayed messages come due. */
	private static void until(String nWhat, final Callable<Boolean> nCondition) throws Exception {
		Screens.waitFor(nWhat, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Screens.idleFor(50);
				return nCondition.call();
			}
		});
	}

	/** Draws the view as the screen shows it; with a name, also into target/<name>.png. */
	private static Bitmap picture(View nView, String nName) {
		// The bitmap is the view's current size, so the view must be laid out first.
		Bitmap nBitmap = Bitmap.createBitmap(nView.getWidth(), nView.getHeight(), Bitmap.Config.ARGB_8888);
		nView.draw(new Canvas(nBitmap));
		if (nName != null) {
			try {
				// The file is written relative to the working directory, into target.
				FileOutputStream nOut = new FileOutputStream("target/" + nName + ".png");
				nBitmap.compress(Bitmap.CompressFormat.PNG, 100, nOut);
				nOut.close();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		return nBitmap;
	}

	/** Left edge of the stand-in's white bar in the middle row, in picture pixels; -1 without one. */
	private static int barLeft(Bitmap nPicture) {
		int y = nPicture.getHeight() / 2;
		for (int x = 0; x < nPicture.getWidth(); x++) {
			int nColour = nPicture.getPixel(x, y);
			// The first pixel in the row that is high in both red and blue counts as the white
			// bar.
			if ((nColour >> 16 & 0xFF) > 200 && (nColour & 0xFF) > 200) {
				// Scales the x position back to frame pixels, so pictures of different sizes can
				// be compared. For example, with a picture twice FrameSource.WIDTH wide, x = 100
				// gives 50.
				return x * FrameSource.WIDTH / nPicture.getWidth();
			}
		}
		return -1;
	}
}
