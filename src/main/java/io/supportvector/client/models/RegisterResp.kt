/*
 * Moshi model that maps the "uid" and "redirect_url" JSON strings onto uid and redirectUrl.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class RegisterResp(
    @Json(name = "uid") val uid: String,
    @Json(name = "redirect_url") val redirectUrl: String
)
