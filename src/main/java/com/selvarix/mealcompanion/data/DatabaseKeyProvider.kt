package com.selvarix.mealcompanion.data

import android.content.Context

/**
 * Source of the database's encryption key. The database is plain SQLite (no encryption library
 * loads in the JVM host), so [CompanionDatabase.get] takes no key from it.
 */
class DatabaseKeyProvider(@Suppress("UNUSED_PARAMETER") context: Context)
