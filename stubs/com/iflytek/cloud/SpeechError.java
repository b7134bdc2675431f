// Stand-in for the iFlytek SDK's error report (passed along, never read).
package com.iflytek.cloud;

public class SpeechError {
}
