package com.appbrain.c;

/**
 * UTF-8 check of byte strings.
 */
public final class j {
  private j() {
  }

  /** Whether the bytes are well-formed UTF-8. */
  public static boolean a(c bytes) {
    return bytes.bytes.isValidUtf8();
  }
}
