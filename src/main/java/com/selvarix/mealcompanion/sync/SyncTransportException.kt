package com.selvarix.mealcompanion.sync

/**
 * A classified transport failure. [statusCode] is the status code when one
 * exists, otherwise null. [terminal] means retrying can never succeed.
 */
class SyncTransportException(
    val terminal: Boolean,
    val statusCode: Int?,
    message: String,
) : Exception(message)
