package com.selvarix.mealcompanion.peer.discovery

/**
 * Keys used in the TXT record of every mDNS-advertised peer. The values are
 * always strings.
 */
object DiscoveryTxt {
    /**
     * Every advertisement writes all four keys. Changing a value here changes the TXT record on
     * the wire.
     */
    const val COUNTER_ID = "counterId"
    const val COMPANY_ID = "companyId"
    const val DEVICE_ID = "deviceId"
    const val ROLE = "role"
}
