/*
 * Public entry point that forwards a tongue-info request, with its code and listener, unchanged to
 * TongueRequests.startAnalyse.
 */
package com.quavinix.sdk.wmwtongue;

import com.quavinix.sdk.common.TongueRequests;

public class TongueInfo {

	public static void getTongueInfo(int requestCode, String appId, String appSecret, String analyseId, String answerList, OnRunFinishListener listener) {
		TongueRequests.startAnalyse(requestCode, appId, appSecret, analyseId, answerList, listener);
	}
}
