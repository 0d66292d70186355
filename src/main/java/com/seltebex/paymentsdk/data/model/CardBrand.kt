/*
 * Enumerates the card networks told apart here, plus UNKNOWN for cards outside them.
 */
package com.seltebex.paymentsdk.data.model

enum class CardBrand {
    UNKNOWN,
    VISA,
    MASTERCARD,
    AMEX,
    DISCOVER
}
