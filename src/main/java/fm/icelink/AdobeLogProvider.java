package fm.icelink;

import com.adobe.fre.FREContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import app.chat.LogDispatcher;
import app.chat.LogLevel;
import app.chat.LoggerBase;

/**
 * Represents an AIR log provider.
 */
public class AdobeLogProvider extends LoggerBase {
	static {
		// Created at class load with Debug level and registered with LogDispatcher for the life of the
		// process.
		LogDispatcher.addLogger(new AdobeLogProvider(LogLevel.Debug));
		// The field declaration below has no initializer, so this assignment is kept.
		contexts = new ArrayList<FREContext>();
	}
	
	private static List<FREContext> contexts;
	private static Object contextsLock = new Object();
	
	private AdobeLogProvider(LogLevel level) {
		this.setLevel(level);
	}
	
	/**
	 * Only the first registered context receives log events. Later contexts get none until the
	 * earlier ones are removed.
	 */
	private static FREContext getContext() {
		synchronized (AdobeLogProvider.contextsLock) {
			if (AdobeLogProvider.contexts.size() <= 0) {
				return null;
			}
			else {
				return AdobeLogProvider.contexts.get(0);
			}
		}
	}
	
	public static void addContext(FREContext context) {
		synchronized (AdobeLogProvider.contextsLock) {
			AdobeLogProvider.contexts.add(context);
		}
	}
	
	public static void removeContext(FREContext context) {
		synchronized (AdobeLogProvider.contextsLock) {
			AdobeLogProvider.contexts.remove(context);
		}
	}
	
	/**
	 * Logs a message at the specified level.
	 * @param level The level to log at.
	 * @param message The message to log.
	 */
	@Override
	protected void log(LogLevel level, String message) {
		// Dispatch happens under the lock, so removeContext waits until an in-flight dispatch
		// finishes. Re-entering the lock in getContext is allowed.
		synchronized (AdobeLogProvider.contextsLock) {
			FREContext context = AdobeLogProvider.getContext();
			if (context != null) {
				// Payload is the numeric level, "|", then the message. A level value of 3 with
				// message "hi" gives "3|hi".
				context.dispatchStatusEventAsync("log", String.format("%d|%s", level.getValue(), message));
			}
		}
	}
	
	/**
	 * Logs a message and an exception at the specified level.
	 * @param level The level to log at.
	 * @param message The message to log.
	 * @param exception The exception to log.
	 */
	@Override
	protected void log(LogLevel level, String message, Exception exception) {
		StringWriter writer = new StringWriter();
		exception.printStackTrace(new PrintWriter(writer));
		// The stack trace follows the message after a newline and reaches ActionScript as one
		// "log" event.
		this.log(level, String.format("%s\n%s", message, writer.toString()));
	}
	
	/**
	 * Writes a fully formatted and enabled log line.
	 * @param line The line to write.
	 */
	@Override
	public void writeLine(String line) {
		synchronized (AdobeLogProvider.contextsLock) {
			FREContext context = AdobeLogProvider.getContext();
			if (context != null) {
				context.dispatchStatusEventAsync("writeLine", line);
			}
		}
	}
}
