/*
 * Returns a Context whose resources use the language saved in DataAccess: 1 gives Simplified
 * Chinese and 2 English, while any other value returns the given context unchanged.
 */
package com.lanmenix.util;

import android.content.Context;
import android.content.res.Configuration;

import com.lanmenix.dao.DataAccess;

import java.util.Locale;

/**
 * 按保存的语言（0跟随系统，1中文，2英文）包装Context。
 */
public class LocaleWrapper {

    public static Context wrapContext(Context context) {
        Locale locale;
        switch (DataAccess.getLanguage()) {
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
            default:
                return context;
        }
        // The current configuration is copied so the given context keeps its own;
        // createConfigurationContext builds a new context from the copy.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
