/*
 * Runs the example web.xml and hello.jsp in an embedded Jetty at context /app, with the
 * controllers packed by AppJar into WEB-INF/lib. Real HTTP requests then check routing, views,
 * redirects, sessions, roles, uploads and singletons. start builds the app in a temporary
 * directory once for all tests. A new HttpClient with its own CookieManager acts as a fresh
 * browser, so session state is shared only between requests sent through the same client.
 */
package eriq.flamework.servlet;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eriq.flamework.testapp.AppJar;

import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FrontServlet in Jetty, on the example web app with the test controllers in its jar
 */
class FrontServletTest {
    static Server server;
    static String base;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // Relative path, so the tests must run from the project root where example/ lives.
        Path example = Path.of("example/src/main/webapp");
        Files.createDirectories(dir.resolve("WEB-INF/lib"));
        Files.copy(example.resolve("WEB-INF/web.xml"), dir.resolve("WEB-INF/web.xml"));
        Files.copy(example.resolve("hello.jsp"), dir.resolve("hello.jsp"));
        // The jar must be written before server.start deploys the directory.
        AppJar.write(dir.resolve("WEB-INF/lib/flamework-example-1.0.jar"));
        // Port 0 lets the system choose a free port, which is read back from the first connector
        // after start.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(new WebAppContext(dir.toString(), "/app"));
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app/";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static HttpClient newClient() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    static HttpResponse<String> send(HttpClient client, String method, String url) throws Exception {
        // The method is sent as given with no body, so one mapped URL can be tried with GET, POST,
        // PUT and DELETE.
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + url)).method(method, HttpRequest.BodyPublishers.noBody()).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    static JsonObject json(HttpClient client, String method, String url) throws Exception {
        return JsonParser.parseString(send(client, method, url).body()).getAsJsonObject();
    }

    @Test
    void scanRoutesAMappedUrlAndWritesItsModelRestAsJson() throws Exception {
        HttpResponse<String> response = send(newClient(), "GET", "plain.do");
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
        assertEquals("/app", JsonParser.parseString(response.body()).getAsJsonObject().get("contextPath").getAsString());
        // hidden.do is mapped in a class without the Controller annotation, so it must not be
        // routed.
        assertEquals(404, send(newClient(), "GET", "hidden.do").statusCode());
    }

    @Test
    void modelViewForwardsWithItsData() throws Exception {
        assertTrue(send(newClient(), "GET", "hello.do?name=Ada").body().contains("Hello Ada"));
    }

    @Test
    void modelRedirectGoesUnderTheContextPath() throws Exception {
        HttpResponse<String> response = send(newClient(), "GET", "login.do?role=admin");
        assertEquals(302, response.statusCode());
        assertTrue(response.headers().firstValue("Location").orElse("").endsWith("/app/admin.do"));
    }

    @Test
    void sessionIsSetRemovedAndInvalidated() throws Exception {
        HttpClient client = newClient();
        send(client, "GET", "login.do?role=admin");
        // Same client, so the session cookie set by login carries the role to admin.do.
        assertEquals("admin", json(client, "GET", "admin.do").get("role").getAsString());
        send(client, "GET", "logout.do");
        // Logout removes only the role, and the guarded page then refuses again.
        assertEquals(403, send(client, "GET", "admin.do").statusCode());
        send(client, "GET", "login.do?role=admin");
        send(client, "GET", "close.do");
        // Invalidating the whole session must drop the role as well.
        assertEquals(403, send(client, "GET", "admin.do").statusCode());
    }

    @Test
    void authenticateLetsOnlyListedRolesThrough() throws Exception {
        HttpClient client = newClient();
        HttpResponse<String> refused = send(client, "GET", "admin.do");
        assertEquals(403, refused.statusCode());
        // With no role in the session, the message prints the role as null.
        assertTrue(refused.body().contains("Erreur 1 : le role null"));
        send(client, "GET", "login.do?role=user");
        // A role not listed in the annotation is refused with its name in the message.
        assertTrue(send(client, "GET", "admin.do").body().contains("le role user n"));
        send(client, "GET", "login.do?role=admin");
        assertEquals("admin", json(client, "GET", "admin.do").get("role").getAsString());
    }

    static JsonObject upload(String content) throws Exception {
        // Hand-built multipart body with boundary b. It holds a non-ASCII text field and a file
        // part whose content keeps an inner CRLF, so the file must not be cut at a line break.
        String body = "--b\r\nContent-Disposition: form-data; name=\"comment\"\r\n\r\nété\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"flamework-test.txt\"\r\n\r\n" + content + "\r\n--b--\r\n";
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "upload.do"))
                .header("Content-Type", "multipart/form-data; boundary=b").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return JsonParser.parseString(newClient().send(request, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    @Test
    void uploadKeepsEachFileWholeAndTheTextField() throws Exception {
        JsonObject first = upload("line1\r\nline2");
        // A second upload with the same file name must leave the first saved file unchanged.
        upload("other");
        assertEquals("flamework-test.txt", first.get("name").getAsString());
        assertEquals("line1\r\nline2", Files.readString(Path.of(first.get("path").getAsString())));
        assertEquals("été", first.get("comment").getAsString());
        HttpResponse<String> failed = send(newClient(), "POST", "upload.do");
        assertEquals(500, failed.statusCode());
        // A POST with no file fails as 500 without the exception text in the body.
        assertFalse(failed.body().contains("Exception"));
    }

    @Test
    void singletonKeepsOneInstanceWhilePlainControllerGetsANewOne() throws Exception {
        HttpClient client = newClient();
        // Other tests may already have raised the singleton counter, so later values are checked
        // relative to this one.
        int first = json(client, "GET", "count.do").get("count").getAsInt();
        int i = 1;
        for (String method : new String[]{"POST", "PUT", "DELETE"}) {
            // i++ after use: POST expects first+1, PUT first+2 and DELETE first+3.
            assertEquals(first + i++, json(client, method, "count.do").get("count").getAsInt());
        }
        // A plain controller is created anew per request, so its count is always 1.
        assertEquals(1, json(client, "GET", "plain.do").get("count").getAsInt());
        assertEquals(1, json(client, "POST", "plain.do").get("count").getAsInt());
    }
}
