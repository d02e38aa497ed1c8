// Stand-in for the byte converter library: a small working replacement with only the members this program calls.
package anywheresoftware.b4a.agraham.byteconverter;

public class ByteConverter {
	private boolean littleEndian;

	public void setLittleEndian(boolean littleEndian) {
		this.littleEndian = littleEndian;
	}

	/** Reads the bytes as 4-byte ints in the byte order that LittleEndian sets. */
	public int[] IntsFromBytes(byte[] data) {
		java.nio.IntBuffer b = java.nio.ByteBuffer.wrap(data).order(littleEndian ? java.nio.ByteOrder.LITTLE_ENDIAN : java.nio.ByteOrder.BIG_ENDIAN).asIntBuffer();
		int[] ints = new int[b.remaining()];
		b.get(ints);
		return ints;
	}
}
