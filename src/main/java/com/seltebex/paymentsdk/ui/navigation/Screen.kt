/*
 * Defines each navigation route of the payment flow as a singleton with a fixed route string. The
 * two payment destinations carry placeholders and build concrete routes from arguments.
 */
package com.seltebex.paymentsdk.ui.navigation

internal sealed class Screen(val route: String) {
    object OmnisLoading   : Screen("omnis_loading")
    object PaymentOptions : Screen("payment_options")
    object CardEntry      : Screen("card_entry")
    object CryptoOptions  : Screen("crypto_options")
    object WalletOptions  : Screen("wallet_options")
    object PaymentSuccess : Screen("payment_success")
    object CryptoPayment  : Screen("crypto_payment/{url}") {
        /**
         * The url is URL-encoded so that any slashes in it stay inside one route segment, while
         * walletCode below is inserted as given.
         */
        fun createRoute(url: String): String =
            "crypto_payment/${java.net.URLEncoder.encode(url, "UTF-8")}"
    }
    object WalletPayment  : Screen("wallet_payment/{url}/{walletCode}") {
        fun createRoute(url: String, walletCode: String): String =
            "wallet_payment/${java.net.URLEncoder.encode(url, "UTF-8")}/$walletCode"
    }
}
