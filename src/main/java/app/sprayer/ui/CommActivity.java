/*
 * Activity base that binds to CommService and reacts to its connection states. bindCommService
 * looks up the state icon, creates the connection dialog and starts binding through mConnection;
 * once the connection reports in, setBound adds mMessageHandler to the service listeners and posts
 * the current state. onConnStateChanged shows dialogs for wifi, location and permission problems
 * and sets the icon for the connecting, disconnected and connected states. On ACS_CONNECT it may
 * also switch to the activity that matches the device model and offer a firmware update.
 * Subclasses supply updateUi, onServiceReady and getActiveMode.
 */
package app.sprayer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import app.comm.AlarmDeviceChecker;
import app.comm.ConnState;
import app.comm.FirmwareUpdateTask;
import app.handler.MessageHandler;
import logging.AppLog;
import base.BaseActivity;
import pl.dordero.wacs.ACS_Protocol.Interfaces.ACS_DecoderObserver;
import pl.dordero.wacs.Activities.SpeedometerActivity;
import pl.dordero.wacs.Activities.SprayerActivity;
import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;
import ui.dialog.WarningDialog;

/**
 * Base activity class for WACS activities.</br>
 * Provides user interface and operation for ACS service control.
 */
public abstract class CommActivity extends BaseActivity implements ACS_DecoderObserver
{
	public  static final int		MODE_DEFAULT = 0;
	public							CommService commService;
	public ImageView				connStateImage;
	/**
	 * Tells whether mMessageHandler is registered with the service; onDestroy unbinds only while
	 * this is true.
	 */
	public boolean					mIsBound = false;
	public WarningDialog 			connStateDialog = null;
	/**
	 * Set on each ACS_CONNECT: true only when a firmware update was offered, false otherwise.
	 */
	public boolean 					connected = false;
	public WarningDialog 			permissionDialog = null;
	public WarningDialog			locationDialog = null;
	public WarningDialog			wifiDialog = null;
	/**
	 * Kind 0 makes the connection treat this activity as a CommActivity.
	 */
	public final CommServiceConnection mConnection = new CommServiceConnection(this, 0);

	@SuppressWarnings("deprecation")
	public final MessageHandler		mMessageHandler = new MessageHandler(this);

	/**
	 * Adds or removes the activity's handler in commService.listeners. The early return makes a
	 * repeated call with the same value a no-op, so the handler is never added twice. When
	 * binding, commService must already be assigned, as CommServiceConnection does; if it is null,
	 * only the flag changes.
	 */
	public static void setBound( CommActivity activity, boolean bound )
	{
		if( activity.mIsBound == bound )
		{
			return;
		}
		activity.mIsBound = bound;

		final Handler handler = activity.mMessageHandler;
		final CommService commService = activity.commService;

		if( bound )
		{
			if( commService != null )
			{
				commService.listeners.add(handler);

				// refresh connection state
				final ConnState state = commService.serviceState;
				// Posts the current state with what 2 so the handler gets a state right away
				// instead of waiting for the next change.
				final Message msg = new Message();
				msg.what = 2;
				msg.obj = state;
				handler.sendMessage(msg);
			}
		}
		else
		{
			if( commService != null )
			{
				commService.listeners.remove(handler);
			}
		}
	}

	public abstract void updateUi();
	public abstract void onServiceReady();

	/**
	 * Must run after the layout is set. connStateImage and connStateDialog, set here, are used
	 * without null checks in onConnStateChanged.
	 */
	public final void bindCommService()
	{
		// layout elements
		connStateImage = findViewById(R.id.image_ConnStateWacs);

		//Inicjalizacja okna dialogowego
		connStateDialog = new WarningDialog((Context) this, 1);

		Intent intent = new Intent(this, CommService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public final void onConnStateChanged(ConnState newState) {
		// Zero means the icon stays unchanged. Only the connecting, disconnected and connected
		// cases set an icon.
		int connIconId = 0;

		switch (newState)
		{
			case WIFI_DISABLED:
				// Each warning dialog is created on first need and reused after that.
				if(wifiDialog == null)wifiDialog = new WarningDialog(this, 6);
				wifiDialog.show();
				break;
			case LOCATION_DISABLED:{

				if(locationDialog == null)  locationDialog = new WarningDialog(this, 4);
					locationDialog.show();
					break;
			}
			case NO_LOCATION_PERMISSONS:
				if(permissionDialog == null) permissionDialog = new WarningDialog(this, 5);
					permissionDialog.show();
				break;
			case TCP_CONNECTING:
			case TCP_CONNECT:
			case ACS_CONNECTING:
				connIconId = R.drawable.synchronize_52;
				break;
			case TCP_NOCONNECT:
			case ACS_NOCONNECT:

				connStateDialog.show();

				connIconId = R.drawable.disconnected_52;
				break;

			case ACS_CONNECT:
				// A sprayer model outside mode 1 switches to SprayerActivity, and model 7 outside
				// mode 2 switches to SpeedometerActivity; finish closes this activity, but the
				// update check below still runs.
				if(AlarmDeviceChecker.isSprayer(commService.deviceInfo.deviceModel) && getActiveMode() != 1)
				{
					Intent intent = new Intent(this, SprayerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					finish();
				}

				else if(commService.deviceInfo.deviceModel == 7 && getActiveMode() != 2)
				{
					Intent intent  = new Intent(this, SpeedometerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					finish();
				}

				FirmwareUpdateTask updateTask=null;


				boolean mainUpdateAvailable,slaveUpdateAvailable=false;
				String mainVersion=null,slaveVersion=null,filename=null;


				mainVersion=commService.deviceInfo.version;
				// The main version is checked first. Then slaves are checked in order, skipping
				// empty versions and stopping at the first one with an update. Example: with
				// slaveCount 3, slave 0 empty, slave 1 with no update and slave 2 with an update,
				// slaveVersion ends as slave 2's version.
				mainUpdateAvailable=FirmwareUpdateTask.isUpdateAvailable(mainVersion);
				int len=commService.slaveCount;

				for(int r=0;r<len;r++){
					slaveVersion= commService.slaveDevices[r].version;
					if(slaveVersion != null && slaveVersion.length()>0){

						slaveUpdateAvailable=FirmwareUpdateTask.isUpdateAvailable(slaveVersion);
						if (slaveUpdateAvailable) break;

					}

				}

				if (mainUpdateAvailable || slaveUpdateAvailable){
					connected=true;
					// When both have updates, the main device's version is used.
					if (mainUpdateAvailable) filename=mainVersion; else if (slaveUpdateAvailable) filename=slaveVersion; // nie powinno się zdarzyc ze slaveUpdateAvailable nie ma filename

					updateTask=new FirmwareUpdateTask(CommActivity.this, filename);
					// With kind 0 the listener runs the task on the positive button and finishes
					// the activity and exits on the negative one.
					updateTask.showUpgradeDialog(new DialogClickListener(this, updateTask, 0));
				}

				else connected=false;


				connStateDialog.dismissDialog();
				connIconId = R.drawable.connected_52;
				break;
			default:
				break;
		}

		// change connection state icon
		if( connIconId != 0 )
		{
			// The dialog's icon is only changed while that dialog is showing; the layout icon
			// always follows.
			if (connStateDialog.dialog!=null && connStateDialog.dialog.isShowing())
			{
				connStateDialog.dialog.setIcon(connIconId);
			}
			connStateImage.setImageResource( connIconId);
		}


		// update UI in all processing stages
		updateUi();
	}

	@Override public void onDestroy()
	{
		AppLog.log("ACS_CommActivity", "onDestroy");
		if (mIsBound)
		{
			// The handler is removed while commService is still set, before unbinding.
			setBound(this, false);
			unbindService(mConnection);
		}
		super.onDestroy();
	}

	public abstract int getActiveMode();
}
