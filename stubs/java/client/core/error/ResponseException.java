// Stand-in for the product-search client library's response error (client.core.error, not served):
// the API answered, but not with a usable result.
package client.core.error;

public class ResponseException extends Exception {

	public ResponseException(String message) {
		super(message);
	}
}
