/*
 * Timer task that sends a diagnostic request through the current activity's communication service
 * on each run. It skips silently while the activity reference is cleared or the activity's
 * commService is null.
 */
package pl.dordero.wacs.Activities;

import java.util.TimerTask;

import app.sprayer.ui.CommonPreferenceFragment;

import pl.dordero.wacs.CommService;

public final class DiagnosticPollTask extends TimerTask {
	
	public final SpraySettingsActivity.DiagnosticPreferenceFragment fragment;
	
	public DiagnosticPollTask(SpraySettingsActivity.DiagnosticPreferenceFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		SprayerActivity activity = (SprayerActivity)CommonPreferenceFragment.activityRef.get();
		if(activity != null) {
			CommService cs = activity.commService;
			if(cs != null) {
				cs.sender.sendACSDiagnostic_REQ();
			}
		}
	}
}
