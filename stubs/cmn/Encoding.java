// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package cmn;

import android.util.Base64;

/**
 * Bytes as text that preferences and URLs can hold.
 */
public final class Encoding {
    private Encoding() {
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
