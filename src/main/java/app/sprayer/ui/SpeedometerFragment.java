/*
 * Fragment that shows speed: it inflates speedometer_main_params and keeps speedView pointing at
 * textView_Speed, looking it up in onCreateView and again on the same view in onViewCreated.
 */
package app.sprayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.dordero.wacs.R;

public final class SpeedometerFragment extends BaseActivityFragment
{
	/**
	 * Null until onCreateView has run, so callers that write the speed must wait for the view.
	 */
	public TextView	speedView;

	public SpeedometerFragment()
	{
		super();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		final View view = inflater.inflate(R.layout.speedometer_main_params, container, false);
		if( view != null )
		{
			speedView = view.findViewById(R.id.textView_Speed);
		}
		return view;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		if( view != null )
		{
			speedView = view.findViewById(R.id.textView_Speed);
		}
	}
}
