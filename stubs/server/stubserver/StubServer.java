// Stands in for the content server (the hosts in stubs/hosts), on 127.0.0.1 port 80.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The test server. GET /cpgdata/&lt;name&gt; and /cpgdata/Media/&lt;name&gt; give the file of that raw
 * name (with its %20 and non-ASCII letters as the app sends them) from the folder named by the
 * System property "stub.publish" when it holds the file, else from the bundled assets folder named
 * by "stub.assets". Both properties are read on each request. While "stub.down" is set, it drops
 * each of these requests unanswered, as a content server that fails.
 */
public final class StubServer {
    /**
     * Set once the server runs, for every class loader of this JVM (Robolectric sandboxes each
     * load their own copy of this class).
     */
    private static final String STARTED = "stub.server.started";

    private StubServer() {
    }

    /**
     * Starts the server once per JVM. While another process holds the port, it waits for it.
     */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        HttpServer server = bind();
        server.createContext("/cpgdata/", StubServer::serveFile);
        server.createContext(StoresHandler.PATH, new StoresHandler());
        server.start();
        System.setProperty(STARTED, "true");
    }

    private static HttpServer bind() {
        for (int tries = 1; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException e) {
                if (tries == 300) {
                    throw new UncheckedIOException(e);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    throw new IllegalStateException(e1);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        if (System.getProperty("stub.down") != null) {
            exchange.close();
            return;
        }
        String name = fileName(exchange.getRequestURI().getRawPath().substring("/cpgdata/".length()));
        String publish = System.getProperty("stub.publish");
        File file = new File(publish == null ? "" : publish, name);
        if (publish == null || !file.isFile()) {
            file = new File(System.getProperty("stub.assets"), name);
        }
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * The file name that a raw request path names: it keeps its ASCII as sent (%20 stays), while a
     * non-ASCII letter may come as raw bytes or percent-encoded, in UTF-8 or ISO-8859-1.
     */
    private static String fileName(String rawPath) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < rawPath.length(); i++) {
            char c = rawPath.charAt(i);
            if (c == '%' && i + 2 < rawPath.length() && rawPath.charAt(i + 1) >= '8') {
                bytes.write(Integer.parseInt(rawPath.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}
