package com.zenbefen.android.main.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records an uncaught exception in a file (crash/ under Variable.FILE_PATH, or the app's files
 * folder before that is set) and in the log, then hands it on to the handler that was installed
 * before, so nothing is swallowed.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler mInstance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		// The application context is kept rather than an activity, since the handler outlives any
		// screen.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not store this handler as its own predecessor, or each crash would be
		// passed back to itself endlessly.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
			save(thread, ex);
		} catch (Throwable ignored) {
			// Recording must never stop the exception from reaching the previous handler.
		}
		// With no previous handler, nothing else runs after recording.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void save(Thread thread, Throwable ex) throws Exception {
		File dir;
		if (Variable.FILE_PATH != null) {
			dir = new File(Variable.FILE_PATH, "crash");
		} else if (mContext != null) {
			dir = new File(mContext.getFilesDir(), "crash");
		} else {
			return;
		}
		// If the folder cannot be made, the crash is only logged.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		// The millisecond stamp keeps two crashes in one second from overwriting each other's
		// file.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
		try {
			pw.println("time: " + time);
			pw.println("version: " + Variable.APP_VERSION_NAME);
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
		} finally {
			// Closing in finally keeps what was already written, even if printing fails partway.
			pw.close();
		}
	}
}
