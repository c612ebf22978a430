/*
 * Renders one bill row per BillItem, choosing among five layouts by a substring match on the
 * item's type text: consumption, recharge, monthly-card purchase, refund, or anything else. Every
 * branch first turns the item's time string into the order line through DateUtil, using a colour
 * specific to the branch. It then fills the name, the signed or unsigned amount, the optional
 * detail line, the raw time and the visibility of the optional views. All amounts go through one
 * shared DecimalFormat held by the adapter.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.drawable.ColorRes;
import app.drawable.ImageRes;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.util.DateUtil;

import app.core.base.model.BillItem;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * 账单列表适配器
 *
 */
public class BillAdapter extends BaseListAdapter<BillItem> {
    /**
     * The pattern "0.0#" prints one or two decimals: 5 becomes "5.0", 2.5 stays "2.5" and 3.456
     * rounds to "3.46". One instance is reused for every field of every row.
     */
    private DecimalFormat formatter;

    public BillAdapter(Context context) {
        super(context);
        formatter = new DecimalFormat("0.0#");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated without a parent when no recycled row exists; a recycled row may come from
            // any bill type, so each branch rewrites the texts and visibilities it depends on.
            view = View.inflate(context, LayoutRes.item_bill, null);
        }

        // Eleven child views are fetched on every call through CachedViewHolder, each by its own
        // view id.
        LinearLayout item_bg = (LinearLayout) CachedViewHolder.findCachedView(
                view, ViewIds.item_bill_bg);
        TextView item_orderNum = (TextView) CachedViewHolder.findCachedView(
                view, ViewIds.item_bill_order);
        TextView item_name = (TextView) CachedViewHolder.findCachedView(view,
                ViewIds.item_bill_device_address);
        TextView item_money = (TextView) CachedViewHolder.findCachedView(view,
                ViewIds.item_bill_money);
        RelativeLayout item_layout = (RelativeLayout) CachedViewHolder.findCachedView(view,
                ViewIds.item_bill_layout_2);
        TextView item_withholding = (TextView) CachedViewHolder.findCachedView(
                view, ViewIds.item_bill_withhold);
        TextView item_withholding_status = (TextView) CachedViewHolder
                .findCachedView(view, ViewIds.item_bill_withhold_status);
        TextView item_cash = (TextView) CachedViewHolder.findCachedView(view,
                ViewIds.item_bill_cash);
        TextView item_time = (TextView) CachedViewHolder.findCachedView(view,
                ViewIds.item_bill_time);
        final TextView item_fj_address = (TextView) CachedViewHolder.findCachedView(view,
                ViewIds.item_bill_fj_address);

        TextView item_bath_shoper_order_hint = (TextView) CachedViewHolder.findCachedView(view,
                ViewIds.item_bill_bath_order_hint);

        // The type text is tested with contains in a fixed order: consumption, then recharge, then
        // monthly card, then refund. A type holding several keywords therefore takes the first
        // branch that matches.
        BillItem item = getItem(position);
        // 消费类
        if (item.getType().contains("消费")) {

            item_bg.setBackgroundResource(ImageRes.bill_consume);
            String time = item.getTime();
            String timestamp = "";
            // When the time cannot be parsed, the stack trace is printed and timestamp keeps its
            // blank initial value, so the order line shows only its label.
            try {
                timestamp = DateUtil.formatTimestamp(DateUtil.toTimestamp(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            item_orderNum.setText(String
                    .format("订单号：%s", timestamp));
            // The colour is kept in a local so that the order number and the amount further down
            // use the same resource.
            int color = ColorRes.base_color;
            item_orderNum.setTextColor(context.getResources().getColor(color));

            int status = 0;
            if (item!=null){
                status = item.getStatusCode();

            }
            // The cash line lists only parts above zero. Cash 3.5 with gift 2 reads
            // "现金消费:3.5元,赠送消费:2.0元" (cash spend, gift spend), cash alone drops the gift part, and
            // with neither above zero the line is hidden.
            StringBuilder stringBuilder = new StringBuilder();
            if (item.getGiftAmount() > 0 && item.getCashAmount() > 0) {
                item_cash.setVisibility(View.VISIBLE);
                stringBuilder.append("现金消费:");
                stringBuilder.append(formatter.format(item.getCashAmount()));
                stringBuilder.append("元,赠送消费:");
                stringBuilder.append(formatter.format(item.getGiftAmount()));
                stringBuilder.append("元");
                item_cash.setText(stringBuilder.toString());
            } else if (item.getCashAmount() > 0) {
                item_cash.setVisibility(View.VISIBLE);
                stringBuilder.append("现金消费:");
                stringBuilder.append(formatter.format(item.getCashAmount()));
                stringBuilder.append("元");
                item_cash.setText(stringBuilder.toString());
            } else {
                if (item.getGiftAmount() > 0) {
                    item_cash.setVisibility(View.VISIBLE);
                    stringBuilder.append("赠送消费:");
                    stringBuilder.append(formatter.format(item.getGiftAmount()));
                    stringBuilder.append("元");
                    item_cash.setText(stringBuilder.toString());
                } else {
                    item_cash.setVisibility(View.GONE);
                    item_cash.setText(stringBuilder.toString());
                }
            }
            // The status code picks the detail line. 0 (pending return), 13 (unsettled) and 14
            // (settled) show the reserve amount with a coloured status word, and 1 is handled by
            // title. 2 and unknown codes hide the line, while 3 shows a monthly-card deduction.
            switch (status) {
                case 0:// 待返还状态
                    item_layout.setVisibility(View.VISIBLE);
                    item_withholding.setText(String.format(
                            "预消费金额：%s",
                            formatter.format(item.getReserveAmount())));
                    item_withholding_status.setText("待返还");
                    item_bath_shoper_order_hint.setVisibility(View.GONE);
                    item_withholding_status.setTextColor(context
                            .getResources().getColor(ColorRes.base_color));
                    break;
                case 14:// 已结算

                    item_layout.setVisibility(View.VISIBLE);

                    item_withholding_status.setText("已结算");
                    item_withholding.setText(String.format(
                            "预消费金额：%s",
                            formatter.format(item.getReserveAmount())));
                    item_bath_shoper_order_hint.setVisibility(View.GONE);
                    item_withholding_status.setTextColor(context
                            .getResources().getColor(ColorRes.txt_two));

                    break;

                case 13:// 未结算
                    item_layout.setVisibility(View.VISIBLE);
                    item_withholding.setText(String.format(
                            "预消费金额：%s",
                            formatter.format(item.getReserveAmount())));
                    item_withholding_status.setText("未结算");
                    item_bath_shoper_order_hint.setVisibility(View.GONE);
                    item_withholding_status.setTextColor(context
                            .getResources().getColor(ColorRes.txt_three));
                    break;

                case 1:// 正常状态

                    if (item != null && item.getTitle() != null) {
                        // The bathhouse water-meter title "澡堂水表" shows an empty amount with the
                        // settled label. Other normal items show the reserve amount with "正常"
                        // (normal).
                        if (item.getTitle().equals("澡堂水表")) {
                            item_layout.setVisibility(View.VISIBLE);

                            item_withholding.setText("");
                            item_withholding_status.setText("已结算");
                            item_bath_shoper_order_hint.setVisibility(View.GONE);

                            item_withholding_status.setTextColor(context
                                    .getResources().getColor(ColorRes.txt_two));

                        } else {
                            item_layout.setVisibility(View.VISIBLE);


                            item_withholding.setText(String.format(
                                    "预消费金额：%s",
                                    formatter.format(item
                                            .getReserveAmount())));
                            item_withholding_status.setText("正常");
                            item_withholding_status.setTextColor(context
                                    .getResources().getColor(ColorRes.txt_two));
                            item_bath_shoper_order_hint.setVisibility(View.GONE);
                        }
                    }

                    break;
                case 2:
                    item_layout.setVisibility(View.GONE);
                    item_bath_shoper_order_hint.setVisibility(View.GONE);
                    break;

                case 3:// 洗衣月卡抵扣

                    item_layout.setVisibility(View.VISIBLE);
                    item_bath_shoper_order_hint.setVisibility(View.GONE);

                    // The deduction uses getAmount rather than the reserve amount, so an amount of
                    // 30 reads "洗衣月卡抵扣：30.0元" (laundry monthly card deduction).
                    item_withholding.setText(String.format("洗衣月卡抵扣：%s元",
                            formatter.format(item.getAmount())));
                    item_withholding_status.setText("");

                    break;

                default:
                    item_layout.setVisibility(View.GONE);
                    break;
            }

            // The displayed total is gift plus cash with a leading minus, so gift 2 and cash 3.5
            // show "-5.5元"; the reserve amount is not included.
            double amount = item.getGiftAmount() + item.getCashAmount();
            item_name.setText(item.getAddress());
            item_money.setText(String.format("-%s元",
                    formatter.format(amount)));
            item_money.setTextColor(context.getResources().getColor(
                    color));

            // The time line shows the raw string, while the order line above uses the reformatted
            // value.
            item_time.setText(item.getTime());
            // The address line is used only by monthly-card rows, so consumption rows hide it.
            item_fj_address.setVisibility(View.GONE);
        } else if (item.getType().contains("充值")) {// 充值类
            item_bg.setBackgroundResource(ImageRes.bill_recharge);
            String time = item.getTime();
            String timestamp = "";
            try {
                timestamp = DateUtil.formatTimestamp(DateUtil.toTimestamp(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            item_orderNum.setText(String
                    .format("订单号：%s", timestamp));
            int color = ColorRes.bill_re;
            item_orderNum.setTextColor(context.getResources().getColor(color));

            // Recharge rows show the title and the unsigned amount, both in the bill_re colour,
            // and hide the cash and hint views.
            item_name.setText(item.getTitle());
            item_money.setText(String.format("%s元", formatter.format(item.getAmount())));
            item_money.setTextColor(context.getResources()
                    .getColor(color));
            // The detail line appears only for a nonzero recharge gift; a gift of 10 shows "充值赠送:"
            // (recharge bonus) followed by "+10.0元".
            if (item.getRechargeGift() != 0) {
                item_withholding.setText("充值赠送:");
                item_withholding_status
                        .setText(String.format("+%s元", formatter.format(item.getRechargeGift())));
                item_layout.setVisibility(View.VISIBLE);
            } else {
                item_layout.setVisibility(View.GONE);
            }
            item_time.setText(item.getTime());
            item_fj_address.setVisibility(View.GONE);
            item_bath_shoper_order_hint.setVisibility(View.GONE);
            item_cash.setVisibility(View.GONE);
        } else if (item.getType().contains("购买月卡")) {// 月卡
            item_bg.setBackgroundResource(ImageRes.bill_mc);
            String time = item.getTime();
            String timestamp = "";
            try {
                timestamp = DateUtil.formatTimestamp(DateUtil.toTimestamp(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            item_orderNum.setText(String
                    .format("订单号：%s", timestamp));
            int color = ColorRes.bill_mc;
            item_orderNum.setTextColor(context.getResources().getColor(color));

            // Monthly-card rows always show the detail layout. It is filled below either with the
            // note and card count or with the title alone.
            item_layout.setVisibility(View.VISIBLE);
            item_name.setText(item.getAddress());
            // The amount keeps its sign here, unlike the refund branch.
            item_money.setText(String.format("%s元", formatter.format(item.getAmount())));
            item_money.setTextColor(context.getResources()
                    .getColor(color));

            item_time.setText(item.getTime());
            item_bath_shoper_order_hint.setVisibility(View.GONE);
            item_cash.setVisibility(View.GONE);
            // A non-empty room number selects the room layout. A title containing "有效期" (validity
            // period) goes into the address line with the room number in the hint view; otherwise
            // the address line reads "房间号：" plus the room. The detail line then shows the note and
            // the count, e.g. 3 gives "3张".
            if (item.getRoomNo() != null && item.getRoomNo().length() > 0) {
                item_fj_address.setVisibility(View.VISIBLE);

                if (item.getTitle() != null) {
                    if (item.getTitle().contains("有效期")) {
                        item_fj_address.setText(item.getTitle());
                        item_bath_shoper_order_hint
                                .setVisibility(View.VISIBLE);
                        item_bath_shoper_order_hint.setText(item.getRoomNo());
                    } else {
                        item_fj_address.setText(String.format("房间号：%s",
                                item.getRoomNo()));
                    }
                } else {
                    item_fj_address.setText(String.format("房间号：%s",
                            item.getRoomNo()));
                }

                item_withholding.setText(item.getNote());
                item_withholding_status.setText(String.format(Locale.getDefault(), "%d张", item.getCount()));
                item_withholding_status.setTextColor(context.getResources().getColor(ColorRes.txt_two));
            } else {
                // Without a room number, the address line is hidden and the title moves into the
                // detail line with an empty status text.
                item_fj_address.setVisibility(View.GONE);
                item_withholding.setText(item.getTitle());
                item_withholding_status.setText("");
            }
        } else if (item.getType().contains("退款")) {// 退款
            // Refund rows share the monthly-card background and colour.
            item_bg.setBackgroundResource(ImageRes.bill_mc);
            String time = item.getTime();
            String timestamp = "";
            try {
                timestamp = DateUtil.formatTimestamp(DateUtil.toTimestamp(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            item_orderNum.setText(String
                    .format("订单号：%s", timestamp));
            int color = ColorRes.bill_mc;
            item_orderNum.setTextColor(context.getResources().getColor(color));

            item_layout.setVisibility(View.GONE);
            item_name.setText(item.getTitle());
            // Math.abs drops the sign of the refund amount, so -12 is shown as "12.0元".
            item_money.setText(String.format("%s元", formatter.format(Math.abs(item.getAmount()))));
            item_money.setTextColor(context.getResources()
                    .getColor(color));

            item_withholding.setText(String.format(
                    "预消费金额：%s",
                    formatter.format(item.getReserveAmount())));
            item_withholding_status.setText("待返还");

            item_time.setText(item.getTime());
            item_fj_address.setVisibility(View.GONE);
            item_bath_shoper_order_hint.setVisibility(View.GONE);
            item_cash.setVisibility(View.GONE);
        } else {
            // Any other type uses the same layout as a refund but keeps the amount's sign, so -12
            // is shown as "-12.0元".
            item_bg.setBackgroundResource(ImageRes.bill_mc);
            String time = item.getTime();
            String timestamp = "";
            try {
                timestamp = DateUtil.formatTimestamp(DateUtil.toTimestamp(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            item_orderNum.setText(String
                    .format("订单号：%s", timestamp));
            int color = ColorRes.bill_mc;
            item_orderNum.setTextColor(context.getResources().getColor(color));
            item_layout.setVisibility(View.GONE);
            item_name.setText(item.getTitle());
            item_money.setText(String.format("%s元", formatter.format(item.getAmount())));
            item_money.setTextColor(context.getResources()
                    .getColor(color));

            item_withholding.setText(String.format(
                    "预消费金额：%s",
                    formatter.format(item.getReserveAmount())));
            item_withholding_status.setText("待返还");

            item_time.setText(item.getTime());
            item_fj_address.setVisibility(View.GONE);
            item_bath_shoper_order_hint.setVisibility(View.GONE);
            item_cash.setVisibility(View.GONE);

        }

        return view;
    }
}
