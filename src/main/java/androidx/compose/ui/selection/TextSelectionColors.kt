package androidx.compose.ui.selection

import androidx.compose.ui.graphics.Color

/**
 * Colors of text selection: the handles, and the background behind the selected text.
 */
class TextSelectionColors(
    val handleColor: Color,
    val backgroundColor: Color
)
