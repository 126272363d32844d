/*
 * Builds signed GET URLs for a partner web service from a map of parameter names to values.
 * buildUrl passes the map to buildSignedParams, which stamps the current time, keeps the secret
 * out of the visible pairs and appends an MD5 signature. buildUrl then joins baseUrl, the version
 * segment and the API path and appends each pair. Wire names come from a static table keyed by
 * ParamKey that fills on first use. baseUrl is shared static state, so setBaseUrl should run
 * before any URL is built that must use the new root.
 */
package com.quavinix.sdk.common;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiHelper {

	public static String vcloudTag = "VCLOUD";
	public static String couponTag = "COUPON";
	public static String vmessageTag = "VMESSAGE";
	public static String advertTag = "ADVERT";
	public static String activityTag = "ACTIVITY";
	public static String bemerchantTag = "BEMERCHANT";
	public static String godwareTag = "GODWARE";
	public static String commodityTag = "COMMODITY";
	/**
	 * Root that every built URL starts with; setBaseUrl can replace it, and it then always ends
	 * with "/service/".
	 */
	protected static String baseUrl = "http://partner.example/service/";

	/**
	 * Maps each ParamKey to the name sent on the wire; it stays null until initParamNames first
	 * runs.
	 */
	private static Map<ParamKey, String> paramNames;


	protected static String getParamName(ParamKey key) {
		// Fills the table lazily, so callers need not call initParamNames first; a key that was
		// never put returns null.
		if (paramNames == null)
			initParamNames();
		return paramNames.get(key);
	}


	/**
	 * Mutates para, since signing adds timeStamp to it. Example: with ver "v1" and api
	 * "/tongue/preAnalyse", the result is baseUrl followed by "v1/tongue/preAnalyse?" and then
	 * "key=value&" for each signed pair. The list always ends with authSign, so the URL always
	 * ends with "&".
	 */
	protected static String buildUrl(Map<String, String> para, String api, String ver) {
		List<Pair<String, String>> signPara = buildSignedParams(para);
		String strUrl = baseUrl + resolvePath(ver);
		StringBuffer sbUrl = new StringBuffer(strUrl + api + "?");

		for (int i = 0; i < signPara.size(); i++) {
			// Only the values are URL-encoded; keys are appended as they are.
			sbUrl.append(signPara.get(i).first + "=" + UrlEncoder.encodeUtf8(signPara.get(i).second) + "&");
		}
		return sbUrl.toString();
	}

	/**
	 * Uses the version string itself as the path segment placed right after baseUrl.
	 */
	protected static String resolvePath(String ver) {
		return ver;
	}


	// Adds a timestamp and signs the sorted key=value pairs (without appSecret) together with the appSecret.
	protected static List<Pair<String, String>> buildSignedParams(Map<String, String> params) {
		// Writes into the caller's map, so the millisecond timestamp is both signed and sent, and
		// it replaces any timeStamp already present.
		params.put("timeStamp", "" + System.currentTimeMillis());

		List<Pair<String, String>> ret = new ArrayList<>();
		String sign = "";

		List<String> keys = new ArrayList<>(params.keySet());
		// Sorting the keys makes the signed string independent of HashMap iteration order.
		Collections.sort(keys);

		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);

			// The secret is left out of the returned pairs, so it never appears in the URL; it
			// only enters the hash below.
			if (key.equals(getParamName(ParamKey.appSecret)))
				continue;

			String val = params.get(key);
			// Pairs are joined with no separator. Example: keys appId=a and timeStamp=5 give
			// "appId=atimeStamp=5". A null value is concatenated as the text "null".
			sign += key + "=" + val;
			ret.add(new Pair<>(key, val));
		}

		// Example: with the string "appId=atimeStamp=5" and secret s, the hashed text is
		// "appId=atimeStamp=5s". If the map has no secret entry, the text "null" is appended
		// instead.
		sign = Md5Util.md5(sign + params.get(getParamName(ParamKey.appSecret)));
		// Added after the sorted loop, so authSign always comes last and is itself unsigned.
		ret.add(new Pair<>("authSign", sign));

		return ret;
	}


	/**
	 * Public and idempotent: the null check keeps the first table on repeated calls. Every entry
	 * maps a key to a string equal to its constant name, and getParamName returns null for any
	 * ParamKey left out here.
	 */
	public static void initParamNames() {
		if (paramNames == null) {
			paramNames = new HashMap<>();

			paramNames.put(ParamKey.phoneNO, "phoneNO");
			paramNames.put(ParamKey.status, "status");
			paramNames.put(ParamKey.userPwd, "userPwd");
			paramNames.put(ParamKey.userName, "userName");
			paramNames.put(ParamKey.newUserPwd, "newUserPwd");
			paramNames.put(ParamKey.identifyCode, "identifyCode");
			paramNames.put(ParamKey.oldPhoneNO, "oldPhoneNO");
			paramNames.put(ParamKey.prodName, "prodName");
			paramNames.put(ParamKey.serviceName, "serviceName");
			paramNames.put(ParamKey.shopName, "shopName");
			paramNames.put(ParamKey.diaryContent, "diaryContent");
			paramNames.put(ParamKey.weiquanKind, "weiquanKind");
			paramNames.put(ParamKey.tag, "tag");
			paramNames.put(ParamKey.shopId, "shopId");
			paramNames.put(ParamKey.appointPhoneNO, "appointPhoneNO");
			paramNames.put(ParamKey.appointTime, "appointTime");
			paramNames.put(ParamKey.fmyName, "fmyName");
			paramNames.put(ParamKey.sex, "sex");
			paramNames.put(ParamKey.pwd, "pwd");
			paramNames.put(ParamKey.oldPwd, "oldPwd");
			paramNames.put(ParamKey.id, "id");
			paramNames.put(ParamKey.category, "category");
			paramNames.put(ParamKey.diaryId, "diaryId");
			paramNames.put(ParamKey.echoContent, "echoContent");
			paramNames.put(ParamKey.comment, "comment");
			paramNames.put(ParamKey.addressPhoneNO, "addressPhoneNO");
			paramNames.put(ParamKey.deliveryName, "deliveryName");
			paramNames.put(ParamKey.mailCode, "mailCode");
			paramNames.put(ParamKey.area, "area");
			paramNames.put(ParamKey.street, "street");
			paramNames.put(ParamKey.addressDetail, "addressDetail");
			paramNames.put(ParamKey.addressId, "addressId");
			paramNames.put(ParamKey.recommendPhoneNO, "recommendPhoneNO");
			paramNames.put(ParamKey.userId, "userId");
			paramNames.put(ParamKey.content, "content");
			paramNames.put(ParamKey.analyseId, "analyseId");
			paramNames.put(ParamKey.locationX, "locationX");
			paramNames.put(ParamKey.locationY, "locationY");
			paramNames.put(ParamKey.remark, "remark");
			paramNames.put(ParamKey.critiqueContent, "critiqueContent");
			paramNames.put(ParamKey.score, "score");
			paramNames.put(ParamKey.prodId, "prodId");
			paramNames.put(ParamKey.packId, "packId");
			paramNames.put(ParamKey.prodNum, "prodNum");
			paramNames.put(ParamKey.commentId, "commentId");
			paramNames.put(ParamKey.appointId, "appointId");
			paramNames.put(ParamKey.type, "type");
			paramNames.put(ParamKey.contentType, "contentType");
			paramNames.put(ParamKey.infoId, "infoId");
			paramNames.put(ParamKey.mobile, "mobile");
			paramNames.put(ParamKey.password, "password");
			paramNames.put(ParamKey.verifyId, "verifyId");
			paramNames.put(ParamKey.verifyCode, "verifyCode");
			paramNames.put(ParamKey.recommendMobile, "recommendMobile");
			paramNames.put(ParamKey.accessToken, "accessToken");
			paramNames.put(ParamKey.image, "image");
			paramNames.put(ParamKey.distince, "distince");
			paramNames.put(ParamKey.keyWord, "keyWord");
			paramNames.put(ParamKey.shopKind, "shopKind");
			paramNames.put(ParamKey.cityId, "cityId");
			paramNames.put(ParamKey.pageSize, "pageSize");
			paramNames.put(ParamKey.pageIndex, "pageIndex");
			paramNames.put(ParamKey.ids, "ids");
			paramNames.put(ParamKey.nickName, "nickName");
			paramNames.put(ParamKey.couponId, "couponId");
			paramNames.put(ParamKey.collectionId, "collectionId");
			paramNames.put(ParamKey.collectionCategory, "collectionCategory");
			paramNames.put(ParamKey.commentContent, "commentContent");
			paramNames.put(ParamKey.commentType, "commentType");
			paramNames.put(ParamKey.target, "target");
			paramNames.put(ParamKey.kind, "kind");
			paramNames.put(ParamKey.appointmentTime, "appointmentTime");
			paramNames.put(ParamKey.appointmentMobile, "appointmentMobile");
			paramNames.put(ParamKey.familyname, "familyname");
			paramNames.put(ParamKey.analysisId, "analysisId");
			paramNames.put(ParamKey.needSignFlag, "needSignFlag");
			paramNames.put(ParamKey.veMessageId, "veMessageId");
			paramNames.put(ParamKey.date, "date");
			paramNames.put(ParamKey.opinion, "opinion");
			paramNames.put(ParamKey.gender, "gender");
			paramNames.put(ParamKey.serviceId, "serviceId");
			paramNames.put(ParamKey.birthday, "birthday");
			paramNames.put(ParamKey.customerId, "customerId");
			paramNames.put(ParamKey.advertNo, "advertNo");
			paramNames.put(ParamKey.oldMobile, "oldMobile");
			paramNames.put(ParamKey.newMobile, "newMobile");
			paramNames.put(ParamKey.tagId, "tagId");
			paramNames.put(ParamKey.codeType, "codeType");
			paramNames.put(ParamKey.shareType, "shareType");
			paramNames.put(ParamKey.shareDataId, "shareDataId");
			paramNames.put(ParamKey.platform, "platform");
			paramNames.put(ParamKey.shareTitle, "shareTitle");
			paramNames.put(ParamKey.shareContent, "shareContent");
			paramNames.put(ParamKey.shareImgUrl, "shareImgUrl");
			paramNames.put(ParamKey.shareUrl, "shareUrl");
			paramNames.put(ParamKey.myType, "myType");
			paramNames.put(ParamKey.myId, "myId");
			paramNames.put(ParamKey.otherType, "otherType");
			paramNames.put(ParamKey.otherId, "otherId");
			paramNames.put(ParamKey.token, "token");
			paramNames.put(ParamKey.imId, "imId");
			paramNames.put(ParamKey.msgId, "msgId");
			paramNames.put(ParamKey.takeId, "takeId");
			paramNames.put(ParamKey.shareId, "shareId");
			paramNames.put(ParamKey.mediaType, "mediaType");
			paramNames.put(ParamKey.commodityId, "commodityId");
			paramNames.put(ParamKey.brandId, "brandId");
			paramNames.put(ParamKey.clickId, "clickId");
			paramNames.put(ParamKey.clickCategory, "clickCategory");
			paramNames.put(ParamKey.openid, "openid");
			paramNames.put(ParamKey.access_token, "access_token");
			paramNames.put(ParamKey.itemId, "itemId");
			paramNames.put(ParamKey.number, "number");
			paramNames.put(ParamKey.providerId, "providerId");
			paramNames.put(ParamKey.selected, "selected");
			paramNames.put(ParamKey.expressId, "expressId");
			paramNames.put(ParamKey.jsonStr, "jsonStr");
			paramNames.put(ParamKey.orderIds,"orderIds");
			paramNames.put(ParamKey.orderStatus,"orderStatus");
			paramNames.put(ParamKey.orderId,"orderId");
			paramNames.put(ParamKey.name,"name");
			paramNames.put(ParamKey.phone,"phone");
			paramNames.put(ParamKey.province,"province");
			paramNames.put(ParamKey.city,"city");
			paramNames.put(ParamKey.region,"region");
			paramNames.put(ParamKey.selfAddress,"selfAddress");
			paramNames.put(ParamKey.post,"post");
			paramNames.put(ParamKey.flag,"flag");
			paramNames.put(ParamKey.expressNum,"expressNum");
			paramNames.put(ParamKey.expressCom,"expressCom");
			paramNames.put(ParamKey.payOrderNo,"payOrderNo");
			paramNames.put(ParamKey.oldpayPaw,"oldpayPaw");
			paramNames.put(ParamKey.newpayPaw,"newpayPaw");
			paramNames.put(ParamKey.totalPrice,"totalPrice");
			paramNames.put(ParamKey.payPwd,"payPwd");
			paramNames.put(ParamKey.payWay,"payWay");
			paramNames.put(ParamKey.alipay_trade_app_pay_response,"alipay_trade_app_pay_response");
			paramNames.put(ParamKey.photoType, "photoType");
			// buildSignedParams compares keys against this name to keep the secret out of the URL,
			// so this one string drives both the lookup and the exclusion.
			paramNames.put(ParamKey.appSecret, "appSecret");
			paramNames.put(ParamKey.appId, "appId");
			paramNames.put(ParamKey.coordinateListJson, "coordinateListJson");
			paramNames.put(ParamKey.answerList, "answerList");
		}
	}


	/**
	 * Null or empty input is ignored and keeps the current root. Otherwise the suffix is appended
	 * unless already present; for example a root "x" becomes "x/service/", while "x/service/" is
	 * kept as it is.
	 */
	public static void setBaseUrl(String baseUrl) {
		if (baseUrl == null || baseUrl.isEmpty())
			return;

		ApiHelper.baseUrl = baseUrl;
		if (!baseUrl.endsWith("/service/"))
			ApiHelper.baseUrl += "/service/";
	}

}
