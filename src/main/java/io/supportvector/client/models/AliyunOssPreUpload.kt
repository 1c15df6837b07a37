/*
 * Aliyun OSS upload target read from JSON. It holds the file name, bucket, endpoint and final URL,
 * and all four are non-null.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AliyunOssPreUpload(

    @Json(name = "file_name") val fileName: kotlin.String,
    @Json(name = "bucket") val bucket: kotlin.String,
    @Json(name = "end_point") val endPoint: kotlin.String,
    @Json(name = "final_url") val finalUrl: kotlin.String
)
