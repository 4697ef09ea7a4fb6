/*
 * Dialog button handler whose kind decides what target is and what happens. Kind 0 is a firmware
 * update prompt, 1 opens battery optimization settings, 2 opens location settings, 3 requests the
 * location permission, and others open the wifi picker. Only kind 0 uses activity. Every other
 * kind dismisses the dialog first and ignores which button was pressed.
 */
package app.sprayer.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import app.comm.FirmwareUpdateTask;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
	public final Object activity, target;
	public final int kind;
	public DialogClickListener( Object activity, Object target, int kind )
	{
		this.kind = kind;
		this.activity = activity;
		this.target   = target;
	}
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		switch (this.kind) {
			case 0:
				// Positive starts the firmware update; negative closes the activity and ends the
				// whole process.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					((FirmwareUpdateTask)this.target).execute();
				}

				if (which == DialogInterface.BUTTON_NEGATIVE) {
					((CommActivity)this.activity).finish();
					System.exit(0);
				}

				break;
			case 1: {
				dialog.dismiss();
				Activity activity = (Activity)this.target;
				// Below API 23 nothing opens after dismissal. From API 26 it asks to exempt this
				// package directly; from 23 to 25 it opens the general settings list.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Intent intent = new Intent();
					String packageName = activity.getPackageName();
					PowerManager pm = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
						intent.setData(Uri.parse("package:" + packageName));
					}
					else {
						intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
					}

					// Opens only when some activity can handle the intent, because startActivity
					// would otherwise throw ActivityNotFoundException.
					if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
						activity.startActivity(intent);
					}
				}
			}

			break;
			case 2:
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				((Activity)this.target).startActivityForResult(intent, 1);
				break;
			case 3: {
				dialog.dismiss();
				Activity activity = (Activity)this.target;
				int sdkInt = Build.VERSION.SDK_INT;
				if (sdkInt >= Build.VERSION_CODES.M) {
					String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION };
					if (sdkInt >= Build.VERSION_CODES.M) {
						// Request code 22; the answer arrives in the target's
						// onRequestPermissionsResult.
						activity.requestPermissions(permissions, 22);
					}
				}
			}

			break;
			default:
				dialog.dismiss();
				// Uses the same request code 1 as the location settings case.
				Intent intent2 = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
				((Activity)this.target).startActivityForResult(intent2, 1);
		}
	}
}
