/*
 * Checks the update notice against a local HTTPS server that reports version 9.9.9. It covers the
 * console line at enable, and the chat lines an operator gets two seconds after joining while a
 * non-operator gets none.
 */
package com.evrozo.SimpleSpawn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

import standin.ModrinthStandIn;

/** api.modrinth.com is 127.0.0.1 here: the pom gives the test JVM src/test/resources/hosts. */
class UpdateCheckTest extends ServerTest {

    @Test
    void anOperatorWhoJoinsIsToldOfTheNewVersionTwoSecondsLater() throws Exception {
        File keystore = new File(root, "modrinth.p12");
        HttpsServer modrinth = ModrinthStandIn.start("9.9.9", keystore);
        try {
            // The JVM's default TLS socket factory is made to trust the local server's keystore,
            // so the plug-in's HTTPS request to it succeeds. This has to happen before restart()
            // enables the plug-in.
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(KeyStore.getInstance(keystore, ModrinthStandIn.PASSWORD.toCharArray()));
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            restart();
            assertSaid("[INFO] [SimpleSpawn] Update available: 9.9.9 (current: 1.0.0)");

            // After one second the notice must not be there yet; one more second brings it.
            run("join Alex", "op Steve", "join Steve", "wait 1");
            assertNotSaid("A new version is available!");
            run("wait 1");
            List<String> lines = said();
            assertTrue(lines.containsAll(List.of("[Steve] §6[SimpleSpawn] §eA new version is available!",
                    "[Steve] §7Current: §c1.0.0", "[Steve] §7Latest: §a9.9.9")), lines::toString);
            assertTrue(lines.stream().noneMatch(line -> line.startsWith("[Alex]")), lines::toString);
        } finally {
            modrinth.stop(0);
        }
    }
}
