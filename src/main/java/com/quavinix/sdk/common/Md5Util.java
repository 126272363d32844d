/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, or an empty
 * string if MD5 or UTF-8 is unavailable.
 */
package com.quavinix.sdk.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String str) {
        String encryptStr = "";
        try {
            //指定摘要算法类型
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("UTF-8"));//将字符串转换成byte类型的数据，并计算MD5摘要
            byte[] byteArray = digest.digest();//计算摘要

            //将摘要的byte类型数据转换成十六进制字符串
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // Integer.toHexString drops leading zeros, so byte 0x0a gives "a" and is padded to
                // "0a"; masking with 0xFF stops negative bytes sign-extending, so -1 gives "ff",
                // not "ffffffff".
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
            encryptStr = md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            encryptStr = "";
        } catch (UnsupportedEncodingException e) {
            encryptStr = "";
        }
        return encryptStr;
    }

}
