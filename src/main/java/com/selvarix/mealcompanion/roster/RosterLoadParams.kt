/*
 * Holds the backend address, key and ids that RosterApiClient sends for one roster fetch.
 */
package com.selvarix.mealcompanion.roster

data class RosterLoadParams(
    val backendBaseUrl: String,
    val internalApiKey: String,
    val companyId: Int,
    val mealShiftId: Int,
    val counterId: Int,
    val menuItemId: Int,
    val date: String,
) {
    /**
     * False if any text field is blank or any id is zero or negative, in which case fetchRoster
     * sends nothing.
     */
    val isConfigured: Boolean
        get() =
            backendBaseUrl.isNotBlank() &&
                internalApiKey.isNotBlank() &&
                companyId > 0 &&
                mealShiftId > 0 &&
                counterId > 0 &&
                menuItemId > 0 &&
                date.isNotBlank()
}
