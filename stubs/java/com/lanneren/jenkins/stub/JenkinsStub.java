// A stand-in for a Jenkins server, for the tests and the start command: it answers the app's REST
// calls on loopback from the JSON files in stubs/data.
package com.lanneren.jenkins.stub;

import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okio.Buffer;

/**
 * A small Jenkins on 127.0.0.1 over okhttp's MockWebServer. It checks HTTP basic auth, answers
 * GETs from the file stubs/data/&lt;path&gt; (query dropped, slashes folded, trailing slash and a
 * leading /view/&lt;name&gt; dropped, a final /api/json read as /api.json), serves console text
 * with Jenkins's X-Text-Size and X-More-Data headers and artifacts as bytes, takes build, stop and
 * queue cancel calls as Jenkins does and keeps them for {@link #received()}. "${JENKINS_URL}" in
 * the JSON files becomes this server's http://host:port.
 */
public class JenkinsStub {

    private static final String HOST = "127.0.0.1";

    private final File dataDir;
    private final String credentials;
    private final MockWebServer server = new MockWebServer();
    private final List<RecordedRequest> received = new ArrayList<>();
    private final AtomicInteger nextQueueId = new AtomicInteger(1);

    public JenkinsStub(File dataDir, String user, String password) {
        this.dataDir = dataDir;
        this.credentials = Credentials.basic(user, password);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    public void start() throws IOException {
        start(0);
    }

    /** Listens on 127.0.0.1 at the given port, or a free one for 0. */
    public void start(int port) throws IOException {
        server.start(InetAddress.getByName(HOST), port);
    }

    public int getPort() {
        return server.getPort();
    }

    /** E.g. "127.0.0.1:34567". */
    public String getHostAndPort() {
        return HOST + ":" + getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** The build, stop and cancel calls received so far, in order (method, path with query, body). */
    public List<RecordedRequest> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Takes the paths (with query) of all requests received since the last call, GETs included. */
    public List<String> takePaths() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        for (RecordedRequest r = server.takeRequest(0, TimeUnit.SECONDS); r != null; r = server.takeRequest(0, TimeUnit.SECONDS)) {
            paths.add(r.getPath());
        }
        return paths;
    }

    /** Answers one request as Jenkins would. */
    MockResponse answer(RecordedRequest request) {
        if (!credentials.equals(request.getHeader("Authorization"))) {
            return new MockResponse().setResponseCode(401).setHeader("WWW-Authenticate", "Basic realm=\"Jenkins\"");
        }
        String path = dataPath(request.getPath());
        String method = request.getMethod();

        if (method.equals("POST") && (path.endsWith("/build") || path.endsWith("/buildWithParameters"))) {
            record(request);
            return new MockResponse().setResponseCode(201)
                    .setHeader("Location", "http://" + getHostAndPort() + "/queue/item/" + nextQueueId.getAndIncrement() + "/");
        }
        if (path.endsWith("/stop") || path.endsWith("/queue/cancelItem")) {
            record(request);
            return new MockResponse();
        }
        if (!method.equals("GET") && !method.equals("HEAD")) {
            return new MockResponse().setResponseCode(404);
        }

        File file = new File(dataDir, path);
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }

        MockResponse response = new MockResponse();
        if (path.endsWith(".json")) {
            String json = new String(bytes, StandardCharsets.UTF_8).replace("${JENKINS_URL}", "http://" + getHostAndPort());
            bytes = json.getBytes(StandardCharsets.UTF_8);
            response.setHeader("Content-Type", "application/json;charset=utf-8");
        } else if (path.contains("/logText/")) {
            // Progressive console output: the text from ?start=N on; X-Text-Size is where the next
            // call would start.
            int total = bytes.length;
            String start = queryParameter(request.getPath(), "start");
            int offset = start == null ? 0 : Math.min(Integer.parseInt(start), total);
            bytes = Arrays.copyOfRange(bytes, offset, total);
            response.setHeader("Content-Type", path.endsWith("Html") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8");
            response.setHeader("X-Text-Size", total);
            // X-More-Data is always false here, so a client reading the console never sees more
            // text arrive, unlike Jenkins, which sends X-More-Data: true while the build is still
            // writing its log.
            response.setHeader("X-More-Data", "false");
        } else {
            response.setHeader("Content-Type", "application/octet-stream");
        }

        if (method.equals("HEAD")) {
            return response.setBody(new Buffer()).setHeader("Content-Length", bytes.length);
        }
        return response.setBody(new Buffer().write(bytes));
    }

    private void record(RecordedRequest request) {
        synchronized (received) {
            received.add(request);
        }
    }

    /**
     * The data file's path for a request path: "/view/All/job/a//5/api/json?tree=x" gives
     * "/job/a/5/api.json", "/api/json" gives "/api.json".
     */
    static String dataPath(String requestPath) {
        String path = requestPath;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        path = path.replaceAll("/+", "/");
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.startsWith("/view/")) {
            int next = path.indexOf('/', "/view/".length());
            path = next < 0 ? "" : path.substring(next);
        }
        if (path.endsWith("/api/json")) {
            path = path.substring(0, path.length() - "/api/json".length()) + "/api.json";
        }
        return path;
    }

    private static String queryParameter(String requestPath, String name) {
        int query = requestPath.indexOf('?');
        if (query >= 0) {
            for (String pair : requestPath.substring(query + 1).split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
