/*
 * Stand-in for the journal API (not the real service). Serves http://127.0.0.1:8089 for the tests and the launcher:
 * journal content, search, PDF links and files, full-text references, videos, covers, society and IP login,
 * all computed from the data in stubs/server/data. Also answers NTP (UDP 123) with the current time when it can bind.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;

public class StubServer {

    static final String BASE = "http://localhost:8089";

    private static boolean sStarted;
    private static final java.util.concurrent.atomic.AtomicBoolean sFailNext = new java.util.concurrent.atomic.AtomicBoolean();
    private static volatile String sClientAddress;

    private static Map<String, List<String[]>> sRows; // journals.txt and access.txt: first word -> the '|' fields of each line
    private static List<Map<String, List<String>>> sArticles; // articles.txt: key -> values (cite and video repeat)

    /**
     * Starts the stand-in once per JVM. When another process holds port 8089 (e.g. a second test run), it waits up to 30 s
     * for it; after that the other server is used, and setFailNext/setClientAddress have no effect on it.
     */
    public static synchronized void start() {
        if (sStarted) return;
        HttpServer http = null;
        try {
            load();
            for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(500)) {
                try {
                    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
                    break;
                } catch (BindException e) {
                    if (System.currentTimeMillis() < end) continue;
                    System.err.println("stand-in API: port 8089 is taken by another process; using that server");
                    break;
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("stand-in API could not start", e);
        }
        sStarted = true;
        if (http != null) {
            http.createContext("/", StubServer::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-api");
                t.setDaemon(true);
                return t;
            }));
            http.start();
        }
        startNtp();
    }

    public static void setFailNext(boolean fail) { sFailNext.set(fail); }

    public static void setClientAddress(String ip) { sClientAddress = ip; }

    // ---------------------------------------------------------------- data

    /** A file of stubs/server/data (on the test class path as stubdata/), or null. */
    private static byte[] data(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static List<String> lines(String... names) throws IOException {
        List<String> out = new ArrayList<>();
        for (String name : names)
            for (String l : new String(data(name), StandardCharsets.UTF_8).split("\n"))
                if (!l.startsWith("#")) out.add(l.trim());
        return out;
    }

    private static void load() throws IOException {
        sRows = new HashMap<>();
        for (String l : lines("journals.txt", "access.txt")) {
            String[] kv = l.split(" ", 2);
            if (kv.length == 2) sRows.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(kv[1].split("\\|", -1));
        }
        sArticles = new ArrayList<>();
        Map<String, List<String>> a = null;
        for (String l : lines("articles.txt")) {
            if (l.isEmpty()) { a = null; continue; }
            if (a == null) sArticles.add(a = new HashMap<>());
            String[] kv = l.split(" ", 2);
            a.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(kv.length > 1 ? kv[1] : "");
        }
    }

    private static List<String[]> rows(String kind) {
        return sRows.getOrDefault(kind, new ArrayList<>());
    }

    /** The row of this kind whose first field is id, or the first row when id is null; null when none. */
    private static String[] row(String kind, String id) {
        for (String[] r : rows(kind)) if (id == null || r[0].equals(id)) return r;
        return null;
    }

    private static String get(Map<String, List<String>> a, String key) {
        return all(a, key).isEmpty() ? "" : all(a, key).get(0);
    }

    private static List<String> all(Map<String, List<String>> a, String key) {
        return a.getOrDefault(key, new ArrayList<>());
    }

    /** "in" line parts: journal, volume (or "online"), issue. */
    private static String[] place(Map<String, List<String>> a) {
        String[] p = get(a, "in").split(" ");
        return new String[] { p[0], p.length > 2 ? p[1] : null, p.length > 2 ? p[2] : null };
    }

    private static Map<String, List<String>> article(String doi) {
        for (Map<String, List<String>> a : sArticles) if (get(a, "doi").equals(doi)) return a;
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (sFailNext.getAndSet(false)) {
                send(ex, 500, "text/plain", "stand-in: forced failure");
                return;
            }
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String rest = path.indexOf('/', 1) > 0 ? decode(path.substring(path.indexOf('/', 1) + 1)) : "";
            if (path.startsWith("/content/")) content(ex, rest, q);
            else if (path.equals("/metadata")) search(ex, q);
            else if (path.startsWith("/pdfurl/")) pdfUrl(ex, rest);
            else if (path.startsWith("/pdf/")) pdf(ex, rest, true);
            else if (path.startsWith("/ip/")) pdf(ex, rest, false);
            else if (path.startsWith("/fulltext/")) fulltext(ex, rest);
            else if (path.startsWith("/video/")) video(ex, rest);
            else if (path.startsWith("/cover/")) cover(ex, rest);
            else if (path.startsWith("/login/")) login(ex, rest);
            else if (path.equals("/ipauth")) ipAuth(ex);
            else notFound(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void xml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/html", html("Not found", "The stand-in API has nothing at " + ex.getRequestURI().getPath()));
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html>\n<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1><p>"
                + esc(text) + "</p></body></html>";
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), decode(pair.substring(eq + 1).replace('+', ' ')));
        }
        return m;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String el(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String caller(HttpExchange ex) {
        String ip = sClientAddress;
        return ip != null ? ip : ex.getRemoteAddress().getAddress().getHostAddress();
    }

    private static boolean insideInstitution(String ip) {
        long addr = ipv4(ip);
        if (addr < 0) return false;
        for (String[] r : rows("range")) {
            String[] p = r[0].split("/");
            int bits = Integer.parseInt(p[1]);
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            if ((addr & mask) == (ipv4(p[0]) & mask)) return true;
        }
        return false;
    }

    private static long ipv4(String ip) {
        if (ip == null || !ip.matches("(\\d{1,3}\\.){3}\\d{1,3}")) return -1;
        long v = 0;
        for (String s : ip.split("\\.")) v = (v << 8) | Integer.parseInt(s);
        return v;
    }

    // ---------------------------------------------------------------- /content

    private static void content(HttpExchange ex, String id, Map<String, String> q) throws IOException {
        String[] j = row("journal", id);
        if (j == null || !row("key", null)[0].equals(q.get("api_key"))) {
            send(ex, 200, "text/plain", "~error~");
            return;
        }
        // volume -> issues, both newest first
        TreeMap<Integer, List<String[]>> vols = new TreeMap<>((a, b) -> b - a);
        for (String[] i : rows("issue"))
            if (i[0].equals(id)) vols.computeIfAbsent(Integer.parseInt(i[1]), k -> new ArrayList<>()).add(i);
        int online = 0;
        for (Map<String, List<String>> a : sArticles)
            if (place(a)[0].equals(id) && place(a)[1] == null) online++;
        StringBuilder sb = new StringBuilder("<journal id=\"").append(esc(id)).append("\">");
        sb.append(el("title", j[1])).append(el("printIssn", j[3])).append(el("electronicIssn", j[4])).append(el("publisher", j[5]));
        if (!vols.isEmpty()) {
            sb.append(el("firstVolume", "" + vols.lastKey())).append(el("startYear", "" + year(vols.lastEntry().getValue(), false)))
                    .append(el("lastVolume", "" + vols.firstKey())).append(el("endYear", "" + year(vols.firstEntry().getValue(), true)));
        }
        sb.append(el("onlineFirstCount", "" + online));
        for (Map.Entry<Integer, List<String[]>> v : vols.entrySet()) {
            List<String[]> issues = v.getValue();
            issues.sort((a, b) -> Integer.compare(issueStart(b[2]), issueStart(a[2])));
            sb.append("<volume startId=\"").append(v.getKey()).append("\" endId=\"").append(v.getKey()).append("\">");
            for (String[] i : issues) {
                String[] ids = i[2].split("-");
                sb.append("<issue startId=\"").append(ids[0]).append("\" endId=\"").append(ids[ids.length - 1]).append("\" type=\"")
                        .append(esc(i[3])).append("\" month=\"").append(i[4]).append("\" year=\"").append(i[5]).append("\"/>");
            }
            sb.append("</volume>");
        }
        for (String[] c : rows("collection"))
            if (c[0].equals(id)) sb.append("<topicalCollection id=\"").append(esc(c[1])).append("\" title=\"").append(esc(c[2])).append("\"/>");
        xml(ex, sb.append("</journal>").toString());
    }

    private static int issueStart(String issue) {
        return Integer.parseInt(issue.split("-")[0]);
    }

    private static int year(List<String[]> issues, boolean max) {
        return issues.stream().mapToInt(i -> Integer.parseInt(i[5])).reduce(max ? Math::max : Math::min).getAsInt();
    }

    // ---------------------------------------------------------------- /metadata

    /** Splits the decoded q on spaces; a double-quoted part keeps its spaces and loses its quotes. */
    static List<String> terms(String q) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (char c : (q == null ? "" : q).toCharArray()) {
            if (c == '"') quoted = !quoted;
            else if (c == ' ' && !quoted) {
                if (cur.length() > 0) out.add(cur.toString());
                cur.setLength(0);
            } else cur.append(c);
        }
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    private static void search(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!row("key", null)[0].equals(q.get("api_key"))) {
            send(ex, 200, "text/plain", "~error~");
            return;
        }
        boolean byDate = false;
        List<String[]> filters = new ArrayList<>();
        List<String> keywords = new ArrayList<>();
        for (String t : terms(q.get("q"))) {
            int colon = t.indexOf(':');
            String key = colon > 0 ? t.substring(0, colon).toLowerCase() : "";
            String value = colon > 0 ? t.substring(colon + 1).trim() : t;
            if (key.equals("sort")) byDate = value.equalsIgnoreCase("date");
            else if (key.matches("journalid|volume|issue|onlinefirst|topicalcollection|name|title")) filters.add(new String[] { key, value });
            else keywords.add(t.toLowerCase());
        }
        List<Map<String, List<String>>> hits = new ArrayList<>();
        Map<Map<String, List<String>>, Integer> score = new HashMap<>();
        for (Map<String, List<String>> a : sArticles) {
            boolean ok = true;
            for (String[] f : filters) ok &= matches(a, f[0], f[1]);
            String text = (get(a, "title") + " " + get(a, "abstract") + " " + get(a, "by")).toLowerCase();
            int s = 0;
            for (String k : keywords) {
                int n = count(text, k);
                ok &= n > 0;
                s += n;
            }
            if (ok) {
                hits.add(a);
                score.put(a, s);
            }
        }
        final boolean dateOnly = byDate;
        hits.sort((a, b) -> {
            int c = dateOnly ? 0 : score.get(b) - score.get(a);
            return c != 0 ? c : get(b, "date").compareTo(get(a, "date"));
        });
        int start = Math.max(1, intParam(q.get("s"), 1)), page = Math.max(1, intParam(q.get("p"), 10));
        StringBuilder sb = new StringBuilder("<response>").append(el("total", "" + hits.size())).append(el("start", "" + start))
                .append(el("pageLength", "" + page)).append("<records>");
        for (int i = start - 1; i < Math.min(hits.size(), start - 1 + page); i++) {
            Map<String, List<String>> a = hits.get(i);
            sb.append("<record>").append(el("doi", get(a, "doi"))).append(el("title", get(a, "title"))).append("<creators>");
            for (String c : get(a, "by").split(";")) sb.append(el("creator", c.trim()));
            sb.append("</creators>").append(el("publicationDate", get(a, "date"))).append(el("journalId", place(a)[0]))
                    .append(el("openAccess", "" + get(a, "oa").equals("true"))).append("</record>");
        }
        xml(ex, sb.append("</records></response>").toString());
    }

    private static int intParam(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static int count(String text, String word) {
        int n = 0;
        for (int i = text.indexOf(word); i >= 0 && !word.isEmpty(); i = text.indexOf(word, i + word.length())) n++;
        return n;
    }

    private static boolean matches(Map<String, List<String>> a, String key, String v) {
        String[] p = place(a);
        switch (key) {
        case "journalid": return p[0].equals(v);
        case "volume": return v.equals(p[1]);
        case "issue": return p[2] != null && p[2].split("-")[0].equals(v);
        case "onlinefirst": return (p[1] == null) == v.equalsIgnoreCase("true");
        case "topicalcollection": return get(a, "tc").equals(v);
        case "title": return get(a, "title").toLowerCase().contains(v.toLowerCase());
        default: // name: "Last, First" / "Last, F" or a substring of the name
            for (String author : get(a, "by").split(";")) {
                String name = author.trim().toLowerCase(), want = v.toLowerCase();
                int comma = want.indexOf(',');
                if (comma < 0 ? name.contains(want) : lastFirst(name, want.substring(0, comma).trim(), want.substring(comma + 1).trim()))
                    return true;
            }
            return false;
        }
    }

    private static boolean lastFirst(String name, String last, String first) {
        int sp = name.lastIndexOf(' ');
        return sp > 0 && name.substring(sp + 1).equals(last) && name.substring(0, sp).startsWith(first);
    }

    // ---------------------------------------------------------------- PDFs

    private static void pdfUrl(HttpExchange ex, String doi) throws IOException {
        if (!row("casper", null)[0].equals(ex.getRequestHeaders().getFirst("CASPER_API_KEY"))) {
            send(ex, 403, "text/html", html("Forbidden", "A valid CASPER_API_KEY header is required."));
        } else if (article(doi) == null) {
            notFound(ex);
        } else {
            xml(ex, "<response><pdf>" + el("url", BASE + "/pdf/" + doi) + "</pdf></response>");
        }
    }

    private static void pdf(HttpExchange ex, String doi, boolean entitled) throws IOException {
        Map<String, List<String>> a = article(doi);
        if (a == null) {
            notFound(ex);
        } else if (entitled || get(a, "oa").equals("true") || insideInstitution(caller(ex))) {
            send(ex, 200, "application/pdf", pdfBytes(get(a, "title"), get(a, "by").replace(";", ","), doi));
        } else {
            send(ex, 200, "text/html", html("Access denied", "You do not have access to " + doi + ". Log in or subscribe."));
        }
    }

    /** A one-page PDF 1.4 with the article's title, authors and DOI, with a correct xref table. */
    static byte[] pdfBytes(String title, String authors, String doi) {
        String text = "BT /F1 16 Tf 72 720 Td (" + pdfEsc(title) + ") Tj /F1 11 Tf 0 -24 Td (" + pdfEsc(authors) + ") Tj 0 -18 Td (doi:"
                + pdfEsc(doi) + ") Tj ET";
        String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Title (" + pdfEsc(title) + ") /Producer (stand-in journal API) >>" };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfEsc(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    // ---------------------------------------------------------------- /fulltext

    private static void fulltext(HttpExchange ex, String doi) throws IOException {
        Map<String, List<String>> a = article(doi);
        if (a == null) {
            notFound(ex);
            return;
        }
        String[] p = place(a), j = row("journal", p[0]);
        StringBuilder art = new StringBuilder("<Article ID=\"").append(esc(doi)).append("\"><ArticleInfo>").append(el("ArticleDOI", doi))
                .append(el("ArticleTitle", get(a, "title"))).append("</ArticleInfo><ArticleBackmatter><Bibliography>");
        for (String c : all(a, "cite")) art.append(citation(c.split("\\|", -1)));
        art.append("</Bibliography>");
        List<String> videos = all(a, "video");
        if (!videos.isEmpty()) {
            art.append("<Appendix><Section1 ID=\"Sec1\"><Heading>Electronic supplementary material</Heading>");
            int n = 0;
            for (String v : videos) {
                String[] f = v.split("\\|", -1);
                art.append(n % 2 == 0 ? "<Para><MediaObject ID=\"MO" + ++n + "\">" : "<MediaObject ID=\"MO" + ++n + "\">");
                art.append("<VideoObject FileRef=\"").append(esc(f[0])).append("\"").append(f[1].isEmpty() ? "" : " VideoID=\"" + esc(f[1]) + "\"")
                        .append("><Caption>").append(el("CaptionNumber", "ESM " + n)).append("<CaptionContent>").append(el("SimplePara", f[2]))
                        .append("</CaptionContent></Caption></VideoObject>");
                // odd entries sit in a Para, even ones directly under Section1 (both forms occur in full texts)
                art.append(n % 2 == 1 ? "</MediaObject></Para>" : "</MediaObject>");
            }
            art.append("</Section1></Appendix>");
        }
        art.append("</ArticleBackmatter></Article>");
        String body = p[1] == null ? "<JournalOnlineFirst>" + art + "</JournalOnlineFirst>"
                : "<Volume><VolumeInfo>" + el("VolumeIDStart", p[1]) + "</VolumeInfo><Issue><IssueInfo>" + el("IssueIDStart", p[2].split("-")[0])
                        + "</IssueInfo>" + art + "</Issue></Volume>";
        xml(ex, "<response><records><Publisher><PublisherInfo>" + el("PublisherName", j[5]) + "</PublisherInfo><Journal><JournalInfo>"
                + el("JournalID", j[0]) + el("JournalTitle", j[1]) + "</JournalInfo>" + body + "</Journal></Publisher></records></response>");
    }

    /** f: ID|unstructured|authors|year|title|journal|volume|first|last|doi */
    private static String citation(String[] f) {
        StringBuilder sb = new StringBuilder("<Citation ID=\"").append(esc(f[0])).append("\">");
        boolean structured = false;
        for (int i = 2; i < 10; i++) structured |= !f[i].isEmpty();
        if (structured) {
            String tag = f[5].isEmpty() && !f[4].isEmpty() ? "BibBook" : "BibArticle";
            sb.append("<").append(tag).append(">");
            for (String au : f[2].isEmpty() ? new String[0] : f[2].split(";")) {
                String[] n = au.trim().split(" ");
                String family = String.join(" ", Arrays.copyOf(n, Math.max(1, n.length - 1)));
                sb.append("<BibAuthorName>").append(n.length > 1 ? el("Initials", n[n.length - 1]) : "").append(el("FamilyName", family))
                        .append("</BibAuthorName>");
            }
            if (!f[3].isEmpty()) sb.append(el("Year", f[3]));
            if (!f[4].isEmpty()) sb.append(el(tag.equals("BibBook") ? "BookTitle" : "ArticleTitle", f[4]));
            if (!f[5].isEmpty()) sb.append(el("JournalTitle", f[5]));
            if (!f[6].isEmpty()) sb.append(el("VolumeID", f[6]));
            if (!f[7].isEmpty()) sb.append(el("FirstPage", f[7]));
            if (!f[8].isEmpty()) sb.append(el("LastPage", f[8]));
            if (!f[9].isEmpty()) sb.append("<Occurrence Type=\"DOI\">").append(el("Handle", f[9])).append("</Occurrence>");
            sb.append("</").append(tag).append(">");
        }
        if (!f[1].isEmpty()) sb.append(el("BibUnstructured", f[1]));
        return sb.append("</Citation>").toString();
    }

    // ---------------------------------------------------------------- videos, covers

    private static void video(HttpExchange ex, String name) throws IOException {
        boolean known = false;
        for (Map<String, List<String>> a : sArticles)
            for (String v : all(a, "video")) known |= v.split("\\|")[0].equals(name);
        if (!known) {
            notFound(ex);
            return;
        }
        // generated bytes: an MP4 'ftyp' box, then a filler pattern seeded by the name (stand-in content, not a playable film)
        byte[] b = new byte[300 * 1024];
        byte[] head = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
        System.arraycopy(head, 0, b, 0, head.length);
        int seed = name.hashCode();
        for (int i = head.length; i < b.length; i++) b[i] = (byte) (seed = seed * 1103515245 + 12345);
        send(ex, 200, "video/mp4", b); // sendResponseHeaders with the length sets Content-Length
    }

    private static void cover(HttpExchange ex, String file) throws IOException {
        byte[] png = file.matches("\\d+\\.png") ? data("cover_" + file) : null;
        if (png == null) notFound(ex);
        else send(ex, 200, "image/png", png);
    }

    // ---------------------------------------------------------------- logins

    private static void login(HttpExchange ex, String abbr) throws IOException {
        String[] s = row("society", abbr);
        Map<String, String> form = new HashMap<>();
        if (ex.getRequestMethod().equals("POST")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(buf);
            form = params(buf.toString(StandardCharsets.UTF_8));
        }
        if (s != null && s[4].equals(form.get(s[1])) && s[5].equals(form.get(s[2]))) {
            ex.getResponseHeaders().add("Set-Cookie", s[3] + "=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
            send(ex, 200, "text/html", html("Welcome", "You are logged in to " + abbr + "."));
        } else {
            send(ex, 200, "text/html", html("Login failed", "Unknown user name or wrong password."));
        }
    }

    private static void ipAuth(HttpExchange ex) throws IOException {
        xml(ex, insideInstitution(caller(ex))
                ? "<auth><authorized>true</authorized>" + el("institution", row("institution", null)[0]) + "</auth>"
                : "<auth><authorized>false</authorized></auth>");
    }

    // ---------------------------------------------------------------- NTP

    private static void startNtp() {
        try {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 123));
            Thread t = new Thread(() -> serveNtp(socket), "stub-ntp");
            t.setDaemon(true);
            t.start();
        } catch (IOException | SecurityException e) {
            // no NTP without the port (not root, or taken): skipped silently
        }
    }

    private static void serveNtp(DatagramSocket socket) {
        byte[] in = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket req = new DatagramPacket(in, in.length);
                socket.receive(req);
                if (req.getLength() < 48) continue;
                byte[] r = new byte[48];
                long now = System.currentTimeMillis();
                // Version 3 is always sent, while SNTP servers copy the client's version into the
                // reply; the request's mode is not checked either.
                r[0] = 0x1C; // LI 0, version 3, mode 4 (server)
                r[1] = 1; // stratum
                r[2] = in[2];
                r[3] = (byte) -20;
                r[12] = 'L'; r[13] = 'O'; r[14] = 'C'; r[15] = 'L';
                ntpTime(r, 16, now);
                System.arraycopy(in, 40, r, 24, 8); // originate = client's transmit
                ntpTime(r, 32, now);
                ntpTime(r, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(r, r.length, req.getSocketAddress()));
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private static void ntpTime(byte[] b, int at, long millis) {
        long secs = millis / 1000 + 2208988800L, frac = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (secs >>> (24 - 8 * i));
            b[at + 4 + i] = (byte) (frac >>> (24 - 8 * i));
        }
    }
}
