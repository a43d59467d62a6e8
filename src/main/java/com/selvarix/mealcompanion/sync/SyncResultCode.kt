package com.selvarix.mealcompanion.sync

/** Per-record result as reported by the server. */
enum class SyncResultCode { ACCEPTED, DUPLICATE, CONFLICT, REJECTED }
