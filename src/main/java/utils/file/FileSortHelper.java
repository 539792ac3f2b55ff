package utils.file;

/**
 * Sort orders offered for file lists; FileCategoryHelper turns each into a media store order.
 */
public class FileSortHelper
{
    public enum SortMethod
    {
        /**
         * The constants are lower-case, and renaming one changes its name() and valueOf() strings.
         */
        name, date, size, type
    }
}
