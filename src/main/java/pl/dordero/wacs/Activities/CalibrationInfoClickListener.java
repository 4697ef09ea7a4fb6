/*
 * Shows an info dialog when the speed or flow calibration preference is clicked, pairing a message
 * with a drawable scaled to a fixed height. The dialog builder is kept on the general preference
 * fragment, so each click replaces the fragment's previous builder.
 */
package pl.dordero.wacs.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.Preference;
import android.widget.ImageView;

import pl.dordero.wacs.R;

public final class CalibrationInfoClickListener implements Preference.OnPreferenceClickListener {
	
	public final SpraySettingsActivity.GeneralPreferenceFragment fragment;
	
	public CalibrationInfoClickListener(SpraySettingsActivity.GeneralPreferenceFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {

		int bitmapId = -1;

		double width;
		double height;
		this.fragment.dialogBuilder = new AlertDialog.Builder(preference.getContext());
		ImageView imageView = new ImageView(preference.getContext());
		if(preference.equals(this.fragment.speedCalibrationPref)) {
			bitmapId = R.drawable.speed_small;
			imageView.setImageResource(R.drawable.speed_small);
			this.fragment.dialogBuilder.setMessage(R.string.dialog_speed_calibration_info);
		} else
			if(preference.equals(this.fragment.flowCalibrationPreference)) {
				bitmapId = R.drawable.dose_water2;
				imageView.setImageResource(R.drawable.dose_water2);
				this.fragment.dialogBuilder.setMessage(R.string.dialog_flow_calibration_info);
			} else {
				// Any other preference is left unhandled, and returning false lets the default
				// click behaviour run.
				return false;
			}
				
		this.fragment.dialogBuilder.setCancelable(true);
		this.fragment.dialogBuilder.setPositiveButton(this.fragment.getString(R.string.dialog_understand), new CancelClickListener());
		
		int targetHeight = 100;
		Bitmap bitmap = BitmapFactory.decodeResource(this.fragment.getResources(), bitmapId);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// Scales to 100 pixels high while keeping the aspect ratio: a 300x150 bitmap becomes
		// 300/150*100 = 200 wide.
		width = (width / height) * targetHeight;
		height = targetHeight;
		int newWidth = (int) (width);
		int newHeight = (int) (height);
		// The true flag asks for filtered scaling. The scaled bitmap replaces the resource image
		// set on the view earlier.
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		imageView.setImageBitmap(newBitmap);

		this.fragment.dialogBuilder.setView(imageView);
		
		Dialog dialog = this.fragment.dialogBuilder.create();
		dialog.show();
		return true;
	}
}
