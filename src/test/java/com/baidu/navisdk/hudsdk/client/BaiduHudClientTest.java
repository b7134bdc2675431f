package com.baidu.navisdk.hudsdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.navi.BaiduNaviClient;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.phone.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class BaiduHudClientTest {

	/**
	 * For example, frame(109, "{}") gives
	 * {"data":{"messageType":109,"messageData":{}},"error":{"errorCode":0}} followed by a newline.
	 */
	static String frame(int type, String data) {
		return "{\"data\":{\"messageType\":" + type + ",\"messageData\":" + data + "},\"error\":{\"errorCode\":0}}\n";
	}

	static boolean refused() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("navi")) if (item.msg.startsWith("onEndLBSAuth result: 233")) return true;
		return false;
	}

	/**
	 * With state true it keeps only the frames starting with 06, otherwise the rest, in the order
	 * they were sent.
	 */
	static List<String> navi(boolean state) {
		List<String> out = new ArrayList<>();
		for (String f : PhoneHost.frames(0x3B)) if (f.startsWith("06") == state) out.add(f);
		return out;
	}

	/**
	 * With the car link up the service creates the client, whose key check refuses; past the
	 * check, the navigation app's guidance reaches the HUD.
	 */
	@Test
	public void guidanceFromTheNavigationAppReachesTheHud() throws Exception {
		// The car is put in reach before the application starts, so the Bluetooth link can come up
		// and the service can go on to create the client.
		PhoneHost.carInReach();
		HostApplication.started();
		PhoneHost.until(() -> BluetoothModel.getInstance().isConnected());
		PhoneHost.run(7000);
		// the client was created, opened and stopped at the key check
		PhoneHost.until(BaiduHudClientTest::refused);
		assertTrue(refused());
		assertFalse(BNRemoteVistor.getInstance().isConnect());

		// Port 0 picks a free port; the backlog of 1 and the loopback address allow only this one
		// local connection.
		try (ServerSocket naviApp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// connect runs on its own thread so this thread can accept the connection; the
			// host:port string names the socket just opened.
			new Thread(() -> BNRemoteVistor.getInstance().connect("127.0.0.1:" + naviApp.getLocalPort())).start();
			Socket s = naviApp.accept();
			String hello = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
			// The first line the client sends has to be a messageType 12 message.
			assertTrue(hello, hello.contains("\"messageType\":12"));
			OutputStream out = s.getOutputStream();
			// All four frames go in one write: 108, a left turn 300 m ahead (100), 5000 m and 600
			// s remaining (103) and a camera with limit 60 at 200 m (102).
			out.write((frame(108, "{}")
					+ frame(100, "{\"maneuverName\":\"turn_left\",\"distance\":300,\"nextRoadName\":\"X\",\"laneCount\":0}")
					+ frame(103, "{\"remainDistance\":5000,\"remainTime\":600}")
					+ frame(102, "{\"assistantType\":8,\"assistUpdateType\":1,\"limitedSpeed\":60,\"distance\":200}"))
					.getBytes("UTF-8"));
			out.flush();
			PhoneHost.until(() -> navi(false).size() == 4);
			// the camera 200 m ahead: speed 0 with its limit 60, and its distance in the camera frame
			assertEquals(Arrays.asList("01022C010000", "0288130000", "03003C", "04C8000100"), navi(false));
			// Message 108 has to have produced 0601, the last guidance frame so far; message 109
			// written next must turn it into 0600.
			assertEquals("0601", navi(true).get(navi(true).size() - 1));
			out.write(frame(109, "{}").getBytes("UTF-8"));
			out.flush();
			PhoneHost.until(() -> navi(true).get(navi(true).size() - 1).equals("0600"));
			assertEquals("0600", navi(true).get(navi(true).size() - 1));
			s.close();
		}
	}

	/** Starting the navigation app when it isn't installed says so. */
	@Test
	public void startingAMissingNavigationAppSaysSo() throws Exception {
		HostApplication app = HostApplication.started();
		// startBaiduNavi returns false when the app is not installed, and the toast appears within
		// 100 ms of looper time.
		assertFalse(new BaiduNaviClient(app).startBaiduNavi());
		PhoneHost.run(100);
		assertEquals("您没有安装百度导航!", ShadowToast.getTextOfLatestToast());
	}
}
