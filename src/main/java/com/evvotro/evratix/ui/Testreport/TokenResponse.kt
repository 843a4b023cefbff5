/*
 * Gson fills these fields straight from the JSON keys access_token and token_type, since nothing
 * renames them.
 */
package com.evvotro.evratix.ui.Testreport

data class TokenResponse(
    val access_token: String,
    val token_type: String
)
