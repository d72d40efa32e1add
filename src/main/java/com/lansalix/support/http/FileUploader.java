/*
 * Sends one file to a URL as a multipart field, along with the same common identity field that
 * HttpClient.request adds, and answers through the given callback.
 */
package com.lansalix.support.http;

import android.util.Pair;

import com.lansalix.support.net.upload.UploadRequestBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one file as the multipart field "file", with "common".
 */
public class FileUploader {

    public static void upload(String url, File file, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("common", HttpClient.getInstance().getCommonParams());
        UploadRequestBuilder.create().url(url).file(new Pair<String, File>("file", file)).params(params).execute(callback);
    }
}
