package com.api.request;

import client.core.error.RequestException;
import client.core.error.ResponseException;

import com.api.error.ApiException;
import com.utils.common.HttpRequest;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to one endpoint of the product search API. setParams builds up a JSON query; send runs
 * it as GET <base><endpoint>?q=<query JSON> and returns the answer when its code is "OK".
 */
public class ApiRequest {

	private static final String API_BASE = "https://api.semantics3.com/v1/";

	private String apiKey;
	private String endpoint;
	private JSONObject query = new JSONObject();

	public ApiRequest(String apiKey, String apiSecret, String endpoint) {
		this.apiKey = apiKey;
		this.endpoint = endpoint;
	}

	/**
	 * The last two arguments are key and value; any before them name nested objects, so
	 * ("a", "b", 1) gives {"a":{"b":1}}.
	 */
	public ApiRequest setParams(Object... items) {
		JSONObject node = query;
		try {
			for (int i = 0; i < items.length - 2; i++) {
				JSONObject child = node.optJSONObject(items[i].toString());
				if (child == null) {
					child = new JSONObject();
					node.put(items[i].toString(), child);
				}
				node = child;
			}
			node.put(items[items.length - 2].toString(), items[items.length - 1]);
		} catch (JSONException e) {
			throw new ApiException(Arrays.toString(items), e.getMessage());
		}
		return this;
	}

	protected JSONObject send() throws RequestException, ResponseException, IOException {
		// An empty query is refused before any request goes out.
		if (query.length() == 0) {
			throw new RequestException("no query for " + endpoint);
		}
		String body = new HttpRequest(API_BASE + endpoint).useGet().addParam("q", query.toString())
				.addParam("api_key", apiKey).execute().asString();
		JSONObject response;
		try {
			response = new JSONObject(body);
		} catch (JSONException e) {
			throw new ResponseException("no JSON object in the answer from " + endpoint);
		}
		// A reply with no code counts as a failure as well.
		if (!"OK".equals(response.optString("code"))) {
			throw new ResponseException(response.optString("code") + " " + response.optString("message"));
		}
		return response;
	}
}
