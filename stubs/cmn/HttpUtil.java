// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package cmn;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP client the SDK shares, from httpclient. It speaks plain HTTP only: httpclient's SSL
 * socket factory does not load beside the older org.apache.http classes of the platform.
 */
public final class HttpUtil {
    private static final HttpClient client = HttpClients.custom()
            .setConnectionManager(new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
            .build();

    private HttpUtil() {
    }

    public static HttpClient getClient() {
        return client;
    }

    /** Reads what is left of the response, so that its connection can serve the next request. */
    public static void release(HttpResponse response) {
        EntityUtils.consumeQuietly(response.getEntity());
    }
}
