/*
 * Turns application requests into ACS frames and sends them over a TcpClient. Each public wrapper
 * builds one frame of type REQ, SET or IND and passes it to frameCoderAndClientSend. That method
 * encodes the frame with a fresh ACS_Coder and, only while the client is connected, hands the
 * packet to a BackgroundTask on a new thread and waits for it. Sends are serialized by the
 * synchronized method and block the caller until the transfer thread ends. Frames built while
 * disconnected are dropped.
 */
package pl.dordero.wacs.ACS_Protocol;

import android.content.SharedPreferences;
import android.content.res.Resources;

import app.compat.BackgroundTask;

import app.comm.ConnectionState;
import app.comm.TcpClient;

import logging.AppLog;

import sprayer.model.ClampedValue;
import sprayer.model.SprayerSettings;
import sprayer.model.StatsType;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto.*;

public class ACS_Sender {
	public static final String TAG = "ACS_Sender";
	private TcpClient client;

	public ACS_Sender(TcpClient client) {
		this.client = client;
	}
	
	/**
	 * Always returns 0, whether the frame was sent or dropped, so callers learn nothing from the
	 * result. A new coder per call matters because ACS_Coder never resets its payload length.
	 */
	private synchronized int frameCoderAndClientSend(ACS_Frame frame) {
		ACS_Coder coder;
		coder = new ACS_Coder();
		int pktLen = coder.prepareFullPacketBuffer(frame);
		
		// pktLen covers only the header and used payload. BackgroundTask (code 3) gets this length together with
		// the longer 306-byte array.
		if(pktLen > 0) {
			byte []txPktBuffer;
			txPktBuffer = coder.getFullPacketBuffer();
			if(txPktBuffer != null) {
				// This line is logged before the connection check, so it also appears for frames
				// that are then dropped.
				if(AppLog.enabled) AppLog.debug(ACS_Sender.TAG, "[S] -> " + frame.getClass().getName() + "_" + frame.getfType().toString() + ": " + frame.toString() );
				// Any state other than CONNECT skips the send with no retry and no error.
				if(this.client.state == ConnectionState.CONNECT) {
					Runnable sendTask =  new BackgroundTask(this.client, txPktBuffer, pktLen, 3);
					// The caller waits in join, so the wrapper returns only once the task has
					// ended, and the lock is held that long.
					Thread th = new Thread(sendTask);
					th.start();
					try {
						th.join();
					} catch (InterruptedException e) {
						// On interrupt the wait stops early, and the send thread may still be
						// running after the lock is released.
						e.printStackTrace();
						AppLog.logException(e);
					}
				}
			}
		}		
		return 0;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------
	// -------------------------------------------------------------- WRAPPERY SENDERA -----------------------------------------------------
	public void sendAreaClearStats(StatsType statsType) {
		// Only the two counter types build a frame; any other StatsType returns without sending
		// anything.
		ACS_Frame_Area frame = new ACS_Frame_Area(FRAME_TYPE.SET);
		switch(statsType) {
			case STATS_TYPE_COUNTER1:
				frame.setAreaStats1_ha(0); // reset
				break;
			case STATS_TYPE_COUNTER2:
				frame.setAreaStats2_ha(0); // reset
				break;
			default:
				return;
		}
		frameCoderAndClientSend(frame);
	}
	
	public void sendMachineSett_SET(SprayerSettings sett) {
		ACS_Frame_SpraySettMachine frame = new ACS_Frame_SpraySettMachine(FRAME_TYPE.SET, sett);
		frameCoderAndClientSend(frame);		
	}
	
	public void sendTreatment_SET(ClampedValue value) {
		ACS_Frame_SprayTreatmentSett frame = new ACS_Frame_SprayTreatmentSett(FRAME_TYPE.SET, value);
		frameCoderAndClientSend(frame);					
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------

	public void sendACSAlarm_REQ() {
		// REQ wrappers pass only the frame type; nothing here waits for or returns an answer.
		ACS_Frame_Alarm frame = new ACS_Frame_Alarm(FRAME_TYPE.REQ);
		frameCoderAndClientSend(frame);		
	}

	public void sendACSConsole_IND(String message) {
		ACS_Frame_Console frame = new ACS_Frame_Console(FRAME_TYPE.IND, message);		
		frameCoderAndClientSend(frame);
	}
	
	public void sendACSDiagnostic_REQ() {
		ACS_Frame_Diagnostic frame = new ACS_Frame_Diagnostic(FRAME_TYPE.REQ);		
		frameCoderAndClientSend(frame);
	}
	
	public void sendACSSett_REQ() {
		ACS_Frame_ACSSettings frame = new ACS_Frame_ACSSettings(FRAME_TYPE.REQ);		
		frameCoderAndClientSend(frame);
	}

	public void sendACSSett_SET(int speedSource, int pulses100m, int simulationSpeed_kmh_x100, boolean autoChangeSrc2Navi) {
		ACS_Frame_ACSSettings frame = new ACS_Frame_ACSSettings(FRAME_TYPE.SET, speedSource, pulses100m, simulationSpeed_kmh_x100, autoChangeSrc2Navi);		
		frameCoderAndClientSend(frame);		
	}
		
	public void sendAreaSaveStats() {
		ACS_Frame_Area frame = new ACS_Frame_Area(FRAME_TYPE.SET);
		// Both counters get -1 in one frame, while a reset touches only one counter.
		frame.setAreaStats1_ha(-1); // save stats
		frame.setAreaStats2_ha(-1); // save stats
		frameCoderAndClientSend(frame);		
	}
	
	public void sendArea_REQ() {
		ACS_Frame_Area frame = new ACS_Frame_Area(FRAME_TYPE.REQ);
		frameCoderAndClientSend(frame);
	}
	
	public void sendCounter_REQ() {
		ACS_Frame_Counter frame = new ACS_Frame_Counter(FRAME_TYPE.REQ);				
		frameCoderAndClientSend(frame);
	}

	public void sendCounter_SET(int counterType, int state, int value, int refreshTime_ms, int progressTime_ms) {
		ACS_Frame_Counter frame = new ACS_Frame_Counter(FRAME_TYPE.SET, counterType, state, value, refreshTime_ms, progressTime_ms);
		frameCoderAndClientSend(frame);
	}
	
	public void sendInfoREQ() {
		ACS_Frame_Info frame = new ACS_Frame_Info(FRAME_TYPE.REQ);		
		frameCoderAndClientSend(frame);
	}
	
	public void sendInfoSlaveREQ() {
		ACS_Frame_InfoSlave frame = new ACS_Frame_InfoSlave(FRAME_TYPE.REQ);		
		frameCoderAndClientSend(frame);
	}
	
	public void sendMachineSett_REQ() {
		ACS_Frame_SpraySettMachine frame = new ACS_Frame_SpraySettMachine(FRAME_TYPE.REQ);		
		frameCoderAndClientSend(frame);		
	}
	
	public void sendSectionOnOff_IND(int sectionIdx, boolean isOn) {
		// IND always passes 0 where SET passes maxOnRange_cm.
		ACS_Frame_SpraySectionOnOff frame = new ACS_Frame_SpraySectionOnOff(FRAME_TYPE.IND, sectionIdx, isOn, 0);		
		frameCoderAndClientSend(frame);		
	}
	public void sendSectionOnOff_REQ(int sectionIdx) {
		// REQ carries only the section index.
		ACS_Frame_SpraySectionOnOff frame = new ACS_Frame_SpraySectionOnOff(FRAME_TYPE.REQ, sectionIdx);		
		frameCoderAndClientSend(frame);		
	}
	
	public void sendSectionOnOff_SET(int sectionIdx, boolean isOn, int maxOnRange_cm) {
		ACS_Frame_SpraySectionOnOff frame = new ACS_Frame_SpraySectionOnOff(FRAME_TYPE.SET, sectionIdx, isOn, maxOnRange_cm);		
		frameCoderAndClientSend(frame);			
	}
	
	public void sendSpecialSettings_REQ() {
		ACS_Frame_SpecialSettings frame = new ACS_Frame_SpecialSettings(FRAME_TYPE.REQ);
		frameCoderAndClientSend(frame);		
	}

	public void sendSpecialSettings_SET(SharedPreferences sharedPref, Resources r) {
		ACS_Frame_SpecialSettings frame = new ACS_Frame_SpecialSettings(FRAME_TYPE.SET, sharedPref, r);
		// This log line is written without the AppLog.enabled check used in
		// frameCoderAndClientSend.
		AppLog.debug(ACS_Sender.TAG, frame.toString());
		frameCoderAndClientSend(frame);		
	}
	
	public void sendSpeed_REQ() {
		ACS_Frame_Speed frame = new ACS_Frame_Speed(FRAME_TYPE.REQ);				
		frameCoderAndClientSend(frame);
	}

	public void sendSpeed_SET(int speed) {
		ACS_Frame_Speed frame = new ACS_Frame_Speed(FRAME_TYPE.SET, speed);				
		frameCoderAndClientSend(frame);		
	}
	
	public void sendSprayInputConfig_REQ() {
		ACS_Frame_SprayInputConfig frame = new ACS_Frame_SprayInputConfig(FRAME_TYPE.REQ);		
		frameCoderAndClientSend(frame);		
	}

	public void sendSprayInputConfig_SET(int []inConfig) {			
		ACS_Frame_SprayInputConfig frame = new ACS_Frame_SprayInputConfig(FRAME_TYPE.SET, inConfig);		
		frameCoderAndClientSend(frame);		
	}
	
	public void sendSprayOutConfig_REQ() {
		ACS_Frame_SprayOutputConfig frame = new ACS_Frame_SprayOutputConfig(FRAME_TYPE.REQ);		
		frameCoderAndClientSend(frame);		
	}

	public void sendSprayOutConfig_SET(int []outConfig) {
		ACS_Frame_SprayOutputConfig frame = new ACS_Frame_SprayOutputConfig(FRAME_TYPE.SET, outConfig);		
		frameCoderAndClientSend(frame);		
	}



	public void sendTestIND(int value) {
		ACS_Frame_Test frame = new ACS_Frame_Test(FRAME_TYPE.IND, value);		
		frameCoderAndClientSend(frame);
	}
	
	public void sendTreatmentState_REQ() {
		ACS_Frame_SprayTreatmentState frame = new ACS_Frame_SprayTreatmentState(FRAME_TYPE.REQ);		
		frameCoderAndClientSend(frame);	
	}
	
	public void sendTreatment_REQ() {
		ACS_Frame_SprayTreatmentSett frame = new ACS_Frame_SprayTreatmentSett(FRAME_TYPE.REQ);		
		frameCoderAndClientSend(frame);		
	}
	
	public void sendWorkingState_REQ() {
		ACS_Frame_WorkingInfo frame = new ACS_Frame_WorkingInfo(FRAME_TYPE.REQ);				
		frameCoderAndClientSend(frame);				
	}

	public void sendWorkingState_SET(ACSWorkingState wState) {
		// SET carries the given ACSWorkingState, while the REQ above builds the frame from the
		// type alone.
		ACS_Frame_WorkingInfo frame = new ACS_Frame_WorkingInfo(FRAME_TYPE.SET, wState);		
		frameCoderAndClientSend(frame);		
	}	
}
