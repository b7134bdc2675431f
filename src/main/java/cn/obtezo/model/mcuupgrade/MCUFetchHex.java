/*
 * Asks a firmware server for a newer image and downloads it on background threads, reporting each
 * outcome through DownloadStatusCallBack. checkNewFile gets the server version and upgrade info
 * from UpgradeUtil, then filters by version and by the MD5 of the file already in external
 * storage. If it gets that far, it reports the MD5, download URL and size. downloadFile takes such
 * an MD5 and URL, downloads through the same UpgradeUtil and checks the file before reporting it.
 */
package cn.obtezo.model.mcuupgrade;

import android.os.Environment;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.UpgradeInfo;
import cn.obtezo.utils.UpgradeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class MCUFetchHex {
	UpgradeUtil upgrader = new UpgradeUtil(ObtezoApplication.getInstance());
	
	public void checkNewFile(final DownloadStatusCallBack downloadStatusCallBack,final String upgradePassword,
			final String flagName,final String fileName,final boolean checkVersion,final int fileVersion){
		Log.d("mcu_upgrade", "checkNew "+fileName);
		new Thread(new Runnable(){
			public void run(){

                String upgradeUrl = cn.obtezo.utils.ServerSetting.url("http://203.0.113.10:8080/firmwareweb/AutoUpgrade?flag=")+flagName;
                // A non-empty password goes after the flag with an underscore, as in
                // flag_password.
                if(upgradePassword != null && upgradePassword.length() > 0){
                	upgradeUrl = upgradeUrl+"_"+upgradePassword;
                }
                int serverVersion = upgrader.getServiceMCUVersion(upgradeUrl);
				
                UpgradeInfo info = upgrader.getUpgradeInfo();
				// Without upgrade info nothing is reported, not even the update content.
				if(info == null){
					return ;
				}
				
				downloadStatusCallBack.downloadUpdateContent(fileName, info.updateContent,serverVersion);
				
				// A newer server version, or checkVersion being false, leads on to the MD5
				// comparison.
				if(checkVersion){
					//服务器上的版本比升级包版本低，就不升级
					if(serverVersion < fileVersion){
						return ;
					}
					//服务器上的版本比升级包版本同，就不升级
					if(serverVersion == fileVersion){
						downloadStatusCallBack.downloadLocalIsNew(fileName);
						return ;
					}
				}
				
				//本地文件的MD5与服务器一致，就不下载
				File localFile = new File(Environment.getExternalStorageDirectory(),fileName);
				String fileMD5 = getFileMD5(localFile);
				// A missing or unreadable local file gives null here, so the server file info is
				// reported.
				if(fileMD5 != null && fileMD5.equalsIgnoreCase(info.md5)){
					return ;
				}
				
				try {
					downloadStatusCallBack.downloadServiceFileInfo(fileName,info.md5, info.downloadUrl, getFileLength(info.downloadUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		},"checkNewFile").start();
	}
	
	public void downloadFile(final DownloadStatusCallBack downloadStatusCallBack,final String fileMD5,final String fileUrl,final String fileName){
		Log.d("mcu_upgrade", "downloadFile "+fileUrl+fileName);
		new Thread(new Runnable(){
			public void run(){
				
		    	try {
					// Only a return of 0 counts as success; any other value ends the thread with
					// no callback.
					if ( 0 == upgrader.downloadNewMCU(fileUrl, fileName)) {
						//检查下载下来的固件MD5
						File localFile = new File(Environment.getExternalStorageDirectory(),fileName);
						String localMD5 = getFileMD5(localFile);
						if(localMD5.equalsIgnoreCase(fileMD5)){
							//升级固件加载
							Log.d("mcu_upgrade", "MD5 OK ");
							downloadStatusCallBack.downloadReloadFile(fileName);
						}else{
							Log.d("mcu_upgrade", "MD5 ERROR ");
							//如果下载的固件是错误的，就删除掉
							localFile.delete();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	
			}
		},"downloadFile").start();
	
	}
	
	private int getFileLength(String urlStr) throws IOException{
		int retlen = 0;
       
        URL url;
		try {
			url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
			// This is -1 when the server gives no length; 0 comes back when the URL is malformed
			// or the connection fails, because both exceptions are caught here.
			retlen = conn.getContentLength();
	        conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return retlen;
	}

	/**
	 * Returns the lowercase hex MD5, or null when the path is not a regular file or reading fails.
	 */
	public static String getFileMD5(File file) {  
        if (!file.isFile()) {  
            return null;  
        }  
        MessageDigest digest = null;  
        FileInputStream in = null;  
        byte buffer[] = new byte[1024*4];  
        int len;  
        try {  
            digest = MessageDigest.getInstance("MD5");  
            in = new FileInputStream(file);  
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {  
                digest.update(buffer, 0, len);  
            }  
            in.close();  
			
        } catch (Exception e) {  
            e.printStackTrace();  
            return null;  
        }  
        BigInteger bigInt = new BigInteger(1, digest.digest());  
        String md5 = bigInt.toString(16);
		// BigInteger drops leading zero digits, so a digest whose first byte is 0x0A gives 31
		// characters and gets one 0 added.
		while(md5.length() < 32){
			md5 = "0"+md5;
		}
		return md5;  
    }  
}
