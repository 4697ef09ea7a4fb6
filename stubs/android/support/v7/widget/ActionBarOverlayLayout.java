// Stand-in for appcompat-v7's ActionBarOverlayLayout, outside code that can't be had here (the real
// class is in an AAR). Only what OverlayAnimatorListener uses.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

/**
 * Extends FrameLayout here; appcompat's class extends ViewGroup.
 */
public class ActionBarOverlayLayout extends FrameLayout {
    /** The running top animator. */
    public ViewPropertyAnimator currentActionBarTopAnimator;
    /** Whether a fling animation is running. */
    public boolean animatingForFling;

    public ActionBarOverlayLayout(Context context) {
        super(context);
    }
}
