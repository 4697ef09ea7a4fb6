/*
 * Base for all protocol messages: subclasses encode fields into a BuffParamAdder, decode them from
 * a BuffParamGetter, and route themselves to an observer callback in notifyListener.
 */
package pl.dordero.wacs.ACS_Protocol;

import pl.dordero.wacs.ACS_Protocol.ACS_Coder.BuffParamAdder;
import pl.dordero.wacs.ACS_Protocol.ACS_Decoder.BuffParamGetter;
import pl.dordero.wacs.ACS_Protocol.ACS_Proto.ACSProto_Msg;
import pl.dordero.wacs.ACS_Protocol.ACS_Proto.FRAME_TYPE;
import pl.dordero.wacs.ACS_Protocol.Interfaces.ACS_DecoderObserver;

public abstract class ACS_Frame {
	ACSProto_Msg msgType;
	FRAME_TYPE fType;
	
	/**
	 * ACS_Decoder creates received frames by reflection through this constructor.
	 */
	public ACS_Frame(ACSProto_Msg msgType) {
		this.msgType = msgType;
		this.fType = msgType.getFrameType();
	}

	/**
	 * Calls the abstract fType2MsgType before subclass field initializers run, so overrides must
	 * not read instance fields.
	 */
	public ACS_Frame(FRAME_TYPE fType) {
		this.fType = fType;
		msgType = fType2MsgType(fType);
	}
		
	public abstract ACSProto_Msg fType2MsgType(FRAME_TYPE fType);	
	public abstract void decode(BuffParamGetter buffGetter);
	public abstract void encode(BuffParamAdder buffAdder);
	public abstract void notifyListener(ACS_DecoderObserver l);
	
	public ACSProto_Msg getMsgType() {
		return msgType;
	}

	public FRAME_TYPE getfType() {
		return fType;
	}
	
	@Override
	public String toString() {
		return msgType.toString();
	}
	
	/**
	 * The type must come first: until addFrameType sets the length, the adder ignores each field.
	 */
	public void prepareDataBuffer(BuffParamAdder buffAdder) {
		buffAdder.addFrameType(this.msgType);
		this.encode(buffAdder);		
	}

}
