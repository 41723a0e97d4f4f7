/*
 * Stand-in for the station's servers, which can't be reached here. It serves the data in
 * stubs/server/station.json on the host names that the app calls (the hosts file beside it maps
 * them to 127.0.0.1; trust.jks holds the certificate of server.jks) and computes each answer from
 * the request: pages of posts, a post's body and related posts, the weekly schedule and the
 * program on air, post images, and the push-click report. A test can take one path down (the
 * system property standin.down) or take the station off the air (standin.offair).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StationServer implements HttpHandler {
    static final int PAGE_SIZE = 10;
    static final String DIR = "stubs/server/";

    final List<Map<String, String>> posts = new ArrayList<>();
    final List<Map<String, String>> programs = new ArrayList<>();
    final Map<String, Integer> clicks = new HashMap<>();

    /** Starts the servers once per JVM (a system property marks it), whichever class loader asks. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.started") != null) return;
        StationServer station = new StationServer();
        InetAddress local = InetAddress.getByName("127.0.0.1");

        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(DIR + "server.jks")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", station);
        https.start();

        HttpServer push = HttpServer.create(new InetSocketAddress(local, 60090), 0);
        push.createContext("/api/clicked", station);
        push.start();
        System.setProperty("standin.started", "true");
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    @SuppressWarnings("unchecked")
    StationServer() throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(DIR + "station.json"), StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, String>>> data = new Gson().fromJson(in, Map.class);
            posts.addAll(data.get("posts"));
            programs.addAll(data.get("programacion"));
        }
        // Newest first
        posts.sort(Comparator.comparing((Map<String, String> p) -> p.get("date")).reversed());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(readBody(exchange.getRequestBody())));
        try {
            if (path.equals(System.getProperty("standin.down"))) {
                send(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.equals("/apps/principal.php")) {
                int page = Integer.parseInt(form.get("pagina"));
                int from = Math.min((page - 1) * PAGE_SIZE, posts.size());
                json(exchange, withoutBody(posts.subList(from, Math.min(from + PAGE_SIZE, posts.size()))));
            } else if (path.equals("/apps/post_id.php")) {
                Map<String, String> post = post(form.get("id"));
                String html = "<html><body><h1>" + post.get("title") + "</h1>" + post.get("body") + "</body></html>";
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/apps/relacionados.php")) {
                json(exchange, related(post(form.get("id"))));
            } else if (path.equals("/apps/post_id_push.php")) {
                json(exchange, withoutBody(Collections.singletonList(post(form.get("id")))).get(0));
            } else if (path.equals("/apps/programacion.php")) {
                json(exchange, day(Integer.parseInt(form.get("week_day"))));
            } else if (path.equals("/apps/programacion_actual.php")) {
                json(exchange, onAir());
            } else if (path.equals("/api/clicked")) {
                String id = form.get("notification_id");
                JsonObject answer = new JsonObject();
                answer.addProperty("notification_id", id);
                synchronized (clicks) {
                    clicks.merge(id, 1, Integer::sum);
                    answer.addProperty("clicks", clicks.get(id));
                }
                json(exchange, answer);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    Map<String, String> post(String id) {
        for (Map<String, String> post : posts) if (post.get("id").equals(id)) return post;
        throw new IllegalArgumentException("no post " + id);
    }

    /** Up to three other posts, those of the same category first. */
    List<Map<String, String>> related(Map<String, String> post) {
        List<Map<String, String>> others = new ArrayList<>(posts);
        others.remove(post);
        others.sort(Comparator.comparing((Map<String, String> p) -> !p.get("category").equals(post.get("category"))));
        return withoutBody(others.subList(0, Math.min(3, others.size())));
    }

    static List<Map<String, String>> withoutBody(List<Map<String, String>> list) {
        List<Map<String, String>> copies = new ArrayList<>();
        for (Map<String, String> post : list) {
            Map<String, String> copy = new HashMap<>(post);
            copy.remove("body");
            copies.add(copy);
        }
        return copies;
    }

    /** The programs of a day (0 = Sunday), each with its day number and the time now as HHMM. */
    List<Map<String, String>> day(int dayNumber) {
        LocalDateTime time = LocalDateTime.now();
        String now = String.format("%02d%02d", time.getHour(), time.getMinute());
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> program : programs) {
            if (!program.get("dias").contains(String.valueOf(dayNumber))) continue;
            Map<String, String> slot = new HashMap<>(program);
            slot.remove("dias");
            slot.put("dianro", String.valueOf(dayNumber));
            slot.put("actual", now);
            list.add(slot);
        }
        list.sort(Comparator.comparing((Map<String, String> p) -> Integer.parseInt(p.get("horainicio"))));
        return list;
    }

    /** Today's program whose start is at or before now and whose end is after it. */
    List<Map<String, String>> onAir() {
        LocalDateTime now = LocalDateTime.now();
        int minute = now.getHour() * 60 + now.getMinute();
        List<Map<String, String>> list = new ArrayList<>();
        if (System.getProperty("standin.offair") != null) return list;
        for (Map<String, String> slot : day(now.getDayOfWeek().getValue() % 7)) {
            int start = Integer.parseInt(slot.get("horainicio")) * 60 + Integer.parseInt(slot.get("minutoinicio"));
            int end = Integer.parseInt(slot.get("horafin")) * 60 + Integer.parseInt(slot.get("minutofin"));
            if (start <= minute && minute < end) list.add(slot);
        }
        return list;
    }

    /** A small solid image whose colour follows the file name. */
    static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> parse(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) return fields;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    static void json(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
