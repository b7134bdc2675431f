// Stand-in for the voice demo's recognition settings screen (only its class is referenced).
package com.baidu.android.voicedemo.activity.setting;

import android.app.Activity;

public class AllSetting extends Activity {
}
