/*
 * A grid of bytes addressed by (x, y), where x is the column and y the row; toString prints cells
 * holding 0 or 1 as digits and shows any other value as blank.
 */
package com.google.zxing.d.c;

public final class ByteMatrix {

	final byte[][] bytes;
	public final int width;
	public final int height;

	public ByteMatrix(int width, int height) {
		// Row-major storage: the first index is y, so a cell lives at bytes[y][x]; new cells start
		// at 0.
		this.bytes = new byte[height][width];
		this.width = width;
		this.height = height;
	}


	public final byte get(int x, int y)
	{
		return this.bytes[y][x];
	}

	public final void set(int x, int y, int byteValue)
	{
		this.bytes[y][x] = (byte) byteValue;
	}

	public final void set(int x, int y, boolean value)
	{
		// Booleans are stored as 1 for true and 0 for false.
		this.bytes[y][x] = (byte) (value ? 1 :0);
	}

	@Override
	public final String toString()
	{
		// Two characters per cell plus two spare.
		StringBuilder result = new StringBuilder((2 * this.width * this.height) + 2);

		for (int y = 0; y < this.height; y++) {
			byte[] bytesY = this.bytes[y];
			for (int x = 0; x < this.width; x++) {
				switch (bytesY[x]) {
					case 0:
						result.append(" 0");
						break;
					case 1:
						result.append(" 1");
						break;
					default:
						// Any value other than 0 or 1 prints as two spaces, so the columns stay
						// aligned.
						result.append("  ");
						break;
				}
			}
			result.append('\n');
		}
		return result.toString();
	}

}
