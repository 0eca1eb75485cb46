/*
 * Groups the status and action enums. Each string-labelled enum returns its label from toString,
 * so name() and toString() differ, while ActionType instead maps integer codes back to constants.
 */
package com.torvizo.wkhelper.common;

public final class ResultCodes {

	public enum UninstallResult {
		UNKNOWN(""),
		FAILURE("failure"),
		/**
		 * toString gives the label, not the constant name, so SUCCESS_UNINSTALLED prints as
		 * success_installed.
		 */
		SUCCESS_UNINSTALLED("success_installed"),
		SUCCESS_NORMAL("success");

		private final String label;

		private UninstallResult(final String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public enum PresenceState {
		SUCCESS("success"),
		ABSENT("absent"),
		UNKNOWN("");

		private final String label;

		private PresenceState(final String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public enum ActionType {
		NONE(0),
		START_ACTIVITY(1),
		SEND_BROADCAST(2),
		START_SERVICE(3);
		private final int code;

		private ActionType(final int code) {
			this.code = code;
		}

		/**
		 * Scans the constants in declaration order and returns the first one with a matching code;
		 * an unmatched code such as 7 falls back to NONE rather than null or an exception.
		 */
		public static ActionType fromCode(final int code) {
			for (ActionType type : ActionType.values()) {
				if (type.code == code) {
					return type;
				}
			}
			return ActionType.NONE;
		}
	}

	public enum LaunchResult {
		SUCCESS("success"),
		INSTALL("install"),
		/**
		 * The ERROR label "url error" is shared with OpenResult and InstallResult, so the text
		 * alone does not tell which enum produced it.
		 */
		ERROR("url error");

		private final String label;

		private LaunchResult(final String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public enum OpenResult {
		/**
		 * SUCCESS here prints as open_success, unlike the plain success label used by the other
		 * enums.
		 */
		SUCCESS("open_success"),
		INSTALLING("install_ing"),
		ERROR("url error");

		private final String label;

		private OpenResult(final String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public enum InstallResult {
		SUCCESS("success"),
		INSTALL("install"),
		ERROR("url error");

		private final String label;

		private InstallResult(final String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public enum InstallState {
		SUCCESS("success"),
		SUCCESSANDSUPPORT("success_and_support"),
		ABSENT("absent"),
		INSTALLING("installing"),
		NOT_INSTALLED("not_installed"),
		ERROR("error"),
		DENIED("denied");

		private final String label;

		private InstallState(final String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public enum PlaybackStatus {
		SUCCESS("success"),
		NOTPLAYING("notplaying"),
		ERROR("error");

		private final String label;

		private PlaybackStatus(final String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
