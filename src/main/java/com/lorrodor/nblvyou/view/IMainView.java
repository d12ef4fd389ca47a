/*
 * Declares the callbacks a main view implements: update prompts, big images, links, phone calls,
 * rating intents, picture upload feedback and web-view loading state.
 */
package com.lorrodor.nblvyou.view;

import android.content.Intent;

public interface IMainView {
    void showUpdate(String url);

    void showBigImage(String imgurl);

    void openUrl(String url);

    void callPhone(String tel);

    void score(Intent intent);

    void alertPicUpload();

    void uploadSuccess();

    void waitingForLoading();

    void webViewLoading();
    void webViewLoadFinish();

    void imageErr();
}
