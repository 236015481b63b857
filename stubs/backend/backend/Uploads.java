/*
 * Part of the backend stand-in (see Backend.java): the image upload hosts (/upload/vote, /upload_profile.php).
 * A multipart upload is stored with its form fields and answered with its key (a refused one, with nothing); GET of
 * the key serves the image.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Uploads {

    /** One stored upload: its host, the file field's name, the file bytes and the other form fields. */
    public static class Upload {
        public String host;
        public String field;
        public byte[] bytes;
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    public final Map<String, Upload> byKey = new LinkedHashMap<>();

    Uploads(Backend b) {
        b.on("/upload/vote", this::store);
        b.on("/upload_profile.php", this::store);
        b.on("/upload/", r -> {
            Upload u = byKey.get(r.path.substring(1));
            return u == null ? null : u.bytes;
        });
    }

    private Object store(Backend.Req r) {
        String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
        // a refused upload is answered with nothing: the app reads a blank answer as a failed upload
        if (r.raw == null || ct == null || !ct.contains("boundary=")) return "";
        byte[] delim = ("--" + ct.substring(ct.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Upload up = new Upload();
        up.host = r.host();
        int pos = indexOf(r.raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(r.raw, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(r.raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(r.raw, start, headEnd - start, StandardCharsets.UTF_8);
            int bodyStart = headEnd + 4, bodyEnd = next - 2;
            String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1"); // name=, not filename=
            if (head.contains("filename=")) {
                up.field = name;
                up.bytes = java.util.Arrays.copyOfRange(r.raw, bodyStart, bodyEnd);
            } else {
                up.fields.put(name, new String(r.raw, bodyStart, bodyEnd - bodyStart, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (up.bytes == null || up.bytes.length == 0) return ""; // no file, or an empty one
        String key = "upload/" + (byKey.size() + 1) + ".jpg";
        byKey.put(key, up);
        return key;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
