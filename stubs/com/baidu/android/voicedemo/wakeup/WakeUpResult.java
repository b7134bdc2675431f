// Stand-in for the voice demo's wake-up result (passed along, never read).
package com.baidu.android.voicedemo.wakeup;

public class WakeUpResult {
}
