/*
 * Holds DOC_TYPES, a read-only set of the document MIME strings that FileTypeRegistry gives for
 * pdf, doc, docx, xls, xlsx, ppt, pptx and txt. A contains check on a looked-up mimeType tells
 * whether a file counts as a document. Calls that try to change the set throw.
 */
package utils.file;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

public class FileUtils
{
    /**
     * MIME types counted as documents (pdf, Word, Excel, PowerPoint, plain text).
     */
    public static final Collection<String> DOC_TYPES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain"
    )));
}
