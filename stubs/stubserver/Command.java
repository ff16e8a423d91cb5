// Stub shop server: one native API command (stands in for the real server's command handlers).
package stubserver;

/** Answers one command; the result becomes the answer's "data" (null gives {}). */
@FunctionalInterface
public interface Command {
    Object handle(Req req) throws ApiError;
}
