/*
 * Reads and writes one int as four high-byte-first bytes by wrapping the caller's stream for that
 * single call; readInt throws EOFException when fewer than four bytes remain.
 */
package ceres.mylib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An int as 4 bytes, high byte first.
 */
public class FileUtil {
	public static int readInt(InputStream in) throws IOException {
		return new DataInputStream(in).readInt();
	}
	public static void writeInt(OutputStream out,int value) throws IOException {
		new DataOutputStream(out).writeInt(value);
	}
}
