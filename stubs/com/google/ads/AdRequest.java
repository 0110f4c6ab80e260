// Stand-in for the ad SDK's request, written from the app's callers: the ad service is not
// rebuilt here.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		/**
		 * Holds only NO_FILL; the SDK defines further error codes.
		 */
		NO_FILL
	}
}
