/*
 * Downloads the service URL configuration from the address given as the first execute() argument
 * and stores it in AppSession, where screens read it through getUrls(). The raw response travels
 * from doInBackground to onPostExecute in the responseData field, not as the task result. Gson
 * then parses it on the main thread.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dev.laptoprepair.dto.UrlDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.RemoteRequestResponseNew;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseUrlTask extends AsyncTask<String, Void, UrlDto> implements AppConstants {
    boolean isProgressDialog = false;
    ProgressDialog mProgressDialog;
    String responseData = "";
    Context context;

    public BaseUrlTask(Context context, boolean isProgressDialog) {
        this.context = context;
        this.isProgressDialog = isProgressDialog;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected UrlDto doInBackground(String... params) {
        RemoteRequestResponseNew remoteRequest = new RemoteRequestResponseNew();
        ArrayList<HashMap<String, String>> pairs = new ArrayList<HashMap<String, String>>();
        responseData = remoteRequest.doGetAndExecute(params[0], pairs, "", "1");

        return null;
    }

    @Override
    protected void onPostExecute(final UrlDto result) {

        try {
            if (isProgressDialog && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (responseData != null) {
                // A response Gson cannot parse throws here and is only logged below, so the
                // session keeps its previous URLs.
                UrlDto urls = new Gson().fromJson(responseData.toString(), UrlDto.class);
                AppSession appSession = new AppSession(context);
                appSession.setUrls(urls);
            }
            cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
