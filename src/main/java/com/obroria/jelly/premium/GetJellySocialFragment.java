package com.obroria.jelly.premium;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;

/**
 * Shown to a user who did not subscribe: offers the free social app instead, opening its store
 * page (the same page the "offer_jelly_social" reminder opens).
 */
public class GetJellySocialFragment extends Fragment {

    private static final String JELLY_SOCIAL_URL = "https://play.google.com/store/apps/details?id=com.obroria.jelly&referrer=utm_source%3Djelly_plus%26utm_medium%3Dalarm_notification%26utm_term%3Dpremium_negative%26utm_campaign%3Djellyplus";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.get_jelly_social_fragment, container, false);
        view.findViewById(R.id.get_jelly_social_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JELLY_SOCIAL_URL)));
            }
        });
        return view;
    }
}
