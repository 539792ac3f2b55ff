/*
 * Builds lists of AllFileEntity objects and per-category count and byte totals, either by querying
 * external MediaStore collections through PrivacyProxyResolver or by walking directories with
 * PrivacyFile. getUriForCategory, getWhereClause and getSortOrder turn a FileCategory and a
 * SortMethod into the URI, selection and order that the query methods pass on; the QQ and WeChat
 * categories have no URI and are sized by walking configured paths instead. Instance state is the
 * Context, the current category, the categoryInfos map that scanAllCategories fills, and the
 * public scannedNodes list that scanPaths and scanHashPaths clear and the recursive collectors
 * append to. Results come back as return values or through CategoryFilesListener,
 * FileCategorySizeListener and NodeDataListener callbacks, called synchronously on the calling
 * thread.
 */
package utils.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;
import com.yl.lib.privacy_replace.PrivacyFile;
import com.zm.libSettings.R;

import configs.Constants;

import data.AllFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import utils.DateUtils;
import utils.FileSizeFormatter;
import utils.MimeUtils;

public class FileCategoryHelper
{

    private static final String TAG = "FileCategoryHelper";

    /**
     * Hash of the lower-cased camera folder path string, computed once when the class loads;
     * String.hashCode is case-sensitive, so any path compared against it must be lower-cased the
     * same way before hashing.
     */
    public static final int CAMERA_PATH_HASH = "/storage/emulated/0/DCIM/Camera".toLowerCase().hashCode();

    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Maps each FileCategory to a string resource id; the static block fills all eight constants,
     * and getCurrentCategoryLabel relies on that when it unboxes the looked-up value, so removing
     * an entry would make that call throw.
     */
    public static HashMap<FileCategory, Integer> CATEGORY_LABELS = new HashMap<FileCategory, Integer>();

    static
    {
        CATEGORY_LABELS.put(FileCategory.ALL, R.string.category_all);
        CATEGORY_LABELS.put(FileCategory.Music, R.string.category_music);
        CATEGORY_LABELS.put(FileCategory.Video, R.string.category_video);
        CATEGORY_LABELS.put(FileCategory.ALBUM, R.string.category_album);
        CATEGORY_LABELS.put(FileCategory.Doc, R.string.category_document);
        CATEGORY_LABELS.put(FileCategory.Apk, R.string.category_apk);
        CATEGORY_LABELS.put(FileCategory.QQ, R.string.category_qq);
        CATEGORY_LABELS.put(FileCategory.WeChat, R.string.category_wechat);
    }

    // 文件类别枚举
    public static enum FileCategory
    {
        ALL, Music, Video, ALBUM, Doc, Apk, QQ, WeChat
    }

    /**
     * The same eight constants in declaration order; scanAllCategories walks this array to reset
     * every CategoryInfo to zero before any query runs.
     */
    public static FileCategory[] ALL_CATEGORIES =
            {
                    FileCategory.ALL,
                    FileCategory.Music,
                    FileCategory.Video,
                    FileCategory.ALBUM,
                    FileCategory.Doc,
                    FileCategory.Apk,
                    FileCategory.QQ,
                    FileCategory.WeChat
            };

    /**
     * Compared case-insensitively against the text after the last dot in getCategoryForFileName,
     * so it carries no leading dot.
     */
    private static String APK_EXTENSION = "apk";

    /**
     * Count and byte total for one category; as an inner, non-static class each instance belongs
     * to the helper that created it through getCategoryInfo or setCategoryInfo.
     */
    public class CategoryInfo
    {
        public long count;
        public long size;
    }

    /**
     * Per-category totals, created lazily by getCategoryInfo and overwritten by setCategoryInfo;
     * scanAllCategories stores results here only for the categories it sizes through MediaStore.
     */
    private HashMap<FileCategory, CategoryInfo> categoryInfos;

    private Context context;
    /**
     * Read only by getCurrentCategory and getCurrentCategoryLabel; it starts as ALL and changes
     * only through setCategory, and loadTopFiles declares a local of the same name, so it never
     * touches this field.
     */
    private FileCategory currentCategory;

    /**
     * The context is used for every ContentResolver call; with a null context queryCategory,
     * loadTopFiles and queryMediaInfo return early, the catching scan methods end in their catch,
     * and the delete methods throw NullPointerException.
     */
    public FileCategoryHelper(Context context)
    {
        this.context = context;
        categoryInfos = new HashMap<>();
        currentCategory = FileCategory.ALL;
    }


    /**
     * Builds one AllFileEntity per image bucket: a first query lists bucket ids newest first, then
     * one aggregate query per distinct bucket returns its image count, byte total and the path and
     * date of one image in it. whereClause is spliced into each per-bucket selection but not into
     * the bucket listing. Errors are caught and printed, so the caller always gets a list,
     * possibly partial or empty.
     */
    public List<AllFileEntity> getAlbumEntities(String whereClause)
    {
        Cursor bucketCursor = null;
        Cursor cursor = null;
        List<AllFileEntity> scannedResults = new ArrayList<>();
        try
        {
            // 获取相册桶
            Uri contentUri = getUriForCategory(FileCategory.ALBUM);
            // Newest-modified first, so the first row for a bucket is its most recent image, and
            // the albums come out in that order.
            String orderBy = getSortOrder(FileSortHelper.SortMethod.date);
            // Bucket ids already handled; the listing has one row per image, so a bucket repeats.
            // Example: rows A, B, A, C lead to per-bucket queries for A, B and C only. contains is
            // a linear scan, so the cost grows with images times buckets.
            List<String> bucketIds = new ArrayList<>();

            if (contentUri == null)
            {
                Log.e(TAG, "invalid uri, category");
                return scannedResults; // 返回空结果而不是null
            }

            // 查询所有相册桶
            bucketCursor = PrivacyProxyResolver.Proxy.query(
                    context.getContentResolver(),
                    contentUri,
                    new String[]{MediaStore.Images.ImageColumns.BUCKET_ID},
                    null, null, orderBy);

            if (bucketCursor == null)
            {
                return scannedResults;
            }

            while (bucketCursor.moveToNext())
            {
                String bucketId = bucketCursor.getString(bucketCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                if (bucketIds.contains(bucketId))
                {
                    continue;
                }
                bucketIds.add(bucketId);

                // 查询该桶中的所有图片
                String[] projection = new String[]{
                        "COUNT(_id)",
                        "SUM(_size)",
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.BUCKET_ID
                };
                // The projection mixes COUNT(_id) and SUM(_size) with plain columns and no GROUP
                // BY, so SQLite returns one row per bucket: the count and byte sum of matching
                // images at columns 0 and 1, plus DATA, DATE_MODIFIED and the bucket name taken
                // from one of those rows. The selection text closes whereClause's group and opens
                // the bucket test, so it balances only inside an outer pair of parentheses around
                // the whole selection; bucketId is inlined as read.
                String selection = whereClause + " ) and (" + MediaStore.Images.ImageColumns.BUCKET_ID + " == " + bucketId;
                // The cursor variable is reassigned for every bucket: the previous bucket's cursor
                // is closed here and the last one in the finally block.
                if (cursor != null)
                {
                    cursor.close();
                }
                cursor = PrivacyProxyResolver.Proxy.query(
                        context.getContentResolver(),
                        contentUri,
                        projection,
                        selection, null, orderBy);

                if (cursor != null)
                {
                    // The aggregate query yields a single row, so this loop normally runs once per
                    // bucket.
                    while (cursor.moveToNext())
                    {
                        // 获取文件信息
                        String bucket_id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                        String bucket_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                        long date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                        // Read by position because the two aggregate expressions are the first two
                        // columns of the projection.
                        long count = cursor.getLong(0);
                        long file_size = cursor.getLong(1);

                        // 检查路径是否为空
                        if (path == null || path.isEmpty())
                        {
                            continue;
                        }

                        // 检查文件大小
                        long size = file_size;
                        // A zero byte sum falls back to the disk: the lengths of image files in
                        // the parent folder of the representative image are added, judged by
                        // extension through MimeTypeMap and without descending into subfolders.
                        // Example: a folder with a.jpg of 100 bytes, b.png of 50 and notes.txt of
                        // 10 gives 150. If the file or folder is missing or cannot be listed, size
                        // stays 0.
                        if (size == 0)
                        {
                            File file = new PrivacyFile(path);
                            if (file.exists())
                            {
                                // 统计所在目录中图片文件的总大小
                                File folder = file.getParentFile();
                                if (folder != null && folder.exists() && folder.isDirectory())
                                {
                                    File[] files = folder.listFiles();
                                    if (files != null && files.length > 0)
                                    {
                                        size = 0;
                                        for (int i = 0; i < files.length; i++)
                                        {
                                            String extension = MimeTypeMap.getFileExtensionFromUrl(files[i].getPath());
                                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                            if (mimeType != null && mimeType.startsWith("image/"))
                                            {
                                                size += files[i].length();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // 获取 MIME 类型
                        String file_extension = MimeTypeMap.getFileExtensionFromUrl(path);
                        String mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_extension);
                        if (mime_type == null)
                        {
                            mime_type = "*/*";
                        }

                        // 创建实体并添加到结果中
                        AllFileEntity node = new AllFileEntity();
                        node.setName(bucket_name);
                        node.setPath(path);
                        node.setSize(size);
                        node.setMimeType(mime_type);
                        node.setDateModified(date_modified);
                        node.setBucketId(bucket_id);
                        node.setCount(count);
                        node.setSelect(false);
                        scannedResults.add(node);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing column from getColumnIndexOrThrow, ends the whole
            // scan; buckets finished before it stay in the result.
            e.printStackTrace();
        }
        finally
        {
            // Both cursors are closed here whether the loop finished, returned early or threw.
            if (bucketCursor != null)
            {
                bucketCursor.close();
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return scannedResults;
    }

    /**
     * Removes the MediaStore image row whose DATA equals path exactly; the path is a bound
     * argument, so it needs no quoting, and resolver exceptions reach the caller.
     */
    public void deleteImageByPath(String path)
    {
        String where = MediaStore.Images.ImageColumns.DATA + " == ?";
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{path});
    }

    /**
     * Unboxes the Integer from CATEGORY_LABELS, so a category without an entry, or a null
     * currentCategory, throws NullPointerException.
     */
    public int getCurrentCategoryLabel()
    {
        return CATEGORY_LABELS.get(currentCategory);
    }

    /**
     * Lists every row of the external Files collection matching selection, where null means no
     * filter, ordered by SIZE ascending, skipping rows with a null or empty TITLE. Unlike
     * getVideoFiles it records each row's _ID, which is what deleteById takes. Exceptions are
     * printed and the rows read so far are returned.
     */
    public List<AllFileEntity> getAllFiles(String selection)
    {
        Cursor cursor = null;
        List<AllFileEntity> scannedResults = new ArrayList<>();

        try
        {
            Uri uri = getUriForCategory(FileCategory.ALL);
            String sortOrder = getSortOrder(FileSortHelper.SortMethod.size);
            cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), uri, null, selection, null, sortOrder);
            if (uri == null)
            {
                Log.e(TAG, "invalid uri, category");
                return null;
            }
            if (cursor == null)
            {
                return scannedResults;
            }
            while (cursor.moveToNext())
            {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                if (title == null || title.isEmpty())
                {
                    continue;
                }
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                long date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                long file_size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                String file_extension = MimeTypeMap.getFileExtensionFromUrl(path);
                String mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_extension);
                if (mime_type == null)
                {
                    mime_type = "*/*";
                }
                AllFileEntity node = new AllFileEntity();
                node.setId(id);
                node.setPath(path);
                node.setName(title);
                node.setSize(file_size);
                node.setDateModified(date_modified);
                node.setMimeType(mime_type);
                scannedResults.add(node);
            }
            // The cursor is closed on the normal path here and in the catch; the early return for
            // a null cursor has nothing to close.
            cursor.close();
        }
        catch (Exception e)
        {
            if (cursor != null)
            {
                cursor.close();
            }
            e.printStackTrace();
        }
        return scannedResults;
    }

    /**
     * Lists video rows matching selection, smallest first, storing DURATION through setLongTime.
     * Rows with a null or empty title are skipped, and no _ID is stored, so these entities can
     * only be removed by path. Exceptions are printed and the rows read so far are returned.
     */
    public List<AllFileEntity> getVideoFiles(String selection)
    {
        Cursor cursor = null;
        List<AllFileEntity> scannedResults = new ArrayList<>();
        try
        {
            // 获取视频文件的 URI
            Uri contentUri = getUriForCategory(FileCategory.Video);
            // 设置排序顺序
            String orderBy = getSortOrder(FileSortHelper.SortMethod.size);
            // 执行查询
            cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), contentUri, null, selection, null, orderBy);
            if (cursor == null)
            {
                return scannedResults;
            }
            while (cursor.moveToNext())
            {
                // 获取文件信息
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
                if (title == null || title.isEmpty())
                {
                    continue;
                }
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                // MediaStore keeps video duration in milliseconds.
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                long date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                long file_size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                // 获取 MIME 类型
                String file_extension = MimeTypeMap.getFileExtensionFromUrl(path);
                String mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_extension);
                if (mime_type == null)
                {
                    mime_type = "*/*";
                }
                // 创建实体并添加到结果中
                AllFileEntity node = new AllFileEntity();
                node.setPath(path);
                node.setName(title);
                node.setSize(file_size);
                node.setDateModified(date_modified);
                node.setLongTime(duration);
                node.setMimeType(mime_type);
                scannedResults.add(node);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if (cursor != null)
            {
                cursor.close();
            }
            e.printStackTrace();
        }
        return scannedResults;
    }

    /**
     * Resolves a category and sort into a URI, selection and order and returns the raw cursor,
     * which the caller must close. selection must be non-null: an empty string switches to the
     * category's default from getWhereClause, which is null, meaning no filter, for ALL, Video,
     * ALBUM, QQ and WeChat. QQ and WeChat have no URI, so for them, as for a null context, it logs
     * and returns null.
     */
    public Cursor queryCategory(FileCategory category, FileSortHelper.SortMethod sort, String selection)
    {
        Uri contentUri = getUriForCategory(category);
        // Example: queryCategory(Apk, name, "") queries the Files collection with _data LIKE
        // '%.apk' ordered by title ascending.
        String where = selection.isEmpty() ? getWhereClause(category) : selection;
        String orderBy = getSortOrder(sort);

        if (context == null || contentUri == null)
        {
            Log.e(TAG, "invalid uri, category:" + category.name());
            return null;
        }

        return PrivacyProxyResolver.Proxy.query(context.getContentResolver(), contentUri, null, where, null, orderBy);
    }

    /**
     * Returns the live map, so later scans change what the caller already holds.
     */
    public HashMap<FileCategory, CategoryInfo> getCategoryInfoMap()
    {
        return categoryInfos;
    }

    /**
     * Each image becomes its own entity, named by its TITLE; count is fixed at 0 because no
     * grouping happens here.
     */
    public List<AllFileEntity> getAlbumFiles(String selection)
    {
        Cursor cursor = null;
        List<AllFileEntity> scannedResults = new ArrayList<>();
        try
        {
            // selection must be non-null; an empty one falls back to ALBUM's default of no filter,
            // so every image is listed, newest first. A null cursor, as with a null context, gives
            // an empty list.
            cursor = queryCategory(FileCategory.ALBUM, FileSortHelper.SortMethod.date, selection);
            if (cursor == null)
            {
                return scannedResults;
            }
            while (cursor.moveToNext())
            {
                String bucket_id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                // The stored SIZE is used as is; only getImagesGroupedByDate and getAlbumEntities
                // fall back to the disk for a zero size.
                long file_size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
                String file_extension = MimeTypeMap.getFileExtensionFromUrl(path);
                String mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_extension);
                if (mime_type == null)
                {
                    mime_type = "*/*";
                }
                long date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                AllFileEntity node = new AllFileEntity();
                node.setName(title);
                node.setPath(path);
                node.setSize(file_size);
                node.setMimeType(mime_type);
                node.setDateModified(date_modified);
                node.setBucketId(bucket_id);
                node.setCount(0);
                node.setSelect(false);
                scannedResults.add(node);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if (cursor != null)
            {
                cursor.close();
            }
            e.printStackTrace();
        }
        return scannedResults;
    }

    /**
     * Reports the six largest Files rows to the listener, always as category ALL. After each row
     * it calls onFilesLoaded with the same growing list and a progress of fileCount * 100 / 6 in
     * integer division: 16, 33, 50, 66, 83, 100. A null cursor reports an empty list at 0, fewer
     * than six rows leave the last report below 100, and a null context returns without any
     * callback.
     */
    public void loadTopFiles(CategoryFilesListener result) throws IllegalArgumentException, SecurityException
    {
        ArrayList<AllFileEntity> scannedResults = new ArrayList<>();
        // A local that shadows the field of the same name; the field is left unchanged.
        FileCategory currentCategory = FileCategory.ALL;
        Uri contentUri = getUriForCategory(currentCategory);
        // ALL has no default clause, so where is null and no row is filtered out.
        String where = getWhereClause(currentCategory);
        if (context == null || contentUri == null)
        {
            Log.e(TAG, "invalid uri, category: " + currentCategory);
            return;
        }
        // 只选择需要的列
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.BUCKET_ID
        };
        // 按大小降序排列，取最大的几个文件
        String sortOrder = MediaStore.Files.FileColumns.SIZE + " desc";
        Cursor cursor = null;
        try
        {
            cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), contentUri, projection, where, null, sortOrder);
            if (cursor == null)
            {
                result.onFilesLoaded(currentCategory, scannedResults, 0);
                return;
            }
            // maxItemsToKeep bounds both the loop and the progress denominator.
            int fileCount = 0;
            int maxItemsToKeep = 6; // 只需要top6项

            // moveToNext is evaluated before the count test, so the cursor advances once more
            // before the loop stops at six.
            while (cursor.moveToNext() && fileCount < maxItemsToKeep)
            {
                // 提取必要数据
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                long file_size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                String file_extension = MimeTypeMap.getFileExtensionFromUrl(path);
                String mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_extension);
                if (mime_type == null)
                {
                    mime_type = "*/*";
                }
                long date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                String bucket_id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_ID));
                AllFileEntity node = new AllFileEntity();
                node.setName(title);
                node.setPath(path);
                node.setSize(file_size);
                node.setMimeType(mime_type);
                node.setDateModified(date_modified);
                node.setBucketId(bucket_id);
                node.setCount(0);
                node.setSelect(false);
                scannedResults.add(node);
                fileCount++;
                // 每找到一个文件就更新结果
                result.onFilesLoaded(FileCategory.ALL, scannedResults, fileCount * 100 / maxItemsToKeep);
            }
            cursor.close();
        }
        catch (IllegalArgumentException | SecurityException e)
        {
            // 确保发生异常时也正确关闭cursor
            if (cursor != null)
            {
                cursor.close();
            }
            // 即使有异常，也返回已收集到的部分文件
            result.onFilesLoaded(FileCategory.ALL, scannedResults, 0);
            // Only IllegalArgumentException and SecurityException are caught here; after closing
            // the cursor the listener gets whatever rows were read, with progress 0, and the
            // exception is printed, not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Deletes Files rows whose DATA equals path and returns the number of rows the provider
     * removed, 0 if none matched; resolver exceptions reach the caller.
     */
    public int deleteByPath(String path)
    {
        FileCategory cat = FileCategory.ALL;
        Uri uri = getUriForCategory(cat);
        String where = MediaStore.Files.FileColumns.DATA + " == ?";
        return context.getContentResolver().delete(uri, where, new String[]{path});
    }

    /**
     * Deletes the Files row with the given _ID, as recorded by getAllFiles, and returns the number
     * of rows removed.
     */
    public int deleteById(int id)
    {
        FileCategory cat = FileCategory.ALL;
        Uri uri = getUriForCategory(cat);
        String where = MediaStore.Files.FileColumns._ID + " == '" + id + "'";
        return context.getContentResolver().delete(uri, where, null);
    }

    /**
     * Affects only getCurrentCategory and getCurrentCategoryLabel; every query method takes its
     * category as a parameter or uses a fixed one.
     */
    public void setCategory(FileCategory cat)
    {
        currentCategory = cat;
    }

    public FileCategory getCurrentCategory()
    {
        return currentCategory;
    }

    /**
     * Groups images into one parent AllFileEntity per formatted month, each marked expanded and
     * holding its images as children. The cursor is newest first and the LinkedHashMap keeps
     * first-insertion order, so groups run from the latest month back and images stay in date
     * order inside each group. selection must be non-null, as queryCategory requires.
     */
    public List<BaseNode> getImagesGroupedByDate(String selection)
    {
        Cursor cursor = null;
        List<BaseNode> scannedResults = new ArrayList<>();
        // Keyed by the formatted month text, so images in the same month share one group whatever
        // their day.
        Map<String, AllFileEntity> dateBasedMap = new LinkedHashMap<>();

        try
        {
            cursor = queryCategory(FileCategory.ALBUM, FileSortHelper.SortMethod.date, selection);
            if (cursor == null)
            {
                return scannedResults;
            }

            while (cursor.moveToNext())
            {
                String bucket_id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                long file_size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));

                // A stored SIZE of 0 is replaced by the file's length on disk when the file
                // exists; a missing file keeps 0.
                if (file_size == 0)
                {
                    File file = new PrivacyFile(path);
                    if (file.exists())
                    {
                        file_size = file.length();
                    }
                }

                String file_extension = MimeTypeMap.getFileExtensionFromUrl(path);
                String mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_extension);
                if (mime_type == null)
                {
                    mime_type = "*/*";
                }

                long date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                // DATE_MODIFIED is in seconds while formatChineseYearMonth is given milliseconds,
                // hence the factor: a stored 1700000000 is passed as 1700000000000.
                String dateKey = DateUtils.formatChineseYearMonth(date_modified * 1000);

                AllFileEntity node = new AllFileEntity();
                node.setName(title);
                node.setPath(path);
                node.setSize(file_size);
                node.setMimeType(mime_type);
                node.setDateModified(date_modified);
                node.setBucketId(bucket_id);
                node.setCount(0);
                node.setSelect(false);

                AllFileEntity data;
                // The first image of a month creates its group; later images of that month are
                // appended to it through addItem.
                if (dateBasedMap.containsKey(dateKey))
                {
                    data = dateBasedMap.get(dateKey);
                    data.addItem(node);
                }
                else
                {
                    // 创建新的日期分组
                    data = new AllFileEntity();
                    data.setSelect(false);
                    data.setExpanded(true);
                    data.setName(dateKey);
                    data.addItem(node);
                }
                // Putting an existing key again keeps its position in a LinkedHashMap, so group
                // order is set by each month's first image.
                dateBasedMap.put(dateKey, data);
            }
            for (String key : dateBasedMap.keySet())
            {
                AllFileEntity data = dateBasedMap.get(key);
                if (data != null && data.getList() != null && data.getList().size() > 0)
                {
                    scannedResults.add(data);
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            if (cursor != null)
            {
                cursor.close();
            }
            e.printStackTrace();
        }
        return scannedResults;
    }

    /**
     * Collects media and document files from a list of paths: a directory is walked recursively by
     * collectMediaFiles, a plain file is kept if FileSizeFormatter classes it as audio, video,
     * image or document, and a path containing "ssssss" is replaced by the siblings
     * listMatchingFiles accepts with isHash false, then scanned recursively. Results keep input
     * order; a non-null listener gets them once at the end with progress 100. Files named directly
     * in filePaths go into the result but not into scannedNodes.
     */
    public List<BaseNode> scanPaths(List<String> filePaths, NodeDataListener result)
    {
        // scannedNodes is shared instance state, cleared here and appended to by
        // collectMediaFiles, so two scans running at once on one helper would mix their entries.
        scannedNodes.clear();
        List<BaseNode> scannedResults = new ArrayList<>();
        try
        {
            for (String current_path : filePaths)
            {
                // A marker path is never opened itself; if no sibling matches, it adds nothing.
                if (current_path.contains("ssssss"))
                {
                    // 将带有 "ssssss" 的路径展开为同级目录中匹配的路径
                    List<String> results = listMatchingFiles(false, current_path);
                    if (results.size() > 0)
                    {
                        // The recursive call passes a null listener so only the outermost call
                        // reports to it; it also clears scannedNodes again, so the entries
                        // already collected by earlier paths in this loop are put back in front.
                        List<BaseNode> earlier_nodes = new ArrayList<>(scannedNodes);
                        List<BaseNode> children_results = scanPaths(results, null);
                        scannedNodes.addAll(0, earlier_nodes);
                        scannedResults.addAll(children_results);
                    }
                    continue;
                }
                File file = new PrivacyFile(current_path);
                // 遍历子文件夹的文件
                if (file.isDirectory())
                {
                    List<BaseNode> fileEntries = collectMediaFiles(file);
                    scannedResults.addAll(fileEntries);
                }
                else
                {
                    // 获取 MIME 类型
                    String mime_type = MimeUtils.getMimeType(file.getPath());
                    if (mime_type == null)
                    {
                        mime_type = "*/*";
                    }
                    // 创建 AllFileEntity 对象并添加到结果列表中
                    if (file.getParent() != null)
                    {
                        // Entities built here take dateModified from File.lastModified in
                        // milliseconds, while the MediaStore-based methods store DATE_MODIFIED in
                        // seconds.
                        if (FileSizeFormatter.isAudioFile(file.getPath())
                                || FileSizeFormatter.isVideoFile(file.getPath())
                                || FileSizeFormatter.isImageFile(file.getPath())
                                || FileSizeFormatter.isDocumentFile(file.getPath()))
                        {
                            AllFileEntity node = new AllFileEntity();
                            node.setName(file.getName());
                            node.setPath(file.getPath());
                            node.setSize(file.length());
                            node.setFileType(FileSizeFormatter.getFileType(file.getPath()));
                            node.setMimeType(mime_type);
                            node.setDateModified(file.lastModified());
                            node.setSelect(false);
                            scannedResults.add(node);
                        }
                    }
                }
            }
            if (result != null)
            {
                result.onNodesLoaded(scannedResults, 100);
            }
        }
        catch (Exception e)
        {
            // On an exception the listener is not called, and the entries gathered before it are
            // returned.
            e.printStackTrace();
        }
        return scannedResults;
    }

    /**
     * Sums file lengths under folder recursively, counting directories themselves as 0. A missing
     * or unreadable folder, where listFiles returns null, adds 0, and an exception ends only that
     * folder's loop while keeping its partial sum. Example: a folder with a.txt of 10 bytes and
     * sub/b.txt of 5 gives 15.
     */
    public long calculateDirSize(File folder)
    {
        long size = 0;
        try
        {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        // 遍历子文件夹的文件
                        size += calculateDirSize(files[i]);
                    }
                    else
                    {
                        // 累加文件大小
                        size += files[i].length();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns the stored totals or, on first access, inserts a zeroed CategoryInfo and returns it,
     * so the result is never null and changes to it show up in getCategoryInfoMap.
     */
    public CategoryInfo getCategoryInfo(FileCategory cat)
    {
        if (categoryInfos.containsKey(cat))
        {
            return categoryInfos.get(cat);
        }
        else
        {
            CategoryInfo info = new CategoryInfo();
            categoryInfos.put(cat, info);
            return info;
        }
    }

    /**
     * Same effect as deleteByPath on the external Files collection, but without returning the
     * count of removed rows.
     */
    public void deleteFileByPath(String path)
    {
        Uri uri = MediaStore.Files.getContentUri("external");
        String where = MediaStore.Files.FileColumns.DATA + " == ?";
        context.getContentResolver().delete(uri, where, new String[]{path});
    }

    /**
     * Maps a category to its external MediaStore collection. ALL, Doc and Apk share the Files
     * collection and are told apart only by getWhereClause; QQ and WeChat fall to the default
     * branch and yield null.
     */
    private Uri getUriForCategory(FileCategory c)
    {
        Uri uri = null;
        switch (c)
        {
            case ALL:
                uri = MediaStore.Files.getContentUri("external");
                break;
            case Music:
                uri = MediaStore.Audio.Media.getContentUri("external");
                break;
            case Video:
                uri = MediaStore.Video.Media.getContentUri("external");
                break;
            case ALBUM:
                uri = MediaStore.Images.Media.getContentUri("external");
                break;
            case Doc:
                uri = MediaStore.Files.getContentUri("external");
                break;
            case Apk:
                uri = MediaStore.Files.getContentUri("external");
                break;
            default:
                break;
        }
        return uri;
    }

    /**
     * Turns a SortMethod into an ORDER BY clause; the Files column names used here are shared
     * media columns, so the same clause works on the Images, Video and Audio collections. A value
     * outside the four cases gives null, leaving the order to the provider, and a null sort throws
     * NullPointerException at the switch.
     */
    private String getSortOrder(FileSortHelper.SortMethod sort)
    {
        String sort_order = null;
        switch (sort)
        {
            case name:
                sort_order = MediaStore.Files.FileColumns.TITLE + " asc";
                break;
            case date:
                sort_order = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
                break;
            case size:
                sort_order = MediaStore.Files.FileColumns.SIZE + " asc";
                break;
            case type:
                sort_order = MediaStore.Files.FileColumns.MIME_TYPE + " asc, " + MediaStore.Files.FileColumns.TITLE + " asc";
                break;
        }
        return sort_order;
    }

    /**
     * Builds an OR chain with one equality test per DOC_TYPES entry, then drops the trailing " OR
     * " by keeping text up to the last ")". Example: entries a and b give "(mime_type=='a') OR
     * (mime_type=='b')". An empty DOC_TYPES gives an empty string, because lastIndexOf returns -1
     * and substring(0, 0) is empty.
     */
    private String getMimeWhereClause()
    {
        StringBuilder mimeWhere = new StringBuilder();
        Iterator<String> types = FileUtils.DOC_TYPES.iterator();
        while (types.hasNext())
        {
            mimeWhere.append("(" + MediaStore.Files.FileColumns.MIME_TYPE + "=='" + types.next() + "') OR ");
        }
        String where = mimeWhere.substring(0, mimeWhere.lastIndexOf(")") + 1);
        return where;
    }

    /**
     * Default selection per category; null means no filter. Doc pairs the MIME chain with a
     * non-empty TITLE, while Apk and Music match on the end of the DATA path, so "/sdcard/x.apk"
     * matches '%.apk'. SQLite's LIKE ignores case for ASCII letters, so ".APK" and ".MP3" match as
     * well.
     */
    private String getWhereClause(FileCategory c)
    {
        String where = null;
        switch (c)
        {
            case ALL:
                break;
            case Doc:
                where = "(" + getMimeWhereClause() + ") and (" + MediaStore.Files.FileColumns.TITLE + " != '')";
                break;
            case Apk:
                where = MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'";
                break;
            case Music:
                where = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.mp3') or (" + MediaStore.Files.FileColumns.DATA + " LIKE '%.wav')";
                break;
            default:
                break;
        }
        return where;
    }

    /**
     * Classifies a file name: FileTypeRegistry's MIME type decides Music, Video or ALBUM, and
     * membership in DOC_TYPES decides Doc. Otherwise an extension of apk in any case gives Apk,
     * and everything else, including a name without a dot, falls back to ALBUM. Example:
     * "setup.APK" without a registry entry gives Apk, "README" gives ALBUM. fileName must be
     * non-null for the extension step.
     */
    public static FileCategory getCategoryForFileName(String fileName)
    {
        FileTypeRegistry.FileTypeInfo typeInfo = FileTypeRegistry.getInfo(fileName);
        if (typeInfo != null)
        {
            if (FileTypeRegistry.isAudio(typeInfo.mimeType))
                return FileCategory.Music;
            if (FileTypeRegistry.isVideo(typeInfo.mimeType))
                return FileCategory.Video;
            if (FileTypeRegistry.isImage(typeInfo.mimeType))
                return FileCategory.ALBUM;
            if (FileUtils.DOC_TYPES.contains(typeInfo.mimeType))
                return FileCategory.Doc;
        }
        int index = fileName.lastIndexOf('.');
        if (index < 0)
        {
            return FileCategory.ALBUM;
        }
        String ext = fileName.substring(index + 1);
        if (ext.equalsIgnoreCase(APK_EXTENSION))
        {
            return FileCategory.Apk;
        }
        return FileCategory.ALBUM;
    }

    /**
     * Overwrites both count and size for category, creating the entry when absent, so a stale
     * value can never survive a scan that reaches this call.
     */
    private void setCategoryInfo(FileCategory category, long count, long size)
    {
        CategoryInfo categoryInfo = categoryInfos.get(category);
        if (categoryInfo == null)
        {
            categoryInfo = new CategoryInfo();
            categoryInfos.put(category, categoryInfo);
        }
        categoryInfo.count = count;
        categoryInfo.size = size;
    }

    /**
     * Runs one aggregate query, COUNT(_id) and SUM(_size), on uri with the category's default
     * selection and stores both through setCategoryInfo. The listener hears the byte sum on
     * success, 0 when context or cursor is null, and -1 when the cursor has no row; on an
     * exception it hears nothing and false is returned. Example: for Apk the Files collection is
     * filtered by _data LIKE '%.apk', so the sum covers only those rows.
     */
    private boolean queryMediaInfo(FileCategory category, Uri uri, FileCategorySizeListener listener)
    {
        String[] projection = new String[]{"COUNT(_id)", "SUM(_size)"};
        Cursor cursor = null;
        try
        {
            if (context == null)
            {
                Log.e(TAG, " context == null");
                listener.onCategorySize(category, 0);
                return false;
            }
            String selection = getWhereClause(category);
            cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), uri, projection, selection, null, null);
            if (cursor == null)
            {
                Log.e(TAG, "fail to query uri:" + uri);
                listener.onCategorySize(category, 0);
                return false;
            }
            // An aggregate without GROUP BY yields exactly one row, so this branch is the usual
            // path; columns 0 and 1 follow the projection order.
            if (cursor.moveToNext())
            {
                long size = cursor.getLong(1);
                setCategoryInfo(category, cursor.getLong(0), size);
                Log.v(TAG, "Retrieved " + category.name() + " info >>> count:" + cursor.getLong(0) + " size:" + cursor.getLong(1));
                cursor.close();
                listener.onCategorySize(category, size);
                return true;
            }
            else
            {
                listener.onCategorySize(category, -1);
                return false;
            }
        }
        catch (Exception e)
        {
            if (cursor != null)
            {
                cursor.close();
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The same aggregate as queryMediaInfo, but with a fixed selection: video rows whose DATA
     * contains "DCIM/Camera" or "0/Download" anywhere in the path, so videos stored elsewhere are
     * not counted. A null cursor reports -1 here, where queryMediaInfo reports 0, and a null
     * context throws into the catch, which returns false with no callback.
     */
    private boolean queryVideoInfo(FileCategory category, Uri uri, FileCategorySizeListener listener)
    {
        String[] projection = new String[]{"COUNT(_id)", "SUM(_size)"};
        String selection = MediaStore.Files.FileColumns.DATA + " LIKE '%DCIM/Camera%' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%0/Download%'";
        Cursor cursor = null;
        try
        {
            cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), uri, projection, selection, null, null);
            if (cursor == null)
            {
                Log.e(TAG, "fail to query uri:" + uri);
                listener.onCategorySize(category, -1);
                return false;
            }
            if (cursor.moveToNext())
            {
                long size = cursor.getLong(1);
                setCategoryInfo(category, cursor.getLong(0), size);
                Log.v(TAG, "Retrieved " + category.name() + " info >>> count:" + cursor.getLong(0) + " size:" + cursor.getLong(1));
                cursor.close();
                listener.onCategorySize(category, size);
                return true;
            }
            else
            {
                listener.onCategorySize(category, -1);
                return false;
            }
        }
        catch (Exception e)
        {
            if (cursor != null)
            {
                cursor.close();
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets all eight CategoryInfo entries to zero, then sizes in a fixed order: Music, Video and
     * ALBUM from their own collections, Doc and Apk from the Files collection, then QQ and WeChat
     * by walking configured directories. Each step calls the listener once unless it fails first.
     * The QQ and WeChat totals go only to the listener, so their CategoryInfo stays at zero.
     * Everything runs synchronously against the provider and the disk.
     */
    public void scanAllCategories(FileCategorySizeListener result)
    {
        // 初始化分类信息
        for (FileCategory category : ALL_CATEGORIES)
        {
            setCategoryInfo(category, 0, 0);
        }

        // 查询媒体库信息
        Uri musicUri = MediaStore.Audio.Media.getContentUri("external");
        queryMediaInfo(FileCategory.Music, musicUri, result);
        Uri videoUri = MediaStore.Video.Media.getContentUri("external");
        queryVideoInfo(FileCategory.Video, videoUri, result);
        Uri imageUri = MediaStore.Images.Media.getContentUri("external");
        queryMediaInfo(FileCategory.ALBUM, imageUri, result);
        Uri filesUri = MediaStore.Files.getContentUri("external");
        queryMediaInfo(FileCategory.Doc, filesUri, result);
        queryMediaInfo(FileCategory.Apk, filesUri, result);
        calculateQQSize(FileCategory.QQ, result);
        calculateWeChatSize(FileCategory.WeChat, result);
    }

    /**
     * Sums on-disk size over the paths from getQQPaths. A path containing "ssssss" first adds
     * every sibling that listMatchingFiles accepts with isHash false; then every path, marker or
     * not, adds its own calculateDirSize, which is 0 when it is not a listable folder. The single
     * total is reported once, and an exception skips the callback.
     */
    private void calculateQQSize(FileCategory category, FileCategorySizeListener listener)
    {
        try
        {
            List<String> qqPaths = Constants.PATH_CONFIG.getQQPaths();
            long totalSize = 0L;

            for (int i = 0; i < qqPaths.size(); i++)
            {
                if (qqPaths.get(i).contains("ssssss"))
                {
                    String current_path = qqPaths.get(i);
                    // 将带有 "ssssss" 的路径展开为同级目录中匹配的路径
                    List<String> results = listMatchingFiles(false, current_path);
                    if (results.size() > 0)
                    {
                        for (String rev_path : results)
                        {
                            File file = new PrivacyFile(rev_path);
                            totalSize += calculateDirSize(file);
                        }
                    }
                }
                File file = new PrivacyFile(qqPaths.get(i));
                totalSize += calculateDirSize(file);
            }
            listener.onCategorySize(category, totalSize);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as calculateQQSize over getWeChatPaths, except that marker paths expand with
     * isHash true, to siblings whose names are exactly 32 characters long.
     */
    private void calculateWeChatSize(FileCategory category, FileCategorySizeListener listener)
    {
        try
        {
            List<String> wechatPaths = Constants.PATH_CONFIG.getWeChatPaths();
            long totalSize = 0L;

            for (int i = 0; i < wechatPaths.size(); i++)
            {
                if (wechatPaths.get(i).contains("ssssss"))
                {
                    String current_path = wechatPaths.get(i);
                    // 将带有 "ssssss" 的路径展开为同级目录中匹配的路径
                    List<String> results = listMatchingFiles(true, current_path);
                    if (results.size() > 0)
                    {
                        for (String rev_path : results)
                        {
                            File file = new PrivacyFile(rev_path);
                            totalSize += calculateDirSize(file);
                        }
                    }
                }
                File file = new PrivacyFile(wechatPaths.get(i));
                totalSize += calculateDirSize(file);
            }
            listener.onCategorySize(category, totalSize);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lists entries beside current_path: its parent directory is read and the children filtered by
     * name. With isHash, names of exactly 32 characters are kept; otherwise names of 5 to 16
     * characters made only of ASCII digits. Example: for "/a/b/ssssss" the children of "/a/b" are
     * checked, and "12345" passes while "1234" and "12a45" do not. Files pass as well as folders,
     * and order follows listFiles, which is not sorted.
     */
    private List<String> listMatchingFiles(Boolean isHash, String current_path)
    {
        List<String> results = new ArrayList<>();
        File dir = new PrivacyFile(current_path);
        File parentDir = dir.getParentFile();
        if (parentDir == null || !parentDir.exists())
        {
            return results;
        }
        File[] subDirs = parentDir.listFiles();
        if (subDirs == null)
        {
            return results;
        }
        // 哈希路径
        if (isHash)
        {
            for (int j = 0; j < subDirs.length; j++)
            {
                if (subDirs[j].getName().length() == 32)
                {
                    results.add(subDirs[j].getPath());
                }
            }
        }
        // 数字路径
        else
        {
            if (subDirs != null)
            {
                // matches() needs "[0-9]*" to cover the whole name, so any non-digit rejects it,
                // and the length test rules out short names the pattern would accept.
                Pattern r = Pattern.compile("[0-9]*");
                for (int j = 0; j < subDirs.length; j++)
                {
                    if (!TextUtils.isEmpty(subDirs[j].getName()))
                    {
                        // 检查文件夹名称的长度和是否全为数字
                        if (subDirs[j].getName().length() >= 5
                                && subDirs[j].getName().length() <= 16
                                && r.matcher(subDirs[j].getName()).matches())
                        {
                            results.add(subDirs[j].getPath());
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Counterpart of scanPaths: marker paths expand with isHash true, to 32-character sibling
     * names, and directories are walked by collectAllMediaFiles. Plain files named directly are
     * kept when FileSizeFormatter accepts them, without the parent check, and go into the result
     * only, not into scannedNodes. The listener rule and the exception handling match scanPaths.
     */
    public List<BaseNode> scanHashPaths(List<String> filePaths, NodeDataListener result)
    {
        scannedNodes.clear();
        List<BaseNode> scannedResults = new ArrayList<>();
        try
        {
            for (String current_path : filePaths)
            {
                if (current_path.contains("ssssss"))
                {
                    // 将带有 "ssssss" 的路径展开为同级目录中匹配的路径
                    List<String> results = listMatchingFiles(true, current_path);
                    if (results.size() > 0)
                    {
                        // As in scanPaths, the nested call clears scannedNodes, so the entries
                        // collected before it are saved and put back in front.
                        List<BaseNode> earlier_nodes = new ArrayList<>(scannedNodes);
                        List<BaseNode> children_results = scanHashPaths(results, null);
                        scannedNodes.addAll(0, earlier_nodes);
                        scannedResults.addAll(children_results);
                    }
                    continue;
                }
                File file = new PrivacyFile(current_path);
                // 遍历子文件夹的文件
                if (file.isDirectory())
                {
                    List<BaseNode> fileEntries = collectAllMediaFiles(file);
                    scannedResults.addAll(fileEntries);
                }
                else
                {
                    // 获取 MIME 类型
                    String mime_type = MimeUtils.getMimeType(file.getPath());
                    if (mime_type == null)
                    {
                        mime_type = "*/*";
                    }
                    // 创建 AllFileEntity 对象并添加到结果列表中
                    if (FileSizeFormatter.isAudioFile(file.getPath())
                            || FileSizeFormatter.isVideoFile(file.getPath())
                            || FileSizeFormatter.isImageFile(file.getPath())
                            || FileSizeFormatter.isDocumentFile(file.getPath()))
                    {
                        AllFileEntity node = new AllFileEntity();
                        node.setName(file.getName());
                        node.setPath(file.getPath());
                        node.setSize(file.length());
                        node.setFileType(FileSizeFormatter.getFileType(file.getPath()));
                        node.setMimeType(mime_type);
                        node.setDateModified(file.lastModified());
                        node.setSelect(false);
                        scannedResults.add(node);
                    }
                }
            }
            if (result != null)
            {
                result.onNodesLoaded(scannedResults, 100);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return scannedResults;
    }

    /**
     * Flat list of every entity the directory walkers added since the most recent scanPaths or
     * scanHashPaths call started; each of those calls clears it first, so a new scan replaces the
     * previous one's entries.
     */
    public List<BaseNode> scannedNodes = new ArrayList<>();

    /**
     * Depth-first walk that returns the accepted files under folder and also appends each one to
     * scannedNodes, so both lists hold the same entries in the same order. An exception inside a
     * subfolder ends only that subfolder's walk, and files already added stay in both lists.
     */
    private List<BaseNode> collectMediaFiles(File folder)
    {
        List<BaseNode> scannedResults = new ArrayList<>();
        try
        {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        // 遍历子文件夹的文件
                        List<BaseNode> fileEntries = collectMediaFiles(files[i]);
                        scannedResults.addAll(fileEntries);
                    }
                    else
                    {
                        // 获取 MIME 类型
                        String mime_type = MimeUtils.getMimeType(files[i].getPath());
                        if (mime_type == null)
                        {
                            mime_type = "*/*";
                        }
                        // 创建 AllFileEntity 对象并添加到结果列表中
                        if (files[i].getParent() != null)
                        {
                            if (FileSizeFormatter.isAudioFile(files[i].getPath())
                                    || FileSizeFormatter.isVideoFile(files[i].getPath())
                                    || FileSizeFormatter.isImageFile(files[i].getPath())
                                    || FileSizeFormatter.isDocumentFile(files[i].getPath()))
                            {
                                AllFileEntity node = new AllFileEntity();
                                node.setName(files[i].getName());
                                node.setPath(files[i].getPath());
                                node.setSize(files[i].length());
                                node.setFileType(FileSizeFormatter.getFileType(files[i].getPath()));
                                node.setMimeType(mime_type);
                                node.setDateModified(files[i].lastModified());
                                node.setSelect(false);
                                scannedResults.add(node);
                                scannedNodes.add(node);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return scannedResults;
    }

    /**
     * Same walk as collectMediaFiles, reached from scanHashPaths; it skips the getParent check,
     * and a child returned by listFiles always has a parent, so the same files are accepted.
     */
    private List<BaseNode> collectAllMediaFiles(File folder)
    {
        List<BaseNode> scannedResults = new ArrayList<>();
        try
        {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        // 遍历子文件夹的文件
                        List<BaseNode> fileEntries = collectAllMediaFiles(files[i]);
                        scannedResults.addAll(fileEntries);
                    }
                    else
                    {
                        // 获取 MIME 类型
                        String mime_type = MimeUtils.getMimeType(files[i].getPath());
                        if (mime_type == null)
                        {
                            mime_type = "*/*";
                        }
                        // 创建 AllFileEntity 对象并添加到结果列表中
                        if (FileSizeFormatter.isAudioFile(files[i].getPath())
                                || FileSizeFormatter.isVideoFile(files[i].getPath())
                                || FileSizeFormatter.isImageFile(files[i].getPath())
                                || FileSizeFormatter.isDocumentFile(files[i].getPath()))
                        {
                            AllFileEntity node = new AllFileEntity();
                            node.setName(files[i].getName());
                            node.setPath(files[i].getPath());
                            node.setSize(files[i].length());
                            node.setFileType(FileSizeFormatter.getFileType(files[i].getPath()));
                            node.setMimeType(mime_type);
                            node.setDateModified(files[i].lastModified());
                            node.setSelect(false);
                            scannedResults.add(node);
                            scannedNodes.add(node);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return scannedResults;
    }

    /**
     * True when any element of arr equals str ignoring case; a null str gives false, while a null
     * arr or a null element throws NullPointerException.
     */
    private static boolean containsIgnoreCase(String str, String[] arr)
    {
        for (String s : arr)
            if (s.equalsIgnoreCase(str))
                return true;
        return false;
    }
}
