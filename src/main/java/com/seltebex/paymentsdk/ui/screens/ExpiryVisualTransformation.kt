/*
 * Shows up to four expiry digits as MM/YY, adding the slash only once a third digit is typed. It
 * also shifts cursor offsets across that added character.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

internal class ExpiryVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val digits = text.text.filter { it.isDigit() }.take(4)
        // MMYY shown as MM/YY once more than two digits are entered
        val formatted = if (digits.length > 2) "${digits.take(2)}/${digits.drop(2)}" else digits
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                val clean = offset.coerceIn(0, digits.length)
                // Once there are three or more digits, offsets after the month move right by one
                // for the slash; offset 3 in "1225" becomes 4 in "12/25".
                return if (digits.length <= 2) clean else if (clean <= 2) clean else clean + 1
            }
            override fun transformedToOriginal(offset: Int): Int {
                val cropped = offset.coerceIn(0, formatted.length)
                // Offset 3, just after the slash, maps back to 2, the same as offset 2.
                return if (digits.length <= 2) cropped else if (cropped <= 2) cropped else cropped - 1
            }
        }
        return TransformedText(AnnotatedString(formatted), offsetMapping)
    }
}
