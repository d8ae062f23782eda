package pl.meltadex.stub;

import org.junit.rules.ExternalResource;

/** Runs the backend stand-in for one test and points the app at it through the meltadex.backend setting. */
public final class BackendRule extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() {
        server = new BackendServer(0).start();
        System.setProperty("meltadex.backend", server.getUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("meltadex.backend");
        server.stop();
    }

    public BackendServer server() {
        return server;
    }
}
