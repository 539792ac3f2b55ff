/*
 * Tests FileCategoryHelper against an in-memory media store. MediaStoreProvider keeps one SQLite
 * table and is registered under MediaStore.AUTHORITY before each test, so every resolver call the
 * helper makes lands there. Rows are added with add() through the files, images, audio or video
 * uris, while chat-app folders and scan inputs are real files written with writeFile. The tests
 * cover category sizes and counts, month grouping of images, the largest-files list, deletion,
 * album cursors, path scans and name-based categories.
 */
package utils.file

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.chad.library.adapter.base.entity.node.BaseNode
import data.AllFileEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Calendar

/**
 * The media store of the device, as far as FileCategoryHelper reads it: one table of files in which
 * the images, audio and video uris each see their own media type, with the caller's selection
 * wrapped in parentheses as the platform's provider does.
 */
class MediaStoreProvider : ContentProvider() {
    /**
     * The database is created in onCreate with no path, so it lives only in memory and each
     * provider instance starts empty.
     */
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        // media_type is what tells images, audio and video apart within the single table.
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, mime_type TEXT," +
                " _size INTEGER, date_modified INTEGER, bucket_id TEXT, bucket_display_name TEXT, duration INTEGER," +
                " media_type INTEGER)"
        )
        return true
    }

    /**
     * The path segments of an images uri are external, images and media, so segment 1 names the
     * type; the files uri (external, file) gives null and so sees every row.
     */
    private fun mediaType(uri: Uri): Int? = when (uri.pathSegments.getOrNull(1)) {
        "images" -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        "audio" -> MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
        "video" -> MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        else -> null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val builder = SQLiteQueryBuilder()
        builder.tables = "files"
        // The type filter goes in through appendWhere, so the caller's selection is combined with
        // it rather than replacing it.
        mediaType(uri)?.let { builder.appendWhere("media_type=$it") }
        // Each cursor is recorded before it is returned, so a test can check that it was closed.
        return builder.query(db, projection, selection, args, null, null, sortOrder).also { handedOut.add(it) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The caller's values are copied so that adding media_type leaves them unchanged. Rows
        // inserted through the files uri get no media_type, so they appear only through the files
        // uri.
        val row = ContentValues(values)
        mediaType(uri)?.let { row.put("media_type", it) }
        // The new row id is appended to the uri, giving for example .../images/media/3.
        return Uri.withAppendedPath(uri, db.insert("files", null, row).toString())
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val type = mediaType(uri)
        // Deleting through a typed uri touches only rows of that type.
        val where = if (type == null) selection else "media_type=$type AND ($selection)"
        return db.delete("files", where, args)
    }

    /**
     * Updates change nothing and report zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null

    companion object {
        /** Every cursor the provider gave out, so a test can see that the reader closed them. */
        val handedOut = mutableListOf<Cursor>()
    }
}

@RunWith(RobolectricTestRunner::class)
class FileCategoryHelperTest {
    /**
     * Gives each test its own folder, which is removed afterwards.
     */
    @get:Rule
    val temp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var helper: FileCategoryHelper

    @Before
    fun setUp() {
        // A new provider, and with it a new empty database, is registered for every test.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        helper = FileCategoryHelper(context)
    }

    /**
     * title defaults to the file name without its extension (a for a.pdf), modifiedSeconds is in
     * seconds since the epoch, and bucket_display_name is bucket followed by the bucket id.
     */
    private fun add(uri: Uri, path: String, mime: String, size: Long, title: String = File(path).nameWithoutExtension,
                    modifiedSeconds: Long = 1_700_000_000L, bucket: String = "1") {
        val values = ContentValues()
        values.put("_data", path)
        values.put("title", title)
        values.put("mime_type", mime)
        values.put("_size", size)
        values.put("date_modified", modifiedSeconds)
        values.put("bucket_id", bucket)
        values.put("bucket_display_name", "bucket$bucket")
        // The insert goes through the resolver, so it reaches MediaStoreProvider.insert, which
        // stamps the media type of the uri.
        context.contentResolver.insert(uri, values)
    }

    private val files = MediaStore.Files.getContentUri("external")
    private val images = MediaStore.Images.Media.getContentUri("external")
    private val audio = MediaStore.Audio.Media.getContentUri("external")
    private val video = MediaStore.Video.Media.getContentUri("external")

    private fun writeFile(path: String, bytes: Int): File {
        val file = File(path)
        // Parent folders are created first so that deep paths can be written.
        file.parentFile!!.mkdirs()
        file.writeBytes(ByteArray(bytes))
        return file
    }

    @Test
    fun scanAllCategoriesReportsEveryCategorySizeAndCountsOnlyTitledDocuments() {
        // Of the files-uri documents, only a.pdf has a title. b.doc and c.txt have empty titles,
        // so Doc reports 100 bytes and a count of 1, leaving their 11000 bytes out.
        add(files, "/storage/emulated/0/Download/a.pdf", "application/pdf", 100, title = "a")
        add(files, "/storage/emulated/0/Download/b.doc", "application/msword", 1000, title = "")
        add(files, "/storage/emulated/0/Download/c.txt", "text/plain", 10000, title = "")
        add(files, "/storage/emulated/0/Download/app.apk", "application/vnd.android.package-archive", 5)
        add(audio, "/storage/emulated/0/Music/song.mp3", "audio/mpeg", 7)
        add(audio, "/storage/emulated/0/Music/ring.wav", "audio/x-wav", 3)
        // The 1000 bytes of the ogg file are not in the Music total, which is 7 + 3 = 10.
        add(audio, "/storage/emulated/0/Music/other.ogg", "audio/ogg", 1000)
        add(video, "/storage/emulated/0/DCIM/Camera/v.mp4", "video/mp4", 50)
        // Only v.mp4 in DCIM/Camera counts toward the Video total of 50; x.mp4 in Movies is left
        // out.
        add(video, "/storage/emulated/0/Movies/x.mp4", "video/mp4", 500)
        add(images, "/storage/emulated/0/DCIM/Camera/p1.jpg", "image/jpeg", 20)
        add(images, "/storage/emulated/0/DCIM/Camera/p2.jpg", "image/jpeg", 40)
        // chat-app folders: "ssssss" stands for the numeric (QQ) or 32-character (WeChat) account folders
        val root = Environment.getExternalStorageDirectory().absolutePath
        // For QQ, folder 123456 (numeric) and chatpic count, giving 11 + 13 = 24; the abc folder
        // is skipped.
        writeFile("$root/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/123456/a.jpg", 11)
        writeFile("$root/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/abc/not_counted.jpg", 1000)
        writeFile("$root/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/chatpic/x/b.jpg", 13)
        // For WeChat, only the 32-character folder counts, giving 17; the folder named short is
        // skipped.
        writeFile("$root/Android/data/com.tencent.mm/MicroMsg/0123456789abcdef0123456789abcdef/c.amr", 17)
        writeFile("$root/Android/data/com.tencent.mm/MicroMsg/short/not_counted.amr", 1000)

        val reported = LinkedHashMap<FileCategoryHelper.FileCategory, Long>()
        helper.scanAllCategories { category, size -> reported[category] = size }

        // assertEquals on maps ignores order, so each category's size is checked but not the order
        // of the callbacks.
        assertEquals(
            linkedMapOf(
                FileCategoryHelper.FileCategory.Music to 10L,
                FileCategoryHelper.FileCategory.Video to 50L,
                FileCategoryHelper.FileCategory.ALBUM to 60L,
                FileCategoryHelper.FileCategory.Doc to 100L,
                FileCategoryHelper.FileCategory.Apk to 5L,
                FileCategoryHelper.FileCategory.QQ to 24L,
                FileCategoryHelper.FileCategory.WeChat to 17L
            ), reported
        )
        // After the scan, getCategoryInfo gives one document (the titled one) and two images.
        assertEquals(1L, helper.getCategoryInfo(FileCategoryHelper.FileCategory.Doc).count)
        assertEquals(2L, helper.getCategoryInfo(FileCategoryHelper.FileCategory.ALBUM).count)
    }

    @Test
    fun listsGroupImagesByMonthAndReportTheLargestFiles() {
        val nov2023 = Calendar.getInstance().apply { set(2023, Calendar.NOVEMBER, 14, 12, 0) }.timeInMillis / 1000
        // Dividing by 1000 turns milliseconds into the seconds that date_modified holds.
        val jan2024 = Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 3, 12, 0) }.timeInMillis / 1000
        add(images, "/storage/emulated/0/DCIM/Camera/old.jpg", "image/jpeg", 10, modifiedSeconds = nov2023)
        add(images, "/storage/emulated/0/DCIM/Camera/new1.jpg", "image/jpeg", 20, modifiedSeconds = jan2024)
        // new2 is 60 s newer than new1, so it comes first within its month.
        add(images, "/storage/emulated/0/DCIM/Camera/new2.png", "image/png", 30, modifiedSeconds = jan2024 + 60)
        // Seven rows of 1000 to 7000 bytes are added through the files uri; with the three images,
        // the table holds ten rows.
        for (i in 1..7) add(files, "/storage/emulated/0/Download/f$i.bin", "application/octet-stream", i * 1000L)

        val groups = helper.getImagesGroupedByDate("")
        // Groups are named by year and month and come newest first.
        assertEquals(listOf("2024年01月", "2023年11月"), groups.map { (it as AllFileEntity).name })
        assertEquals(listOf("new2", "new1"), (groups[0] as AllFileEntity).list.map { (it as AllFileEntity).name })

        var last: List<AllFileEntity> = emptyList()
        var lastPercent = -1
        // The list is copied on each call, so later changes to the list passed in cannot alter
        // what is checked; only the last call's list and percent are kept.
        helper.loadTopFiles { category, list, percent ->
            assertEquals(FileCategoryHelper.FileCategory.ALL, category)
            last = ArrayList(list); lastPercent = percent
        }
        // Of the ten rows (10, 20 and 30 bytes, plus 1000 to 7000), the six largest are reported
        // in descending order, so the 1000-byte file and the images are left out.
        assertEquals(listOf(7000L, 6000L, 5000L, 4000L, 3000L, 2000L), last.map { it.size })
        assertEquals(100, lastPercent)

        // One row is deleted by its path, leaving 10 - 1 = 9 rows for getAllFiles.
        assertEquals(1, helper.deleteByPath("/storage/emulated/0/Download/f7.bin"))
        assertEquals(9, helper.getAllFiles(null).size)
    }

    @Test
    fun albumsCloseTheCursorOfEveryBucket() {
        add(images, "/storage/emulated/0/DCIM/Camera/p1.jpg", "image/jpeg", 20, bucket = "1")
        add(images, "/storage/emulated/0/Pictures/Screenshots/s1.png", "image/png", 30, bucket = "2")
        // handedOut is shared across tests, so cursors from earlier tests are dropped before the
        // check.
        MediaStoreProvider.handedOut.clear()

        assertEquals(setOf("bucket1", "bucket2"), helper.getAlbumEntities("_size > 0").map { it.name }.toSet())
        // Every cursor opened while listing the two buckets must be closed.
        assertTrue(MediaStoreProvider.handedOut.all { it.isClosed })
    }

    @Test
    fun pathScansKeepMediaAndDocumentsAndExpandNumericAccountFolders() {
        val base = temp.newFolder("MobileQQ")
        writeFile("${base.path}/12345/photo.jpg", 4)
        writeFile("${base.path}/12345/sub/clip.mp4", 5)
        writeFile("${base.path}/12345/notes.pdf", 6)
        writeFile("${base.path}/12345/data.bin", 7)
        writeFile("${base.path}/chat/voice.mp3", 8)
        val single = writeFile("${temp.root.path}/report.docx", 9)

        var reported: List<BaseNode>? = null
        // The /ssssss suffix makes the helper look in the numeric subfolders of MobileQQ. 12345 is
        // scanned, including its sub folder, while chat is not numeric and is skipped, so
        // voice.mp3 is absent. data.bin is also left out, and the single file path is taken as it
        // is.
        val nodes = helper.scanPaths(listOf("${base.path}/ssssss", single.path)) { list, percent ->
            assertEquals(100, percent); reported = list
        }

        val byName = nodes.associate { (it as AllFileEntity).name to it.fileType }
        assertEquals(
            mapOf(
                "photo.jpg" to FileCategoryHelper.FileCategory.ALBUM,
                "clip.mp4" to FileCategoryHelper.FileCategory.Video,
                "notes.pdf" to FileCategoryHelper.FileCategory.Doc,
                "report.docx" to FileCategoryHelper.FileCategory.Doc
            ), byName
        )
        // The callback gets the same list that the call returns, with percent 100.
        assertEquals(nodes, reported)
    }

    @Test
    fun missingFoldersGiveEmptyResults() {
        val missing = File(temp.root, "gone")
        // A folder that does not exist has size 0.
        assertEquals(0L, helper.calculateDirSize(missing))
        var reported: List<BaseNode>? = null
        assertTrue(helper.scanPaths(listOf("${missing.path}/ssssss", missing.path)) { list, _ -> reported = list }.isEmpty())
        // The callback still runs, with an empty list, so reported is not left at null.
        assertEquals(emptyList<BaseNode>(), reported)
    }

    @Test
    fun fileNamesAreCategorisedByType() {
        // Extensions match regardless of case, so .PDF counts as a document.
        assertEquals(FileCategoryHelper.FileCategory.Doc, FileCategoryHelper.getCategoryForFileName("Report.PDF"))
        assertEquals(FileCategoryHelper.FileCategory.Music, FileCategoryHelper.getCategoryForFileName("song.mp3"))
        assertEquals(FileCategoryHelper.FileCategory.Video, FileCategoryHelper.getCategoryForFileName("clip.mkv"))
        assertEquals(FileCategoryHelper.FileCategory.Apk, FileCategoryHelper.getCategoryForFileName("game.apk"))
        assertEquals(FileCategoryHelper.FileCategory.ALBUM, FileCategoryHelper.getCategoryForFileName("photo.heic"))
    }
}
