/*
 * Looks up a file name's MIME type in a fixed table keyed by lower-case extension, and classifies
 * MIME strings as audio, video or image by their prefix. The static block fills TYPES once when
 * the class initializes, before getInfo can read it, and nothing in this class writes to it
 * afterwards. getInfo takes the text after the last dot and lower-cases it with Locale.ROOT before
 * the lookup. The is* checks take any MIME string, such as a FileTypeInfo's mimeType.
 */
package utils.file;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps a file name's extension to its MIME type.
 */
public class FileTypeRegistry
{
    public static class FileTypeInfo
    {
        public final String extension;
        public final String mimeType;

        FileTypeInfo(String extension, String mimeType)
        {
            this.extension = extension;
            this.mimeType = mimeType;
        }
    }

    /**
     * Keys carry no dot and are lower case, so getInfo must lower-case its lookup key to match.
     */
    private static final Map<String, FileTypeInfo> TYPES = new HashMap<>();

    /**
     * A second add with the same extension would replace the first entry; jpg and jpeg are
     * separate keys that share image/jpeg.
     */
    private static void add(String extension, String mimeType)
    {
        TYPES.put(extension, new FileTypeInfo(extension, mimeType));
    }

    static
    {
        add("mp3", "audio/mpeg");
        add("wav", "audio/x-wav");
        add("aac", "audio/aac");
        add("m4a", "audio/mp4");
        add("amr", "audio/amr");
        add("flac", "audio/flac");
        add("ogg", "audio/ogg");
        add("mp4", "video/mp4");
        add("3gp", "video/3gpp");
        add("mkv", "video/x-matroska");
        add("webm", "video/webm");
        add("avi", "video/x-msvideo");
        add("mov", "video/quicktime");
        add("flv", "video/x-flv");
        add("wmv", "video/x-ms-wmv");
        add("jpg", "image/jpeg");
        add("jpeg", "image/jpeg");
        add("png", "image/png");
        add("gif", "image/gif");
        add("bmp", "image/bmp");
        add("webp", "image/webp");
        add("heic", "image/heic");
        add("pdf", "application/pdf");
        add("doc", "application/msword");
        add("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        add("xls", "application/vnd.ms-excel");
        add("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        add("ppt", "application/vnd.ms-powerpoint");
        add("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        add("txt", "text/plain");
        add("apk", "application/vnd.android.package-archive");
        add("zip", "application/zip");
    }

    /**
     * The type of the name's extension (case-insensitive), or null for no or an unknown extension.
     */
    public static FileTypeInfo getInfo(String fileName)
    {
        if (fileName == null)
        {
            return null;
        }
        // Example: "Photo.JPG" has its last dot at 5, so the key is "JPG" and then "jpg", which
        // gives image/jpeg. "report." ends in its dot and returns null. ".png" has its dot at 0
        // and still finds image/png.
        int index = fileName.lastIndexOf('.');
        if (index < 0 || index == fileName.length() - 1)
        {
            return null;
        }
        // Locale.ROOT keeps the lower-casing the same on every device locale.
        return TYPES.get(fileName.substring(index + 1).toLowerCase(Locale.ROOT));
    }

    public static boolean isAudio(String mimeType)
    {
        // A prefix test only: "audio/mp4" from m4a counts as audio, while "video/mp4" from mp4
        // counts as video.
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isVideo(String mimeType)
    {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isImage(String mimeType)
    {
        return mimeType != null && mimeType.startsWith("image/");
    }
}
