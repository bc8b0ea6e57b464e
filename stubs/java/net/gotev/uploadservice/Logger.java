// Stand-in for the upload service library's Logger (no registry serves it): keeps the level App sets.
package net.gotev.uploadservice;

public class Logger {
	public enum LogLevel { DEBUG }

	private static LogLevel level;

	public static void setLogLevel(LogLevel logLevel) {
		level = logLevel;
	}
}
