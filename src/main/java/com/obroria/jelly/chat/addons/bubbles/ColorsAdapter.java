/*
 * Shows a list of Color entries as buttons in a RecyclerView and keeps one selection, tracked by
 * color id. Binding clears each cell, paints the cell whose id matches selectedId gray and
 * remembers it in lastSelected. A tap clears the last remembered cell, moves the gray highlight to
 * the tapped cell, records its id and hands the Color to the ColorSelector. ChangeBubbleItem uses
 * it as that selector.
 */
package com.obroria.jelly.chat.addons.bubbles;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obroria.jelly.R;

import java.util.List;

public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ColorViewHolder> {

    public interface ColorSelector{
        public void OnColorSelected(Color selectedColor);
    }

    private List<Color> colors;
    private Activity activity;
    /**
     * Zero matches no pager entry, so a fresh adapter starts with no highlighted cell.
     */
    private int selectedId = 0;
    /**
     * A view reference, not a position: a tap un-highlights only this one view, and it is updated
     * both on bind and on tap.
     */
    private View lastSelected = null;
    private ColorSelector listener;

    ColorsAdapter(List<Color> colors, Activity activity, int selectedId, ColorSelector listener){
        this.colors = colors;
        this.selectedId = selectedId;
        this.listener = listener;
    }

    ColorsAdapter(List<Color> colors, Activity activity, ColorSelector listener){
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_color, viewGroup, false);
        return new ColorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder personViewHolder, final int position) {
        // Cleared first because recycled item views may still carry the gray highlight of an
        // earlier position.
        personViewHolder.itemView.setBackgroundResource(android.R.color.transparent);
        if(colors.get(position).id == selectedId){
            personViewHolder.itemView.setBackgroundResource(R.color.jelly_gray);
            lastSelected = personViewHolder.itemView;
        }
        personViewHolder.colorName.setTextColor(colors.get(position).textHex);
        // The button's background is the entry's iconRightID drawable, with its text drawn in
        // textHex.
        personViewHolder.colorName.setBackgroundResource(colors.get(position).iconRightID);
        // position is captured at bind time, so the listener reports the entry that was bound to
        // this view.
        personViewHolder.colorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(lastSelected != null){
                    lastSelected.setBackgroundResource(android.R.color.transparent);
                }
                lastSelected = personViewHolder.itemView;
                selectedId = colors.get(position).id;
                personViewHolder.itemView.setBackgroundResource(R.color.jelly_gray);
                if(listener != null) {
                    listener.OnColorSelected(colors.get(position));
                }
            }
        });
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder{

        Button colorName;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorName = (Button) itemView.findViewById(R.id.txt_color);
        }
    }
}
