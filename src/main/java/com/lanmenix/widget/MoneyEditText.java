/*
 * Decimal money field: the constructor adds the view itself as one extra input filter after any
 * existing ones. That filter rejects any edit, typing, pasting or deleting, that would leave text
 * outside the money format.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * 金额输入框：只接受数字和一个小数点，小数点后最多两位
 */
public class MoneyEditText extends EditText implements InputFilter {

    public MoneyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        InputFilter[] filters = getFilters();
        // Copies the existing filters into a longer array so that they still run, followed by this
        // one.
        filters = Arrays.copyOf(filters, filters.length + 1);
        filters[filters.length - 1] = this;
        setFilters(filters);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 拼出修改后的整段文字，不是金额格式则拒绝这次输入
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // E.g. "12.3" plus "4" gives "12.34", which matches, so null keeps the edit; "12.345"
        // fails and "" drops the insertion. An empty field, "." and "5." all match.
        return result.matches("\\d*(\\.\\d{0,2})?") ? null : "";
    }
}
