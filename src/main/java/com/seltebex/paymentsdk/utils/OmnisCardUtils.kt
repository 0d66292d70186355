package com.seltebex.paymentsdk.utils

import java.time.YearMonth

/**
 * Checks on the raw digits of the card form.
 */
object OmnisCardUtils {

    // Luhn: from the right, every second digit is doubled (minus 9 past 9); the sum ends in 0.
    fun isNumberValid(number: String): Boolean {
        if (number.isEmpty() || !number.all { it.isDigit() }) return false
        val sum = number.reversed().mapIndexed { i, c ->
            val d = c.digitToInt()
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum()
        return sum % 10 == 0
    }

    // MMYY digits, month 1 to 12, not before the current month.
    fun isExpiryValid(expiry: String): Boolean {
        if (expiry.length != 4 || !expiry.all { it.isDigit() }) return false
        val month = expiry.take(2).toInt()
        if (month !in 1..12) return false
        return !YearMonth.of(2000 + expiry.takeLast(2).toInt(), month).isBefore(YearMonth.now())
    }

    fun isCvvValid(cvv: String): Boolean = cvv.length in 3..4 && cvv.all { it.isDigit() }
}
