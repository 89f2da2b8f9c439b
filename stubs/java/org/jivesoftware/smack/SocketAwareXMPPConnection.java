/*
 * Stand-in for XMPPConnection.isSocketClosed() of Smack 3.3+, which the served Smack 3.2.1
 * lacks: an XMPPConnection that tells whether its socket, once opened, has been closed (Smack
 * 3.2.1 closes it on disconnect or a broken stream). It sits in Smack's package to read the
 * connection's socket.
 */
package org.jivesoftware.smack;

public class SocketAwareXMPPConnection extends XMPPConnection {

    public SocketAwareXMPPConnection(ConnectionConfiguration config) {
        super(config);
    }

    public boolean isSocketClosed() {
        return socket != null && socket.isClosed();
    }
}
