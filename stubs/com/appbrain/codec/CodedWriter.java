// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.codec;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes untagged values for CodedReader: varint ints and little-endian 4-byte raw ints, through
 * protobuf-java's CodedOutputStream. Nothing reaches the stream before flush.
 */
public final class CodedWriter {
    private final CodedOutputStream output;

    private CodedWriter(CodedOutputStream output) {
        this.output = output;
    }

    public static CodedWriter create(OutputStream output) {
        return new CodedWriter(CodedOutputStream.newInstance(output));
    }

    public void writeInt(int value) throws IOException {
        output.writeInt32NoTag(value);
    }

    public void writeRawInt(int value) throws IOException {
        output.writeFixed32NoTag(value);
    }

    public void flush() throws IOException {
        output.flush();
    }
}
