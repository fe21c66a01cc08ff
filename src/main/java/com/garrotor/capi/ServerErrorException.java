/*
 * Checked exception with a message; RegistrationInfo throws it for server error replies.
 */
package com.garrotor.capi;

public class ServerErrorException extends Exception {
	public ServerErrorException(String detailMessage) {
		super(detailMessage);
	}
}
