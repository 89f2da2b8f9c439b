/*
 * Stand-in for org.jivesoftware.smack.util.dns.HostAddress (Smack 3.3+; the served Smack 3.2.1
 * lacks it): one XMPP server host name and port. HostAddressConfiguration connects to it.
 */
package org.jivesoftware.smack.util.dns;

public class HostAddress {
    private String fqdn;
    private int port;

    /**
     * Unlike Smack, this takes the name and port as given, with no null or port-range check and no
     * trailing-dot trimming.
     */
    public HostAddress(String fqdn, int port) {
        this.fqdn = fqdn;
        this.port = port;
    }

    public String getFQDN() {
        return fqdn;
    }

    public void setFqdn(String fqdn) {
        this.fqdn = fqdn;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
