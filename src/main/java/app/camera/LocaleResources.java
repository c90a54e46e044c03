/*
 * Wraps a Context and parses locale strings into Locale values.
 */
package app.camera;

import android.content.Context;

import java.util.Locale;

public class LocaleResources {

    public final Context context;

    public LocaleResources(Context context) {
        this.context = context;
    }

    /**
     * Reads "fr", "fr-CA" or "fr_CA" as a language tag, an underscore standing for a hyphen.
     */
    public static Locale localeFromString(String locale) {
        // A null string throws NullPointerException at replace, and forLanguageTag drops the first
        // ill-formed subtag and everything after it.
        return Locale.forLanguageTag(locale.replace('_', '-'));
    }
}
