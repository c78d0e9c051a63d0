/*
 * Forwards java.util.logging records to Android's Log. publish turns the record level into a Log
 * priority and takes a tag from the logger name. It then appends any stack trace and prints the
 * text line by line, in pieces of at most 4000 characters. flush and close have nothing to do.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class AndroidLogHandler extends Handler {
    public static final AndroidLogHandler INSTANCE;

    public final void publish(LogRecord record) {
        record.getClass();
        CopyOnWriteArraySet configuredLoggers = e9.a;
        String loggerName = record.getLoggerName();
        loggerName.getClass();
        int levelValue = record.getLevel().intValue();
        Level info = Level.INFO;
        int priority;
        // Levels above INFO map to 5 (Log.WARN), INFO itself to 4 (Log.INFO) and lower ones to 3
        // (Log.DEBUG), so WARNING and SEVERE both log as 5 and FINE logs as 3.
        if (levelValue > info.intValue()) {
            priority = 5;
        } else if (record.getLevel().intValue() == info.intValue()) {
            priority = 4;
        } else {
            priority = 3;
        }
        String message = record.getMessage();
        message.getClass();
        Throwable thrown = record.getThrown();
        String tag = (String) e9.b.get(loggerName);
        if (tag == null) {
            tag = kz4.F1(23, loggerName);
        }
        if (Log.isLoggable(tag, priority)) {
            if (thrown != null) {
                message = message + "\n" + Log.getStackTraceString(thrown);
            }
            int length = message.length();
            int start = 0;
            // 按行输出，每段最多 4000 个字符
            while (start < length) {
                int lineEnd = kz4.i1(message, '\n', start, 4);
                if (lineEnd == -1) {
                    lineEnd = length;
                }
                while (true) {
                    int end = Math.min(lineEnd, start + 4000);
                    Log.println(priority, tag, message.substring(start, end));
                    if (end >= lineEnd) {
                        // Adding 1 skips the newline. A 9000-character line prints as 0–4000,
                        // 4000–8000 and 8000–9000.
                        start = end + 1;
                        break;
                    }
                    start = end;
                }
            }
        }
    }

    public void flush() {
    }

    public void close() {
    }

    static {
        INSTANCE = new AndroidLogHandler();
    }
}
