/*
 * Holds one Retrofit ApiInterface bound to the current BASE_URL. The instance is built when the
 * object is first touched, and init builds a replacement, so it must run after the base URL is set
 * for calls to reach that server. Every request passes an interceptor that adds the saved access
 * token as Authorization. TokenAuthenticator is attached to answer authentication challenges.
 */
package study.pedagogy.partner.api

import android.content.Context
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import study.pedagogy.partner.util.BASE_URL
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.nullSafe

object ApiClient {

    /**
     * The field is replaced outright by init, so a reference kept from before init still sends to
     * the old server.
     */
    @JvmField
    var apiInterface: ApiInterface = build()

    fun getApiInterface(): ApiInterface = apiInterface

    /** Rebuilds the client for the current [BASE_URL]; call after SharedPreferenceUtil.init and initBaseUrl(). */
    fun init(context: Context) {
        apiInterface = build()
    }

    private fun build(): ApiInterface {
        // Parsed once per build, so host and port are fixed until the next init.
        val baseUrl = BASE_URL.toHttpUrl()
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // The stored token goes only to the API host, and never over a header the call sets itself.
                val token = SharedPreferenceUtil.myPref.getString("accessToken", "").nullSafe()
                // A full URL on another host or port, for example through uploadBinaryFile or
                // getYouTubeVideoTitle, goes out without the token. So do the auth calls that pass
                // CLIENT_AUTH.
                if (token.isEmpty() || request.header("Authorization") != null ||
                    request.url.host != baseUrl.host || request.url.port != baseUrl.port
                ) {
                    chain.proceed(request)
                } else {
                    // The stored token is sent as the header value unchanged; no scheme prefix is
                    // added here.
                    chain.proceed(request.newBuilder().header("Authorization", token).build())
                }
            }
            .authenticator(TokenAuthenticator())
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterface::class.java)
    }
}
