/*
 * Holds one test's motion data, noise data and description as strings.
 */
package com.evvotro.evratix.ui.Savedtests

data class TestData(val motionData: String, val noiseData: String, val description: String)
