// Stand-in for the voice demo's online+offline recognition parameters.
package com.baidu.android.voicedemo.recognization.all;

import android.content.Context;

import com.baidu.android.voicedemo.recognization.CommonRecogParams;

public class AllRecogParams extends CommonRecogParams {
	public AllRecogParams(Context context) {
	}
}
