/*
 * Lets the console user pick one of the installed versions and make it the current one.
 * changeVersion gets the choice from askVersionToSetAsCurrent, which lists the versions with a
 * star on the current one and loops until it gets a valid number or N. When a different version is
 * chosen, the service is stopped, the current version is switched, and the service is started
 * again.
 */
package com.tallevio.prism.versionmanager;

import com.tallevio.prism.versionmanager.util.ConsoleUtils;
import com.tallevio.prism.versionmanager.util.InstalledVersionUtils;
import com.tallevio.prism.versionmanager.util.SystemctlUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class ChangeCurrentVersion {

  /**
   * Returns without stopping anything, and without the enter-to-continue pause, when the user
   * cancels or picks the version that is already current.
   */
  public static void changeVersion() throws IOException, InterruptedException {
    final Path newCurrentVersion = askVersionToSetAsCurrent();
    System.out.println();

    if (newCurrentVersion != null && !newCurrentVersion.equals(InstalledVersionUtils.getCurrentVersion())) {
      // The switch happens while the service is stopped, and the start runs only after
      // setCurrentVersion returns, so an exception from the switch leaves the service stopped.
      SystemctlUtils.stopService();
      InstalledVersionUtils.setCurrentVersion(newCurrentVersion);
      System.out.println("Version actuelle modifiée");
      SystemctlUtils.startService();
      System.out.println();
      ConsoleUtils.pressEnterToContinue();
    }
  }

  private static Path askVersionToSetAsCurrent() throws IOException {
    final Path currentVersion = InstalledVersionUtils.getCurrentVersion();
    final List<Path> installedVersions = InstalledVersionUtils.getInstalledVersions();
    System.out.println();
    System.out.println("Versions installées :");
    System.out.println();
    // Menu numbers are one-based: entry [1] is index 0, which the return statement below undoes by
    // subtracting one.
    for (int i = 0, installedVersionsSize = installedVersions.size(); i < installedVersionsSize; i++) {
      final Path version = installedVersions.get(i);
      System.out.printf("%s [%d] %s%n", (version.equals(currentVersion) ? "*" : " "), (i + 1), version.getFileName());
    }
    System.out.println();
    System.out.println("  [N] Annuler");
    System.out.println();

    // Any input other than N/n or an in-range number prompts again; for example, with 3 versions,
    // "0", "4" and "x" are all refused.
    while (true) {
      final String inputStr = System.console().readLine("Choisir une version : ");
      if ("N".equals(inputStr) || "n".equals(inputStr)) {
        return null;
      } else if (NumberUtils.isDigits(inputStr)) {
        int version = NumberUtils.toInt(inputStr);
        if (version > 0 && version <= installedVersions.size()) {
          return installedVersions.get(version - 1);
        }
      }
    }
  }

  private ChangeCurrentVersion() { /* Avoid instantiation */ }
}
