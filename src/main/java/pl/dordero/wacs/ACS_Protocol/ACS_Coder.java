/*
 * Serializes one outgoing ACS_Frame: the frame writes its message type and fields into the inner
 * BuffParamAdder, prepareHeader builds a length header, and getFullPacketBuffer joins header and
 * payload. prepareFullPacketBuffer must run first, or the header stays all zero. The adder's
 * length is never reset, so each ACS_Coder serves one frame.
 */
package pl.dordero.wacs.ACS_Protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import logging.AppLog;

public class ACS_Coder extends ACS_Proto {
	public static final String TAG = "ACS_Coder";
	
	private static final int MAX_FIELD_CODER_LEN = 4;

	BuffParamAdder buffAdder = new BuffParamAdder(MAX_FRAME_SIZE);
	byte []header = new byte[HEADER_SIZE];
	// format naglowka (starszy bajt najpierw)
	// Header: {DATALEN_MSB (8bit), DATALEN_LSB (8bit), ~DATALEN_MSB (8bit), ~DATALEN_LSB (8bit), SEQUENCE (8bit), CRC8 (8bit)}
	private void prepareHeader(int msg_len) {
		// Length is written big-endian and then as its bitwise complement so the receiver can
		// check it: 258 (0x0102) gives 01 02 FE FD. CRC stays 0, the only value ACS_Decoder
		// accepts.
		header[0] = (byte)( (msg_len>>8)  & 0x00FF);
		header[1] = (byte)( (msg_len)     & 0x00FF);
		header[2] = (byte)~(header[0]);
		header[3] = (byte)~(header[1]);
		header[4] = 3; // SEQUENCE
		header[5] = 0; // CRC8
	}

	/**
	 * Writes the full adder array, not just getLen() bytes, so callers must send only the length
	 * from prepareFullPacketBuffer. A null result marks a write failure, and ACS_Sender checks for
	 * it.
	 */
	public byte[] getFullPacketBuffer() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		try {
			outputStream.write( header );
		} catch (IOException e) {
			AppLog.logException(e);
			return null;
		}
		try {
			outputStream.write( buffAdder.getRawBuffer() );
		} catch (IOException e) {
			AppLog.logException(e);
			return null;
		}
		return outputStream.toByteArray( );
	}
	
	/**
	 * Returns the header size plus the used payload, the two type bytes included.
	 */
	public int prepareFullPacketBuffer(ACS_Frame frame) {	
		frame.prepareDataBuffer(buffAdder);
		prepareHeader(buffAdder.getLen());
		return (HEADER_SIZE+buffAdder.getLen());
	}

	// ----------------------------------- KLASA DODAJACA PODSTAWOWE PARAMETRY DO BUFORA BAJTOW -----------------------------------------	
	public class BuffParamAdder {
		/**
		 * len 0 means no message type has been written yet, and every addNext* call then refuses
		 * with 0.
		 */
		private byte []rawBufer; 
		private int len;
		
		public BuffParamAdder(int rawBuffSize) {
			rawBufer = new byte[rawBuffSize];
			len = 0;
		}
		private boolean canAddNextFieldInt(FIELD_CODER_TYPE fType) {
			switch(fType) {
				case I8:
				case UI8:
					if(len + 1 <= rawBufer.length) return true;
					break;			
				case UI16:
					if(len + 2 <= rawBufer.length) return true;
					break;
				case UI32:
					if(len + 4 <= rawBufer.length) return true;
					break;
				case STR:
				default:
					break;
			}
			return false;
		}
		private boolean canAddNextFieldString(int len) {
			if(this.len + len + 1 <= this.rawBufer.length) return true;
			return false;			
		}
		/**
		 * Always overwrites bytes 0 and 1 but moves len only the first time, so a second call
		 * swaps the type and keeps the fields already added.
		 */
		public void addFrameType(ACSProto_Msg msgType) {
			int i = msgType.getValue();
			this.rawBufer[0] = (byte) ((i >> 8) & 0x000000FF);
			this.rawBufer[1] = (byte) (i & 0x000000FF);
			if(this.len == 0) this.len = 2;
		}
		/**
		 * Returns the number of bytes written, or 0 with nothing written when no type is set, the
		 * field won't fit or the type is STR. UI16 0x1234 adds 12 34 and returns 2.
		 */
		public int addNextFieldInt(FIELD_CODER_TYPE fType, int value) {
			int oldLen = this.len;
			if(this.len == 0) return 0;
			if( this.canAddNextFieldInt(fType) == false)	return 0;
			switch(fType) {
				case I8:					
					this.rawBufer[this.len++] = (byte)value;					
					break;
				case UI8:
					this.rawBufer[this.len++] = (byte)(value & 0x0FF);
					break;			
				case UI16:
					this.rawBufer[this.len++] = (byte) ((value>>8) & 0x0FF);
					this.rawBufer[this.len++] = (byte)(value & 0x0FF);					
					break;
				case UI32:
					this.rawBufer[this.len++] = (byte) ((value>>24) & 0x0FF);
					this.rawBufer[this.len++] = (byte) ((value>>16) & 0x0FF);
					this.rawBufer[this.len++] = (byte) ((value>>8) & 0x0FF);
					this.rawBufer[this.len++] = (byte)(value & 0x0FF);					
					break;
				case STR:
				default:
					return 0;
			}
			return this.len - oldLen;
		}
		/**
		 * Uses the default charset plus a zero terminator: "ab" adds 61 62 00 and returns 3.
		 */
		public int addNextFieldString(String str) {
			int oldLen = this.len;
			if(this.len == 0) return 0;
			byte []strBuffer = str.getBytes();
		  if( this.canAddNextFieldString(strBuffer.length) == false)	return 0;
		  // kopiuj string
		  System.arraycopy(strBuffer, 0, this.rawBufer, this.len, strBuffer.length);
		  this.len += strBuffer.length;
		  // dodaj zero jako koniec stringa
		  this.rawBufer[this.len++] = (byte)0;
		  return this.len - oldLen;
		}
		public int getLen() {
			return len;
		}
		
		public byte[] getRawBuffer() {
			return rawBufer;
		}
		
	}
	// ------------------------------------------------------------------------------------------------------------------------------------	
}
