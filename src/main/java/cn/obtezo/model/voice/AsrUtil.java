/*
 * Constant dialog texts and a phrase table, all fixed at compile time.
 */
package cn.obtezo.model.voice;

/**
 * Fixed phrases of the voice dialog: the greeting, the "not understood" reply and the direct
 * shortcuts matched on the raw recognised text.
 */
public class AsrUtil {

	// {phrase in the raw text, text shown in the dialog, intent key for BDVoiceModel}
	private static final String[][] DIRECT_INTENTS = {
		{"胎压", "查看胎压", "view_tpms"},
		{"回家", "回家", "go_home"},
		{"返回主页", "返回主页", "main_page"},
	};

	/**
	 * Returns {shown text, intent key} for the first phrase the raw text contains, or null.
	 */
	public static String[] getIntentByString(String rawText) {
		// Table order breaks ties: text containing both 胎压 and 回家 gets the tire pressure entry.
		// rawText must not be null.
		for (String[] item : DIRECT_INTENTS) {
			if (rawText.contains(item[0])) {
				return new String[] {item[1], item[2]};
			}
		}
		return null;
	}

	public static String getSayHelloText() {
		return "您好，请说出您的指令";
	}

	public static String getUnknowWhatToDoText() {
		return "抱歉，我不知道该怎么做";
	}
}
