/*
 * Supplies text selection colors through an ambient whose default, used when no value is provided,
 * is built from one opaque color.
 */
package androidx.compose.ui.selection

import androidx.compose.runtime.ProvidableAmbient
import androidx.compose.runtime.ambientOf
import androidx.compose.ui.graphics.Color

/**
 * Ambient that provides the text selection colors.
 */
val AmbientTextSelectionColors: ProvidableAmbient<TextSelectionColors> =
    ambientOf { DefaultTextSelectionColors }

private val DefaultSelectionColor = Color(0xFF4286F4)

/**
 * The background is the handle color with alpha set to 0.4, so the two colors differ only in
 * opacity.
 */
internal val DefaultTextSelectionColors = TextSelectionColors(
    handleColor = DefaultSelectionColor,
    backgroundColor = DefaultSelectionColor.copy(
        alpha = 0.4f
    )
)
