// Part of a stand-in for the app's backend server, which can't be had here; written from the
// app's callers. Starts the in-memory server on 127.0.0.1 only, loads the seed data and hands each
// request to Api.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** System property with the port for main (else args[0], else a free port). */
    public static final String PORT_PROPERTY = "cingle.server.port";
    /** System property with a seed JSON file to load instead of the bundled one. */
    public static final String SEED_PROPERTY = "cingle.seed";
    static final String SEED_RESOURCE = "/backend/seed.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;
    private final int port;

    private BackendServer(HttpServer server, ExecutorService pool, Store store) {
        this.server = server;
        this.pool = pool;
        this.store = store;
        this.port = server.getAddress().getPort();
        this.api = new Api(store, baseUrl());
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed named by cingle.seed, else the bundled one. */
    public static BackendServer start(int port) {
        String seed = System.getProperty(SEED_PROPERTY, "");
        return start(port, seed.isEmpty() ? null : Paths.get(seed));
    }

    /** Starts on 127.0.0.1:port with the given seed file (null = the bundled seed). */
    public static BackendServer start(int port, Path seedFile) {
        try {
            Store store = new Store();
            if (seedFile != null) {
                try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
                    store.load(r);
                }
            } else {
                try (InputStream in = BackendServer.class.getResourceAsStream(SEED_RESOURCE)) {
                    if (in == null) {
                        throw new IOException("missing resource " + SEED_RESOURCE);
                    }
                    store.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            BackendServer backend = new BackendServer(server, pool, store);
            server.createContext("/", backend::serve);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return port;
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The in-memory state, for tests to inspect or to seed more data. */
    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        Api.Response res;
        try {
            byte[] body = readAll(ex.getRequestBody());
            Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            synchronized (store) {
                res = api.handle(req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = new Api.Response(500, Api.message("Error interno: " + e));
        }
        byte[] out = res.bytes != null ? res.bytes : GSON.toJson(res.json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = 0;
        if (args.length > 0) {
            port = Integer.parseInt(args[0].trim());
        } else if (!System.getProperty(PORT_PROPERTY, "").trim().isEmpty()) {
            port = Integer.parseInt(System.getProperty(PORT_PROPERTY).trim());
        }
        BackendServer backend = start(port);
        System.out.println("Backend listening on " + backend.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        new CountDownLatch(1).await();
    }
}
