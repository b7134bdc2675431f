/*
 * Once init is called, replaces the process-wide uncaught exception handler. On a crash it logs
 * the version, thread and stack trace, and shows a toast if the crashing thread has a Looper. It
 * then posts the report from a new thread, waits 2.5 seconds and passes the exception to the
 * handler that was installed before, or kills its own process when there was none.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;


	public static synchronized CrashHandler getInstance(){
		if(instance==null){
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext=context;
		// The previous handler is saved before replacing it, so the crash can still be passed on
		// at the end.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();  
		Thread.setDefaultUncaughtExceptionHandler(this);  
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Stays empty if the package lookup fails, so the report is still built and sent.
		String versionName="";
			try {
				versionName = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
		StringWriter stringWriter = new StringWriter();
		ex.printStackTrace(new PrintWriter(stringWriter));
		String tr = stringWriter.toString();
		Log.i("crash", "v:"+versionName+" uncauhtException thread:"+thread+" name:"+thread.getName()+" id:"+thread.getId()+" exception:"+ex+tr);
		String errorStr = "v:"+versionName+"thread name:"+thread.getName()+" msg:"+tr;
		// Toast needs a Looper on the calling thread; without this check the call would throw
		// inside the handler.
		if (Looper.myLooper() != null) {
			Toast.makeText(mContext, "程序出错啦,正在发送错误报告", Toast.LENGTH_LONG).show();
		}
		handleUncaughtException(errorStr);
		try {
			// The pause lets the report thread and the toast run before the process is ended
			// below.
			Thread.sleep(2500);
		} catch (InterruptedException e) {
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}       

	private void handleUncaughtException(final String crashText) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the crashing thread; the form fields are the app name, device model,
				// SDK level and the stack trace text built above.
				Map<String, String> params = new HashMap<String, String>();
				params.put("app_name", "MazdaCarAssist");
				params.put("user_phone", android.os.Build.MODEL);
				params.put("phone_os", String.format("%d", android.os.Build.VERSION.SDK_INT));
				params.put("error_msg", crashText);
				String emailURL = ServerSetting.url("https://crash-report.example/APPError/");
				String result = HttpUtils.submitPostData(emailURL, params, "utf-8").trim();
				Log.i("crash", "send crash result:"+result);
			}
		}).start();

	}

}
