/*
 * ServiceConnection whose kind decides what target is: 0 means a CommActivity and any other value
 * a MainActivity. On connect it takes the service from the ServiceBinder and stores it in the
 * target. On disconnect it marks the target unbound and clears that field.
 */
package app.sprayer.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.comm.ServiceBinder;
import logging.AppLog;
import base.BaseActivity;
import pl.dordero.wacs.Activities.MainActivity;

public final class CommServiceConnection implements ServiceConnection
{
	public final BaseActivity target;
	public final int kind;
	public CommServiceConnection( BaseActivity target, int kind )
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onServiceConnected( ComponentName name, IBinder service )
	{
		switch(kind)
		{
			case 0:
				AppLog.log("ACS_CommActivity", "onServiceConnected");
				ServiceBinder binder = (ServiceBinder) service;
				CommActivity activity = (CommActivity) target;
				// The service is stored before setBound so setBound can register the handler, and
				// onServiceReady runs only after registration.
				activity.commService = binder.service;
				CommActivity.setBound(activity, true);
				activity.onServiceReady();
				break;
			default:
				AppLog.log("ACS_MainActivity", "onServiceConnected");
				ServiceBinder binder1 = (ServiceBinder) service;
				((MainActivity) target).commService = binder1.service;
				((MainActivity) target).setServiceBound(true);
				break;
			}
	}

	@Override
	public final void onServiceDisconnected( ComponentName name )
	{
		switch(kind)
		{
			case 0:
				AppLog.log("ACS_CommActivity", "onServiceDisconnected");
				CommActivity target = (CommActivity) this.target;

				// Unregisters before the service is cleared; in the reverse order setBound would
				// find commService null and leave the handler in listeners.
				CommActivity.setBound(target, false);
				target.commService = null;

				break;
			default:
				AppLog.log("ACS_MainActivity", "onServiceDisconnected");
				((MainActivity) this.target).setServiceBound(false);
				((MainActivity) this.target).commService = null;
				break;
		}

	}

}
