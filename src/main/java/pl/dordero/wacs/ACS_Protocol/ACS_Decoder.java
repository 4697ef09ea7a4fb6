package pl.dordero.wacs.ACS_Protocol;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import app.comm.RingBuffer;
import logging.AppLog;
import pl.dordero.wacs.ACS_Protocol.Interfaces.ACS_DecoderObserver;
import pl.dordero.wacs.ACS_Protocol.Interfaces.ACS_DecoderSubject;

/**
 * Rebuilds frames from a byte stream. Bytes from putData wait in a ring buffer, headers are
 * searched for, and each complete frame becomes an ACS_Frame passed to observers.
 */
public class ACS_Decoder extends ACS_Proto implements ACS_DecoderSubject {	
	public static final String TAG = "ACS_Decoder";
	
	public static final int BUFFER_LEN = 2000;
	private RingBuffer ringBuff; 
	private ArrayList<ACS_DecoderObserver> observerList;
	
	public ACS_Decoder() {    
    	this.ringBuff = new RingBuffer();
    	this.observerList = new ArrayList<ACS_DecoderObserver>();
  }

	private void	decodeBuffer() {
		int loops = 0;
		int dataInBuffLen;
		
		// More than 6 bytes are required, so a lone header with an empty payload waits for more
		// data. At most 50 passes run per call, and leftover bytes wait for the next putData.
		while( (dataInBuffLen = this.ringBuff.buffered_len) > HEADER_SIZE && loops++ < 50) {
			 byte []mHeader;
			 // read only copies, and bytes leave the buffer through consume. A rejected header
			 // therefore costs one byte, and the search resumes at the next offset.
			 mHeader = this.ringBuff.read(HEADER_SIZE);
			 // naglowek: DATALEN_MSB, DATALEN_LSB, ~DATALEN_MSB, ~DATALEN_LSB, SEQUENCE, CRC8
			int lenMsb = mHeader[0]&0xff;
			int lenLsb = mHeader[1]&0xff;
			int negLenMsb = mHeader[2]&0xff;
			int negLenLsb = mHeader[3]&0xff;
			int seq = mHeader[4];
			int crc8 = mHeader[5]&0xff;
			 		// Both length bytes must be followed by their complements, e.g. 0x01, 0x04
			 		// needs 0xFE, 0xFB.
			 		if( ((negLenMsb^lenMsb)&0xFF) == 0xFF && ( (lenLsb^negLenLsb)&0xFF ) == 0xFF ) { 
			 	
			 		int frameLen = (lenMsb<<8) | lenLsb;
			 		// A length above 300, the coder buffer size, is no header: like a rejected
			 		// header it costs one byte, and the search resumes at the next offset.
			 		if(frameLen > MAX_FRAME_SIZE) {
			 			AppLog.warn(ACS_Decoder.TAG, "frameLen too high " + frameLen);
			 			this.ringBuff.consume(1);
			 			continue;
			 		}
			 		// Example: frameLen 20 needs 26 buffered bytes. With fewer, nothing is
			 		// consumed and decoding waits for more data.
			 		if(frameLen+HEADER_SIZE <= dataInBuffLen) { // znaleziono pelna ramke				 	
			 			@SuppressWarnings("unused")
						byte []mHeaderAndData;
			 			mHeaderAndData = this.ringBuff.read(frameLen+HEADER_SIZE); // przeczytaj z kolejki glowa i dane
			 			// Only a zero CRC byte accepts the frame. Any other value drops a single
			 			// byte and the search continues.
			 			if(crc8 == 0) { // ramka dobra
			 				this.ringBuff.consume(HEADER_SIZE); 
			 				byte mData[];
			 				mData = this.ringBuff.read(frameLen); // przeczytaj dane ramki 
			 				this.ringBuff.consume(frameLen); // konsumuj dane ramki		 			 				
			 				// dekoduj wiadomosc z bajtow (ramki)
			 				decodeData( mData, mData.length, seq); 			 				
			 			}
			 			else { // ramka zla
			 				AppLog.warn(ACS_Decoder.TAG, "CRC fail");
			 				this.ringBuff.consume(1); // konsumuj pierwszy bajt z kolejki, aby kontynuowac
			 			}		 			
			 		}
			 		else { // za malo danych ramki, przerwij petle
			 			AppLog.warn(ACS_Decoder.TAG, "Malo danych!");
			 			return; 
			 		}
			 	}
			 	else {
			 		this.ringBuff.consume(1); // konsumuj pierwszy bajt z kolejki i szukaj dalej
			 	}
		}
	}
	
	/**
	 * Copies the input, grows or overwrites the ring buffer, then decodes. Observers are therefore
	 * notified on the caller's thread before this returns.
	 */
	public void putData(byte []data, int data_len) {
		byte []mData = new byte[data_len];
		int srcPos = 0;
		System.arraycopy(data, 0, mData, 0, data_len);
		RingBuffer ringBuff = this.ringBuff;
		// powieksz bufor cykliczny, jesli brakuje miejsca (maksymalnie do 2048 bajtow)
		if(ringBuff.buffer.length - ringBuff.buffered_len < data_len) {
			if(ringBuff.buffer.length < 2048) {
				int newSize = Math.min(ringBuff.buffered_len + data_len, 2048);
				byte []newBuffer = new byte[newSize];
				ringBuff.copyOut(ringBuff.buffered_len, newBuffer);
				AppLog.debug("RingBuffer", "Expanded internal buffer size from " + ringBuff.buffer.length + " to " + newSize + ".");
				ringBuff.buffer = newBuffer;
				ringBuff.tcp_pos = 0;
			}
			else if(AppLog.enabled) {
				AppLog.log("RingBuffer", Log.WARN, "Reached max capacity of internal buffer. Oldest data will be overwritten!");
			}
		}
		// zapisz dane do bufora cyklicznego (najstarsze dane moga zostac nadpisane)
		while(data_len > 0) {
			// writePos may lie past the array end. The modulo in arraycopy wraps it, and the third
			// branch limits the chunk to the space before tcp_pos.
			int writePos = ringBuff.tcp_pos + ringBuff.buffered_len;
			int chunkLen;
			if(writePos + data_len < ringBuff.buffer.length) {
				chunkLen = data_len;
			}
			else if(writePos < ringBuff.buffer.length) {
				chunkLen = ringBuff.buffer.length - writePos;
			}
			else {
				chunkLen = Math.min(data_len, ringBuff.buffer.length - (writePos - ringBuff.buffer.length));
			}
			System.arraycopy(mData, srcPos, ringBuff.buffer, writePos % ringBuff.buffer.length, chunkLen);
			// buffered_len saturates at the array length, and tcp_pos then moves to the oldest kept
			// byte. Example: length 2048, full, chunk 10 moves tcp_pos forward by 10.
			ringBuff.buffered_len = Math.min(ringBuff.buffer.length, ringBuff.buffered_len + chunkLen);
			ringBuff.tcp_pos = (writePos + chunkLen - ringBuff.buffered_len) % ringBuff.buffer.length;
			data_len -= chunkLen;
			srcPos += chunkLen;
		}
		decodeBuffer();
	}
	
	// ---------------------------------- DEKODOWANIE DANYCH I TWORZENIE OBJEKTOW --------------
	private void	decodeData(byte []data, int data_len, int seq) {
		// The message type has to be read first, because getMsgType refuses a getter whose readIdx
		// is not 0.
		BuffParamGetter buffGetter = new BuffParamGetter(data, data_len);
		ACSProto_Msg msgType = buffGetter.getMsgType();
		
		try {
			// The frame class comes from the message type and needs a constructor taking
			// ACSProto_Msg. Reflection failures are logged and the frame is dropped.
			ACS_Frame currentFrame = (ACS_Frame) msgType.getClassType().getDeclaredConstructor(ACSProto_Msg.class).newInstance(msgType);
			if(currentFrame != null) {
				currentFrame.decode(buffGetter);		
				notifyObservers(currentFrame); // send parsed frame
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
			AppLog.logException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			AppLog.logException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			AppLog.logException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			AppLog.logException(e);
		}
	}

	// ----------------------------------- KLASA DOSTARCZAJACA PODSTAWOWE PARAMETRY Z BUFORA BAJTOW -----------------------------------------
	public class BuffParamGetter {
		private int readIdx;
		private byte []buffer;
		private int buffer_len;
		
		/**
		 * buffer_len counts the bytes still unread, and every read decrements it.
		 */
		public BuffParamGetter(byte []buffer, int buffer_len) {
			this.readIdx = 0; // poczatek
			this.buffer = buffer;
			this.buffer_len = buffer_len;
		}
		private boolean canGetNextField(FIELD_CODER_TYPE fType) {
			switch(fType) {
				case I8:
				case UI8:
				case STR:
					if(this.buffer_len >= 1) return true;
					break;			
				case UI16:
					if(this.buffer_len >= 2) return true;
					break;
				case UI32:
					if(this.buffer_len >= 4) return true;
					break;
				default:
					break;
			}
			return false;
		}
		// przy odczycie pakiet MUSI sie zaczynac od poczatku bufora
		public ACSProto_Msg getMsgType() {
			if(this.readIdx != 0) return ACSProto_Msg.ERROR_FRAME;
			return ACSProto_Msg.getFromValue(getNextFieldInt(FIELD_CODER_TYPE.UI16));
		}
		public int getNextFieldInt(FIELD_CODER_TYPE fType) {
			// Too few bytes gives 0, which looks the same as a real zero. I8 sign-extends 0xFF to
			// -1, while UI8 gives 255.
			if(this.canGetNextField(fType) == false)	return 0;
			switch(fType) {
				case I8:
					int res1 = this.buffer[this.readIdx++];
					this.buffer_len -= 1;
					return res1;				
				case UI8:
					int res2 = this.buffer[this.readIdx++]&0xFF;
					this.buffer_len -= 1;
					return res2;
				case UI16:
					int res3 = (this.buffer[this.readIdx++]&0xFF) << 8;
					res3 = res3 | (this.buffer[this.readIdx++]&0xFF); 
					this.buffer_len -= 2;
					return res3;
				case UI32:
					int res4 = ((this.buffer[this.readIdx++]&0xFF)<<24) | ((this.buffer[this.readIdx++]&0xFF)<<16) | 
									((this.buffer[this.readIdx++]&0xFF)<<8) | (this.buffer[this.readIdx++]&0xFF);
					this.buffer_len -= 4;
					return res4; 
				case STR:
				default:
					return 0;
			}
		}
		public String getNextFieldString() {
			// Reading stops at a zero byte, at the end of data, or at 200 bytes. Empty data
			// returns "".
			byte []strBuffer = new byte[200];
			int strLen = 0;
			byte ch;
			if(this.canGetNextField(FIELD_CODER_TYPE.STR) == false) return "";
			do {
				ch = this.buffer[this.readIdx++];
				strBuffer[strLen++] = ch;
				this.buffer_len--;
			} while( this.canGetNextField(FIELD_CODER_TYPE.STR) == true && ch != 0 && strLen < strBuffer.length );  			
		  byte []strCopyBuf = Arrays.copyOfRange(strBuffer, 0, ch == 0 ? strLen-1 : strLen); // do len-1, aby obciac zakonczony stringa zerem
		  return new String( strCopyBuf );
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------------------
	
	// ------------------------------------------ OBSERVER PATTERN (anyone who dependent can listen)
	@Override
	public void notifyObservers(ACS_Frame frameObj) {
		// Each frame picks the observer callback through notifyListener. Observers run in
		// registration order.
		if(AppLog.enabled) AppLog.debug(ACS_Decoder.TAG, "[R] <- " + frameObj.getClass().getName() + "_" + frameObj.getfType().toString()  + ": " + frameObj.toString());
		for(ACS_DecoderObserver o : this.observerList) {
			frameObj.notifyListener(o);
		}
	}
	@Override
	public void register(ACS_DecoderObserver observer) {
		this.observerList.add(observer);
	}
	@Override
	public void unregister(ACS_DecoderObserver observer) {
		this.observerList.remove(observer);		
	}
	// -------------------------------------------------------------------------------
}
