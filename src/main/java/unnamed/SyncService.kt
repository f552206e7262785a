package unnamed

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.support.OfflineSaveUtils

/**
 * Periodic background job that uploads the checks saved while offline.
 */
class SyncService(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        OfflineSaveUtils.saveOfflineRecords(applicationContext, null)
        return Result.success()
    }
}
