// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package cmn;

import android.content.Context;
import android.widget.TextView;

/**
 * A text that stands out from its background: drawn over a dark shadow one pixel below it.
 */
public class Text3dView extends TextView {
    public Text3dView(Context context) {
        super(context);
        setShadowLayer(1, 0, 1, 0x80000000);
    }
}
