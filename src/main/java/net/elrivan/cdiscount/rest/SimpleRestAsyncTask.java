/*
 * Runs one HTTP request on an AsyncTask background thread. RestFactory turns the first Bundle
 * argument into a request, a new DefaultHttpClient executes it, and RestFactory wraps the response
 * as a RestResponse tagged with the request URL, which is then logged.
 */
package net.elrivan.cdiscount.rest;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;

import net.elrivan.android.utils.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class is responsible for executing the request and logging the response
 */
public class SimpleRestAsyncTask extends AsyncTask<Bundle, Void, String> {

    @Override
    protected String doInBackground(Bundle... params) {

        // Only params[0] is read; any further bundles are ignored.
        HttpRequestBase request = RestFactory.buildRestRequest(params[0]);

        // When RestFactory returns no request, no call is made.
        if (request != null) {
            RestResponse restResponse = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = null;

            try {
                httpResponse = httpClient.execute(request);
                restResponse = RestFactory.buildRestResponse(httpResponse);
                restResponse.setUrl(request.getURI().toString());
            } catch (ClientProtocolException e) {
                DebugLog.e(getClass().getSimpleName(), "doInBackground", e);
                // On a protocol or network error, an empty RestResponse is logged in place of a
                // real one.
                restResponse = new RestResponse();
            } catch (IOException e) {
                DebugLog.e(getClass().getSimpleName(), "doInBackground", e);
                restResponse = new RestResponse();
            }

            DebugLog.d(getClass().getSimpleName(), "doInBackground - restResponse : " + restResponse);

        }
        return null;
    }
}
