package utils.file;

/**
 * Check for -1 before adding sizes, since it means no row rather than bytes.
 */
public interface FileCategorySizeListener
{
    /**
     * @param size total bytes of the category; -1 when the media store returned no row
     */
    void onCategorySize(FileCategoryHelper.FileCategory category, long size);
}
