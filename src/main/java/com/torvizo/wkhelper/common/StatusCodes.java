/*
 * Groups enums of fixed text labels plus one integer-coded action type. Each label enum overrides
 * toString to return its label instead of the constant name, so printing OpenResult.SUCCESS yields
 * "open_success". Some labels repeat across enums, such as "url error" in OpenResult, LaunchResult
 * and UrlOpenResult, so a label alone does not tell which enum produced it.
 */
package com.torvizo.wkhelper.common;

public final class StatusCodes {
    public static enum OpenResult {
        SUCCESS("open_success"), INSTALLING("install_ing"), ERROR("url error");
        private final String label;

        OpenResult(String label) {
            this.label = label;
        }

        public final String toString() {
            return label;
        }
    }

    public static enum LaunchResult {
        SUCCESS("success"), INSTALL("install"), ERROR("url error");
        private final String label;

        LaunchResult(String label) {
            this.label = label;
        }

        public final String toString() {
            return label;
        }
    }

    public static enum InstallResult {
        SUCCESS("success"), SUCCESSANDSUPPORT("success_and_support"), ABSENT("absent"), INSTALLING("installing"), NOT_INSTALLED("not_installed"), ERROR(
                "error"), DENIED("denied");
        private final String label;

        InstallResult(String label) {
            this.label = label;
        }

        public final String toString() {
            return label;
        }
    }

    public enum UrlOpenResult {
        SUCCESS("success"), INSTALL("install"), ERROR("url error");
        private final String label;

        UrlOpenResult(String label) {
            this.label = label;
        }

        public final String toString() {
            return label;
        }
    }

    public enum UninstallResult {
        /**
         * UNKNOWN has an empty label and adds no text when printed; QueryResult.UNKNOWN does the
         * same.
         */
        UNKNOWN(""), FAILURE("failure"), SUCCESS_UNINSTALLED("success_installed"), SUCCESS_NORMAL("success");
        private final String label;

        UninstallResult(String label) {
            this.label = label;
        }

        public final String toString() {
            return label;
        }
    }

    public enum QueryResult {
        SUCCESS("success"), ABSENT("absent"), UNKNOWN("");
        private final String label;

        QueryResult(String label) {
            this.label = label;
        }

        public final String toString() {
            return label;
        }
    }

    public enum PlaybackStatus {
        SUCCESS("success"), NOTPLAYING("notplaying"), ERROR("error");
        private final String label;

        PlaybackStatus(String label) {
            this.label = label;
        }

        public final String toString() {
            return label;
        }
    }

    public enum ActionType {
        /**
         * Each constant carries an int code from 0 to 3 that fromCode maps back.
         */
        NONE(0), START_ACTIVITY(1), SEND_BROADCAST(2), START_SERVICE(3);
        private final int code;

        ActionType(int code) {
            this.code = code;
        }

        /**
         * Scans values() in order and returns the first constant with that code; fromCode(2) gives
         * SEND_BROADCAST, while any code outside 0 to 3, such as -1 or 9, falls back to NONE, so
         * callers can't tell an unknown code from code 0.
         */
        public static ActionType fromCode(int code) {
            for (ActionType e : ActionType.values()) {
                if (e.code == code) return e;
            }
            return NONE;
        }
    }
}
