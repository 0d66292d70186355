package com.seltebex.paymentsdk.config

object ApiConfig {

    /**
     * There is no trailing slash here. Endpoints start with "/", so url() joins them with a single
     * slash. The system property paygate.baseUrl points it at another gateway.
     */
    val BASE_URL: String get() = System.getProperty("paygate.baseUrl", "https://api.paygate.example")

    const val TENANT_ID = "YOUR_TENANT_ID"

    const val MERCHANT_WEBHOOK_URL = "https://merchant.example/webhook/payment"

    const val MERCHANT_3DS_REDIRECT_URL = "https://merchant.example/3ds-complete"

    object Endpoints {
        const val CREATE_ORDER        = "/api/v1/payin/create/order"
        /**
         * The token is inserted into the path as given, with no encoding.
         */
        fun checkout(token: String)   = "/api/v1/payin/checkout/$token"
        fun paymentStatus(paymentRef: String) = "/api/v1/payin/payment/$paymentRef/status"
        const val BIN_LOOKUP          = "/api/integration/v1/bin-lookup/ever-vault"
        const val INITIATE_PAYMENT    = "/api/v1/payin/initiate/payment"
        const val VALIDATE_OTP        = "/api/v1/payin/validate/otp"
        fun cancelOrder(token: String)  = "/api/v1/payin/order/$token/cancel"
        fun cancelAttempt(token: String) = "/api/v1/payin/order/$token/cancel-attempt"
    }

    /**
     * For example, url(Endpoints.checkout("t1")) gives BASE_URL + "/api/v1/payin/checkout/t1".
     */
    fun url(endpoint: String) = "$BASE_URL$endpoint"
}
