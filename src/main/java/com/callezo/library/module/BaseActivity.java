package com.callezo.library.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: sets the layout given by getLayoutId(), binds its views and offers
 * the stored settings (SharedPreferences) and toasts.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Name of the SharedPreferences file that holds the app's settings (userId, userData, ...). */
    public static final String SPF_NAME = "config";

    protected final String TAG = getClass().getSimpleName();
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that the toast helpers work from the layout's bindings on.
        context = this;
        setContentView(getLayoutId());
        // Must follow setContentView, because binding looks the views up in the layout just set.
        ButterKnife.bind(this);
    }

    protected abstract int getLayoutId();

    public <T> T getSpf(String key, T defValue) {
        return getSpf(this, key, defValue);
    }

    public void setSpf(String key, Object value) {
        setSpf(this, key, value);
    }

    public void shortToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void shortToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public void longToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** Reads key with the type of defValue; defValue when the key is not stored. */
    @SuppressWarnings("unchecked")
    static <T> T getSpf(Context context, String key, T defValue) {
        SharedPreferences sp = context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
        // A missing key returns defValue as is, including null, without asking the stored type.
        if (!sp.contains(key)) {
            return defValue;
        }
        Object value;
        // The stored type is chosen from defValue. If the key was stored with another type,
        // SharedPreferences throws ClassCastException.
        if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else {
            // A null defValue, or any type other than int and boolean, reads the stored text.
            // setSpf stores such values as text too.
            value = sp.getString(key, defValue == null ? null : defValue.toString());
        }
        return (T) value;
    }

    /** Stores value under key, keeping its type (int, boolean, else its text). */
    static void setSpf(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value removes the key, so getSpf then returns its default.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but getSpf sees the new value at once. Each
        // setSpf call commits on its own.
        editor.apply();
    }
}
