/*
 * Downloads a URL to a file path synchronously with HttpURLConnection, overwriting any existing
 * file, so it must be called off the main thread.
 */
package com.fennoto.policy.update;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownUtil {
    private static final int TIMEOUT = 10 * 1000;

    /**
     * 下载资源文件
     *
     */
    public void downloadUpdateFile(String downloadUrl,String saveLocation) throws Exception{
        URL url = new URL(downloadUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connecting and each read give up with a timeout exception after 10 seconds.
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        int contentLength = conn.getContentLength(); // 根据响应获取文件大小
        // A 404 becomes a plain Exception here; other error statuses surface when getInputStream
        // throws.
        if(conn.getResponseCode() == 404){
            throw new Exception("fail!");
        }
        InputStream is = conn.getInputStream();
        FileOutputStream fos = new FileOutputStream(saveLocation,false);
        try {
            // Copies the body in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int len ;
            while((len = is.read(buffer))!=-1){
                fos.write(buffer, 0, len);
            }
        } finally {
            // 读写出错时也关闭流
            is.close();
            fos.close();
        }
    }
}
