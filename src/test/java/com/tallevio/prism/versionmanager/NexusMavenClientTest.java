/*
 * Integration tests for NexusMavenClient against a local HTTP server that stubs/NexusStub.java
 * runs as a separate Java process. Setup writes a small repository tree under target/ with three
 * releases and one snapshot. It starts the server on the port of nexus.base-url with user/secret
 * and two items per page, then waits for the server's first output line. The tests check
 * credentials, search releases and snapshots separately page by page, and compare downloaded bytes
 * with the size and SHA-512 the search reported.
 */
package com.tallevio.prism.versionmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallevio.prism.versionmanager.model.nexus.AssetXO;
import com.tallevio.prism.versionmanager.model.nexus.PageAssetXO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the client against the Nexus stand-in of stubs/, serving a repository folder under target/.
 */
class NexusMavenClientTest {

  private static Process nexus;

  @BeforeAll
  static void startNexusStub() throws IOException {
    final Path repository = Path.of("target", "nexus-repository");
    for (String repositoryVersion : List.of("maven-releases/1.9.0", "maven-releases/1.10.0", "maven-releases/2.0.0",
        "maven-snapshots/2.1.0-SNAPSHOT")) {
      // Swapping the slash for the group and artifact path turns "maven-releases/1.9.0" into
      // maven-releases/com/tallevio/prism/app/1.9.0. A jar holding the text "jar 1.9.0" is written
      // there.
      final Path versionDirectory = Files.createDirectories(repository.resolve(repositoryVersion.replace("/", "/com/tallevio/prism/app/")));
      Files.writeString(versionDirectory.resolve("app-" + versionDirectory.getFileName() + ".jar"), "jar " + versionDirectory.getFileName());
    }
    // The server must listen where the client will call, so the configured base URL has to name
    // its port explicitly; otherwise URI.getPort gives -1.
    final int port = URI.create(Configuration.getProperty("nexus.base-url")).getPort();
    // Runs the source file directly with this JVM's own java launcher. Merging stderr into stdout
    // lets the readLine below also see a startup error.
    nexus = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/NexusStub.java",
      repository.toString(), String.valueOf(port), "user", "secret", "2").redirectErrorStream(true).start();
    // The stand-in prints one line once it listens.
    new BufferedReader(new InputStreamReader(nexus.getInputStream())).readLine();
  }

  @AfterAll
  static void stopNexusStub() {
    nexus.destroy();
  }

  private static List<String> versions(PageAssetXO page) {
    return page.getItems().stream().map(asset -> asset.getMaven2().getVersion()).toList();
  }

  @Test
  void testAuthChecksCredentials() throws IOException {
    try (NexusMavenClient client = new NexusMavenClient("user", "secret");
         NexusMavenClient wrongClient = new NexusMavenClient("user", "wrong")) {
      assertTrue(client.testAuth());
      assertFalse(wrongClient.testAuth());
    }
  }

  @Test
  void searchesReleasesAndSnapshotsApartNewestFirstPageByPage() throws IOException {
    try (NexusMavenClient client = new NexusMavenClient("user", "secret")) {
      // With two items per page the first page holds 2.0.0 and 1.10.0. Ranking 1.10.0 above 1.9.0
      // shows that version parts compare as numbers, since as text "9" sorts after "10".
      final PageAssetXO firstPage = client.searchAssets(false, null);
      assertEquals(List.of("2.0.0", "1.10.0"), versions(firstPage));

      final PageAssetXO nextPage = client.searchAssets(false, firstPage.getContinuationToken());
      assertEquals(List.of("1.9.0"), versions(nextPage));
      // A null token marks the last page.
      assertNull(nextPage.getContinuationToken());

      assertEquals(List.of("2.1.0-SNAPSHOT"), versions(client.searchAssets(true, null)));
    }
  }

  @Test
  void downloadAssetHandsOverFileBytes() throws IOException {
    try (NexusMavenClient client = new NexusMavenClient("user", "secret")) {
      final AssetXO asset = client.searchAssets(true, null).getItems().get(0);
      // A one-element array lets the lambda hand back its result, since captured locals must be
      // effectively final.
      final byte[][] downloaded = new byte[1][];
      client.downloadAsset(asset, inputStream -> {
        try {
          downloaded[0] = inputStream.readAllBytes();
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      });

      assertEquals("jar 2.1.0-SNAPSHOT", new String(downloaded[0]));
      assertEquals(downloaded[0].length, asset.getFileSize());
      assertEquals(DigestUtils.sha512Hex(downloaded[0]), asset.getChecksum().get("sha512"));
    }
  }
}
