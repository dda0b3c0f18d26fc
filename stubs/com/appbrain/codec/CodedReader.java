// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.codec;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads untagged values as CodedWriter writes them: varint ints, little-endian 4-byte raw ints,
 * single bytes and length-prefixed UTF-8 strings, through protobuf-java's CodedInputStream.
 */
public final class CodedReader {
    private final CodedInputStream input;

    private CodedReader(CodedInputStream input) {
        this.input = input;
    }

    public static CodedReader create(InputStream input) {
        return new CodedReader(CodedInputStream.newInstance(input));
    }

    public int readInt() throws IOException {
        return input.readInt32();
    }

    public int readRawInt() throws IOException {
        return input.readFixed32();
    }

    public byte readByte() throws IOException {
        return input.readRawByte();
    }

    public String readString() throws IOException {
        return input.readString();
    }
}
