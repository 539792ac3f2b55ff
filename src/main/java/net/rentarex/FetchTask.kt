/*
 * Wraps one HttpClient.fetch call: run passes the outcome to onError or onSuccess and also returns
 * it as a Result.
 */
package net.rentarex

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

class FetchTask(
    private val scope: CoroutineScope,
    private val uri: Uri,
    private val headers: Map<String, String>,
    private val body: ByteArray,
    private val onError: (Throwable) -> Unit,
    private val onSuccess: (HttpClient.Response) -> Unit
) {
    suspend fun run(): Result<HttpClient.Response> {
        return runCatching {
            HttpClient.fetch(uri, headers, body)
        }.onFailure(onError).onSuccess { onSuccess(it) }
    }
}
