/*
 * Deletes one stored file entry in the background. enqueue packs the entry's index into the work
 * input under "idx", and doWork reads it back and passes it to Files.deleteFile, returning success
 * once that call returns.
 */
package threads.odin.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import threads.odin.data.Files

class DeleteFileWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {

        // A missing "idx" key yields -1, which is still passed to deleteFile unchanged.
        val idx = inputData.getLong("idx", -1)

        val files = Files.get(applicationContext)

        files.deleteFile(idx)

        return Result.success()
    }

    companion object {
        private val TAG = DeleteFileWorker::class.java.simpleName


        fun enqueue(context: Context, idx: Long) {
            WorkManager.getInstance(context).enqueue(buildRequest(idx))
        }

        private fun buildRequest(idx: Long): OneTimeWorkRequest {

            val data = Data.Builder()
            // The key must match the one doWork reads, or the worker sees -1.
            data.putLong("idx", idx)


            return OneTimeWorkRequest.Builder(DeleteFileWorker::class.java)
                .addTag(TAG)
                .setInputData(data.build())
                .build()
        }
    }
}
