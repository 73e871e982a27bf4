/*
 * Writes a string as a four-byte length and then its UTF-8 bytes, and reads it back the same way
 * through ReadInt. Each call wraps the caller's stream in a new Data stream that keeps no buffer
 * of its own, so values from separate calls stay in order on one stream.
 */
package com.solletor.cloud.xianyuan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The binary format of the notification file: big-endian ints and longs, strings as an int byte
 * length followed by UTF-8. A read past the end of the stream throws.
 */
public class Util {

	public static int ReadInt(InputStream input) throws IOException {
		return new DataInputStream(input).readInt();
	}

	public static long ReadLong(InputStream input) throws IOException {
		return new DataInputStream(input).readLong();
	}

	public static String ReadString(InputStream input) throws IOException {
		// The length comes first; a negative one makes the array allocation throw
		// NegativeArraySizeException.
		byte[] bytes = new byte[ReadInt(input)];
		// readFully blocks until every byte arrives and throws EOFException if the stream ends
		// first.
		new DataInputStream(input).readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static void WriteInt(OutputStream out, int value) throws IOException {
		new DataOutputStream(out).writeInt(value);
	}

	public static void WriteLong(OutputStream out, long value) throws IOException {
		new DataOutputStream(out).writeLong(value);
	}

	public static void WriteString(OutputStream out, String value) throws IOException {
		// The prefix counts UTF-8 bytes, not chars: 标题 is two chars, so 6 is written before six
		// bytes.
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		WriteInt(out, bytes.length);
		out.write(bytes);
	}
}
