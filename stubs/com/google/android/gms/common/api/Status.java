/* Stand-in for Play services' Status: a failure has a message, success none. */
package com.google.android.gms.common.api;

public class Status {
	public static final Status SUCCESS = new Status(null);
	private final String mStatusMessage;

	public Status(String statusMessage) {
		mStatusMessage = statusMessage;
	}

	public boolean isSuccess() {
		// Judged by message here; the real one uses a status code.
		return mStatusMessage == null;
	}

	public String getStatusMessage() {
		return mStatusMessage;
	}
}
