package utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

import utils.file.FileTypeRegistry;

public class MimeUtils {
    /**
     * The MIME type of a path's extension, or null when it has none or it is unknown.
     */
    public static String getMimeType(String path) {
        // A registry entry wins over the system's extension table.
        FileTypeRegistry.FileTypeInfo info = FileTypeRegistry.getInfo(path);
        if (info != null) {
            return info.mimeType;
        }
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('.');
        if (index < 0) {
            return null;
        }
        // Uses the extension after the last dot, lowercased, so "a.PDF" looks up "pdf".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(index + 1).toLowerCase(Locale.ROOT));
    }
}
