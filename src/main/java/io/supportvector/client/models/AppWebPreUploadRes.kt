/*
 * Response of eight required strings: storage region, bucket and endpoint, an access key pair with
 * an STS token, a file name and a final URL.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppWebPreUploadRes(
    @Json(name = "region") val region: String,
    @Json(name = "access_key_id") val accessKeyId: String,
    @Json(name = "access_key_secret") val accessKeySecret: String,
    @Json(name = "bucket") val bucket: String,
    @Json(name = "sts_token") val stsToken: String,
    @Json(name = "file_name") val fileName: String,
    @Json(name = "end_point") val endPoint: String,
    @Json(name = "final_url") val finalUrl: String,
)
