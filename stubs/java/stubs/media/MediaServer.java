/*
 * Stand-in for the media server (images, video and voice files), which can't be had: a small HTTP
 * server on 127.0.0.1 that knows none of the hidden paths and field names.
 * - A multipart POST on any path stores each part that carries a filename under that name (its last
 *   path segment) in the storage folder, and answers with what it stored: {"stored":[{"name":..,
 *   "size":..}]}, or 400 with an empty list when the body held no file. The app's own reply key is
 *   hidden, so this reply never reads as the app's success.
 * - Any other request (a form POST or a GET, on any path) is a download: the bytes of the stored
 *   file that one of the request's values names, as its whole name or as one of its '_'-separated
 *   parts (the uploader names a file "a_b_ext_uuid_..." and the sender tells the partner the uuid),
 *   longer values tried first; 404 when none does.
 * Usage: java stubs/java/stubs/media/MediaServer.java <port> [storage folder]
 */
package stubs.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class MediaServer {

  private final HttpServer server;
  private final File folder;

  public MediaServer(int port, File folder) throws IOException {
    this.folder = folder;
    folder.mkdirs();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool());
  }

  public void start() {
    server.start();
    System.out.println("media server on " + server.getAddress() + ", files in " + folder);
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      byte[] body = readAll(exchange.getRequestBody());
      String type = exchange.getRequestHeaders().getFirst("Content-Type");
      List<String> values = new ArrayList<>();
      addForm(values, exchange.getRequestURI().getRawQuery());
      int at = type == null ? -1 : type.toLowerCase().indexOf("boundary=");
      if (at >= 0 && type.toLowerCase().startsWith("multipart/")) {
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        StringBuilder stored = new StringBuilder();
        for (byte[][] part : parts(body, boundary)) {
          String headers = new String(part[0], StandardCharsets.ISO_8859_1);
          String name = headerValue(headers, "filename");
          if (name == null) {
            values.add(new String(part[1], StandardCharsets.UTF_8));
            continue;
          }
          name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
          if (name.isEmpty() || name.equals(".") || name.equals(".."))
            continue;
          // written beside the folder and moved in whole, so that no reader sees a part-written file
          File partial = File.createTempFile(".upload", null, folder.getAbsoluteFile().getParentFile());
          Files.write(partial.toPath(), part[1]);
          Files.move(partial.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING,
              StandardCopyOption.ATOMIC_MOVE);
          stored.append(stored.length() == 0 ? "" : ",").append("{\"name\":\"")
              .append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append("\",\"size\":")
              .append(part[1].length).append('}');
        }
        if (stored.length() > 0 || values.isEmpty()) {
          reply(exchange, stored.length() > 0 ? 200 : 400, "application/json",
              ("{\"stored\":[" + stored + "]}").getBytes(StandardCharsets.UTF_8));
          return;
        }
      } else {
        addForm(values, new String(body, StandardCharsets.ISO_8859_1));
      }
      values.sort((a, b) -> b.length() - a.length());
      for (String value : values) {
        File file = find(value);
        if (file != null) {
          reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
          return;
        }
      }
      reply(exchange, 404, "text/plain", "no stored file is named by this request".getBytes(StandardCharsets.UTF_8));
    } catch (RuntimeException e) {
      reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  /** The stored file whose whole name, or one of whose '_'-separated parts, is value. */
  private File find(String value) {
    if (value.isEmpty())
      return null;
    File[] files = folder.listFiles();
    if (files == null)
      return null;
    for (File f : files)
      if (f.isFile() && f.getName().equals(value))
        return f;
    for (File f : files)
      if (f.isFile())
        for (String piece : f.getName().split("_"))
          if (piece.equals(value))
            return f;
    return null;
  }

  private static void addForm(List<String> values, String form) {
    if (form == null || form.isEmpty())
      return;
    for (String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      if (eq >= 0)
        values.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
  }

  /** The parts of a multipart body, each as {header bytes, content bytes}. */
  private static List<byte[][]> parts(byte[] body, String boundary) {
    List<byte[][]> parts = new ArrayList<>();
    byte[] data = new byte[body.length + 2];
    data[0] = '\r';
    data[1] = '\n';
    System.arraycopy(body, 0, data, 2, body.length);
    byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
    int start = indexOf(data, delimiter, 0);
    while (start >= 0) {
      int from = start + delimiter.length;
      if (from + 1 < data.length && data[from] == '-' && data[from + 1] == '-')
        break;
      int next = indexOf(data, delimiter, from);
      int headEnd = indexOf(data, blank, from);
      if (next < 0 || headEnd < 0 || headEnd > next)
        break;
      byte[] head = java.util.Arrays.copyOfRange(data, from, headEnd);
      byte[] content = java.util.Arrays.copyOfRange(data, headEnd + blank.length, next);
      parts.add(new byte[][] {head, content});
      start = next;
    }
    return parts;
  }

  private static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = from; i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++)
        if (data[i + j] != pattern[j])
          continue outer;
      return i;
    }
    return -1;
  }

  /** A quoted parameter such as filename="x" from a part's headers. */
  private static String headerValue(String headers, String key) {
    int at = headers.indexOf(key + "=\"");
    if (at < 0)
      return null;
    int start = at + key.length() + 2;
    int end = headers.indexOf('"', start);
    return end < 0 ? null : headers.substring(start, end);
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; )
      out.write(buffer, 0, n);
    return out.toByteArray();
  }

  private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(String[] args) throws IOException {
    File folder = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("media").toFile();
    new MediaServer(Integer.parseInt(args[0]), folder).start();
  }
}
