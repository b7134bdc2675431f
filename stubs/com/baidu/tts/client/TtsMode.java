// Stand-in for the Baidu TTS SDK's engine mode (only the mode the code picks).
package com.baidu.tts.client;

public enum TtsMode {
	MIX
}
