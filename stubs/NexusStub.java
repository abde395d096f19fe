// Stand-in for a Nexus repository server, for trying and testing the version manager here.
// It serves a folder laid out like Maven repositories,
// <folder>/<repository>/<group path>/<artifactId>/<version>/<artifactId>-<version>[-<classifier>].<extension>,
// on loopback, behind HTTP Basic credentials, and answers the calls NexusMavenClient makes:
//   GET /service/rest/v1/repositories/maven-public  200
//   GET /service/rest/v1/search/assets?...           one page of assets, newest version first
//   GET /repository/<repository>/<path>               the file's bytes
// Start: java stubs/NexusStub.java <folder> <port> <user> <password> <page size>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class NexusStub {

  private static Path root;
  private static String authorization;
  private static int pageSize;

  public static void main(String[] args) throws IOException {
    root = Path.of(args[0]).toAbsolutePath();
    authorization = "Basic " + Base64.getEncoder().encodeToString((args[2] + ":" + args[3]).getBytes(StandardCharsets.UTF_8));
    pageSize = Integer.parseInt(args[4]);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
    server.createContext("/", NexusStub::handle);
    server.start();
    System.out.println("Nexus stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/service/rest");
  }

  private static void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
      send(exchange, 401, new byte[0]);
    } else if (path.equals("/service/rest/v1/repositories/maven-public")) {
      // Only the name comes back here, whereas Nexus also reports the repository's format, type
      // and URL.
      send(exchange, 200, "{\"name\":\"maven-public\"}".getBytes(StandardCharsets.UTF_8));
    } else if (path.equals("/service/rest/v1/search/assets")) {
      send(exchange, 200, search(exchange).getBytes(StandardCharsets.UTF_8));
    } else if (path.startsWith("/repository/") && Files.isRegularFile(root.resolve(path.substring(12)))) {
      send(exchange, 200, Files.readAllBytes(root.resolve(path.substring(12))));
    } else {
      send(exchange, 404, new byte[0]);
    }
  }

  private static String search(HttpExchange exchange) throws IOException {
    Map<String, String> query = new HashMap<>();
    String rawQuery = exchange.getRequestURI().getRawQuery();
    for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      String[] nameValue = parameter.split("=", 2);
      query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
          nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
    }
    Path groupDir = root.resolve(query.get("repository")).resolve(query.get("maven.groupId").replace('.', '/'));
    String classifier = query.getOrDefault("maven.classifier", "");
    String suffix = (classifier.isEmpty() ? "" : "-" + classifier) + "." + query.get("maven.extension");

    // Each match is {artifactId, version, file}.
    List<Object[]> assets = new ArrayList<>();
    if (Files.isDirectory(groupDir)) {
      try (Stream<Path> versionDirs = Files.find(groupDir, 2, (p, a) -> a.isDirectory() && groupDir.relativize(p).getNameCount() == 2)) {
        for (Path versionDir : versionDirs.toList()) {
          String artifactId = versionDir.getParent().getFileName().toString();
          String version = versionDir.getFileName().toString();
          Path file = versionDir.resolve(artifactId + "-" + version + suffix);
          if ((query.get("maven.artifactId") == null || query.get("maven.artifactId").equals(artifactId)) && Files.isRegularFile(file)) {
            assets.add(new Object[] { artifactId, version, file });
          }
        }
      }
    }
    // Newest version first, as sort=version&direction=desc asks.
    assets.sort((a, b) -> compareVersions((String) b[1], (String) a[1]));

    // Items stay newest first here whatever the sort and direction parameters say, unlike Nexus,
    // which follows them. The continuation token here is the plain index of the next item, where
    // Nexus issues opaque tokens.
    int from = query.get("continuationToken") == null ? 0 : Integer.parseInt(query.get("continuationToken"));
    int to = Math.min(from + pageSize, assets.size());
    StringBuilder json = new StringBuilder("{\"items\":[");
    for (int i = from; i < to; i++) {
      Path file = (Path) assets.get(i)[2];
      // The checksum map carries only sha512 here, whereas Nexus assets also list other digests
      // such as sha1 and md5.
      json.append(i > from ? "," : "")
          .append("{\"downloadUrl\":\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
          .append("/repository/").append(root.relativize(file))
          .append("\",\"fileSize\":").append(Files.size(file))
          .append(",\"checksum\":{\"sha512\":\"").append(sha512(file))
          .append("\"},\"maven2\":{\"artifactId\":\"").append(assets.get(i)[0])
          .append("\",\"version\":\"").append(assets.get(i)[1]).append("\"}}");
    }
    return json.append("],\"continuationToken\":").append(to < assets.size() ? "\"" + to + "\"" : "null").append('}').toString();
  }

  /** Compares dot- or dash-separated parts, as numbers where both parts are numbers. */
  private static int compareVersions(String a, String b) {
    String[] aParts = a.split("[.-]");
    String[] bParts = b.split("[.-]");
    for (int i = 0; i < Math.min(aParts.length, bParts.length); i++) {
      int result = aParts[i].matches("\\d+") && bParts[i].matches("\\d+")
          ? Long.compare(Long.parseLong(aParts[i]), Long.parseLong(bParts[i]))
          : aParts[i].compareTo(bParts[i]);
      if (result != 0) {
        return result;
      }
    }
    return Integer.compare(aParts.length, bParts.length);
  }

  private static String sha512(Path file) throws IOException {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(file)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
