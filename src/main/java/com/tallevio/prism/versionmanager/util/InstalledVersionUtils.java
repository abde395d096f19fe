/*
 * Manages the jar versions in the configured install directory, where the current version is
 * marked by a symbolic link named after the configured jar filename. getInstalledVersions lists
 * the real jars, getCurrentVersion resolves the link to its target, and setCurrentVersion repoints
 * the link.
 */
package com.tallevio.prism.versionmanager.util;

import com.tallevio.prism.versionmanager.Configuration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.StreamSupport;

public class InstalledVersionUtils {

    public static List<Path> getInstalledVersions() throws IOException {
        var prismInstallDirectory = Path.of(Configuration.getPrismInstallDirectory());

        // tri des fichiers par ordre alphabétique inversé
        try (var installedJars = Files.newDirectoryStream(prismInstallDirectory,
                entry -> Files.isRegularFile(entry)
                        && !Files.isSymbolicLink(entry)
                        && entry.getFileName().toString().endsWith(".jar"))) {
            return StreamSupport.stream(installedJars.spliterator(), false)
                    .sorted(Comparator.comparing(Path::getFileName).reversed())
                    .toList();
        }
    }

    public static Path getCurrentVersion() throws IOException {
        var prismInstallDirectory = Path.of(Configuration.getPrismInstallDirectory());
        var prismJarSymlink = prismInstallDirectory.resolve(Configuration.getPrismJarFilename());
        // Files.exists follows the link, so a dangling link is also treated as having no current
        // version.
        if (!Files.exists(prismJarSymlink)) {
            // pas de version courante
            return null;
        }

        if (!Files.isSymbolicLink(prismJarSymlink)) {
            System.out.printf("WARNING: %s is not a symbolic link%n", prismJarSymlink);
            return null;
        }

        // Resolves the whole link chain to an absolute real path.
        return prismJarSymlink.toRealPath();
    }

    public static void setCurrentVersion(final Path newCurrentVersion) throws IOException {
        Objects.requireNonNull(newCurrentVersion);

        var prismInstallDirectory = Path.of(Configuration.getPrismInstallDirectory());
        var symlink = prismInstallDirectory.resolve(Configuration.getPrismJarFilename());

        // The old link must go first, because createSymbolicLink fails when the path already
        // exists.
        Files.deleteIfExists(symlink);
        // The target is stored relative to the install directory, so /opt/p/v2.jar becomes
        // "v2.jar". The new path must be absolute if the install directory is, or relativize
        // throws.
        Files.createSymbolicLink(symlink, symlink.getParent().relativize(newCurrentVersion));
    }

    private InstalledVersionUtils() {
        // no instance
    }
}
