/*
 * Feeds the home screen list. Its rows are a card image, a "convenient life" group header, a grid
 * of menu cells, and, when messages exist, a "latest news" header followed by up to five message
 * rows. getItemViewType maps positions to view types 0 to 4 using OFFSET and items.size().
 * getItemCount, the span lookup, binding and the package-private helpers used by
 * DividerDecoration2 all depend on that same arithmetic. items is built once, in the constructor,
 * from system and account fields read through AppHelper. Click handling lives in the inner
 * holders, which read the tags set during binding to find the menu or message index.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.scp50.Advice;
import com.lanmenix.scp50.CardPackage;
import com.lanmenix.scp50.MessageDetail;
import com.lanmenix.scp50.Messages;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceMenuHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/*主页有五类栏目，第一类是卡片，第二类是“便民生活”分组，
	 * 第三类是“便民生活”中的子项，第四类是“最新信息”分组，第五类是“最新信息”中的子项*/
	private static final int OFFSET = 2;		//前两项为卡片和“便民生活”分组，其后才是子项

	/**
	 * menuNames and menuIcons are parallel arrays. The index i is stored as "IDNo" and switched on
	 * in LifeViewHolder.onClick, so reordering one array means reordering the other and that
	 * switch.
	 */
	private static final String[] menuNames = new String[]
			{AppHelper.getStringRes(R.string.card_package),
					AppHelper.getStringRes(R.string.lost_card),
					AppHelper.getStringRes(R.string.pick_card),
					AppHelper.getStringRes(R.string.advice),
					AppHelper.getStringRes(R.string.attendance),
					AppHelper.getStringRes(R.string.hot_water),
					AppHelper.getStringRes(R.string.finance)};
	private static final int[] menuIcons = new int[]
			{R.drawable.main_card_package,
					R.drawable.main_lost,
					R.drawable.main_pick_card,
					R.drawable.main_advice,
					R.drawable.main_event,
					R.drawable.main_water,
					R.drawable.main_finance};

	/**
	 * The caller's list is kept by reference. Only its first five entries are shown, and message
	 * clicks index straight into it.
	 */
	private ArrayList<HashMap<String, String>> messages;
	/**
	 * The menu cells actually shown. Each map holds "Icon", "TypeName" and "IDNo", the original
	 * index into menuNames.
	 */
	private List<Map<String, Object>> items;
	private ServiceMenuHandler menuHandler;
	/**
	 * Refreshed every time the card row is bound, and read later by the card-area clicks and by
	 * the finance menu action.
	 */
	private String cardId;
	private Context context;
	private AppHelper helper;
	private boolean isScp;
	private int waterType;

	public HomeAdapter(Activity context, ArrayList<HashMap<String, String>> messages) {
		this.context = context;
		this.messages = messages;
		menuHandler = new ServiceMenuHandler(context);
		helper = new AppHelper(context);

		// Only an "IsSCP" value of exactly "1" enables the card package entry; null or anything
		// else disables it.
		String isScpStr = helper.getResultField("GetSysParams", "IsSCP");
		isScp = isScpStr != null && isScpStr.equals("1");
		String waterTypeStr = helper.getResultField("GetAccInfo", "WaterType");
		// Null or "0" gives 100000, which hides the hot-water cell in loadItems. "1" gives 100001,
		// and any other value gives 100002. The chosen code is later passed to checkAndStart.
		if (waterTypeStr == null || waterTypeStr.equals("0"))
			waterType = 100000;
		else
			waterType = waterTypeStr.equals("1") ? 100001 : 100002;

		// Must come after isScp and waterType are set, because loadItems filters on both.
		loadItems();
	}

	/*得到按屏幕宽度缩放后图片对应的高度*/
	private float getScaledHeight(float bitmapWidth, float bitmapHeight) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		//计算图片高度时要扣除padding
		int screenWidth = metrics.widthPixels - AppHelper.dpToPx(context, 20.0F) * 2;
		return (screenWidth / bitmapWidth) * bitmapHeight;
	}

	/*截取卡片图片上部区域得到的Bitmap*/
	private Bitmap decodeCardBitmap(String cardPic) {
		try {
			BitmapRegionDecoder decoder;
			// A null or empty picture falls back to the bundled raw card image; otherwise the
			// string is treated as Base64 image data.
			if (cardPic == null || cardPic.equals("")) {
				// try-with-resources closes the raw stream as soon as the decoder has been created
				// from it.
				try (InputStream rawStream = context.getResources().openRawResource(R.raw.card_detail)) {
					decoder = BitmapRegionDecoder.newInstance(rawStream, true);
				}
			}
			else {
				ByteArrayInputStream imageData = new ByteArrayInputStream(Base64.decode(cardPic, Base64.DEFAULT));
				decoder = BitmapRegionDecoder.newInstance(imageData, true);
			}
			int cardPicHeight = decoder.getHeight();
			int cardPicWidth = decoder.getWidth();
			// Keeps the top 13/21 of the picture; an 840px-tall image yields a 520px region, using
			// integer division.
			int regionHeight = cardPicHeight * 13 / 21;
			Bitmap region = decoder.decodeRegion(new Rect(0, 0, cardPicWidth, regionHeight), null);
			decoder.recycle();
			return region;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException; the caller then leaves the card view unchanged.
		return null;
	}

	/*加载所需加载的“便民生活”子项*/
	private void loadItems() {
		items = new ArrayList<>();
		String conductMoney = helper.getResultField("GetAccInfo", "ConductMoney");
		// Three indices are conditional. Index 0 needs isScp. The second-to-last index needs a
		// water type other than 100000. The last index needs ConductMoney equal to "1". For
		// example, with isScp false, waterType 100001 and ConductMoney null, indices 1 to 5 give
		// five cells.
		for (int i = 0; i < menuNames.length; i++) {
			if (!isScp && i == 0) continue;
			if (i == menuNames.length - 2 && waterType == 100000) continue;
			if (i == menuNames.length - 1 && (conductMoney == null || !conductMoney.equals("1")))
				continue;
			Map<String, Object> item = new HashMap<>();
			item.put("Icon", menuIcons[i]);
			item.put("TypeName", menuNames[i]);
			item.put("IDNo", i);
			items.add(item);
		}
	}

	/*得到“便民生活”子项在items中的序号，比如position为2的第一个子项就是序号0*/
	private int getNumWithoutOtherType(int position) {
		// The same offset is reused for message rows, which additionally subtract items.size() and
		// the news header.
		return position - OFFSET;
	}

	@Override
	public int getItemCount() {
		// For example, 5 menu cells and 8 messages give 2 + 5 + 1 + 5 = 13 rows. With no messages,
		// the news header is dropped as well.
		int itemCount = OFFSET + items.size();
		if (messages != null && messages.size() != 0) {
			int size = Math.min(messages.size(), 5);
			itemCount += 1 + size;
		}
		return itemCount;
	}

	@Override
	public int getItemViewType(int position) {
		// With 5 menu cells, positions 0 and 1 are types 0 and 1, positions 2 to 6 are type 2,
		// position 7 is type 3, and position 8 onward is type 4.
		if (position < OFFSET) return position;
		if (position < OFFSET + items.size()) return 2;
		if (position == OFFSET + items.size()) return 3;
		return 4;
	}

	/*判断position是否为最后一个“便民生活”子项*/
	boolean isLastMenuItem(int position) {
		int menuSubPosition = getNumWithoutOtherType(position);
		return menuSubPosition == items.size() - 1;
	}

	/*判断该“便民生活”子项下方是否预留间隔：子项不超过四个，或该子项不在第一行*/
	boolean isSeparatorVisible(int position) {
		// With more than four cells, sub-indices 0 to 3 return false, meaning the first row of
		// four cells in a four-span grid. With 5 cells, only sub-index 4 gets a gap.
		if (items.size() <= 4) return true;
		int menuSubPosition = getNumWithoutOtherType(position);
		return menuSubPosition > 3;
	}

	/*用来判断position是否为最后一个条目*/
	boolean isLastPosition(int position) {
		return position == getItemCount() - 1;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// The attached list must use a GridLayoutManager, or this cast throws. A missing layout
		// manager leaves span sizes at their defaults.
		GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
		if (layoutManager == null) return;
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			/*“便民生活”子项占一格，其余项占满一行*/
			@Override
			public int getSpanSize(int position) {
				int type = getItemViewType(position);
				// Menu cells take one span and every other row takes four, so four cells fit per
				// row when the grid has four spans.
				return type == 2 ? 1 : 4;
			}
		});
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		switch (type) {
			case 0:
				CardViewHolder cardViewHolder = (CardViewHolder) holder;
				// The default card is looked up again on every bind, so cardId always matches the
				// picture last shown.
				cardId = DataAccess.getDefaultCardID();
				String cardPic = DataAccess.getCardPic(cardId);
				Bitmap bitmap = decodeCardBitmap(cardPic);
				// If the picture cannot be decoded, the view keeps its previous size and image.
				if (bitmap == null) break;
				ViewGroup.LayoutParams layoutParams = cardViewHolder.cardView.getLayoutParams();
				layoutParams.height = (int) getScaledHeight(bitmap.getWidth(), bitmap.getHeight());
				cardViewHolder.cardView.setLayoutParams(layoutParams);
				cardViewHolder.cardView.setImageBitmap(bitmap);
				break;
			case 1: {
				GroupViewHolder groupHolder = (GroupViewHolder) holder;
				groupHolder.nameView.setText(R.string.convenient_life);
				// The position tag lets GroupViewHolder.onClick tell the two headers apart, since
				// both use the same holder class.
				groupHolder.groupView.setTag(position);
				break;
			}
			case 2:
				LifeViewHolder childHolder = (LifeViewHolder) holder;
				int num = getNumWithoutOtherType(position);
				childHolder.nameView.setText((String) items.get(num).get("TypeName"));
				Object icon = items.get(num).get("Icon");
				// A missing icon falls back to resource 0.
				int iconRes = icon == null ? 0 : (Integer) icon;
				childHolder.iconView.setImageResource(iconRes);
				// The tag is the index into items, not the adapter position.
				childHolder.itemView.setTag(num);
				break;
			case 3: {
				GroupViewHolder infoViewHolder = (GroupViewHolder) holder;
				infoViewHolder.nameView.setText(R.string.latest_news);
				infoViewHolder.groupView.setTag(position);
				// Only the news header shows the "more" view; the convenient-life header keeps the
				// layout's own setting.
				infoViewHolder.moreView.setVisibility(View.VISIBLE);
				break;
			}
			case 4:
				// For example, with 5 menu cells, position 8 gives 8 − 2 − 5 − 1 = 0, the first
				// message.
				int infoNum = getNumWithoutOtherType(position) - items.size() - 1;
				HashMap<String, String> item = messages.get(infoNum);
				MessageViewHolder infoHolder = (MessageViewHolder) holder;
				infoHolder.titleView.setText(item.get("Title"));
				infoHolder.itemView.setTag(infoNum);
				String optTime = item.get("OptTime");
				if (optTime == null) {
					infoHolder.timeView.setText("");
					break;
				}
				// Shows only the text before the first space; a time with no space is shown whole.
				String[] strings = optTime.split(" ");
				String time = strings[0];
				infoHolder.timeView.setText(time);
				break;
		}
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The default branch builds message rows for type 4 and for any unexpected type.
		RecyclerView.ViewHolder viewHolder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (viewType) {
			case 0: {
				View cardView = inflater.inflate(R.layout.main_card_area, parent, false);
				viewHolder = new CardViewHolder(cardView);
				break;
			}
			case 1:
			case 3: {
				View groupView = inflater.inflate(R.layout.main_group, parent, false);
				viewHolder = new GroupViewHolder(groupView);
				break;
			}
			case 2: {
				View childView = inflater.inflate(R.layout.main_life_child, parent, false);
				viewHolder = new LifeViewHolder(childView);
				break;
			}
			default: {
				View infoView = inflater.inflate(R.layout.main_message_child, parent, false);
				viewHolder = new MessageViewHolder(infoView);
				break;
			}
		}
		return viewHolder;
	}

	private class CardViewHolder
			extends RecyclerView.ViewHolder
			implements View.OnClickListener
	{
		private ImageView cardView;

		private CardViewHolder(@NonNull View itemView) {
			super(itemView);
			cardView = itemView.findViewById(R.id.main_card_area_card);
			TextView rechargeView = itemView.findViewById(R.id.main_card_area_recharge);
			TextView transferView = itemView.findViewById(R.id.main_card_area_transfer);
			TextView balanceView = itemView.findViewById(R.id.main_card_area_balance);
			TextView moreView = itemView.findViewById(R.id.main_card_area_more);
			rechargeView.setOnClickListener(this);
			transferView.setOnClickListener(this);
			balanceView.setOnClickListener(this);
			moreView.setOnClickListener(this);
			cardView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int source;
			// Maps the clicked area to a numeric source code for startWithEpId. The card image and
			// "more" share code 7, and unknown views do nothing.
			switch (v.getId()) {
				case R.id.main_card_area_balance:
					source = 1;
					break;
				case R.id.main_card_area_recharge:
					source = 2;
					break;
				case R.id.main_card_area_transfer:
					source = 6;
					break;
				case R.id.main_card_area_card:
				case R.id.main_card_area_more:
					source = 7;
					break;
				default:
					return;
			}
			menuHandler.startWithEpId(source, cardId);
		}
	}

	private class LifeViewHolder
			extends RecyclerView.ViewHolder
			implements View.OnClickListener
	{
		private ImageView iconView;
		private TextView nameView;

		private LifeViewHolder(@NonNull View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.main_life_child_icon);
			nameView = itemView.findViewById(R.id.main_life_child_name);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int num = (int) v.getTag();
			Intent intent = null;
			// Switches on the original menu index rather than the grid position, so cells hidden
			// by loadItems don't shift which action a cell runs.
			switch ((int) items.get(num).get("IDNo")) {
				case 0:
					intent = new Intent(context, CardPackage.class);
					break;
				case 1:
					menuHandler.checkAndStart(ServiceMenuHandler.LOST_CODE);
					return;
				case 2:
					menuHandler.checkAndStart(ServiceMenuHandler.PICK_CARD_CODE);
					return;
				case 3:
					intent = new Intent(context, Advice.class);
					break;
				case 4:
					menuHandler.checkAndStart(8);
					return;
				case 5:
					menuHandler.checkAndStart(waterType);
					return;
				case 6:
					helper.openH5InThread(cardId, "finance");
					return;
				default:
					return;
			}
			// Only the card-package and advice cases reach this line; every other case has already
			// returned.
			context.startActivity(intent);
		}
	}

	private class MessageViewHolder
			extends RecyclerView.ViewHolder
			implements View.OnClickListener
	{
		private TextView titleView;
		private TextView timeView;

		private MessageViewHolder(@NonNull View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.main_message_child_title);
			timeView = itemView.findViewById(R.id.main_message_child_time);
			itemView.setOnClickListener(this);
		}

		private void openDetail(int position) {
			Intent intent = new Intent(context, MessageDetail.class);
			Bundle bundle = new Bundle();
			HashMap<String, String> item = messages.get(position);
			Set<String> keys = item.keySet();
			for (String key : keys)
				bundle.putString(key, item.get(key));
			intent.putExtras(bundle);
			String hasAffix = item.get("HasAffix");
			if (hasAffix != null)
				intent.putExtra("HasAffix", Integer.parseInt(hasAffix));
			intent.putExtra("NewsNum", item.get("NewsNum"));
			context.startActivity(intent);
		}

		@Override
		public void onClick(View v) {
			// The tag is the message index set in onBindViewHolder.
			int position = (int) v.getTag();
			openDetail(position);
		}
	}

	private class GroupViewHolder
			extends RecyclerView.ViewHolder
			implements View.OnClickListener
	{
		private View groupView;
		private TextView nameView;
		private TextView moreView;

		private GroupViewHolder(@NonNull View itemView) {
			super(itemView);
			groupView = itemView;
			nameView = itemView.findViewById(R.id.main_group_name);
			moreView = itemView.findViewById(R.id.main_group_more);
			groupView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			// Only the news header responds, by opening the full message list; clicks on the
			// convenient-life header are ignored.
			int type = HomeAdapter.this.getItemViewType(position);
			//把分组当作按钮来使用，主要是为了“最新信息”这个分组底下多了一个“更多”按钮
			if (type == 3) {
				Intent intent = new Intent(context, Messages.class);
				context.startActivity(intent);
			}
		}
	}
}
