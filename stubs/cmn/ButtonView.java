// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package cmn;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A clickable text with no look of its own: its caller gives it a background and padding.
 */
public class ButtonView extends TextView {
    public ButtonView(Context context) {
        super(context);
        setClickable(true);
        setGravity(Gravity.CENTER);
    }
}
