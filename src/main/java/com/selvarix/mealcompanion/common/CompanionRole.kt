package com.selvarix.mealcompanion.common

/**
 * How this instance participates in peer sync.
 */
enum class CompanionRole {
    /**
     * SOLO, PRIMARY and FOLLOWER; PRIMARY cert PEM is recorded in config.
     */
    SOLO,
    PRIMARY,
    FOLLOWER,
}
