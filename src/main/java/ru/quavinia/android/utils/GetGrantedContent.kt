/*
 * Opens a system content picker for a MIME type and returns the chosen URI with whether the reply
 * carries the required grant flags. createIntent stores needWrite on the contract, and parseResult
 * reads it, so both calls must use the same instance in that order.
 */
package ru.quavinia.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

public class GetGrantedContent : ActivityResultContract<GetGrantedContent.Options, GetGrantedContent.Result>() {

    private var needWrite: Boolean = false

    override fun createIntent(context: Context, input: Options): Intent {
        needWrite = input.needWrite
        return Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(input.type)
    }

    override fun getSynchronousResult(context: Context, input: Options): ActivityResultContract.SynchronousResult<Result>? {
        // Null means a picker is always launched.
        return null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Result? {
        // A cancelled or empty reply gives null, not a Result.
        if (intent == null || resultCode != Activity.RESULT_OK) return null
        // Read access is always required. For example, if needWrite is true and only the read flag
        // is set, granted ends up false.
        var granted = intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION > 0
        if (needWrite) {
            granted = granted && intent.flags and Intent.FLAG_GRANT_WRITE_URI_PERMISSION > 0
        }
        return Result(intent.data, granted)
    }

    data class Options(val type: String, val needWrite: Boolean)
    data class Result(val uri: Uri?, val granted: Boolean)
}
