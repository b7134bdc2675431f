/*
 * Appends lines of the form "time : tag || message" to a GB2312-encoded debug file in a fixed app
 * data directory. The directory and file are created on demand, and the file is deleted once it
 * passes a size limit. Each call opens, writes, flushes and closes the file, and errors only go to
 * logcat and are never thrown.
 */
package cn.obtezo.mediaplayer.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class  MyLog{
	public static final String TAG = "MyLog";
	private static final String DIR = "data/data/cn.flyaudio.media/debug/";
	private static final String FILENAME = "flydebug.txt";
	public static void d(String tag,String log){
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try{
			File dir = new File(DIR);
			if(!dir.exists()){
				// mkdir creates only the last directory level. If it fails, opening the stream
				// throws, and that exception is logged to logcat.
				dir.mkdir();
			}

			File file = new File(DIR+FILENAME);
			if(!file.exists()){
				file.createNewFile();
			}else if(fileTooLarge(file.length())){
				// After the delete, the append-mode FileOutputStream below creates the file again,
				// so the log starts empty.
				if(file.delete()){
					file = new File(DIR+FILENAME);
				}				
			}
			fos = new FileOutputStream(DIR+FILENAME,true);//append data
			osw= new OutputStreamWriter(fos, "gb2312");
			osw.write(getCurrentTime()+" : "+tag+" || "+log);
			osw.write("\n");
			osw.flush();
		}catch(Exception e){
			e.printStackTrace();
			Log.d(TAG,"  err : "+e.toString());
		}
		finally{
			try{
				if(osw!=null)
					osw.close();
				if(fos != null)
					fos.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getCurrentTime(){
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return format.format(date);
	}
	
	private static boolean fileTooLarge(long fileSize){
		// Integer division by 1048576 means deletion starts only at 2097152 bytes: 2000000 bytes
		// gives 1, which is not above 1.
		return (fileSize/(1024*1024))>1 ;
	}
}
