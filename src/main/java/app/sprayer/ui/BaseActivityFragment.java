package app.sprayer.ui;

import android.os.Bundle;

import app.log.AppLog;
import app.compat.n_2;
import pl.dordero.wacs.CommService;

public abstract class BaseActivityFragment extends n_2
{
	public CommActivity	mCommActivity;
	public CommService	mCommService;

	public BaseActivityFragment()
	{
	}

	/**
	 * Gets CommService.
	 */
	public final CommService getCommService()
	{
		// Re-read on every call so a rebind or disconnect in the activity shows up at once; the
		// result may be null, which is only logged.
		mCommService = mCommActivity.commService;
		if( mCommService == null )
		{
			AppLog.log("BaseActivityFragment", "Nie ma mCommService!");
		}
		return mCommService;
	}

	@Override
	public void j(Bundle savedInstanceState)
	{
		this.D = true;
	}
}
