/*
 * Makes blocking HTTP calls through one shared OkHttpClient: a GET that returns the body text, and
 * a multipart form POST that uploads files. Both return the body only on a successful status and
 * an empty string otherwise, so callers cannot tell a failed call from an empty body. execute()
 * blocks the calling thread, so callers need a background thread, as the tongue-info thread
 * provides.
 */
package com.quavinix.sdk.common;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HttpUtil {

    private static OkHttpClient client = new OkHttpClient();

    /**
     * http的get请求
     *
     * @return http请求的结果，失败时为空字符串
     */
    public static String httpGet(String url) {
        String result = "";
        // Any exception, such as a malformed URL or a network failure, is swallowed and the empty
        // default is returned.
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 上传文件
     *
     * @param url 上传地址
     * @param files 要上传的文件
     * @param fieldNames 每个文件对应的表单字段名
     * @return 请求的结果，失败时为空字符串
     */
    public static String uploadFiles(String url, ArrayList<File> files, ArrayList<String> fieldNames) {
        // Null files, a null or empty url, or an empty list return an empty string without sending
        // anything.
        if( files == null ) {
            return "";
        }
        if( ( url == null ) || ( url.equals( "" ) ) ) {
            return "";
        }
        if( files.size() == 0 ) {
            return "";
        }
        String result = "";
        try {
            MultipartBuilder multipartBuilder = new MultipartBuilder()
                    .type(MultipartBuilder.FORM);

            int index = 0;
            if(files != null)
            for (File file : files) {
                // fieldNames is read by the same index, so it needs at least as many entries as
                // files; each file's full path is sent as its filename.
                RequestBody fileBody = RequestBody.create(null, file);
                // 表单字段名、文件名、文件内容
                multipartBuilder.addFormDataPart(fieldNames.get(index),
                        file.getPath(), fileBody);
                index++;
            }
            Request request = new Request.Builder().url(url)
                    .post(multipartBuilder.build()).build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                response.code();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            throw e;
        }
        return result;
    }
}
