// Stand-in for the FancyButton library (not served by any registry here): a button showing a word (setText) and an icon (setIconResource).
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain button; the icon is shown as its top compound drawable.
 */
public class FancyButton extends Button {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconResource(int drawableResId) {
        setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
    }
}
