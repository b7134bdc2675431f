// Stand-in for the voice demo's recognition screen (started only from unused wake-up code).
package com.baidu.android.voicedemo;

import android.app.Activity;

public class ApiActivity extends Activity {
}
