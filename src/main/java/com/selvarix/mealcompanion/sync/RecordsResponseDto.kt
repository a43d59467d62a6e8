/*
 * Serializable wrapper carrying a list of RecordDto values as records.
 */
package com.selvarix.mealcompanion.sync

import kotlinx.serialization.Serializable

@Serializable
data class RecordsResponseDto(val records: List<RecordDto>)
