/*
 * Rebuilds the published page. It reads every stored file entry and turns each into a PageItem
 * with its cid, size, name and encoding. It then renders HTML with the node's encoded peer id,
 * host and port, and stores the UTF-8 bytes as the page. Errors inside the try are logged rather
 * than rethrown.
 */
package threads.odin.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import core.Utils
import page.PageItem
import threads.odin.data.Files

class InitPageWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {


        val files = Files.get(applicationContext)

        try {
            val odin = Utils.odin(applicationContext)
            val files2Render = files.fileInfoDao().fileInfos()
            val useFiles = mutableListOf<PageItem>()
            // With no entries the list stays empty and a page with no items is still rendered and
            // stored.
            if (files2Render.isNotEmpty()) {
                files2Render.forEach { file ->
                    val name = file.name()
                    val encoding = file.encoding()
                    val cid = file.cid()
                    val size = file.size()
                    useFiles.add(
                        PageItem(
                            cid, size, name, encoding,
                            emptyList()
                        )
                    )
                }
            }
            val html = Utils.renderHtml(
                odin.node().peerId().encoded(), useFiles,
                odin.host(), odin.port()
            )
            val useHtml = html.toByteArray(Charsets.UTF_8)
            odin.storage().storePage(useHtml)
        } catch (e: Throwable) {
            Utils.error(TAG, e)
        }
        // Success is returned even after a caught error, so a failed render does not cause a
        // retry.
        return Result.success()
    }


    companion object {
        private val TAG = InitPageWorker::class.java.simpleName

        private fun buildRequest(): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(InitPageWorker::class.java)
                .addTag(TAG)
                .build()
        }

        /**
         * Each call enqueues a separate request; repeated calls are not merged into one.
         */
        fun enqueue(context: Context) {
            WorkManager.getInstance(context).enqueue(buildRequest())
        }

    }


}
