/*
 * Builds an Apache HttpClient with 20-second timeouts and a pooled plain-socket connection
 * manager, and hands out one lazily created shared instance.
 */
package cneb.app.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class CustomHttpclient {
    private static final int TIMEOUT = 20 * 1000;
    private static HttpClient sHttpClient;

    /**
     * synchronized so that two threads calling first cannot each build a client.
     */
    public static synchronized HttpClient getHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = createCustomHttpClient();
        }
        return sHttpClient;
    }

    /**
     * Each direct call makes a new client with its own connection pool, separate from the shared
     * one.
     */
    public static HttpClient createCustomHttpClient() {
        // The one TIMEOUT caps connecting, the wait between socket reads, and the wait for a free
        // pooled connection.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                .setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build();
        // Plain http only: the default TLS factory clashes with android-all's legacy org.apache.http classes
        return HttpClients.custom().setDefaultRequestConfig(config).setConnectionManager(new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
    }
}
