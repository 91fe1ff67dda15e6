/*
 * Builds a TLS socket factory and trust manager that trust only the one X.509 certificate read
 * from the given stream, with no client certificate. The two results are returned together so an
 * OkHttp client can be configured with both.
 */
package core.eamp.cc.net.http;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS：只信任给定证书（未用客户端证书）
 */
public class HttpsUtils {

    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Only the certificate stream is read here, and it is not closed; the caller still owns it.
     */
    public static SSLParams getSslSocketFactory(InputStream certificate, InputStream bksFile, String password) throws Exception {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty key store, so the server certificate below is its
        // only entry.
        trustStore.load(null);
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(certificate);
        trustStore.setCertificateEntry("server", cert);
        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustFactory.init(trustStore);

        TrustManager[] trustManagers = trustFactory.getTrustManagers();
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null SecureRandom selects the
        // platform default.
        context.init(null, trustManagers, null);
        SSLParams params = new SSLParams();
        params.sSLSocketFactory = context.getSocketFactory();
        // Takes the first trust manager, which the default factory provides as an
        // X509TrustManager.
        params.trustManager = (X509TrustManager) trustManagers[0];
        return params;
    }
}
