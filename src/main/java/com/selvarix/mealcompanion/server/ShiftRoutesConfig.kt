/*
 * Holds one suspending loader that maps a ShiftLoadRequest to a Result wrapping an Int.
 */
package com.selvarix.mealcompanion.server

class ShiftRoutesConfig(
    val loader: suspend (ShiftLoadRequest) -> Result<Int>
)
