package nl.renmelix.util;

import android.util.Log;

import org.apache.http.HttpHost;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import java.net.URISyntaxException;
import java.net.URL;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient4Engine;
import org.jboss.resteasy.client.jaxrs.internal.ClientConfiguration;
import org.jboss.resteasy.plugins.interceptors.encoding.AcceptEncodingGZIPFilter;
import org.jboss.resteasy.plugins.interceptors.encoding.AcceptEncodingGZIPInterceptor;
import org.jboss.resteasy.plugins.interceptors.encoding.GZIPDecodingInterceptor;
import org.jboss.resteasy.plugins.interceptors.encoding.GZIPEncodingInterceptor;
import org.jboss.resteasy.plugins.providers.ByteArrayProvider;
import org.jboss.resteasy.spi.ResteasyProviderFactory;

public class WebServiceFactory {
    public enum Protocol {
        HTTP,
        HTTPS;
        /**
         * Adds the colon so createTarget can write protocol, then "//", then the host; HTTPS
         * prints "https:".
         */
        public String toString() {
            return String.format("%s:", super.toString().toLowerCase());
        }
    }

    private static String TAG = WebServiceFactory.class.getSimpleName();

    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private WebServiceFactory() {
    }

    /**
     * Appended after basePath to every URL assembled by the string-based createTarget; a leading
     * slash is added when missing.
     */
    protected static String getBasePath() {
        return "rest";
    }

    public static <T> T create(final Class<T> serviceClass, final String serverName) {
        return createTarget(serverName).proxy(serviceClass);
    }

    public static <T> T create(final Class<T> serviceClass, final String serverName, final String basePath) {
        return createTarget(serverName, basePath).proxy(serviceClass);
    }

    public static <T> T create(final Class<T> serviceClass, final Protocol protocol, final String serverName) {
        return createTarget(protocol, serverName).proxy(serviceClass);
    }

    public static <T> T create(final Class<T> serviceClass, final Protocol protocol, final String serverName, final String basePath) {
        return createTarget(protocol, serverName, basePath).proxy(serviceClass);
    }

    public static <T> T create(final Class<T> serviceClass, final String serverName, final Integer portNumber) {
        return createTarget(serverName, portNumber).proxy(serviceClass);
    }

    public static <T> T create(final Class<T> serviceClass, final String serverName, final Integer portNumber, final String basePath) {
        return createTarget(serverName, portNumber, basePath).proxy(serviceClass);
    }

    public static <T> T create(final Class<T> serviceClass, final Protocol protocol, final String serverName, final Integer portNumber, final String basePath) {
        return createTarget(protocol, serverName, portNumber, basePath).proxy(serviceClass);
    }

    public static ResteasyWebTarget createTarget(final String serverName) {
        return createTarget(Protocol.HTTP, serverName);
    }

    public static ResteasyWebTarget createTarget(final String serverName, final String basePath) {
        return createTarget(Protocol.HTTP, serverName, basePath);
    }

    public static ResteasyWebTarget createTarget(final Protocol protocol, final String serverName) {
        return createTarget(protocol, serverName, null, null);
    }

    public static ResteasyWebTarget createTarget(final Protocol protocol, final String serverName, final String basePath) {
        return createTarget(protocol, serverName, null, basePath);
    }

    public static ResteasyWebTarget createTarget(final String serverName, final Integer portNumber) {
        return createTarget(Protocol.HTTP, serverName, portNumber, null);
    }

    public static ResteasyWebTarget createTarget(final String serverName, final Integer portNumber, final String basePath) {
        return createTarget(Protocol.HTTP, serverName, portNumber, basePath);
    }

    public static ResteasyWebTarget createTarget(final Protocol protocol, final String serverName, final Integer portNumber, final String basePath) {
        String baseURL = String.format("%s//%s", protocol, serverName);
        if (portNumber != null) {
            baseURL += String.format(":%d", portNumber);
        }
        if (basePath != null && !basePath.isEmpty()) {
            // Only a missing leading slash is added; the rest of basePath is used as given.
            baseURL += basePath.substring(0,1).equals("/") ? basePath : String.format("/%s", basePath);
        }
        String servicePath = getBasePath();
        if (servicePath != null && !servicePath.isEmpty()) {
            servicePath = servicePath.substring(0,1).equals("/") ? servicePath : String.format("/%s", servicePath);
            baseURL += servicePath;
        }

        return createClient().target(baseURL);
    }

    public static ResteasyWebTarget createTarget(final URL url) {
        try {
            // The URL is used as is, with no base path or "rest" segment added; a malformed URL
            // becomes an unchecked RuntimeException.
            return createClient().target(url.toURI());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public static ResteasyClient createClient() {
        // Registrations go into this new factory and apply only to the client built from it.
        ResteasyProviderFactory factory = new ResteasyProviderFactory();

        // Enable Jackson as JSON provider
        factory.register(new ByteArrayProvider());
        // The JSON provider uses a mapper from the same JacksonConfig factory as the database
        // layer, so web payloads and stored documents follow one set of mapping rules.
        factory.register(new JacksonJsonProvider(JacksonConfig.createObjectMapper()));

        // Enable compression
        factory.register(new GZIPEncodingInterceptor());
        // The encoding and decoding interceptors compress gzip request bodies and inflate gzip
        // responses; the Accept-Encoding filter and interceptor ask the server for gzip.
        factory.register(new GZIPDecodingInterceptor());
        factory.register(new AcceptEncodingGZIPFilter());
        factory.register(new AcceptEncodingGZIPInterceptor());

        // Set ClassLoader
        ClientConfiguration config = new ClientConfiguration(factory);
        // This changes the calling thread's context class loader, and the change stays after the
        // method returns.
        Thread.currentThread().setContextClassLoader(WebServiceFactory.class.getClassLoader());

        ResteasyClient client = (ResteasyClient) ResteasyClientBuilder.newClient(config);
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // A proxy is set only when both http.proxyHost and http.proxyPort are present; surrounding
        // spaces are trimmed first.
        if (proxyHost != null && proxyPort != null) {
            proxyHost = proxyHost.trim();
            proxyPort = proxyPort.trim();
            try {
                Log.d(TAG, String.format("Using HTTP proxy server %s:%s", proxyHost, proxyPort));
                ApacheHttpClient4Engine httpEngine = (ApacheHttpClient4Engine)client.httpEngine();

                HttpHost proxy = new HttpHost(proxyHost, Integer.parseInt(proxyPort));
                httpEngine.setDefaultProxy(proxy);
            } catch (Exception e) {
                // A port that is not a number, or an engine that is not an
                // ApacheHttpClient4Engine, lands here, and the client is returned without a proxy.
                Log.e(TAG, "Failed to set proxy");
            }
        }

        return client;
    }
}
