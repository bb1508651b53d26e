package stubs.server;

import java.util.concurrent.atomic.AtomicInteger;

/** Has the stub server answer one request with the given message, counting the answers, until closed. */
public class Replies implements AutoCloseable {

    public final AtomicInteger answers = new AtomicInteger();
    private final CzlsServer server;
    private final String name;
    private final CzlsServer.Endpoint given;

    public Replies(CzlsServer server, String name, Object message) {
        this.server = server;
        this.name = name;
        given = server.endpoints.put(name, req -> {
            answers.incrementAndGet();
            return message;
        });
    }

    @Override
    public void close() {
        server.endpoints.put(name, given);
    }
}
