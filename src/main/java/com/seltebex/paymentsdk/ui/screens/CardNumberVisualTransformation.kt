/*
 * Shows card number input as up to sixteen digits in groups of four separated by spaces. An offset
 * mapping moves the cursor between the raw text and the spaced text.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

internal class CardNumberVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // Only the first sixteen digits are shown, and both mappings clamp their offsets to this
        // cleaned digit count.
        val digits = text.text.filter { it.isDigit() }.take(16)
        // Groups of four digits separated by a space
        val formatted = buildString {
            digits.forEachIndexed { i, c ->
                if (i > 0 && i % 4 == 0) append(' ')
                append(c)
            }
        }
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                val clean = offset.coerceIn(0, digits.length)
                // One space is added for each completed group, except when the cursor sits exactly
                // on a group boundary: offset 4 stays 4, before the space, offset 5 becomes 6, and
                // offset 16 becomes 19.
                val spaces = (clean / 4).let { if (clean % 4 == 0 && clean > 0) it - 1 else it }
                return clean + spaces.coerceAtLeast(0)
            }
            override fun transformedToOriginal(offset: Int): Int {
                val clean = offset.coerceIn(0, formatted.length)
                // Counting the digits before the offset sends a cursor placed on a space back to
                // the digit before it; offset 5 in "1234 5678" gives 4.
                val digitCount = formatted.take(clean).count { it.isDigit() }
                return digitCount.coerceIn(0, digits.length)
            }
        }
        return TransformedText(AnnotatedString(formatted), offsetMapping)
    }
}
