/*
 * Tests HashDigest's SM3 parts directly. The sm3 helper pads an ASCII message, chains compress
 * over each 64-byte block starting from SEED, and prints the final state as hex, which must equal
 * the standard vectors for a one-block and a two-block message.
 */
package com.hdgq.locationlib.digest;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class HashDigestTest {

  private static String sm3(String message) {
    byte[] padded = HashDigest.padMessage(message.getBytes(StandardCharsets.US_ASCII), 0);
    byte[] state = HashDigest.SEED;
    for (int i = 0; i < padded.length; i += 64) {
      state = HashDigest.compress(state, Arrays.copyOfRange(padded, i, i + 64));
    }
    // The sign argument 1 reads the state as unsigned, and %064x restores the leading zero digits
    // the number would drop.
    return String.format("%064x", new BigInteger(1, state));
  }

  @Test
  public void givesTheStandardVectors() {
    assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", sm3("abc"));
    StringBuilder twoBlocks = new StringBuilder();
    for (int i = 0; i < 16; i++) {
      twoBlocks.append("abcd");
    }
    assertEquals("debe9ff92275b8a138604889c18e5a4d6fdb70e5387e5765293dcba39c0c5732", sm3(twoBlocks.toString()));
  }

  @Test
  public void padsIntoAnExtraBlockOnlyWhenTheLengthDoesNotFit() {
    // 55 bytes, plus one padding byte, plus an 8-byte length makes exactly 64; 56 bytes makes 65,
    // so a second block is needed.
    assertEquals(64, HashDigest.padMessage(new byte[55], 0).length);
    assertEquals(128, HashDigest.padMessage(new byte[56], 0).length);
  }
}
