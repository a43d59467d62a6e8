package com.selvarix.mealcompanion.ui

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the view by the system bar, display cutout and IME insets, on top of the padding it had
 * when this was called.
 */
fun View.padForSystemBars() {
    // Captured once, so repeated inset passes add to the original padding rather than growing it
    // each time.
    val base = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or
                WindowInsetsCompat.Type.displayCutout() or
                WindowInsetsCompat.Type.ime(),
        )
        view.setPadding(
            base.left + bars.left,
            base.top + bars.top,
            base.right + bars.right,
            base.bottom + bars.bottom,
        )
        // Insets are returned unconsumed, so child views still receive them.
        insets
    }
    // Asks for an insets pass so the padding applies even if the view is already attached.
    ViewCompat.requestApplyInsets(this)
}
