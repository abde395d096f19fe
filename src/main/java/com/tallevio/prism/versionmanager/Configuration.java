/*
 * Loads settings once, when the class is first used, from the config.properties bundled in the jar
 * and then from an optional config.properties on disk. Both are loaded into the same Properties,
 * so entries in the file on disk override the bundled ones key by key. The getters read from that
 * shared table; a read failure prints the stack trace and ends the process with status 1.
 */
package com.tallevio.prism.versionmanager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

@SuppressWarnings("java:S6548")
public final class Configuration {

  private static final Properties PROPERTIES = new Properties();

  static {
    try (InputStream embeddedProperties = Configuration.class.getResourceAsStream("/config.properties")) {
      PROPERTIES.load(embeddedProperties);
    } catch (IOException e) {
      e.printStackTrace();
      System.exit(1);
    }

    // This is a relative path, so the file is looked up in the directory the program is started
    // from.
    final Path externalPropertiesPath = Path.of("config.properties");
    if (!Files.exists(externalPropertiesPath)) {
      System.out.println("NOTICE: No external configuration file found, using default configuration.");
    } else {
      try (InputStream externalProperties = Files.newInputStream(externalPropertiesPath)) {
        PROPERTIES.load(externalProperties);
      } catch (IOException e) {
        e.printStackTrace();
        System.exit(1);
      }
    }
  }

  public static String getPrismInstallDirectory() {
    return PROPERTIES.getProperty("prism.install-directory");
  }

  public static String getPrismJarFilename() {
    return PROPERTIES.getProperty("prism.jar-filename");
  }

  public static String getSearchGroupId() {
    return PROPERTIES.getProperty("search.groupId");
  }

  public static String getSearchArtifactId() {
    final String artifactId = PROPERTIES.getProperty("search.artifactId");
    // An empty value means no artifact filter, and it is turned into null for the search query.
    return artifactId.isEmpty() ? null : artifactId;
  }

  public static boolean isSystemctlEnabled() {
    // Any value other than "true" (case-insensitive), or a missing key, counts as disabled.
    return Boolean.parseBoolean(PROPERTIES.getProperty("systemctl.enabled"));
  }

  public static String getProperty(final String key) {
    return PROPERTIES.getProperty(key);
  }

  public static String getProperty(final String key, final String defaultValue) {
    return PROPERTIES.getProperty(key, defaultValue);
  }

  private Configuration() { }

}
