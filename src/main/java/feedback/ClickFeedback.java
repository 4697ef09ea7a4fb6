/*
 * Looks up the audio service once at construction, then plays the same sound effect on every
 * trigger() call.
 */
package feedback;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/** The click sound played after each handled click or long press; the kind is an AudioManager effect. */
public final class ClickFeedback {
    public final AudioManager audioManager;
    public final int effect;

    public ClickFeedback(Activity activity, int effect) {
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.effect = effect;
    }

    public void trigger() {
        audioManager.playSoundEffect(effect);
    }
}
