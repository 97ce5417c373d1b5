/*
 * Asks for a phone number, submits it through ConfirmPhoneViewModel, and moves on to
 * ConfirmPhoneCodeActivity when the server accepts it. Each resume requests settings, which may
 * either skip straight to code entry or prefill the field with a number or prefix example. Submit
 * results feed back into the form: an error shows its message and can switch the next submit into
 * forced mode through codeSent. Typing is reformatted by PhoneNumberFormattingTextWatcher, while a
 * separate watcher tracks whether the user changed the prefilled value.
 */
package ru.quavinia.android.ui.confirm_phone

import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dating.mylove.R
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import ru.quavinia.android.Application
import ru.quavinia.android.R as AppR
import ru.quavinia.android.ui.confirm_phone_code.ConfirmPhoneCodeActivity
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity
import ru.quavinia.android.ui.settings.SettingsActivity
import ru.quavinia.android.utils.ErrorResetTextWatcher
import ru.quavinia.android.widget.FixTextInputEditText

class ConfirmPhoneFragment : Fragment(), ViewTreeObserver.OnGlobalLayoutListener {

    private lateinit var viewModel: ConfirmPhoneViewModel

    private lateinit var phoneView: AppCompatEditText

    private lateinit var phoneFormattingWatcher: PhoneNumberFormattingTextWatcher

    private var textWatcher: TextWatcher? = null

    /**
     * The locale's country drives number formatting on Lollipop and later; older devices use the
     * no-argument formatter.
     */
    private val countryCode = Locale.getDefault().country

    /**
     * Set from the server's needForce flag; it is passed to submitPhone and also picks the button
     * label.
     */
    private var codeSent = false

    private var suggestedPhone: String? = null
    /**
     * True once the typed text, with spaces removed, differs from suggestedPhone; while it is
     * false, a settings response may overwrite the field.
     */
    private var phoneEdited = false

    private lateinit var name: String

    /**
     * Runs after onActivityCreated, so viewModel is already set; the answer arrives through the
     * settings observer.
     */
    override fun onResume() {
        super.onResume()
        viewModel.requestSettings()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance always sets this argument, so a fragment created another way throws here.
        name = arguments!!.getString("name")!!

        // Paired with the removal in onDestroyView.
        view.viewTreeObserver.addOnGlobalLayoutListener(this)

        phoneFormattingWatcher = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PhoneNumberFormattingTextWatcher(countryCode)
        } else {
            PhoneNumberFormattingTextWatcher()
        }
        view.findViewById<TextView>(AppR.id.title).text = getString(R.string.confirm_phone_title, name)
        view.findViewById<FixTextInputEditText>(AppR.id.phone).addTextChangedListener(phoneFormattingWatcher)

        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Spaces are stripped because the formatting watcher inserts them: with
                // suggestedPhone "+7", the text "+7 912" becomes "+7912", so phoneEdited is true.
                phoneEdited = s.toString().replace(" ", "") != suggestedPhone
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        phoneView.addTextChangedListener(textWatcher)

        phoneView.addTextChangedListener(ErrorResetTextWatcher(
            view.findViewById(AppR.id.phone_layout)
        ))

        phoneView.requestFocus()

        // The old error is cleared first; an empty field gets a fresh error instead of a request.
        view.findViewById<AppCompatButton>(AppR.id.send_code).setOnClickListener {
            view.findViewById<TextInputLayout>(AppR.id.phone_layout).isErrorEnabled = false
            if (!TextUtils.isEmpty(phoneView.text)) {
                viewModel.submitPhone(phoneView.text!!, codeSent)
            } else {
                view.findViewById<TextInputLayout>(AppR.id.phone_layout)?.error = getString(R.string.enter_phone_number)
            }
        }

        view.findViewById<TextView>(AppR.id.support).setOnClickListener {
            FeedbackCategoriesActivity.start(view.findViewById<TextView>(AppR.id.support).context)
        }
        view.findViewById<TextView>(AppR.id.settings).setOnClickListener {
            SettingsActivity.start(this)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProviders.of(this, ConfirmPhoneViewModelFactory(Application.getApi()))[ConfirmPhoneViewModel::class.java]
        viewModel.settings.observe(viewLifecycleOwner, Observer { response ->
            if (response.result != null) {
                val phone = response.result?.phoneNew
                val resend = response.result?.resend
                val type = response.result?.type
                // A pending new number with resend above zero means a code is already on its way,
                // so the code screen opens and the field is left alone; resend of 0 or null falls
                // through.
                if (phone != null && (resend ?: 0) > 0) {
                    // type must be non-null whenever this branch is taken.
                    ConfirmPhoneCodeActivity.start(context!!, name, phone, resend!!, type!!)
                    return@Observer
                }

                val formattedNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PhoneNumberUtils.formatNumber(response.result!!.phoneExample, countryCode)
                } else {
                    PhoneNumberUtils.formatNumber(response.result!!.phoneExample)
                }
                view?.findViewById<TextView>(AppR.id.sample)?.text = getString(R.string.confirm_phone_sample, formattedNumber)
                suggestedPhone = response.result?.prefixExample
                // The server's pending phone wins over prefixExample, and neither replaces text
                // the user has edited.
                if (TextUtils.isEmpty(phoneView.text) || !phoneEdited) {
                    if (!TextUtils.isEmpty(phone)) {
                        phoneView.setText(phone)
                        // Puts the cursor at the end so typing continues after the prefilled
                        // digits.
                        phoneView.setSelection(phoneView.text!!.length)
                    } else if (!TextUtils.isEmpty(suggestedPhone)) {
                        phoneView.setText(suggestedPhone)
                        phoneView.setSelection(phoneView.text!!.length)
                    }
                }
            }
        })
        // On success the returned number is formatted and the code screen opens; on error the
        // message goes onto the phone field.
        viewModel.confirmResult.observe(viewLifecycleOwner, Observer {
            // context is checked because the fragment may have detached before the response
            // arrived.
            if (it.result != null && context != null) {
                val formattedNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PhoneNumberUtils.formatNumber(it.result!!.phone, countryCode)
                } else {
                    PhoneNumberUtils.formatNumber(it.result!!.phone)
                }
                ConfirmPhoneCodeActivity.start(context!!, name, formattedNumber,
                    it.result!!.resend!!, it.result!!.type)
            } else if (it.error != null) {
                view?.findViewById<TextInputLayout>(AppR.id.phone_layout)?.let { layout ->
                    layout.error = it.error?.message
                }
                // A missing flag counts as false, so the button returns to the normal submit label
                // and the next submit is not forced.
                codeSent = it.error?.data?.needForce ?: false
                view?.findViewById<Button>(AppR.id.send_code)?.let { button ->
                    button.setText(
                        if (codeSent)
                            R.string.still_send
                        else
                            R.string.confirm_phone_submit
                    )
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_confirm_phone, container, false)
        phoneView = view.findViewById(AppR.id.phone)
        return view
    }

    /**
     * Whenever layout changes while the phone field has focus, for example when the keyboard
     * opens, the scroll view keeps the field's bottom in sight.
     */
    override fun onGlobalLayout() {
        view?.findViewById<FixTextInputEditText?>(AppR.id.phone)?.let {
            if (it.isFocused) {
                view?.findViewById<ScrollView>(AppR.id.scroll_view)?.scrollTo(0, it.bottom)
            }
        }
    }

    /**
     * Undoes the formatting watcher and layout listener registrations from onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        phoneView.removeTextChangedListener(phoneFormattingWatcher)
        view?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
    }

    companion object {
        /**
         * The name goes into arguments so it survives recreation and is read back in
         * onViewCreated.
         */
        fun newInstance(name: String): Fragment {
            return ConfirmPhoneFragment().apply {
                arguments = Bundle().apply {
                    putString("name", name)
                }
            }
        }
    }

}
