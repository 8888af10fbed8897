package com.renvivex.picbook.base.net

/**
 * The envelope {code, message, data} of every API reply.
 */
typealias HttpResult<T> = ApiResponse<T>
