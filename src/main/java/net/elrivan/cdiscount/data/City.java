/*
 * Builds the request bundle for a city lookup and turns the JSON array answer into City objects.
 * parseGetCityInformationResponse walks the array and hands each element to createCityFromJson,
 * which reads five string keys and maps the state code to a Department. Any element that fails
 * aborts the whole parse, and the caller gets null. Country, country code, latitude and longitude
 * are never filled by this parsing, so they keep their defaults unless set through the setters.
 */
package net.elrivan.cdiscount.data;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.cdiscount.enums.Department;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store the city information.
 */
public class City implements Serializable
{
	private static final long serialVersionUID = 3193237498055689316L;
	
	public static final String PARAM_UUID = "uuid";
	public static final String PARAM_NAME = "name";
	public static final String PARAM_STATE = "state";
	public static final String PARAM_STATE_CODE = "stateCode";
	public static final String PARAM_COUNTRY = "country";
	public static final String PARAM_COUNTRY_CODE = "countryCode";
	public static final String PARAM_LATITUDE = "latitude";
	public static final String PARAM_LONGITUDE = "longitude";
	public static final String PARAM_POSTAL_CODE = "postalCode";
	
	public static final String PARAM_CITY = "city";
	
	public static final String COUNTRY_CODE_FR = "FR";
	
	
	private String mUuid;
	private String mName;
	private String mPostalCode;
	private String mState;
	private String mStateCode;
	private Department mDepartment;
	private String mCountry;
	private String mCountryCode;
	private float mLatitude;
	private float mLongitude;

	/**
	 * @param city the name of the city to look for
	 * @return the request parameters in a bundle
	 */
	public static Bundle getBundleForGetCityInformation(String city) 
	{
		// The country code is always "FR", whatever city is passed.
		Bundle b = new Bundle();
		b.putString(PARAM_CITY, city);
		b.putString(PARAM_COUNTRY_CODE, COUNTRY_CODE_FR);
		return b;
	}
	
	/**
	 * @param json the json response
	 * @return the cities found, or null if none or on parsing error
	 */
	public static List<City> parseGetCityInformationResponse(String json) 
	{
		// Stays null for an empty array as well as on a parse error, so callers can't tell "no
		// city found" from a bad answer.
		List<City> list = null;
		try
		{
			JSONArray jArray = new JSONArray(json);
			// An answer of "[]" skips this block and returns null, not an empty list.
			if (jArray != null && jArray.length() != 0)
			{
				list = new ArrayList<City>();
				int nbCities = jArray.length();
				for (int i = 0; i < nbCities; i++) {
					JSONObject jCity = jArray.getJSONObject(i);
					// A JSONException from one element jumps to the catch below, dropping the
					// cities already added.
					City city = createCityFromJson(jCity);
					list.add(city);
				}
			}
		}
		catch (JSONException e)
		{
			DebugLog.e("City", "parseGetCityInformationResponse - failed to parse JSON. e:" + e.getMessage());
			// Discards any partial list so the caller never gets part of the results.
			list = null;
		}

		return list;
	}

	/**
	 * @param jCity the json city
	 * @return the city
	 * @throws JSONException if a field is missing or the state code is unknown
	 */
	public static City createCityFromJson(JSONObject jCity) throws JSONException 
	{
		City city = new City();
		// getString throws when a key is missing, and that exception propagates to the caller.
		String uuid = jCity.getString(PARAM_UUID);
		String name = jCity.getString(PARAM_NAME);
		String state = jCity.getString(PARAM_STATE);
		String stateCode = jCity.getString(PARAM_STATE_CODE);
		String postalCode = jCity.getString(PARAM_POSTAL_CODE);
		// A state code with no matching Department is treated like malformed JSON, so the whole
		// response is rejected.
		Department dpt = Department.getDepartmentFromCode(stateCode);
		if (dpt == null)
		{
			throw new JSONException("state code is incorrect: "+ stateCode);
		}
		// The setters run only after every read and the Department check have passed, so the
		// returned City is always fully filled for these six fields.
		city.setUuid(uuid);
		city.setName(name);
		city.setState(state);
		city.setStateCode(stateCode);
		city.setPostalCode(postalCode);
		city.setDepartment(dpt);
		return city;
	}

	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\n------------------ City -------------------").append('\n');
		sb.append("uuid: ").append(mUuid).append('\n');
		sb.append("name: ").append(mName).append('\n');
		sb.append("state: ").append(mState).append('\n');
		sb.append("stateCode: ").append(mStateCode).append('\n');
		// Country, coordinates and department are not printed.
		sb.append("postalCode: ").append(mPostalCode);
		sb.append("\n---------------------------------------------\n\n");
		return sb.toString();
	}

	public String getUuid() {
		return mUuid;
	}

	public void setUuid(String uuid) {
		this.mUuid = uuid;
	}

	public String getPostalCode() {
		return mPostalCode;
	}

	public void setPostalCode(String postalCode) {
		this.mPostalCode = postalCode;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getState() {
		return mState;
	}

	public void setState(String state) {
		this.mState = state;
	}

	public String getStateCode() {
		return mStateCode;
	}

	public void setStateCode(String stateCode) {
		this.mStateCode = stateCode;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		this.mCountry = country;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public void setCountryCode(String countryCode) {
		this.mCountryCode = countryCode;
	}

	public Department getDepartment() {
		return mDepartment;
	}

	public void setDepartment(Department department) {
		this.mDepartment = department;
	}
}
