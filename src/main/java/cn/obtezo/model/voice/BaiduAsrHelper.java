/*
 * Static facade over the BDVoiceModel singleton and AsrSender, so callers can drive wakeup,
 * recognition, result handling and TTS hints without holding an instance. Each method makes
 * exactly one delegated call and adds no state or checks of its own.
 */
package cn.obtezo.model.voice;

import org.json.JSONArray;

public class BaiduAsrHelper 
{
	public static void initAsrAboutMediaPlayer()
	{
		BDVoiceModel.getInstance().initAsrAboutMediaPlayer();
	}
	
	public static void setWakeupSuccessListener(BaiduWakeup.IWakeupSuccessListener listener)
	{
		BDVoiceModel.getInstance().getBaiduWakeup().setIWakeupSuccessListener(listener);
	}
	
	public static void requestVoiceAnswer(String question)
	{
		BDVoiceModel.getInstance().requestVoiceAnswer(question);
	}
	
	public static void handleOnlyRawText(String rawText)
	{
		BDVoiceModel.getInstance().handleOnlyRawText(rawText);
	}
	
	/**
	 * Starts recognition and wakeup together; deInitBaiduAsr releases both.
	 */
	public static void initBaiduAsr()
	{
		BDVoiceModel.getInstance().startAsrAndWakeup();
	}
	
	public static void deInitBaiduAsr()
	{
		BDVoiceModel.getInstance().releaseAsrAndWakeup();
	}
	/**
	 * Does nothing on the HUD while AsrSender.supportHUDAsr is false.
	 */
	public static void hideAsrPage()
	{
		AsrSender.sendHideAsrPage();
	}

	public static void checkTTSEnv() 
	{
		BDVoiceModel.getInstance().checkTTSEnv();
	}

	public static void playHint(String hint) 
	{
		BDVoiceModel.getInstance().playHint(hint);
	}

	public static void setResultProcessor(IAsrResultProcessor processor) 
	{
		BDVoiceModel.getInstance().setResultProcessor(processor);
	}

	public static void handleJsonArray(JSONArray results_recognition) 
	{
		BDVoiceModel.getInstance().handleJsonArray(results_recognition);
	}
}
