package com.hdgq.locationlib.digest;

/**
 * Byte conversions with the least significant byte first; HashDigest reverses them for SM3.
 */
final class ByteCodec {
  /**
   * For example, 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
   */
  static byte[] intToBytes(int i) {
    return new byte[]{(byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24)};
  }

  static byte[] longToBytes(long l) {
    byte[] b = new byte[8];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) (l >> (8 * i));
    }
    return b;
  }

  /**
   * Reads only b[0] to b[3]; shorter arrays throw.
   */
  static int bytesToInt(byte[] b) {
    return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
  }
}
