// Replacement server for the outside services that these machines cannot reach: SteamGridDB,
// ScreenScraper, TheGamesDB, IGDB with its Twitch token call, the RetroAchievements web API and
// media host, the GitHub releases API and the theme catalogue. It answers the endpoints and fields
// the app calls, computed from the games, users, release and themes in stubs/server/data, and
// serves generated images. It binds to 127.0.0.1 only: plain HTTP on the given port, and HTTPS on
// a second port for the theme catalogue, whose URLs the app requires to be https (the certificate
// is made at start-up; clients trust it through trustStore()).
//
// In a test: StubServer server = new StubServer(0); server.start();
//            server.systemProperties().forEach(System::setProperty);
// From a shell: see the README.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Password of the key store and of [trustStore]. */
    public static final String STORE_PASSWORD = "changeit";

    private static final Pattern SIZED_IMAGE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.png$");

    interface Route {
        void handle(Call call) throws IOException;
    }

    private final int requestedPort;
    private final Path dataFile;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private StubData data;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    private Path tlsDir;

    /** Port 0 takes any free port; the data comes from stubs/server/data/stubdata.json. */
    public StubServer(int port) {
        this(port, Paths.get(System.getProperty("stubserver.data", "stubs/server/data/stubdata.json")));
    }

    public StubServer(int port, Path dataFile) {
        this.requestedPort = port;
        this.dataFile = dataFile;
    }

    /** Starts both listeners and returns the bound HTTP port. */
    public int start() throws IOException {
        data = StubData.load(dataFile);
        Themes themes = new Themes(data, this::httpsBase);
        routes.put("/steamgriddb/api/v2/", new SteamGridDb(data));
        routes.put("/screenscraper/api2/", new ScreenScraper(data));
        routes.put("/thegamesdb/v1.1/", new TheGamesDb(data));
        Igdb igdb = new Igdb(data);
        routes.put("/igdb/v4/", igdb);
        routes.put("/twitch/oauth2/", igdb.tokenRoute());
        RetroAchievements ra = new RetroAchievements(data);
        routes.put("/retroachievements/API/", ra);
        routes.put("/ramedia/", ra.mediaRoute());
        routes.put("/github/", new GitHub(data));
        routes.put("/themes/", themes);
        routes.put("/media/", StubServer::sizedImage);

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        executor = Executors.newFixedThreadPool(8);
        http = HttpServer.create(new InetSocketAddress(loopback, requestedPort), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(makeTls()));
        https.createContext("/", this::dispatch);
        https.setExecutor(executor);
        http.start();
        https.start();
        return port();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** A PKCS12 trust store, password [STORE_PASSWORD], holding the HTTPS listener's certificate. */
    public Path trustStore() {
        return tlsDir.resolve("trust.p12");
    }

    /**
     * The system properties that point the app at this server (`obnelia.url.<service>`), and the
     * JVM's default trust store at [trustStore].
     */
    public Map<String, String> systemProperties() {
        String base = "http://127.0.0.1:" + port();
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("obnelia.url.steamgriddb", base + "/steamgriddb/api/v2/");
        properties.put("obnelia.url.screenscraper", base + "/screenscraper/api2/");
        properties.put("obnelia.url.thegamesdb", base + "/thegamesdb/v1.1/");
        properties.put("obnelia.url.igdb", base + "/igdb/v4/");
        properties.put("obnelia.url.twitch", base + "/twitch/oauth2/");
        properties.put("obnelia.url.retroachievements", base + "/retroachievements/API/");
        properties.put("obnelia.url.ramedia", base + "/ramedia");
        properties.put("obnelia.url.github", base + "/github/");
        properties.put("obnelia.url.themes", httpsBase() + "/themes/catalog.json");
        properties.put("javax.net.ssl.trustStore", trustStore().toString());
        properties.put("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        properties.put("javax.net.ssl.trustStoreType", "PKCS12");
        return properties;
    }

    /** The ROM file contents whose hashes the server knows for the game named [name]. */
    public byte[] romBytes(String name) {
        return data.games.stream().filter(g -> g.name.equalsIgnoreCase(name)).findFirst()
            .map(g -> g.romText.getBytes(StandardCharsets.UTF_8))
            .orElseThrow(() -> new IllegalArgumentException("No game named " + name));
    }

    private String httpsBase() {
        return "https://127.0.0.1:" + httpsPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            for (Map.Entry<String, Route> route : routes.entrySet()) {
                if (path.startsWith(route.getKey())) {
                    route.getValue().handle(new Call(exchange, route.getKey()));
                    return;
                }
            }
            new Call(exchange, "").text(404, "No service at " + path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Any image path ending in `_<width>x<height>.png`: a solid image of that size. */
    static void sizedImage(Call call) throws IOException {
        Matcher size = SIZED_IMAGE.matcher(call.path);
        if (!size.find()) {
            call.text(404, "Not an image: " + call.path);
            return;
        }
        int width = Math.max(1, Integer.parseInt(size.group(1)));
        int height = Math.max(1, Integer.parseInt(size.group(2)));
        call.send(200, "image/png", Png.solid(width, height, Png.colourOf(call.path)));
    }

    /** Makes a self-signed certificate for 127.0.0.1 with the JDK's keytool. */
    private SSLContext makeTls() throws IOException {
        tlsDir = Files.createTempDirectory("stubserver-tls");
        Path keyStore = tlsDir.resolve("server.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
            "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
            "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
            "-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
            .redirectErrorStream(true).start();
        try {
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore)) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stub", keys.getCertificate("stub"));
            try (OutputStream out = Files.newOutputStream(trustStore())) {
                trust.store(out, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (Exception e) {
            throw e instanceof IOException io ? io : new IOException(e);
        }
    }

    /** Arguments: [port] [data file]. Prints the -D settings that point a run at this server. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = args.length > 1 ? new StubServer(port, Paths.get(args[1])) : new StubServer(port);
        server.start();
        System.out.println("Stub server on http://127.0.0.1:" + server.port()
            + " and https://127.0.0.1:" + server.httpsPort());
        server.systemProperties().forEach((name, value) -> System.out.println("-D" + name + "=" + value));
    }
}
