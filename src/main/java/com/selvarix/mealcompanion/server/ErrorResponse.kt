package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/** 错误响应体, 只包含一个 [error] 字符串. */
@Serializable
internal data class ErrorResponse(val error: String)
