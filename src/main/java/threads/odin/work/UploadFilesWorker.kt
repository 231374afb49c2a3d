/*
 * Runs an upload batch. The caller enqueues a request that carries only the name of a file listing
 * content uris. doWork resolves that name to a File, gets the Files store and the node storage,
 * and hands them to FileUploadCoroutine on the IO dispatcher.
 */
package threads.odin.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import core.Utils
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import threads.odin.data.Files
import java.io.File

class UploadFilesWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // A request without "file" throws here, so the worker fails before any upload starts.
        val param = checkNotNull(inputData.getString("file"))

        val files = Files.get(applicationContext)
        val storage = Utils.odin(applicationContext).storage()

        val file = Utils.getFile(applicationContext, param)

        // The list starts empty and is filled from the file inside run.
        val coroutine = FileUploadCoroutine(this, file, storage, files, mutableListOf())
        // The upload runs in the IO dispatcher; the worker returns success once
        // it ends, even after a failed upload.
        withContext(Dispatchers.IO) {
            coroutine.run()
        }

        return Result.success()
    }

    companion object {
        internal val TAG = UploadFilesWorker::class.java.simpleName

        private fun buildRequest(file: File): OneTimeWorkRequest {

            val data = Data.Builder()
            // Only the name is stored; doWork rebuilds the File from it through Utils.getFile.
            data.putString("file", file.name)


            return OneTimeWorkRequest.Builder(UploadFilesWorker::class.java)
                .addTag(TAG)
                .setInputData(data.build())
                .build()
        }


        /**
         * Each call enqueues a new request; the file must still exist when the worker reads it.
         */
        fun enqueue(context: Context, file: File) {
            WorkManager.getInstance(context).enqueue(buildRequest(file))
        }
    }
}
