/*
 * Holds one saved recording's header fields, display date, sortable date and file path.
 */
package com.evvotro.evratix.ui.Savedtests

import java.util.Date

data class RecordingData(val title: String, val date: String, val filePath: String, val dateObject: Date, val description: String)
