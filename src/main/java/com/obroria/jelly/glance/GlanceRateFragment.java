/*
 * Shows a prompt asking the user to rate the app, with one of four random images and a line of
 * usage stats, and decides through static preference checks when the prompt is due. The button
 * sends ratings above 3 stars, or any tap when no rating bar is found, to the store listing, and
 * sends lower ratings to the email suggestions screen. Rating the app sets a stored flag that
 * stops all later prompts. The friend count comes from an asynchronous relations query, so the
 * stats text is refreshed both when the view is built and when that query finishes.
 */
package com.obroria.jelly.glance;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.settings.items.SuggestionsSettingsItem;
import com.obroria.jelly.user.GetRelationsTask;
import com.obroria.jelly.user.User;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.util.Random;

import org.json.JSONArray;

public class GlanceRateFragment extends Fragment {
    public static final String LAST_RATE_FRAGMENT = "last_rate_fragment";
    public static final String HAS_RATED = "has_rated";
    public static final String RATE_FRAGMENT = "rate_fragment";


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private RatingBar bar;
    private TextView text;
    /**
     * Holds the number of "match" relations from the query started in onCreate; it stays 0 until
     * the query returns, and also when the query fails.
     */
    private int numberFriends = 0;
    final Random rnd = new Random();

    public static GlanceRateFragment newInstance(String param1, String param2) {
        GlanceRateFragment fragment = new GlanceRateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public GlanceRateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        //load relations match
        new GetRelationsTask("match", new AsyncTaskResult.Listener<JSONArray>() {
            @Override
            public void asyncTaskDone(AsyncTaskResult<JSONArray> result) {
                // Any failure, including a missing result, leaves the count at 0 so the text can
                // still be drawn; updateTexts then shows whichever value was set.
                try {
                    JSONArray ar = result.getResult();
                    numberFriends = ar.length();
                } catch (Exception e) {
                    e.printStackTrace();
                    numberFriends = 0;
                }
                updateTexts();
            }
        }).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_glance_rate, container, false);

        Button button = (Button) view.findViewById(R.id.glance_rating_button);
        ImageView image = (ImageView) view.findViewById(R.id.glance_rating_image);
        bar = (RatingBar) view.findViewById(R.id.glance_rating_bar);
        text = (TextView) view.findViewById(R.id.glance_rating_text);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating above 3 (for example 3.5 or 4) goes to the store; 3 or below opens
                // email suggestions instead.
                if (bar != null) {
                    if (bar.getRating() > 3) {
                        rateApp();
                    } else {
                        SuggestionsSettingsItem.openEmailSuggestions(getActivity());
                    }
                } else {
                    rateApp();
                }
            }
        });

        // nextInt(4) gives 0 to 3, so the name runs from glance_rate_image1 to glance_rate_image4;
        // getResourceID throws if the chosen drawable does not exist.
        int rand = rnd.nextInt(4) + 1;
        String nameImage = "glance_rate_image" + rand;
        image.setImageDrawable(ContextCompat.getDrawable(getActivity(), getResourceID(nameImage, "drawable", getActivity().getApplicationContext())));

        // Covers the case where the relations query finished before the view existed, so the
        // callback's own updateTexts call did nothing.
        updateTexts();
        return view;
    }

    public void updateTexts() {
        // Does nothing before the view is created or after the fragment is detached, since the
        // async callback can arrive at either time.
        if (text != null && isAdded()) {
            int likedMe = 0;
            int likesMade = 0;
            if (User.getCurrentUser() != null) {
                likedMe = User.getCurrentUser().getAcceptedQty();
                likesMade = User.getCurrentUser().getRejectedQty();
            }
            // The format string takes install days, friend count, accepted count and rejected
            // count, in that order.
            text.setText(getString(R.string.glance_rating_text, getInstallDays(getActivity()), numberFriends, likedMe, likesMade));
        }
    }

    /**
     * Returns the whole days since the stored install time, never less than 1. No stored time
     * gives 1. Ten hours is 0 full days, which is raised to 1. Fifty hours is 180,000,000 /
     * 86,400,000, which floors to 2.
     */
    public static int getInstallDays(Context act) {
        SharedPreferences prefs = act.getSharedPreferences("install", Context.MODE_PRIVATE);
        Long installationTimeStamp = prefs.getLong("time", 0);
        if (installationTimeStamp == 0) {
            return 1;
        }
        long diff = System.currentTimeMillis() - installationTimeStamp;
        int days = (int) (diff / (1000 * 60 * 60 * 24));
        if (days < 1) {
            return 1;
        }
        return days;
    }

    /**
     * The prompt is turned off before anything is launched, so it stays off even if the user backs
     * out of the store. The store scheme is tried first, and the web page is used when no activity
     * can handle that scheme.
     */
    public void rateApp() {
        saveDisable(getActivity());

        try {
            Intent appIntent = rateIntentForUrl("market://details");
            startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = rateIntentForUrl("http://play.google.com/store/apps/details");
            startActivity(webIntent);
        }
    }

    /**
     * Builds a VIEW intent for url?id=<package name>. NO_HISTORY keeps the store screen off the
     * back stack. On API 21 and up, MULTIPLE_TASK with NEW_DOCUMENT opens it as its own document
     * task; older versions use CLEAR_WHEN_TASK_RESET instead.
     */
    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getActivity().getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= 21) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Looks up a resource id by name and type in the app's own package. getIdentifier returns 0
     * when nothing matches, and that is turned into an IllegalArgumentException.
     */
    protected final static int getResourceID
            (final String resName, final String resType, final Context ctx) {
        final int ResourceID =
                ctx.getResources().getIdentifier(resName, resType,
                        ctx.getApplicationInfo().packageName);
        if (ResourceID == 0) {
            throw new IllegalArgumentException
                    (
                            "No resource string found with name " + resName
                    );
        } else {
            return ResourceID;
        }
    }

    /**
     * Returns false once the user has rated, or when the prompt was last shown less than 2 full
     * days ago; a prompt never shown has time 0, so the gap is huge. Otherwise any one threshold
     * is enough: more than 5 install days with more than 5 accepted, more than 10 accepted, or
     * more than 50 rejected. For example, 6 days with 6 accepted passes, while 3 days with 8
     * accepted fails.
     */
    public static boolean shouldShowFragment(Context act) {
        SharedPreferences prefs = act.getSharedPreferences(RATE_FRAGMENT, Context.MODE_PRIVATE);
        Long lastFragmentPrefs = prefs.getLong(LAST_RATE_FRAGMENT, 0);
        Boolean disabled = prefs.getBoolean(HAS_RATED, false);

        if (disabled) return false;

        long diff = System.currentTimeMillis() - lastFragmentPrefs;
        int daysSince = (int) (diff / (1000 * 60 * 60 * 24));

        // daysSince is floored, so a gap of 47 hours gives 1 and still blocks the prompt.
        if (daysSince <= 1) {
            return false;
        }

        int installDays = getInstallDays(act);
        int likedMe = 0;
        int likesMade = 0;
        if (User.getCurrentUser() != null) {
            likedMe = User.getCurrentUser().getAcceptedQty();
            likesMade = User.getCurrentUser().getRejectedQty();
        }

        if (installDays > 5 && likedMe > 5) {
            // The showing is recorded inside the check itself, so every true result starts a new
            // 2-day wait.
            saveLastTime(prefs);
            return true;
        }
        if (likedMe > 10) {
            saveLastTime(prefs);
            return true;
        }

        if (likesMade > 50) {
            saveLastTime(prefs);
            return true;
        }

        return false;
    }

    private static void saveLastTime(SharedPreferences pre) {
        SharedPreferences.Editor editor = pre.edit();
        editor.putLong(LAST_RATE_FRAGMENT, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Sets the flag that makes shouldShowFragment return false from then on; apply writes it in
     * the background.
     */
    public static void saveDisable(Context act) {
        SharedPreferences prefs = act.getSharedPreferences(RATE_FRAGMENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_RATED, true);
        editor.apply();
    }

}
