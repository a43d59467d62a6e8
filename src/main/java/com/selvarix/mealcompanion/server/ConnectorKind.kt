package com.selvarix.mealcompanion.server

/** Which companion listener a request arrived on. LAN and localhost carry
 * different tokens. */
public enum class ConnectorKind { LOCALHOST, LAN }
