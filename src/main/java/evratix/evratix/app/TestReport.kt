/*
 * Bundles one test's metadata and measured figures into an immutable data class, with a single
 * process-wide slot in the companion for passing the current report between callers.
 */
package evratix.evratix.app

/**
 * The last five fields have defaults, so callers without noise data may omit them and get 0.0 and
 * false.
 */
data class TestReport(
    val recordTitle: String,
    val recordDate: String,
    val recordDescription: String,
    val maxPeakToPeakX: Double,
    val maxPeakToPeakY: Double,
    val maxPeakToPeakZ: Double,
    val a95X: Double,
    val a95Y: Double,
    val a95Z: Double,
    val maxSpeed: Float,
    val comfortLimitHoriz: Double,
    val comfortLimitVert: Double,
    val movingUp: Boolean,
    val minJerk: Double,
    val maxJerk: Double,
    val maxAcceleration: Double,
    val minAcceleration: Double,
    val accelerationMean: Double,
    val decelerationMean: Double,
    val accelMax: Double = 0.0,
    val decelMax: Double = 0.0,
    val hasNoiseData: Boolean = false, // denota se in questo report ci sono anche dati di rumore (oppure no)
    val soundMax: Double = 0.0,
    val soundEqui: Double = 0.0
) {
    companion object {
        /**
         * Stays null until setReport is first called, and each later call replaces the previous
         * report.
         */
        private var instance: TestReport? = null

        fun setReport(report: TestReport) {
            instance = report
        }

        /**
         * Callers must handle null when no report has been set yet.
         */
        fun getReport(): TestReport? = instance
    }
}
