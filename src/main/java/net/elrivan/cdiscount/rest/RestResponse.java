/*
 * Holds one REST reply: the body text, the HTTP status code, and the request URL once it is set.
 * The status helpers classify the code into the 2xx, 4xx and 5xx ranges. A response built with the
 * no-argument constructor has null data and code 0, which matches none of these ranges.
 */
package net.elrivan.cdiscount.rest;

import net.elrivan.android.utils.StringUtils;

public class RestResponse
//-------------------------------------------------------------------------------------------------------------------
{
	private String mData;
	/**
	 * Holds 0 when it was never set, or when RestFactory could not read the reply. Otherwise it is
	 * the HTTP status.
	 */
	private int mCode;
	private String mUrl;
	
	//---------------------------------------------------------------------------------------------------------

	public RestResponse()
	{
	}
	
	public RestResponse(final String data, final int code)
	{
		this.mData = data;
		this.mCode = code;
	}
	
	//---------------------------------------------------------------------------------------------------------

	public String getData()
	{
		return this.mData;
	}
	
	public int getCode()
	{
		return this.mCode;
	}
	
	public boolean isOk()
	{
		// Example: 204 counts as ok. 304 falls in no range, so isOk, isClientError and
		// isServerError all return false for it.
		return(this.mCode >= 200 && this.mCode < 300);
	}
	
	public boolean isClientError()
	{
		return(this.mCode >= 400 && this.mCode < 500);
	}
	
	public boolean isServerError()
	{
		return(this.mCode >= 500 && this.mCode < 600);
	}
	
	//---------------------------------------------------------------------------------------------------------
	// Inherited methods
	//---------------------------------------------------------------------------------------------------------	
	
	@Override
	public String toString()
	{
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("\n\n------------- Rest Response ------------");
		stringBuilder.append('\n');
		// mUrl stays null until setUrl runs, and RestAsyncTask calls setUrl only after a
		// successful request.
		stringBuilder.append("Uri: ").append((this.mUrl == null ? "URL undefined" : this.mUrl));
		stringBuilder.append('\n');
		stringBuilder.append("Code: ").append(this.mCode);
		stringBuilder.append('\n');
		stringBuilder.append("Data: ").append(StringUtils.abbreviate(this.mData, 300));
		stringBuilder.append("\n-----------------------------------------\n\n");
		
		return stringBuilder.toString();
	}
	
	//---------------------------------------------------------------------------------------------------------

	public void setUrl(final String url)
	{
		this.mUrl = url;
	}
}
