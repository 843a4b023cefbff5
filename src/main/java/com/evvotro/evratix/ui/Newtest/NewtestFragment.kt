/*
 * Shows a portrait-locked check screen that tracks how far the device leans from upright and
 * measures microphone loudness before a recording screen is opened. Accelerometer events pass
 * through a low-pass filter into a tilt angle that rotates two images and enables the start button
 * only near 0°. A Handler loop reads the recorder's peak amplitude every 100 ms and animates a
 * progress bar from it. The two switches drive the sensor listener and the recorder, and each
 * forces the other back on when both would be off. Their states go to the next destination as
 * navigation arguments.
 */
package com.evvotro.evratix.ui.Newtest

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.android.material.switchmaterial.SwitchMaterial
import com.evvotro.evratix.MainActivity
import com.evvotro.evratix.R
import com.evvotro.evratix.databinding.FragmentNewtestBinding
import com.evvotro.evratix.ui.Howto.HowtoFragment

import java.io.File
import java.io.IOException
import java.util.Locale

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.log10

class NewtestFragment : Fragment(), SensorEventListener {

    private var _binding: FragmentNewtestBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, which sets _binding to null; reading it
     * outside that window throws.
     */
    private val binding get() = _binding!!

    private lateinit var imageBG: ImageView
    private lateinit var imageView: ImageView
    private lateinit var imageViewBG2: ImageView
    private lateinit var textHoldStill: TextView
    private lateinit var textHoldStillSecondLine: TextView
    private lateinit var textRotationAngle: TextView
    private lateinit var bgView: ImageView
    private lateinit var offRotation: TextView
    private lateinit var micCheckerBar: ProgressBar
    private lateinit var noiseOn: ImageView
    private lateinit var noiseOff: ImageView
    private lateinit var startButton: Button

    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private lateinit var toggleMotion: SwitchMaterial
    private lateinit var toggleNoise: SwitchMaterial

    /**
     * Guards startRecording and stopRecording, so repeated calls from onCreateView, the switches
     * and the permission result never build a second recorder or stop one twice.
     */
    private var isRecording = false
    private var outputFile: File? = null
    private var mediaRecorder: MediaRecorder? = null

    /**
     * Filtered state kept across events; it starts at 0, so the filter needs many readings to
     * settle on the real gravity values.
     */
    private var accelerationX: Float = 0f
    private var accelerationY: Float = 0f
    /**
     * Last drawn angle in 1/8° steps, compared in onSensorChanged to skip redraws.
     */
    private var prevAngleEighths = 0
    /**
     * Set by the motion switch; onResume, onSensorChanged and toggleMicCheckerBar all consult or
     * change it.
     */
    private var sensorEnabled: Boolean = true

    /**
     * Tags the microphone permission request so onRequestPermissionsResult can tell its answer
     * apart.
     */
    private val RECORD_AUDIO_REQUEST_CODE = 123
    /**
     * Runs the meter loop on the thread that created it; onDestroyView and stopMicCheckerBar clear
     * its queue to end the loop.
     */
    private val micCheckerHandler = Handler()
    private var micCheckerRunnable: Runnable? = null
    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNewtestBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Keeps the screen's axes matched to the device axes that the tilt angle is computed from;
        // onDestroyView lifts the lock.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT


        initializeViews()
        initializeSensors()

        // Noise measurement starts at once, before either switch is touched; without the
        // microphone permission this only requests it.
        startRecording()
        startMicCheckerBar()

        // Set listener to toggle sensor updates
        toggleMotion.setOnClickListener {
            toggleSensorUpdates()
        }

        // Set listener to navigate to destination fragment on button click
        binding.startButton.setOnClickListener {
            navigateToDestinationFragment()
        }
        binding.startLabel.setOnClickListener {
            navigateToDestinationFragment()
        }

        binding.howToButton.setOnClickListener {
            showHowtoPopup()
        }

        return root
    }
    private fun showVersionWarning() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_custom, null)
        val dialogBuilder = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setTitle("Lift Tester is no longer supported on devices with Android older than v12.")
            .setCancelable(false)
            val buttonOK = dialogView.findViewById<Button>(R.id.button_ok)

            val alertDialog = dialogBuilder.create()
            buttonOK.setOnClickListener {
            alertDialog.dismiss()
            requireActivity().finish()
        }
        alertDialog.show()
    }
    /**
     * Missing key counts as false, so the guide shows until that preference is stored as true.
     */
    private fun shouldShowHowToPopup(): Boolean {
        val sharedPreferences = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        return !sharedPreferences.getBoolean("dont_show_again", false)
    }

    private fun initializeViews() {
        imageBG = binding.imageBG
        imageView = binding.imageView
        imageViewBG2 = binding.imageViewBG2
        bgView = binding.bgView
        textHoldStill = binding.textHoldStill
        textRotationAngle = binding.textRotationAngle
        textHoldStillSecondLine = binding.textHoldStillSecondLine
        toggleMotion = binding.toggleMotion
        offRotation = binding.offRotation
        toggleNoise = binding.toggleNoise
        micCheckerBar = binding.micCheckerBar
        noiseOn = binding.noiseOn
        noiseOff = binding.noiseOff
        startButton = binding.startButton
    }

    private fun initializeSensors() {
        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    override fun onResume() {
        super.onResume()
        // When motion is switched off the listener stays unregistered across pause and resume.
        if (sensorEnabled) {
            accelerometer?.also { sensor ->
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
            }
        }
    }

    /**
     * Unregisters on every pause so no events arrive while the fragment is not resumed.
     */
    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
    }
    @SuppressLint("SetTextI18n")
    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null) {
            if (sensorEnabled && event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // Low-pass filter on the raw acceleration values
                accelerationX = event.values[0] * 0.05f + accelerationX * (1 - 0.05f)
                accelerationY = event.values[1] * 0.05f + accelerationY * (1 - 0.05f)

                // With the device upright (x=0, y=9.8) atan2 gives 90°, so the angle is 0; with
                // x=y it gives 45°, so the angle is 45.
                val rotationAngle =
                    -atan2(accelerationY, accelerationX) * 180 / PI + 90
                // Clamped so the rotated images never turn past 45° either way, however far the
                // device leans.
                val angle = rotationAngle.coerceIn(-45.0, 45.0)

                // Truncates toward zero in steps of 0.125°, so the views only change when that
                // step changes. Example: 0.30° and 0.37° both give 2 and cause no redraw. Both
                // -0.1° and 0.1° give 0, and prevAngleEighths starts at 0, so early readings within
                // ±0.125° leave the initial layout as it is.
                val angleEighths = (angle * 8).toInt()
                if (prevAngleEighths != angleEighths) {
                    prevAngleEighths = angleEighths

                    imageBG.rotation = angle.toFloat()
                    imageView.rotation = angle.toFloat()

                    // Within half a degree of upright the start button is enabled and the
                    // hold-still views replace the angle readout.
                    if (abs(angle) <= 0.5) {
                        textHoldStill.visibility = View.VISIBLE
                        textHoldStillSecondLine.visibility = View.VISIBLE
                        bgView.visibility = View.VISIBLE
                        imageView.visibility = View.INVISIBLE
                        imageViewBG2.visibility = View.VISIBLE

                        textRotationAngle.visibility = View.INVISIBLE
                        startButton.isEnabled = true
                        startButton.alpha = 1.0f
                    } else {
                        textHoldStill.visibility = View.INVISIBLE
                        textHoldStillSecondLine.visibility = View.INVISIBLE
                        bgView.visibility = View.INVISIBLE
                        imageView.visibility = View.VISIBLE
                        imageViewBG2.visibility = View.INVISIBLE
                        textRotationAngle.visibility = View.VISIBLE
                        // Locale.US keeps a dot as the decimal separator whatever the device
                        // locale, e.g. 3.2°.
                        val formattedAngle = String.format(Locale.US, "%.1f", angle)
                        val text = "$formattedAngle°"
                        textRotationAngle.text = text
                        startButton.isEnabled = false
                        startButton.alpha = 0.5f
                    }
                }
            }
        } else if (!sensorEnabled) {
            resetImageRotation()
        }
    }
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Stops the recorder and deletes its scratch file, so no microphone session outlives the
        // view.
        stopRecording()
        // The meter loop holds this view's bar; onCreateView starts a new one.
        micCheckerHandler.removeCallbacksAndMessages(null)
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Called from the switch's click listener, so sensorEnabled flips in step with each user tap
     * on it.
     */
    private fun toggleSensorUpdates() {
        sensorEnabled = !sensorEnabled
        if (!sensorEnabled) {
            sensorManager.unregisterListener(this)
            resetImageRotation()
            offRotation.visibility = View.VISIBLE
            textHoldStill.visibility = View.INVISIBLE
            textHoldStillSecondLine.visibility = View.INVISIBLE
            bgView.visibility = View.INVISIBLE
            imageViewBG2.visibility = View.INVISIBLE
            imageView.visibility = View.VISIBLE
            textRotationAngle.visibility = View.INVISIBLE
            startButton.isEnabled = true
            startButton.alpha = 1.0f
            // Setting isChecked from code does not fire the click listener, so the recorder and
            // meter are started here directly.
            if (!toggleNoise.isChecked) {
                // Turn noise measurement on when motion is turned off
                toggleNoise.isChecked = true
                startRecording()
                startMicCheckerBar()
                noiseOn.visibility = View.INVISIBLE
                noiseOff.visibility = View.INVISIBLE
            }
        } else {
            // Re-registers at the UI rate, which is slower than the GAME rate used in onResume.
            // With no accelerometer, none of the views below change.
            accelerometer?.also { sensor ->
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
                resetImageRotation()
                offRotation.visibility = View.INVISIBLE
                textHoldStill.visibility = View.VISIBLE
                textHoldStillSecondLine.visibility = View.VISIBLE
                bgView.visibility = View.VISIBLE
                textRotationAngle.visibility = View.VISIBLE
                startButton.isEnabled = false
                startButton.alpha = 0.5f
            }
        }
    }

    /**
     * Only the foreground image is reset; imageBG keeps its last rotation.
     */
    private fun resetImageRotation() {
        imageView.rotation = 0f
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mainActivity = requireActivity()
        // The toolbar calls apply only when the host is MainActivity; any other host leaves the
        // toolbar alone.
        if (mainActivity is MainActivity) {
            mainActivity.showToolbarLogo(true)
        }

        // Set different background color for NewtestFragment
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.setToolbarBackgroundColor(R.color.kleemanngrey)
        }

        // Set listener to toggle mic checker bar
        toggleNoise.setOnClickListener {
            toggleMicCheckerBar()

        }
        // Runs once the views are bound, so the guide dialog opens over a ready screen.
        if (shouldShowHowToPopup()) {
            showHowtoPopup()
        }
    }

    /**
     * Reads the switch state after the tap has changed it, so checked means the user just turned
     * noise on.
     */
    private fun toggleMicCheckerBar() {
        if (toggleNoise.isChecked) {
            startRecording()
            startMicCheckerBar()
            noiseOn.visibility = View.INVISIBLE
            noiseOff.visibility = View.INVISIBLE
        } else {
            stopRecording()
            stopMicCheckerBar()
            noiseOn.visibility = View.INVISIBLE
            noiseOff.visibility = View.INVISIBLE
            // Mirrors toggleSensorUpdates: a programmatic isChecked change fires no listener, so
            // the sensor state is set here by hand.
            if (!toggleMotion.isChecked) {
                // Turn motion measurement on when noise is turned off
                toggleMotion.isChecked = true
                sensorEnabled = true
                accelerometer?.also { sensor ->
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
                    resetImageRotation()
                    offRotation.visibility = View.INVISIBLE
                    textHoldStill.visibility = View.VISIBLE
                    textHoldStillSecondLine.visibility = View.VISIBLE
                    bgView.visibility = View.VISIBLE
                    textRotationAngle.visibility = View.VISIBLE
                    startButton.isEnabled = false
                    startButton.alpha = 0.5f
                }
            }
        }
    }

    /**
     * Each call posts a new loop, so two calls without a stop in between would update the bar
     * twice as often.
     */
    private fun startMicCheckerBar() {
        micCheckerBar.max = 100

        val checkerRunnable = object : Runnable {
            override fun run() {
                updateMicCheckerBar()
                // Re-posts itself every 100 ms until the handler's queue is cleared.
                micCheckerHandler.postDelayed(this, 100)
            }
        }

        micCheckerRunnable = checkerRunnable
        micCheckerHandler.post(checkerRunnable)
    }

    private fun updateMicCheckerBar() {
        val amplitude = mediaRecorder?.maxAmplitude ?: 0
        // Maps amplitude logarithmically: 2700 gives 55, 27000 gives 75 and 270 gives 35. An
        // amplitude of 0 gives negative infinity, which toInt turns into Int.MIN_VALUE, and the
        // bar clamps it to its minimum.
        val targetProgress = (20 * log10(amplitude.toDouble() / 2700) + 55).toInt()

        animateProgressBar(targetProgress)
    }

    /**
     * Each 200 ms animation starts from the bar's current value, so a new tick can begin before
     * the last one ends and the bar eases between readings.
     */
    private fun animateProgressBar(progress: Int) {
        val animation =
            ObjectAnimator.ofInt(micCheckerBar, "progress", micCheckerBar.progress, progress)
        animation.duration = 200
        animation.start()
    }

    /**
     * The final update runs after the loop is cleared; if the recorder is already stopped it reads
     * 0 and drives the bar to its minimum.
     */
    private fun stopMicCheckerBar() {
        micCheckerHandler.removeCallbacksAndMessages(null)
        micCheckerBar.progress = 0
        micCheckerRunnable = null
        updateMicCheckerBar()
    }

    /**
     * Does nothing while a recording is active; on a device with no microphone it also does
     * nothing, and isRecording stays false.
     */
    private fun startRecording() {
        if (!isRecording) {
            // Without permission the recorder is not built here; startRecording runs again from
            // onRequestPermissionsResult once access is granted.
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
                    mediaRecorder = MediaRecorder()
                    mediaRecorder?.apply {
                        setAudioSource(MediaRecorder.AudioSource.MIC)
                        setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                        setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                        setOutputFile(getOutputFile().absolutePath)
                        // The recorder writes to a throwaway file; only its amplitude is read, and
                        // stopRecording deletes the file.
                        try {
                            prepare()
                            start()
                            isRecording = true
                            micCheckerBar.visibility = View.VISIBLE
                        } catch (e: IOException) {
                            e.printStackTrace()
                            release()
                            mediaRecorder = null
                        }
                    }
                }
            } else {
                // The fragment's requestPermissions routes the answer to
                // onRequestPermissionsResult here.
                requestPermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    RECORD_AUDIO_REQUEST_CODE
                )
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull makes an empty result, as from a cancelled request, count as not granted.
        if (requestCode == RECORD_AUDIO_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startRecording()
        }
    }

    /**
     * Without an active recording this changes nothing, including the file on disk.
     */
    private fun stopRecording() {
        if (isRecording) {
            mediaRecorder?.apply {
                try {
                    stop()
                } catch (e: RuntimeException) {
                    // Thrown when no audio data arrived since start(); the recorder is released anyway.
                    e.printStackTrace()
                }
                release()
            }
            mediaRecorder = null
            isRecording = false
            // Deletes the file last written by getOutputFile, so each session's file is removed
            // when it ends.
            outputFile?.let { file ->
                if (file.exists()) {
                    file.delete()
                }
            }
        }
    }

    /**
     * Creates the recordings folder under the external cache on first use.
     */
    private fun getOutputFile(): File {
        val outputDir = File(requireContext().externalCacheDir, "recordings")
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }
        // The millisecond timestamp gives each session a fresh file name.
        val outputFile = File(outputDir, "Preparation_${System.currentTimeMillis()}.mp3")
        this.outputFile = outputFile
        return outputFile
    }

    private fun navigateToDestinationFragment() {
        // Frees the microphone before leaving this screen.
        stopRecording()
        val isMotionChecked = toggleMotion.isChecked
        val isNoiseChecked = toggleNoise.isChecked

        // The switch states are read before navigating and passed on as arguments.
        val actionToRecordingFragment =
            NewtestFragmentDirections.actionNewtestFragmentToRecordingFragment(
                isMotionChecked,
                isNoiseChecked
            )
        findNavController().navigate(actionToRecordingFragment)
    }

    /**
     * The tag names the dialog in the fragment manager.
     */
    private fun showHowtoPopup() {
        val fragmentManager = requireActivity().supportFragmentManager
            val dialogFragment = HowtoFragment()
        dialogFragment.show(fragmentManager, "HowtoDialogFragment")
    }
}
