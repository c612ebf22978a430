/*
 * Builds the home screen list as one RecyclerView: a card picture row at position 0, a function
 * header at 1, one cell per entry of funIcons, then a message header and at most five message rows
 * from the list given to the constructor. getItemViewType derives each row's type from its
 * position alone, and onBindViewHolder, getItemCount and the holders' click handlers all rely on
 * that same fixed layout. Binding the card row stores the default card id in epID, which the card
 * and authority click handlers read later. Clicks either go through ServiceMenuHandler or start
 * another activity with the card id or message fields as extras.
 */
package com.lanmenix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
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
import com.lanmenix.scp50.CardAuthority;
import com.lanmenix.scp50.CardDetail;
import com.lanmenix.scp50.MessageDetail;
import com.lanmenix.scp50.Messages;
import com.lanmenix.scp50.R;
import com.lanmenix.util.ServiceMenuHandler;
import com.lanmenix.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MainPageAdapter extends RecyclerView.Adapter
{
    /**
     * TYPE_CARD and TYPE_FUNCTION_GROUP equal their fixed positions 0 and 1, and getItemViewType
     * relies on that by returning those positions unchanged.
     */
    static final int TYPE_CARD = 0;
    static final int TYPE_FUNCTION_GROUP = 1;
    static final int TYPE_FUNCTION_CHILD = 2;
    static final int TYPE_MESSAGE_GROUP = 3;
    static final int TYPE_MESSAGE_CHILD = 4;
    /**
     * These are indexes into funNames and funIcons and the tag stored on each function cell, so
     * FunctionChildHolder.onClick only works while setData keeps the same order.
     */
    private static final int POSITION_FUN_CARD_LOST = 0;
    private static final int POSITION_FUN_CARD_PICK = 1;
    private static final int POSITION_FUN_CARD_ADVICE = 2;
    private static final int POSITION_FUN_CARD_AUTHORITY = 3;
    /**
     * Each map is one message, read by the keys "Title" and "OptTime" and copied whole into
     * MessageDetail; only the first five entries are listed.
     */
    private ArrayList<HashMap<String, String>> messages;
    private String[] funNames;
    private int[] funIcons;
    /**
     * Set from DataAccess.getDefaultCardID each time the card row binds, so click handlers read
     * the value from the last bind and see null before the card row has been bound.
     */
    private String epID;
    private Context context;
    private ServiceMenuHandler menuHandler;

    public MainPageAdapter(Activity activity, ArrayList<HashMap<String, String>> data)
    {
        context = activity;
        messages = data;
        menuHandler = new ServiceMenuHandler(activity);
        // setData must run inside the constructor because getItemCount and getItemViewType read
        // funIcons.length.
        setData();
    }

    private void setData()
    {
        // The four names line up by index with funIcons and with the POSITION_FUN constants.
        funNames = new String[] {context.getString(R.string.lost_card),
                context.getString(R.string.pick_card),
                context.getString(R.string.advice),
                "应用权限"};
        funIcons = new int[] {R.drawable.main_lost, R.drawable.main_pick_card,
                R.drawable.main_advice, R.drawable.main_authority};
    }

    /**
     * Function cells start at position 2, so with four icons the last one is position 5: (5 - 2)
     * == 4 - 1.
     */
    boolean isLastFunItem(int position)
    {
        return (position - 2) == (funIcons.length - 1);
    }

    /**
     * With the current four icons the first test is always true, so every function cell counts as
     * part of the last line; the position test applies only when there are more than four icons.
     */
    boolean isLastFunLine(int position)
    {
        return (funIcons.length <= 4) || ((position - 2) > 3);
    }

    boolean isLastItem(int position)
    {
        // The decoration uses this to leave out the divider under the final row.
        return position == getItemCount() - 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType)
    {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // Both group types share one layout and GroupHolder, and TYPE_MESSAGE_CHILD is handled by
        // the default branch.
        switch (viewType)
        {
            case TYPE_CARD:
                view = inflater.inflate(R.layout.main_card_area, parent, false);
                holder = new CardHolder(view);
                break;
            case TYPE_FUNCTION_GROUP:
            case TYPE_MESSAGE_GROUP:
                view = inflater.inflate(R.layout.main_group, parent, false);
                holder = new GroupHolder(view);
                break;
            case TYPE_FUNCTION_CHILD:
                view = inflater.inflate(R.layout.main_life_child, parent, false);
                holder = new FunctionChildHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.main_message_child, parent, false);
                holder = new MessageChildHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position)
    {
        int type = getItemViewType(position);
        switch (type)
        {
            case TYPE_CARD:
                CardHolder cardHolder = (CardHolder) holder;
                // The default card id is read again on every card bind; its stored picture,
                // possibly empty, is decoded next.
                epID = DataAccess.getDefaultCardID();
                String params = DataAccess.getCardPic(epID);
                Bitmap bmp_card = getMainCardImage(params);
                // When decoding fails, the row keeps the image and height it already had.
                if (bmp_card == null) return;
                ViewGroup.LayoutParams param = cardHolder.cardSurface.getLayoutParams();
                // The height is scaled so the picture fills the available width and keeps its
                // aspect ratio.
                param.height = (int) getImageHeight((float) bmp_card.getWidth(),
                        (float) bmp_card.getHeight());
                cardHolder.cardSurface.setLayoutParams(param);
                cardHolder.cardSurface.setImageBitmap(bmp_card);
                break;
            case TYPE_FUNCTION_GROUP:
                GroupHolder groupHolderFun = (GroupHolder) holder;
                groupHolderFun.name.setText(R.string.convenient_life);
                // The tag holds the adapter position so GroupHolder.onClick can tell the message
                // header from the function header.
                groupHolderFun.parent.setTag(position);
                break;
            case TYPE_MESSAGE_GROUP:
                GroupHolder groupHolderMes = (GroupHolder) holder;
                groupHolderMes.name.setText("校园卡通知");
                groupHolderMes.parent.setTag(position);
                groupHolderMes.more.setVisibility(View.VISIBLE);
                break;
            case TYPE_FUNCTION_CHILD:
                // Position 2 maps to index 0 (lost card) and position 5 to index 3 (authority).
                int funPosition = position - 2;
                FunctionChildHolder funHolder = (FunctionChildHolder) holder;
                funHolder.name.setText(funNames[funPosition]);
                funHolder.icon.setImageResource(funIcons[funPosition]);
                funHolder.itemView.setTag(funPosition);
                break;
            case TYPE_MESSAGE_CHILD:
                // Message rows follow the card, the function header, four function cells and the
                // message header, so 3 + 4 = 7: position 7 reads messages.get(0) and position 11
                // reads the fifth message.
                int position_fix = position - 3 - funIcons.length;
                HashMap<String, String> m = messages.get(position_fix);
                MessageChildHolder childHolder = (MessageChildHolder) holder;
                childHolder.title.setText(m.get("Title"));
                // Only the text before the first space of OptTime is shown, and a value with no
                // space is shown whole; a missing OptTime key throws NullPointerException.
                String[] temp = m.get("OptTime").split(" ");
                childHolder.time.setText(temp[0]);
                // The tag is the message index, not the adapter position, so showDetail can use it
                // directly.
                childHolder.itemView.setTag(position_fix);
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        // The count is the card row, the function header and one cell per function. With 3
        // messages the total is 6 + 3 + 1 = 10, and with 8 messages it is 6 + 5 + 1 = 12. A null
        // or empty list adds no message header.
        int num = funIcons.length + 2;
        // at most 5 messages are shown, plus their group header
        if (messages != null && messages.size() != 0)
        {
            if (messages.size() > 5) num +=
                    (5 + 1);
            else
                num += (messages.size() + 1);
        }
        return num;
    }

    @Override
    public int getItemViewType(int position)
    {
        // With four functions, positions 2 to 5 are function cells, 6 is the message header and 7
        // onward are message rows.
        if (position < 2)
            return position;
        else if (position < funIcons.length + 2)
            return TYPE_FUNCTION_CHILD;
        else if (position == funIcons.length + 2)
            return TYPE_MESSAGE_GROUP;
        else
            return TYPE_MESSAGE_CHILD;
    }

    /**
     * Returns the display height of a bitmap stretched to the screen width minus 20dp on each
     * side. For example, if widthPixels is 1080 and dp2px returns 60, the target width is 960, and
     * an 800 by 400 bitmap scales by 1.2 to a height of 480.
     */
    private float getImageHeight(float width, float height)
    {
        //图片两侧各有20dp padding
        float screen_width =
                context.getResources().getDisplayMetrics().widthPixels - Utility
                        .dp2px(context, 20) * 2;
        float scale = screen_width / width;
        return height * scale;
    }

    private Bitmap getMainCardImage(String str)
    {
        //转码和截取image 
        InputStream in = null;
        BitmapRegionDecoder decoder = null;
        try
        {
            // A null or empty string falls back to the bundled raw card_detail image; any other
            // string is Base64 decoded into the card picture.
            if (str == null || str.equals(""))
                decoder = BitmapRegionDecoder.newInstance(in = context.getResources().openRawResource(R.raw.card_detail), true);
            else
                decoder = BitmapRegionDecoder.newInstance(in = new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)), true);
            // Only the top 13/21 of the picture is decoded, multiplying before dividing: a picture
            // 1050 px tall gives a region 650 px tall at full width.
            int height = decoder.getHeight();
            int width = decoder.getWidth();
            //只获取图片上部的图片
            return decoder.decodeRegion(new Rect(0, 0, width, (height * 13) / 21), null);
        }
        catch (IOException e)
        {
            // An IOException from opening or decoding returns null, and onBindViewHolder then
            // leaves the card row unchanged.
            e.printStackTrace();
            return null;
        }
        finally
        {
            // The finally block runs after decodeRegion has made its own bitmap, so recycling the
            // decoder and closing the stream here do not affect the returned image.
            if (decoder != null) decoder.recycle();
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }

    //定义一个新的 Holder 来管理当前卡片   
    private class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /**
         * The card picture is itself clickable and opens the same detail screen as the "more"
         * link.
         */
        private ImageView cardSurface;

        private CardHolder(@NonNull View itemView)
        {
            super(itemView);
            cardSurface = itemView.findViewById(R.id.main_card_area_card);
            TextView recharge = itemView.findViewById(R.id.main_card_area_recharge);
            TextView transfer = itemView.findViewById(R.id.main_card_area_transfer);
            TextView balance = itemView.findViewById(R.id.main_card_area_balance);
            TextView more = itemView.findViewById(R.id.main_card_area_more);
            recharge.setOnClickListener(this);
            transfer.setOnClickListener(this);
            balance.setOnClickListener(this);
            more.setOnClickListener(this);
            cardSurface.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.main_card_area_balance:
                    // Balance, recharge and transfer each call menuHandler.startWithEpId with the
                    // current epID; they differ only in the integer passed.
                    menuHandler.startWithEpId(1, epID);
                    break;
                case R.id.main_card_area_card:
                case R.id.main_card_area_more:
                    // The card image and "more" both open CardDetail with epID as the EPID extra.
                    Intent toDetail = new Intent(context, CardDetail.class);
                    toDetail.putExtra("EPID", epID);
                    context.startActivity(toDetail);
                    break;
                case R.id.main_card_area_recharge:
                    menuHandler.startWithEpId(2, epID);
                    break;
                case R.id.main_card_area_transfer:
                    menuHandler.startWithEpId(6,
                            epID);
                    break;
            }
        }
    }

    //定义一个新的 Holder 来管理所有的 Group分组
    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private View parent;
        private TextView name;
        private TextView more;

        private GroupHolder(@NonNull View itemView)
        {
            super(itemView);
            parent = itemView;
            name = itemView.findViewById(R.id.main_group_name);
            more = itemView.findViewById(R.id.main_group_more);
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The tag is the adapter position set during binding. Only the message header reacts,
            // by opening Messages, and a click on the function header does nothing.
            int position = (int) v.getTag();
            if (MainPageAdapter.this.getItemViewType(position) == TYPE_MESSAGE_GROUP)
            {
                Intent messagesIntent = new Intent(context, Messages.class);
                context.startActivity(messagesIntent);
            }
        }
    }

    //定义一个新的 Holder 来管理所有的 Function 子项
    private class FunctionChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView icon;
        private TextView name;

        private FunctionChildHolder(@NonNull View itemView)
        {
            super(itemView);
            icon = itemView.findViewById(R.id.main_life_child_icon);
            name = itemView.findViewById(R.id.main_life_child_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The tag is the function index set in onBindViewHolder.
            int funPosition = (int) v.getTag();
            switch (funPosition)
            {
                case POSITION_FUN_CARD_LOST:
                    // Lost card and pick card go through checkAndStart with ServiceMenuHandler
                    // codes, while the other two functions start their activities directly.
                    menuHandler.checkAndStart(ServiceMenuHandler.LOST_CODE);
                    break;
                case POSITION_FUN_CARD_PICK:
                    menuHandler.checkAndStart(ServiceMenuHandler.PICK_CARD_CODE);
                    break;
                case POSITION_FUN_CARD_ADVICE:
                    Intent adviceIntent = new Intent(context, Advice.class);
                    context.startActivity(adviceIntent);
                    break;
                case POSITION_FUN_CARD_AUTHORITY:
                    Intent authorityIntent = new Intent(context, CardAuthority.class);
                    // The authority screen gets epID as set by the most recent card bind.
                    authorityIntent.putExtra("EPID", epID);
                    context.startActivity(authorityIntent);
                    break;
            }
        }
    }

    //定义一个新的 Holder 来管理所有的 Message 子项
    private class MessageChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView title;
        private TextView time;

        private MessageChildHolder(@NonNull View itemView)
        {
            super(itemView);
            title = itemView.findViewById(R.id.main_message_child_title);
            time = itemView.findViewById(R.id.main_message_child_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The tag is the index into messages set during binding, not the adapter position.
            int position = (int) v.getTag();
            showDetail(position);
        }

        private void showDetail(int position)
        {
            Intent toDetail = new Intent(context, MessageDetail.class);
            Bundle bundle = new Bundle();
            // Every key of the message map is copied as a string extra, so MessageDetail receives
            // the same keys the list holds, and HasAffix is added afterwards as the int 0.
            HashMap<String, String> map = messages.get(position);
            Set<String> set = map.keySet();
            for (String str : set)
                bundle.putString(str, map.get(str));
            toDetail.putExtras(bundle);
            toDetail.putExtra("HasAffix", 0);
            context.startActivity(toDetail);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager must be a GridLayoutManager, or this cast throws ClassCastException;
        // when none is set yet, span sizes stay at their default.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (manager == null) return;
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position)
            {
                // Function cells take one span each and every other row takes four, so in a
                // four-span grid the four functions share one row and every other item fills a
                // whole row.
                return getItemViewType(position) == TYPE_FUNCTION_CHILD ? 1 : 4;
            }
        });
    }
}
