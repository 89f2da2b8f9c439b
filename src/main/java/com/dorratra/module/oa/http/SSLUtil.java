/*
 * Builds the TLS pieces for an OkHttp client. One is a socket factory whose trust manager passes
 * server certificate checks to the platform's default trust store. The other is a hostname
 * verifier that passes every check to OkHttp's own verifier.
 */
package com.dorratra.module.oa.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

public class SSLUtil {
    /**
     * A new TLS context is created on each call, with no key managers (so no client certificate is
     * offered) and a new SecureRandom. If any step throws, the method returns null instead of a
     * factory, so callers must handle null.
     */
    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception ignored) {

        }
        return ssfFactory;
    }

    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        /**
         * Server chains are judged by the first X509TrustManager from the default
         * TrustManagerFactory. That manager's CertificateException propagates unchanged and fails
         * the handshake.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The KeyStore cast picks the overload that loads the platform's default trusted
                // certificates instead of taking ManagerFactoryParameters.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        ((X509TrustManager) tm).checkServerTrusted(chain, authType);
                        return;
                    }
                }
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                // Failing to build the factory also becomes a CertificateException, so the
                // connection fails rather than going ahead unchecked.
                throw new CertificateException(e);
            }
            // This is reached only when the factory offers no X509TrustManager at all.
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array means no list of acceptable issuers is advertised.
            return new X509Certificate[0];
        }
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The whole decision is handed to OkHttp's built-in verifier, which matches the
            // hostname against the certificate in the session.
            return OkHostnameVerifier.INSTANCE.verify(hostname, session);
        }
    }
}
