// Stand-in for the app's backend (over HTTPS too, for its base URL and Google's geocoding service), which can't be had here.
// One small HTTP/1.1 server: the app's JVM reaches it as its HTTP(S) proxy, and it serves every request by its path.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class Server {
    // The hosts that the app reaches over HTTPS: Google's geocoding and the app's base-URL hosts.
    private static final List<String> TLS_HOSTS = Arrays.asList("maps.googleapis.com", "api.example", "service.example");
    public static final String TRUST_PASSWORD = "standin";
    public final String host;
    public final int port;
    public final File trustStore;
    private final ServerSocket serverSocket;
    private final SSLSocketFactory tls;

    // Every endpoint area registers its endpoints here.
    private static void registerAreas() {
        Api.on("service/base_url", req -> {
            JsonObject answer = Store.data("base_url").deepCopy();
            answer.remove("_comment");
            return answer;
        });
        Api.on("standin/reset", req -> {
            Store.reset();
            return req.ok("Data reset to the seed", new JsonObject());
        });
        Accounts.register();
        Catalog.register();
        Places.register();
        Requests.register();
        Staff.register();
        Shop.register();
    }

    private Server(int port) throws Exception {
        File dir = tlsFiles();
        trustStore = new File(dir, "trust.jks");
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(dir, "server.jks"))) {
            keys.load(in, TRUST_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, TRUST_PASSWORD.toCharArray());
        SSLContext context;
        try {
            // Where Conscrypt is present (as under Robolectric) it serves the TLS: the JDK's own TLS breaks
            // once Conscrypt is the first security provider.
            context = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance());
        } catch (ReflectiveOperationException | LinkageError e) {
            context = SSLContext.getInstance("TLS", "SunJSSE");
        }
        context.init(keyManagers.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        host = serverSocket.getInetAddress().getHostAddress();
        this.port = serverSocket.getLocalPort();
    }

    public static Server start(int port) throws Exception {
        registerAreas();
        final Server server = new Server(port);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    final Socket socket = server.serverSocket.accept();
                    Thread connection = new Thread(() -> server.serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in backend");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend on " + server.host + ":" + server.port + ". Start the app's JVM with:");
        System.out.println("-Dhttp.proxyHost=" + server.host + " -Dhttp.proxyPort=" + server.port
                + " -Dhttps.proxyHost=" + server.host + " -Dhttps.proxyPort=" + server.port
                + " -Djavax.net.ssl.trustStore=" + server.trustStore.getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + TRUST_PASSWORD + " -Djavax.net.ssl.trustStoreType=JKS");
        Thread.currentThread().join();
    }

    private void serve(Socket socket) {
        try (Socket open = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(open.getInputStream()));
            OutputStream out = new BufferedOutputStream(open.getOutputStream());
            for (String line; (line = readLine(in)) != null; ) {
                String[] request = line.split(" ");
                if (request.length != 3) continue;
                Map<String, String> headers = new HashMap<>();
                for (String header; (header = readLine(in)) != null && !header.isEmpty(); ) {
                    int colon = header.indexOf(':');
                    if (colon > 0) headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
                }
                if (request[0].equals("CONNECT")) {
                    String tlsHost = request[1].replaceAll(":443$", "");
                    if (!request[1].endsWith(":443") || !TLS_HOSTS.contains(tlsHost)) {
                        write(out, 502, "text/plain", ("Only " + TLS_HOSTS + " are served").getBytes(StandardCharsets.UTF_8), true);
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket secure = (SSLSocket) tls.createSocket(open, tlsHost, 443, true);
                    secure.setUseClientMode(false);
                    serve(secure);
                    return;
                }
                byte[] body = readBody(in, headers);
                String connection = headers.containsKey("connection") ? headers.get("connection") : "";
                boolean close = connection.equalsIgnoreCase("close")
                        || request[request.length - 1].equals("HTTP/1.0") && !connection.equalsIgnoreCase("keep-alive");
                answer(out, request[1], headers, body, close);
                if (close) return;
            }
        } catch (IOException e) {
            // the peer went away
        }
    }

    private void answer(OutputStream out, String target, Map<String, String> headers, byte[] body, boolean close) throws IOException {
        if (target.contains("://")) {
            int slash = target.indexOf('/', target.indexOf("://") + 3);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        Map<String, String> form = new HashMap<>();
        Map<String, Api.Part> files = new HashMap<>();
        int question = target.indexOf('?');
        if (question >= 0) {
            readQuery(target.substring(question + 1), form);
            target = target.substring(0, question);
        }
        String path = URLDecoder.decode(target.replace("+", "%2B"), "UTF-8").replaceAll("/{2,}", "/");
        String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
        if (type.startsWith("multipart/form-data")) {
            readMultipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), form, files);
        } else if (type.contains("json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                form.put(field.getKey(), field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : field.getValue().toString());
            }
        } else if (body.length > 0) {
            readQuery(new String(body, StandardCharsets.ISO_8859_1), form);
        }
        String authorization = headers.get("authorization");
        String token = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7) ? authorization.substring(7).trim() : "";
        Api.Handler handler = Api.find(path.startsWith("/api/") ? path.substring(5) : path.substring(1));
        if (handler != null) {
            JsonObject result;
            synchronized (Store.class) {
                Api.Req req = new Api.Req(form, files, token.isEmpty() ? null : token);
                try {
                    result = handler.handle(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = req.fail("Server error: " + e);
                }
                body = result.toString().getBytes(StandardCharsets.UTF_8);
            }
            write(out, 200, "application/json; charset=utf-8", body, close);
            return;
        }
        byte[] image = path.contains("/uploads/") ? image(path.substring(path.lastIndexOf('/') + 1)) : null;
        if (image != null) {
            write(out, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image, close);
        } else {
            write(out, 404, "application/json; charset=utf-8", ("{\"success\":false,\"message\":\"Not found: " + path.replace("\"", "") + "\",\"result\":{}}").getBytes(StandardCharsets.UTF_8), close);
        }
    }

    // An uploaded file, else a seed image of /backend/images/.
    private static byte[] image(String name) throws IOException {
        File uploaded = name.isEmpty() ? null : Store.uploaded(name);
        if (uploaded != null) return Files.readAllBytes(uploaded.toPath());
        InputStream in = name.isEmpty() ? null : Server.class.getResourceAsStream("/backend/images/" + name);
        return in == null ? null : readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream open = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = open.read(buffer)) > 0; ) bytes.write(buffer, 0, read);
            return bytes.toByteArray();
        }
    }

    private static void write(OutputStream out, int status, String type, byte[] body, boolean close) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Gateway")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') line.write(b);
        if (b < 0 && line.size() == 0) return null;
        return line.toString("ISO-8859-1").replaceAll("\r$", "");
    }

    private static byte[] readBody(DataInputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                byte[] chunk = new byte[size];
                in.readFully(chunk);
                body.write(chunk);
            }
            for (String trailer; (trailer = readLine(in)) != null && !trailer.isEmpty(); ) {
                // trailers are not used
            }
            return body.toByteArray();
        }
        byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
        in.readFully(body);
        return body;
    }

    private static void readQuery(String query, Map<String, String> form) throws IOException {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void readMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, Api.Part> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        if (at < 0) return;
        at += delimiter.length - 2;
        while (at + 1 < body.length && !(body[at] == '-' && body[at + 1] == '-')) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at + 2);
            int end = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (end < 0) return;
            String head = new String(body, at + 2, headEnd - at - 2, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null && fileName != null) {
                files.put(name, new Api.Part(fileName, content));
            } else if (name != null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = end + delimiter.length;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher matcher = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // The key pair for the TLS hosts and a trust store holding only its certificate, made once with keytool.
    private static File tlsFiles() throws Exception {
        File target = new File("target");
        File dir = new File(target.isDirectory() ? target : new File(System.getProperty("java.io.tmpdir")), "standin-tls");
        if (new File(dir, "trust.jks").isFile()) return dir;
        File work = Files.createTempDirectory(dir.getParentFile().toPath(), "standin-tls").toFile();
        keytool("-genkeypair", "-alias", "maps", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + TLS_HOSTS.get(0), "-ext", "SAN=dns:" + String.join(",dns:", TLS_HOSTS), "-keystore", new File(work, "server.jks").getPath(),
                "-storetype", "JKS", "-storepass", TRUST_PASSWORD, "-keypass", TRUST_PASSWORD);
        keytool("-exportcert", "-alias", "maps", "-keystore", new File(work, "server.jks").getPath(), "-storepass", TRUST_PASSWORD,
                "-file", new File(work, "maps.cer").getPath());
        keytool("-importcert", "-noprompt", "-alias", "maps", "-file", new File(work, "maps.cer").getPath(),
                "-keystore", new File(work, "trust.jks").getPath(), "-storetype", "JKS", "-storepass", TRUST_PASSWORD);
        if (!work.renameTo(dir) && !new File(dir, "trust.jks").isFile()) throw new IOException("cannot make " + dir);
        return dir;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
    }
}
