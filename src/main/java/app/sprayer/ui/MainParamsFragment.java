/*
 * Shows the sprayer's main parameters: it inflates the main params layout and caches its text,
 * image, layout and progress-bar views in public fields for other code to update. bindViews does
 * the lookup, hands long clicks on six of the views to the host activity and builds a blink
 * animation that is stored but not started here.
 */
package app.sprayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.dordero.wacs.R;
import pl.dordero.wacs.WACS_UI.ValveProgressBar.ValveProgressBar;

/**
 * Main sprayer parameters.
 *
 */
public final class MainParamsFragment extends BaseActivityFragment {
    public TextView doseSetView;
    public TextView tankLevelView;
    public TextView workingStateView;
    public TextView workingTimeView;
    public TextView speedView;
    public TextView areaView;
    public TextView doseActualView;
    public TextView sensorValueView;
    public TextView sensorUnitView;
    public TextView doseUnitView;
    public ImageView speedImage;
    public ImageView workingStateImage;
    public ImageView autoManualImage;
    public ImageView flowConfigImage;
    public ImageView areaImage;
    public LinearLayout sensorLayout;
    /**
     * Rebuilt on each bindViews call, so a reference taken earlier points to an older animation
     * object.
     */
    public AlphaAnimation blinkAnimation = null;
    public ValveProgressBar tankProgress;
    public ImageView tankImage;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding here makes the fields usable as soon as onCreateView returns; onViewCreated
        // binds the same view again, which looks up the same ids and rebuilds blinkAnimation.
        View view = inflater.inflate(R.layout.sprayer_main_params, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public final void bindViews(View v) {
        // A null view leaves every field as it was.
        if (v == null) {
            return;
        }
        //bind views
        doseSetView = (TextView)v.findViewById(R.id.textView_DoseSet);
        tankLevelView = (TextView)v.findViewById(R.id.textView_Tank);
        workingStateView = (TextView)v.findViewById(R.id.textView_workingState);
        workingTimeView = (TextView)v.findViewById(R.id.textView_workingTime);
        speedView = (TextView)v.findViewById(R.id.textView_Speed);
        areaView = (TextView)v.findViewById(R.id.textView_Area);
        doseActualView = (TextView)v.findViewById(R.id.textView_ActualFlow);
        sensorValueView = (TextView)v.findViewById(R.id.textView_Pressure);
        sensorUnitView = (TextView)v.findViewById(R.id.textView_PressureUnit);
        sensorLayout = (LinearLayout)v.findViewById(R.id.pressureLinearLayout);
        doseUnitView = (TextView)v.findViewById(R.id.textView_ActualFlow_unit);
        speedImage = (ImageView)v.findViewById(R.id.image_Speed);
        workingStateImage = (ImageView)v.findViewById(R.id.image_WorkingState);
        autoManualImage = (ImageView)v.findViewById(R.id.image_Flow);
        flowConfigImage = (ImageView)v.findViewById(R.id.image_FlowConfig);
        areaImage = (ImageView)v.findViewById(R.id.image_Area);
        tankProgress = (ValveProgressBar)v.findViewById(R.id.customProgressBar);
        tankImage = (ImageView)v.findViewById(R.id.image_Tank);
        //assign long click listener to some of the above views
        doseSetView.setOnLongClickListener((View.OnLongClickListener)commActivity);
        tankLevelView.setOnLongClickListener((View.OnLongClickListener)commActivity);
        speedImage.setOnLongClickListener((View.OnLongClickListener)commActivity);
        flowConfigImage.setOnLongClickListener((View.OnLongClickListener)commActivity);
        areaImage.setOnLongClickListener((View.OnLongClickListener)commActivity);
        tankImage.setOnLongClickListener((View.OnLongClickListener)commActivity);
        //prepare endless blinking animation
        this.blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.blinkAnimation.setDuration(1000L);
        this.blinkAnimation.setStartOffset(20L);
        this.blinkAnimation.setRepeatMode(Animation.REVERSE);
        this.blinkAnimation.setRepeatCount(Animation.INFINITE);
    }
}
