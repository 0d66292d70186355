/*
 * Each request is recorded in requests and then goes to handle, which answers 401 when the
 * X-TenantID header is blank, otherwise passes the request to route, and turns any thrown
 * exception into a 400. An order starts OPEN and becomes PAID after an approved card or a matching
 * issuer code, or CANCELLED through the cancel endpoint; checkout, initiate and order cancel
 * refuse an order that is no longer OPEN. A card is checked for brand, Luhn digits, expiry, CVV
 * length and the method's amount limits, then handled by its BIN row's auth field: redirect, acs
 * or session return a 3DS challenge, otp stores a six-digit code that validate/otp accepts once,
 * and any other value pays at once. Wallet and crypto payments only record a pending attempt and
 * return a provider link.
 */
package com.seltebex.paymentsdk.stubs

import com.seltebex.paymentsdk.utils.OmnisCardUtils
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/**
 * A STAND-IN for the payment gateway, not the gateway itself: a small HTTP server on 127.0.0.1
 * that serves only the endpoints the SDK calls, for the tests and the README's run. It keeps
 * orders (loaded from a JSON file, or added by a test) and works out every answer from the
 * request and that state. Card issuers come from a small BIN table (bins.json); the pages of a
 * 3DS issuer, a wallet or a crypto provider are named by URL but not served.
 */
class GatewayStub(ordersFile: File = File("stubs/orders.json"), binsFile: File = File("stubs/bins.json")) : AutoCloseable {

    class Order(val json: JSONObject) {
        @Volatile var status = "OPEN"
        @Volatile var pendingAttempt: String? = null
        fun method(mode: String): JSONObject? = json.getJSONArray("eligiblePaymentMethods").let { arr ->
            (0 until arr.length()).map { arr.getJSONObject(it) }.firstOrNull { it.getString("paymentMode") == mode }
        }
    }

    /** A payment by its paymentRef; otp is the code the issuer sent, while one is pending. */
    class Payment(val token: String, @Volatile var otp: String? = null)

    val orders = ConcurrentHashMap<String, Order>()
    val payments = ConcurrentHashMap<String, Payment>()
    /** "METHOD /path" of every request, in order. */
    val requests = CopyOnWriteArrayList<String>()
    private val bins = JSONObject(binsFile.readText())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        JSONArray(ordersFile.readText()).let { arr -> (0 until arr.length()).forEach { addOrder(arr.getJSONObject(it)) } }
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun addOrder(json: JSONObject) {
        orders[json.getString("token")] = Order(json)
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add("${exchange.requestMethod} $path")
        val (status, answer) = try {
            if (exchange.requestHeaders.getFirst("X-TenantID").isNullOrBlank()) 401 to fail("X-TenantID header missing")
            else route(exchange.requestMethod, path, exchange.requestURI.query, exchange.requestBody.reader().readText())
        } catch (e: Exception) {
            400 to fail("Bad request: ${e.message}")
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, query: String?, body: String): Pair<Int, JSONObject> {
        val orderAction = Regex("/api/v1/payin/order/([^/]+)/(cancel|cancel-attempt)").matchEntire(path)
        return when {
            method == "GET" && path.startsWith("/api/v1/payin/checkout/") -> checkout(path.substringAfterLast('/'))
            method == "GET" && path == "/api/integration/v1/bin-lookup/ever-vault" ->
                binLookup(query.orEmpty().split('&').firstOrNull { it.startsWith("bin=") }?.removePrefix("bin=").orEmpty())
            method == "POST" && path == "/api/v1/payin/initiate/payment" -> initiate(JSONObject(body))
            method == "POST" && path == "/api/v1/payin/validate/otp" -> validateOtp(JSONObject(body))
            method == "POST" && orderAction != null -> {
                val order = orders[orderAction.groupValues[1]] ?: return 404 to fail("Unknown order token")
                if (orderAction.groupValues[2] == "cancel") cancelOrder(order) else cancelAttempt(order)
            }
            else -> 404 to fail("No such endpoint: $method $path")
        }
    }

    private fun checkout(token: String): Pair<Int, JSONObject> {
        val order = orders[token] ?: return 404 to fail("Unknown order token")
        if (order.status != "OPEN") return 200 to fail("Order is ${order.status.lowercase()}")
        return 200 to JSONObject(order.json.toString()).put("success", true).put("message", "Checkout details")
    }

    private fun binLookup(bin: String): Pair<Int, JSONObject> {
        val brand = brandOf(bin) ?: return 404 to fail("Unknown BIN")
        return 200 to binRow(bin).put("id", bin).put("brand", brand).put("type", "card").apply { remove("auth") }
    }

    // The issuer's row of a BIN: its own where the table has one, else the default row.
    private fun binRow(bin: String) = JSONObject((bins.optJSONObject(bin) ?: bins.getJSONObject("default")).toString())

    private fun brandOf(number: String): String? {
        if (number.length < 4 || !number.all { it.isDigit() }) return null
        val two = number.take(2).toInt()
        val three = number.take(3).toInt()
        val four = number.take(4).toInt()
        return when {
            number.startsWith("4") -> "VISA"
            two in 51..55 || four in 2221..2720 -> "MASTERCARD"
            two == 34 || two == 37 -> "AMEX"
            four == 6011 || three in 644..649 || two == 65 -> "DISCOVER"
            else -> null
        }
    }

    private fun initiate(body: JSONObject): Pair<Int, JSONObject> {
        val token = body.optString("orderToken")
        val order = orders[token] ?: return 404 to fail("Unknown order token")
        if (order.status != "OPEN") return 200 to fail("Order is ${order.status.lowercase()}")
        val mode = body.optString("paymentMode")
        val method = order.method(mode) ?: return 200 to fail("$mode is not offered for this order")
        return 200 to when (mode) {
            "CARD" -> card(token, order, method, body)
            "WALLET" -> {
                val wallet = body.optString("bankWalletName")
                val offered = method.getJSONArray("paymentSubModes").let { arr -> (0 until arr.length()).map { arr.getString(it) } }
                if (offered.none { it.equals(wallet, ignoreCase = true) }) fail("Wallet $wallet is not offered for this order")
                else attempt(token, order, "responseLink", "wallet")
            }
            else -> attempt(token, order, "cryptoPaymentUrl", "crypto")
        }
    }

    // A wallet or crypto payment waits on the provider's page; the order keeps it as its pending attempt.
    private fun attempt(token: String, order: Order, linkKey: String, provider: String): JSONObject {
        val ref = newPayment(token)
        order.pendingAttempt = ref
        return approved(ref).put("paymentStatus", "PENDING").put(linkKey, "$baseUrl/$provider/pay/$ref")
    }

    private fun card(token: String, order: Order, method: JSONObject, body: JSONObject): JSONObject {
        val number = body.optString("cardNumber")
        val brand = brandOf(number) ?: return fail("Card brand is not supported")
        if (!OmnisCardUtils.isNumberValid(number)) return fail("Invalid card number")
        if (!OmnisCardUtils.isExpiryValid(body.optString("expiryMonth") + body.optString("expiryYear").takeLast(2))) {
            return fail("Card has expired or its expiry date is invalid")
        }
        val cvvLength = if (brand == "AMEX") 4 else 3
        if (!body.optString("cvv").matches(Regex("\\d{$cvvLength}"))) return fail("CVV must have $cvvLength digits")
        val amount = order.json.getDouble("amount")
        if (amount < method.optDouble("minAmount", 0.0) || amount > method.optDouble("maxAmount", Double.MAX_VALUE)) {
            return fail("Amount is outside the card limits for this order")
        }
        val ref = newPayment(token)
        return when (val auth = binRow(number.take(8)).optString("auth")) {
            // 3DS issuers differ in what they hand back: a redirect page, an ACS page, or only a session.
            "redirect", "acs", "session" -> challenge(ref).put("threeDsSessionId", "3ds_$ref").apply {
                if (auth == "redirect") put("redirectUrl", "$baseUrl/3ds/challenge/$ref")
                if (auth != "session") put("acsUrl", "$baseUrl/3ds/acs/$ref")
            }
            "otp" -> {
                val otp = "%06d".format(Random.nextInt(1_000_000))
                payments.getValue(ref).otp = otp
                println("[gateway stand-in] issuer code for $ref: $otp")
                challenge(ref)
            }
            else -> {
                order.status = "PAID"
                approved(ref).put("paymentStatus", "SUCCESS").put("message", "Payment approved")
            }
        }
    }

    private fun challenge(ref: String) =
        approved(ref).put("paymentStatus", "PENDING").put("paymentSubStatus", "AUTH_REQUIRED").put("challengeRequired", true)

    private fun validateOtp(body: JSONObject): Pair<Int, JSONObject> {
        val ref = body.optString("paymentRef")
        val payment = payments[ref] ?: return 404 to fail("Unknown payment")
        if (payment.otp == null || payment.otp != body.optString("otp")) return 200 to fail("The code is not valid for this payment")
        payment.otp = null
        orders[payment.token]?.status = "PAID"
        return 200 to approved(ref).put("paymentStatus", "SUCCESS")
    }

    private fun cancelOrder(order: Order): Pair<Int, JSONObject> {
        if (order.status != "OPEN") return 409 to fail("Order is ${order.status.lowercase()}")
        order.status = "CANCELLED"
        return 200 to JSONObject().put("success", true).put("message", "Order cancelled")
    }

    private fun cancelAttempt(order: Order): Pair<Int, JSONObject> {
        order.pendingAttempt = null
        return 200 to JSONObject().put("success", true).put("message", "Attempt cancelled")
    }

    private fun newPayment(token: String): String =
        ("PAY-" + Random.nextLong(100_000_000, 999_999_999)).also { payments[it] = Payment(token) }

    private fun approved(ref: String) = JSONObject().put("success", true).put("paymentRef", ref)

    private fun fail(message: String) = JSONObject().put("success", false).put("message", message)
}
