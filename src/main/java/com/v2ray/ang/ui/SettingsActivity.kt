/*
 * Builds a vertical form with one label and one text field per preference key, each filled from
 * AppPreferences. Every edit writes that field's trimmed text back through save, which finds the
 * key and the field by the same position. The activity adds the fragment only on its first
 * creation.
 */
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
import app.flip.SettingsFragmentEntry
import app.subscription.AppPreferences
import app.subscription.Localizer

/** The proxy settings screen: the local SOCKS port and the delay test URL. */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing fragment, so replacing it here
        // would throw that instance away for a fresh one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    class SettingsFragment : Fragment() {
        /**
         * linkedMapOf keeps insertion order: the port field comes first and the URL second, and
         * index i in save names the same key as inputs[i].
         */
        private val fields = linkedMapOf(
            "pref_socks_port" to "Local SOCKS port",
            "pref_delay_test_url" to "Delay test URL",
        )
        private val inputs = mutableListOf<EditText>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
            // onCreateView can run again for the same fragment, so the old views are dropped to
            // keep inputs lined up with the keys.
            inputs.clear()
            for ((key, label) in fields) {
                layout.addView(TextView(context).apply { text = Localizer.localize(label) })
                val input = EditText(context).apply {
                    tag = key
                    // A preference with no stored value shows as empty text.
                    setText(AppPreferences.get(key).orEmpty())
                    if (key == "pref_socks_port") inputType = InputType.TYPE_CLASS_NUMBER
                }
                // Added after the stored text is set, so only the user's changes are saved.
                input.addTextChangedListener(SettingsFragmentEntry(this, inputs.size))
                // inputs.size was read before this add, so the listener's index is this field's
                // position: 0 for the port, 1 for the URL.
                inputs.add(input)
                layout.addView(input)
            }
            return layout
        }

        // Saved as typed; the core and the probes read the values on their next use.
        fun save(index: Int) {
            // elementAt walks the map in order, so index 1 gives "pref_delay_test_url". An index
            // past the last field throws.
            AppPreferences.put(fields.keys.elementAt(index), inputs[index].text.toString().trim())
        }
    }
}
