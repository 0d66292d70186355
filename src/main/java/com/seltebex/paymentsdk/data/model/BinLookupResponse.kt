/*
 * Carries card details from a BIN lookup; every field is nullable and defaults to null, so a
 * partial result still builds.
 */
package com.seltebex.paymentsdk.data.model

data class BinLookupResponse(
    val id: String? = null,
    val brand: String? = null,
    val funding: String? = null,
    val segment: String? = null,
    val country: String? = null,
    val issuer: String? = null,
    val productName: String? = null,
    val type: String? = null
)
