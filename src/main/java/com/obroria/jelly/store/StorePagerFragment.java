/*
 * Builds the store screen as a swipeable pager of cards, with one StoreCardFragment per product
 * category, and opens it on the card a caller asked for. newInstance stores the requested page key
 * in the arguments, and onCreate copies it into mPageToOpen. onCreateView then queries
 * Jelly.storeManager() for each category in a fixed order and adds a card only when that category
 * has items. A running index records where each card lands, so the requested key can be matched to
 * a position. When the user is subscribed, the credits card is the only one that can be added.
 */
package com.obroria.jelly.store;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.util.fragments.FragmentsContainerFragment;
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer;

import me.relex.circleindicator.CircleIndicator;

public class StorePagerFragment extends FragmentsContainerFragment implements ContentFragmentSwitcher.menuIdFragment {
    /**
     * Argument key for the card to show first. Its value is compared with each card's products
     * string, such as "credits" or "products_ghost_mode"; the player card is matched by "player".
     */
    private static final String OPEN_IN_PAGE = "open-in-page";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Null when the fragment was created without arguments or without the key. Every comparison
     * below calls equals on a literal, so null simply matches no card and the pager opens on its
     * first card.
     */
    private String mPageToOpen;
    private String mParam2;

    ViewPager mPager;
    StoreCardsAdapter mAdapter;

    /**
     * param1 is the page key; pass a card's products string, for example "products_email", to open
     * on that card.
     */
    public static StorePagerFragment newInstance(String param1) {
        StorePagerFragment fragment = new StorePagerFragment();
        Bundle args = new Bundle();
        args.putString(OPEN_IN_PAGE, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so any state has to
     * travel in the arguments Bundle, as newInstance does.
     */
    public StorePagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPageToOpen = getArguments().getString(OPEN_IN_PAGE);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_store_pager, container, false);
        mPager = (ViewPager) root.findViewById(R.id.store_pager);
        mPager.setBackgroundColor(Color.BLACK);
        // The transformer is given the id R.id.image of a view inside each page. Passing false to
        // setPageTransformer keeps the normal drawing order of pages.
        ParallaxPagerTransformer pt = new ParallaxPagerTransformer(R.id.image);
        pt.setBorder(10);
        mPager.setPageTransformer(false, pt);

        // p is the position to open on. It stays 0, the first card, unless a later block matches
        // mPageToOpen.
        int p = 0;

        mAdapter = new StoreCardsAdapter(getActivity().getSupportFragmentManager());
        mAdapter.setPager(mPager);

        // nextPosition is the index the next added card will get. Each block reads it for p before
        // incrementing it.
        int nextPosition = 0;

        Boolean isSubscribed = false;

        // Subscribers get setPlayer(0) and skip every category block below except credits, which
        // has no subscription check.
        if (Jelly.storeManager().isSubscribed()) {
            isSubscribed = true;
            p = 0;
            mAdapter.setPlayer(nextPosition);
        }

        // The player card can only ever be added first, at index 0, so its p assignment leaves p
        // at 0. A mPageToOpen of "player-preview" changes only the products string handed to the
        // card, not the position.
        if (Jelly.storeManager().getPlayerItems().size() > 0 && !isSubscribed) {
            Bundle b = new Bundle();
            b.putInt("image", R.drawable.bg_store_player);
            b.putInt("icon", R.drawable.store_ico_bow);
            b.putString("name", getActivity().getString(R.string.store_premium_name));
            b.putString("button", getActivity().getString(R.string.back));
            b.putString("text", getActivity().getString(R.string.store_premium_description));
            if ("player-preview".equals(mPageToOpen)) {
                b.putString("products", "player-preview");
            } else {
                b.putString("products", "player");
            }

            StoreCardFragment storeCardFragment = new StoreCardFragment();
            storeCardFragment.setArguments(b);
            mAdapter.add(storeCardFragment);

            if ("player".equals(mPageToOpen)) {
                p = nextPosition;
            }

            // setPlayer receives the player card's position, which is always 0 here, the same as
            // in the subscribed case.
            mAdapter.setPlayer(nextPosition);
            nextPosition++;
        }

        // Each category block follows the same pattern. The card's arguments carry image and icon
        // drawables, name, button and text strings, and a products key, and that key is also the
        // value mPageToOpen must equal for this card to open first.
        if (Jelly.storeManager().getVideoCallStoreItems().size() > 0 && !isSubscribed) {
            Bundle b = new Bundle();

            b.putInt("image", R.drawable.bg_store_vide_call);
            b.putInt("icon", R.drawable.store_ico_video);
            b.putString("name", getActivity().getString(R.string.store_video_call_name));
            b.putString("button", getActivity().getString(R.string.store_video_call_button));
            b.putString("text", getActivity().getString(R.string.store_video_call_description));
            b.putString("products", "products_video_call");

            StoreCardFragment storeCardFragment = new StoreCardFragment();
            storeCardFragment.setArguments(b);
            mAdapter.add(storeCardFragment);

            if ("products_video_call".equals(mPageToOpen)) {
                p = nextPosition;
            }
            nextPosition++;
        }

        if (Jelly.storeManager().getDirectMessageStoreItems().size() > 0 && !isSubscribed) {
            Bundle b = new Bundle();

            b.putInt("image", R.drawable.bg_store_direct);
            b.putInt("icon", R.drawable.store_ico_direct);
            b.putString("name", getActivity().getString(R.string.store_direct_message_name));
            b.putString("button", getActivity().getString(R.string.store_direct_message_button));
            b.putString("text", getActivity().getString(R.string.store_direct_message_description));
            b.putString("products", "product_direct_message");

            StoreCardFragment storeCardFragment = new StoreCardFragment();
            storeCardFragment.setArguments(b);
            mAdapter.add(storeCardFragment);

            // Example: with no player items, video call and direct message items present, and
            // mPageToOpen "product_direct_message", the video card takes 0 and this card takes 1,
            // so p ends as 1.
            if ("product_direct_message".equals(mPageToOpen)) {
                p = nextPosition;
            }
            nextPosition++;
        }

        if (Jelly.storeManager().getGhostStoreItems().size() > 0 && !isSubscribed) {
            Bundle b = new Bundle();

            b.putInt("image", R.drawable.bg_store_ghost);
            b.putInt("icon", R.drawable.store_ico_ghost);
            b.putString("name", getActivity().getString(R.string.store_ghost_name));
            b.putString("button", getActivity().getString(R.string.store_ghost_button));
            b.putString("text", getActivity().getString(R.string.store_ghost_description));
            b.putString("products", "products_ghost_mode");

            StoreCardFragment storeCardFragment = new StoreCardFragment();
            storeCardFragment.setArguments(b);
            mAdapter.add(storeCardFragment);

            if ("products_ghost_mode".equals(mPageToOpen)) {
                p = nextPosition;
            }
            nextPosition++;
        }

        if (Jelly.storeManager().getBubbleStoreItems().size() > 0 && !isSubscribed) {
            Bundle b = new Bundle();

            b.putInt("image", R.drawable.bg_store_bubble);
            b.putInt("icon", R.drawable.store_ico_msg);
            b.putString("name", getActivity().getString(R.string.store_bubble_color_name));
            b.putString("button", getActivity().getString(R.string.store_bubble_color_button));
            b.putString("text", getActivity().getString(R.string.store_bubble_color_description));
            b.putString("products", "products_bubble_color");

            StoreCardFragment storeCardFragment = new StoreCardFragment();
            storeCardFragment.setArguments(b);
            mAdapter.add(storeCardFragment);

            if ("products_bubble_color".equals(mPageToOpen)) {
                p = nextPosition;
            }
            nextPosition++;
        }

        if (Jelly.storeManager().getEmailStoreItems().size() > 0 && !isSubscribed) {
            Bundle b = new Bundle();

            b.putInt("image", R.drawable.bg_store_card);
            // The email card reuses the direct message icon.
            b.putInt("icon", R.drawable.store_ico_direct);
            b.putString("name", getActivity().getString(R.string.store_email_name));
            b.putString("button", getActivity().getString(R.string.store_email_button));
            b.putString("text", getActivity().getString(R.string.store_email_description));

            b.putString("products", "products_email");

            StoreCardFragment storeCardFragment = new StoreCardFragment();
            storeCardFragment.setArguments(b);
            mAdapter.add(storeCardFragment);

            if ("products_email".equals(mPageToOpen)) {
                p = nextPosition;
            }
            nextPosition++;
        }

        if (Jelly.storeManager().getTileStoreItems().size() > 0 && !isSubscribed) {
            Bundle b = new Bundle();

            b.putInt("image", R.drawable.bg_store_tile);
            b.putInt("icon", R.drawable.store_ico_online);
            b.putString("name", getActivity().getString(R.string.store_jumbo_online_name));
            b.putString("button", getActivity().getString(R.string.store_jumbo_online_button));
            b.putString("text", getActivity().getString(R.string.store_jumbo_online_description));

            b.putString("products", "products_jumbo_tile");

            StoreCardFragment storeCardFragment = new StoreCardFragment();
            storeCardFragment.setArguments(b);
            mAdapter.add(storeCardFragment);

            if ("products_jumbo_tile".equals(mPageToOpen)) {
                p = nextPosition;
            }
            nextPosition++;
        }

        // Credits is added even for subscribers, and for them it is the only possible card, at
        // index 0. Its button text reuses the jumbo online string.
        if (Jelly.storeManager().getStoreItems().size() > 0) {
            Bundle b = new Bundle();

            b.putInt("image", R.drawable.bg_store_video_message);
            b.putInt("icon", R.drawable.go_premium_credits_ico);
            b.putString("name", getActivity().getString(R.string.store_credits));
            b.putString("button", getActivity().getString(R.string.store_jumbo_online_button));
            b.putString("text", getActivity().getString(R.string.store_credits_description));

            b.putString("products", "credits");

            StoreCardFragment storeCardFragment = new StoreCardFragment();
            storeCardFragment.setArguments(b);
            mAdapter.add(storeCardFragment);

            if ("credits".equals(mPageToOpen)) {
                p = nextPosition;
            }
            nextPosition++;
        }

        // The adapter is attached only after every card is added, so the pager reads the full card
        // count at once.
        mPager.setAdapter(mAdapter);
        // Position 0 is already current after setAdapter, so only a later card needs
        // setCurrentItem, which scrolls to it smoothly.
        if (p != 0) {
            mPager.setCurrentItem(p, true);
        }

        // The dot indicator is bound once the pager already has its adapter and current item.
        CircleIndicator indicator = (CircleIndicator) root.findViewById(R.id.page_indicator);
        indicator.setViewPager(mPager);

        return root;
    }

    /**
     * Returns the fixed id required by ContentFragmentSwitcher.menuIdFragment.
     */
    @Override
    public String getMenuId() {
        return "store-menu";
    }
}
