// Stand-in for the product-search client library's request error (client.core.error, not served):
// the API request could not be made from the parameters given.
package client.core.error;

public class RequestException extends Exception {

	public RequestException(String message) {
		super(message);
	}
}
