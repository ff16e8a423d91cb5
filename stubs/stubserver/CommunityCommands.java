// Stub shop server: native API commands of one domain (stands in for the real API server).
package stubserver;

/** Placeholder: its commands are registered by {@link #register(NativeApi)}. */
final class CommunityCommands {
    private CommunityCommands() {
    }

    static void register(NativeApi api) {
    }
}
