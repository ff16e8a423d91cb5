/*
 * Checks how a presenter reports a command's outcome by running stub-server commands through
 * Probe, which is both a BasePresenter and its own RequestListener. Probe.call sends one command
 * and pumps the main looper until onRequestFinished has been counted once. On success,
 * onApiSuccess stores the data object and onResponse records the command name. Command errors,
 * server exceptions and non-JSON bodies all end in onRequestError, with the presenter's errorCode
 * set.
 */
package com.zalmetra.mobileshop;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.framework.net.RequestListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiError;
import stubserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The request base: a command's answer reaches the presenter's fields and then its listeners, a
 * failure (command error, server error, an answer that is no JSON) reaches their error callback.
 */
public class RequestBaseTest extends ServerTestCase {

    /** Runs any command and notes what its listener is told. */
    static class Probe extends BasePresenter implements RequestListener {
        JSONObject data;
        String answered;
        String failed;
        /**
         * Never reset, so each Probe serves one command: on a second call the wait would already
         * see finished == 1.
         */
        int finished;

        Probe() {
            super(RuntimeEnvironment.getApplication());
            // Registers itself, so its own requests report back to the three listener callbacks
            // below.
            addResponseListener(this);
        }

        void call(String cmd) {
            run(cmd, "name", "小美");
            // Answers reach the presenter through the main thread, so waitUntil has to keep idling
            // it.
            waitUntil(cmd, () -> finished == 1);
        }

        @Override
        protected void onApiSuccess(ApiRequest request) {
            data = request.dataObject();
        }

        @Override
        public void onResponse(String url, JSONObject json, AjaxStatus status) {
            // The test expects the command name here, for example "Test.echo" for a request to
            // /api/Test.echo.
            answered = getApiName(url);
        }

        @Override
        public void onRequestError(String url) {
            failed = getApiName(url);
        }

        @Override
        public void onRequestFinished(String url) {
            finished++;
        }
    }

    @Test
    public void answerFillsThePresenterThenTellsItsListener() {
        server.api().on("Test.echo", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("name", req.param("name"));
            // requireUser needs a session, which is why the test logs in before calling.
            data.addProperty("user", req.requireUser().get("nickname").getAsString());
            return data;
        });
        logIn("1");
        Probe probe = new Probe();
        probe.call("Test.echo");
        assertEquals("Test.echo", probe.answered);
        assertNull(probe.failed);
        assertEquals("小美", probe.data.optString("name"));
        // Both fields hold the same text because the name sent is seed user 1's nickname.
        assertEquals("小美", probe.data.optString("user"));
    }

    @Test
    public void failedCommandReachesTheErrorCallbackWithItsWords() {
        server.api().on("Test.fail", req -> {
            // The error's code and words should come back as errorCode 100, as errorDesc and as a
            // toast.
            throw new ApiError(100, "请先登录");
        });
        Probe probe = new Probe();
        probe.call("Test.fail");
        assertEquals("Test.fail", probe.failed);
        assertNull(probe.answered);
        assertEquals(100, probe.errorCode);
        assertEquals("请先登录", probe.errorDesc);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorAndBadJsonAreFailures() {
        server.api().on("Test.crash", req -> {
            // An exception the handler does not catch; the test expects it to arrive as error code
            // 500.
            throw new IllegalStateException("a fault of the server");
        });
        Probe crash = new Probe();
        crash.call("Test.crash");
        assertEquals("Test.crash", crash.failed);
        assertEquals(500, crash.errorCode);

        // A raw route rather than an api command, so the HTTP call succeeds with status 200 but
        // the body cannot be parsed.
        server.route("/api/Test.text", request -> ShopServer.Reply.text(200, "no json here"));
        Probe text = new Probe();
        text.call("Test.text");
        assertEquals("Test.text", text.failed);
        assertNull(text.answered);
        // Only a non-zero code is required here; its exact value is left open.
        assertNotEquals(0, text.errorCode);
    }
}
