/*
 * Lays out the fetcher's users as a mosaic of list rows, each row holding one to three users in
 * one of several tile arrangements, plus special rows. The constructor and notifyDataSetChanged
 * both take the fetcher's users, drop rejected and blocked ones through the fetcher, and rebuild
 * two parallel lists. userGroups holds each row's users, and cellTypesList holds each row's type,
 * which indexes the layouts array. getView inflates the layout for a row's type, sizes it from the
 * screen width, passes each user to BrowseItemViewAdapter and then sets the row's placeholder
 * visibility.
 */
package com.obroria.jelly.browse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UsersFetcher;

import java.util.ArrayList;

public class BrowseAdapter extends BaseAdapter{

    private Activity activity;
    private BrowseItemViewAdapter itemViewAdapter;
    private UsersFetcher usersFetcher;
    /**
     * Entry n holds the users of row n; it is empty for the settings, loading and end rows.
     */
    private ArrayList<ArrayList<User>> userGroups = new ArrayList<>();
    /**
     * Type per row: 0 to 3 are user tile arrangements, 4 is the settings override row, 5 is
     * loading and 6 is no more users.
     */
    private ArrayList<Integer> cellTypesList = new ArrayList<>();
    /**
     * Shared by all rows; getView overwrites its height before adapting each row's items.
     */
    private BrowseItemViewAdapter.Options options = new BrowseItemViewAdapter.Options();
    private ArrayList<User> users;
    private int[] layouts;

    public BrowseAdapter(Activity activity, UsersFetcher usersFetcher) {
        // A layout's position here is the view type number stored in cellTypesList and returned by
        // getItemViewType.
        layouts = new int[] {R.layout.browse_row_1,
                R.layout.browse_row_2,
                R.layout.browse_row_3,
                R.layout.browse_row_4,
                R.layout.browse_row_settings_overridden,
                R.layout.browse_row_loading,
                R.layout.browse_row_no_more_users
        };
        this.activity = activity;
        this.usersFetcher = usersFetcher;
        this.users = usersFetcher.getUsers();
        options.showViewedByTimeInsteadOfIcons = usersFetcher instanceof ViewsUsersFetcher;

        // Runs before the mosaic is built so removed users never get a tile.
        removeRejectedAndBlockedUsers();

        itemViewAdapter = new BrowseItemViewAdapter(activity);
        constructMosaic();
    }

    /**
     * Walks the users once and groups them greedily by tile size. Each type added is matched by
     * exactly one group, added either at once or by the size check after the branch, so both lists
     * stay the same length. A standard user that cannot be placed yet is held in
     * singlePendingStandardUser until a later one joins it. With S,J,J,S, S0 is held, J1 and J2
     * form a type 0 row, S3 and S0 form a type 1 row, and then the loading or end row follows.
     */
    private void constructMosaic() {
        cellTypesList.clear();
        userGroups.clear();
        boolean settingsOverrideAdded = false;
        User singlePendingStandardUser = null;
        for (int i = 0; i < users.size(); i++) {
            ArrayList<User> currentUserGroup = new ArrayList<>();

            // Add settings override cell if needed
            if (!settingsOverrideAdded &&
                    i >= usersFetcher.getSettingsOverriddenIndex()) {
                // The row is inserted once, at the first loop index at or past the fetcher's
                // index, because i can skip ahead. It is not inserted when that index is past the
                // last user.
                settingsOverrideAdded = true;
                cellTypesList.add(4);
                userGroups.add(new ArrayList<User>());
            }

            if(users.get(i).isJumboTile()){
                if (i < users.size() - 2) {
                    if (!(users.get(i + 1).isJumboTile()) && !(users.get(i + 2).isJumboTile())) {
                        // A jumbo user followed by two standard ones fills one row.
                        cellTypesList.add(2);
                        currentUserGroup.add(users.get(i));
                        i++;
                        currentUserGroup.add(users.get(i));
                        i++;
                        currentUserGroup.add(users.get(i));
                    } else {
                        // The jumbo user is paired with the next jumbo one, a standard one in between is not placed yet.
                        cellTypesList.add(0);
                        // At least one of users i+1 and i+2 is jumbo here, so the partner is i+1
                        // if it is jumbo, and i+2 otherwise.
                        currentUserGroup.add(users.get(i));
                        if (users.get(i + 1).isJumboTile()) {
                            currentUserGroup.add(users.get(i + 1));
                        } else {
                            currentUserGroup.add(users.get(i + 2));
                        }
                        // If we see a standard size bubble we group it together with the pending one or keep pending
                        if (!users.get(i + 1).isJumboTile()) {
                            if (singlePendingStandardUser == null) {
                                singlePendingStandardUser = users.get(i + 1);
                            } else {
                                // The jumbo pair is stored now so it stays ahead of the new type 1
                                // row, whose group is added after the branch.
                                userGroups.add(currentUserGroup);
                                cellTypesList.add(1);
                                currentUserGroup = new ArrayList<>();
                                currentUserGroup.add(singlePendingStandardUser);
                                currentUserGroup.add(users.get(i + 1));
                                singlePendingStandardUser = null;
                            }
                            i++; // we move two spaces instead of one
                        }
                        // With i+1 jumbo the loop continues at i+2; with i+1 standard the extra
                        // step above makes it continue at i+3.
                        i++;
                    }
                } else {
                    // Near the end of the list the jumbo user takes the pending standard one along
                    cellTypesList.add(2);
                    // Here i is one of the last two users; when it is second to last, the user
                    // after it is handled on the next pass.
                    currentUserGroup.add(users.get(i));
                    if (singlePendingStandardUser != null) {
                        currentUserGroup.add(singlePendingStandardUser);
                        singlePendingStandardUser = null;
                    }
                }
            }else{
                if(i < users.size() - 2
                        && (users.get(i + 1).isJumboTile() || users.get(i + 2).isJumboTile())
                        && !(users.get(i + 1).isJumboTile() && users.get(i + 2).isJumboTile())){
                    // Exactly one of the next two users is a jumbo one, so the three of them fill the row.
                    cellTypesList.add(3);
                    // The jumbo user comes first, then user i, then the other standard user, so
                    // S,J,S is stored as J,S,S.
                    currentUserGroup.add(users.get(i + 1).isJumboTile() ? users.get(i + 1) : users.get(i + 2));
                    currentUserGroup.add(users.get(i));
                    currentUserGroup.add(users.get(i + 1).isJumboTile() ? users.get(i + 2) : users.get(i + 1));
                    i += 2;
                } else if (i < users.size() - 1 && !users.get(i + 1).isJumboTile()) {
                    // If there are two regular users just add them
                    cellTypesList.add(1);
                    currentUserGroup.add(users.get(i));
                    currentUserGroup.add(users.get(i + 1));
                    i++;
                } else {
                    // Reached when the next user is jumbo or i is the last user.
                    if (singlePendingStandardUser == null) {
                        // Either the last one or preparing for grouping this one with the next one
                        if (i == users.size() - 1) {
                            cellTypesList.add(1);
                            currentUserGroup.add(users.get(i));
                        } else {
                            // Nothing is stored on this pass; the empty group is dropped by the
                            // size check below.
                            singlePendingStandardUser = users.get(i);
                        }
                    } else {
                        // We can group this one with the previous standard ones
                        cellTypesList.add(1);

                        currentUserGroup.add(users.get(i));
                        currentUserGroup.add(singlePendingStandardUser);
                        singlePendingStandardUser = null;
                    }
                }
            }

            if (currentUserGroup.size() > 0) {
                userGroups.add(currentUserGroup);
            }
        }

        // A standard user still pending at the end gets a row of its own
        if (singlePendingStandardUser != null) {
            cellTypesList.add(1);
            ArrayList<User> pendingUserGroup = new ArrayList<>();
            pendingUserGroup.add(singlePendingStandardUser);
            userGroups.add(pendingUserGroup);
        }

        // Last cell: loading more users or no more users
        cellTypesList.add(usersFetcher.hasMoreUsers() ? 5 : 6);
        // This end row is always added, so even an empty user list gives one row.
        userGroups.add(new ArrayList<User>());
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the rows before the base call so the ListView reads the new count and types.
        users = usersFetcher.getUsers();
        removeRejectedAndBlockedUsers();
        constructMosaic();
        super.notifyDataSetChanged();
    }

    /**
     * Removes blocked users and users with match status 2 from the list
     */
    private void removeRejectedAndBlockedUsers() {
        // Walks backwards so each removal leaves the indexes still to visit unchanged.
        for (int i = users.size() - 1; i >= 0 ; i--) {
            User user = users.get(i);
            if (user.getUserMatchStatus() == 2 || user.isBlocked()) {
                usersFetcher.removeUserAtIndex(i);
            }
        }
    }

    @Override
    public int getCount() {
        return userGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return userGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are seven types, one per layout, and every value from getItemViewType is below
        // this count.
        return layouts.length;
    }

    @Override
    public int getItemViewType(int position) {
        return cellTypesList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cellLayout = convertView;

        int viewType = getItemViewType(position);

        // Half the screen width divided by 1.127: a 1080 px screen gives 540 / 1.127 ≈ 479 px.
        int rowHeight = (int) (activity.getResources().getDisplayMetrics().widthPixels / 2 / 1.127f);

        // The height and end message are set only on inflation; a recycled view comes from a row
        // of the same type and keeps them.
        if (convertView == null) {
            cellLayout = activity.getLayoutInflater().inflate(layouts[viewType], parent, false);
            // Two standard tiles take one row height; types 0, 2 and 3 take double, 958 px in the
            // example above.
            if (viewType == 1) {
                cellLayout.getLayoutParams().height = rowHeight;
            } else if (viewType < 4) {
                cellLayout.getLayoutParams().height = rowHeight * 2;
            } else if (viewType == 6) {
                // Configure the no more users message
                TextView messageTextView = (TextView) cellLayout.findViewById(R.id.browse_no_more_users_textview);
                messageTextView.setText(usersFetcher.getNoMoreUsersTextResourceId());
                messageTextView.setVisibility(View.VISIBLE);
            }
        }
        // Read back from the layout so recycled views pass the right height too.
        options.height = cellLayout.getLayoutParams().height;
        // Fill up to three item views of the row
        itemViewAdapter.adaptView(cellLayout.findViewById(R.id.browse_item_1),
                userGroups.get(position).size() > 0 ? userGroups.get(position).get(0) : null, options);

        itemViewAdapter.adaptView(cellLayout.findViewById(R.id.browse_item_2),
                userGroups.get(position).size() > 1 ? userGroups.get(position).get(1) : null, options);

        itemViewAdapter.adaptView(cellLayout.findViewById(R.id.browse_item_3),
                userGroups.get(position).size() > 2 ? userGroups.get(position).get(2) : null, options);

        fixPlaceholders(cellLayout, viewType);

        return cellLayout;
    }

    /**
     * Type 0 sets the flags on the row itself, types 1 to 3 set them on each item view, and types
     * 4 to 6 keep their inflated state.
     */
    private void fixPlaceholders(View layout, int viewType) {
        if (viewType == 0) {
            fixPlaceholders(layout, false, false, true, true);
        } else if (viewType == 1) {
            fixPlaceholders(layout.findViewById(R.id.browse_item_1), false, true, true, true);
            fixPlaceholders(layout.findViewById(R.id.browse_item_2), true, false, true, true);
        } else if (viewType == 2) {
            fixPlaceholders(layout.findViewById(R.id.browse_item_1), false, true, true, true);
            fixPlaceholders(layout.findViewById(R.id.browse_item_2), true, false, true, true);
            fixPlaceholders(layout.findViewById(R.id.browse_item_3), true, false, true, true);
        } else if (viewType == 3) {
            fixPlaceholders(layout.findViewById(R.id.browse_item_1), true, false, true, true);
            fixPlaceholders(layout.findViewById(R.id.browse_item_2), false, true, true, true);
            fixPlaceholders(layout.findViewById(R.id.browse_item_3), false, true, true, true);
        }
    }

    /**
     * A false flag makes the placeholder INVISIBLE, which hides it but keeps its space.
     */
    private void fixPlaceholders(View layout, boolean left, boolean right, boolean top, boolean bottom) {
        layout.findViewById(R.id.browse_item_placeholder_left).setVisibility(left ? View.VISIBLE : View.INVISIBLE);
        layout.findViewById(R.id.browse_item_placeholder_right).setVisibility(right ? View.VISIBLE : View.INVISIBLE);
        layout.findViewById(R.id.browse_item_placeholder_top).setVisibility(top ? View.VISIBLE : View.INVISIBLE);
        layout.findViewById(R.id.browse_item_placeholder_bottom).setVisibility(bottom ? View.VISIBLE : View.INVISIBLE);
    }
}
