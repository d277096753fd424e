/*
 * Builds one Retrofit-backed gateway to the app's server API and exposes each remote call as an
 * RxJava Observable of a Retrofit Response. The constructor sets up three things: a lenient Gson
 * converter, an OkHttp client with body logging and 20-second timeouts, and the GetDataServices
 * proxy. Every public request method delegates to that proxy with its arguments unchanged. Callers
 * reach the shared instance through getInstance, which builds it on first use. Separately,
 * getTrustOkHttpClient uses the key-store helpers to build an OkHttp client that trusts only a
 * certificate embedded in the source, and it matches the host against the CN of the server's own
 * certificate.
 */
package com.briveren.thaopx.vpointkotlin.network

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.briveren.thaopx.vpointkotlin.objects.RqAccomplishmentsPoint
import com.briveren.thaopx.vpointkotlin.objects.RqChangePass
import com.briveren.thaopx.vpointkotlin.objects.RqFogetPass
import com.briveren.thaopx.vpointkotlin.objects.RqGetOtp
import com.briveren.thaopx.vpointkotlin.objects.RqLogin
import com.briveren.thaopx.vpointkotlin.objects.RqSendPoint
import com.briveren.thaopx.vpointkotlin.objects.RspNews
import com.briveren.thaopx.vpointkotlin.objects.responseAccomplishmentsPoint
import com.briveren.thaopx.vpointkotlin.objects.responseFogetPass
import com.briveren.thaopx.vpointkotlin.objects.responseGetInfoUser
import com.briveren.thaopx.vpointkotlin.objects.responseInfoCustomer
import com.briveren.thaopx.vpointkotlin.objects.responseLitShopAdmin
import com.briveren.thaopx.vpointkotlin.objects.responseSendPoint
import com.briveren.thaopx.vpointkotlin.objects.responseSuccess
import com.briveren.thaopx.vpointkotlin.objects.rpLogin
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.UnrecoverableKeyException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManagerFactory

class ApiClient {
    /**
     * Retrofit proxy created once in init; every request method below goes through it, so its
     * converter, call adapter and client settings apply to all of them.
     */
    private val myAppService: GetDataServices

    init {

        // Lenient parsing lets Gson accept some JSON that strict mode rejects, such as unquoted
        // names, instead of failing the call during conversion.
        val gson = GsonBuilder()
                .setLenient()
                .create()
        val okhttpClient: OkHttpClient.Builder = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()
        // BODY level logs the headers and the full request and response bodies of every call made
        // through this client.
        logging.level = HttpLoggingInterceptor.Level.BODY
        // Read and connect timeouts are each 20 seconds; a server slower than that surfaces as an
        // error on the returned Observable rather than as a Response.
        val client = okhttpClient.addInterceptor(logging).readTimeout(20, TimeUnit.SECONDS).connectTimeout(20, TimeUnit.SECONDS).build()
        // The setting mms.baseUrl points the app at another server, such as the one in stubs/.
        val builder = Retrofit.Builder().baseUrl(System.getProperty("mms.baseUrl", "https://loyalty.example")).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())).addConverterFactory(GsonConverterFactory.create(gson))
        val retrofit = builder.build()
        // create returns a runtime proxy that turns each annotated GetDataServices method into an
        // HTTP call. Because the adapter was made with Schedulers.io(), each Observable runs its
        // call on an io thread when subscribed, so results arrive there unless the caller switches
        // threads. With Response<T> as the item type, non-2xx statuses arrive as normal items, and
        // only transport or conversion failures become errors.
        myAppService = retrofit.create(GetDataServices::class.java)

    }

    companion object {
        /**
         * Holds the single instance; it stays null until getInstance runs the first time.
         */
        private var apiClient: ApiClient? = null

        /**
         * Creates the client on the first call and returns that same object afterwards, so the
         * constructor's setup runs once, including its read of mms.baseUrl; changing that property
         * later has no effect on this instance.
         */
        fun getInstance(): ApiClient {
            if (apiClient == null) {
                apiClient = ApiClient()
            }

            return apiClient!!
        }
    }

    @Throws(KeyStoreException::class, IOException::class, CertificateException::class, NoSuchAlgorithmException::class)
    private fun newEmptyKeyStore(password: CharArray): KeyStore {
        try {
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            val `in`: InputStream? = null // By convention, 'null' creates an empty key store.
            keyStore.load(`in`, password)
            return keyStore
        } catch (e: IOException) {
            // Should never happen, because `in` is null.
            throw AssertionError(e)
        }

    }

    /**
     * Turns a stream of one or more X.509 certificates into a TLS context whose trust managers
     * accept only chains anchored in those certificates. Any of the caught checked failures is
     * printed and yields null. An empty certificate set instead throws IllegalArgumentException,
     * which is not caught here and reaches the caller.
     */
    private fun sslContextForTrustedCertificates(`in`: InputStream): SSLContext? {
        try {
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val certificates = certificateFactory.generateCertificates(`in`)
            if (certificates.isEmpty()) {
                throw IllegalArgumentException("expected non-empty set of trusted certificates")
            }
            val password = "password".toCharArray() // Any password will work.
            val keyStore = newEmptyKeyStore(password)
            // Each certificate gets a sequential alias, "0", "1" and so on, because key store
            // entries need distinct aliases; two certificates in the stream become two trust
            // anchors.
            var index = 0
            for (certificate in certificates) {
                val certificateAlias = Integer.toString(index++)
                keyStore.setCertificateEntry(certificateAlias, certificate)
            }
            // The same password given to the empty store is reused here; the store holds only
            // certificate entries, so these key managers have no client key to present.
            val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keyManagerFactory.init(keyStore, password)
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)
            // The TLS context combines those key and trust managers, with a fresh SecureRandom for
            // handshake randomness.
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(keyManagerFactory.keyManagers, trustManagerFactory.trustManagers, SecureRandom())
            return sslContext
        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        } catch (e: UnrecoverableKeyException) {
            e.printStackTrace()
        }

        // Reached only after one of the caught exceptions was printed; getTrustOkHttpClient turns
        // this null into an exception through its !! and outer catch.
        return null
    }

    /**
     * Builds an OkHttp client separate from the one inside myAppService. Its sockets trust only
     * the embedded certificate, and the host check is done by the verifier below. Any failure
     * while building it is rethrown wrapped in RuntimeException.
     */
    fun getTrustOkHttpClient(): OkHttpClient {
        try {

            // PEM text of the certificate to trust, converted to bytes with Kotlin's default UTF-8
            // charset for CertificateFactory to parse.
            val sslContectFactorySandBox = """-----BEGIN CERTIFICATE-----
MIIHPDCCBiSgAwIBAgIMRUm3hgnb6L40Kai0MA0GCSqGSIb3DQEBCwUAMGAxCzAJ
BgNVBAYTAkJFMRkwFwYDVQQKExBHbG9iYWxTaWduIG52LXNhMTYwNAYDVQQDEy1H
bG9iYWxTaWduIERvbWFpbiBWYWxpZGF0aW9uIENBIC0gU0hBMjU2IC0gRzIwHhcN
MTcwODI4MDQxNzQwWhcNMTkwODI5MDQxNzQwWjA6MSEwHwYDVQQLExhEb21haW4g
Q29udHJvbCBWYWxpZGF0ZWQxFTATBgNVBAMMDCoudi1wb2ludC52bjCCASIwDQYJ
KoZIhvcNAQEBBQADggEPADCCAQoCggEBAN3Ze/ecBvysRycSgSGMaZdlxICivUyy
yft5KYSMZKYlxkUysDO86QNhVHkH2X051+/+m7YGIOiktP2SJbzm5bUwi4Bfg67U
pU7QGmk0Qa7W0VYTP9WLL/njDhkvX31mEz1KD9IwOvQv79ScC68JbfBUFxnQaAxS
CgXeZWWxl290qXGPRgHkrFaMUYoKXDQkHyvk5nVINzclWaWNHa05qkEchIfwhG8e
mReG+lhKnLpnYyehMHk+sTKTC7kPmUbX9c99wbOVhB0sGU4ddzp2kJ3NW9Y0qxMl
B3uKe9jC/19tjQGEkFfh/u6+iVVHA5Dvct12tse21+5zIqQKbo/IFK0CAwEAAaOC
BBowggQWMA4GA1UdDwEB/wQEAwIFoDCBlAYIKwYBBQUHAQEEgYcwgYQwRwYIKwYB
BQUHMAKGO2h0dHA6Ly9zZWN1cmUuZ2xvYmFsc2lnbi5jb20vY2FjZXJ0L2dzZG9t
YWludmFsc2hhMmcycjEuY3J0MDkGCCsGAQUFBzABhi1odHRwOi8vb2NzcDIuZ2xv
YmFsc2lnbi5jb20vZ3Nkb21haW52YWxzaGEyZzIwVgYDVR0gBE8wTTBBBgkrBgEE
AaAyAQowNDAyBggrBgEFBQcCARYmaHR0cHM6Ly93d3cuZ2xvYmFsc2lnbi5jb20v
cmVwb3NpdG9yeS8wCAYGZ4EMAQIBMAkGA1UdEwQCMAAwQwYDVR0fBDwwOjA4oDag
NIYyaHR0cDovL2NybC5nbG9iYWxzaWduLmNvbS9ncy9nc2RvbWFpbnZhbHNoYTJn
Mi5jcmwwbQYDVR0RBGYwZIIMKi52LXBvaW50LnZugg5vd2Eudi1wb2ludC52boIP
bWFpbC52LXBvaW50LnZughdhdXRvZGlzY292ZXIudi1wb2ludC52boIOd3d3LnYt
cG9pbnQudm6CCnYtcG9pbnQudm4wHQYDVR0lBBYwFAYIKwYBBQUHAwEGCCsGAQUF
BwMCMB0GA1UdDgQWBBSYvbS1gMG0w2uk0we0n7QjtayZXTAfBgNVHSMEGDAWgBTq
TnzUgC3lFYGGJoyCbcCYpM+XDzCCAfUGCisGAQQB1nkCBAIEggHlBIIB4QHfAHUA
VhQGmi/XwuzT9eG9RLI+x0Z2ubyZEVzA75SYVdaJ0N0AAAFeJw82AAAABAMARjBE
AiAFCNzjLODJ9/4pIdnsxCd5RvXeq02r43+XKfWvV1/oegIgOY93+YVAYwoB/bn2
duFnlZ1e9oMEZrGl6ehp42/9TDIAdQCkuQmQtBhYFIe7E6LMZ3AKPDWYBPkb37jj
d80OyA3cEAAAAV4nDzjnAAAEAwBGMEQCIDsvmTSd/7cvI8NbXFtYFnOik2xuRzWC
d/M1KUo0OdUnAiBokIuu4vnd5xCilhMNEZ6Xc/bqtwsyxGJLfByJ5/9jcgB3ALvZ
37wfinG1k5Qjl6qSe0c4V5UKq1LoGpCWZDaOHtGFAAABXicPOaoAAAQDAEgwRgIh
AOt0HDpNP9djPriA2woCRlCuYvCZJDbm6ulCaFWZdIUzAiEA8ONwrb5YGoCyXiG9
ZtewGeOWOtAHa795X02DEp7swpoAdgDuS723dc5guuFCaR+r4Z5mow9+X7By2IMA
xHuJeqj9ywAAAV4nDzvVAAAEAwBHMEUCIC7LWBHIB/WPnKLBMG4YS+vZ8ELK+sej
umgvM9legBpcAiEA8+cf9g4pzlA+/kQl1H1MzvxhdVN3yVEOwApZXMvmT4swDQYJ
KoZIhvcNAQELBQADggEBAC2+j9W/ibAEQpxmEfw6LLKOX58Ty9/LdSZ0yFMLQprz
fLG2ybsfO6YjGtPgPGY7eELc2oheceY3iiOy1HslUUQOh8e5XPHgSGO3Y+Dky68R
s8GxnZXBBAoA4LMIzLZtr/ZQT+O90mf5ESj0aOxsQB2HAy7SLPAz7fuery3RjXhc
mv+xTwgSCXRubhLkBS899DGobI0lfyFQF87pnKHeWEs8yF9XPFZ8mq3CmgJe76Pb
ix1aR8zPejr34wyhbe4AcFrpRiXxRyRQ0ZYQxXDp7KwVvv7p/EOfzFHBxe/y5G1h
Ldwax0uBJNbjmnQkDn2c2twMPHQZMbgdN/eAUmv75pk=
-----END CERTIFICATE-----
""".toByteArray()

            // Trust only the embedded certificate
            val sslContext = sslContextForTrustedCertificates(ByteArrayInputStream(sslContectFactorySandBox))
            // A null context from the helper throws NullPointerException here, which the outer
            // catch wraps like any other failure.
            val sslSocketFactory = sslContext!!.socketFactory

            val okHttpClient = OkHttpClient().newBuilder()
                    .sslSocketFactory(sslSocketFactory)
                    .hostnameVerifier(object : HostnameVerifier {
                        // Decides from the subject CN of the server's first certificate alone,
                        // returning true only when the host matches that name exactly or through a
                        // single leading wildcard label.
                        override fun verify(hostname: String, session: SSLSession): Boolean {
                            val peerCertificates: Array<Certificate>
                            // If the session has no verified peer certificates, reading them
                            // throws, and the connection is rejected rather than the exception
                            // escaping the verifier.
                            try {
                                peerCertificates = session.peerCertificates
                            } catch (e: Exception) {
                                return false
                            }
                            // The first entry is the server's own certificate, followed by any CA
                            // certificates in its chain.
                            val cert = peerCertificates[0] as X509Certificate

                            // Take the CN value of the subject and match the host against it
                            val subject = cert.subjectDN.toString()
                            // Example trace: for subject "CN=*.example.com, O=Org", cnIndex is 0
                            // and index is 16, the comma after the CN, so cn is
                            // "CN=*.example.com". When the CN is the last attribute, index is -1
                            // and the substring runs to the end.
                            val cnIndex = subject.indexOf("CN=")
                            val index = subject.indexOf(",", subject.indexOf("CN="))
                            val cn = subject.substring(cnIndex, if (index < 0) subject.length else index)

                            // Splitting "CN=*.example.com" on = gives ["CN", "*.example.com"], so
                            // vals[1] is the name the host must match.
                            val vals = cn.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            val valid_hostname = vals[1] // EX : val valid_hostname = "*.domain.com"
                            // A negative indexStart means an exact, case-insensitive match is
                            // required; otherwise the wildcard rules below apply.
                            val indexStart = valid_hostname.indexOf("*")

                            if (indexStart >= 0) {
                                val left = valid_hostname.substring(indexStart + 1)
                                // The wildcard must be the first character and be followed by a
                                // dot, and the host must end with the remaining suffix. With
                                // "*.example.com", left is ".example.com", so the bare host
                                // "example.com" fails here.
                                if (indexStart != 0 || !left.startsWith(".") || !hostname.endsWith(left, ignoreCase = true))
                                    return false
                                // Whatever stands in place of * must be one non-empty label:
                                // "api.example.com" leaves "api" and passes, while
                                // "a.b.example.com" leaves "a.b" and fails.
                                val label = hostname.substring(0, hostname.length - left.length)
                                if (label.isEmpty() || label.contains("."))
                                    return false
                            } else if (!hostname.equals(valid_hostname, ignoreCase = true))
                                return false

                            return true
                        }
                    })
                    .build()

            return okHttpClient
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }

    /**
     * Login call; like every method below, it returns the service's Observable directly, so no
     * request is sent until something subscribes.
     */
    fun getUser(rqLogin: RqLogin): Observable<Response<rpLogin>> {

        return myAppService.getLogin(rqLogin)
    }

    /**
     * Authenticated calls take the content type, token and username as separate strings and
     * forward them in that order to the matching GetDataServices method.
     */
    fun getInfoUser(contenttype: String, token: String, username: String): Observable<Response<responseGetInfoUser>> {
        return myAppService.getInfoUser(contenttype, token, username)
    }

    fun getLogout(contenttype: String, token: String, username: String): Observable<Response<responseSuccess>> {
        return myAppService.getLogout(contenttype, token, username)
    }

    /**
     * Adds the search text and shop id after the shared three values, in the same order the
     * service method expects them.
     */
    fun getInfoCustomer(contenttype: String, token: String, username: String, searchingText: String, shopId: Int): Observable<Response<responseInfoCustomer>> {
        return myAppService.getInfoCustomer(contenttype, token, username, searchingText, shopId)
    }

    fun getListShopAdmin(contenttype: String, token: String, username: String): Observable<Response<responseLitShopAdmin>> {
        return myAppService.getListShopAdmin(contenttype, token, username)
    }

    fun sendPoint(contenttype: String, token: String, username: String, rqSendPoint: RqSendPoint): Observable<Response<responseSendPoint>> {
        return myAppService.sendPoint(contenttype, token, username, rqSendPoint)
    }

    fun sendAccomplishmentsPoint(contenttype: String, token: String, username: String, rqAccomplishmentsPoint: RqAccomplishmentsPoint): Observable<Response<responseAccomplishmentsPoint>> {
        return myAppService.sendAccomplishmentsPoint(contenttype, token, username, rqAccomplishmentsPoint)
    }

    fun getOtp(contenttype: String, token: String, username: String, rqGetOtp: RqGetOtp): Observable<Response<responseSuccess>> {
        return myAppService.getOtp(contenttype, token, username, rqGetOtp)
    }

    /**
     * Returns the raw ResponseBody, which skips the Gson converter, so the caller reads the bytes
     * itself.
     */
    fun getCaptcha(): Observable<Response<ResponseBody>> {
        return myAppService.getCaptcha()
    }

    /**
     * Takes a cookie string in place of the content type, token and username used by the other
     * account calls.
     */
    fun sendDataFogetPass(cookie: String, rqFogetPass: RqFogetPass): Observable<Response<responseFogetPass>> {
        return myAppService.sendFogetPass(cookie, rqFogetPass)
    }

    fun sendDataChangePass(contenttype: String, token: String, username: String, rqChangePass: RqChangePass): Observable<Response<responseSuccess>> {
        return myAppService.sendChangePass(contenttype, token, username, rqChangePass)
    }

    /**
     * Takes only numeric filter and paging values, with no token, and forwards them in the same
     * order.
     */
    fun getNews(category: Int, merchantId: Int, locationId: Int, page: Int, limit: Int, newsTypeId: Int): Observable<Response<RspNews>> {
        return myAppService.getNews(category, merchantId, locationId, page, limit, newsTypeId)
    }
}
