package io.supportvector.client.models

import r.h.a.q_2

/**
 * Annotated names are snake_case while properties are camelCase; toString also prints
 * accessKeySecret and stsToken.
 */
data class AppWebPreUploadRes(
    @q_2(name = "region") val region: String,
    @q_2(name = "access_key_id") val accessKeyId: String,
    @q_2(name = "access_key_secret") val accessKeySecret: String,
    @q_2(name = "bucket") val bucket: String,
    @q_2(name = "sts_token") val stsToken: String,
    @q_2(name = "file_name") val fileName: String,
    @q_2(name = "end_point") val endPoint: String,
    @q_2(name = "final_url") val finalUrl: String,
)
