// Stand-in for the loyalty server the app talks to, which can't be had here: a small working
// replacement on the JDK's HTTP server. It serves the calls of GetDataServices from its own state,
// seeded from stubs/seed.json, and answers with the error codes the app maps. OTPs and new
// passwords are "sent" to its outbox: kept in `outbox` and printed to standard output.
package loyaltystub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Collections
import javax.imageio.ImageIO

class Shop(val id: Int, val name: String)
class Merchant(val id: Int, val name: String, val allocationTypeCode: String, val isRequiredOtpWhenUse: Int,
               val moneyPerPoint: Int, val shops: List<Shop>)
class Account(val username: String, var password: String, val fullname: String, val phone: String,
              val roleCode: String, val merchantId: Int, val shopId: Int?, val locked: Boolean)
class Member(val memberNo: String, val phone: String, val fullName: String, val merchantId: Int, val shopId: Int,
             var totalPoint: Int?, val memberStatus: Int?, val cardStatus: Int?)
class News(val id: Int, val title: String, val excerpt: String, val applyText: String, val avatar: Int,
           val categoryId: String, val categoryName: String, val merchantId: Int, val locationId: Int,
           val newsTypeId: Int, val createdDate: String, val slug: String)
class Seed(val merchants: List<Merchant>, val accounts: List<Account>, val members: List<Member>, val news: List<News>)

/** Ends a call with an error code: HTTP 200 and a body whose status is 400, as the app expects. */
class Refusal(val errorCode: String) : Exception(errorCode)

fun refuse(errorCode: String): Nothing = throw Refusal(errorCode)

class LoyaltyServer(port: Int = 0) {
    private val gson = Gson()
    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private lateinit var seed: Seed
    private val tokens = HashMap<String, String>()
    private val captchas = HashMap<String, String>()
    private val otps = HashMap<String, String>()
    private val transactions = HashSet<String>()

    /** Messages "sent" to phones, each as "<phone>: <text>"; the code or password comes last. */
    val outbox: MutableList<String> = Collections.synchronizedList(ArrayList())

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private val routes: Map<String, (HttpExchange) -> Any?> = mapOf(
        "POST /mmsClient.api/rest/authen/login" to ::login,
        "GET /mmsClient.api/rest/authen/logout" to ::logout,
        "GET /mmsClient.api/jcaptcha" to ::captcha,
        "POST /mmsClient.api/rest/authen/forgotPassword" to ::forgotPassword,
        "PUT /mmsClient.api/rest/mmsUser/changePassword" to ::changePassword,
        "GET /mmsClient.api/rest/mmsUser/getShopByUserMerchantId" to ::shops,
        "GET /mmsClient.api/rest/validation/reloadInfo" to ::reloadInfo,
        "GET /mmsClient.api/rest/member/getMemberInfor" to ::memberInfo,
        "POST /mmsClient.api/rest/otp/genOtpFromMerchantRequest" to ::genOtp,
        "POST /mmsClient.api/rest/member/spendPoint" to ::spendPoint,
        "POST /mmsClient.api/rest/member/allocationPoint" to ::allocationPoint,
        "GET /mypage.api/rest/news" to ::news
    )

    init {
        System.setProperty("java.awt.headless", "true")
        reset()
        server.createContext("/") { handle(it) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** Puts every account, member and balance back to the seed and forgets tokens, codes and the outbox. */
    @Synchronized
    fun reset() {
        seed = javaClass.getResourceAsStream("/seed.json")!!.reader(Charsets.UTF_8).use { gson.fromJson(it, Seed::class.java) }
        listOf(tokens, captchas, otps).forEach { it.clear() }
        transactions.clear()
        outbox.clear()
    }

    /** The captcha text issued for the session in this Cookie value, as a person reads it off the image. */
    @Synchronized
    fun captchaFor(cookie: String): String? = captchas[sessionOf(cookie)]

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        try {
            val route = routes["${exchange.requestMethod} ${exchange.requestURI.path}"]
            if (route == null) {
                send(exchange, 404, "text/plain", "no such call".toByteArray())
                return
            }
            val answer = try {
                route(exchange) ?: return
            } catch (refusal: Refusal) {
                mapOf("type" to "ERROR", "errorCode" to refusal.errorCode, "status" to 400, "message" to refusal.errorCode)
            }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun ok(vararg fields: Pair<String, Any?>): Map<String, Any?> =
        mapOf("type" to "SUCCESS", "errorCode" to "", "status" to 200, "message" to "OK", *fields)

    private fun body(exchange: HttpExchange): JsonObject =
        exchange.requestBody.reader(Charsets.UTF_8).use { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()

    private fun JsonObject.text(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    private fun JsonObject.number(name: String): Int? = get(name)?.takeUnless { it.isJsonNull }?.asInt

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    private fun randomText(alphabet: String, length: Int) =
        (1..length).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")

    private fun deliver(phone: String, text: String) {
        outbox.add("$phone: $text")
        println("OUTBOX $phone: $text")
    }

    private fun sessionOf(cookie: String?): String? =
        cookie?.split(";")?.map { it.trim() }?.find { it.startsWith("JSESSIONID=") }?.substringAfter("=")

    /** The signed-in account named by the Token and Username headers. */
    private fun account(exchange: HttpExchange): Account {
        val token = exchange.requestHeaders.getFirst("Token")
        val username = exchange.requestHeaders.getFirst("Username")
        if (token.isNullOrBlank() || username.isNullOrBlank()) refuse("ERR_NOT_HEADER")
        val owner = tokens[token] ?: refuse("ERR_AUTHEN_01")
        if (owner != username) refuse("ERR_AUTHEN_02")
        return seed.accounts.first { it.username == owner }
    }

    private fun merchantOf(account: Account) = seed.merchants.first { it.id == account.merchantId }

    /** The shop a call works in: a seller's own, or the one an admin's request names. */
    private fun shopFor(account: Account, shopId: Int?, missing: String, foreign: String): Shop {
        val id = if (account.roleCode == "ADMIN") shopId else account.shopId
        val shop = seed.merchants.flatMap { it.shops }.find { it.id == id } ?: refuse(missing)
        if (merchantOf(account).shops.none { it.id == shop.id }) refuse(foreign)
        return shop
    }

    /** A member of the account's merchant whose member status and card are both valid. */
    private fun validMember(account: Account, memberNo: String, invalid: String): Member =
        seed.members.find {
            it.merchantId == account.merchantId && it.memberNo == memberNo && it.memberStatus == 0 && it.cardStatus == 0
        } ?: refuse(invalid)

    private fun transactionNo(request: JsonObject, badFormat: String): String =
        request.text("transactionNo").also { if (!it.matches(Regex("[A-Za-z0-9]+"))) refuse(badFormat) }

    private fun useTransaction(merchant: Merchant, transactionNo: String) {
        if (!transactions.add("${merchant.id}/$transactionNo")) refuse("ERR_VPOINT_011")
    }

    private fun login(exchange: HttpExchange): Any {
        val request = body(exchange)
        val id = request.text("id")
        val password = request.text("password")
        if (id.isBlank()) refuse("ERR_LOGIN_01")
        if (password.isBlank()) refuse("ERR_LOGIN_02")
        val account = seed.accounts.find { it.username == id && it.password == password } ?: refuse("ERR_LOGIN_03")
        if (account.locked) refuse("ERR_LOGIN_04")
        val token = randomText(TOKEN_CHARS, 32)
        tokens[token] = account.username
        return ok("fullname" to account.fullname, "username" to account.username, "token" to token)
    }

    private fun logout(exchange: HttpExchange): Any {
        account(exchange)
        tokens.remove(exchange.requestHeaders.getFirst("Token"))
        return ok()
    }

    private fun reloadInfo(exchange: HttpExchange): Any {
        val account = account(exchange)
        val merchant = merchantOf(account)
        return ok("fullname" to account.fullname, "allocationTypeCode" to merchant.allocationTypeCode,
            "isRequiredOtpWhenUse" to merchant.isRequiredOtpWhenUse, "roleCode" to account.roleCode)
    }

    private fun shops(exchange: HttpExchange): Any {
        val account = account(exchange)
        if (account.roleCode != "ADMIN") refuse("ERR_GETSHOPBYUSERMERCHANTID_01")
        return ok("data" to merchantOf(account).shops)
    }

    /** A seller looks a member up by card number; an admin by phone, among the chosen shop's members. */
    private fun memberInfo(exchange: HttpExchange): Any {
        val account = account(exchange)
        val query = query(exchange)
        val text = query["searchingText"].orEmpty().trim()
        val member = if (account.roleCode == "ADMIN") {
            if (text.isBlank()) refuse("ERR_GETMEMBERINFO_04")
            val shop = shopFor(account, query["shopId"]?.toIntOrNull(), "ERR_GETMEMBERINFO_05", "ERR_GETMEMBERINFO_06")
            seed.members.find { it.shopId == shop.id && it.phone == text }
        } else {
            if (text.isBlank()) refuse("ERR_GETMEMBERINFO_01")
            seed.members.find { it.merchantId == account.merchantId && it.memberNo == text }
        } ?: refuse("ERR_VPOINT_001")
        return ok("memberInfo" to member)
    }

    private fun genOtp(exchange: HttpExchange): Any {
        val account = account(exchange)
        val request = body(exchange)
        val merchant = merchantOf(account)
        shopFor(account, request.number("shopId"), "ERR_GENOTP_03", "ERR_GENOTP_04")
        if (merchant.isRequiredOtpWhenUse != 1) refuse("ERR_GENOTP_05")
        if (request.text("memberNo").isBlank()) refuse("ERR_GENOTP_06")
        val member = validMember(account, request.text("memberNo"), "ERR_GENOTP_07")
        val code = randomText("0123456789", 6)
        otps[member.memberNo] = code
        deliver(member.phone, "Mã OTP tiêu điểm tại ${merchant.name}: $code")
        return ok()
    }

    private fun spendPoint(exchange: HttpExchange): Any {
        val account = account(exchange)
        val request = body(exchange)
        val merchant = merchantOf(account)
        shopFor(account, request.number("shopId"), "ERR_SPENTPOINT_03", "ERR_SPENTPOINT_04")
        val memberNo = request.text("memberNo")
        if (memberNo.isBlank()) refuse("ERR_SPENTPOINT_05")
        val transactionNo = transactionNo(request, "ERR_SPENTPOINT_06")
        val point = request.number("point") ?: 0
        if (point <= 0) refuse("ERR_SPENTPOINT_07")
        val member = validMember(account, memberNo, "ERR_SPENTPOINT_11")
        if (merchant.isRequiredOtpWhenUse == 1) {
            val otp = request.text("otp")
            if (!otp.matches(Regex("\\d{6}"))) refuse("ERR_SPENTPOINT_09")
            if (otps[memberNo] != otp) refuse("ERR_SPENTPOINT_10")
        }
        val balance = member.totalPoint ?: 0
        if (point > balance) refuse("ERR_SPENTPOINT_08")
        useTransaction(merchant, transactionNo)
        otps.remove(memberNo)
        member.totalPoint = balance - point
        return ok("usedPoint" to point, "pointBalance" to member.totalPoint)
    }

    /** Points come as given (DIRECT), from the order value (REVENUE), or either, points first (ALL). */
    private fun allocationPoint(exchange: HttpExchange): Any {
        val account = account(exchange)
        val request = body(exchange)
        val merchant = merchantOf(account)
        shopFor(account, request.number("shopId"), "ERR_ALLOCATION_03", "ERR_ALLOCATION_04")
        val memberNo = request.text("memberNo")
        if (memberNo.isBlank()) refuse("ERR_ALLOCATION_05")
        val transactionNo = transactionNo(request, "ERR_ALLOCATION_06")
        val point = request.number("point")
        val money = request.number("money")
        val allocated = when (merchant.allocationTypeCode) {
            "DIRECT" -> point ?: refuse("ERR_ALLOCATION_11")
            "REVENUE" -> (money ?: refuse("ERR_ALLOCATION_12")) / merchant.moneyPerPoint
            else -> point ?: money?.div(merchant.moneyPerPoint) ?: refuse("ERR_ALLOCATION_08")
        }
        val member = validMember(account, memberNo, "ERR_ALLOCATION_13")
        useTransaction(merchant, transactionNo)
        member.totalPoint = (member.totalPoint ?: 0) + allocated
        return ok("allocatedPoint" to allocated, "pointBalance" to member.totalPoint)
    }

    private fun changePassword(exchange: HttpExchange): Any {
        val account = account(exchange)
        val request = body(exchange)
        val current = request.text("currentPassword")
        val new = request.text("newPassword")
        if (current.isBlank()) refuse("ERR_CHANGEPASSWORD_01")
        if (new.isBlank()) refuse("ERR_CHANGEPASSWORD_02")
        if (new.length !in 8..15) refuse("ERR_CHANGEPASSWORD_03")
        if (current != account.password) refuse("ERR_CHANGEPASSWORD_04")
        if (new == current) refuse("ERR_CHANGEPASSWORD_05")
        if (request.text("reNewPassword") != new) refuse("ERR_CHANGEPASSWORD_06")
        account.password = new
        return ok()
    }

    /** A PNG of new random text, tied to a new session whose JSESSIONID cookie it sets. */
    private fun captcha(exchange: HttpExchange): Any? {
        val session = randomText(TOKEN_CHARS, 24)
        val text = randomText(CAPTCHA_CHARS, 5)
        captchas[session] = text
        val image = BufferedImage(150, 50, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.WHITE
        graphics.fillRect(0, 0, image.width, image.height)
        graphics.color = Color.DARK_GRAY
        graphics.font = Font(Font.SANS_SERIF, Font.BOLD, 30)
        graphics.drawString(text, 18, 36)
        graphics.dispose()
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        exchange.responseHeaders.add("Set-Cookie", "JSESSIONID=$session; Path=/; HttpOnly")
        send(exchange, 200, "image/png", png)
        return null
    }

    /** Checks the phone and the session's captcha (used once), then "sends" the account a new password. */
    private fun forgotPassword(exchange: HttpExchange): Any {
        val request = body(exchange)
        val phone = request.text("phone").trim()
        if (phone.isBlank()) refuse("ERR_FORGETPASSWORD_01")
        if (!phone.matches(Regex("0\\d{9,10}"))) refuse("ERR_FORGETPASSWORD_02")
        val expected = captchas.remove(sessionOf(exchange.requestHeaders.getFirst("Cookie")))
        if (expected == null || !expected.equals(request.text("captcha").trim(), ignoreCase = true)) refuse("ERR_WRONG_CAPTCHA")
        val account = seed.accounts.find { it.phone == phone } ?: refuse("ERR_FORGETPASSWORD_03")
        account.password = randomText(TOKEN_CHARS, 10)
        deliver(account.phone, "Mật khẩu mới của ${account.username}: ${account.password}")
        return ok()
    }

    /** News, newest first; a filter of 0 takes all, and pages count from 1. */
    private fun news(exchange: HttpExchange): Any {
        val query = query(exchange)
        fun filter(name: String) = query[name]?.toIntOrNull() ?: 0
        val page = maxOf(1, filter("page"))
        val limit = filter("limit").takeIf { it > 0 } ?: 10
        val found = seed.news.filter {
            (filter("category") == 0 || it.categoryId == filter("category").toString()) &&
                (filter("merchantId") == 0 || it.merchantId == filter("merchantId")) &&
                (filter("locationId") == 0 || it.locationId == filter("locationId")) &&
                (filter("newsTypeId") == 0 || it.newsTypeId == filter("newsTypeId"))
        }.sortedByDescending { it.createdDate }
        val data = found.drop((page - 1) * limit).take(limit).map { item ->
            gson.toJsonTree(item).asJsonObject.apply {
                addProperty("merchantName", seed.merchants.find { it.id == item.merchantId }?.name.orEmpty())
                addProperty("shareLink", "$url/news/${item.slug}")
            }
        }
        return mapOf("page" to page, "per_page" to limit, "total" to found.size,
            "total_pages" to (found.size + limit - 1) / limit, "data" to data)
    }

    companion object {
        private const val TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private const val CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    }
}

/** Starts the stand-in on 127.0.0.1 and the port given (8080 by default) until the process ends. */
fun main(args: Array<String>) {
    val server = LoyaltyServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Loyalty server stand-in on ${server.url}; point the app at it with -Dmms.baseUrl=${server.url}")
}
