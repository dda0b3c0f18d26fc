// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.c;

import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * Writes tagged fields in the protobuf wire format and gives their sizes, through protobuf-java's
 * CodedOutputStream.
 */
public final class e {
  private final CodedOutputStream output;

  e(CodedOutputStream output) {
    this.output = output;
  }

  /** Size of an int64 field with its tag. */
  public static int b(int field, long value) {
    return CodedOutputStream.computeInt64Size(field, value);
  }

  /** Size of a length-delimited field with its tag. */
  public static int b(int field, c value) {
    return CodedOutputStream.computeBytesSize(field, value.bytes);
  }

  /** Size of an int32 field with its tag. */
  public static int c(int field, int value) {
    return CodedOutputStream.computeInt32Size(field, value);
  }

  public void a(int field, long value) throws IOException {
    output.writeInt64(field, value);
  }

  public void a(int field, int value) throws IOException {
    output.writeInt32(field, value);
  }

  public void a(int field, c value) throws IOException {
    output.writeBytes(field, value.bytes);
  }

  void checkNoSpaceLeft() {
    output.checkNoSpaceLeft();
  }
}
