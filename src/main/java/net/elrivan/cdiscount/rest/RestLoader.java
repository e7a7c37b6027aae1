package net.elrivan.cdiscount.rest;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;

import net.elrivan.android.utils.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Loader counterpart of RestAsyncTask. It delivers mRestResponse when one is held and reloads once
 * the last start is STALE_DELTA old.
 */
public class RestLoader extends AsyncTaskLoader<RestResponse>
//-------------------------------------------------------------------------------------------------------------------
{
	private static final String TAG = RestLoader.class.getName();

	// Staleness determines how often we want the loader to fetch new data
	private static final long STALE_DELTA = 600000; // 10 minutes
	/**
	 * Milliseconds at the last onStartLoading; 0 after reset.
	 */
	private long mLastLoad;
	
	private RestResponse mRestResponse;
	
	/**
	 * Kept from the constructors, but the request is built from mParams alone, so mParams must
	 * carry ARG_URI and ARG_HTTP_METHOD.
	 */
	private Uri mAction;
	private HttpMethod mVerb;
	private Bundle mParams;
	
	//---------------------------------------------------------------------------------------------------------

	public RestLoader(final Context context)
	{
		super(context);
	}
	
	public RestLoader(final Context context, final HttpMethod verb, final Uri action)
	{
		super(context);
		mVerb = verb;
		mAction = action;
	}
	
	public RestLoader(final Context context, final HttpMethod verb, final Uri action, final Bundle params)
	{
		super(context);
		mVerb = verb;
		mAction = action;
		mParams = params;
	}
	
	//---------------------------------------------------------------------------------------------------------
	// Inherited methods
	//---------------------------------------------------------------------------------------------------------
	
	@Override
	public RestResponse loadInBackground()
	{
		RestResponse restResponse;
		
		// Needs mParams from the four-argument constructor, because buildRestRequest reads its
		// keys directly.
		HttpRequestBase httpRequest = RestFactory.buildRestRequest(mParams);
		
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
				// A received response returns here, skipping the log below, and gets no URL set.
				return restResponse;
			}
			catch (ClientProtocolException e)
			{
				// Dispatch client error
				DebugLog.e(getClass().getSimpleName(), "doInBackground", e);
				// Failures give an empty response with code 0, as in RestAsyncTask.
				restResponse = new RestResponse();
			}
			catch(IOException e)
			{
				// Dispatch io error
				DebugLog.e(getClass().getSimpleName(), "doInBackground", e);
				restResponse = new RestResponse();
			}
	   
			DebugLog.d(getClass().getSimpleName(), "doInBackground - restResponse : " + restResponse);
		}
	  
		return restResponse;
	}

	/**
	 * Keeps data for the next start and passes it through unchanged.
	 */
	@Override
	public void deliverResult(final RestResponse data)
	{
		mRestResponse = data;
		super.deliverResult(data);
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading()
	{
		if (mRestResponse != null)
		{
			// If we currently have a result available, deliver it immediately.
			// Note that unlike a CursorLoader, we don't check for content
			// changes before delivering the data. Unlike a Cursor, existing
			// data is immutable and anything that causes it to be invalid
			// (such as invalidation of the auth token used to fetch data)
			// should instead result in onReset() being invoked.

			super.deliverResult(mRestResponse);
		}

		// The Loader has been put in a started state. If there is no result yet or the
		// current result is stale, start a new load.
		if (mRestResponse == null || System.currentTimeMillis() - mLastLoad >= STALE_DELTA)
		{
			// A load is forced with no cached response or once 600000 ms (10 minutes) have passed.
			// mLastLoad is stamped on every start, not when a load finishes, so each start moves
			// the window forward.
			forceLoad();
		}

		/*
		 * Note that if neither of the above conditions are true and not
		 * configuration change occurred, the data currently in the Loader remains
		 * and no onLoadFinished callback will happen. This can be a source of
		 * issues of when and how a callback will occur, so make sure you evaluate
		 * your app thoroughly.
		 */

		mLastLoad = System.currentTimeMillis();
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading()
	{
		// Cancels a running load. A response already held is kept.
		cancelLoad();
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset()
	{
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// Clearing the response and the time makes the next start load afresh.
		mRestResponse = null;
		mLastLoad = 0;
	}
}
