/*
 * Lists recharge choices: wallet rows, bound bank cards, an "other channels" header, channel rows
 * and a confirm row, with each view type read from the item's "Type" string. Bank and channel
 * checkboxes act as one single-choice group. onChannelChecked tracks selectedBox and
 * selectedPosition, unchecks the previous box and reports the choice to the ErrorListener, while
 * binding re-applies the checked state from selectedPosition. All other clicks go to the external
 * click listener, and the amount field's text is captured into inputText. setListener must be
 * called before any checkbox click, because listener is used without a null check.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pay.ErrorListener;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.MoneyEditText;

import java.util.ArrayList;
import java.util.HashMap;

public class RechargeAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener,
		TextWatcher {
	private ArrayList<HashMap<String, String>> items;
	private LayoutInflater inflater;
	private ErrorListener listener;
	private View.OnClickListener clickListener;
	/**
	 * Starts empty and holds the amount field's full text after each edit.
	 */
	private String inputText = "";
	private CheckBox selectedBox;
	/**
	 * Adapter position of the checked bank or channel row, or -1 when nothing is checked.
	 */
	private int selectedPosition = -1;

	/**
	 * Returns 0 for any channel without a bundled icon.
	 */
	private int getChannelIconRes(String childChannelId) {
		switch (childChannelId) {
			case "000001":
				return R.drawable.alipay_icon;
			case "000002":
				return R.drawable.wechat_icon;
			case "000011":
				return R.drawable.ccb_pay;
			default:
				return 0;
		}
	}

	/**
	 * Unlisted channel ids get the generic label.
	 */
	private String getChannelName(String childChannelId) {
		switch (childChannelId) {
			case "000001":
				return "支付宝支付";
			case "000002":
				return "微信支付";
			case "000004":
				return "银联支付";
			case "000005":
				return "一码通";
			case "000009":
				return "农业银行";
			case "000011":
				return "建行龙支付";
			case "000012":
				return "招商银行";
			case "000015":
				return "钉钉支付";
			default:
				return "其他";
		}
	}

	//同时处理银行卡和其他充值方式两种checkBox的点击事件
	private void onChannelChecked(int type, View v) {
		// The tag is the adapter position set during binding. Click listeners fire after CheckBox
		// toggles its state, so isChecked already shows the new state.
		int position = (int) v.getTag();
		CheckBox checkBox = (CheckBox) v;
		//如果选中
		if (checkBox.isChecked()) {
			// Unchecks the previously selected box, keeping at most one box checked.
			if (selectedBox != null && selectedBox != checkBox)
				selectedBox.setChecked(false);
			// Bank rows report position minus one; position 3, for example, reports 2.
			if (type == 1)
				listener.onCodeReceived(position - 1);
			else {
				// Channel rows report their pay-channel and child-channel ids instead of an index.
				String payChannelId = items.get(position).get("PayChannelId");
				String childChannelId = items.get(position).get("ChildChannelId");
				listener.onError(payChannelId, childChannelId);
			}
			selectedBox = checkBox;
			selectedPosition = position;
		} else {
			// Unchecking the current choice clears the selection and notifies the listener through
			// onRetry.
			selectedPosition = -1;
			listener.onRetry();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		inputText = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public String getInputText() {
		return inputText;
	}

	public void setListener(ErrorListener listener) {
		this.listener = listener;
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	private class WalletViewHolder extends RecyclerView.ViewHolder {
		private TextView cardNameView;
		private TextView walletNameView;
		private TextView moneyView;

		private WalletViewHolder(@NonNull View itemView) {
			super(itemView);
			cardNameView = itemView.findViewById(R.id.recharge_item_wallet_card_name);
			walletNameView = itemView.findViewById(R.id.recharge_item_wallet_wallet_name);
			moneyView = itemView.findViewById(R.id.recharge_item_wallet_wallet_money);
			// Wallet row clicks match neither checkbox id, so they go on to clickListener.
			itemView.setOnClickListener(RechargeAdapter.this);
		}
	}

	private class BankViewHolder extends RecyclerView.ViewHolder {
		private ImageView iconView;
		private TextView nameView;
		private TextView tailNumView;
		private CheckBox checkBox;

		private BankViewHolder(@NonNull View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.recharge_item_bank_icon);
			nameView = itemView.findViewById(R.id.recharge_item_bank_name);
			tailNumView = itemView.findViewById(R.id.recharge_item_bank_tail_num);
			checkBox = itemView.findViewById(R.id.recharge_item_bank_check);
			checkBox.setOnClickListener(RechargeAdapter.this);
		}
	}

	private class OtherGroupViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;

		private OtherGroupViewHolder(@NonNull View itemView) {
			super(itemView);
			TextView bindView = itemView.findViewById(R.id.recharge_item_other_group_bind);
			titleView = itemView.findViewById(R.id.recharge_item_other_group_title);
			// The bind link's clicks are forwarded to clickListener.
			bindView.setOnClickListener(RechargeAdapter.this);
		}
	}

	private class ChildChannelViewHolder extends RecyclerView.ViewHolder {
		private ImageView iconView;
		private CheckBox nameCheckBox;

		private ChildChannelViewHolder(@NonNull View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.recharge_item_other_child_icon);
			nameCheckBox = itemView.findViewById(R.id.recharge_item_other_child_name);
			nameCheckBox.setOnClickListener(RechargeAdapter.this);
		}
	}

	private class ConfirmViewHolder extends RecyclerView.ViewHolder {
		private ConfirmViewHolder(@NonNull View itemView) {
			super(itemView);
			MoneyEditText moneyEditText = itemView.findViewById(R.id.recharge_item_confirm_trans_money);
			// Amount changes feed afterTextChanged, which updates inputText.
			moneyEditText.addTextChangedListener(RechargeAdapter.this);
			Button button = itemView.findViewById(R.id.recharge_item_confirm_btn);
			// The confirm button's clicks reach clickListener through onClick.
			button.setOnClickListener(RechargeAdapter.this);
		}
	}

	public RechargeAdapter(Context context, ArrayList<HashMap<String, String>> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A missing "Type" maps to 0, the confirm row.
		String type = items.get(position).get("Type");
		/*项的类型为null时默认为0，即确认充值项的viewType*/
		if (type == null) return 0;
		return Integer.parseInt(type);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		HashMap<String, String> item = items.get(position);
		// A scratch variable reused for each optional field read below.
		String type = null;
		switch (getItemViewType(position)) {
			case 0:
				break;
			case 1:
				WalletViewHolder walletViewHolder = (WalletViewHolder) holder;
				walletViewHolder.walletNameView.setText(item.get("WalletName"));
				walletViewHolder.cardNameView.setText(item.get("CardName"));
				walletViewHolder.moneyView.setText(item.get("WalletMoney"));
				break;
			case 2: {
				BankViewHolder bankViewHolder = (BankViewHolder) holder;
				type = item.get("Icon");
				if (type != null)
					bankViewHolder.iconView.setImageResource(Integer.parseInt(type));
				bankViewHolder.nameView.setText(item.get("BankType"));
				type = item.get("BankCardNum");
				if (type != null)
					bankViewHolder.tailNumView.setText(type.substring(type.length() - 4));
				bankViewHolder.checkBox.setTag(position);
				// Re-applies the selection on every bind. When the selected row is rebound into a
				// recycled view, selectedBox is repointed to that view, so the next selection
				// unchecks the right box.
				bankViewHolder.checkBox.setChecked(position == selectedPosition);
				if (position == selectedPosition)
					selectedBox = bankViewHolder.checkBox;
				break;
			}
			case 3: {
				// The header title is hidden only when the header is second to last.
				if (position == items.size() - 2) {
					OtherGroupViewHolder otherGroupViewHolder = (OtherGroupViewHolder) holder;
					otherGroupViewHolder.titleView.setVisibility(View.GONE);
				}
				break;
			}
			case 4:
				ChildChannelViewHolder childChannelViewHolder = (ChildChannelViewHolder) holder;
				type = item.get("ChildChannelId");
				if (type != null) {
					childChannelViewHolder.iconView.setImageResource(getChannelIconRes(type));
					childChannelViewHolder.nameCheckBox.setText(getChannelName(type));
				}
				// The tag gives onChannelChecked the position it uses to read the row's channel
				// ids.
				childChannelViewHolder.nameCheckBox.setTag(position);
				childChannelViewHolder.nameCheckBox.setChecked(position == selectedPosition);
				if (position == selectedPosition)
					selectedBox = childChannelViewHolder.nameCheckBox;
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Both checkbox kinds share one selection group, and everything else is forwarded.
		int id = v.getId();
		//都有处于被选中状态的条目，并且只能有一个处于这个状态
		if (id == R.id.recharge_item_bank_check)
			onChannelChecked(1, v);
		else if (id == R.id.recharge_item_other_child_name)
			onChannelChecked(2, v);
		else if (clickListener != null)
			clickListener.onClick(v);
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		switch (viewType) {
			case 1: {
				View walletView = inflater.inflate(R.layout.recharge_item_wallet, parent, false);
				return new WalletViewHolder(walletView);
			}
			case 2: {
				View bankView = inflater.inflate(R.layout.recharge_item_bank, parent, false);
				return new BankViewHolder(bankView);
			}
			case 3: {
				View otherGroupView = inflater.inflate(R.layout.recharge_item_other_group, parent, false);
				return new OtherGroupViewHolder(otherGroupView);
			}
			case 4: {
				View childChannelView = inflater.inflate(R.layout.recharge_item_other_child, parent, false);
				return new ChildChannelViewHolder(childChannelView);
			}
		}
		//类型0及其他类型均使用确认充值的布局
		View confirmView = inflater.inflate(R.layout.recharge_item_confirm, parent, false);
		// Type 0 and any unmatched type fall through to the confirm layout.
		return new ConfirmViewHolder(confirmView);
	}
}
