/*
 * Stand-in for the host-address calls on org.jivesoftware.smack.ConnectionConfiguration of Smack
 * 3.3+ (getHostAddresses, setUsedHostAddress), which the served Smack 3.2.1 lacks. Smack 3.2.1's
 * XMPPConnection opens its socket to getHost():getPort(), so these answer with the used host
 * address when one is set, else with the first of the host addresses (the constructor's).
 */
package org.jivesoftware.smack.util.dns;

import org.jivesoftware.smack.ConnectionConfiguration;

import java.util.ArrayList;
import java.util.List;

public class HostAddressConfiguration extends ConnectionConfiguration {
    private final List<HostAddress> hostAddresses = new ArrayList<HostAddress>();
    private HostAddress usedHostAddress;

    public HostAddressConfiguration(String host, int port, String serviceName) {
        super(host, port, serviceName);
        hostAddresses.add(new HostAddress(host, port));
    }

    /**
     * This hands back the live list, which callers can change, where Smack's own getHostAddresses
     * answers an unmodifiable view.
     */
    public List<HostAddress> getHostAddresses() {
        return hostAddresses;
    }

    public void setUsedHostAddress(HostAddress hostAddress) {
        usedHostAddress = hostAddress;
    }

    private HostAddress current() {
        return usedHostAddress != null ? usedHostAddress : hostAddresses.get(0);
    }

    @Override
    public String getHost() {
        return current().getFQDN();
    }

    @Override
    public int getPort() {
        return current().getPort();
    }
}
