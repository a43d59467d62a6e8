package com.selvarix.mealcompanion.service

/**
 * Tri-state result of one independent pre-flight check.
 *
 * [WARN] is a *findable-invalid* fact — a wrong host, a wrong key, a roster
 * endpoint that cannot exist. [UNKNOWN] is an *environment-dependent* state
 * (backend down, offline). A report never lets an UNKNOWN hide a WARN.
 */
enum class PreflightVerdict { OK, WARN, UNKNOWN }
