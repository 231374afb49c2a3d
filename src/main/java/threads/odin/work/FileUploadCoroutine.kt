/*
 * Reads a list of content uris from a file, one per line. For each uri it inserts a file entry,
 * copies the content into storage and records the resulting cid on that entry. Names are made
 * unique against the names already stored plus those taken during this run. The first failed copy
 * enqueues a DeleteFileWorker for its entry and stops the loop. Every run ends by marking the list
 * file for deletion and enqueuing InitPageWorker.
 */
package threads.odin.work

import android.net.Uri
import core.Utils
import db.FileInfo
import kotlinx.coroutines.runInterruptible
import page.PageItem
import store.Storage
import threads.odin.data.Files
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

internal class FileUploadCoroutine(
    private val worker: UploadFilesWorker,
    private val file: File,
    private val storage: Storage, private val files: Files,
    private val list: MutableList<String>
) {

    suspend fun run() {
        try {

            val reader = BufferedReader(InputStreamReader(FileInputStream(file)))

            // each line of the file holds a content uri
            reader.use { bufferedReader ->

                while (bufferedReader.ready()) {
                    list.add(bufferedReader.readLine())
                }
            }
            // A mutable copy, so names taken in this run can be added and later uris cannot reuse
            // them.
            val names = files.names().toMutableList()

            for (content in list) {

                val uri = Uri.parse(content)
                val displayName = Utils.fileName(worker.applicationContext, uri)
                val mimeType = Utils.mimeType(worker.applicationContext, uri)

                val name = Utils.uniqueName(names, displayName)

                val encoding = Utils.encoding(mimeType, displayName)
                val size = Utils.fileSize(worker.applicationContext, uri)

                // The entry is inserted before the content is copied, so a failed copy leaves an
                // entry behind that the delete worker must remove.
                val fileItem = FileInfo(
                    0L, name,
                    encoding!!,
                    0, worker.id.toString(), size
                )


                val idx = files.insertFileInfo(fileItem)

                try {
                    var pageItem: PageItem? = null
                    // runInterruptible lets cancellation of the worker interrupt the blocking
                    // copy; pageItem is assigned inside the lambda and read after it returns.
                    runInterruptible {
                        worker.applicationContext.contentResolver.openInputStream(
                            uri
                        ).use { input ->
                            checkNotNull(input)

                            pageItem = storage.storeFile(name, encoding, input)
                        }
                    }

                    val cid = pageItem!!.cid()
                    files.setCid(idx, cid)
                } catch (throwable: Throwable) {
                    // the entry of the failed upload is removed again
                    DeleteFileWorker.enqueue(worker.applicationContext, idx)
                    // The loop stops at the first failure, so all remaining uris in the list are
                    // skipped, not just the failed one.
                    break
                } finally {
                    // Runs on success and on failure, so the name stays reserved for any later
                    // uri.
                    names.add(name)
                }

            }
        } catch (e: Throwable) {
            Utils.error(UploadFilesWorker.TAG, e)
        } finally {
            // deleteOnExit removes the list file only when the JVM exits, not at this point.
            file.deleteOnExit()

            // Enqueued after errors too, so the page is rebuilt from whatever entries exist.
            InitPageWorker.enqueue(worker.applicationContext)
        }
    }
}
