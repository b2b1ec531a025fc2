package com.android.tools.pdfconverter212

import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.selection.AmbientTextSelectionColors
import org.junit.Assert.assertEquals
import org.junit.Test

class TextSelectionColorsTest {
    /** Job 24: the default handle colour is 0xFF4286F4, the background that hue at 40% alpha. */
    @Test
    fun defaultSelectionColors() {
        val colors = AmbientTextSelectionColors.defaultValue
        assertEquals(0xFF4286F4.toInt(), colors.handleColor.toArgb())
        assertEquals(colors.handleColor, colors.backgroundColor.copy(alpha = 1f))
        assertEquals(0.4f, colors.backgroundColor.alpha, 0.005f)
    }
}
