/*
 * Builds a context whose configuration uses a chosen language, for the base activity and fragment
 * to attach in place of the context the system hands them. wrap sets the process default locale,
 * writes the locale through the setter suited to the API level, and on API 17 and up derives a new
 * configuration context. Whatever the language, the result is wrapped in this class with the app
 * theme.
 */
package com.bridabex.driver.utility.baseClass

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.view.ContextThemeWrapper

import com.bridabex.driver.R

import java.util.Locale

class ApplicationLanguageHelper(base: Context) : ContextThemeWrapper(base, R.style.AppTheme) {
    companion object {

        fun wrap(context: Context, language: String): ContextThemeWrapper {
            var context = context

            val conf = context.getResources().getConfiguration()
            // An empty language skips every locale change, so only the theme wrapper is applied.
            if (language != "") {
                val locale = Locale(language)
                Locale.setDefault(locale)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(conf, locale)
                } else {
                    setSystemLocaleLegacy(conf, locale)
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.setLayoutDirection(locale)
                    // On API 17 and up the configuration is applied through a new derived context,
                    // while older APIs update the shared Resources in place instead.
                    context = context.createConfigurationContext(conf)
                } else { //noinspection deprecation
                    context.getResources().updateConfiguration(conf, context.resources.displayMetrics)
                }
            }

            return ApplicationLanguageHelper(context)
        }
        @SuppressWarnings("deprecation")
        fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }
    }
}
