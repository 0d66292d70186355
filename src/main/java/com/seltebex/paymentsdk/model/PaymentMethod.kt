/*
 * Fixed set of the two payment kinds a PaymentRequest can carry.
 */
package com.seltebex.paymentsdk.model

enum class PaymentMethod{
    CARD,
    UPI
}
