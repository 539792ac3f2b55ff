package utils;

import java.util.Locale;

import utils.file.FileCategoryHelper;
import utils.file.FileTypeRegistry;
import utils.file.FileUtils;

/**
 * File sizes for display, and the file kinds the file scans keep.
 */
public class FileSizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Splits a byte count into a number and its unit, e.g. 1536 gives {"1.50", "KB"}; below 1 KB
     * the number is whole bytes.
     */
    public static String[] format(long bytes) {
        // Negative counts show as "0" B.
        if (bytes < 1024) {
            return new String[]{String.valueOf(Math.max(bytes, 0)), UNITS[0]};
        }
        double value = bytes;
        int unit = 0;
        // Divides until below 1024 or at TB, e.g. 1536 becomes 1.5, shown as "1.50" KB; past TB
        // the number keeps growing beyond 1024.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator.
        return new String[]{String.format(Locale.US, "%.2f", value), UNITS[unit]};
    }

    public static boolean isAudioFile(String path) {
        return FileTypeRegistry.isAudio(MimeUtils.getMimeType(path));
    }

    public static boolean isVideoFile(String path) {
        return FileTypeRegistry.isVideo(MimeUtils.getMimeType(path));
    }

    public static boolean isImageFile(String path) {
        return FileTypeRegistry.isImage(MimeUtils.getMimeType(path));
    }

    public static boolean isDocumentFile(String path) {
        String mimeType = MimeUtils.getMimeType(path);
        // A null MIME type is not a document.
        return mimeType != null && FileUtils.DOC_TYPES.contains(mimeType);
    }

    public static FileCategoryHelper.FileCategory getFileType(String path) {
        return FileCategoryHelper.getCategoryForFileName(path);
    }
}
