/*
 * Runs one REST call off the main thread. The first Bundle describes the request, RestFactory
 * turns it into an Apache HttpClient request, and the reply is wrapped in a RestResponse that also
 * records the request URL. A Bundle that yields no request gives a null result. A caught protocol
 * or I/O failure gives an empty RestResponse whose code is 0, so isOk, isClientError and
 * isServerError all return false for it.
 */
package net.elrivan.cdiscount.rest;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.IOException;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.cdiscount.async.ManagedAsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class RestAsyncTask extends ManagedAsyncTask<Bundle, Void, RestResponse>
{
  //---------------------------------------------------------------------------
  public RestAsyncTask(FragmentActivity fragmentActivity)
  //---------------------------------------------------------------------------
  {
    super(fragmentActivity);
  }

  @Override
  //---------------------------------------------------------------------------
  protected RestResponse doInBackground(Bundle... params)
  //---------------------------------------------------------------------------
  {
    RestResponse restResponse;
    
    // Only params[0] is read; any further bundles passed to execute are ignored.
    HttpRequestBase httpRequest = RestFactory.buildRestRequest(params[0]);
    
    if (httpRequest == null)
      restResponse = null;
    else
    {
      // Create a client to perform the request
      HttpClient httpClient = new DefaultHttpClient();
 
      try
      {
        // Perform the request
        HttpResponse httpResponse = httpClient.execute(httpRequest);
        
        // Build the response
        restResponse = RestFactory.buildRestResponse(httpResponse);
        // The URL is set only on this success path. Error responses therefore print "URL
        // undefined" in the debug log below.
        restResponse.setUrl(httpRequest.getURI().toString());
      }
      catch(ClientProtocolException e)
      {        
        // Dispatch client error
        DebugLog.e(getClass().getSimpleName(), "doInBackground", e);
        restResponse = new RestResponse();
      }
      catch(IOException e)
      {
        // Dispatch io error
        DebugLog.e(getClass().getSimpleName(), "doInBackground", e);
      
        restResponse = new RestResponse();
      }
   
      DebugLog.d(getClass().getSimpleName(), "doInBackground - restResponse : " + restResponse.toString());
    }
    
    return restResponse;
  }
}
