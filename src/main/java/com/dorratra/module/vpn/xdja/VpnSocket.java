/*
 * Wraps one TCP socket to a fixed host and port. connect opens it with a five-second connect and
 * read timeout, sendData writes a UTF-8 string, recvData does a single read into the caller's
 * buffer, and close drops the socket. No method throws; every failure comes back as -1. sendData
 * and recvData return -1 until connect has succeeded.
 */
package com.dorratra.module.vpn.xdja;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP line to the local VPN client: commands go out as text, answers come back as bytes.
 */
public class VpnSocket {
	/**
	 * In milliseconds. It is used both as the connect timeout and as the read timeout, so recvData
	 * gives -1 after five seconds without data.
	 */
	private static final int TIMEOUT = 5000;
	private String host;
	private int port;
	private Socket socket;

	public VpnSocket(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Connects to the VPN client. Returns 0 when connected, -1 when not.
	 */
	public int connect() {
		// Drops any earlier socket first, so reconnecting never leaves the old one open.
		close();
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			return 0;
		} catch (Exception e) {
			close();
			return -1;
		}
	}

	/**
	 * Sends one command. Returns 0 when sent, -1 when not.
	 */
	public int sendData(String data) {
		if (socket == null) {
			return -1;
		}
		try {
			OutputStream out = socket.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.flush();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Reads one answer into buffer. Returns the number of bytes read, -1 when none came.
	 */
	public int recvData(byte[] buffer) {
		if (socket == null) {
			return -1;
		}
		try {
			InputStream in = socket.getInputStream();
			// This is one read only: an answer longer than the buffer, or split across packets,
			// needs further calls. End of stream also gives -1.
			return in.read(buffer, 0, buffer.length);
		} catch (Exception e) {
			return -1;
		}
	}

	public void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				// already closed
			}
			// Cleared so that sendData and recvData return -1 until the next successful connect.
			socket = null;
		}
	}
}
