/*
 * Pairs the shared base response with a suggestion list, which is empty unless filled.
 */
package com.talroro.weather.model

data class SuggestionResponse(
    var result: List<Suggestion> = listOf()
) : BaseResponse()
