// Stand-in for the kotlinx.android.synthetic view properties of layout fragment_change_phone (the
// Kotlin Android Extensions plugin is gone from Kotlin 2): each property finds its view by id.
package kotlinx.android.synthetic.main.fragment_change_phone.view

import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.dating.mylove.R
import com.google.android.material.textfield.TextInputLayout

val View.phone: AppCompatEditText get() = findViewById<AppCompatEditText>(R.id.phone)!!
val View.phone_layout: TextInputLayout get() = findViewById<TextInputLayout>(R.id.phone_layout)!!
val View.send_code: Button get() = findViewById<Button>(R.id.send_code)!!
val View.description: TextView get() = findViewById<TextView>(R.id.description)!!
val View.scroll_view: ScrollView get() = findViewById<ScrollView>(R.id.scroll_view)!!
