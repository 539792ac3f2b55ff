/*
 * Reads a file on a new thread one line at a time, stops at a byte limit, and passes the lines to
 * a listener in groups of batchSize. LineReaderBuilder collects the path, the listener and the
 * options, defaulting to 100 lines, UTF-8 and Integer.MAX_VALUE bytes, and build fixes them into a
 * LineReader. start launches the read and returns the thread, and every listener call runs on that
 * thread, not on the caller's.
 */
package utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads a text file line by line on its own thread and hands every line to a listener.
 */
public class TextFileReader {

    public interface LineListener {
        void onLine(String content);
    }

    public static class LineReaderBuilder {
        private final String path;
        private final LineListener listener;
        private int batchSize = 100;
        private String charset = "UTF-8";
        private int maxBytes = Integer.MAX_VALUE;

        public LineReaderBuilder(String path, LineListener listener) {
            this.path = path;
            this.listener = listener;
        }

        /** Lines read before they are handed to the listener together. */
        public LineReaderBuilder setBatchSize(int batchSize) {
            // Values below one become one, so the batch array always has room for at least one
            // line.
            this.batchSize = Math.max(1, batchSize);
            return this;
        }

        public LineReaderBuilder setCharset(String charset) {
            this.charset = charset;
            return this;
        }

        /** Reading stops at the first line that would pass this many bytes of the file. */
        public LineReaderBuilder setMaxBytes(int maxBytes) {
            this.maxBytes = maxBytes;
            return this;
        }

        public LineReader build() {
            // Charset.forName resolves the name here, so an unknown charset throws at build time
            // rather than on the reader thread.
            return new LineReader(path, listener, batchSize, Charset.forName(charset), maxBytes);
        }
    }

    public static class LineReader {
        private final String path;
        private final LineListener listener;
        private final int batchSize;
        private final Charset charset;
        private final int maxBytes;

        LineReader(String path, LineListener listener, int batchSize, Charset charset, int maxBytes) {
            this.path = path;
            this.listener = listener;
            this.batchSize = batchSize;
            this.charset = charset;
            this.maxBytes = maxBytes;
        }

        public Thread start() {
            Thread thread = new Thread(this::read, "TextFileReader");
            thread.start();
            return thread;
        }

        private void read() {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset))) {
                String[] batch = new String[batchSize];
                int count = 0;
                long bytes = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    // Adds each line's encoded bytes plus one for the line break; for example,
                    // "abc" in UTF-8 adds 4.
                    bytes += line.getBytes(charset).length + 1;
                    // The line that pushes the total past maxBytes is dropped rather than
                    // delivered, and reading ends there.
                    if (bytes > maxBytes) {
                        break;
                    }
                    batch[count++] = line;
                    if (count == batchSize) {
                        // Hands a full batch to the listener and resets count; the same array is
                        // then refilled for the next batch.
                        deliver(batch, count);
                        count = 0;
                    }
                }
                // Delivers the leftover partial batch; with zero leftover lines, the listener is
                // not called.
                deliver(batch, count);
            } catch (IOException e) {
                // A missing or unreadable file is only printed, so the listener receives no
                // further lines.
                e.printStackTrace();
            }
        }

        private void deliver(String[] batch, int count) {
            for (int i = 0; i < count; i++) {
                listener.onLine(batch[i]);
            }
        }
    }
}
