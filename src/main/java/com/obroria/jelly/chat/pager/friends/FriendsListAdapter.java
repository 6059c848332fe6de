/*
 * Backs a sticky-header, section-indexed friends list that shows saved users first and then
 * friends, as one flat run of positions. Every position below savedUsers.size() maps to a saved
 * user, and the rest map to friends offset by that size; getItem, getView, the header methods and
 * isItemInPositionAFriend all follow this rule. checkCurrentArraysForRecentModifications runs from
 * the constructors, setListener and notifyDataSetChanged. It prunes and inserts users from
 * Jelly.recentlyModifiedMatchStatuses() and rebuilds the index array that the SectionIndexer
 * methods read. Reporting or deleting a user from the context menu calls notifyDataSetChanged,
 * which reruns that pass before the list redraws.
 */
package com.obroria.jelly.chat.pager.friends;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.ChatsListAdapterHelper;
import com.obroria.jelly.chat.pager.IndexReference;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.chatactions.DeleteFriendItem;
import com.obroria.jelly.user.chatactions.GoToProfileItem;
import com.obroria.jelly.user.chatactions.ReportItem;
import com.obroria.jelly.user.chatactions.SharePrivatePicturesItem;
import com.obroria.jelly.util.MenuActionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * This class will adapt the list of saved users and friends to render the cell views of the friends list.
 */
public class FriendsListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Header id shared by every saved-user row; both constants are larger than any char value, so
     * neither can equal a letter id returned by getHeaderId.
     */
    private static final long FIRST_LETTER = 999999999L;
    /**
     * Header id for friends whose name is empty.
     */
    private static final long REST_OF_THE_DAY = 123456L;

    private List<Chattable> friends;
    private List<Chattable> savedUsers;
    private ChatsListAdapterHelper chatsListAdapterHelper = new ChatsListAdapterHelper();
    /**
     * Section entries in list order, replaced on each pass of
     * checkCurrentArraysForRecentModifications; the section lookups fall back to 0 while it is
     * empty.
     */
    private IndexReference[] index = new IndexReference[0];
    /**
     * May stay null; when set, it receives each index built by
     * checkCurrentArraysForRecentModifications.
     */
    private FriendsUpdated listener;

    /**
     * Only picks the row layout and binding in getView; it does not filter which users are shown.
     */
    private boolean onlineOnly = false;

    /**
     * The arrays are copied into ArrayLists because Arrays.asList returns a fixed-size list, and
     * the modification pass removes and inserts entries.
     */
    public FriendsListAdapter(ChatUser[] matchesArray, ChatUser[] savedProfilesArray) {
        friends = new ArrayList<>(Arrays.asList(matchesArray));
        savedUsers = new ArrayList<>(Arrays.asList(savedProfilesArray));
        checkCurrentArraysForRecentModifications();
    }

    public FriendsListAdapter(ChatUser[] matchesArray, ChatUser[] savedProfilesArray, FriendsUpdated listener) {
        friends = new ArrayList<>(Arrays.asList(matchesArray));
        savedUsers = new ArrayList<>(Arrays.asList(savedProfilesArray));
        checkCurrentArraysForRecentModifications();
        // The listener is assigned after the first pass, so it is not told about the index built
        // here; setListener would run the pass again and report it.
        this.listener = listener;
    }

    public FriendsListAdapter(ChatUser[] matchesArray, ChatUser[] savedProfilesArray, Boolean onlineOnly) {
        this(matchesArray, savedProfilesArray);
        // Set after the delegated constructor has already run the pass; it affects only how rows
        // are inflated and bound.
        this.onlineOnly = onlineOnly;
    }

    public boolean isItemInPositionAFriend(int pos) {
        // Saved users fill positions 0 to savedUsers.size() - 1, so any later position belongs to
        // a friend.
        return pos >= savedUsers.size();
    }

    public void setOnlineOnly(boolean onlineOnly) {
        this.onlineOnly = onlineOnly;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return friends.size() + savedUsers.size();
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        if (position < savedUsers.size()) {
            return savedUsers.get(position);
        }
        return friends.get(position - savedUsers.size());
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context mContext = parent.getContext();
        View row = convertView;
        // A recycled row is reused as it is; only a freshly inflated row picks its layout from
        // onlineOnly.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (!onlineOnly) {
                row = inflater.inflate(R.layout.chat_friends_row, parent, false);
            } else {
                row = inflater.inflate(R.layout.chat_online_row, parent, false);
            }
        }
        Chattable user;
        if (position < savedUsers.size()) {
            user = savedUsers.get(position);
        } else {
            user = friends.get(position - savedUsers.size());
        }
        if (!onlineOnly) {
            chatsListAdapterHelper.adaptViewToUser(row, user);
        } else {
            chatsListAdapterHelper.adaptViewToOnlineUser(row, user);
        }
        return row;
    }

    /**
     * The context must be an Activity, because each menu item is created with a cast to Activity.
     * Reporting and deleting both call reportItemListener, which refreshes the list.
     */
    public void showContextMenu(Context context, Chattable user) {
        ArrayList<MenuActionItem> items = new ArrayList<>();
        items.add(new GoToProfileItem((Activity) context, user));
        items.add(new ReportItem((Activity) context, user).withListener(reportItemListener));
        items.add(new SharePrivatePicturesItem((Activity) context, user));
        DeleteFriendItem delete = new DeleteFriendItem((Activity) context, user);
        delete.setListener(reportItemListener);
        items.add(delete);
        chatsListAdapterHelper.showContextMenu(context, items);
    }

    private ReportItem.Listener reportItemListener = new ReportItem.Listener() {
        @Override
        public void reportDone() {
            notifyDataSetChanged();
        }
    };

    @Override
    public void notifyDataSetChanged() {
        // The pass runs before the base notification, so the lists and index are already updated
        // when the list view asks for counts and views.
        checkCurrentArraysForRecentModifications();
        super.notifyDataSetChanged();
    }

    private void checkCurrentArraysForRecentModifications() {
        int size;
        // Walks backwards so that removing an entry does not shift the indexes still to be
        // visited; a saved user is dropped when its recently modified status is above 0.
        for (size = savedUsers.size() - 1; size >= 0; size--) {
            Chattable onlyGrabbingId = savedUsers.get(size);
            if (Jelly.recentlyModifiedMatchStatuses().getMatchStatus(onlyGrabbingId.getId()) > 0) {
                savedUsers.remove(size);
            }
        }
        for (size = friends.size() - 1; size >= 0; size--) {
            Chattable onlyGrabbingId = friends.get(size);
            int status = Jelly.recentlyModifiedMatchStatuses().getMatchStatus(onlyGrabbingId.getId());
            // Friends are kept only when their status is -1 or 1; any other value drops them.
            if (status != -1 && status != 1) {
                friends.remove(size);
            }
        }
        // Each matched user goes where the case-insensitive name order first stops rising. The
        // walk skips names that sort lower, inserts before the first name that sorts higher, and
        // treats an equal name as already present. If no name sorts at or above it, the user is
        // appended. For example, with friends Anna and Carl, Bob goes to index 1 and Dave is
        // appended.
        for (Chattable dude : Jelly.recentlyModifiedMatchStatuses().getMatchedUsers()) {
            int i = 0;
            boolean added = false;
            while (i < friends.size()) {
                int returnValue = friends.get(i).getFullName().toUpperCase().compareTo(dude.getFullName().toUpperCase());
                if (returnValue < 0) {
                    i++;
                } else {
                    if (returnValue > 0) {
                        friends.add(i, dude);
                    }
                    added = true;
                    break;
                }
            }
            if (!added) {
                friends.add(dude);
            }
        }
        // Rebuilds the section index: a star section for the saved users at position 0 when there
        // are any, then one section for each run of friends sharing a first letter, compared
        // without case.
        List<IndexReference> tempIndex = new ArrayList<>();
        index = new IndexReference[]{};
        int sectionCount = 0;
        int previousMatchCount = 0;
        if (savedUsers.size() > 0) {
            tempIndex.add(new IndexReference("☆", sectionCount, previousMatchCount));
            previousMatchCount += savedUsers.size();
            sectionCount = 1;
        }
        if (friends.size() > 0) {
            String previousNameFirstLetter = "";
            for (Chattable u : friends) {
                try {
                    // Null names and names of one character or less start no section, though their
                    // rows still count toward the position.
                    if (u.getFullName() != null && u.getFullName().length() > 1) {
                        if (!previousNameFirstLetter.equalsIgnoreCase(u.getFullName().substring(0, 1))) {
                            previousNameFirstLetter = u.getFullName().substring(0, 1);
                            tempIndex.add(new IndexReference(previousNameFirstLetter, sectionCount, previousMatchCount));
                            sectionCount++;
                        }
                    }
                } catch (Exception e) {
                }
                // Advances for every friend, skipped ones included, so each entry's position
                // matches its row; two saved users plus friends Anna, Bob and Ben give star at 0
                // as section 0, A at 2 as section 1 and B at 3 as section 2.
                previousMatchCount++;
            }
        }
        index = tempIndex.toArray(new IndexReference[tempIndex.size()]);
        if (listener != null) {
            listener.indexCreated(index);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Type 0 marks a saved-user row, 2 the first friend row and 1 every later friend, each
        // with its own header layout.
        Integer typeOfHeader;
        if (position < savedUsers.size()) {
            typeOfHeader = 0;
        } else if (position > savedUsers.size()) {
            typeOfHeader = 1;
        } else {
            typeOfHeader = 2;
        }
        View view;
        // A negative position gets an empty zero-size view tagged -1, a tag that matches no header
        // type.
        if (position < 0) {
            view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            view.setTag(-1);
        } else {
            // The tag stores the header type, so a recycled view is reused only when its layout
            // matches the type needed.
            if (convertView == null || convertView.getTag() != typeOfHeader) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        typeOfHeader == 0 ? R.layout.chat_friends_saved_profiles_header :
                                (typeOfHeader == 1 ? R.layout.chat_friends_alphabetical_index_header :
                        R.layout.chat_friends_alphabetical_index_header_first)
                        , parent, false);
                view.setTag(typeOfHeader);
            } else {
                view = convertView;
            }
            if (typeOfHeader == 1 || typeOfHeader == 2) {
                TextView header = (TextView) view.findViewById(R.id.chat_friends_header_textview);
                // Friend headers show the name's first letter in upper case, or nothing when the
                // name is null or empty.
                String name = friends.get(position - savedUsers.size()).getFullName();
                if (name != null && name.length() > 0) {
                    header.setText(name.toUpperCase().subSequence(0, 1).charAt(0) + "");
                } else {
                    header.setText("");
                }
            }
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Friends share a header id per upper-case first letter, so consecutive names starting
        // with the same letter sit under one sticky header; all saved users share FIRST_LETTER.
        if (position >= savedUsers.size()) {
            String name = friends.get(position - savedUsers.size()).getFullName();
            if (name.length() > 0) {
                return name.toUpperCase().subSequence(0, 1).charAt(0);
            } else {
                return REST_OF_THE_DAY;
            }
        } else {
            return FIRST_LETTER;
        }
    }

    @Override
    public IndexReference[] getSections() {
        return index;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the position stored with the first entry whose section matches, or 0 when none
        // does.
        if (index.length > 0) {
            for (IndexReference ir : index) {
                if (ir.getSection() == section) {
                    return ir.getPosition();
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section of the last entry starting at or before the position; with entries
        // at positions 0, 2 and 3, position 4 gives the section of the entry at 3, and position 1
        // that of the entry at 0.
        if (index.length > 0) {
            int found = 0;
            for (IndexReference ir : index) {
                if (ir.getPosition() > position) {
                    return found;
                }
                found = ir.getSection();
            }
            return found;
        }
        return 0;
    }

    public FriendsUpdated getListener() {
        return listener;
    }

    public void setListener(FriendsUpdated listener) {
        this.listener = listener;
        // Reruns the pass so the new listener receives the current index at once.
        checkCurrentArraysForRecentModifications();
    }

    /**
     * Callback for each rebuilt section index.
     */
    public interface FriendsUpdated {
        void indexCreated(IndexReference[] index);
    }

}
