// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), which no registry serves: only download().
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

    /**
     * autoRename is ignored here; xUtils renames from the response header.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        return HttpHandler.start(url, target, autoResume, callBack);
    }
}
