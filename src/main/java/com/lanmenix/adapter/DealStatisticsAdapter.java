/*
 * Renders a statistics list whose rows are hash maps, and each row's "Type" entry chooses one of
 * five layouts: a consumption pie chart with legend, section headers, recharge lines with icons,
 * plain name/amount lines, or count-wallet usage lines. getItemViewType parses that entry,
 * onCreateViewHolder inflates the matching layout into a private holder, and onBindViewHolder
 * fills that holder from the same row. The consumption row ignores its own map and draws from the
 * separate consumeData list instead. setConsumeView first shortens that list in place so that at
 * most nine slices reach the pie chart and its legend.
 */
package com.lanmenix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.scp50.R;
import com.lanmenix.util.Utility;
import com.lanmenix.widget.ScrollGridView;
import com.lanmenix.widget.SumPieChart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class DealStatisticsAdapter extends RecyclerView.Adapter {

    /**
     * These are the values a row's "Type" string must parse to; DealStatisticsDecoration also
     * compares against TYPE_GROUP to decide where its lines go.
     */
    public static final int TYPE_CONSUME = 0;
    public static final int TYPE_RECHARGE = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_COMMON_ITEM = 3;
    public static final int TYPE_COUNT_WALLET = 4;

    private Context context;
    /**
     * Holds the slices for the consumption pie. changeConsumeData removes entries from this same
     * list object and appends to it, so the caller's list changes as well.
     */
    private ArrayList<HashMap<String, String>> consumeData;
    /**
     * Holds one map per row, so getItemCount and every adapter position index straight into this
     * list.
     */
    private ArrayList<HashMap<String, String>> listData;

    public DealStatisticsAdapter(Activity activity,
                                 ArrayList<HashMap<String, String>> consumeData,
                                 ArrayList<HashMap<String, String>> listData) {
        this.context = activity;
        this.listData = listData;
        this.consumeData = consumeData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Unknown view types fall to the default branch and get the plain item layout.
        // onBindViewHolder has no default branch, so such rows are left unfilled.
        switch (viewType) {
            case TYPE_CONSUME:
                View consumeView = inflater.inflate(R.layout.consume_sum, parent, false);
                viewHolder = new ConsumeHolder(consumeView);
                break;
            case TYPE_GROUP:
                View groupView = inflater.inflate(R.layout.deal_sum_group, parent, false);
                viewHolder = new GroupHolder(groupView);
                break;
            case TYPE_RECHARGE:
                View rechargeView = inflater.inflate(R.layout.recharge_sum_item, parent, false);
                viewHolder = new RechargeHolder(rechargeView);
                break;
            case TYPE_COMMON_ITEM:
            default:
                View dealSumView = inflater.inflate(R.layout.deal_sum_item, parent, false);
                viewHolder = new DealItemHolder(dealSumView);
                break;
            case TYPE_COUNT_WALLET:
                View countWalletView = inflater.inflate(R.layout.count_wallet_sum, parent, false);
                viewHolder = new CountWalletHolder(countWalletView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Looked up for every type, including the consume row, which never reads it.
        HashMap<String, String> hashMap = listData.get(position);
        switch (type) {
            case TYPE_CONSUME:
                setConsumeView((ConsumeHolder) holder);
                break;
            case TYPE_GROUP:
                GroupHolder groupHolder = (GroupHolder) holder;
                // The header title comes from "CategoryID" through setGroupName, and the amount is
                // shown as the raw "TotalMoney" string.
                setGroupName(groupHolder.groupNameTV, hashMap.get("CategoryID"));
                groupHolder.moneyTV.setText(hashMap.get("TotalMoney"));
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) groupHolder.parent.getLayoutParams();
                // Every header gets a 10dp gap above it except one at position 0. The margin is
                // set on each bind because a recycled holder may still carry the value from its
                // previous position.
                params.topMargin = position != 0 ? Utility.dp2px(context, 10) : 0;
                break;
            case TYPE_RECHARGE:
                RechargeHolder rechargeHolder = (RechargeHolder) holder;
                // "Icon" must hold a drawable resource id written as a decimal integer, or
                // parseInt throws.
                rechargeHolder.icon.setImageResource(Integer.parseInt(hashMap.get("Icon")));
                rechargeHolder.name.setText(hashMap.get("TypeName"));
                rechargeHolder.money.setText(hashMap.get("Money"));
                break;
            case TYPE_COMMON_ITEM:
                DealItemHolder dealItemHolder = (DealItemHolder) holder;
                dealItemHolder.name.setText(hashMap.get("TypeName"));
                dealItemHolder.money.setText(hashMap.get("Money"));
                break;
            case TYPE_COUNT_WALLET:
                CountWalletHolder countWalletHolder = (CountWalletHolder) holder;
                countWalletHolder.walletName.setText(hashMap.get("WalletName"));
                countWalletHolder.currentTimes.setText(hashMap.get("UsedTimes"));
                countWalletHolder.totalTimes.setText(hashMap.get("TotalTimes"));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Both RecyclerView and the decoration call this for positions. A missing or non-numeric
        // "Type" throws NumberFormatException.
        return Integer.parseInt(listData.get(position).get("Type"));
    }

    /**
     * Category ids "1" to "5" map to section titles. Any other id leaves whatever text the view
     * already shows.
     */
    private void setGroupName(TextView nameView, String categoryID) {
        switch (categoryID) {
            case "1":
                nameView.setText(R.string.consumption_situation);
                break;
            case "2":
                nameView.setText(R.string.recharge_situation);
                break;
            case "3":
                nameView.setText(R.string.subsidy_situation);
                break;
            case "4":
                nameView.setText(R.string.transfer_situation);
                break;
            case "5":
                nameView.setText(R.string.count_wallet_statistics);
                break;
        }
    }

    /**
     * Runs on every bind of the consume row. The list is shortened before the chart and legend
     * read it, so both show the same entries.
     */
    private void setConsumeView(ConsumeHolder holder) {
        changeConsumeData(consumeData);
        setPieData(holder.pieChart, consumeData);
        setLegendData(holder.legend, consumeData);
    }

    // 超过9项时，保留前8项，其余合并为“其他”
    private void changeConsumeData(ArrayList<HashMap<String, String>> data) {
        // Lists of nine or fewer entries pass through unchanged. A list collapsed by an earlier
        // bind ends at exactly nine entries, so rebinding never merges it twice.
        if (data.size() <= 9) return;
        BigDecimal others = new BigDecimal(0);
        // For example, with 12 entries the loop removes indices 11, 10, 9 and 8 and adds their
        // "Money" into others. That leaves 8 entries, and appending one "other" entry brings the
        // list to 9.
        int index = data.size() - 1;
        HashMap<String, String> hashMap;
        while (data.size() > 8) {
            hashMap = data.get(index);
            // Each "Money" value must be a decimal string that BigDecimal accepts. BigDecimal
            // keeps the sum exact, unlike adding doubles.
            others = others.add(new BigDecimal(hashMap.get("Money")));
            data.remove(index);
            index = data.size() - 1;
        }
        hashMap = new HashMap<>();
        // The merged entry carries only Money and TypeName, which are the only keys the pie and
        // the legend read.
        hashMap.put("Money", others.toString());
        hashMap.put("TypeName", context.getString(R.string.other));
        data.add(hashMap);
    }

    private void setPieData(SumPieChart pieChart, ArrayList<HashMap<String, String>> data) {
        // Builds parallel arrays so that names[i] labels money[i], in the same order as the list.
        String[] names = new String[data.size()];
        String[] money = new String[data.size()];
        for (int i = 0; i < names.length; i++) {
            HashMap<String, String> hashMap = data.get(i);
            names[i] = hashMap.get("TypeName");
            money[i] = hashMap.get("Money");
        }
        pieChart.setData(names, money);
    }

    private void setLegendData(ScrollGridView legendGrid, ArrayList<HashMap<String, String>> data) {
        // A new legend adapter is built on each bind; it maps only "TypeName" into
        // consume_sum_item_name.
        ConsumeLegendAdapter adapter = new ConsumeLegendAdapter(context,
                data,
                R.layout.consume_sum_item,
                new String[]{"TypeName"},
                new int[]{R.id.consume_sum_item_name});
        legendGrid.setAdapter(adapter);
    }

    private class ConsumeHolder extends RecyclerView.ViewHolder {
        private SumPieChart pieChart;
        private ScrollGridView legend;

        private ConsumeHolder(View itemView) {
            super(itemView);
            pieChart = itemView.findViewById(R.id.consume_sum_pie);
            legend = itemView.findViewById(R.id.consume_sum_legend);
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder {

        private View parent;
        private TextView groupNameTV;
        private TextView moneyTV;

        private GroupHolder(View itemView) {
            super(itemView);
            // Kept so that onBindViewHolder can change this row's own layout params.
            parent = itemView;
            groupNameTV = itemView.findViewById(R.id.deal_sum_group_name);
            moneyTV = itemView.findViewById(R.id.deal_sum_group_money);
        }
    }

    private class RechargeHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView money;

        private RechargeHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.recharge_sum_item_icon);
            name = itemView.findViewById(R.id.recharge_sum_item_name);
            money = itemView.findViewById(R.id.recharge_sum_item_money);
        }
    }

    private class DealItemHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView money;

        private DealItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.sum_item_name);
            money = itemView.findViewById(R.id.sum_item_money);
        }
    }

    private class CountWalletHolder extends RecyclerView.ViewHolder {

        private TextView walletName;
        private TextView currentTimes;
        private TextView totalTimes;

        private CountWalletHolder(View itemView) {
            super(itemView);
            walletName = itemView.findViewById(R.id.count_wallet_sum_name);
            currentTimes = itemView.findViewById(R.id.count_wallet_sum_current);
            totalTimes = itemView.findViewById(R.id.count_wallet_sum_total);

        }
    }
}
