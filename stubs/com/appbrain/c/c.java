// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.c;

import com.google.protobuf.ByteString;

/**
 * An immutable byte string, held by protobuf-java's ByteString.
 */
public final class c {
  /** The empty byte string. */
  public static final c a = new c(ByteString.EMPTY);

  final ByteString bytes;

  private c(ByteString bytes) {
    this.bytes = bytes;
  }

  /** The UTF-8 bytes of the string. */
  public static c a(String s) {
    return new c(ByteString.copyFromUtf8(s));
  }

  /** The bytes decoded as UTF-8. */
  public String c() {
    return bytes.toStringUtf8();
  }
}
