/*
 * Converts between Java integers and byte arrays for the video packets. Each call allocates a new
 * array, and the instance keeps no state, so callers create one wherever they need it.
 */
package cn.com.daldenia.video;

/**
 * Byte conversions. int2bytes/short2bytes write big-endian (high byte first), bytes2int/bytes2short
 * read little-endian (low byte first), so bytes2int(changeByteOrder(int2bytes(x), 4)) == x. On the
 * wire this gives a big-endian OWSP packet length and little-endian TLV fields.
 */
public class MyUtil {
	
	public byte[] int2bytes(int v) {
		byte[] b = new byte[4];
		// Example: 0x01020304 gives {1, 2, 3, 4}, and bytes2int would read that array as
		// 0x04030201.
		b[0] = (byte) (v >> 24);
		b[1] = (byte) (v >> 16);
		b[2] = (byte) (v >> 8);
		b[3] = (byte) v;
		return b;
	}
	
	public byte[] short2bytes(short v) {
		byte[] b = new byte[2];
		b[0] = (byte) (v >> 8);
		b[1] = (byte) v;
		return b;
	}
	
	/**
	 * Returns a new array: the first n bytes reversed, the rest copied.
	 */
	public byte[] changeByteOrder(byte[] b, int n) {
		byte[] nResult = b.clone();
		for (int i = 0; i < n; i++) {
			// n must not exceed the array length. Example: {1, 2, 3, 4} with n = 2 gives {2, 1, 3,
			// 4}.
			nResult[i] = b[n - 1 - i];
		}
		return nResult;
	}
	
	public int bytes2int(byte[] b) {
		// The & 0xFF masks stop sign extension: without them a byte of -1 would set every higher
		// bit of the result.
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
	}
	
	public short bytes2short(byte[] b) {
		return (short) ((b[0] & 0xFF) | ((b[1] & 0xFF) << 8));
	}
}
