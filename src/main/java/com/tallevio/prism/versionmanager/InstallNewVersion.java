/*
 * Downloads a new jar from a Nexus repository into the install directory. installNewVersion reads
 * credentials and checks them with testAuth, then asks for releases or snapshots. It pages through
 * the search results with askVersion until the user picks an asset or cancels. The chosen asset is
 * streamed to handleDownload, which writes the file and checks its size and, when the metadata has
 * one, its SHA-512. The client is closed when the try block ends, before the final pause.
 */
package com.tallevio.prism.versionmanager;

import com.tallevio.prism.versionmanager.model.nexus.AssetXO;
import com.tallevio.prism.versionmanager.model.nexus.Maven2Info;
import com.tallevio.prism.versionmanager.model.nexus.PageAssetXO;
import com.tallevio.prism.versionmanager.util.ConsoleUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.math.NumberUtils;

@SuppressWarnings("java:S6548")
public final class InstallNewVersion {

  private static boolean askEnableSnapshots() {
    while (true) {
      // An empty answer picks releases, the stated default; any other unknown answer asks again.
      final String input = System.console().readLine("Afficher les versions RELEASES (R) ou SNAPSHOTS (S) ? (défaut : R) ");
      switch (input) {
      case "R", "r", "" -> {
        return false;
      }
      case "S", "s" -> {
        return true;
      }
      default -> { /* Do nothing, loop again */ }
      }
    }
  }

  /**
   * Returns -1 for cancel, 0 for the next page, or otherwise the one-based number of the chosen
   * item on this page. The number indexes the whole item list, so an item without Maven info is
   * not printed but still uses up a number.
   */
  private static int askVersion(final PageAssetXO pageAsset) {
    List<AssetXO> assets = pageAsset.getItems();
    for (int i = 0, assetNb = assets.size(); i < assetNb; i++) {
      AssetXO asset = assets.get(i);
      Maven2Info maven2 = asset.getMaven2();
      if (maven2 != null) {
        System.out.printf("[%d] %s - %s%n", (i + 1), maven2.getArtifactId(), maven2.getVersion());
      }
    }
    if (pageAsset.getContinuationToken() != null) {
      System.out.println("[N] Page suivante");
    }
    System.out.println("[C] Annuler");
    System.out.println();

    while (true) {
      final String inputStr = System.console().readLine("Choisir une version : ");
      if ("C".equals(inputStr) || "c".equals(inputStr)) {
        return -1;
      } else if (pageAsset.getContinuationToken() != null && ("N".equals(inputStr) || "n".equals(inputStr))) {
        return 0;
      } else if (NumberUtils.isDigits(inputStr)) {
        int version = NumberUtils.toInt(inputStr);
        if (version > 0 && version <= assets.size()) {
          return version;
        }
      }
    }
  }

  public static void installNewVersion() throws IOException {
    final String username = System.console().readLine("Nexus username: ");
    final String password = String.valueOf(System.console().readPassword("Enter password: "));

    try (NexusMavenClient client = new NexusMavenClient(username, password)) {
      if (!client.testAuth()) {
        System.out.println("Authentication failed");
        ConsoleUtils.pressEnterToContinue();
        return;
      }

      final boolean useSnapshots = askEnableSnapshots();
      System.out.println();
      PageAssetXO pageAsset = client.searchAssets(useSnapshots, null);
      if (pageAsset.getItems().isEmpty()) {
        System.out.println("Aucune version disponible");
        System.out.println();
        ConsoleUtils.pressEnterToContinue();
        return;
      }

      int selectedVersion = askVersion(pageAsset);
      // Each 0 fetches the following page using the previous page's token and asks again;
      // pageAsset is replaced each time, so the final index refers to the page on which the choice
      // was made.
      while (selectedVersion == 0) {
        System.out.println();
        pageAsset = client.searchAssets(useSnapshots, pageAsset.getContinuationToken());
        selectedVersion = askVersion(pageAsset);
      }
      if (selectedVersion < 0) {
        // Cancelled by the user
        return;
      }
      // Converts the one-based choice back to an index: choice 2 gives item 1.
      final AssetXO selectedAsset = pageAsset.getItems().get(selectedVersion - 1);
      // The download body is passed straight to handleDownload, whose SneakyThrows lets checked
      // exceptions pass through the Consumer, which cannot declare them.
      client.downloadAsset(selectedAsset, inputStream -> handleDownload(selectedAsset, inputStream));
    }
    ConsoleUtils.pressEnterToContinue();
  }

  @SneakyThrows
  private static void handleDownload(AssetXO selectedAsset, InputStream inputStream) {
    // The local file name is the last segment of the download URL's path, so any query string is
    // dropped.
    final Path fileName = Path.of(new URL(selectedAsset.getDownloadUrl()).getPath()).getFileName();
    final Path downloadFilePath = Path.of(Configuration.getPrismInstallDirectory()).resolve(fileName);
    // Files.copy is called without options, so it fails if a file with that name already exists in
    // the install directory.
    final long actualFileSize = Files.copy(inputStream, downloadFilePath);
    // A mismatching file is deleted before the error is raised, so no file is left behind.
    if (actualFileSize != selectedAsset.getFileSize()) {
      Files.delete(downloadFilePath);
      throw new IllegalStateException("WARNING: File size doesn't match");
    }
    if (selectedAsset.getChecksum().containsKey("sha512")) {
      try (InputStream fileInputStream = Files.newInputStream(downloadFilePath)) {
        // Hex.encodeHexString produces lowercase hex, and the comparison with the stored value is
        // exact and case-sensitive.
        String computedSha512 = Hex.encodeHexString(DigestUtils.sha512(fileInputStream));
        if (!computedSha512.equals(selectedAsset.getChecksum().get("sha512"))) {
          Files.delete(downloadFilePath);
          throw new IllegalStateException("Checksum doesn't match");
        }
      }
    } else {
      System.out.println("WARNING: Couldn't verify the checksum of the file");
    }
  }

  private InstallNewVersion() { /* Private constructor */ }
}
