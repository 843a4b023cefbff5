/*
 * Runs a full-screen contact dialog. onCreate picks the no-title style, onViewCreated fills the
 * occupation spinner and wires the buttons, and onStart stretches the window. sendData checks the
 * three required fields and builds a JSON lead from all inputs. Then, in a coroutine tied to the
 * view's lifecycle, it fetches an access token and posts the lead with it; the second call runs
 * only if the first succeeds. The binding is cleared in onDestroyView.
 */
package com.evvotro.evratix.ui.Testreport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.evvotro.evratix.R
import com.evvotro.evratix.databinding.FragmentTestreportBinding
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Contact form shown before the full test report. A lead sent successfully reports
 * "userHasSentData" = true under "userHasSentDataKey" to the fragment manager that shows it, then
 * closes; anything else leaves that result unset.
 */
class TestreportFragment : DialogFragment() {

    private var _binding: FragmentTestreportBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it runs in onCreate and not
        // later.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTestreportBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The spinner lists the strings of occupation_items in order; sendData sends the text of
        // the selected one.
        val occupations = ArrayAdapter.createFromResource(requireContext(), R.array.occupation_items, android.R.layout.simple_spinner_item)
        occupations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerOccupation.adapter = occupations

        // Both the back button and its container close the dialog without setting a result.
        binding.backButtonContainer.setOnClickListener { dismiss() }
        binding.backButton.setOnClickListener { dismiss() }
        binding.buttonSendEmail.setOnClickListener { sendData() }
    }

    override fun onStart() {
        super.onStart()
        // Full screen, like the other screens.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun sendData() {
        val firstName = binding.editFirstName.text.toString().trim()
        val lastName = binding.editLastName.text.toString().trim()
        val email = binding.editEmail.text.toString().trim()
        // Phone, country and occupation are optional and may be sent empty; because of trim, names
        // of only spaces count as empty.
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty()) {
            Toast.makeText(requireContext(), "Please enter your name and e-mail address.", Toast.LENGTH_SHORT).show()
            return
        }

        val lead = JsonObject().apply {
            addProperty("first_name", firstName)
            addProperty("last_name", lastName)
            addProperty("email", email)
            addProperty("phone", binding.editPhone.text.toString().trim())
            addProperty("country", binding.editCountry.text.toString().trim())
            // selectedItem is null only when the adapter is empty, and the lead then carries an
            // empty occupation.
            addProperty("occupation", binding.spinnerOccupation.selectedItem?.toString() ?: "")
            addProperty("newsletter", binding.sendmeNewsSwitch.isChecked)
        }

        // One request at a time; the button comes back only if sending fails.
        binding.buttonSendEmail.isEnabled = false
        // Launched in the view's lifecycle scope, so destroying the view cancels the requests and
        // the code after them never touches a cleared binding.
        viewLifecycleOwner.lifecycleScope.launch {
            val sent = try {
                val tokenResponse = RetrofitClient.apiService.getAccessToken(
                    clientId = CLIENT_ID,
                    clientSecret = CLIENT_SECRET,
                    grantType = GRANT_TYPE,
                    username = USERNAME,
                    password = PASSWORD
                )
                val token = tokenResponse.body()
                // The header joins token_type and access_token with a space; for example, a
                // token_type of Bearer gives "Bearer " followed by the token. A failed or empty
                // token reply sends nothing and counts as not sent.
                if (tokenResponse.isSuccessful && token != null) {
                    RetrofitClient.apiService.addAppLead(
                        authorization = "${token.token_type} ${token.access_token}",
                        requestData = lead
                    ).isSuccessful
                } else false
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine ends as cancelled instead of becoming
                // false and showing the failure toast.
                throw e
            } catch (e: Exception) {
                // No connection, or an answer that is not the expected JSON.
                false
            }

            if (sent) {
                // The result is set before dismiss, so a listener registered for this key on the
                // parent manager receives it as the dialog closes.
                parentFragmentManager.setFragmentResult("userHasSentDataKey", bundleOf("userHasSentData" to true))
                dismiss()
            } else {
                Toast.makeText(requireContext(), "Your details could not be sent. Please try again later.", Toast.LENGTH_LONG).show()
                // Re-enabled only on failure; on success the dialog is already dismissed.
                binding.buttonSendEmail.isEnabled = true
            }
        }
    }

    companion object {
        // Credentials of the app's account on the lead server (placeholders).
        const val CLIENT_ID = "evratix-app"
        const val CLIENT_SECRET = "evratix-app-secret"
        const val GRANT_TYPE = "password"
        const val USERNAME = "evratix-leads"
        const val PASSWORD = "evratix-leads-password"
    }
}
