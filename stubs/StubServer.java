import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the cloud side, which can't be had here. It stores each PUT body under DIR at its
 * path (Bucket/FileName of the upload address), prints it with the VodInfo values decoded, and
 * answers the track-log GET /logstores/svideo/track, printing its query. Given a keystore and its
 * password it serves https. Run: java stubs/StubServer.java PORT DIR [KEYSTORE PASSWORD]
 */
public class StubServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path dir = Paths.get(args[1]).toAbsolutePath();
        HttpServer server;
        if (args.length > 3) {
            char[] password = args[3].toCharArray();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File(args[2]), password), password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        } else {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        }
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            if (exchange.getRequestMethod().equals("PUT")) {
                Path file = dir.resolve(path.substring(1));
                Files.createDirectories(file.getParent());
                Files.copy(exchange.getRequestBody(), file, StandardCopyOption.REPLACE_EXISTING);
                String vodInfo = exchange.getRequestHeaders().getFirst("x-vod-info");
                System.out.println("PUT " + path + ": " + Files.size(file) + " bytes stored in " + file
                        + (vodInfo == null ? "" : ", VodInfo " + new String(Base64.getDecoder().decode(vodInfo), StandardCharsets.UTF_8)));
            } else if (path.equals("/logstores/svideo/track")) {
                System.out.println("track log: " + exchange.getRequestURI().getRawQuery());
            } else {
                status = 404;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("stub server on port " + port + ", storing under " + dir);
    }
}
