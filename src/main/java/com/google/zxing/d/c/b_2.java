package com.google.zxing.d.c;

public final class b_2 {

	final byte[][] a;
	public final int b;
	public final int c;

	public b_2(int width, int height) {
		this.a = new byte[height][width];
		this.b = width;
		this.c = height;
	}


	public final byte a(int x, int y)
	{
		return this.a[y][x];
	}

	public final void a(int x, int y, int byteValue)
	{
		this.a[y][x] = (byte) byteValue;
	}

	public final void a(int x, int y, boolean value)
	{
		this.a[y][x] = (byte) (value ? 1 :0);
	}

	@Override
	public final String toString()
	{
		StringBuilder result = new StringBuilder((2 * this.b * this.c) + 2);

		for (int y = 0; y < this.c; y++) {
			byte[] bytesY = this.a[y];
			for (int x = 0; x < this.b; x++) {
				switch (bytesY[x]) {
					case 0:
						result.append(" 0");
						break;
					case 1:
						result.append(" 1");
						break;
					default:
						result.append("  ");
						break;
				}
			}
			result.append('\n');
		}
		return result.toString();
	}

}
