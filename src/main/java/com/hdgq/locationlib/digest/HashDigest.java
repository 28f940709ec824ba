/*
 * Pads data and compresses it in 64-byte blocks. padMessage extends a message to a whole number of
 * blocks with a 0x80 byte, zero fill and an 8-byte length. compress folds one block into a 32-byte
 * state and returns the new state. Both inputs are split into 32-bit words, the block is expanded
 * to 68 words, 64 rounds run using the shared table t, and the result is XORed onto the old state.
 * Every word rotation goes through rotateLeft, which works on byte arrays.
 */
package com.hdgq.locationlib.digest;

import com.qihoo.SdkProtected.locationsdkgd_support.Keep;

@Keep
public final class HashDigest {
  public static final byte[] SEED = new byte[]{115, (byte) 128, 22, 111, 73, 20, (byte) 178, (byte) 185, 23, 36, 66, (byte) 215, (byte)218, (byte)138, 6, 0, (byte)169, 111, 48, (byte) 188, 22, 49, 56, (byte)170, (byte)227, (byte)141, (byte)238, 77, (byte)176, (byte)251, 14, 78};

  /**
   * Round constants, one per compress round; public and not final, so a write from elsewhere
   * changes every later compress result.
   */
  public static int[] t = new int[64];

  static {
    // Rounds 0 to 15 share one value and rounds 16 to 63 another; compress rotates each by its
    // round index when it uses it.
    for (int i = 0; i < 16; ++i) {
      t[i] = 2043430169;
    }
    for (int i = 16; i < 64; ++i) {
      t[i] = 2055708042;
    }
  }

  /**
   * Rotates by distance mod 32, first whole bytes and then leftover bits, e.g. 15 gives one byte
   * step and a 7-bit shift, and 40 gives a single byte step. The bytes from ByteCodec are reversed
   * before and after these steps.
   */
  private static int rotateLeft(int i, int distance) {
    int mod = distance % 32;
    byte[] b = reverseBytes(ByteCodec.intToBytes(i));

    int byteDist = mod / 8;
    int bitDist = mod % 8;

    if (byteDist > 0) {
      b = rotateBytes(b, byteDist);
    }
    if (bitDist > 0) {
      b = shiftBitsLeft(b, bitDist);
    }

    return ByteCodec.bytesToInt(reverseBytes(b));
  }

  /**
   * Example: 3 bytes give bitsPadding 423, 53 pad bytes and 64 bytes in all; 60 bytes go negative,
   * switch to 960 and give 128. width adds 512 per unit to the encoded bit length.
   */
  public static byte[] padMessage(byte[] message, int width) {
    // single bit pad
    int bitsPadding = 448 - ((8 * message.length) + 1) % 512;

    // check padding length
    if (bitsPadding < 0) {
      bitsPadding = 960 - ((8 * message.length) + 1) % 512;
    }

    // Since 8*length+1 is odd, bitsPadding is at least 7 here, so there is always a slot for the
    // 0x80 marker.
    byte[] bitPadding = new byte[(bitsPadding + 1) / 8];
    bitPadding[0] = (byte) 0x80;

    // message length in bits
    long l = width * 512 + message.length * 8;

    byte[] bloc = new byte[message.length + bitPadding.length + 8];

    System.arraycopy(message, 0, bloc, 0, message.length);

    int offset = message.length;
    System.arraycopy(bitPadding, 0, bloc, offset, bitPadding.length);

    offset = offset + bitPadding.length;
    byte[] lenInBits = reverseBytes(ByteCodec.longToBytes(l));
    System.arraycopy(lenInBits, 0, bloc, offset, lenInBits.length);

    return bloc;
  }

  // SM3 compression of one 64-byte block into the 32-byte state
  public static byte[] compress(byte[] state, byte[] block) {
    // state must be 32 bytes (8 words) and block 64 bytes (16 words); more than 68 block words
    // would overflow w.
    int[] v = toWords(state);
    int[] words = toWords(block);

    int a = v[0];
    int b = v[1];
    int c = v[2];
    int d = v[3];
    int e = v[4];
    int f = v[5];
    int g = v[6];
    int h = v[7];

    int[] w = new int[68];
    int[] wl = new int[64];

    for (int i = 0; i < words.length; i++) {
      w[i] = words[i];
    }


    // expands the 16 32-bit words into 68 32-bit words
    for (int i = 16; i < w.length; i++) {
      int a1 = w[i - 16] ^ w[i - 9] ^ rotateLeft(w[i - 3], 15);
      int a2 = a1 ^ rotateLeft(a1, 15) ^ rotateLeft(a1, 23);
      w[i] = a2 ^ rotateLeft(w[i - 13], 7) ^ w[i - 6];
    }

    // Each wl word pairs w[i] with w[i+4], which is why w needs 68 words for 64 rounds.
    for (int i = 0; i < wl.length; i++) {
      wl[i] = w[i] ^ w[i + 4];
    }


    for (int i = 0; i < 64; i++) { // 64 rounds

      int a1 = rotateLeft(a, 12);
      int ss1 = rotateLeft(a1 + e + rotateLeft(t[i], i), 7);
      int ss2 = ss1 ^ a1;
      int z;
      if (i >= 0 && i <= 15) {
        z = a ^ b ^ c;
      } else {// i>=16 && i<=63
        z = (a & b) | (a & c) | (b & c);
      }
      int tt1 = z + d + ss2 + wl[i];

      int tt2;
      if (i >= 0 && i <= 15) {
        tt2 = e ^ f ^ g;
      } else {//i>=16 && i<=63
        tt2 = (e & f) | (~e & g);
      }

      tt2 = tt2 + h + ss1 + w[i];

      // Each register is read before it is overwritten, so this order matters: c and g use the old
      // b and f.
      d = c;
      c = rotateLeft(b, 9);
      b = a;
      a = tt1;
      h = g;
      g = rotateLeft(f, 19);
      f = e;
      e = tt2 ^ rotateLeft(tt2, 9) ^ rotateLeft(tt2, 17);
    }

    int[] terminalWords = new int[8];
    terminalWords[0] = a ^ v[0];
    terminalWords[1] = b ^ v[1];
    terminalWords[2] = c ^ v[2];
    terminalWords[3] = d ^ v[3];
    terminalWords[4] = e ^ v[4];
    terminalWords[5] = f ^ v[5];
    terminalWords[6] = g ^ v[6];
    terminalWords[7] = h ^ v[7];

    byte[] res = new byte[terminalWords.length << 2];
    for (int i = 0; i < terminalWords.length; i++) {
      byte[] tmp = reverseBytes(ByteCodec.intToBytes(terminalWords[i]));
      System.arraycopy(tmp, 0, res, (i << 2), 4);
    }

    return res;
  }

  /**
   * A length that is not a multiple of 4 makes the last arraycopy throw.
   */
  private static int[] toWords(byte[] p) {
    int[] v = new int[p.length / 4];
    byte[] tmp = new byte[4];

    for (int i = 0; i < p.length; i = i + 4) {
      System.arraycopy(p, i, tmp, 0, 4);
      v[i / 4] = ByteCodec.bytesToInt(reverseBytes(tmp));
    }

    return v;
  }

  private static byte[] reverseBytes(byte[] input) {
    byte[] output = new byte[input.length];
    for (int i = 0; i < output.length; i++) {
      output[i] = input[output.length - i - 1];
    }
    return output;
  }

  /**
   * Shifts left by i bits and fills each byte with the top bits of the next, wrapping from first
   * to last, so it acts as a rotation; i must be 1 to 7. E.g. i = 1 turns {0x80,0,0,0} into
   * {0,0,0,1}.
   */
  private static byte[] shiftBitsLeft(byte[] src, int i) {
    byte[] tmp = new byte[src.length];

    for (int j = 0; j < tmp.length; j++) {
      int currentByte = ((src[j] & 0xFF) << i);
      int nextByte = ((src[((j + 1) % tmp.length)] & 0xFF) >> (8 - i));

      tmp[j] = (byte)(currentByte | nextByte);
    }

    return tmp;
  }

  /**
   * E.g. {1,2,3,4} with i = 1 gives {2,3,4,1}; i must be between 0 and src.length.
   */
  private static byte[] rotateBytes(byte[] src, int i) {
    byte[] dest = new byte[src.length];
    System.arraycopy(src, i, dest, 0, src.length - i);
    System.arraycopy(src, 0, dest, src.length - i, i);
    return dest;
  }
}
