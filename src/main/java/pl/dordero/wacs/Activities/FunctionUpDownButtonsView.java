/*
 * Compound view holding an up and a down hydraulic button, each bound to a list of sprayer
 * function numbers. The constructor inflates the layout and applies images from XML attributes.
 * configureButtons stores the function lists and picks the listener type. setCommService then
 * hides buttons whose functions are all in mode 3, and onClick sends commands through the shared
 * service or toggles through the shared activity. setCommService and onClick read the lists that
 * configureButtons stores, so configureButtons has to run first.
 */
package pl.dordero.wacs.Activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.comm.AttrIds;
import app.util.RepeatClickListener;

import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;
import pl.dordero.wacs.Sprayer.HydraulicImageButton;
import sprayer.model.FunctionType;
import sprayer.model.SprayerData;

public class FunctionUpDownButtonsView extends LinearLayout implements View.OnClickListener {

   /**
    * Static, so every instance shares the same activity and service; setCommService on one view
    * replaces the service for all of them. sprayerActivity must be set before a switch-type button
    * is clicked.
    */
   public static SprayerActivity sprayerActivity;
   public static CommService commService;

   public final HydraulicImageButton upButton;
   public final HydraulicImageButton downButton;

   public FunctionUpDownButtonsView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Indices follow the order of AttrIds.ATTRIBUTE_IDS: 0 background, 1 down off, 2 down on, 3
      // up off, 4 up on.
      TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.ATTRIBUTE_IDS, 0, 0);
      int upImageOn = a.getResourceId(4, 0);
      int downImageOn = a.getResourceId(2, 0);
      int upImageOff = a.getResourceId(3, 0);
      int downImageOff = a.getResourceId(1, 0);
      // A gray border is the fallback when no background attribute is given.
      int backgroundResource = a.getResourceId(0, R.drawable.button_border_gray);
      a.recycle();
      ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.function_up_down_buttons, this, true);
      upButton = (HydraulicImageButton) findViewById(R.id.button_Up);
      downButton = (HydraulicImageButton) findViewById(R.id.button_Down);
      upButton.setBackgroundResource(backgroundResource);
      downButton.setBackgroundResource(backgroundResource);
      // A button with no "off" image is made invisible; otherwise it starts showing its off image
      // and also keeps the on image.
      if ( upImageOff != 0 ) {
         upButton.imageOn = upImageOn;
         upButton.imageOff = upImageOff;
         if ( upImageOff != 0 ) {
            upButton.setImageResource(upImageOff);
         }
      } else {
         upButton.setVisibility(INVISIBLE);
      }
      if ( downImageOff != 0 ) {
         downButton.imageOn = downImageOn;
         downButton.imageOff = downImageOff;
         if ( downImageOff != 0 ) {
            downButton.setImageResource(downImageOff);
         }
      } else {
         downButton.setVisibility(INVISIBLE);
      }
   }

   /**
    * Returns null until setCommService supplies a service, and callers stop early in that case.
    */
   private SprayerData getSprayer() {
      if ( commService == null ) {
         return null;
      } else return commService.machineState;
   }

   /**
    * A function listed under both buttons updates both; the Integer is unboxed, so the values
    * compare by number.
    */
   public final void setStateForFunction(final int function, boolean state) {
      for ( Integer functionNbr : getUpFunction() ) {
         if ( functionNbr == function ) {
            upButton.setStateOnOff(state);
         }
      }
      for ( Integer functionNbr : getDownFunction() ) {
         if ( functionNbr == function ) {
            downButton.setStateOnOff(state);
         }
      }
   }

   /**
    * If the service has no machine state yet, only the service is stored and visibility stays as
    * it was.
    */
   public final void setCommService(CommService service) {
      commService = service;
      boolean upLockedToOff = true;
      boolean downLockedToOff = true;
      SprayerData sprayerData = getSprayer();
      if ( sprayerData == null ) {
         return;
      }
      // a button is hidden when all of its functions are in state 3
      for ( Integer functionNbr : getUpFunction() ) {
         // An empty function list never clears the flag, so a button with no functions counts as
         // locked and is hidden.
         if ( sprayerData.getSectionMode(functionNbr) != 3 ) {
            upLockedToOff = false;
            break;
         }
      }
      for ( Integer functionNbr : getDownFunction() ) {
         if ( sprayerData.getSectionMode(functionNbr) != 3 ) {
            downLockedToOff = false;
            break;
         }
      }
      // A single locked button is INVISIBLE and keeps its slot, while the whole view becomes GONE
      // only when both are locked; for example, up modes {3,3} and down {3,1} give up INVISIBLE,
      // down VISIBLE and the view VISIBLE.
      boolean allLockedOff = upLockedToOff && downLockedToOff;
      setVisibility(allLockedOff ? GONE : VISIBLE);
      upButton.setVisibility(upLockedToOff ? INVISIBLE : VISIBLE);
      downButton.setVisibility(downLockedToOff ? INVISIBLE : VISIBLE);
   }

   public final void configureButtons(ArrayList<Integer> upFunctions, ArrayList<Integer> downFunctions) {
      // Only the first function decides the mode for the whole list, and an empty list throws
      // IndexOutOfBoundsException here.
      FunctionType mode = SprayerData.classifyFunction(upFunctions.get(0));
      upButton.functions = upFunctions;
      upButton.mode = mode;
      // A switch gets a single click listener and every other type gets a repeating touch
      // listener.
      if ( mode != FunctionType.FUNCTION_SWITCH_CONST ) {
         upButton.setOnTouchListener(new RepeatClickListener(100, this, true));
      } else {
         upButton.setOnClickListener(this);
      }
      mode = SprayerData.classifyFunction(downFunctions.get(0));
      downButton.functions = downFunctions;
      downButton.mode = mode;
      if ( mode != FunctionType.FUNCTION_SWITCH_CONST ) {
         downButton.setOnTouchListener(new RepeatClickListener(100, this, true));
      } else {
         downButton.setOnClickListener(this);
      }
   }

   @Override
   public void onClick(View v) {
      // Momentary is only a default, because a view that is neither button leaves allowedFunctions
      // empty and returns below.
      FunctionType mode = FunctionType.FUNCTION_BUTTON_MOMENTARY;
      SprayerData sprayerData = getSprayer();
      if ( sprayerData == null ) {
         return;
      }
      // Functions in mode 3 are skipped, and if none remain nothing is sent.
      ArrayList<Integer> allowedFunctions = new ArrayList<>();
      if ( v.getId() == R.id.button_Up ) {
         for ( Integer functionNbr : getUpFunction() ) {
            if ( sprayerData.getSectionMode(functionNbr) != 3 ) {
               allowedFunctions.add(functionNbr);
            }
         }
         mode = upButton.getMode();
      } else if ( v.getId() == R.id.button_Down ) {
         for ( Integer functionNbr : getDownFunction() ) {
            if ( sprayerData.getSectionMode(functionNbr) != 3 ) {
               allowedFunctions.add(functionNbr);
            }
         }
         mode = downButton.getMode();
      }
      if ( allowedFunctions.size() == 0 ) {
         return;
      }
      // commService is non-null here because getSprayer returned a state. Momentary types send ON
      // with 3 while the view is pressed and OFF with 0 otherwise.
      for ( Integer functionNbr : allowedFunctions ) {
         if ( mode == FunctionType.FUNCTION_SWITCH_CONST ) {
            sprayerActivity.toggleSection(functionNbr);
         } else if ( v.isPressed() ) {
            commService.sender.sendSectionOnOff_SET(functionNbr, true, 3);
         } else {
            commService.sender.sendSectionOnOff_SET(functionNbr, false, 0);
         }
      }
   }

   /**
    * Returns the list that configureButtons stored on the button.
    */
   public List<Integer> getDownFunction() {
      return downButton.getFunctions();
   }

   public List<Integer> getUpFunction() {
      return upButton.getFunctions();
   }
}
