package com.appbrain.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;

import org.junit.Test;

public class RecordMessageTest {
	@Test
	public void builtRecordWritesExactlyTheProtobufBytesOfItsSetFields() {
		RecordMessage fields = RecordMessage.newBuilder().build();
		fields.timestamp_ = 1500000000000L;
		fields.name_ = "H\u00e9";
		fields.email_ = "a@b";
		fields.rank_ = -1;
		fields.payload_ = ByteString.copyFromUtf8("\u0001\u0002");
		fields.presenceBits = 0x1 | 0x4 | 0x4000 | 0x40000;
		fields.presenceBits2 = 0x4;
		// A value without its presence bit is neither copied nor written.
		fields.width_ = 99;
		RecordMessage record = RecordMessage.newBuilder(fields).build();

		byte[] expected = bytes(
				0x08, 0x80, 0xb0, 0xde, 0xf7, 0xd3, 0x2b, // 1: int64 1500000000000
				0x1a, 3, 'H', 0xc3, 0xa9, // 3: string "H\u00e9" in UTF-8
				0x82, 0x01, 3, 'a', '@', 'b', // 16: a two-byte tag
				0xb8, 0x01, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0x01, // 23: int32 -1
				0xc2, 0x02, 2, 1, 2); // 40: bytes
		assertArrayEquals(expected, record.toByteArray());
		assertEquals(expected.length, record.getSerializedSize());
		assertEquals("H\u00e9", record.getName());
		// Unset fields read as their defaults.
		assertEquals("", record.getTitle());
		assertEquals(0, record.getWidth());
	}

	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}
}
