/*
 * Shows a list of strings in a RecyclerView with one entry marked as selected. The selected row
 * shows its check view in blue text, and the others hide it and use gray. A row whose text is
 * exactly "CYCLE" also gets a 100x100 image on its right, one image when selected and another when
 * not. Clicks report the row's adapter position to the listener passed in. The adapter never
 * changes selectedIndex itself, so moving the mark is up to the caller.
 */
package com.gartalin.bletest.panel;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartalin.bletest.R;

import java.util.List;

public  class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.MyViewHolder> {
    interface OnItemClickListener {
        void onClick(int index);
    }

    private List<String> datas;
    /**
     * Compared with the bound position; a value outside 0..size-1 leaves every row unmarked.
     */
    private int selectedIndex = 0;
    private OnItemClickListener onItemClickListener;

    public SelectorAdapter(List<String> datas, int selectedIndex, OnItemClickListener onItemClickListener) {
        this.datas = datas;
        this.selectedIndex = selectedIndex;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selector, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String string = datas.get(position);
        holder.itemText.setText(string);
        // Drawables are cleared first because holders are recycled; otherwise a row reused from a
        // "CYCLE" item would keep its image.
        holder.itemText.setCompoundDrawables(null, null, null, null);
        if (position == selectedIndex) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.itemText.setTextColor(Color.BLUE);
            if(string.equals("CYCLE")){
                Log.e("xin","onBindViewHolder: "+string);
                Drawable right = ContextCompat.getDrawable(holder.itemText.getContext(), R.mipmap.falme11);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set explicitly.
                right.setBounds(0, 0,100,100);
                holder.itemText.setCompoundDrawables(null,null,right,null);
            }
        } else {
            holder.checkView.setVisibility(View.INVISIBLE);
            holder.itemText.setTextColor(Color.GRAY);
            if(string.equals("CYCLE")){
                Drawable right = ContextCompat.getDrawable(holder.itemText.getContext(), R.mipmap.flame222);
                right.setBounds(0, 0,100,100);
                holder.itemText.setCompoundDrawables(null,null,right,null);
            }

        }

    }

    @Override
    public int getItemCount() {
        return  datas.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemText;
        View checkView;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.item_text);
            checkView = itemView.findViewById(R.id.item_check);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is
                        // being removed or before layout, and the listener receives that value
                        // unchanged.
                        onItemClickListener.onClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
