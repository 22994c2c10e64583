/*
 * Thread that calls the owner's closeConnection, so callers can close a connection without
 * blocking.
 */
package com.dranoto.xyol.j2me;

final class ConnectionCloser extends Thread {
	private ServerConnection owner;

	ConnectionCloser(ServerConnection owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.closeConnection();
	}
}
