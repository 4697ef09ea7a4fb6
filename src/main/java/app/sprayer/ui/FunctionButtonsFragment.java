/*
 * Inflates the sprayer functions layout and, once the view exists, wires seven up/down button
 * views, each found by resource id and given its two function codes. The configured views are kept
 * in functionViews in the order listed, and initialized turns true only after every view has been
 * configured.
 */
package app.sprayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pl.dordero.wacs.Activities.FunctionUpDownButtonsView;
import pl.dordero.wacs.R;
import util.history.ValueLog;

/**
 * Function buttons fragment.
 *
 */
public final class FunctionButtonsFragment extends BaseActivityFragment {
    /**
     * Filled by onViewCreated in the order of the pairs list; it is not cleared there, so a
     * repeated call appends again.
     */
    public final ArrayList<FunctionUpDownButtonsView> functionViews = new ArrayList<FunctionUpDownButtonsView>();
    public boolean initialized = false;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sprayer_functions_dialog, container, false);
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        // view id paired with the two function codes of its buttons
        ArrayList pairs = new ArrayList();
        pairs.add(new ValueLog(R.id.hydraulicViewLock, 66, 67));
        pairs.add(new ValueLog(R.id.foamGeneratorRightView, 0, 70));
        pairs.add(new ValueLog(R.id.lightView, 51, 52));
        pairs.add(new ValueLog(R.id.userUpDownView, 68, 69));
        pairs.add(new ValueLog(R.id.userSwitchesView, 53, 73));
        pairs.add(new ValueLog(R.id.userHydraulicUpDownView, 88, 89));
        pairs.add(new ValueLog(R.id.foamGeneratorLeftView, 0, 71));

        // A missing id gives a null view and a NullPointerException at configureButtons, leaving
        // initialized false.
        for (int i = 0; i < pairs.size(); ++i) {
            ValueLog pair = (ValueLog) pairs.get(i);
            FunctionUpDownButtonsView view = (FunctionUpDownButtonsView)v.findViewById(pair.key);
            view.configureButtons(pair.firstValues, pair.secondValues);
            functionViews.add(view);
        }

        initialized = true;
    }
}
