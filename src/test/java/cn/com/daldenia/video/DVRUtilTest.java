/*
 * Checks byte by byte the login request that DVRUtil.userRequest writes for a user, password and
 * channel. The request is a big-endian length followed by little-endian fields, fixed-width text
 * slots and the channel.
 */
package cn.com.daldenia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class DVRUtilTest {

	@Test
	public void loginPacketCarriesVersionUserPasswordAndChannel() throws Exception {
		ByteArrayOutputStream nOut = new ByteArrayOutputStream();
		assertTrue(DVRUtil.userRequest("admin", "123456", 3, nOut));
		ByteBuffer nPacket = ByteBuffer.wrap(nOut.toByteArray());

		// There are 76 bytes in all, and the leading length field counts the 72 bytes that follow
		// it.
		assertEquals(8 + 4 + 4 + 4 + 56, nPacket.remaining());
		assertEquals(4 + 4 + 4 + 4 + 56, nPacket.order(ByteOrder.BIG_ENDIAN).getInt());
		nPacket.order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(2, nPacket.getInt());
		assertEquals(40, nPacket.getShort());
		assertEquals(4, nPacket.getShort());
		assertEquals(3, nPacket.getShort());
		assertEquals(8, nPacket.getShort());
		assertEquals(41, nPacket.getShort());
		// The 56 is the size of the body read below: 32 + 16 + 4 + 1 + 1 + 2.
		assertEquals(56, nPacket.getShort());
		assertEquals("admin", text(nPacket, 32));
		assertEquals("123456", text(nPacket, 16));
		assertEquals(1, nPacket.getInt());
		assertEquals(0, nPacket.get());
		assertEquals(3, nPacket.get());
		assertEquals(0, nPacket.getShort());
	}

	/**
	 * Reads a fixed-width text slot. trim drops the zero bytes that pad the text, because they are
	 * below the space character.
	 */
	private static String text(ByteBuffer nBuffer, int nLength) {
		byte[] nBytes = new byte[nLength];
		nBuffer.get(nBytes);
		return new String(nBytes).trim();
	}
}
