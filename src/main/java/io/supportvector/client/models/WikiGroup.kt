/*
 * A titled group of wiki sections: WikiResp holds these groups, and each group holds WikiSection
 * entries.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class WikiGroup (
    @Json(name = "title") val title: String,
    @Json(name = "sections") val sections: Array<WikiSection>
)
