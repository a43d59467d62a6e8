package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/** 统一错误响应体. */
@Serializable
internal data class ErrorBody(val error: String)
