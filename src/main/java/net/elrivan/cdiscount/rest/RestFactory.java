/*
 * Converts a Bundle that describes a REST call into an Apache HttpClient request, and converts an
 * HttpResponse back into a RestResponse. The Bundle carries the HTTP method, an optional
 * ServerConfig, the target Uri and an optional nested Bundle of parameters. GET and DELETE pass
 * the parameters to RestUtils.attachUriWithQuery, while POST and PUT put them in the request body.
 * When a ServerConfig is present, a ServiceAuthorization header is added. Caught exceptions are
 * logged and returned as a null request, or as a RestResponse with code 0.
 */
package net.elrivan.cdiscount.rest;

import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import net.elrivan.android.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Factory providing static methods to build HttpRequestBase and RestResponse
 *
 */
public class RestFactory
//-------------------------------------------------------------------------------------------------------------------
{
	public static HttpRequestBase buildRestRequest(final Bundle bundle)
	{
		// Stays null when the Uri is missing, which tells callers that no request could be built.
		HttpRequestBase httpRequestBase = null;
		
		// Get action parameters
		HttpMethod verb = (HttpMethod) bundle.getSerializable("ARG_HTTP_METHOD");
		ServerConfig serverConfig = (ServerConfig) bundle.getSerializable("ARG_SERVER_CONFIG");
		Uri uri = bundle.getParcelable("ARG_URI");
		// For POST and PUT, a null parameter bundle means no body entity is attached.
		Bundle bundleParams = bundle.getParcelable("ARG_PARAMS");
		
		DebugLog.d("buildRestRequest", "doInBackground - method : " + verb + " ServerConfig : " + serverConfig + " uri : " + uri);

		// Is the action defined?
		if (uri == null)
			DebugLog.e("buildRestRequest", "You did not define an action. Rest call canceled.");
		else
		{
			UrlEncodedFormEntity formEntity;
			StringEntity stringEntity;

			try
			{
				// Construct the request depending on verb
				switch (verb)
				{
				case GET:
				{
					httpRequestBase = new HttpGet();
	
					// Unlike POST and PUT, this branch does not set the URI here. It passes the
					// base Uri and the parameters together to RestUtils.attachUriWithQuery.
					RestUtils.attachUriWithQuery(httpRequestBase, uri, bundleParams);
	
					break;
				}
				case POST:
				{
					HttpPost httpPost = new HttpPost();
					httpRequestBase = httpPost;
	
					// Parsing with java.net.URI can throw URISyntaxException. The catch below
					// turns that into a null result for the whole build.
					httpRequestBase.setURI(new URI(uri.toString()));
	
					if (bundleParams != null)
					{
						// The key only_json_object switches the body to that raw JSON string sent
						// as UTF-8. Any other keys in the same bundle are then not sent.
						if (bundleParams.containsKey("only_json_object"))
						{
							stringEntity = new StringEntity(bundleParams.getString("only_json_object"), HTTP.UTF_8);
							stringEntity.setContentType(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
							httpPost.setEntity(stringEntity);
						}
						else
						{
							// Without that key, every parameter goes through
							// RestUtils.paramsToList into a form-encoded body. This constructor
							// can throw UnsupportedEncodingException, which is caught below.
							formEntity = new UrlEncodedFormEntity(RestUtils.paramsToList(bundleParams));
							formEntity.setContentType(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
							httpPost.setEntity(formEntity);
						}
					}
	
					break;
				}
				case PUT:
				{
					HttpPut httpPut = new HttpPut();
					httpRequestBase = httpPut;
	
					// Uses the same body rules as POST, including the only_json_object key.
					httpRequestBase.setURI(new URI(uri.toString()));
	
					if (bundleParams != null)
					{
						if (bundleParams.containsKey("only_json_object"))
						{
							stringEntity = new StringEntity(bundleParams.getString("only_json_object"), HTTP.UTF_8);
							stringEntity.setContentType(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
							httpPut.setEntity(stringEntity);
						}
						else
						{
							formEntity = new UrlEncodedFormEntity(RestUtils.paramsToList(bundleParams));
							formEntity.setContentType(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
							httpPut.setEntity(formEntity);
						}
					}
	
					break;
				}
				case DELETE:
				{
					httpRequestBase = new HttpDelete();
	
					RestUtils.attachUriWithQuery(httpRequestBase, uri, bundleParams);
	
					break;
				}
				}
			}
			catch (final UnsupportedEncodingException e)
			{
				DebugLog.e("buildRestRequest", "buildRestRequest", e);
				return null;
			}
			catch (URISyntaxException e)
			{
				DebugLog.e("buildRestRequest", "buildRestRequest", e);
				return null;
			}

			try
			{
				// Still null here when the verb matched none of the four cases.
				if (httpRequestBase != null)
				{
					if (serverConfig != null)
					{
						// A new header is generated for each request from the config's public id
						// and signature, and set under ServiceAuthorization.HEADER.
						ServiceAuthorization serviceAuthorization = new ServiceAuthorization(serverConfig.getPublicId(), serverConfig.getSignature());
						String authHeader = serviceAuthorization.generateHeader();
						
						DebugLog.d("buildRestRequest", "loadInBackground - authHeader set");
						
						httpRequestBase.setHeader(ServiceAuthorization.HEADER, authHeader);
					}
					
					DebugLog.d("buildRestRequest", "Request built: " + verb + ": " + uri.toString());
				}
				else
					httpRequestBase = null;
			}
			catch (final UnsupportedOperationException e)
			{
				DebugLog.e("buildRestRequest", "buildRestRequest", e);
				return null;
			}
		}		

		return httpRequestBase;
	}
	
	public static RestResponse buildRestResponse(final HttpResponse httpResponse)
	{
		RestResponse restResponse;
	    
		try
		{
			HttpEntity httpEntity = httpResponse.getEntity();
	      
			StatusLine statusLine = httpResponse.getStatusLine();
	      
			// Stays 0 when there is no status line. None of RestResponse's isOk, isClientError or
			// isServerError ranges accept 0.
			int statusCode = 0;
			
			if (statusLine != null)
				statusCode = statusLine.getStatusCode();
	      
			String data = null;

			// The body is decoded as UTF-8. When there is no entity, data stays null.
			if (httpEntity != null)
				data = EntityUtils.toString(httpEntity, HTTP.UTF_8);
	      
			restResponse = new RestResponse(data, statusCode);
		}
		catch (ParseException e)
		{
			// On a read failure, the exception message becomes the data and the code is 0. Callers
			// then get a non-ok response that still carries text.
			restResponse = new RestResponse(e.getMessage(), 0);
			DebugLog.e("buildRestRequest", "buildRestResponse", e);
		}
		catch (IOException e)
		{
			restResponse = new RestResponse(e.getMessage(), 0);
			DebugLog.e("buildRestRequest", "buildRestResponse", e);
		}

		return restResponse;
	}
	
}
