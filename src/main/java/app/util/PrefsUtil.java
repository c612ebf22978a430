/*
 * Stores and reads single values in a named SharedPreferences file. The typed editor or getter is
 * picked from the runtime type of the value or of the default. Writes go through EditorCompat,
 * which applies asynchronously when apply is found by reflection and otherwise commits.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {
    public static void putValue(Context ctx, String spName, String key,
                                Object value) {
        SharedPreferences sp = ctx.getSharedPreferences(spName,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as Double, is stored as its toString text; a null value also
            // lands here and throws NullPointerException.
            editor.putString(key, value.toString());
        }

        EditorCompat.applyEditor(editor);
    }

    public static Object getValue(Context ctx, String spName, String key,
                                  Object defValue) {
        SharedPreferences sp = ctx.getSharedPreferences(spName,
                Context.MODE_PRIVATE);

        // The default's type picks the getter, so it must match the type stored for the key. For
        // example, a key written with 5 (an int) and read with 0L makes SharedPreferences throw
        // ClassCastException. A null or unsupported default returns null.
        if (defValue instanceof String) {
            return sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }

        return null;
    }

    // 优先通过反射调用apply，找不到时退回commit
    private static class EditorCompat {
        /**
         * Looked up once, when EditorCompat is first used; null means apply was not found.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Reached only when apply is unavailable or its reflective call failed, so a
            // successful apply is never followed by a commit.
            editor.commit();
        }
    }
}
