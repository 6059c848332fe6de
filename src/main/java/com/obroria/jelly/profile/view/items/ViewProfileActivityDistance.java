/*
 * Fills the distance-and-activity row for the profile's user: a distance text, a location text, a
 * last-active text, and a presence color and icon. A distance of -1 from the location helper
 * counts as no distance. Location names are treated as comma-separated, and the part after the
 * first comma is compared with the current user's to choose between city and country display. The
 * presence styling runs last on every call, even when no user is set.
 */
package com.obroria.jelly.profile.view.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserActivityUtil;
import com.obroria.jelly.util.location.LocationMathHelper;

import java.util.Locale;

public class ViewProfileActivityDistance extends ViewProfileItem {
    public int layoutID() {
        return R.layout.view_profile_activity_distance;
    }

    public void adaptView(View view) {
        View container = view.findViewById(R.id.view_profile_distance_container);
        TextView textViewDistance = (TextView) view.findViewById(R.id.view_profile_distance);
        TextView textViewLocation = (TextView) view.findViewById(R.id.view_profile_location);
        TextView activityTextView = (TextView) view.findViewById(R.id.view_profile_activity);
        // Without a user the location is cleared and the container hidden, while the activity text
        // keeps whatever it held before.
        if (this.user == null) {
            textViewLocation.setText("");
            container.setVisibility(View.INVISIBLE);
        } else {
            int distance = LocationMathHelper.getDistanceFromUser(this.user);
            // The container is hidden only when there is neither a location name nor a distance;
            // either one alone keeps it visible.
            if (this.user.getLocationName().isEmpty() &&
                    distance == -1) {
                if (container != null) {
                    container.setVisibility(View.INVISIBLE);
                }
            } else {
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
                if (distance != -1) {
                    textViewDistance.setText(view.getContext().getString(R.string.distance_from_user, distance));
                } else {
                    textViewDistance.setText("");
                }
                if (!this.user.getLocationName().isEmpty()) {
                    User currentUser = User.getCurrentUser();
                    // Country comparison needs both names to contain a comma; otherwise the full
                    // location name is shown unchanged.
                    if (currentUser != null && !currentUser.getLocationName().isEmpty() && currentUser.getLocationName().contains(",") && this.user.getLocationName().contains(",")) {
                        // Index 1 is the text between the first and second comma, so "Lyon,FR"
                        // gives "FR".
                        String currentUserCountry = currentUser.getLocationName().split(",", -1)[1];
                        String userCountry = this.user.getLocationName().split(",", -1)[1];
                        if (currentUserCountry.equalsIgnoreCase(userCountry)) {
                            // Same country: only the part before the first comma is shown, so
                            // "Lyon,FR" seen from "Paris,FR" shows "Lyon". A leading space is
                            // added whenever a distance text is shown.
                            textViewLocation.setText(new StringBuilder().append(distance != -1 ? " " : "").append(this.user.getLocationName().split(",", -1)[0]).toString());
                        } else {
                            try {
                                // Different country: the code is turned into a country display
                                // name in the default locale; on any exception the raw code text
                                // is shown instead.
                                String countryName = new Locale("", userCountry.toUpperCase()).getDisplayCountry();
                                textViewLocation.setText(new StringBuilder().append(distance != -1 ? " " : "").append(countryName).toString());
                            } catch (Exception e) {
                                textViewLocation.setText(new StringBuilder().append(distance != -1 ? " " : "").append(userCountry).toString());
                            }
                        }
                    } else {
                        textViewLocation.setText(new StringBuilder().append(distance != -1 ? " " : "").append(this.user.getLocationName()).toString());
                    }
                } else {
                    textViewLocation.setText("");
                }
            }
            // The last-active text is set only when a user is present.
            activityTextView.setText(UserActivityUtil.getLastActiveText(view.getContext(), this.user));
        }
        setupActivityTextAndIcon(view);
    }

    private void setupActivityTextAndIcon(View view) {
        TextView activityText = (TextView) view.findViewById(R.id.view_profile_activity);
        ImageView activityIcon = (ImageView) view.findViewById(R.id.view_profile_activity_icon);
        // Without a user the offline state is shown
        if (user != null && user.getXmppPresence().equals("2")) {
            // Presence "2" gives green and the online icon, "1" gives yellow and the idle icon,
            // and every other value gives gray and the offline icon.
            activityText.setTextColor(view.getContext().getResources().getColor(R.color.jelly_green));
            activityIcon.setImageResource(R.drawable.online_smallie);
        } else if (user != null && user.getXmppPresence().equals("1")) {
            activityText.setTextColor(view.getContext().getResources().getColor(R.color.jelly_yellow));
            activityIcon.setImageResource(R.drawable.idle_smallie);
        } else {
            activityText.setTextColor(view.getContext().getResources().getColor(R.color.text_light_gray));
            activityIcon.setImageResource(R.drawable.offline_smallie);
        }
    }
}
