/*
 * Resolves host names for OkHttp through the system resolver and reorders the addresses so that
 * every IPv4 address comes before any IPv6 one, which makes OkHttp try IPv4 first.
 */
package com.dorratra.module.oa.http;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) throw new UnknownHostException("hostname == null");
        try {
            List<InetAddress> result = new ArrayList<>();
            for (InetAddress inetAddress : InetAddress.getAllByName(hostname)) {
                if (inetAddress instanceof Inet4Address) {//把ipv4放在前面，优先使用
                    // Inserting at index 0 reverses the IPv4 addresses among themselves while IPv6
                    // keeps its order. For example, resolver order [A4, B6, C4] becomes [C4, A4,
                    // B6].
                    result.add(0, inetAddress);
                } else {
                    result.add(inetAddress);
                }
            }
            return result;
        } catch (NullPointerException e) {
            // A NullPointerException from the lookup is rethrown as an UnknownHostException with
            // the original as its cause, so OkHttp only ever sees the exception type that
            // Dns.lookup declares.
            UnknownHostException unknownHostException =
                    new UnknownHostException("Broken system behaviour");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
