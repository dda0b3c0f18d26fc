// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.message;

import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * Base of the messages: a message gives its serialized size, writes its set fields and makes a
 * builder preloaded with them.
 */
public abstract class BaseMessage {
  protected BaseMessage() {
  }

  protected BaseMessage(byte unused) {
  }

  public abstract int getSerializedSize();

  public abstract void writeTo(CodedOutputStream output) throws IOException;

  public abstract MessageBuilder toBuilder();

  /** The message in the wire format; its length is getSerializedSize(). */
  public final byte[] toByteArray() {
    byte[] result = new byte[getSerializedSize()];
    CodedOutputStream output = CodedOutputStream.newInstance(result);
    try {
      writeTo(output);
    } catch (IOException ex) {
      throw new IllegalStateException(ex);
    }
    output.checkNoSpaceLeft();
    return result;
  }
}
