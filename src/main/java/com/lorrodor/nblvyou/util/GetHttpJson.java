/*
 * Runs an HTTP GET or POST on a new background thread and delivers the response body to one
 * registered HttpCallback through mHandler, on the thread that created this object. Each request
 * first checks for an active network and otherwise only shows a toast. The worker stores the
 * response in jsonResult and posts message 1 when it is non-empty or message 2 when it is empty or
 * null; message 1 hands name and jsonResult to the callback, message 2 only shows an error toast.
 * name, context and jsonResult are per-instance fields, so overlapping requests on one instance
 * overwrite each other's values.
 */
package com.lorrodor.nblvyou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Map;

public class GetHttpJson
{
    String name = "";                       //方法名
    /**
     * Written on the worker thread and read by mHandler after the message arrives.
     */
    String jsonResult = "";                 //返回JSON数据
    Context context;

    HttpCallback wsCallback;
    /**
     * The no-argument Handler binds to the looper of the thread constructing this object, so that
     * thread must have one, and handleMessage runs there.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    if (wsCallback != null)
                    {
                        //请求成功将返回结果传给Activity
                        Callback(wsCallback, jsonResult, true);
                    }
                    break;
                case 2:
                    // Uses the context stored by the latest request; failures never reach the
                    // callback, which only ever gets isSuccess true.
                    Toast.makeText(context, "服务器出现异常", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * 注册监听
     *
     * @param wsCallback
     */
    public void setCallbackListener(HttpCallback wsCallback)
    {
        this.wsCallback = wsCallback;
    }

    /**
     * post请求
     */
    public void httpPostJson(final Context context, final String name, final String url, final String Parameters)
    {
        if (!checkNetWork(context))
        {
            Toast.makeText(context, "无法连接网络!", Toast.LENGTH_SHORT).show();
        } else
        {
            // Stored before the thread starts so the handler can use them when the result arrives.
            this.name = name;
            this.context = context;
            new Thread()
            {
                public void run()
                {
                    jsonResult = new BasicHttpClient().httpPost(url, Parameters);
                    // "".equals(null) is false, so a null result passes the first test, fails the
                    // second and takes the error branch.
                    if (!"".equals(jsonResult) && jsonResult != null)
                    {
                        mHandler.sendEmptyMessage(1);//连接就获取数据
                    } else
                    {
                        mHandler.sendEmptyMessage(2);//连接出错
                    }
                }
            }.start();
        }
    }

    /**
     * post请求
     */
    public void httpPostJson(final Context context, final String name, final String url, final String Parameters,final Map<String,String> headParameters)
    {
        if (!checkNetWork(context))
        {
            Toast.makeText(context, "无法连接网络!", Toast.LENGTH_SHORT).show();
        } else
        {
            this.name = name;
            this.context = context;
            new Thread()
            {
                public void run()
                {
                    jsonResult = new BasicHttpClient().httpPost(url, Parameters);
                    if (!"".equals(jsonResult) && jsonResult != null)
                    {
                        mHandler.sendEmptyMessage(1);//连接就获取数据
                    } else
                    {
                        mHandler.sendEmptyMessage(2);//连接出错
                    }
                }
            }.start();
        }
    }

    /**
     * get请求
     */
    public void httpJson(final Context context, final String name, final String url)
    {
        if (!checkNetWork(context))
        {
            Toast.makeText(context, "无法连接网络!", Toast.LENGTH_SHORT).show();
        } else
        {
            this.name = name;
            this.context = context;
            new Thread()
            {
                public void run()
                {
                    jsonResult = new BasicHttpClient().httpGet(url);

                    if (!"".equals(jsonResult) && jsonResult != null)
                    {
                        mHandler.sendEmptyMessage(1);//连接就获取数据
                    } else
                    {
                        mHandler.sendEmptyMessage(2);//连接出错
                    }
                }
            }.start();
        }
    }

    /**
     * 检测网络
     *
     * @return true:可用;false:不可用
     */
    public boolean checkNetWork(Context context)
    {
        boolean newWorkOK = false;

        ConnectivityManager connectManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network exists, not that it can reach the server.
        NetworkInfo info = connectManager.getActiveNetworkInfo();
        if (info == null)
        {
            newWorkOK = false;
        } else
        {
            newWorkOK = true;
        }
        return newWorkOK;
    }

    /**
     * 请求回调接口
     */
    public interface HttpCallback
    {
        public void doHttpCallback(String name, String jsonResult, boolean isSuccess);
    }

    /**
     * 返回调用者请求的结果
     *
     * @param WSCallback
     * @param json        返回获取的数据
     * @param isSuccess   请求是否成功
     */
    public void Callback(HttpCallback WSCallback, String json, boolean isSuccess)
    {
        // Reports the name of the most recent request, since name is a single instance field.
        if (WSCallback != null)
            WSCallback.doHttpCallback(name, json, isSuccess);
    }

}
