package pl.dordero.wacs.ACS_Protocol.Interfaces;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto;

/**
 * One overload per frame type, and implementers must provide all of them. Java picks the overload
 * from the argument's static type at compile time, so a caller holding only an ACS_Frame reference
 * must cast to the concrete frame class first.
 */
public interface ACS_DecoderObserver
{
	void receiveFrame(ACS_Proto.ACS_Frame_Info framek);
	void receiveFrame(ACS_Proto.ACS_Frame_ACSSettings framek);
	void receiveFrame(ACS_Proto.ACS_Frame_Counter framek);
	void receiveFrame(ACS_Proto.ACS_Frame_Area framek);
	void receiveFrame(ACS_Proto.ACS_Frame_Speed framek);
	void receiveFrame(ACS_Proto.ACS_Frame_WorkingInfo framek);
	void receiveFrame(ACS_Proto.ACS_Frame_InfoSlave framek);
	void receiveFrame(ACS_Proto.ACS_Frame_SpraySettMachine framek);
	void receiveFrame(ACS_Proto.ACS_Frame_Test framek);
	void receiveFrame(ACS_Proto.ACS_Frame_ERROR framek);
	void receiveFrame(ACS_Proto.ACS_Frame_Alarm framek);
	void receiveFrame(ACS_Proto.ACS_Frame_Diagnostic framek);
	void receiveFrame(ACS_Proto.ACS_Frame_SpraySectionOnOff framek);
	void receiveFrame(ACS_Proto.ACS_Frame_SprayOutputConfig framek);
	void receiveFrame(ACS_Proto.ACS_Frame_SprayInputConfig framek);
	void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentSett framek);
	void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentState framek);
	void receiveFrame(ACS_Proto.ACS_Frame_Console framek);
	void receiveFrame(ACS_Proto.ACS_Frame_SpecialSettings framek);
	void receiveFrame(ACS_Proto.ACS_Frame_GPS_Info framek);
}
