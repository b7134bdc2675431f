/*
 * Reads an Intel HEX firmware file from external storage and builds one contiguous binary image
 * with its flash start address in front. readHexFile loads the bytes and decodeHexToBin splits
 * them into lines and checks each line's checksum. dealHexLine then tracks the address across
 * records in the flash* fields and appends data. The image's byte sum goes to binCRC, and
 * findMagicString fills magicStringFind and version for isValidFile to check.
 */
package cn.obtezo.model.mcuupgrade;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

public class MCUFileRead {
    public String magicStringNeed = null;
    public String magicStringFind = null;
    public int version = 0;
    /**
     * The image is a 4-byte little-endian start address followed by data; it is null until a
     * decode completes.
     */
    public byte[] binData = null;
    /**
     * Plain int sum of every byte of binData, the address bytes included, with no truncation.
     */
    public int binCRC;

    long flashStartAddr;
    long flashNowAddr;

    boolean flashStartAddrHaveRead;

    int flashAddrL16;
    int flashAddrH16;

    public boolean haveBinData(){
    	if(binData == null){
    		return false;
    	}
    	return true;
    }

    //判断是否有效的bin文件
    public boolean isValidFile(String needMagic){
    	if(binData == null){
    		return false;
    	}

    	//判断版本号
    	if(version <= 0){
    		return false;
    	}

    	//判断魔数
    	if(magicStringFind == null){
    		return false;
    	}
    	if(!magicStringFind.equals(needMagic)){
    		return false;
    	}

    	return true;
    }

    public int frameCountBinData(int len){
    	int frameNum = 0;
    	if(binData == null || binData.length == 0){
    		return frameNum;
    	}

    	// Ceiling division: 100 bytes at len 32 give (100+31)/32 = 4 frames.
    	frameNum = (binData.length+len-1)/len;
    	return frameNum;
    }

    /**
     * hexLine holds one decoded record (count, two address bytes, type, data, checksum); returns
     * the new fill offset, or -1 on error.
     */
    private int dealHexLine(byte[] hexLine,byte[] binData,int offset){
		int len,type;
		len = MCUUpgradeCommonFunction.getUnsignedByte(hexLine[0]);
		type = MCUUpgradeCommonFunction.getUnsignedByte(hexLine[3]);

		long nowAddr;
		switch(type){
		case 0:
			//数据偏移量
			flashAddrL16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLine[1])<<8)
					+ MCUUpgradeCommonFunction.getUnsignedByte(hexLine[2]);
			
			// With high 0x0800 and low 0x1000 this is 0x08001000, and after a 16-byte record the
			// next must start at 0x08001010.
			nowAddr = (flashAddrH16<<16) + flashAddrL16;
			//起始地址还没有读到，这里把当前的地址当做起始地址
			if(!flashStartAddrHaveRead){
				flashStartAddrHaveRead = true;
				flashStartAddr = nowAddr;
				flashNowAddr = flashStartAddr;
    		}

    		// The image stores only the start address, so any gap or overlap would misplace the
    		// data that follows.
    		if(flashNowAddr != nowAddr){
    			//地址不能jump，数据必须连续
    			Log.d("mcu_upgrade","dealHexLine addr jump!");
    			return -1;
    		}
    		if(len > 16){
    			//数据最大不能超过16
    			Log.d("mcu_upgrade","dealHexLine len too long!");
    			return -1;
    		}
    		//数据copy到数据缓存
    		System.arraycopy(hexLine, 4, binData, offset, len);
    		offset = offset + len;
    		//下一行的地址
			flashNowAddr = flashNowAddr + len;
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			//扩展线性地址的高16位
			flashAddrH16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLine[4])<<8)
					+ MCUUpgradeCommonFunction.getUnsignedByte(hexLine[5]);
			break;
		case 5:
			//起始线性地址的高16位和低16位
    		flashAddrH16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLine[4])<<8)
	    			+ MCUUpgradeCommonFunction.getUnsignedByte(hexLine[5]);
    		flashAddrL16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLine[6])<<8)
	    			+ MCUUpgradeCommonFunction.getUnsignedByte(hexLine[7]);
			break;
		default:
			break;
		}
    	return offset;
    }

    private void findMagicString(byte[] binData){
    	Log.d("mcu_upgrade","findMagicString ");

    	//找到魔数和版本号
		String moduleMagic = "#SW_MODULE#";
		byte[] moduleMagicBin = moduleMagic.getBytes();
		String versionMagic = "#SW_DATE#";
		byte[] versionMagicBin = versionMagic.getBytes();

    	//跳过首4个字节的FLASH开始地址
    	for(int i = 4;i < binData.length;i++){
    		int tmpIndex = 0;
    		for(;tmpIndex < moduleMagicBin.length && i+tmpIndex < binData.length;tmpIndex++){
    			if(moduleMagicBin[tmpIndex] != binData[i+tmpIndex]){
    				break;
    			}
    		}
    		if(tmpIndex == moduleMagicBin.length && i+tmpIndex+8 <= binData.length){
    			//找到魔数
    			byte[] strTmp = new byte[8];
    			System.arraycopy(binData, i+tmpIndex, strTmp, 0, strTmp.length);
    			magicStringFind = new String(strTmp);
    		}

    		tmpIndex = 0;
    		for(;tmpIndex < versionMagicBin.length && i+tmpIndex < binData.length;tmpIndex++){
    			if(versionMagicBin[tmpIndex] != binData[i+tmpIndex]){
    				break;
    			}
    		}
    		if(tmpIndex == versionMagicBin.length && i+tmpIndex+8 <= binData.length){
    			//找到版本号
    			byte[] strTmp = new byte[8];
    			System.arraycopy(binData, i+tmpIndex, strTmp, 0, strTmp.length);
    			version = MCUUpgradeCommonFunction.transVersionToInt(strTmp);
    		}
    	}
    }

    private boolean checkHexLineCRC(byte[] hexData,int len){
    	boolean isCRCRight = false;
    	// The last byte must equal the two's complement of the low byte of the others' sum: 02 00
    	// 00 04 08 00 sums to 0x0E, so 0xF2 is expected.
    	int CRC = MCUUpgradeCommonFunction.getUnsignedByte(hexData[len-1]);
    	int CRCNow = 0;
    	for(int i = 0;i < len -1 ;i++){
    		CRCNow += MCUUpgradeCommonFunction.getUnsignedByte(hexData[i]);
    	}
    	CRCNow = ((256-(CRCNow & 0xff))&0xff);
    	if(CRC == CRCNow){
    		isCRCRight = true;
    	}else{
    		Log.d("mcu_upgrade","checkHexLineCRC error!");
    	}
    	return isCRCRight;
    }

    //解析hex文件
    private void decodeHexToBin(byte[] hexFile,boolean needFindVersion){
    	Log.d("mcu_upgrade","decodeHexToBin ");
    	byte[] hexLine = new byte[64];
    	// Each data byte takes two hex characters, so the file length always leaves room.
    	byte[] binDataTmp = new byte[hexFile.length];

    	//bin数据的真实长度
    	int binDataLen = 0;

    	int tmpDotOne = 0;
    	byte tmpDotTwo = 0;

    	// flashAddrH16 and flashAddrL16 are not reset, so they keep values from an earlier decode
    	// until a type 4 or 5 record sets them.
    	flashStartAddrHaveRead = false;
    	flashStartAddr = 0;


    	for(byte tmpByte : hexFile){
    		int byteNow = MCUUpgradeCommonFunction.getUnsignedByte(tmpByte);
    		// A colon, CR or LF ends the current line; a line with no digits, such as a colon
    		// right after a line break, is skipped.
    		if(byteNow == ':' || byteNow == 0x0d || byteNow == 0x0a){
    			if(tmpDotOne > 0){
    				//真正数据
    				tmpDotOne++;
    				
    				// tmpDotOne counts hex digits, so half of it gives the byte count: 14 digits
    				// become 15, then 7 bytes.
    				if(!checkHexLineCRC(hexLine,tmpDotOne/2)){
    					//检查CRC
    					return ;
    				}

    				binDataLen = dealHexLine(hexLine,binDataTmp,binDataLen);

    				// On a checksum or address error the method returns before binData is
    				// replaced, so binData keeps its earlier value.
    				if(-1 == binDataLen){
    					//解析错误
    					return ;
    				}
    			}
    			//一行数据的长度
    			tmpDotOne = 0;
    		}else{
    			//对于低字节
    			if(tmpDotOne%2 !=0){
    				// Written on the second digit of each pair, with the saved first digit as the
    				// high nibble.
    				hexLine[tmpDotOne/2] = (byte) ((Character
    						.digit(tmpDotTwo,16)<<4)+Character.digit(tmpByte,16));
    				tmpByte = tmpDotTwo;
    			}
    			//对于高字节
    			tmpDotOne++;
    			tmpDotTwo = tmpByte;
    		}
    	}

    	binData = new byte[binDataLen+4];

    	//首4个字节是FLASH开始地址
    	binData[0] = (byte)(flashStartAddr&0xff);
    	binData[1] = (byte)((flashStartAddr>>8)&0xff);
    	binData[2] = (byte)((flashStartAddr>>16)&0xff);
    	binData[3] = (byte)((flashStartAddr>>24)&0xff);
    	System.arraycopy(binDataTmp, 0, binData, 4, binDataLen);

    	//计算CRC
    	int tmpCRC = 0;
    	for(int i = 0;i < binData.length;i++){
    		tmpCRC += MCUUpgradeCommonFunction.getUnsignedByte(binData[i]);
    	}
    	binCRC = tmpCRC;

    	if(needFindVersion){
    		findMagicString(binData);
    	}
    }

    //读取hex文件
    public void readHexFile(String filePath,String magicString,boolean findMagic){
    	Log.d("mcu_upgrade","readHexFile "+magicString+filePath);
    	magicStringNeed = magicString;

		try {
			// The path is relative to external storage, and failures are only printed, so callers
			// check haveBinData or isValidFile afterwards.
			File file=new File(Environment.getExternalStorageDirectory(),filePath);
	    	FileInputStream inSt=new FileInputStream(file);

	    	byte[] hexData = null;
	    	int len=inSt.available();
	    	if(len > 0){
	    		hexData=new byte[len];
	        	inSt.read(hexData);
	    	}
	    	inSt.close();

	    	//进行解析
	    	decodeHexToBin(hexData,findMagic);

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
