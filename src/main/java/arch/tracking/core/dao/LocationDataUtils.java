package arch.tracking.core.dao;

/**
 * Big-endian byte conversion utilities for location data.
 */
public class LocationDataUtils {

	/**
	 * Data type: double float
	 * Byte: 8
	 * @param d   Parameter
	 * @return byte[]
	 */
	public static byte[] doubleToByte(double d) {
		byte[] bs = new byte[8];
		// Big-endian: bs[0] holds the sign and exponent bits, bs[7] the lowest mantissa byte.
		long l = Double.doubleToLongBits(d);//转换long型
		for (int i = 7; i > -1; i--) {
			// byteValue keeps the low 8 bits; the arithmetic shift leaves no trace in the output,
			// because only the lowest byte is taken.
			bs[i] = Long.valueOf(l).byteValue();
			l = l >> 8;
		}
		return bs;
	}

	/**
	 * Data type: long long
	 * Byte: 8
	 * @param l    Parameter
	 * @return byte[]
	 */
	public static byte[] longToByte(long l) {
		byte[] bs = new byte[8];
		for (int i = 7; i > -1; i--) {
			bs[i] = Long.valueOf(l).byteValue();
			l = l >> 8;
		}
		return bs;
	}

	/**
	 * Data type: int
	 * Byte: 4
	 * @param i     Parameter
	 * @return byte[]
	 */
	public static byte[] intToByte(int i) {
		byte[] bs = new byte[4];
		for (int x = 3; x > -1; x--) {
			// Example: 0x01020304 becomes {0x01, 0x02, 0x03, 0x04}.
			bs[x] = Integer.valueOf(i & 0xFF).byteValue();//右边8位作为转换范围
			i = i >> 8;
		}
		return bs;
	}

	/**
	 * Data type: short
	 * Byte: 2
	 * @param ss    Parameter
	 * @return byte[]
	 */
	public static byte[] shortToByte(short ss) {
		// Widened to int with its sign, so -10 gives {0xFF, 0xF6}.
		int i = ss;
		byte[] bs = new byte[2];
		for (int x = 1; x > -1; x--) {
			bs[x] = Integer.valueOf(i & 0xFF).byteValue();
			i = i >> 8;
		}
		return bs;
	}

	/**
	 * Return a single byte.
	 */
	public static byte intToOneByte(int i) {
		// Keeps the low 8 bits only; 300 becomes 44.
		return Integer.valueOf(i & 0xFF).byteValue();
	}

}
