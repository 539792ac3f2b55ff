package utils.file;

import java.util.List;

import data.AllFileEntity;

/**
 * Receives the files loaded for a category, with the load's progress.
 */
public interface CategoryFilesListener
{
    /**
     * @param percent progress of the load, 0-100
     */
    void onFilesLoaded(FileCategoryHelper.FileCategory category, List<AllFileEntity> files, int percent);
}
