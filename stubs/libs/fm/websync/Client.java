// Stand-in for the WebSync client library's fm.websync.Client (not served by any registry here).
// It talks to the app's stand-in server over plain HTTP POSTs with JSON bodies, below the url it
// is given: /connect, /bind, /service, /poll (a long poll run on a background thread while
// connected) and /disconnect. Every message a poll returns goes to each onNotify callback; a poll
// answered with errorCode 801, or a server that can no longer be reached, ends the connection and
// is reported to the connect's onStreamFailure callback. Callbacks run on the client's threads.
package fm.websync;

import fm.SingleAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Client {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    // a poll may be held by the server for up to 20 s
    private static final int POLL_READ_TIMEOUT = 35000;

    private final String url;
    private final List<SingleAction<NotifyReceiveArgs>> onNotify = new CopyOnWriteArrayList<>();
    // one request at a time, in order; the thread ends when the client has been idle a while
    private final ThreadPoolExecutor requests = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "websync-client");
                thread.setDaemon(true);
                return thread;
            });
    private boolean disableWebSockets;
    private volatile boolean connecting;
    private volatile boolean connected;
    private volatile String clientId;
    private volatile HttpURLConnection pollConnection;

    public Client(String url) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        requests.allowCoreThreadTimeOut(true);
    }

    public boolean getDisableWebSockets() {
        return disableWebSockets;
    }

    /**
     * The flag is only stored, because this stub never opens a WebSocket and always long-polls
     * over HTTP, whereas the library uses WebSockets unless this is set.
     */
    public void setDisableWebSockets(boolean value) {
        disableWebSockets = value;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void addOnNotify(SingleAction<NotifyReceiveArgs> value) {
        onNotify.add(value);
    }

    public void connect(ConnectArgs args) {
        connecting = true;
        requests.execute(() -> connectAttempt(args));
    }

    private void connectAttempt(ConnectArgs args) {
        JSONObject answer;
        try {
            JSONObject extensions = new JSONObject();
            for (Map.Entry<String, String> extension : args.getExtensions().entrySet()) {
                extensions.put(extension.getKey(), extensionValue(extension.getValue()));
            }
            answer = post("/connect", new JSONObject().put("extensions", extensions), READ_TIMEOUT);
        } catch (IOException | JSONException e) {
            RetryBackoffCallback backoff = args.getRetryBackoff();
            Integer wait = args.getRetryMode() != ConnectRetryMode.None && backoff != null
                    ? backoff.invoke(new BackoffArgs()) : null;
            if (wait != null && connecting) {
                try {
                    Thread.sleep(Math.max(0, wait));
                } catch (InterruptedException interrupted) {
                    return;
                }
                connectAttempt(args);
                return;
            }
            connecting = false;
            invoke(args.getOnFailure(), new ConnectFailureArgs(0));
            return;
        }
        String id = answer.optString("clientId", "");
        if (answer.has("errorCode") || id.isEmpty()) {
            connecting = false;
            invoke(args.getOnFailure(), new ConnectFailureArgs(answer.optInt("errorCode")));
            return;
        }
        clientId = id;
        connected = true;
        connecting = false;
        Thread thread = new Thread(() -> pollLoop(id, args), "websync-poll");
        thread.setDaemon(true);
        thread.start();
        invoke(args.getOnSuccess(), new ConnectSuccessArgs());
    }

    private void pollLoop(String id, ConnectArgs args) {
        while (connected && id.equals(clientId)) {
            JSONObject answer;
            try {
                answer = post("/poll", new JSONObject().put("clientId", id), POLL_READ_TIMEOUT);
            } catch (IOException | JSONException e) {
                answer = null;
            }
            if (!connected || !id.equals(clientId)) {
                return;
            }
            if (answer == null || answer.has("errorCode")) {
                connected = false;
                clientId = null;
                invoke(args.getOnStreamFailure(), new StreamFailureArgs());
                return;
            }
            JSONArray messages = answer.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message == null) {
                    continue;
                }
                NotifyReceiveArgs notify = new NotifyReceiveArgs(
                        message.isNull("dataJson") ? null : message.optString("dataJson"),
                        message.optBoolean("sentByMe"));
                for (SingleAction<NotifyReceiveArgs> action : onNotify) {
                    invoke(action, notify);
                }
            }
        }
    }

    public void bind(BindArgs args) {
        requests.execute(() -> {
            String id = clientId;
            Record record = args.getRecord();
            if (id == null || record == null) {
                return;
            }
            try {
                JSONObject item = new JSONObject()
                        .put("key", record.getKey())
                        .put("valueJson", record.getValueJson())
                        .put("private", record.getPrivate());
                post("/bind", new JSONObject().put("clientId", id).put("records", new JSONArray().put(item)),
                        READ_TIMEOUT);
            } catch (IOException | JSONException ignored) {
                // a lost server shows up as a stream failure on the next poll
            }
        });
    }

    public void service(ServiceArgs args) {
        requests.execute(() -> {
            String id = clientId;
            boolean ok = false;
            if (id != null) {
                try {
                    JSONObject answer = post("/service", new JSONObject()
                            .put("clientId", id)
                            .put("channel", args.getChannel())
                            .put("dataJson", args.getDataJson()), READ_TIMEOUT);
                    ok = answer.optBoolean("ok") && !answer.has("errorCode");
                } catch (IOException | JSONException ignored) {
                }
            }
            if (ok) {
                invoke(args.getOnSuccess(), new ServiceSuccessArgs());
            } else {
                invoke(args.getOnFailure(), new ServiceFailureArgs());
            }
        });
    }

    public void disconnect(DisconnectArgs args) {
        String id = clientId;
        connecting = false;
        connected = false;
        clientId = null;
        HttpURLConnection poll = pollConnection;
        if (poll != null) {
            poll.disconnect();
        }
        requests.execute(() -> {
            if (id != null) {
                try {
                    post("/disconnect", new JSONObject().put("clientId", id), READ_TIMEOUT);
                } catch (IOException | JSONException ignored) {
                }
            }
            invoke(args.getOnComplete(), new DisconnectCompleteArgs());
        });
    }

    private JSONObject post(String path, JSONObject body, int readTimeout) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        boolean poll = "/poll".equals(path);
        if (poll) {
            pollConnection = connection;
        }
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + path);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    text.write(buffer, 0, n);
                }
            }
            return new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            if (poll) {
                pollConnection = null;
            }
            connection.disconnect();
        }
    }

    // a JSON string value goes as the string itself, any other value as its JSON text
    private static String extensionValue(String valueJson) {
        try {
            Object value = new JSONTokener(valueJson).nextValue();
            return value instanceof String ? (String) value : valueJson;
        } catch (JSONException e) {
            return valueJson;
        }
    }

    private static <T> void invoke(SingleAction<T> action, T args) {
        if (action != null) {
            action.invoke(args);
        }
    }
}
