/*
 * Performs one HTTPS request described by a Request, using settings from a NetworkClient, and
 * reports the outcome as a Response instead of throwing. execute obtains the connection from
 * UrlConnectionProvider and rejects anything that is not HTTPS. It then applies headers and client
 * settings through configureConnection, writes the body for POST, and reads the status, headers,
 * body and error body. A failure while creating the connection returns at once with only the
 * exception. Later failures are stored and returned together with whatever was read before them,
 * and the connection is disconnected before that Response is built.
 */
package io.appmetrica.analytics.network.impl

import io.appmetrica.analytics.network.internal.Call
import io.appmetrica.analytics.network.internal.NetworkClient
import io.appmetrica.analytics.network.internal.Request
import io.appmetrica.analytics.network.internal.Response
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection

internal class HttpsCall @JvmOverloads constructor(
    private val client: NetworkClient,
    private val request: Request,
    private val urlConnectionProvider: UrlConnectionProvider = UrlConnectionProvider()
) : Call {

    @Suppress("ThrowsCount")
    override fun execute(): Response {
        val urlConnection: URLConnection = try {
            urlConnectionProvider.create(request.url)
        } catch (throwable: Throwable) {
            return Response(throwable)
        }
        // as? yields null for a plain HTTP or other connection type, which becomes a Response
        // holding only an IllegalArgumentException; no disconnect is attempted in that case.
        val httpsConnection: HttpsURLConnection = urlConnection as? HttpsURLConnection
            ?: return Response(
                exception = IllegalArgumentException(
                    "Connection created for ${request.url} does not represent https connection"
                )
            )
        // These defaults reach the Response if a step throws: e.g. a timeout while reading
        // responseCode leaves statusCode 0, headers null, both bodies empty and isConnected false.
        var isConnected = false
        var exception: Throwable? = null
        var statusCode = 0
        var headers: Map<String, List<String>>? = null
        var content: ByteArray = byteArrayOf()
        var errorContent: ByteArray = byteArrayOf()
        val maxContentSize: Int = client.maxResponseSize
        try {
            configureConnection(connection = httpsConnection)
            // Output is enabled only for POST, so other methods send no body; use closes the
            // stream after the flush and before the response code is read.
            if ("POST" == request.method) {
                httpsConnection.doOutput = true
                httpsConnection.outputStream?.use { outputStream ->
                    outputStream.write(request.body)
                    outputStream.flush()
                }
            }
            statusCode = httpsConnection.responseCode
            headers = httpsConnection.headerFields
            content = StreamUtils.readStream(maxContentSize, ResponseStreamSupplier(httpsConnection))
            errorContent = StreamUtils.readStream(maxContentSize, ErrorStreamSupplier(httpsConnection))
            // Set only after both streams are read, so isConnected true means every field above
            // holds a value that was actually read.
            isConnected = true
        } catch (throwable: Throwable) {
            exception = throwable
        }
        // A disconnect error is swallowed so it cannot replace the request's own result or
        // exception.
        try {
            httpsConnection.disconnect()
        } catch (throwable: Throwable) {
        }
        return Response(
            isConnected = isConnected,
            statusCode = statusCode,
            content = content,
            errorContent = errorContent,
            headers = headers,
            exception = exception
        )
    }

    /**
     * A client setting left null keeps the connection's own default; request headers are added one
     * per map entry before the method is set.
     */
    private fun configureConnection(connection: HttpsURLConnection) {
        request.headers.forEach { header -> connection.addRequestProperty(header.key, header.value) }
        client.readTimeout?.let { connection.readTimeout = it }
        client.connectTimeout?.let { connection.connectTimeout = it }
        client.useCaches?.let { connection.useCaches = it }
        client.instanceFollowRedirects?.let { connection.instanceFollowRedirects = it }
        connection.requestMethod = request.method
        client.sslSocketFactory?.let { connection.sslSocketFactory = it }
    }
}
