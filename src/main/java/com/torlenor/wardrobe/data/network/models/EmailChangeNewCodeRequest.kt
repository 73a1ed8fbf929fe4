/*
 * Gson request body holding only the new email address under new_email.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class EmailChangeNewCodeRequest(
    @SerializedName("new_email") val newEmail: String
)
