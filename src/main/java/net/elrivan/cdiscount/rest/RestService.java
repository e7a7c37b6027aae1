/*
 * Runs HTTP requests on the IntentService worker thread. Callers start it with an Intent whose
 * data is the target URI and whose extras carry a verb code, an optional Bundle of parameters and
 * a ResultReceiver. onHandleIntent builds the matching Apache HttpClient request: GET and DELETE
 * get a query string through RestUtils, while POST and PUT get a URL-encoded form body. It then
 * signs the request with an Authorization header from ServiceAuthorization, using the
 * ELRIVAN_FOR_BCA credentials, executes it and reports back through the receiver. The receiver
 * gets the HTTP status code with the body string under REST_RESULT, or code 0 with a null bundle
 * when building or sending fails.
 */
package net.elrivan.cdiscount.rest;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import net.elrivan.android.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This class is responsible to execute the request, and send the results via a ResultReceiver object
 */
public class RestService extends IntentService {

    /**
     * TAG is both the log tag and the worker thread name passed to IntentService.
     */
    private static final String TAG = RestService.class.getName();
    /**
     * Intent extra key, use to send the http verb (GET, POST, PUT, DELETE) with the request
     */
    public static final String EXTRA_HTTP_VERB = "net.elrivan.cdiscount.EXTRA_HTTP_VERB";
    /**
     * Intent extra key, use to send the parameter(s) with the request
     */
    public static final String EXTRA_PARAMS = "net.elrivan.cdiscount.EXTRA_PARAMS";
    /**
     * Intent extra key, use to send the request's results via a ResultReceiver object
     */
    public static final String EXTRA_RESULT_RECEIVER = "net.elrivan.cdiscount.EXTRA_RESULT_RECEIVER";
    /**
     * Bundle key, use to retrieve the results and send them to the receiver
     */
    public static final String REST_RESULT = "net.elrivan.cdiscount.REST_RESULT";

    /**
     * Http GET verb key
     */
    public static final int GET = 1;
    /**
     * Http POST verb key
     */
    public static final int POST = 2;
    /**
     * Http PUT verb key
     */
    public static final int PUT = 3;
    /**
     * Http DELETE verb key
     */
    public static final int DELETE = 4;

    public RestService() {
        // IntentService needs a name for its worker thread, so TAG is passed up.
        super(TAG);
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        Uri uri = intent.getData();
        Bundle extras = intent.getExtras();
        HttpEntity resultEntity = null;

        DebugLog.d(getClass().getSimpleName(), "onHandleIntent - begin Sleep");
        try {
            Thread.sleep(20000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        DebugLog.d(getClass().getSimpleName(), "onHandleIntent - end Sleep");

        // Without a URI, extras or a receiver key, the intent is dropped with only a log entry,
        // and nothing is sent back.
        if (extras == null || uri == null ||
                !extras.containsKey(EXTRA_RESULT_RECEIVER)) {
            DebugLog.e(TAG, "You did not pass extras or data with the Intent.");
            return;
        }

        // A missing verb extra falls back to GET; any code outside 1 to 4 leaves request null
        // below.
        int verb = extras.getInt(EXTRA_HTTP_VERB, GET);
        // params may be null; the builders then send no query string and no form body.
        Bundle params = extras.getParcelable(EXTRA_PARAMS);
        ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
        HttpRequestBase request = null;
        // GET and DELETE carry parameters in the URL, POST and PUT in an
        // application/x-www-form-urlencoded body.
        switch (verb) {
            case GET:
                request = new HttpGet();
                RestUtils.attachUriWithQuery(request, uri, params);
                break;
            case DELETE:
                request = new HttpDelete();
                RestUtils.attachUriWithQuery(request, uri, params);
                break;
            case POST:
                request = new HttpPost();
                try {
                    // The Android Uri is converted to a java.net.URI through its string form; a
                    // malformed string throws URISyntaxException, which is caught below.
                    request.setURI(new URI(uri.toString()));
                    if (params != null) {
                        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(RestUtils.paramsToList(params));
                        ((HttpPost) request).setEntity(formEntity);
                    }
                } catch (URISyntaxException e) {
                    DebugLog.e(TAG, "URI syntax was incorrect. " + verbToString(verb) +
                                    ": " + uri.toString(),
                            e);
                    // Result code 0 tells the receiver the call failed; real HTTP status codes are
                    // three-digit values, so 0 cannot be mistaken for one.
                    receiver.send(0, null);
                    return;
                } catch (UnsupportedEncodingException e) {
                    DebugLog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", e);
                    receiver.send(0, null);
                    return;
                } catch (IOException e) {
                    DebugLog.e(TAG, "There was a problem when sending the request.", e);
                    receiver.send(0, null);
                    return;
                }
                break;
            case PUT:
                request = new HttpPut();
                try {
                    request.setURI(new URI(uri.toString()));
                    if (params != null) {
                        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(RestUtils.paramsToList(params));
                        ((HttpPut) request).setEntity(formEntity);
                    }
                } catch (URISyntaxException e) {
                    DebugLog.e(TAG, "URI syntax was incorrect. " + verbToString(verb) +
                            ": " + uri.toString(),
                            e);
                    receiver.send(0, null);
                    return;
                } catch (UnsupportedEncodingException e) {
                    DebugLog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", e);
                    receiver.send(0, null);
                    return;
                } catch (IOException e) {
                    DebugLog.e(TAG, "There was a problem when sending the request.", e);
                    receiver.send(0, null);
                    return;
                }
                break;
        }

        // Reached only for an unknown verb code; the method returns without calling the receiver,
        // so the caller never gets a reply.
        if (request == null) {
            return;
        }

        HttpClient httpClient;
        HttpResponse response;
        // statusCode stays 0 when the response has no status line, which the receiver cannot tell
        // apart from a failure.
        int statusCode = 0;
        try {
            // A new ServiceAuthorization per request means each header carries a fresh random
            // nonce.
            ServiceAuthorization serviceAuthorization = new ServiceAuthorization(ServerConfig.ELRIVAN_FOR_BCA.getPublicId(), ServerConfig.ELRIVAN_FOR_BCA.getSignature());
            String header = serviceAuthorization.generateHeader();

            request.setHeader(ServiceAuthorization.HEADER, header);
            httpClient = new DefaultHttpClient();

            DebugLog.d(TAG, "Executing request: " + verbToString(verb) + ": " + uri.toString());
            response = httpClient.execute(request);
            resultEntity = response.getEntity();
            StatusLine statusLine = response.getStatusLine();

            if (statusLine != null) {
                statusCode = statusLine.getStatusCode();
            }
            DebugLog.d(this.getClass().getSimpleName(), "onHandleIntent - statusCode : " + statusCode);

            Bundle restResultBundle;
            if (resultEntity != null) {
                restResultBundle = new Bundle();
                // EntityUtils.toString reads the whole body into memory and decodes it with the
                // charset from the entity's Content-Type, or ISO-8859-1 when none is given.
                String str = EntityUtils.toString(resultEntity);
                restResultBundle.putString(REST_RESULT, str);
                receiver.send(statusCode, restResultBundle);
            } else {
                receiver.send(statusCode, null);
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", e);
            receiver.send(0, null);
            return;
        } catch (ClientProtocolException e) {
            DebugLog.e(TAG, "There was a problem when sending the request.", e);
            receiver.send(0, null);
            return;
        } catch (IOException e) {
            DebugLog.e(TAG, "There was a problem when sending the request.", e);
            receiver.send(0, null);
            return;
        }
    }

    /**
     * Turns a verb code into its name for log messages; an unknown code such as 5 yields an empty
     * string.
     */
    private static String verbToString(int verb) {
        String result = "";
        switch (verb) {
            case GET:
                result = "GET";
                break;
            case POST:
                result = "POST";
                break;
            case PUT:
                result = "PUT";
                break;
            case DELETE:
                result = "DELETE";
                break;
        }
        return result;
    }

}
