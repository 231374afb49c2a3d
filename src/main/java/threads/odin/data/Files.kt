package threads.odin.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import db.FileInfo

/** The file table: the files that the app shares, in Android's SQLite. */
class Files private constructor(context: Context) : SQLiteOpenHelper(context, "files.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE file_info (idx INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
                    "encoding TEXT NOT NULL, cid INTEGER NOT NULL, work TEXT NOT NULL, size INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun names(): List<String> = fileInfoDao().fileInfos().map { it.name() }

    /**
     * Gives the new row's idx, or -1 when the insert fails.
     */
    fun insertFileInfo(fileInfo: FileInfo): Long = writableDatabase.insert("file_info", null, ContentValues().apply {
        put("name", fileInfo.name())
        put("encoding", fileInfo.encoding())
        put("cid", fileInfo.cid())
        put("work", fileInfo.work())
        put("size", fileInfo.size())
    })

    fun setCid(idx: Long, cid: Long) {
        // An idx with no row updates nothing.
        writableDatabase.update("file_info", ContentValues().apply { put("cid", cid) }, "idx = ?", arrayOf(idx.toString()))
    }

    fun deleteFile(idx: Long) {
        writableDatabase.delete("file_info", "idx = ?", arrayOf(idx.toString()))
    }

    fun fileInfoDao() = FileInfoDao()

    inner class FileInfoDao {
        fun fileInfos(): List<FileInfo> =
            readableDatabase.query("file_info", null, null, null, null, null, "idx").use { cursor ->
                buildList {
                    while (cursor.moveToNext()) {
                        add(FileInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getString(4), cursor.getLong(5)))
                    }
                }
            }
    }

    companion object {
        @Volatile
        private var instance: Files? = null

        /**
         * The check is done twice with instance volatile, so only one Files is made. The
         * application context keeps no activity alive.
         */
        fun get(context: Context): Files = instance ?: synchronized(this) {
            instance ?: Files(context.applicationContext).also { instance = it }
        }
    }
}
