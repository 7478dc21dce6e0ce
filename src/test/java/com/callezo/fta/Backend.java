package com.callezo.fta;

import stub.backend.BackendServer;

/** Starts the backend stand-in (stubs/server) once per test JVM, on the port surefire gives. */
public final class Backend {

    private Backend() {
    }

    public static synchronized void start() {
        // a JVM-wide mark: Robolectric may load this class once per sandbox
        if (System.getProperty("fta.backend.started") == null) {
            // The port comes from the fta.backend.port property, falling back to 18731.
            int port = Integer.getInteger("fta.backend.port", 18731);
            // A base URL that is already set is kept, so tests can target another server.
            if (System.getProperty("fta.base.url") == null) {
                System.setProperty("fta.base.url", "http://127.0.0.1:" + port);
            }
            BackendServer.start(port);
            // The mark is set only after start returns, so a start that throws is tried again by
            // the next caller.
            System.setProperty("fta.backend.started", "true");
        }
    }
}
