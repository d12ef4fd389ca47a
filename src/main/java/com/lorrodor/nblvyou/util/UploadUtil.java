/*
 * Posts a file plus form fields as multipart/form-data. uploadFile starts a thread that builds and
 * sends the request in post. A Handler on the main looper then hands the callback the HTTP status,
 * or -1 when sending failed. A single static instance is shared by all callers.
 * setUpLoadDoneCallback must be called before uploadFile, because each upload captures the
 * callback set at that moment.
 */
package com.lorrodor.nblvyou.util;

import android.content.Context;
import android.os.Handler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件: multipart/form-data 的 POST, 在子线程发送, 结果(HTTP状态码)在主线程回调
 */
public class UploadUtil {
    private static final String LINE_END = "\r\n";
    /**
     * Created lazily by getInstance and never replaced, so every caller shares the same Handler
     * and callback slot.
     */
    private static UploadUtil uploadUtil;

    private final Handler handler;
    private UploadCallback uploadCallback;

    private UploadUtil(Context context) {
        // Binding the Handler to the main looper makes the callback run on the UI thread, even
        // though the upload thread posts it.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * @param type 上传的种类, 1 为图片
     */
    public static synchronized UploadUtil getInstance(Context context, int type) {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil(context.getApplicationContext());
        }
        return uploadUtil;
    }

    public void setUpLoadDoneCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * @param filePath   文件路径
     * @param fileKey    文件的表单字段名
     * @param requestURL 上传地址
     * @param params     其余表单字段
     */
    public void uploadFile(final String filePath, final String fileKey, final String requestURL,
                           final Map<String, String> params) {
        // Copying the field ties this upload to the callback set before the call; a later
        // setUpLoadDoneCallback only affects later uploads. If the copied callback is null, the
        // status is dropped.
        final UploadCallback callback = uploadCallback;
        new Thread() {
            public void run() {
                final int status = post(new File(filePath), fileKey, requestURL, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.doUploadCallback(status);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * @return HTTP状态码, 无法发送时为 -1
     */
    private int post(File file, String fileKey, String requestURL, Map<String, String> params) {
        // A random UUID serves as the boundary, so it is very unlikely to appear inside the file
        // bytes or field values.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            // The whole file is read into memory before connecting. A missing file throws here and
            // yields -1 without any network traffic.
            byte[] fileBytes = Files.readAllBytes(file.toPath());
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            StringBuilder fields = new StringBuilder();
            if (params != null) {
                // Each field becomes its own part: boundary line, Content-Disposition with the
                // name, empty line, value, each ended by CRLF. For params {id=12} and boundary B
                // this writes "--B", the disposition for "id", an empty line and "12".
                for (Map.Entry<String, String> param : params.entrySet()) {
                    fields.append("--").append(boundary).append(LINE_END)
                            .append("Content-Disposition: form-data; name=\"").append(param.getKey())
                            .append("\"").append(LINE_END).append(LINE_END)
                            .append(param.getValue()).append(LINE_END);
                }
            }
            // The file part always comes last. It is named by fileKey, carries the file's own name
            // and uses a generic binary content type.
            fields.append("--").append(boundary).append(LINE_END)
                    .append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END)
                    .append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
            out.write(fields.toString().getBytes(StandardCharsets.UTF_8));
            out.write(fileBytes);
            // The CRLF before the closing "--boundary--" ends the file data, which has no line end
            // of its own.
            out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();
            // getResponseCode also returns error statuses such as 500, so only transport or file
            // failures produce -1.
            return conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public interface UploadCallback {
        void doUploadCallback(int status);
    }
}
