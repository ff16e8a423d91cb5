// Stub shop server: the web shell's pages and paths (stands in for the real web server).
package stubserver;

/** Placeholder: registers the web shell's paths on the server with {@link ShopServer#route}. */
final class WebShellRoutes {
    private WebShellRoutes() {
    }

    static void register(ShopServer server) {
    }
}
