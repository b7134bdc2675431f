/*
 * Turns characters from an incoming message into 16x16 bitmap glyphs read from a raw font
 * resource, then sends them out over Bluetooth. onRecvDynamicFontMsg loads the font once and
 * converts each three-byte UTF-8 character to GBK to find its glyph offset. It then sends the
 * glyph whole or as chosen 8-byte slices, and packAndMsg wraps every payload in a checksummed
 * frame. The singleton shares one cached copy of the font.
 */
package cn.obtezo.model.dynamicfont;

import android.content.Context;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.mcuupgrade.MCUUpgradeCommonFunction;

import java.io.InputStream;

public class DynamicFontModel {
	private static DynamicFontModel dynamicFontModel;
	private byte[] fontData = null;
	
	public static synchronized DynamicFontModel getInstance(){
		if(null == dynamicFontModel){
			dynamicFontModel = new DynamicFontModel();
		}
		return dynamicFontModel;
	}
	
	/**
	 * Set when the instance is built, so the application object must already exist when
	 * getInstance first runs.
	 */
	Context context = ObtezoApplication.getInstance().getApplicationContext();
	
	/**
	 * Once the font is cached this returns at once; if loading throws, fontData stays null and the
	 * next call tries again.
	 */
	private void getFontData(){
		if(fontData != null){
			return;
		}
		try {  
            InputStream inStream = context.getResources().openRawResource(R.raw.dzks1516);	
            fontData = new byte[inStream.available()];
            inStream.read(fontData);
            inStream.close();
        } catch (Exception e) { 
            e.printStackTrace();
        }  
	}
	
	// GB2312 16x16 dot matrix: 94 chars per zone, 32 bytes per char
	private int getGBFontDataOffset(byte[] gbData){
		// Rows count from first byte 0xB0 and cells from second byte 0xA1, so bytes B1 A2 give
		// (1*94+1)*32 = 3040.
		int offset = ((MCUUpgradeCommonFunction.getUnsignedByte(gbData[0])-0xB0)*94
				+(MCUUpgradeCommonFunction.getUnsignedByte(gbData[1])-0xA1))*(16*2);
		return offset;
	}
	
	private void packAndMsg(byte[] sendData, int len)
	{
		// The frame is FF 55, payload length + 1, 0x36, the payload and a checksum, which is the
		// low byte of the sum from the length byte through the last payload byte.
		byte[] msgData = new byte[len+5];
		
		msgData[0] = (byte)0xFF;
		msgData[1] = (byte)0x55;
		msgData[2] = (byte)(len+1);
		msgData[3] = (byte)0x36;
		System.arraycopy(sendData, 0, msgData, 4, len);
		
		int sum = 0;
		for(int i = 2;i < len+4;i++){
			sum += (msgData[i]&0xff);
		}
		msgData[len+4] = (byte)(sum&0xff);
		BluetoothModel.getInstance().sendMessage(msgData);
		StringBuilder sb = new StringBuilder(sendData.length);
		for(byte byteChar : sendData)
			sb.append(String.format("%02X ", byteChar));
		Log.i("dynamic_font", "onSend: "+sb.toString());

	}
	
	private void sendFontData(byte[] gbData,int gbFontDataOffset, int line){
		// Glyphs that fall outside the font are skipped silently; slice line is bytes
		// offset+line*8 to offset+line*8+7.
		if(gbFontDataOffset < 0 || this.fontData.length < gbFontDataOffset+(line+1)*8){
			return ;
		}
		byte[] sendData = new byte[13];
		sendData[0] = 0x10;
		System.arraycopy(gbData, 0, sendData, 1, 3);
		sendData[4] = (byte)line;
		System.arraycopy(fontData, gbFontDataOffset+line*8, sendData, 5, 8);
		packAndMsg(sendData,sendData.length);
	}
	
	private void sendFontDataLongFrame(byte flage, int gbFontDataOffset){
		if(gbFontDataOffset < 0 || this.fontData.length < gbFontDataOffset+32){
			return ;
		}
		byte[] sendData = new byte[34];
		sendData[0] = 0x11;
		sendData[1] = flage;
		System.arraycopy(fontData, gbFontDataOffset, sendData, 2, 32);
		packAndMsg(sendData,sendData.length);
	}
	
	public int onRecvDynamicFontMsg(byte[] godFontData){
		getFontData();
		int index = 0;
		int retValue = 0;
		// Messages that don't start with 0x36 0x11 are ignored, and the method always returns 0.
		if((0x36 == godFontData[0])&&(godFontData[1] == 0x11)){
			try {
				index = 2;
				int msgLen = godFontData.length;
				byte[] godFontDataOne = new byte[3+1];
				godFontDataOne[3] = 0x00;
				byte lineFlage = 0;
				int gbFontDataOffset;
				byte timesFlage = 0;
				boolean havelineFlage = false;
				byte[] gbDataByte;
				// Each record is 3 UTF-8 bytes and a bit mask, plus a flag byte whenever any byte
				// is left. So 36 11 E4 B8 AD mm ff reads the flag and sends one long frame, but a
				// final record that ends at its mask sends slice frames.
				while(index+3+1 <= msgLen){
					System.arraycopy(godFontData, index, godFontDataOne, 0, 3);
					index = index+3;
					timesFlage = godFontData[index];
					index = index+1;
					if(index < msgLen){
						havelineFlage = true;
						lineFlage = godFontData[index];
						index = index+1;
					}else{
						havelineFlage = false;
					}
					gbDataByte = new String(godFontDataOne,"utf-8").getBytes("gbk");
					gbFontDataOffset = getGBFontDataOffset(gbDataByte);
					if(havelineFlage){
						sendFontDataLongFrame(lineFlage, gbFontDataOffset);
					}else{
						for(int i = 0;i < 16/4;i++){
							// A clear bit selects a slice, so mask 0x0A sends slices 0 and 2.
							if(0 == ((1<<i)&timesFlage)){
								sendFontData(godFontDataOne,gbFontDataOffset,i);
							}
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return retValue;
	}
	
}
