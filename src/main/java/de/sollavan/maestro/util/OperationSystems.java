/*
 * Detects the operating system once, at class initialisation, from the os.name property and
 * exposes it as a three-value enum.
 */
package de.sollavan.maestro.util;

public class OperationSystems {
    public enum OperationSystem {
        WINDOWS, MAC_OS, UNIX;

        public boolean isMacOs() {
            return this == MAC_OS;
        }

        public boolean isWindows() {
            return this == WINDOWS;
        }

        public boolean isUnix() {
            return this == UNIX;
        }
    }

    public static OperationSystem get() {
        return OS;
    }

    private static final OperationSystem OS = find();

    /**
     * Matching uses the lower-cased name, with mac checked first. Example: Linux contains nux and
     * gives UNIX; any name that matches no rule falls back to WINDOWS.
     */
    private static OperationSystem find() {
        String OS_NAME = System.getProperty("os.name").toLowerCase();
        if (OS_NAME.contains("mac")) {
            return OperationSystem.MAC_OS;
        } else if (OS_NAME.contains("nix") || OS_NAME.contains("nux")) {
            return OperationSystem.UNIX;
        } else {
            return OperationSystem.WINDOWS;
        }
    }
}
