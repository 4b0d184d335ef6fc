/*
 * Gives the privacy-mode switch a summary with a small tinted icon drawn inline in the text, after
 * the base preference setup has run. If the fragment has no preference with that key, nothing is
 * changed.
 */
package impact.settings

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.preference.TwoStatePreference
import atws.app.R
import atws.shared.util.BaseUIUtil
import preferences.PreferencesLogic
import preferences.PreferencesProvider
import resources.StringResources

class PrivacyModeSettings(provider: PreferencesProvider) : PreferencesLogic(provider) {
    override fun initPreferences() {
        super.initPreferences()
        val preference = fragment.findPreference<TwoStatePreference>("PRIVACY_MODE")
        if (preference != null) {
            val drawable = AppCompatResources.getDrawable(
                fragment.activity,
                R.drawable.ic_impact_privacy_on
            )!!
            DrawableCompat.setTint(
                drawable,
                BaseUIUtil.getThemeColor(fragment.activity, R.attr.impact_fg_basic)
            )
            // ImageSpan draws the drawable at its bounds, so it gets a fixed 13 dp square here.
            drawable.setBounds(0, 0, BaseUIUtil.dpToPx(13), BaseUIUtil.dpToPx(13))
            val text = StringResources.getString(R.string.IMPACT_PRIVACY_MODE_DESCRIPTIONS)
            // The description must contain the "{0}" placeholder. Its start index is taken before
            // "{0}" becomes the one-character ".", so the span [index, index + 1) covers exactly
            // the character the icon replaces.
            val index = text.indexOf("{")
            val summary = text.replace("{0}", ".")
            val spannableString = SpannableString(summary)
            // ALIGN_BASELINE sits the icon on the text baseline instead of the line's bottom.
            val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            spannableString.setSpan(imageSpan, index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            preference.summary = spannableString
        }
    }
}
