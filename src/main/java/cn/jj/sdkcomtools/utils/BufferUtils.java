/*
 * Static helpers that create, fill, copy, join and trim byte arrays.
 */
package cn.jj.sdkcomtools.utils;

import java.util.Arrays;

public class BufferUtils {

	public static byte[] createBuffer(int length) {
		// A negative length throws NegativeArraySizeException.
		byte[] buffer = new byte[length];
		resetBuffer(buffer);
		return buffer;
	}

	public static void resetBuffer(byte[] buffer) {
		Arrays.fill(buffer, (byte) 0);
	}

	public static void resetBuffer(byte[] buffer, byte value) {
		Arrays.fill(buffer, value);
	}

	public static void copyBuffer(byte[] dataBuffer, byte[] recvBuffer) {
		if (dataBuffer == null || recvBuffer == null) {
			return;
		}
		// Copies from index 0 as many bytes as the shorter array holds; for example 5 data bytes
		// into a 3-byte buffer copy the first 3, and bytes past the copied length keep their old
		// values.
		System.arraycopy(dataBuffer, 0, recvBuffer, 0,
				(dataBuffer.length > recvBuffer.length ? recvBuffer.length
						: dataBuffer.length));
	}

	public static byte[] mergeBuffer(byte[] buffer1, byte[] buffer2) {
		// Neither argument may be null; for example [1,2] and [3] give [1,2,3].
		byte[] merged = new byte[buffer1.length + buffer2.length];
		System.arraycopy(buffer1, 0, merged, 0, buffer1.length);
		System.arraycopy(buffer2, 0, merged, buffer1.length, buffer2.length);
		return merged;
	}

	public static byte[] shrinkBufferHeader(byte[] buffer, int shink_size) {
		return shrinkBuffer(buffer, shink_size, true);
	}

	public static byte[] shrinkBufferTail(byte[] buffer, int shink_size) {
		return shrinkBuffer(buffer, shink_size, false);
	}

	public static byte[] shrinkBuffer(byte[] buffer, int shink_size,
			boolean remove_header) {
		byte[] sub_buffer = null;
		// Returns null when buffer is null or shink_size is not less than its length, so trimming
		// everything gives null rather than an empty array; for a 5-byte buffer and size 2, header
		// removal keeps bytes 2 to 4 and tail removal keeps bytes 0 to 2.
		if (buffer != null && shink_size < buffer.length) {
			sub_buffer = new byte[buffer.length - shink_size];
			System.arraycopy(buffer, (remove_header ? shink_size : 0),
					sub_buffer, 0, sub_buffer.length);
		}
		return sub_buffer;
	}

}
