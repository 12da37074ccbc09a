// Stand-in for the project's servers (the game's ad config, ad info, in-house ad content, event intake):
// a JDK HttpServer on 127.0.0.1 at a free port that serves the files of one folder by path and records
// what is posted to it (gzipped bodies unpacked), taking posts under /events/ and refusing others.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class StubServer {
    /** One posted request: its path and body. */
    public static class Posted {
        public final String path;
        public final String body;

        Posted(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    public final List<Posted> posted = new CopyOnWriteArrayList<>();

    public StubServer(File root) throws IOException {
        this(root, 0);
    }

    /** On the given port; 0 takes a free one. */
    public StubServer(final File root, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] answer = new byte[0];
            int code = 200;
            if ("POST".equals(exchange.getRequestMethod())) {
                InputStream in = exchange.getRequestBody();
                if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                byte[] body = in.readAllBytes();
                posted.add(new Posted(exchange.getRequestURI().getPath(), new String(body, StandardCharsets.UTF_8)));
                // Events are taken in under /events/; a post anywhere else is refused.
                if (!exchange.getRequestURI().getPath().startsWith("/events/")) {
                    code = 404;
                }
            } else {
                File file = new File(root, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    answer = Files.readAllBytes(file.toPath());
                    // "{{server}}" in a served JSON file stands for this server's address; other files go byte for byte.
                    if (file.getName().endsWith(".json")) {
                        answer = new String(answer, StandardCharsets.UTF_8)
                                .replace("{{server}}", "http://127.0.0.1:" + port()).getBytes(StandardCharsets.UTF_8);
                    }
                } else {
                    code = 404;
                }
            }
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
