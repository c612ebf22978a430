/*
 * Shows wallet balances, one row per string map with card name, wallet name, amount and unit, plus
 * an optional discount line. The discount text for row n comes from entry n of discountLists, so
 * the two lists are read in parallel and discountLists needs at least as many entries as list.
 * buildDiscountText turns one wallet's discount rows into a single line, or returns null so the
 * discount area is hidden.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BalanceAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> list;
    private LayoutInflater inflater;
    private ArrayList<ArrayList<HashMap<String, String>>> discountLists;

    public BalanceAdapter(Context context, ArrayList<HashMap<String, String>> list,
                          ArrayList<ArrayList<HashMap<String, String>>> discountLists) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.discountLists = discountLists;
    }

    /**
     * Returns null for a null or empty list, or when the first row's isSetDiscount is missing or
     * "0"; that first flag alone decides for the whole list. Otherwise each row contributes its
     * name, total and remaining count, and the parts are joined by "、". Example: rows named A and
     * B, with totals 10 and 5 and remaining 3 and 5, give "A(共10次) 剩余3次、B(共5次) 剩余5次".
     */
    private String buildDiscountText(ArrayList<HashMap<String, String>> discountList) {
        if (discountList == null || discountList.size() == 0) {
            return null;
        }

        String isSetDiscount = discountList.get(0).get("isSetDiscount");
        if (isSetDiscount == null || isSetDiscount.equals("0")) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < discountList.size(); i++) {
            // 对应折扣
            HashMap<String, String> discount = discountList.get(i);

            // 区间名称
            stringBuilder.append(discount.get("cycleTypeName"));
            // 总次数
            stringBuilder.append("(共");
            stringBuilder.append(discount.get("totalTimes"));
            stringBuilder.append("次) 剩余");
            // 剩余次数
            stringBuilder.append(discount.get("remainTimes"));
            stringBuilder.append("次");

            // 除最后一项外添加分隔符
            if (i != discountList.size() - 1) {
                stringBuilder.append("、");
            }
        }

        return stringBuilder.toString();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        BalanceHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.balance_list_item, parent, false);
            holder = new BalanceHolder();

            holder.cardNameView = view.findViewById(R.id.balance_list_item_card_name);
            holder.walletNameView = view.findViewById(R.id.balance_list_item_wallet_name);
            holder.moneyView = view.findViewById(R.id.balance_list_item_money);
            holder.unitView = view.findViewById(R.id.balance_list_item_unit);
            holder.discountView = view.findViewById(R.id.balance_list_item_discount);
            holder.discountArea = view.findViewById(R.id.balance_list_item_discount_area);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BalanceHolder) view.getTag();
        }

        Map<String, String> map = list.get(position);

        holder.cardNameView.setText(map.get("CardName"));
        holder.walletNameView.setText(map.get("WalletName"));
        holder.moneyView.setText(map.get("WalletMoney"));
        holder.unitView.setText(map.get("Unit"));

        String discountText = buildDiscountText(discountLists.get(position));

        // Visibility is set on both branches because a reused row may come from a wallet in the
        // opposite state.
        if (discountText == null) {
            holder.discountArea.setVisibility(View.GONE);
        } else {
            holder.discountArea.setVisibility(View.VISIBLE);
            holder.discountView.setText(discountText);
        }

        return view;
    }

    /**
     * Keeps the row's child views in the row tag so reuse skips findViewById.
     */
    private static class BalanceHolder {

        private TextView cardNameView;
        private TextView walletNameView;
        private TextView moneyView;
        private TextView unitView;
        private TextView discountView;
        private LinearLayout discountArea;
    }
}
