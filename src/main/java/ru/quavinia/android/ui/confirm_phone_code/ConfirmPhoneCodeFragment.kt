/*
 * Shows the screen where the user types the received confirmation code. onCreate reads the
 * arguments, onViewCreated fills the texts, wires the buttons and starts the resend countdown, and
 * onActivityCreated creates the view model and observes its result. A non-empty code goes to
 * ConfirmPhoneCodeViewModel.submitCode. A result with data opens the profile screen and shows a
 * toast, while an error message appears under the code field. When the countdown ends, the retry
 * button replaces it.
 */
package ru.quavinia.android.ui.confirm_phone_code

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.TaskStackBuilder
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dating.mylove.R
import com.google.android.material.textfield.TextInputLayout

import ru.quavinia.android.Application
import ru.quavinia.android.ui.confirm_phone.ConfirmPhoneActivity
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity
import ru.quavinia.android.ui.navigation.NavigationActivity
import ru.quavinia.android.ui.settings.SettingsActivity
import ru.quavinia.android.utils.ErrorResetTextWatcher
import ru.quavinia.android.utils.ToastHelper
import ru.quavinia.android.widget.FixTextInputEditText

class ConfirmPhoneCodeFragment : Fragment(), ViewTreeObserver.OnGlobalLayoutListener {

    private lateinit var name: String
    private lateinit var phone: String
    private lateinit var type: String
    private lateinit var viewModel: ConfirmPhoneCodeViewModel

    /**
     * Seconds to wait before retry is offered, taken from the "resend" argument; 0 makes the timer
     * finish almost at once and show retry.
     */
    private var resendSeconds = 0
    /**
     * Built at most once per fragment instance, so a recreated view calls start() again on the
     * same timer, which restarts it with the full duration.
     */
    private var countDownTimer : CountDownTimer? = null

    companion object {

        fun newInstance(name: String, phone: String, resend: Int, type: String): Fragment {
            val fragment = ConfirmPhoneCodeFragment()
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putString("phone", phone)
            bundle.putInt("resend", resend)
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered for every new view and removed in onDestroyView, so it does not outlive the
        // view it scrolls.
        view.viewTreeObserver.addOnGlobalLayoutListener(this)

        view.findViewById<AppCompatTextView>(R.id.title).text = getString(R.string.confirm_phone_title, name)
        view.findViewById<AppCompatTextView>(R.id.description).text = getString(R.string.confirm_phone_code_description, phone)
        // The SMS text set just above stays in place for any type other than the three listed
        // here.
        when (type) {
            "voice" -> view.findViewById<AppCompatTextView>(R.id.description).text =
                    getString(R.string.confirm_phone_code_description_voice, phone)
            "call" -> view.findViewById<AppCompatTextView>(R.id.description).text =
                    getString(R.string.confirm_phone_code_description_call, phone)
            "sms" -> view.findViewById<AppCompatTextView>(R.id.description).text =
                    getString(R.string.confirm_phone_code_description, phone)
        }

        // The old error is cleared on each tap, so a stale message never sits next to a fresh
        // submit. An empty field shows a prompt instead of calling the server.
        view.findViewById<AppCompatButton>(R.id.confirm).setOnClickListener {
            val code = view.findViewById<FixTextInputEditText>(R.id.code).text
            view.findViewById<TextInputLayout>(R.id.code_layout).isErrorEnabled = false
            if (!TextUtils.isEmpty(code)) {
                viewModel.submitCode(code!!)
            } else {
                view.findViewById<TextInputLayout>(R.id.code_layout)?.error =
                        getString(R.string.enter_confirmation_code)
            }
        }
        view.findViewById<FixTextInputEditText>(R.id.code).addTextChangedListener(
                ErrorResetTextWatcher(view.findViewById<TextInputLayout>(R.id.code_layout))
        )
        view.findViewById<FixTextInputEditText>(R.id.code).requestFocus()

        // Retry goes back to the phone entry screen, passing only the name.
        view.findViewById<AppCompatButton>(R.id.retry).setOnClickListener {
            ConfirmPhoneActivity.start(view.findViewById<AppCompatButton>(R.id.retry).context, name)
        }

        view.findViewById<TextView>(R.id.support).setOnClickListener {
            FeedbackCategoriesActivity.start(view.findViewById<TextView>(R.id.support).context)
        }

        view.findViewById<TextView>(R.id.settings).setOnClickListener {
            SettingsActivity.start(this)
        }

        if (countDownTimer == null) {
            // The total length is resendSeconds in milliseconds with one tick per second. For
            // example, resend 60 gives 60000 ms, and a tick with 45300 ms left shows "45".
            countDownTimer = object : CountDownTimer((resendSeconds) * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    view.findViewById<AppCompatTextView>(R.id.count_down_timer)?.text = (millisUntilFinished / 1000L).toString()
                }

                override fun onFinish() {
                    updateCountDownViews(false)
                }
            }
        }
        // The countdown shows and retry hides before the timer starts; onFinish later reverses
        // this.
        updateCountDownViews(true)
        countDownTimer?.start()
    }

    /**
     * viewModel is assigned here, after onViewCreated, which is fine because the confirm listener
     * reads it only when tapped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this, ConfirmPhoneCodeViewModelFactory(Application.getApi()))
                .get(ConfirmPhoneCodeViewModel::class.java)
        // Bound to viewLifecycleOwner, so the observer goes away with the view. On success, a task
        // stack holding only the profile intent is started and the toast confirms verification.
        viewModel.confirmResult.observe(this.viewLifecycleOwner, Observer {
            if (it.data != null) {
                val ctx = context!!
                val builder = TaskStackBuilder.create(ctx)
                builder.addNextIntent(NavigationActivity.createProfileIntent(ctx))
                builder.startActivities()
                ToastHelper.show(ctx, R.string.phone_is_verified)
            } else if (it.error != null) {
                view?.findViewById<TextInputLayout>(R.id.code_layout)?.error = it.error?.message
            }
        })
    }

    /**
     * The arguments are read here because onViewCreated uses them; a missing name, phone or type
     * throws on the !! checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = arguments!!.getString("name")!!
        phone = arguments!!.getString("phone")!!
        resendSeconds = arguments!!.getInt("resend")
        type = arguments!!.getString("type")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm_phone_code, container, false)
    }

    override fun onGlobalLayout() {
        // keep the focused code field scrolled into view
        if (view?.findViewById<EditText>(R.id.code)?.isFocused == true) {
            // Scrolls so that the bottom edge of the code field is at the top of the scroll view;
            // a missing field scrolls to 0.
            view?.findViewById<ScrollView>(R.id.scroll_view)?.scrollTo(0, view?.findViewById<EditText>(R.id.code)?.bottom ?: 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is still attached at this point, so the listener added in onViewCreated can be
        // taken off its tree observer.
        view?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
    }

    /**
     * Shows exactly one of the two: show=true reveals the countdown and hides retry, and false
     * does the opposite.
     */
    private fun updateCountDownViews(show: Boolean) {
        view?.findViewById<AppCompatTextView>(R.id.count_down_timer)?.visibility = if (show) View.VISIBLE else View.GONE
        view?.findViewById<AppCompatButton>(R.id.retry)?.visibility = if (show) View.GONE else View.VISIBLE
    }

}
