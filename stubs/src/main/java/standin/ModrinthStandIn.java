// Stand-in for the Modrinth API server, not the real one: on 127.0.0.1 port 443 it answers
// GET /v2/project/ID/version with a list whose first version_number is the version it is given.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ModrinthStandIn {
    /** The password of the keystore, which serves as the client's trust store too. */
    public static final String PASSWORD = "changeit";

    private ModrinthStandIn() {}

    /** Arguments: VERSION [KEYSTORE], the keystore modrinth.p12 by default. */
    public static void main(String[] args) throws Exception {
        File keystore = new File(args.length > 1 ? args[1] : "modrinth.p12");
        start(args[0], keystore);
        System.out.println("Answering https://api.modrinth.com/v2/project/ID/version with " + args[0]
                + "; certificate in " + keystore.getAbsolutePath());
    }

    /** Starts the server; a missing keystore is made first, with a self-signed certificate for api.modrinth.com. */
    public static HttpsServer start(String version, File keystore) throws Exception {
        if (!keystore.exists()) makeKeystore(keystore);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keystore, PASSWORD.toCharArray()), PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v2/project/", exchange -> {
            boolean found = exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().matches("/v2/project/[^/]+/version");
            byte[] body = (found ? "[{\"version_number\":\"" + version + "\"}]" : "{\"error\":\"not_found\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static void makeKeystore(File keystore) throws IOException, InterruptedException {
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "api.modrinth.com", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=api.modrinth.com", "-ext", "SAN=dns:api.modrinth.com", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool could not make " + keystore);
    }
}
