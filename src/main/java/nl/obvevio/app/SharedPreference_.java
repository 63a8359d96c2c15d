/*
 * Typed accessors for the private preferences file named SharedPreference. Each reader method
 * returns a field for one key with its default, and edit returns a chained editor that writes
 * those same keys.
 */
package nl.obvevio.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SharedPreference_
        extends SharedPreferencesHelper
{

    private Context context_;

    public SharedPreference_(Context context) {
        super(context.getSharedPreferences("SharedPreference", Context.MODE_PRIVATE));
        context_ = context;
    }

    /**
     * Each call returns a new editor on the same preferences file.
     */
    public SharedPreferenceEditor_ edit() {
        return new SharedPreferenceEditor_(getSharedPreferences());
    }

    public BooleanPrefField navigationDrawerLearned() {
        // Each key string must match its editor counterpart below, or writes would land under a
        // key the reader never looks at.
        return booleanField("navigationDrawerLearned", false);
    }

    public StringPrefField gcmRegId() {
        return stringField("gcmRegId", "");
    }

    public IntPrefField gcmRegVersion() {
        // A missing version reads as 0, and a missing gcmRegId or selectedNetworkId reads as an
        // empty string rather than null.
        return intField("gcmRegVersion", 0);
    }

    public StringPrefField selectedNetworkId() {
        return stringField("selectedNetworkId", "");
    }

    /**
     * Editor over the same key names. Each method returns a field whose setter returns this
     * editor, so calls can be chained.
     */
    public static final class SharedPreferenceEditor_
            extends EditorHelper<SharedPreferenceEditor_>
    {


        SharedPreferenceEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<SharedPreferenceEditor_> navigationDrawerLearned() {
            return booleanField("navigationDrawerLearned");
        }

        public StringPrefEditorField<SharedPreferenceEditor_> gcmRegId() {
            return stringField("gcmRegId");
        }

        public IntPrefEditorField<SharedPreferenceEditor_> gcmRegVersion() {
            return intField("gcmRegVersion");
        }

        public StringPrefEditorField<SharedPreferenceEditor_> selectedNetworkId() {
            return stringField("selectedNetworkId");
        }

    }

}
