/*
 * Defines the Room table of roster employees, one row per employeeId, holding identification
 * codes, an optional ordered menu item, display data, validity and optional meal window times.
 */
package com.selvarix.mealcompanion.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Meal window times are nullable and default to null, overtimeJson defaults to an empty JSON array
 * text, and orderType defaults to NORMAL_SHIFT.
 */
@Entity(tableName = "roster_employees")
data class RosterEmployeeEntity(
    // Employee-level fields
    @PrimaryKey val employeeId: Long,
    val orderType: String = "NORMAL_SHIFT",
    val internalEmployeeCode: String?,
    val globalEmployeeCode: String,
    val rfidCode: String?,
    val qrToken: String?,
    // Order fields
    val orderedMenuItemId: Int?,
    val orderedMenuItemName: String?,
    // Display fields
    val employeeName: String?,
    val avatarLink: String?,
    val validity: String,
    val invalidReason: String?,
    // Meal window override fields
    val timeShiftFromTime: String? = null,
    val timeShiftToTime: String? = null,
    val breakTimeFromTime: String? = null,
    val breakTimeToTime: String? = null,
    val overtimeJson: String = "[]"
)
