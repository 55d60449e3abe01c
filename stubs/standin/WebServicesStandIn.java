// Stand-in for the web services the app calls: the radio-browser.info API (de1/all.api), the radio
// streams, station playlists (.m3u/.pls) and icons it lists, last.fm (track.getinfo,
// artist.getinfo), MusicBrainz (release-group search), the Cover Art Archive and chartlyrics
// (SearchLyricDirect). It serves them from 127.0.0.1 with answers worked out from catalogue.json
// beside this file. install() routes requests for those host names (http and https) to it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class WebServicesStandIn {

    // "host=port host=port": kept in a system property so the handlers installed once per JVM
    // (URL.setURLStreamHandlerFactory) find the running server whatever class loader made it.
    private static final String ROUTES = "standin.webservices.routes";
    private static final String INSTALLED = "standin.webservices.installed";
    private static final String[] API_HOSTS = {"de1.api.radio-browser.info", "all.api.radio-browser.info",
            "ws.audioscrobbler.com", "www.musicbrainz.org", "coverartarchive.org", "api.chartlyrics.com"};
    // ICY servers send the interval header in lower case, as the stream reader looks it up.
    private static final int META_INTERVAL = 8192;

    private static WebServicesStandIn running;

    private final JSONObject catalogue;
    private final List<JSONObject> stations = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "web-services-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final HttpServer server;
    // The streams are served on a plain socket: com.sun.net.httpserver rewrites header names
    // ("Icy-metaint"), and the JDK's HttpURLConnection header map is case-sensitive.
    private final ServerSocket streamSocket;
    private final byte[] audio = silentMp3(77);
    private int streamCount;

    private WebServicesStandIn() throws IOException {
        try {
            catalogue = new JSONObject(readCatalogue());
        } catch (JSONException e) {
            throw new IOException("bad catalogue.json", e);
        }
        JSONArray list = catalogue.optJSONArray("stations");
        for (int i = 0; i < list.length(); i++) {
            stations.add(list.optJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", "internal error");
            }
        });
        server.setExecutor(pool);
        streamSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the stand-in (or returns the one already running) and publishes its routes. */
    public static synchronized WebServicesStandIn start() throws IOException {
        if (running == null) {
            WebServicesStandIn standIn = new WebServicesStandIn();
            try {
                // from a daemon pool thread, so the server's dispatcher thread is a daemon too
                // and does not keep the JVM alive
                standIn.pool.submit(standIn.server::start).get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IOException(e);
            }
            standIn.pool.execute(standIn::acceptStreams);
            Map<String, Integer> routes = new LinkedHashMap<>();
            for (String host : API_HOSTS) {
                routes.put(host, standIn.getPort());
            }
            routes.put(standIn.catalogue.optString("imageHost"), standIn.getPort());
            for (JSONObject station : standIn.stations) {
                routes.put(new URL(station.optString("url")).getHost(), standIn.streamSocket.getLocalPort());
                routes.put(new URL(station.optString("url_resolved")).getHost(), standIn.streamSocket.getLocalPort());
            }
            StringBuilder published = new StringBuilder();
            routes.forEach((host, port) -> published.append(host).append('=').append(port).append(' '));
            System.setProperty(ROUTES, published.toString());
            running = standIn;
        }
        return running;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        System.clearProperty(ROUTES);
        server.stop(0);
        try {
            streamSocket.close();
        } catch (IOException ignore) {
        }
        pool.shutdownNow();
        synchronized (WebServicesStandIn.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /**
     * Sets, once per JVM, a URL stream handler factory whose http and https handlers send requests
     * for the served host names to http://127.0.0.1:port/host/path?query while the stand-in runs,
     * and leave every other URL to the JDK's own handlers.
     */
    public static synchronized void install() throws IOException {
        if (System.getProperty(INSTALLED) != null) {
            return;
        }
        // URLs made before the factory is set keep the JDK handlers; a URL built against one of
        // them with the same protocol inherits its handler.
        URL http = new URL("http://127.0.0.1/");
        URL https = new URL("https://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new Router(http, http)
                : "https".equals(protocol) ? new Router(https, http) : null);
        System.setProperty(INSTALLED, "true");
    }

    private static final class Router extends URLStreamHandler {
        private final URL base;
        private final URL local;

        Router(URL base, URL local) {
            this.base = base;
            this.local = local;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return target(url).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return target(url).openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return base.getDefaultPort();
        }

        private URL target(URL url) throws IOException {
            String host = url.getHost().toLowerCase();
            for (String route : System.getProperty(ROUTES, "").split(" ")) {
                if (route.startsWith(host + "=")) {
                    return new URL(local, "http://127.0.0.1:" + route.substring(host.length() + 1) + "/" + host
                            + escape(url.getFile()));
                }
            }
            return new URL(base, url.toExternalForm());
        }
    }

    /** Percent-encodes what may not stand in a request line, as Android's HTTP client does. */
    private static String escape(String file) {
        StringBuilder escaped = new StringBuilder();
        for (byte b : file.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                escaped.append((char) c);
            } else {
                escaped.append(String.format("%%%02X", c));
            }
        }
        return escaped.toString();
    }

    private static String readCatalogue() throws IOException {
        try (InputStream in = WebServicesStandIn.class.getResourceAsStream("catalogue.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(new File("stubs/standin/catalogue.json").toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String rest = slash < 0 ? "" : path.substring(slash + 1);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        if (host.endsWith(".api.radio-browser.info") && rest.startsWith("json/")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer = radio(rest.substring(5), query, body);
            if (answer != null) {
                send(exchange, 200, "application/json", answer.toString());
                return;
            }
        } else if (host.equals("ws.audioscrobbler.com") && rest.equals("2.0/")) {
            boolean json = "json".equals(query.get("format"));
            send(exchange, 200, json ? "application/json" : "text/xml; charset=utf-8", lastFm(query, json));
            return;
        } else if (host.equals("www.musicbrainz.org") && rest.equals("ws/2/release-group")) {
            send(exchange, 200, "application/xml; charset=UTF-8", releaseGroups(query.getOrDefault("query", "")));
            return;
        } else if (host.equals("coverartarchive.org") && rest.matches("release-group/[^/]+/front(-\\d+)?")) {
            String[] parts = rest.split("/");
            JSONObject album = find("albums", "mbid", parts[1]);
            if (album != null) {
                // A plain front gives a 500-pixel square and front-N a square of any N, sent
                // straight back as PNG, whereas the Cover Art Archive answers with a redirect to a
                // JPEG, at its original size for front and only at 250, 500 or 1200 pixels
                // otherwise.
                int size = parts[2].contains("-") ? Integer.parseInt(parts[2].substring(6)) : 500;
                send(exchange, 200, "image/png", png(size, album.optString("color")));
                return;
            }
        } else if (host.equals("api.chartlyrics.com") && rest.equals("apiv1.asmx/SearchLyricDirect")) {
            send(exchange, 200, "text/xml; charset=utf-8", lyric(query.get("artist"), query.get("song")));
            return;
        } else if (host.equals(catalogue.optString("imageHost")) && rest.matches("\\d+/[0-9a-fA-F]{6}\\.png")) {
            send(exchange, 200, "image/png", png(Integer.parseInt(rest.substring(0, rest.indexOf('/'))),
                    rest.substring(rest.indexOf('/') + 1, rest.indexOf('.'))));
            return;
        }
        send(exchange, 404, "text/plain", "not found");
    }

    private static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // radio-browser.info

    private synchronized Object radio(String call, Map<String, String> query, String body) throws JSONException {
        String[] parts = call.split("/", 3);
        List<JSONObject> found = new ArrayList<>();
        if (parts.length == 3 && call.startsWith("stations/topvote/")) {
            found.addAll(stations);
            found.sort(Comparator.comparingInt((JSONObject station) -> station.optInt("votes")).reversed());
            query.put("limit", parts[2]);
        } else if (parts.length == 3 && (call.startsWith("stations/byname/") || call.startsWith("stations/bytag/"))) {
            String field = parts[1].equals("byname") ? "name" : "tags";
            for (JSONObject station : stations) {
                if (station.optString(field).toLowerCase().contains(parts[2].toLowerCase())) {
                    found.add(station);
                }
            }
        } else if (call.equals("stations/byuuid")) {
            // A non-empty body is read only as JSON, and the uuids query parameter is then
            // ignored, whereas the radio-browser API also takes its parameters as a form-encoded
            // body.
            String uuids = body.isEmpty() ? query.getOrDefault("uuids", "") : new JSONObject(body).optString("uuids");
            for (String uuid : uuids.split(",")) {
                JSONObject station = station(uuid.trim());
                if (station != null) {
                    found.add(station);
                }
            }
        } else if (parts.length == 2 && (parts[0].equals("url") || parts[0].equals("vote"))) {
            JSONObject station = station(parts[1]);
            JSONObject answer = new JSONObject().put("ok", station != null);
            if (station == null) {
                return answer.put("message", "could not find station");
            }
            // Every vote is counted, whereas radio-browser counts only one vote per station from
            // the same address in ten minutes.
            if (parts[0].equals("vote")) {
                station.put("votes", station.optInt("votes") + 1);
                return answer.put("message", "voted for station successfully");
            }
            station.put("clickcount", station.optInt("clickcount") + 1);
            return answer.put("message", "retrieved station url").put("stationuuid", parts[1])
                    .put("name", station.optString("name")).put("url", station.optString("url_resolved"));
        } else {
            return null;
        }
        // Of the list options only order=name and limit take effect here; radio-browser also takes
        // offset, reverse, hidebroken and other sort orders, which are ignored.
        if ("name".equals(query.get("order"))) {
            found.sort(Comparator.comparing((JSONObject station) -> station.optString("name").toLowerCase()));
        }
        JSONArray answer = new JSONArray();
        int limit = Integer.parseInt(query.getOrDefault("limit", "100000"));
        for (int i = 0; i < found.size() && i < limit; i++) {
            answer.put(found.get(i));
        }
        return answer;
    }

    private JSONObject station(String uuid) {
        for (JSONObject station : stations) {
            if (station.optString("stationuuid").equals(uuid)) {
                return station;
            }
        }
        return null;
    }

    // last.fm, MusicBrainz, chartlyrics

    private String lastFm(Map<String, String> query, boolean json) throws JSONException {
        // No api_key is checked, whereas last.fm refuses a call that lacks a valid one.
        String method = query.getOrDefault("method", "");
        String artist = query.getOrDefault("artist", "");
        // A found track is always answered in XML, even when format=json asks for JSON, where
        // last.fm would answer in JSON; only its errors follow the format. It carries only name,
        // artist and album, without last.fm's other track fields such as duration and listeners.
        if (method.equals("track.getinfo")) {
            for (JSONObject track : list("tracks")) {
                if (matches(track.optString("title"), query.getOrDefault("track", "")) && matches(track.optString("artist"), artist)) {
                    JSONObject album = find("albums", "name", track.optString("album"));
                    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lfm status=\"ok\">\n<track>\n")
                            .append("<name>").append(escapeXml(track.optString("title"))).append("</name>\n")
                            .append("<artist><name>").append(escapeXml(track.optString("artist"))).append("</name></artist>\n");
                    if (album != null) {
                        xml.append("<album position=\"1\">\n<artist>").append(escapeXml(album.optString("artist")))
                                .append("</artist>\n<title>").append(escapeXml(album.optString("name")))
                                .append("</title>\n<mbid>").append(album.optString("mbid")).append("</mbid>\n");
                        for (String[] size : imageSizes(album.optString("color"))) {
                            xml.append("<image size=\"").append(size[0]).append("\">").append(size[1]).append("</image>\n");
                        }
                        xml.append("</album>\n");
                    }
                    return xml.append("</track>\n</lfm>\n").toString();
                }
            }
            return lastFmError(6, "Track not found", json);
        } else if (method.equals("artist.getinfo")) {
            // A found artist is always answered in JSON, even without format=json, where last.fm
            // would answer in XML; it holds only name, images and bio, without the stats, similar
            // artists and tags that last.fm adds.
            for (JSONObject found : list("artists")) {
                if (matches(found.optString("name"), artist)) {
                    JSONArray images = new JSONArray();
                    for (String[] size : imageSizes(found.optString("color"))) {
                        images.put(new JSONObject().put("#text", size[1]).put("size", size[0]));
                    }
                    JSONObject bio = new JSONObject().put("summary", found.optString("bio")).put("content", found.optString("bio"));
                    return new JSONObject().put("artist", new JSONObject().put("name", found.optString("name"))
                            .put("image", images).put("bio", bio)).toString();
                }
            }
            return lastFmError(6, "The artist you supplied could not be found", json);
        }
        return lastFmError(3, "Invalid Method - No method with that name in this package", json);
    }

    private static String lastFmError(int code, String message, boolean json) throws JSONException {
        return json ? new JSONObject().put("error", code).put("message", message).toString()
                : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lfm status=\"failed\">\n<error code=\"" + code + "\">"
                + message + "</error>\n</lfm>\n";
    }

    private List<String[]> imageSizes(String color) {
        String base = "https://" + catalogue.optString("imageHost") + "/";
        List<String[]> sizes = new ArrayList<>();
        sizes.add(new String[]{"small", base + "34/" + color + ".png"});
        sizes.add(new String[]{"medium", base + "64/" + color + ".png"});
        sizes.add(new String[]{"large", base + "174/" + color + ".png"});
        sizes.add(new String[]{"extralarge", base + "300/" + color + ".png"});
        return sizes;
    }

    /** A Lucene query like "album AND artist:name": every part must match. */
    private String releaseGroups(String search) {
        StringBuilder groups = new StringBuilder();
        int count = 0;
        for (JSONObject album : list("albums")) {
            boolean all = true;
            // Unlike a MusicBrainz search, each part matches as a case-free substring of letters
            // and digits; a prefix other than artist: stays in the term, and every match is listed
            // with no score and no limit or offset. For example, Night Songs AND artist:"The Owls"
            // needs "nightsongs" in the album name and "theowls" in its artist.
            for (String part : search.split(" AND ")) {
                String term = part.startsWith("artist:") ? part.substring(7) : part;
                all &= matches(album.optString(part.startsWith("artist:") ? "artist" : "name"), term.replace("\"", ""));
            }
            if (all) {
                count++;
                groups.append("<release-group id=\"").append(album.optString("mbid")).append("\" type=\"Album\"><title>")
                        .append(escapeXml(album.optString("name"))).append("</title><primary-type>Album</primary-type>")
                        .append("<artist-credit><name-credit><artist><name>").append(escapeXml(album.optString("artist")))
                        .append("</name></artist></name-credit></artist-credit></release-group>");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<metadata xmlns=\"http://musicbrainz.org/ns/mmd-2.0#\"><release-group-list count=\"" + count
                + "\" offset=\"0\">" + groups + "</release-group-list></metadata>";
    }

    /** chartlyrics answers a miss with the same document, its elements empty. */
    private String lyric(String artist, String song) {
        List<JSONObject> tracks = list("tracks");
        String[] values = {"0", "", "", "", ""};
        for (int i = 0; i < tracks.size(); i++) {
            JSONObject track = tracks.get(i);
            if (track.has("lyrics") && matches(track.optString("artist"), artist == null ? "" : artist)
                    && matches(track.optString("title"), song == null ? "" : song)) {
                values = new String[]{"" + (i + 1), track.optString("title"), track.optString("artist"),
                        "http://www.chartlyrics.com/" + normalise(track.optString("artist")) + "/"
                                + normalise(track.optString("title")) + ".aspx", track.optString("lyrics")};
                break;
            }
        }
        // The answer holds only these elements and TrackId, whereas chartlyrics also sends others
        // such as LyricChecksum and LyricRank.
        String[] names = {"LyricId", "LyricSong", "LyricArtist", "LyricUrl", "Lyric"};
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<GetLyricResult ")
                .append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://api.chartlyrics.com/\">\n")
                .append("  <TrackId>0</TrackId>\n");
        for (int i = 0; i < names.length; i++) {
            xml.append("  ").append(values[i].isEmpty() ? "<" + names[i] + " />"
                    : "<" + names[i] + ">" + escapeXml(values[i]) + "</" + names[i] + ">").append('\n');
        }
        return xml.append("</GetLyricResult>\n").toString();
    }

    private List<JSONObject> list(String name) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = catalogue.optJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    private JSONObject find(String list, String key, String value) {
        for (JSONObject item : list(list)) {
            if (item.optString(key).equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    /** Case-insensitive contains on letters and digits only; an empty query matches nothing. */
    private static boolean matches(String value, String query) {
        String wanted = normalise(query);
        return !wanted.isEmpty() && normalise(value).contains(wanted);
    }

    private static String normalise(String text) {
        return text.toLowerCase().replaceAll("[^\\p{L}\\p{N}]", "");
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] png(int size, String color) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode("#" + color).getRGB();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // a lighter diagonal band, so the picture is not one flat colour
                image.setRGB(x, y, Math.abs(x - y) < size / 8 ? new Color(rgb).brighter().getRGB() : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // radio streams

    private void acceptStreams() {
        while (!streamSocket.isClosed()) {
            try {
                Socket socket = streamSocket.accept();
                pool.execute(() -> serveStream(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request per connection: a station's playlist, or its stream with ICY metadata. */
    private void serveStream(Socket socket) {
        try (Socket client = socket; OutputStream out = client.getOutputStream()) {
            InputStream in = client.getInputStream();
            List<String> lines = new ArrayList<>();
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c == '\n') {
                    if (line.toString().trim().isEmpty()) {
                        break;
                    }
                    lines.add(line.toString().trim());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            String target = lines.isEmpty() ? "" : lines.get(0).split(" ")[1].substring(1);
            boolean wantsMeta = lines.stream().anyMatch(header -> header.toLowerCase().replace(" ", "").equals("icy-metadata:1"));
            boolean playlist = target.endsWith(".m3u") || target.endsWith(".pls");
            JSONObject playlistOf = null;
            JSONObject streamOf = null;
            for (JSONObject station : stations) {
                if (target.equals(station.optString(playlist ? "url" : "url_resolved").replaceFirst("^https?://", ""))) {
                    playlistOf = playlist ? station : null;
                    streamOf = playlist ? null : station;
                }
            }
            if (playlistOf != null) {
                String name = playlistOf.optString("name");
                String stream = playlistOf.optString("url_resolved");
                String text = target.endsWith(".pls")
                        ? "[playlist]\nNumberOfEntries=1\nFile1=" + stream + "\nTitle1=" + name + "\nLength1=-1\nVersion=2\n"
                        : "#EXTM3U\n#EXTINF:-1," + name + "\n" + stream + "\n";
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (target.endsWith(".pls") ? "audio/x-scpls" : "audio/x-mpegurl")
                        + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
            } else if (streamOf != null) {
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + streamOf.optString("name")
                        + "\r\nicy-genre: " + streamOf.optString("tags") + "\r\nicy-br: " + streamOf.optInt("bitrate")
                        + (wantsMeta ? "\r\nicy-metaint: " + META_INTERVAL : "") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                byte[] meta = wantsMeta ? metadataBlock() : null;
                // The stream ends after its 77 silent frames and the connection closes, whereas a
                // radio station keeps sending. At 417 bytes and 1152 samples a frame, the 77
                // frames make 32109 bytes, about two seconds, with metadata after the three full
                // 8192-byte spans.
                for (int offset = 0; offset < audio.length; offset += META_INTERVAL) {
                    out.write(audio, offset, Math.min(META_INTERVAL, audio.length - offset));
                    if (meta != null && offset + META_INTERVAL <= audio.length) {
                        out.write(meta);
                    }
                }
            } else {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignore) {
            // the client hung up, as the metadata reader does after the first block
        }
    }

    /** The now-playing block: the next catalogue track and its album cover, in 16-byte units. */
    private byte[] metadataBlock() {
        List<JSONObject> tracks = list("tracks");
        JSONObject track;
        synchronized (this) {
            track = tracks.get(streamCount++ % tracks.size());
        }
        JSONObject album = find("albums", "name", track.optString("album"));
        String text = "StreamTitle='" + track.optString("artist") + " - " + track.optString("title") + "';"
                + (album == null ? "" : "StreamUrl='" + imageSizes(album.optString("color")).get(3)[1] + "';");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // at least two zero bytes of padding: the app's reader drops the block's last two bytes
        byte[] block = new byte[1 + (bytes.length + 2 + 15) / 16 * 16];
        block[0] = (byte) ((block.length - 1) / 16);
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    /** MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, with empty side information: silence. */
    private static byte[] silentMp3(int frames) {
        byte[] audio = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            audio[i * 417] = (byte) 0xFF;
            audio[i * 417 + 1] = (byte) 0xFB;
            audio[i * 417 + 2] = (byte) 0x90;
            audio[i * 417 + 3] = (byte) 0xC0;
        }
        return audio;
    }
}
