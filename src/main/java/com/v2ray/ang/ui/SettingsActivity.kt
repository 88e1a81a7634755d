package com.v2ray.ang.ui

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.subscription.AppPreferences
import app.subscription.Localizer

/** The proxy settings screen: the local SOCKS port and the delay test URL. */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    class SettingsFragment : Fragment() {
        private val fields = linkedMapOf(
            "pref_socks_port" to "Local SOCKS port",
            "pref_delay_test_url" to "Delay test URL",
        )
        private val inputs = mutableMapOf<String, EditText>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
            for ((key, label) in fields) {
                layout.addView(TextView(context).apply { text = Localizer.localize(label) })
                val input = EditText(context).apply {
                    setText(AppPreferences.get(key).orEmpty())
                    if (key == "pref_socks_port") inputType = InputType.TYPE_CLASS_NUMBER
                }
                inputs[key] = input
                layout.addView(input)
            }
            return layout
        }

        // Saved when the screen is left; the core reads the values on its next start.
        override fun onPause() {
            super.onPause()
            for ((key, input) in inputs) AppPreferences.put(key, input.text.toString().trim())
        }
    }
}
