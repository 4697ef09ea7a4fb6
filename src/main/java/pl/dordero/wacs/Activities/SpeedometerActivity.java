/*
 * Activity showing a speed page in a pager and a full-screen diagnostic dialog, updated by frames
 * from the communication service. onCreate builds the pager and the dialog, wires the buttons to
 * onClick and then binds the service; onServiceReady then requests settings, speed and diagnostic
 * data. Speed frames update the speed text, GPS and settings frames set its colour, and console
 * frames are appended to the log while the dialog is open. Diagnostic buttons become console
 * commands sent through the service.
 */
package pl.dordero.wacs.Activities;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.comm.ViewPagerAdapter;
import feedback.ClickFeedback;
import logging.AppLog;
import app.sprayer.ui.CommActivity;
import app.sprayer.ui.DismissListener;
import app.sprayer.ui.SpeedometerFragment;
import util.ClipboardUtils;


import pl.dordero.wacs.ACS_Protocol.ACS_Proto;
import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;

public class SpeedometerActivity extends CommActivity implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Created once in onCreate and reused; a long press on the info text opens it.
	 */
	public Dialog diagnosticDialog;
	/**
	 * Log text inside the dialog. Console frames append to it, and the log buttons clear it or
	 * copy it.
	 */
	public TextView logsView;
	public ScrollView logScrollView;
	public ClickFeedback clickFeedback;
	/**
	 * Set as the diagnostic dialog's dismiss listener in onCreate.
	 */
	public final DismissListener dismissListener = new DismissListener(this, 0);
	/**
	 * Adapter dla pagera
	 */
	public ViewPagerAdapter pagerAdapter;
	/**
	 * Fragment do wyswietlania w pagerze.
	 */
	public SpeedometerFragment speedPage;
	@Override
	public final int getActiveMode() {
		return 2;
	}
	
	/**
	 * Every handled button falls through to clickFeedback.trigger() after its case. Unknown ids
	 * are logged and return early, so no feedback fires for them.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_WorkingState:
			// With no service bound it returns before the feedback sound; with a service it only
			// plays the feedback.
			if(commService == null)return;
			
			break;
		case R.id.button_PowerOff:
			// System.exit(0) ends the whole process right after finish is requested.
			finish();
			System.exit(0);
			break;
		case R.id.button_SectionMainOn:
			
			break;
		case R.id.button_SectionMainOff:
			
			break;
		case R.id.button_AutoManual:
			
			break;
		case R.id.button_Settings:
				
			break;
		case R.id.button_LogStart:
			// Each diagnostic button maps to a fixed console command string. sendConsoleCommand
			// drops the command silently while no service is bound.
			sendConsoleCommand("FlowTest 1");
			break;
		case R.id.button_LogStop:
			sendConsoleCommand("FlowTest 0");
			break;
		case R.id.button_LogClean:
			this.logsView.setText("");
			break;
		case R.id.button_LogCopy:
			ClipboardUtils.copyToClipboard(this, this.logsView.getText().toString());
			break;
		case R.id.button_LogClose:
			// Dismissing runs the dismissListener set in onCreate.
			this.diagnosticDialog.dismiss();
			break;
		case R.id.button_LogSend:
			// Reads the command typed in the dialog and sends it unchanged, even when it is empty.
			EditText editCmd = (EditText)this.diagnosticDialog.findViewById(R.id.editText_LogsCommand);
			sendConsoleCommand(editCmd.getText().toString());
			break;
		case R.id.button_SpeedTestOn:
			sendConsoleCommand("SpeedStats 1");
			break;
		case R.id.button_SpeedTestOff:
			sendConsoleCommand("SpeedStats 0");
			break;
		case R.id.button_SpeedTestStats:
			sendConsoleCommand("GetSpeedStats");
			break;
		case R.id.button_GetID:
			sendConsoleCommand("GetID");
			break;
		case R.id.button_InputTestOn:
			sendConsoleCommand("InTest 1");
			break;
		case R.id.button_InputTestOff:
			sendConsoleCommand("InTest 0");
			break;
		case R.id.button_OutputTestOn:
			sendConsoleCommand("OutTest 1");
			break;
		case R.id.button_OutputTestOff:
			sendConsoleCommand("OutTest 0");
			break;
		default:
			if(AppLog.enabled) {
				AppLog.log("ACS_SpeedometerActivity", Log.WARN, "Unsupported button!");
			}
			return;
		}
		// clickFeedback is assigned only at the end of onCreate, hence the null check.
		if(this.clickFeedback != null) {
			this.clickFeedback.trigger();
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("ACS_SpeedometerActivity", "onCreate");
		setContentView(R.layout.activity_speedometer);
		// The pager holds a single page, and the fragment gets this activity as its commActivity.
		ViewPager pager=(ViewPager)findViewById(R.id.pager);
		this.pagerAdapter=new ViewPagerAdapter(getSupportFragmentManager());
		speedPage=new SpeedometerFragment();
		speedPage.commActivity = this;
		this.pagerAdapter.fragments.add(speedPage);
		pager.setAdapter(this.pagerAdapter);
		((TextView)findViewById(R.id.textView_Info)).setOnLongClickListener(this);
		findViewById(R.id.button_PowerOff).setOnClickListener(this);
		// The dialog views are looked up once and kept in fields, so receiveFrame can append to
		// the log without searching again.
		this.diagnosticDialog=new Dialog(this);
		this.diagnosticDialog.setTitle("Diagnostyka");
		this.diagnosticDialog.setContentView(R.layout.diagnostic_dialog);
		this.diagnosticDialog.setOnDismissListener(this.dismissListener);
		this.logsView = (TextView)this.diagnosticDialog.findViewById(R.id.textview_Logs);
		this.logScrollView = (ScrollView)this.diagnosticDialog.findViewById(R.id.ScrollView01);
		((Button)this.diagnosticDialog.findViewById(R.id.button_LogStart)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_LogStop)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_LogClean)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_LogCopy)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_LogClose)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_LogSend)).setOnClickListener(this);
		
		((Button)this.diagnosticDialog.findViewById(R.id.button_SpeedTestOn)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_SpeedTestOff)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_SpeedTestStats)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_GetID)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_InputTestOn)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_InputTestOff)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_OutputTestOn)).setOnClickListener(this);
		((Button)this.diagnosticDialog.findViewById(R.id.button_OutputTestOff)).setOnClickListener(this);
		
		// Created after all listeners are wired. bindCommService() must stay last so it sees the
		// finished views and dialog.
		this.clickFeedback = new ClickFeedback(this, AudioManager.FX_KEY_CLICK);
		bindCommService();
	}


	@Override
	public final void updateUi() {

	}

	@Override
	public final void onServiceReady() {
		// Requests settings, speed and diagnostics, in that order. This also runs from
		// receiveFrame when an Info IND frame arrives while not yet connected.
		this.commService.sender.sendACSSett_REQ();
		this.commService.sender.sendSpeed_REQ();
		this.commService.sender.sendACSDiagnostic_REQ();
	}
	
	/**
	 * Returns quietly when commService is null, so buttons pressed before binding send nothing.
	 */
	public final void sendConsoleCommand(String message) {

		CommService service = commService;
		if(service == null) {
			return;
		}
		service.sender.sendACSConsole_IND(message);
	}
	
	/**
	 * Back is swallowed: it only shows and logs a hint, so the power button is the way out.
	 */
	@Override
	public final void onBackPressed() {
		String message = getString(R.string.info_use_power_to_off);
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		AppLog.log("ACS_SpeedometerActivity", message);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public final void onStart() {
		super.onStart();
		AppLog.log("ACS_SpeedometerActivity", "onStart");
	}

	@Override
	public final void onStop() {
		AppLog.log("ACS_SpeedometerActivity", "onStop");
		super.onStop();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_Console frame) {
		// Only IND console frames are shown, and only while the dialog is open; lines that arrive
		// while it is hidden are dropped. Scrolling to the bottom keeps the newest line visible.
		switch(frame.getfType()) {
		case IND:
			if(this.diagnosticDialog.isShowing()) {
				this.logsView.append(frame.getMessage() + "\n");
				this.logScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_Alarm frame) {
		
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_Area frame) {
		switch(frame.getfType()) {
		case IND:
			break;
		default:
			break;
		
		}
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_Counter frame) {
		
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_Diagnostic frame) {
		
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_ERROR frame) {
		
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_GPS_Info frame) {
		switch(frame.getfType()) {
		case IND:

			// The colour stays black unless the speed source is 3. In that case a frame whose
			// getValid() is 0 turns it red, and a valid frame with getDop_h_x100 above 80, for
			// example 95, turns it orange. A value of exactly 80 stays black.
			int color = Color.BLACK;
			if(this.commService.machineState.speedSource == 3) {
				if(frame.getValid() == 0) {
					color = Color.RED;
				} else {
					if(frame.getDop_h_x100() > 80) {
						color = Color.rgb(0xFF, 0x99, 0x33);
					}
				}
			}
			this.speedPage.speedView.setTextColor(color);
			break;
		default:
			break;
		
		}
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_Info frame) {
		// Info frames are ignored once connected. Each IND Info frame received while connected is
		// false triggers the initial requests again.
		if(connected) {
			return;
		}
		switch(frame.getfType()) {
		case IND:
			onServiceReady();
			break;
		default:
			break;
		
		}
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_ACSSettings frame) {
		switch(frame.getfType()) {
		case IND:
			// Resets the text to black when the speed source is anything but 3, because the
			// GPS-frame colouring applies only to source 3.
			if(frame.getSpeedSource() != 3) {
				this.speedPage.speedView.setTextColor(Color.BLACK);
			}
			break;
		default:
			break;
		
		}
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_InfoSlave frame) {
		
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_SpecialSettings frame) {

	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_Speed frame) {
		switch(frame.getfType()) {
		case IND:
			// Shows commService.machineState.speed, not a value read from the frame, formatted by
			// formatDecimal with 2 decimal places.
			this.speedPage.speedView.setText(ClipboardUtils.formatDecimal(commService.machineState.speed, 2));
			break;
		default:
			break;
		
		}
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_SprayInputConfig frame) {
		
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_SprayOutputConfig frame) {
		switch(frame.getfType()) {
		case IND:
			break;
		default:
			break;
		
		}
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_SpraySectionOnOff frame) {
		switch(frame.getfType()) {
		case IND:
			break;
		default:
			break;
		
		}
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_SpraySettMachine frame) {
		switch(frame.getfType()) {
		case IND:
			break;
		default:
			break;
		
		}
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentSett frame) {
		switch(frame.getfType()) {
		case IND:
			break;
		default:
			break;
		
		}
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentState frame) {
		switch(frame.getfType()) {
		case IND:
			break;
		default:
			break;
		
		}
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_Test frame) {
		
	}

	@Override
	public final void receiveFrame(ACS_Proto.ACS_Frame_WorkingInfo frame) {
		switch(frame.getfType()) {
		case IND:
			break;
		default:
			break;
		
		}
	}

	@Override
	public final boolean onLongClick(View v) {
		// Returns true for every id, so every long press is consumed, and the feedback fires even
		// for ids with no action.
		boolean consumed = true;
		int id = v.getId();
		switch (id) {
		case R.id.textView_DoseSet:
			break;
		case R.id.image_FlowConfig:
			break;
		case R.id.button_WorkingState:
		case R.id.image_Speed:
		case R.id.image_Tank:
		case R.id.textView_Tank:
			break;
		case R.id.textView_Info:
			// Copies the dialog's window attributes and sets both sizes to MATCH_PARENT. They are
			// applied after show() so the dialog fills the screen.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(this.diagnosticDialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			this.diagnosticDialog.show();
			this.diagnosticDialog.getWindow().setAttributes(lp);
			break;
		default:
			break;
		}
		this.clickFeedback.trigger();
		return consumed;
	}
}
