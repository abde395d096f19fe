/*
 * Entry point of the console version manager. main first checks that it runs on Linux, from a
 * console, and with an existing install directory, and exits with status 1 otherwise. It then
 * loops over a menu that lists the installed versions, installs one through InstallNewVersion, or
 * switches the current one through ChangeCurrentVersion, until the user picks option 0.
 */
package com.tallevio.prism.versionmanager;

import com.tallevio.prism.versionmanager.util.ConsoleUtils;
import com.tallevio.prism.versionmanager.util.InstalledVersionUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.SystemUtils;

public class Main {

  private static boolean checkEnv() {
    if (!SystemUtils.IS_OS_LINUX) {
      System.out.println("Must be launched in a Linux OS!");
      return false;
    }
    // Every prompt in the program reads through System.console(), which is null when there is no
    // interactive console.
    if (System.console() == null) {
      System.out.println("Must be launched from a console!");
      return false;
    }
    // This first use of Configuration runs its static loading, so an unreadable configuration file
    // ends the program before the menu is shown.
    if (!Files.isDirectory(Path.of(Configuration.getPrismInstallDirectory()))) {
      System.out.printf("'%s' is not a directory!%n", Configuration.getPrismInstallDirectory());
      return false;
    }
    return true;
  }

  private static void listInstalledVersions() throws IOException {
    System.out.println();
    System.out.println("Versions installées :");
    System.out.println();
    Path currentVersion = InstalledVersionUtils.getCurrentVersion();
    // The current version is prefixed with "* " and the others with two spaces, so the names line
    // up.
    InstalledVersionUtils.getInstalledVersions()
      .forEach(path -> System.out.println((path.equals(currentVersion) ? "* " : "  ") + path.getFileName()));
    System.out.println();
    ConsoleUtils.pressEnterToContinue();
  }

  public static void main(String[] args) throws Exception {
    if (!checkEnv()) {
      System.exit(1);
    }

    boolean quit = false;
    while (!quit) {
      System.out.println();
      System.out.println();
      System.out.println("PrismCentralVaadin version manager");
      System.out.println();
      System.out.println("[1] Lister les versions installées");
      System.out.println("[2] Installer une nouvelle version");
      System.out.println("[3] Changer la version utilisée");
      System.out.println();
      System.out.println("[0] Sortir");
      System.out.println();
      boolean validInput = false;
      // validInput is set to true before each read and set to false only by the default branch, so
      // an unknown option prompts again without redrawing the menu, while each handled option
      // redraws it.
      while (!validInput) {
        validInput = true;
        final String inputStr = System.console().readLine("Choisir une option : ");
        switch (inputStr) {
        case "0" -> quit = true;
        case "1" -> listInstalledVersions();
        case "2" -> InstallNewVersion.installNewVersion();
        case "3" -> ChangeCurrentVersion.changeVersion();
        default -> validInput = false;
        }
      }

    }
  }

}
