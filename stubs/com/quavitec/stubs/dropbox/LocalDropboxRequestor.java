// Stand-in for Dropbox's server (files/upload, files/download, files/delete, files/delete_batch),
// plugged into the real Dropbox SDK through DbxRequestConfig's HttpRequestor: it keeps the files in
// a local folder and answers as the API does, "not found" included.
package com.quavitec.stubs.dropbox;

import com.dropbox.core.http.HttpRequestor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class LocalDropboxRequestor extends HttpRequestor {
    /** System property naming the folder; when set, DropboxClientFactory plugs this requestor in. */
    public static final String FOLDER_SETTING = "dropbox.stand-in.folder";

    private final File root;

    public LocalDropboxRequestor(File root) {
        this.root = root;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        // Every GET fails here with an IOException, while a real HttpRequestor would perform the
        // request.
        throw new IOException("Not served by the stand-in: GET " + url);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                return answer(url.substring(url.indexOf("/2/") + 3), header(headers), body.toByteArray());
            }
        };
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("Not served by the stand-in: PUT " + url);
    }

    private static String header(Iterable<Header> headers) {
        for (Header header : headers) {
            if (header.getKey().equalsIgnoreCase("Dropbox-API-Arg")) {
                return header.getValue();
            }
        }
        return null;
    }

    private synchronized Response answer(String route, String arg, byte[] body) throws IOException {
        switch (route) {
            case "files/upload": {
                // Any existing file at that path is overwritten, whatever write mode the argument
                // names, whereas Dropbox's default add mode answers a conflict instead.
                File file = file(path(arg));
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(body);
                }
                return json(200, metadata(path(arg), file));
            }
            case "files/download": {
                String path = path(arg);
                File file = file(path);
                // A folder at the path also gets path/not_found here, while Dropbox answers a
                // folder with path/not_file.
                if (!file.isFile()) {
                    return json(409, error("path", "not_found"));
                }
                Map<String, List<String>> headers = new HashMap<>();
                headers.put("dropbox-api-result", Collections.singletonList(metadata(path, file).toString()));
                return new Response(200, new FileInputStream(file), headers);
            }
            case "files/delete": {
                String path = path(new String(body, StandardCharsets.UTF_8));
                File file = file(path);
                if (!file.exists()) {
                    return json(409, error("path_lookup", "not_found"));
                }
                JsonObject metadata = metadata(path, file);
                delete(file);
                return json(200, metadata);
            }
            case "files/delete_batch": {
                JsonArray entries = new JsonArray();
                for (JsonElement entry : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("entries")) {
                    String path = entry.getAsJsonObject().get("path").getAsString();
                    File file = file(path);
                    JsonObject result = new JsonObject();
                    if (file.exists()) {
                        result.addProperty(".tag", "success");
                        result.add("metadata", metadata(path, file));
                        delete(file);
                    } else {
                        result.addProperty(".tag", "failure");
                        result.add("failure", lookupError("path_lookup", "not_found"));
                    }
                    entries.add(result);
                }
                // The batch is always deleted at once and answered as complete, while Dropbox may
                // answer with an async job id that has to be polled for the result.
                JsonObject launch = new JsonObject();
                launch.addProperty(".tag", "complete");
                launch.add("entries", entries);
                return json(200, launch);
            }
            default:
                return new Response(400, new ByteArrayInputStream(("Unknown API function: " + route)
                        .getBytes(StandardCharsets.UTF_8)), new HashMap<String, List<String>>());
        }
    }

    private static String path(String arg) {
        return JsonParser.parseString(arg).getAsJsonObject().get("path").getAsString();
    }

    private File file(String path) {
        return new File(root, path.toLowerCase(Locale.ROOT));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static JsonObject metadata(String path, File file) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        metadata.addProperty("name", path.substring(path.lastIndexOf('/') + 1));
        // The id and rev are made from the lowercased path's hash and the file's modification
        // time, so they do not look like the ids and revisions Dropbox gives.
        metadata.addProperty("id", "id:" + Integer.toHexString(path.toLowerCase(Locale.ROOT).hashCode()));
        metadata.addProperty("path_lower", path.toLowerCase(Locale.ROOT));
        metadata.addProperty("path_display", path);
        if (!file.isDirectory()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(file.lastModified()));
            metadata.addProperty("client_modified", modified);
            metadata.addProperty("server_modified", modified);
            metadata.addProperty("rev", String.format(Locale.ROOT, "%016x", file.lastModified()));
            metadata.addProperty("size", file.length());
        }
        return metadata;
    }

    private static JsonObject lookupError(String tag, String reason) {
        JsonObject lookup = new JsonObject();
        lookup.addProperty(".tag", reason);
        JsonObject error = new JsonObject();
        error.addProperty(".tag", tag);
        error.add(tag, lookup);
        return error;
    }

    private static JsonObject error(String tag, String reason) {
        JsonObject response = new JsonObject();
        response.addProperty("error_summary", tag + "/" + reason + "/");
        response.add("error", lookupError(tag, reason));
        return response;
    }

    private static Response json(int status, JsonObject json) {
        InputStream body = new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("Content-Type", Collections.singletonList("application/json"));
        return new Response(status, body, headers);
    }
}
