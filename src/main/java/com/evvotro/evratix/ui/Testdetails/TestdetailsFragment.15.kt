package com.evvotro.evratix.ui.Testdetails

/**
 * Each Z limit is larger than its YX counterpart; both YX limits are equal.
 */
const val kMaxZPustia = 1.5
const val kA95ZPustia = 2.0
const val kMaxYXPustia = 0.5
const val kA95YXPustia = 0.5
