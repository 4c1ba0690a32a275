package com.utils.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Encodes request parameters as application/x-www-form-urlencoded text ("k=v&k2=v2"), UTF-8.
 * A null value is sent as an empty value.
 */
public class ParamEncoder {

	/**
	 * Pairs follow the map's iteration order, and URLEncoder turns spaces into '+'. For example,
	 * {q="a b", k=null} gives "q=a+b&k=".
	 */
	public static String encode(Map params) {
		StringBuilder sb = new StringBuilder();
		Iterator iterator = params.entrySet().iterator();
		try {
			while (iterator.hasNext()) {
				Map.Entry me = (Map.Entry) iterator.next();
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(String.valueOf(me.getKey()), "UTF-8"));
				sb.append('=');
				if (me.getValue() != null) {
					sb.append(URLEncoder.encode(me.getValue().toString(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime must support UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
