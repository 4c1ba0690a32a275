/*
 * Unchecked exception; only the message reaches RuntimeException, and the input argument is not
 * kept.
 */
package com.api.error;

public class ApiException extends RuntimeException {

	public ApiException(String input, String message) {
		super(message);
	}
}
