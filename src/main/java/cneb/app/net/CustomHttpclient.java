package cneb.app.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

public class CustomHttpclient {
    private static final int TIMEOUT = 20 * 1000;
    private static HttpClient sHttpClient;

    public static synchronized HttpClient getHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = createCustomHttpClient();
        }
        return sHttpClient;
    }

    public static HttpClient createCustomHttpClient() {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                .setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build();
        return HttpClients.custom().setDefaultRequestConfig(config).build();
    }
}
