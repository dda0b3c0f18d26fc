// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package cmn;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * A fixed hash of strings, the same on every device and run.
 */
public final class Hashing {
    private Hashing() {
    }

    /** The CRC-32 of the string's UTF-8 bytes. */
    public static long hash(String s) {
        CRC32 crc = new CRC32();
        crc.update(s.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }
}
