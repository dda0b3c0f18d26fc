// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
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
