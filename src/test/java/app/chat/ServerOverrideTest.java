package app.chat;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerOverrideTest {
    @After
    public void clear() {
        System.clearProperty(ServerOverride.PROPERTY);
    }

    @Test
    public void formPostGoesToTheConfiguredServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> seen = new AtomicReference<>();
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestURI().toString());
            byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
            ArrayList<NameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("a", "1"));
            String reply = NetworkUtils.postForm(RuntimeEnvironment.getApplication(), "https://chat.example.invalid:8443/api/x.php?v=2", form);
            assertEquals("ok\n", reply);
            assertEquals("/api/x.php?v=2", seen.get());
        } finally {
            server.stop(0);
        }
    }
}
