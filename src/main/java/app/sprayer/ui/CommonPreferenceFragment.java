/*
 * Base for preference pages that shows a warning dialog while the device connection is not
 * established. It gets the service from the SprayerActivity held in the static activityRef.
 * onResume registers handler as a service listener and posts the current state to it, and onPause
 * removes it. handleMessage shows the dialog on TCP_NOCONNECT or ACS_NOCONNECT and dismisses and
 * drops it on ACS_CONNECT. bindPreference ties a preference's summary to its stored value through
 * changeListener.
 */
package app.sprayer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

import app.comm.ConnState;
import app.handler.MessageHandler;
import logging.AppLog;
import pl.dordero.wacs.ACS_Protocol.ACS_Frame;
import pl.dordero.wacs.Activities.SpraySettingsActivity;
import pl.dordero.wacs.Activities.SprayerActivity;
import pl.dordero.wacs.CommService;
import ui.dialog.CountdownDialogBuilder;
import ui.dialog.WarningDialog;

/**
 * Fragment that represents page that holds set of configuration preferences for ACS.
 */
public abstract class CommonPreferenceFragment extends PreferenceFragment
{
	/**
	 * Null when no dialog exists. It is created by createDialog on demand and reset to null after
	 * dismissal, so the next disconnect builds a new one.
	 */
	public CountdownDialogBuilder	dialog = null;

	@SuppressWarnings("deprecation")
	public final MessageHandler handler = new MessageHandler(this);

	/**
	 * Static, so all instances share it. It must hold a SprayerActivity before onActivityCreated,
	 * onResume or onPause run, because get() is cast to SprayerActivity and dereferenced without a
	 * null check on the reference.
	 */
	public static WeakReference activityRef;

	public final SummaryChangeListener changeListener = new SummaryChangeListener(this);

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 *
	 * @see #changeListener
	 */
	public final void bindPreference(Preference preference)
	{
		// The direct call puts the stored string, or "" if none, through the listener so the
		// summary shows at once. Its return value is ignored, so a blank stored value just shows
		// the toast and leaves the summary unset.
		preference.setOnPreferenceChangeListener(changeListener);
		AppLog.debug(TAG, "bindPreference to: " + preference.getKey() );
		changeListener.onPreferenceChange(preference,
				PreferenceManager.getDefaultSharedPreferences( preference.getContext() ).getString(preference.getKey(), ""));
	}

	@Override
	public final void addPreferencesFromResource( int preferencesResId )
	{
		// After loading, logs the keys of top-level preferences and of those one level inside a
		// category; deeper levels are not visited.
		super.addPreferencesFromResource( preferencesResId );
		PreferenceScreen screen = this.getPreferenceScreen();
		if( screen != null )
		{
			int count = screen.getPreferenceCount();

			for(int i = 0; i < count; ++i)
			{
				Object item = screen.getPreference(i);
				if( item instanceof PreferenceCategory )
				{
					PreferenceCategory category = (PreferenceCategory)item;
					int categoryCount = category.getPreferenceCount();

					for(int j = 0; j < categoryCount; ++j)
					{
						Preference child = category.getPreference(j);
						if( child != null && child.getKey() != null)
						{
							AppLog.debug( TAG, child.getKey() );
						}
					}
				}
				else
				{
					Preference preference = (Preference)item;
					if (preference != null && preference.getKey() != null)
					{
						AppLog.debug(TAG, preference.getKey());
					}
				}
			}
		}

	}

	private static final String	TAG = "SpraySettingsActivity";

	public WarningDialog createDialog()
	{
		return new WarningDialog((Context) this.getActivity(), 2);
	}

	public void handleMessage( Message msg )
	{
		switch( msg.what )
		{
			case 1:
				ACS_Frame frame = (ACS_Frame)msg.obj;
				AppLog.log(TAG, "Klasa CommonPreferenceFragment");
				break;
			case 2:
				Object state = msg.obj;
				// A disconnected state shows the dialog and breaks out early, so the connected
				// check below is skipped.
				if( (ConnState)state == ConnState.TCP_NOCONNECT || (ConnState)state == ConnState.ACS_NOCONNECT )
				{
					if( dialog == null )
					{
						dialog = this.createDialog();
					}
					dialog.show();

					break;
				}
				// Other states, such as connecting, leave the dialog as it is.
				if( (ConnState)state == ConnState.ACS_CONNECT )
				{
					if( dialog != null )
					{
						dialog.dismissDialog();
						dialog = null;
					}
				}
				break;
		}

	}

	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated(savedInstanceState);
		// STOPED is the fallback when there is no activity or service, so the dialog shows unless
		// the service already reports ACS_CONNECT.
		ConnState state = ConnState.STOPED;
		SprayerActivity activity = (SprayerActivity) activityRef.get();
		if( activity != null && activity.commService != null )
		{
			state = activity.commService.serviceState;
		}

		if( state != ConnState.ACS_CONNECT )
		{
			if( dialog == null )
			{
				dialog = this.createDialog();
			}
			dialog.show();
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed so onOptionsItemSelected receives the home button.
		setHasOptionsMenu(true);
	}

	public void onDestroy()
	{
		super.onDestroy();
	}

	public final boolean onOptionsItemSelected( MenuItem item )
	{
		if( item.getItemId() == android.R.id.home)
		{
			// Home starts SpraySettingsActivity as a new activity.
			startActivity( new Intent( this.getActivity(), SpraySettingsActivity.class ) );
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onPause()
	{
		super.onPause();
		SprayerActivity activity = ( SprayerActivity )activityRef.get();
		if( activity!=null )
		{
			CommService commService = activity.commService;
			if( commService != null )
			{
				// Pairs with the add in onResume, so each resume registers the handler once.
				commService.listeners.remove(this.handler);
			}
		}
	}

	public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	public void onResume()
	{
		super.onResume();
		SprayerActivity sprayerActivity = (SprayerActivity)activityRef.get();
		if( sprayerActivity!=null )
		{
			CommService commService = sprayerActivity.commService;
			if( commService != null )
			{
				commService.listeners.add(this.handler);
				ConnState state = commService.serviceState;
				// The current state, sent with what 2, lets handleMessage show or dismiss the
				// dialog right after resume.
				Message message = new Message();
				message.what = 2;
				message.obj = state;
				this.handler.sendMessage(message);
			}
		}
	}
}
