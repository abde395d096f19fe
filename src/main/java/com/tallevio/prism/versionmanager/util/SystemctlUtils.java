/*
 * Stops and starts a fixed service by running systemctl as a child process, and does nothing when
 * Configuration disables systemctl. Both operations retry while the exit code is 4, up to three
 * runs in all, and throw IllegalStateException on any other nonzero final code.
 */
package com.tallevio.prism.versionmanager.util;

import com.tallevio.prism.versionmanager.Configuration;

import java.io.IOException;

public final class SystemctlUtils {

	private static final String SERVICE_NAME = "prism-central-vaadin-24";

	public static void stopService() throws IOException, InterruptedException {
		if (!Configuration.isSystemctlEnabled()) {
			return;
		}

        System.out.println("Arrêt du service");

        // nouvel essai (3 au plus) tant que la commande renvoie 4
        int count = 0;
        int ret;
        do {
            ret = runCommand("systemctl", "stop", SERVICE_NAME);
        } while (ret == 4 && ++count < 3);

        if (ret != 0) {
            throw new IllegalStateException("Échec de l'arrêt du service");
        }
    }

    public static void startService() throws IOException, InterruptedException {
    	if (!Configuration.isSystemctlEnabled()) {
    		return;
    	}

        System.out.println("Démarrage du service");

        // nouvel essai (3 au plus) tant que la commande renvoie 4
        int count = 0;
        int ret;
        do {
            ret = runCommand("systemctl", "start", SERVICE_NAME);
        } while (ret == 4 && ++count < 3);

        if (ret != 0) {
            throw new IllegalStateException("Échec du démarrage du service");
        }
    }

    private static int runCommand(String... command) throws IOException, InterruptedException {
        var builder = new ProcessBuilder(command);
        // Inherited streams send systemctl's output and prompts straight to this console; only the
        // exit code is read.
        builder.redirectInput(ProcessBuilder.Redirect.INHERIT);
        builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);

        var process = builder.start();
        // Blocks until systemctl exits, and an interrupt is passed on to the caller.
        return process.waitFor();
    }

    private SystemctlUtils() {
        // pas d'instance
    }
}
