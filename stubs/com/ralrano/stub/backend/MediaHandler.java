// Stand-in backend (the app's server, its media hosts and Qiniu's upload service are not to be had): materials
// (POST material/, GET material/transcode-status/?url=), the media files the players and PDF screens download
// (table media_files: PDFs are generated with the asked number of pages, other files are their stored body), and
// Qiniu's form upload as com.qiniu's UploadManager does it: the zone query (GET uc.qbox.me/v2/query, which the SDK
// asks over https) then a multipart POST of token, key and file to the upload host's root; an upload is kept and
// served again from files.example/<key>, the download host the app builds.
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaHandler implements Handler {

    /** The upload host this stand-in names in its zone answer. */
    static final String UPLOAD_HOST = "upload.qiniup.com";
    /** The host QiNiuUploadHelper builds download URLs on. */
    static final String FILES_HOST = "files.example";

    @Override
    public Response handle(Request req, Store store) throws Exception {
        if (req.is("POST", "material/?")) {
            JSONObject me = store.user(req);
            if (me == null) return Response.error(401, "token invalid");
            JSONObject body = req.json();
            if (body.optString("url").isEmpty()) return Response.error(400, "url: required");
            JSONObject row = new JSONObject(body.toString());
            row.put("creator", me.opt("id"));
            store.insert("materials", row);
            return Response.json(201, row);
        }
        if (req.is("GET", "material/transcode-status/?")) {
            JSONObject me = store.user(req);
            if (me == null) return Response.error(401, "token invalid");
            String url = req.q("url", "");
            JSONObject m = store.find("materials", "url", url);
            JSONObject detail = new JSONObject();
            // A material transcoded on the server lists its outputs (the first is the source); others have none.
            if (m != null && m.optJSONObject("transcode") != null) detail = m.getJSONObject("transcode");
            else detail.put("items", new JSONArray()).put("res_domain", "");
            return Response.ok(new JSONObject().put("detail", detail));
        }
        if (!req.version.isEmpty()) return null;

        if (req.is("GET", "v2/query") && "uc.qbox.me".equals(req.host)) {
            JSONObject hosts = new JSONObject().put("main", new JSONArray().put(UPLOAD_HOST)).put("backup", new JSONArray());
            JSONObject up = new JSONObject().put("acc", hosts).put("src", hosts).put("old_acc", hosts).put("old_src", hosts);
            return Response.ok(new JSONObject().put("ttl", 86400).put("up", up));
        }
        if (req.method.equals("POST") && UPLOAD_HOST.equals(req.host) && req.path.isEmpty()) {
            return upload(req, store);
        }
        if (req.is("GET", "(.+)") && FILES_HOST.equals(req.host)) {
            JSONObject up = store.find("uploads", "key", req.group(1));
            if (up == null) return Response.error(404, "no such file");
            return new Response(200, java.util.Base64.getDecoder().decode(up.getString("bytes")), up.optString("type", "application/octet-stream"));
        }
        if (req.method.equals("GET")) {
            JSONObject f = store.find("media_files", "url", "http://" + req.host + "/" + req.path);
            if (f == null) return null;
            if (f.has("pdf_pages")) return new Response(200, pdf(f.getInt("pdf_pages")), "application/pdf");
            return new Response(200, f.optString("body"), f.optString("type", "application/octet-stream"));
        }
        return null;
    }

    /** Qiniu's form upload: multipart fields token, key, file (and crc32); answers {hash, key}. */
    private static Response upload(Request req, Store store) throws Exception {
        String ctype = String.valueOf(req.headers.getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
        if (!b.find()) return Response.error(400, "not a multipart upload");
        String token = null, key = null, file = null, fileType = null;
        // parts are cut from the bytes as sent (ISO-8859-1 keeps each byte), so a binary file stays whole
        for (String part : new String(req.raw, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            switch (name.group(1)) {
                case "token": token = utf8(value); break;
                case "key": key = utf8(value); break;
                case "file":
                    file = value;
                    Matcher t = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(head);
                    fileType = t.find() ? t.group(1) : "application/octet-stream";
                    break;
                default:
            }
        }
        if (token == null || store.find("upload_tokens", "token", token) == null) {
            return Response.error(401, "bad token");
        }
        if (file == null) return Response.error(400, "file: required");
        if (key == null) key = Integer.toHexString(file.hashCode());
        JSONObject old = store.find("uploads", "key", key);
        if (old != null) store.table("uploads").remove(indexOf(store.table("uploads"), old));
        byte[] bytes = file.getBytes(StandardCharsets.ISO_8859_1);
        store.insert("uploads", new JSONObject().put("key", key).put("body", utf8(file))
                .put("bytes", java.util.Base64.getEncoder().encodeToString(bytes)).put("type", fileType));
        return Response.ok(new JSONObject().put("key", key).put("hash", Integer.toHexString(file.hashCode())));
    }

    private static int indexOf(JSONArray rows, JSONObject row) {
        for (int i = 0; i < rows.length(); i++) if (rows.opt(i) == row) return i;
        return -1;
    }

    /** A small valid PDF with the given number of empty A4 pages, each showing its number. */
    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    static String pdf(int pages) {
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int objects = 3 + 2 * pages;
        int[] offsets = new int[objects + 1];
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
        String[] bodies = new String[objects + 1];
        bodies[1] = "<< /Type /Catalog /Pages 2 0 R >>";
        bodies[2] = "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>";
        bodies[3] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int p = 0; p < pages; p++) {
            String text = "BT /F1 48 Tf 250 400 Td (" + (p + 1) + ") Tj ET";
            bodies[4 + 2 * p] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents " + (5 + 2 * p)
                    + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>";
            bodies[5 + 2 * p] = "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream";
        }
        for (int i = 1; i <= objects; i++) {
            offsets[i] = out.toString().getBytes(StandardCharsets.US_ASCII).length;
            out.append(i).append(" 0 obj\n").append(bodies[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects + 1).append("\n0000000000 65535 f \n");
        for (int i = 1; i <= objects; i++) out.append(String.format("%010d 00000 n \n", offsets[i]));
        out.append("trailer\n<< /Size ").append(objects + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        return out.toString();
    }
}
