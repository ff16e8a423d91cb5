// Stub shop server: one native API call as a command sees it (stands in for the real server's request context).
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** The parameters, files and session of one call of {@code /api/<cmd>}. */
public final class Req {
    private final String cmd;
    private final ShopServer.Request request;
    private final ShopServer server;

    Req(String cmd, ShopServer.Request request, ShopServer server) {
        this.cmd = cmd;
        this.request = request;
        this.server = server;
    }

    /** The command, e.g. "Cart.add". */
    public String cmd() {
        return cmd;
    }

    /** A query or form field (first value), or null. */
    public String param(String name) {
        return request.param(name);
    }

    /** A field, or def when it is absent or empty. */
    public String param(String name, String def) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? def : value;
    }

    /** Every value of a field; empty when absent. */
    public List<String> params(String name) {
        return request.params(name);
    }

    /** All fields with their first value. */
    public Map<String, String> params() {
        return request.paramMap();
    }

    /** A field as an int; def when absent or not a number. */
    public int intParam(String name, int def) {
        String value = request.param(name);
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A field that must be there and not empty; otherwise ApiError(1, "缺少参数: name"). */
    public String need(String name) throws ApiError {
        String value = request.param(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(1, "缺少参数: " + name);
        }
        return value;
    }

    /** An uploaded multipart file (bytes and name), or null. */
    public ShopServer.Upload file(String name) {
        return request.file(name);
    }

    /** Every uploaded file of a field. */
    public List<ShopServer.Upload> files(String name) {
        return request.files(name);
    }

    /** All uploaded files by field name. */
    public Map<String, List<ShopServer.Upload>> files() {
        return request.files();
    }

    /** The session token sent as {@code sid}, or null. */
    public String sid() {
        return request.param("sid");
    }

    /** The (live) user of the {@code sid} session, or null when not logged in. */
    public JsonObject user() {
        return server.store().userOfToken(sid());
    }

    /** The user of the session; ApiError(100, "请先登录") when not logged in. */
    public JsonObject requireUser() throws ApiError {
        JsonObject user = user();
        if (user == null) {
            throw new ApiError(100, "请先登录");
        }
        return user;
    }

    public Store store() {
        return server.store();
    }

    public ShopServer server() {
        return server;
    }

    /** The underlying HTTP request (method, headers...). */
    public ShopServer.Request http() {
        return request;
    }
}
