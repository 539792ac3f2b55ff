package com.lib.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Object Tools.
 */
public class ObjectUtils {

    /**
     * Can't be instantiated.
     */
    private ObjectUtils() {
        // This utility class is not publicly instantiable
    }

    /**
     * Get a null-safe String to display for an Object.
     *
     * @param object The object for which a null safe String is to be procured.
     * @return The null safe String for the given object.
     */
    public static String toStringOrEmpty(final Object object) {
        // Delegates so a null object yields "" rather than the text "null".
        return toStringOrDefault(object, "");
    }

    /**
     * Get a null-safe String to display for an Object.
     *
     * @param object       The object for which a null safe String is to be procured.
     * @param defaultValue default if object is null
     * @return The null safe String for the given object.
     */
    public static String toStringOrDefault(final Object object, final String defaultValue) {
        if (isNull(object)) {
            return defaultValue;
        }
        return object.toString();
    }

    /**
     * Check if an object is empty or not.
     *
     * @param object The object to check for emptyness.
     * @return True if the object is not empty.
     */
    public static boolean isNotEmpty(final Object object) {
        return !isEmpty(object);
    }

    /**
     * Check if an object is null or not.
     *
     * @param object The object to check for nullness.
     * @return True if it is not null, false otherwise.
     */
    public static boolean isNotNull(final Object object) {
        return !isNull(object);
    }

    /**
     * Check if an object is empty or not.
     * <p>
     * <blockquote><pre>
     *     ObjectUtils.isEmpty(null)      // true
     *     ObjectUtils.isEmpty("")        // true
     *
     *     ObjectUtils.isEmpty(new String[] {})   // true
     *
     *     ObjectUtils.isEmpty(Collections.emptyList());    // true
     *
     *     ObjectUtils.isEmpty(Collections.emptyMap());     // true
     *
     *     ObjectUtils.isEmpty(new Date());     // false
     *     ObjectUtils.isEmpty(new Date(0));     // true
     *
     *     ObjectUtils.isEmpty(Collections.singletonList(1));     // false
     * </pre></blockquote>
     *
     * @param object The object to check for emptyness.
     * @return True if the object is null, or an empty object, false otherwise.
     */
    public static boolean isEmpty(final Object object) {
        // Check if the object exists or not.
        if (isNull(object)) {
            return true;
        }

        // And if it is a string, check if it is empty.
        if (object instanceof String) {
            // Only the zero-length string is empty; whitespace such as " " is not.
            return ((String) object).equals("");
        }

        // And if it is a date, check if is set as 0.
        if (object instanceof Date) {
            // A Date at the epoch (getTime() == 0) counts as empty, used as an unset marker.
            return ((Date) object).getTime() == 0L;
        }

        if (object instanceof Long) {
            // Long.MIN_VALUE serves as the "empty" marker for Long; 0L is not empty.
            return ((Long) object) == Long.MIN_VALUE;
        }

        if (object instanceof Integer) {
            // Likewise Integer.MIN_VALUE is empty while 0 is not.
            return ((Integer) object) == Integer.MIN_VALUE;
        }

        // And if it is an array or a collection, check if it has an element.
        if (object.getClass().isArray()) {
            // Array.getLength reads reference and primitive arrays such as int[] alike.
            return Array.getLength(object) == 0;
        }
        if (object instanceof Collection) {
            return ((Collection) object).size() == 0;
        }

        // Or if it is a map, check if empty or not.
        if (object instanceof Map) {
            return ((Map) object).size() == 0;
        }

        if (object instanceof JSONObject) {
            // A JSONObject is empty when its key iterator yields nothing, e.g. new JSONObject()
            // gives true.
            return !((JSONObject) object).keys().hasNext();
        }

        // Any other type is empty only when its toString() returns "".
        return object.toString().equals("");

    }

    /**
     * Check if an object is null or not.
     * <p>
     * <blockquote><pre>
     *     ObjectUtils.isNull(null)
     * </pre></blockquote>
     *
     * @param object The object to check for nullness.
     * @return True if the object is null, false otherwise.
     */
    public static boolean isNull(final Object object) {
        return object == null;
    }
}
