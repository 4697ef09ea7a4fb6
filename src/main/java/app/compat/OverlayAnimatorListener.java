/*
 * Animator listener with two behaviours chosen by the constructor used. With a plain view it turns
 * on a hardware layer while the animation runs and removes it at the end. With an
 * ActionBarOverlayLayout it clears the layout's current top-bar animator and its fling flag when
 * the animation ends or is cancelled.
 */
package app.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.ActionBarOverlayLayout;
import android.view.View;

public final class OverlayAnimatorListener extends AnimatorListenerAdapter {
    /**
     * 0 for a plain view, 1 for an ActionBarOverlayLayout; every callback below switches on it.
     */
    public final int type;
    public final View view;

    public OverlayAnimatorListener(View view) {
        this.type = 0;
        this.view = view;
    }

    public OverlayAnimatorListener(ActionBarOverlayLayout actionBarOverlayLayout) {
        this.type = 1;
        this.view = actionBarOverlayLayout;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (type) {
            case 0:
                this.view.setLayerType(View.LAYER_TYPE_NONE, null);
                // Detaching after resetting the layer means the listener does not keep toggling
                // this view if the animator is started again.
                animation.removeListener(this);
                return;
            default:
                ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout) this.view;
                // End and cancel reset the same two fields, so a cancelled top-bar animation
                // leaves the layout as a finished one would.
                actionBarOverlayLayout.currentActionBarTopAnimator = null;
                actionBarOverlayLayout.animatingForFling = false;
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch (type) {
            case 0:
                this.view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                return;
            default:
                // The overlay case has nothing to prepare at start.
                super.onAnimationStart(animation);
                return;
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        switch (type) {
            case 1:
                ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout) this.view;
                actionBarOverlayLayout.currentActionBarTopAnimator = null;
                actionBarOverlayLayout.animatingForFling = false;
                return;
            default:
                // A plain view gets no work on cancel; its layer is reset in onAnimationEnd, which
                // Android's Animator also calls after a cancel.
                super.onAnimationCancel(animation);
                return;
        }
    }
}
