/*
 * Hook for recognition outcomes: structured results, raw text only, a command left unexecuted, and
 * cancellation.
 */
package cn.obtezo.model.voice;

import org.json.JSONArray;

/**
 * Takes recognition results in place of BDVoiceModel's own handling while it is set.
 */
public interface IAsrResultProcessor {
	public void onAsrResult(JSONArray results);

	public void onAsrOnlyRawResult(String rawText);

	public void onUnexecuted();

	public void onCancelCommand();
}
