// Stub shop server: the native shop's command API (stands in for the real API server).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * {@code /api/<cmd>} (GET or POST, form or multipart): runs the command registered under cmd and
 * answers {@code {"error_code":0,"error_desc":"","data":<result>}}, or
 * {@code {"error_code":code,"error_desc":desc}} for an {@link ApiError}. A {@code time_machine}
 * field (Unix seconds, the app's developer time machine) has the command answered as of that time.
 */
public final class NativeApi {

    /** The domains whose commands are registered, each by its {@code static register(NativeApi)}. */
    private static final List<Consumer<NativeApi>> DOMAINS = Arrays.asList(
            CoreCommands::register,
            HomeCommands::register,
            CatalogueCommands::register,
            BuyingCommands::register,
            AccountCommands::register,
            CommunityCommands::register,
            MessageCommands::register);

    private static final Gson GSON = new Gson();

    private final ShopServer server;
    private final Map<String, Command> commands = new HashMap<>();

    NativeApi(ShopServer server) {
        this.server = server;
        for (Consumer<NativeApi> domain : DOMAINS) {
            domain.accept(this);
        }
    }

    /** Registers (or replaces) the command cmd, e.g. "Cart.add". */
    public void on(String cmd, Command command) {
        commands.put(cmd, command);
    }

    public ShopServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }

    ShopServer.Reply serve(ShopServer.Request request) {
        String cmd = request.path.substring("/api/".length());
        int slash = cmd.indexOf('/');
        if (slash >= 0) {
            cmd = cmd.substring(0, slash);
        }
        Command command = commands.get(cmd);
        JsonObject answer = new JsonObject();
        if (command == null) {
            answer.addProperty("error_code", 404);
            answer.addProperty("error_desc", "未知接口");
            return ShopServer.Reply.json(answer);
        }
        try {
            Store.timeMachine(request.param("time_machine"));
            Object result = command.handle(new Req(cmd, request, server));
            JsonElement data = result == null ? new JsonObject() : GSON.toJsonTree(result);
            answer.addProperty("error_code", 0);
            answer.addProperty("error_desc", "");
            answer.add("data", data.isJsonNull() ? JsonNull.INSTANCE : server.store().absolute(data));
        } catch (ApiError e) {
            answer.addProperty("error_code", e.code);
            answer.addProperty("error_desc", e.desc);
        } catch (RuntimeException e) {
            // a fault of the stub itself: shown on the console, answered as an HTTP 500
            e.printStackTrace();
            answer.addProperty("error_code", 500);
            answer.addProperty("error_desc", "服务器错误");
            ShopServer.Reply json = ShopServer.Reply.json(answer);
            return new ShopServer.Reply(500, json.contentType, json.body);
        } finally {
            Store.timeMachine(null);
        }
        return ShopServer.Reply.json(answer);
    }
}
