package pl.meltadex.stub;

import org.junit.rules.ExternalResource;

/** The tests' one start of the backend stand-in: runs it for one test and points the app at it (meltadex.backend). */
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
