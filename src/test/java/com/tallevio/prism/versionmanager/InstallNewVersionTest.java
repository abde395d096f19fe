/*
 * Checks that InstallNewVersion.handleDownload keeps a jar in the install directory only when the
 * stream's length and SHA-512 match the asset's fileSize and checksum. The private static method
 * is called by reflection, so each failure arrives wrapped in InvocationTargetException and is
 * judged by its cause's message.
 */
package com.tallevio.prism.versionmanager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tallevio.prism.versionmanager.model.nexus.AssetXO;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

class InstallNewVersionTest {

  /**
   * Seven ASCII bytes, so the size case below declares 8.
   */
  private static final byte[] JAR = "jar 3.0".getBytes();
  private static final Path DOWNLOADED = Path.of(Configuration.getPrismInstallDirectory()).resolve("app-3.0.jar");

  private static void handleDownload(long fileSize, String sha512) throws Exception {
    final AssetXO asset = new AssetXO();
    asset.setDownloadUrl("http://127.0.0.1/repository/maven-releases/com/tallevio/prism/app/3.0/app-3.0.jar");
    asset.setFileSize(fileSize);
    asset.setChecksum(Map.of("sha512", sha512));
    // The lookup needs the exact parameter types. Invoking with a null target works only because
    // the method is static.
    final Method handleDownload = InstallNewVersion.class.getDeclaredMethod("handleDownload", AssetXO.class, InputStream.class);
    handleDownload.setAccessible(true);
    handleDownload.invoke(null, asset, new ByteArrayInputStream(JAR));
  }

  @Test
  void keepsOnlyADownloadWithTheRightSizeAndSha512() throws Exception {
    // Deleting a leftover copy first is what lets the assertFalse checks prove that a rejected
    // download leaves nothing behind.
    Files.createDirectories(DOWNLOADED.getParent());
    Files.deleteIfExists(DOWNLOADED);

    // A declared size of 8 against 7 bytes read fails on size even though the hash is right.
    InvocationTargetException failure = assertThrows(InvocationTargetException.class,
      () -> handleDownload(JAR.length + 1L, DigestUtils.sha512Hex(JAR)));
    assertEquals("WARNING: File size doesn't match", failure.getCause().getMessage());
    assertFalse(Files.exists(DOWNLOADED));

    // The size is right but the hash is of other bytes, so the check fails on checksum.
    failure = assertThrows(InvocationTargetException.class, () -> handleDownload(JAR.length, DigestUtils.sha512Hex("other")));
    assertEquals("Checksum doesn't match", failure.getCause().getMessage());
    assertFalse(Files.exists(DOWNLOADED));

    handleDownload(JAR.length, DigestUtils.sha512Hex(JAR));
    assertArrayEquals(JAR, Files.readAllBytes(DOWNLOADED));
  }
}
