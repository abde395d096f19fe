/*
 * Static helper that blocks until the user presses Enter on the system console.
 */
package com.tallevio.prism.versionmanager.util;

public final class ConsoleUtils {

	public static void pressEnterToContinue() {
		System.console().readLine("Appuyer sur ENTREE pour continuer...");
	}

	private ConsoleUtils() {
		// pas d'instance
	}
}
