/*
 * Calls the premium backend over HTTP: one request verifies a payment and another fetches premium
 * account info, both sent as form posts whose JSON replies are decoded into resource objects. Each
 * call goes through runRequest, which rethrows cancellation unchanged and maps other failures to
 * the app's error types. The shared client sets a base URL, a 15-second limit on connecting, on
 * the whole request and on socket idle time, and expectSuccess.
 */
package app.network

import io.ktor.client.HttpClient
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.header
import io.ktor.http.parameters
import io.ktor.serialization.ContentConvertException
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import pl.meltadex.app.api.BackendHost
import pl.meltadex.shared.HttpResponseError
import pl.meltadex.shared.NetworkError
import pl.meltadex.shared.UnauthorizedError
import pl.meltadex.shared.premium.data.network.PremiumInfoResource
import pl.meltadex.shared.premium.data.network.VerificationResource

class PremiumClient : PremiumService {
    private val client = HttpClient {
        defaultRequest {
            url(BackendHost.url("https://api.hiking-atlas.example"))
        }
        install(HttpTimeout) {
            val defaultTimeoutMillis = 15000L
            connectTimeoutMillis = defaultTimeoutMillis
            requestTimeoutMillis = defaultTimeoutMillis
            socketTimeoutMillis = defaultTimeoutMillis
        }
        install(ContentNegotiation) {
            json(Json {
                // Reply fields that the resource classes lack are skipped instead of failing the
                // decode.
                ignoreUnknownKeys = true
            })
        }
        // Non-2xx responses then throw ResponseException, which runRequest turns into errors
        // carrying the status code.
        expectSuccess = true
    }

    private suspend fun <T> runRequest(block: suspend () -> T): T = try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: ResponseException) {
            val response = e.response
            val status = response.status.value
            throw when (status) {
                // For example, a 401 reply becomes UnauthorizedError(401, e), while a 404 becomes
                // HttpResponseError(404, e).
                401 -> UnauthorizedError(status, e)
                else -> HttpResponseError(status, e)
            }
        } catch (e: Exception) {
            throw when (e) {
                is HttpRequestTimeoutException, is ConnectTimeoutException, is SocketTimeoutException -> NetworkError("timeout error", e)
                is ContentConvertException, is NoTransformationFoundException -> NetworkError("serialization error", e)
                else -> NetworkError("network error", e)
            }
        }

    override suspend fun verifyPayment(id: String, token: String, authToken: String?): VerificationResource = runRequest {
            client.submitForm(url = "/payment/verify.json", formParameters = parameters {
                append("id", id)
                append("token", token)
                // The auth token is optional and goes into the form body here, whereas
                // fetchPremiumInfo sends it as a header.
                authToken?.let { append("auth_token", it) }
            }).body<VerificationResource>()
        }

    override suspend fun fetchPremiumInfo(authToken: String?, hardwareId: String?): PremiumInfoResource = runRequest {
            client.submitForm(url = "/account/premium.json", formParameters = parameters {
                if (hardwareId != null) {
                    append("hardware_id", hardwareId)
                }
            }) {
                authToken?.let { header("X-Auth-Token", it) }
            }.body<PremiumInfoResource>()
        }

    companion object
}
