/*
 * Holds the outcome of a voice prompt send. toString prints the call number only when result is 0,
 * the success code, and leaves it out for any other code.
 */
package com.qcloud.sms;

public class SmsVoicePromptSenderResult {

	/**
	 * 状态码，0表示成功，非0表示失败
	 */
	public int result;
	/**
	 * 错误信息
	 */
	public String errmsg;

	/**
	 * 扩展码，可填空串
	 */
	public String ext = "";

	/**
	 * 通话编号
	 */
	public String callid;

	@Override
	public String toString() {
		if(result == 0)
		{
			return String.format("SmsVoicePromptSenderResult\nresult %d\nerrmsg %s\next %s\ncallid %s", result, errmsg, ext, callid);
		}
		else
		{
			return String.format("SmsVoicePromptSenderResult\nresult %d\nerrmsg %s\next %s", result, errmsg, ext);
		}
	}
}
