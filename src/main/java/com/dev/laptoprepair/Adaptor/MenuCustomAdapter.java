/*
 * Backs a ListView-style menu built from MenuDto items. getView reuses row views through a holder
 * stored as the view's tag, sets each row's label and icon, and can show a count badge on the
 * first two rows only. change restyles the visible rows after a click so that only one looks
 * selected. getView needs the inflater that only the three-argument constructor creates.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.MenuDto;

import java.util.List;

public class MenuCustomAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private int resourceId;
    private List<MenuDto> list;

    public MenuCustomAdapter(Context context, int resourceId,
                             List<MenuDto> list) {
        this.context = context;
        this.resourceId = resourceId;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    /**
     * This constructor leaves the inflater and list null, so getCount and getView only work with
     * the three-argument constructor.
     */
    public MenuCustomAdapter() {
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A row is inflated only when no recycled view is given; storing the holder as the tag
        // lets later calls skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, null);
            holder = new ViewHolder();
            holder.tvItemName = convertView
                    .findViewById(R.id.tv_menu_item_name);
            holder.tvNotification = convertView.findViewById(R.id.tv_menu_notification);

            holder.ivMenuItemImg=convertView.findViewById(R.id.iv_menu_item_img);
            holder.iv_menu=convertView.findViewById(R.id.iv_menu);
            holder.llMenu = convertView
                    .findViewById(R.id.ll_menu);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }


        MenuDto dto = list.get(position);

        holder.tvItemName.setText(dto.getMenuItemName());

        // getImage is used as a drawable resource id.
        holder.iv_menu.setImageResource(dto.getImage());

        // Row 0's badge shows getRequest and row 1's shows getMenuNotification; a badge appears
        // unless its value is null or "0", so "5" shows 5 and "0" hides it.
        if (position == 0) {

            if(dto.getRequest()!=null && !dto.getRequest().equals("0")) {
                holder.tvNotification.setVisibility(View.VISIBLE);

                holder.tvNotification.setText(dto.getRequest());
            }
            else {
                holder.tvNotification.setVisibility(View.GONE);
            }

        }
        else if (position == 1) {

            if(dto.getMenuNotification()!=null && !dto.getMenuNotification().equals("0")) {
                holder.tvNotification.setVisibility(View.VISIBLE);

                holder.tvNotification.setText(dto.getMenuNotification());
            }
            else {
                holder.tvNotification.setVisibility(View.GONE);
            }

        }
        else {
            // Every other row hides the badge explicitly, because a recycled view may come in with
            // a visible one.
            holder.tvNotification.setVisibility(View.GONE);
        }


        // The marker image is only ever made visible here; when isMenuImg is false it keeps
        // whatever visibility the layout or a recycled view already had.
        if (dto.isMenuImg())
            holder.ivMenuItemImg.setVisibility(View.VISIBLE);

        return convertView;
    }

    public class ViewHolder {
        LinearLayout llMenu;

         TextView tvItemName, tvNotification;
        ImageView ivMenuItemImg;
        ImageView  iv_menu;

    }

    /**
     * Restyles the rows on screen so that only position looks selected. getChildAt counts visible
     * children, so child i shows the row at the first visible position plus i.
     */
    public void change(AdapterView<?> parent, View viewClicked, int position) {

        // Each visible child ends in one of two styles: selected (the #70ffffff background, marker
        // image visible, bold label) or plain (transparent background, marker invisible, normal
        // label).
        for (int i = 0; i < parent.getChildCount(); i++) {

            TextView textView = parent.getChildAt(i).findViewById(
                    R.id.tv_menu_item_name);

            parent.getChildAt(i).findViewById(R.id.ll_menu)
                    .setBackgroundColor(Color.parseColor("#70ffffff"));
            parent.getChildAt(i).findViewById(R.id.iv_menu_item_img)
                    .setVisibility(View.VISIBLE);
            textView.setTypeface(Typeface.DEFAULT_BOLD);

            // With first visible position 4, child 2 shows row 6, and it is highlighted only when
            // position is 6; rows scrolled out of view are not touched here.
            if (parent.getFirstVisiblePosition() + i == position) {
                parent.getChildAt(i).findViewById(R.id.ll_menu)
                        .setBackgroundColor(Color.parseColor("#70ffffff"));
                parent.getChildAt(i).findViewById(R.id.iv_menu_item_img)
                        .setVisibility(View.VISIBLE);
                textView.setTypeface(Typeface.DEFAULT_BOLD);

            } else {
                parent.getChildAt(i).findViewById(R.id.ll_menu)
                        .setBackgroundColor(Color.TRANSPARENT);
                parent.getChildAt(i).findViewById(R.id.iv_menu_item_img)
                        .setVisibility(View.INVISIBLE);

                textView.setTypeface(Typeface.DEFAULT);
            }

        }

    }
}
