package evratix.evratix.app.ui

import android.annotation.SuppressLint
import android.os.Build

object DeviceUtils {

    /**
     * True on Xiaomi's MIUI, which sets the system property ro.miui.ui.version.name (for example
     * "V130"); other systems leave it empty. SystemProperties is not public, so it is reached by
     * reflection, and if that fails the manufacturer decides.
     */
    @SuppressLint("PrivateApi")
    fun isMiui(): Boolean {
        return try {
            val get = Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
            !(get.invoke(null, "ro.miui.ui.version.name") as String?).isNullOrEmpty()
        } catch (e: Exception) {
            Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
        }
    }
}
