/*
 * Builds a request for the "products" endpoint. Every parameter setter funnels into the inherited
 * setParams and returns this for chaining, and execute hands back the JSONObject from send.
 */
package com.api.request;

import client.core.error.RequestException;
import client.core.error.ResponseException;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Request for the "products" endpoint.
 */
public class ProductRequest extends ApiRequest {

	public ProductRequest(String appKey, String appSecret) {
		super(appKey, appSecret, "products");

	}

	public JSONObject execute() throws RequestException, ResponseException, IOException {
		
		return send();
	}

	public ProductRequest withParams(Object... items) {

		return addParams(items);
	}

	public ProductRequest addParams(Object... items) {
		// This call must stay super-qualified: setParams is overridden below to call addParams, so
		// an unqualified call would recurse until the stack overflows.
		super.setParams(items);
		return this;
	}

	@Override
	public ApiRequest setParams(Object... items) {
		return addParams(items);
	}

}
