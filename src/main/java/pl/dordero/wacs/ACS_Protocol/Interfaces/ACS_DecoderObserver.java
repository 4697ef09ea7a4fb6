/*
 * Declares one callback per decoded frame type, and an implementer receives each frame through the
 * overload matching its class. Java picks an overload at compile time, so a caller must hold the
 * frame as its concrete type for the matching method to run. Adding a new frame type means adding
 * an overload here and implementing it in every observer.
 */
package pl.dordero.wacs.ACS_Protocol.Interfaces;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto;

public interface ACS_DecoderObserver
{
	void receiveFrame(ACS_Proto.ACS_Frame_Info frame);
	void receiveFrame(ACS_Proto.ACS_Frame_ACSSettings frame);
	void receiveFrame(ACS_Proto.ACS_Frame_Counter frame);
	void receiveFrame(ACS_Proto.ACS_Frame_Area frame);
	void receiveFrame(ACS_Proto.ACS_Frame_Speed frame);
	void receiveFrame(ACS_Proto.ACS_Frame_WorkingInfo frame);
	void receiveFrame(ACS_Proto.ACS_Frame_InfoSlave frame);
	void receiveFrame(ACS_Proto.ACS_Frame_SpraySettMachine frame);
	void receiveFrame(ACS_Proto.ACS_Frame_Test frame);
	void receiveFrame(ACS_Proto.ACS_Frame_ERROR frame);
	void receiveFrame(ACS_Proto.ACS_Frame_Alarm frame);
	void receiveFrame(ACS_Proto.ACS_Frame_Diagnostic frame);
	void receiveFrame(ACS_Proto.ACS_Frame_SpraySectionOnOff frame);
	void receiveFrame(ACS_Proto.ACS_Frame_SprayOutputConfig frame);
	void receiveFrame(ACS_Proto.ACS_Frame_SprayInputConfig frame);
	void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentSett frame);
	void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentState frame);
	void receiveFrame(ACS_Proto.ACS_Frame_Console frame);
	void receiveFrame(ACS_Proto.ACS_Frame_SpecialSettings frame);
	void receiveFrame(ACS_Proto.ACS_Frame_GPS_Info frame);
}
