package com.selvarix.mealcompanion.service

/**
 * The result of one pre-flight check. [detail] is operator-facing text and is
 * null when the check has nothing to report. [verdict] is the check's own view;
 * the report picks the detail of the check whose verdict it leads with.
 */
data class PreflightCheck(
    val verdict: PreflightVerdict,
    val detail: String? = null,
)
