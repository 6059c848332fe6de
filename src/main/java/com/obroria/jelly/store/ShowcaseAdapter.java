/*
 * Binds a list of ShowcaseProduct into product_showcase_row rows of a RecyclerView. The name is
 * always shown, and the text only when it is non-empty. The icon and image are shown only when
 * their resource ids are non-zero. Each ProductViewHolder looks up its four child views once, when
 * its row is inflated.
 */
package com.obroria.jelly.store;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;

import java.util.List;

public class ShowcaseAdapter extends RecyclerView.Adapter<ShowcaseAdapter.ProductViewHolder> {

    /**
     * Held as given, not copied; getItemCount reads its size each time, so changes need the
     * matching notify call.
     */
    private List<ShowcaseProduct> contactList;

    public ShowcaseAdapter(List<ShowcaseProduct> contactList) {
        this.contactList = contactList;
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int i) {
        ShowcaseProduct showcaseProduct = contactList.get(i);
        holder.vName.setText(showcaseProduct.getName());

        // getText() must not be null here, or isEmpty throws.
        if (showcaseProduct.getText().isEmpty()) {
            // Both branches set visibility because a recycled holder keeps the state from its
            // previous binding.
            holder.vSurname.setVisibility(View.GONE);
        } else {
            holder.vSurname.setVisibility(View.VISIBLE);
            holder.vSurname.setText(showcaseProduct.getText());
        }

        // 0 means no resource: it is the default of an unset int field and never a valid resource
        // id.
        if (showcaseProduct.getIcon() != 0) {
            holder.vIcon.setImageResource(showcaseProduct.getIcon());
            holder.vIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vIcon.setVisibility(View.GONE);
        }

        if (showcaseProduct.getImage() != 0) {
            holder.vLogo.setImageResource(showcaseProduct.getImage());
            holder.vLogo.setVisibility(View.VISIBLE);
        } else {
            holder.vLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.product_showcase_row, viewGroup, false);

        return new ProductViewHolder(itemView);
    }

    /**
     * Field names are used as they stand: vSurname holds the showcase text and vLogo the product
     * image.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        protected TextView vName;
        protected TextView vSurname;
        protected ImageView vIcon;
        protected ImageView vLogo;

        public ProductViewHolder(View v) {
            super(v);
            vName = (TextView) v.findViewById(R.id.showcase_name);
            vSurname = (TextView)  v.findViewById(R.id.showcase_text);
            vIcon = (ImageView) v.findViewById(R.id.showcase_icon);
            vLogo = (ImageView)  v.findViewById(R.id.showcase_logo);
        }
    }
}
