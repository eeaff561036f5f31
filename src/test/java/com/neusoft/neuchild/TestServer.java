package com.neusoft.neuchild;

import com.neusoft.neuchild.server.StubServer;

/**
 * Starts the server stand-in once per class loader on a free port and points the app's server
 * setting (system property neuchild.server, read by ApiUrls) at it. Call before app classes load.
 */
public class TestServer {
    private static StubServer server;

    public static synchronized StubServer start() {
        if (server == null) {
            try {
                // Port 0 asks for any free port; getPort reads back the one chosen.
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Set only on the first call. Later calls reuse the server and leave the property
            // unchanged.
            System.setProperty("neuchild.server", "http://127.0.0.1:" + server.getPort() + "/");
        }
        return server;
    }
}
