/*
 * Base fragment that reaches the service through its host activity; getCommService re-reads
 * commService from commActivity on every call, caches it in the commService field and logs when it
 * is null.
 */
package app.sprayer.ui;

import android.os.Bundle;

import logging.AppLog;
import android.support.v4.app.Fragment;
import pl.dordero.wacs.CommService;

public abstract class BaseActivityFragment extends Fragment
{
	/**
	 * Must be set by the host before getCommService is called, or that call throws a
	 * NullPointerException.
	 */
	public CommActivity	commActivity;
	public CommService	commService;

	public BaseActivityFragment()
	{
	}

	/**
	 * Gets CommService.
	 */
	public final CommService getCommService()
	{
		commService = commActivity.commService;
		if( commService == null )
		{
			AppLog.log("BaseActivityFragment", "Nie ma mCommService!");
		}
		return commService;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
