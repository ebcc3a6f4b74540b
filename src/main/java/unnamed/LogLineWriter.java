/*
 * A Writer that cuts the characters it receives at each newline and sends every non-empty line to
 * Log.d under the given tag.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public class LogLineWriter extends Writer {
    private final String tag;

    private StringBuilder buffer = new StringBuilder(128);

    public LogLineWriter(String tag) {
        this.tag = tag;
    }

    private void flushBuffer() {
        if (buffer.length() > 0) {
            // The completed line goes to the log under the tag.
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    @Override
    public void write(char[] buf, int offset, int count) {
        for (int i = 0; i < count; i++) {
            char c = buf[offset + i];
            // A blank line never reaches the log. For "a\n\nb", "a" is logged, the second newline
            // finds an empty buffer, and "b" waits for the next newline, flush or close.
            if (c == '\n') {
                flushBuffer();
            } else {
                buffer.append(c);
            }
        }
    }
}
