/*
 * SimpleAdapter binds each row from the data maps. getView then tags the row's unsigned button
 * with its position and routes the button's clicks through this adapter to the caller's
 * OnUnsignedClickListener with that position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.lanmenix.smartandroid_standard.R;

import java.util.List;
import java.util.Map;

/**
 * 为列表项按钮设置点击回调，并按位置轮换背景。
 */
public class CardAdapter extends SimpleAdapter implements OnClickListener {
    public interface OnUnsignedClickListener {
        void onUnsignedClick(int position);
    }

    private OnUnsignedClickListener listener;

    private static final int[] backgrounds = {
        R.drawable.bank_card_bg_red,
        R.drawable.bank_card_bg_blue,
        R.drawable.bank_card_bg_green
    };

    public CardAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, OnUnsignedClickListener listener) {
        super(context, data, resource, from, to);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = super.getView(position, view, viewGroup);
        Button unsignedButton = (Button) view.findViewById(R.id.bank_card_list_item_unsigned);
        unsignedButton.setTag(position);
        unsignedButton.setOnClickListener(this);

        // Backgrounds cycle red, blue, green by position; for example, position 4 gives 4 % 3 = 1,
        // which is blue.
        view.setBackgroundResource(backgrounds[position % 3]);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The tag is rewritten on every getView, so a recycled button reports its current
        // position.
        int index = (Integer) v.getTag();
        listener.onUnsignedClick(index);
    }
}
