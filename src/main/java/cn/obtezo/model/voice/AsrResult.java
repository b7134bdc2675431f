/*
 * Plain holder with public fields; each stays null until a parser fills it.
 */
package cn.obtezo.model.voice;

import org.json.JSONObject;

/**
 * One understood command of a recognition result: its domain, intent and the intent's object.
 */
public class AsrResult {
	public String domain;
	public String intent;
	public JSONObject intentObj;
}
