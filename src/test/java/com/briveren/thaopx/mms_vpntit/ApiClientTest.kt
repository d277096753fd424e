/*
 * Robolectric tests of the shared ApiClient. One test reads paged, filtered news from the stub
 * server and checks the parsed page fields. The other takes the client's trust-restricted OkHttp
 * client and pulls the single accepted issuer out of its SSL socket factory. It then probes the
 * client's hostname verifier with SSL sessions built from a proxy.
 */
package com.briveren.thaopx.mms_vpntit

import com.briveren.thaopx.vpointkotlin.network.ApiClient
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    /** J13: the news call returns the stub's filtered page, parsed into RspNews and its items. */
    @Test
    fun newsPagesAndFilters() {
        Stub.fresh()
        val api = ApiClient.getInstance()
        val first = api.getNews(1, 0, 0, 1, 2, 1).blockingFirst().body()!!
        // Three matching items at two per page give two pages, so the second page holds the one
        // item left.
        assertEquals(3, first.total)
        assertEquals(2, first.total_pages)
        assertEquals(listOf(4, 2), first.data.map { it.id })
        assertEquals("Siêu thị Hòa Bình", first.data[0].merchantName)
        val second = api.getNews(1, 0, 0, 2, 2, 1).blockingFirst().body()!!
        assertEquals(2, second.page)
        assertEquals(listOf("Tuần lễ tích điểm gấp đôi"), second.data.map { it.title })
        // Other filter arguments narrow the result to one item. Comparing the id list checks both
        // the count and the content.
        val byMerchant = api.getNews(0, 2, 0, 1, 10, 0).blockingFirst().body()!!
        assertEquals(listOf(3), byMerchant.data.map { it.id })
    }

    /**
     * Builds an SSLSession as a dynamic proxy that answers only getPeerCertificates, from the
     * lambda. Any other method throws, so a verifier that reads more of the session fails the
     * test.
     */
    private fun session(peer: () -> Array<Any>): SSLSession =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SSLSession::class.java)) { _, method, _ ->
            if (method.name == "getPeerCertificates") peer() else throw UnsupportedOperationException(method.name)
        } as SSLSession

    /** J14: the client trusts the embedded certificate alone, and its wildcard covers exactly one label. */
    @Test
    fun trustedClientChecksHostAgainstEmbeddedCertificate() {
        val client = ApiClient.getInstance().getTrustOkHttpClient()
        // Under Robolectric, as on Android, OkHttp runs on Conscrypt, which reads the trust manager out of the factory.
        val embedded = (Platform.get() as ConscryptPlatform).trustManager(client.sslSocketFactory())!!.acceptedIssuers.single()
        // Takes the CN from the certificate's subject name. The test requires a wildcard CN, and
        // the part after the star is the base domain for every probe below.
        val pattern = embedded.subjectX500Principal.name.split(",").first { it.startsWith("CN=") }.removePrefix("CN=")
        assertTrue(pattern.startsWith("*."))
        val domain = pattern.removePrefix("*.")
        val verifier = client.hostnameVerifier()
        val peer = session { arrayOf<X509Certificate>(embedded) as Array<Any> }
        assertTrue(verifier.verify("api.$domain", peer))
        // An upper-case host must also match, so the comparison is expected to ignore case.
        assertTrue(verifier.verify("API.${domain.toUpperCase()}", peer))
        // The wildcard covers exactly one label. Two labels, no label, an empty label, and a
        // suffix joined to the domain without a dot are all refused.
        assertFalse(verifier.verify("a.b.$domain", peer))
        assertFalse(verifier.verify(domain, peer))
        assertFalse(verifier.verify(".$domain", peer))
        assertFalse(verifier.verify("api.other$domain", peer))
        // A session that cannot give peer certificates must make verify return false rather than
        // throw.
        assertFalse(verifier.verify("api.$domain", session { throw SSLPeerUnverifiedException("none") }))
    }
}
