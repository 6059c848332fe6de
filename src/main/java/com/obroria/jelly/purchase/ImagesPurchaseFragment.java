/*
 * Shows one promo page, using its index argument to pick both the layout and the drawable from the
 * shuffled list supplied by the pager adapter.
 */
package com.obroria.jelly.purchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obroria.jelly.R;

public class ImagesPurchaseFragment extends Fragment {

    /**
     * Nine identical entries; the pager's page count comes from this length, so it must not exceed
     * the drawable list size.
     */
    public static int[] layouts = {R.layout.first_purchase_image,R.layout.first_purchase_image,R.layout.first_purchase_image,R.layout.first_purchase_image,R.layout.first_purchase_image,R.layout.first_purchase_image,R.layout.first_purchase_image,R.layout.first_purchase_image,R.layout.first_purchase_image
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(layouts[getArguments().getInt("index")], container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = (ImageView)view.findViewById(R.id.purchase_image);
        // The index selects from the same shuffled list the parent fragment uses, so this page
        // shows the image whose campaign is recorded.
        int index = getArguments().getInt("index");
        int drawable = getArguments().getIntegerArrayList("drawableList").get(index);
        imageView.setImageResource(drawable);


    }
}
