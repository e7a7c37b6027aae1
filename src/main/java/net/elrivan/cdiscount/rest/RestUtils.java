/*
 * Turns a Bundle of request params into name-value pairs through paramsToList, and
 * attachUriWithQuery appends them to a URI and sets it on an Apache HttpRequestBase. Conversion to
 * java.net.URI goes through the Android Uri's string form, and syntax errors are logged rather
 * than thrown.
 */
package net.elrivan.cdiscount.rest;

import android.net.Uri;
import android.os.Bundle;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import net.elrivan.android.utils.DebugLog;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * Puts a request's params into its query string or into a form body.
 */
public class RestUtils {

    /**
     * The full class name, package included, is used as the log tag.
     */
    private static final String TAG = RestUtils.class.getName();

    /**
     * This method is reponsible to build the request with a Uri type
     *
     * @param request
     * @param uri
     * @param params
     */
    public static void attachUriWithQuery(HttpRequestBase request, Uri uri, Bundle params) {
        // Appends each param as a query parameter, and Uri.Builder percent-encodes names and
        // values. On URISyntaxException the error is only logged, and the request is left without
        // a URI.
        try {
            if (params == null) {
                // No params were given
                request.setURI(new URI(uri.toString()));
            } else {
                // Add query parameters to the Uri
                Uri.Builder builder = uri.buildUpon();
                for (BasicNameValuePair pair : paramsToList(params)) {
                    builder.appendQueryParameter(pair.getName(), pair.getValue());
                }
                uri = builder.build();
                request.setURI(new URI(uri.toString()));
            }
        } catch (URISyntaxException e) {
            // When the failure comes after building, uri holds the built form, so the log shows
            // the full query.
            DebugLog.e(TAG, "URI syntax was incorrect: " + uri.toString(),
                    e);
        }
    }

    /**
     * Entries with null values are dropped, and the rest become strings through toString, e.g. int
     * 5 becomes "5". Their order follows the Bundle's key set, which is not guaranteed to match
     * insertion order.
     */
    public static List<BasicNameValuePair> paramsToList(Bundle params) {
        // The bundle size is an upper bound, since null entries are skipped.
        ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(
                params.size());
        for (String key : params.keySet()) {
            Object value = params.get(key);

            // We can only put Strings in a form entity, so we call the toString()
            // method to enforce. We also probably don't need to check for null here
            if (value != null) {
                formList.add(new BasicNameValuePair(key, value.toString()));
            }
        }
        return formList;
    }
}
