// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.c;

import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * Base of the messages: a message gives its serialized size (I), writes its set fields (a) and
 * makes a builder preloaded with them (L).
 */
public abstract class h {
  protected h() {
  }

  protected h(byte unused) {
  }

  public abstract int I();

  public abstract void a(CodedOutputStream output) throws IOException;

  public abstract p L();

  /** The message in the wire format; its length is I(). */
  public final byte[] toByteArray() {
    byte[] result = new byte[I()];
    CodedOutputStream output = CodedOutputStream.newInstance(result);
    try {
      a(output);
    } catch (IOException ex) {
      throw new IllegalStateException(ex);
    }
    output.checkNoSpaceLeft();
    return result;
  }
}
