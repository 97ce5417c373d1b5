/*
 * Uncaught-exception handler that turns a crash into the launch of a given activity. It renders
 * the throwable's stack trace into a string and prints it to standard error. It then starts
 * activityClass from the stored context with the trace in two extras and ends the process.
 */
package ru.quavinia.android.exceptions;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CloseExeptionHandler implements Thread.UncaughtExceptionHandler {

	private final Class<?> activityClass;
	private final Context context;

	public CloseExeptionHandler(Context ctx, Class<?> cls) {
		context = ctx;
		activityClass = cls;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		final Writer stringWriterResult = new StringWriter();
		final PrintWriter printWriterResult = new PrintWriter(stringWriterResult);
		exception.printStackTrace(printWriterResult);
		System.err.println(stringWriterResult);
		Intent intent = new Intent(context, activityClass);
		String stacktrace = stringWriterResult.toString();
		// Carries the same trace with a prefix, while the stacktrace extra carries it bare.
		intent.putExtra("uncaughtException", "Exception is: " + stringWriterResult.toString());
		intent.putExtra("stacktrace", stacktrace);
		context.startActivity(intent);
		System.exit(0);
	}
}
