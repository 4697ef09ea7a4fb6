/*
 * Touch listener for a button that clicks on press, unless clickOnRelease is set, and clicks again
 * on release or cancel. While the button is held it posts repeatRunnable through a Handler and
 * removes it when the touch ends, and it keeps the pressed visual state on the touched view.
 */
package app.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import app.compat.BackgroundTask;

public final class RepeatClickListener implements View.OnTouchListener {
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this listener.
     */
    public final Handler handler = new Handler();

    public View pressedView;
    public final View.OnClickListener clickListener;
    public int intervalMs;
    public final int initialDelayMs;
    public final boolean clickOnRelease;

    // Runnable wykonujący kliknięcie cykliczne
    public final BackgroundTask repeatRunnable = new BackgroundTask(12, this);

    /**
     * rate must be zero or more and listener must not be null. rate becomes the delay before
     * repeatRunnable first runs.
     */
    public RepeatClickListener(int rate, View.OnClickListener listener, boolean clickOnRelease) {
        if (listener == null)
            throw new IllegalArgumentException("null runnable");
        if (rate < 0)
            throw new IllegalArgumentException("negative interval");

        this.intervalMs = rate;
        this.initialDelayMs = 100;
        this.clickListener = listener;
        this.clickOnRelease = clickOnRelease;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing first stops a second ACTION_DOWN from leaving two copies of
                // repeatRunnable queued.
                handler.removeCallbacks(repeatRunnable); // Na wszelki wypadek
                handler.postDelayed(repeatRunnable, intervalMs); // Pierwsze kliknięcie po opóźnieniu
                pressedView = view;
                view.setPressed(true); // Pokaż efekt wciskania

                // Kliknięcie od razu przy dotknięciu, chyba że tylko przy puszczeniu
                if (!clickOnRelease) {
                    clickListener.onClick(view);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable); // Zatrzymaj powtarzanie
                // Relies on pressedView having been set by the preceding ACTION_DOWN.
                pressedView.setPressed(false); // Przywróć normalny stan przycisku
                // This click also fires on ACTION_CANCEL. With clickOnRelease false, one press
                // gives at least two clicks: one on down and this one.
                clickListener.onClick(view);
                pressedView = null;
                return true;
        }
        // Other actions, such as ACTION_MOVE, return false and are not consumed.
        return false;
    }
}
