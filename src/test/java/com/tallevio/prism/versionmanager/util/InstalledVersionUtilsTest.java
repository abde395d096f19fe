/*
 * Tests InstalledVersionUtils in the configured install directory, which every test first empties
 * and then fills with two jars and one non-jar file. The current version is a symbolic link named
 * by the configured jar filename. The tests create this link themselves, so the file system must
 * allow symbolic links.
 */
package com.tallevio.prism.versionmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.tallevio.prism.versionmanager.Configuration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InstalledVersionUtilsTest {

    private static final Path INSTALL_DIRECTORY = Path.of(Configuration.getPrismInstallDirectory());
    private static final Path LINK = INSTALL_DIRECTORY.resolve(Configuration.getPrismJarFilename());

    private Path version1;
    private Path version2;

    @BeforeEach
    void installTwoVersions() throws IOException {
        // Every entry is deleted, including a link left by an earlier test. Files.delete would
        // fail on a non-empty subdirectory.
        Files.createDirectories(INSTALL_DIRECTORY);
        try (var files = Files.list(INSTALL_DIRECTORY)) {
            for (Path file : files.toList()) {
                Files.delete(file);
            }
        }
        version1 = Files.createFile(INSTALL_DIRECTORY.resolve("app-1.0.jar"));
        version2 = Files.createFile(INSTALL_DIRECTORY.resolve("app-2.0.jar"));
        Files.createFile(INSTALL_DIRECTORY.resolve("notes.txt"));
    }

    @Test
    void listsInstalledJarsHighestFirstAndFindsCurrentThroughLink() throws IOException {
        Files.createSymbolicLink(LINK, Path.of("app-1.0.jar"));

        // The highest version comes first, and neither notes.txt nor the link itself is listed.
        assertEquals(List.of(version2, version1), InstalledVersionUtils.getInstalledVersions());
        assertEquals(version1, InstalledVersionUtils.getCurrentVersion());
    }

    @Test
    void setCurrentVersionReplacesLinkWithRelativeOne() throws IOException {
        Files.createSymbolicLink(LINK, Path.of("app-1.0.jar"));

        // After the link is replaced, its target must stay relative: it reads back below as
        // app-2.0.jar, not a full path.
        InstalledVersionUtils.setCurrentVersion(version2);

        assertEquals(Path.of("app-2.0.jar"), Files.readSymbolicLink(LINK));
        assertEquals(version2, InstalledVersionUtils.getCurrentVersion());
    }

    @Test
    void noCurrentVersionWithoutLinkOrWithPlainFile() throws IOException {
        assertNull(InstalledVersionUtils.getCurrentVersion());

        // A regular file in the link's place also gives null rather than an error.
        Files.createFile(LINK);
        assertNull(InstalledVersionUtils.getCurrentVersion());
    }
}
