/*
 * Hosts a chat transcript: it loads history for the host activity's chat into one list of
 * ChatItems, shows it through a ChatWindowListAdapter and pages in older history when the user
 * scrolls to the top. New items arrive from the input bar and from didReceiveMessage and are
 * appended to that same list, or queued while no list exists. Item selection drives a support
 * action mode whose Copy, Delete and Forward entries are rebuilt from two flags, hasSelectedItems
 * and hasTextItems. Addons from the host receive lifecycle, result and input bar calls, so the
 * host must be both a WiireChatAddonsProvider and a ChatActivity.
 */
package com.obroria.wiire.core.chatroom;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obroria.wiire.core.ChatActivity;
import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.WiireChatAddonsProvider;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemWidgetDecorator;
import com.obroria.wiire.core.chatitem.ChatItemWidgetHelper;
import com.obroria.wiire.core.mediapager.FullScreenPresenter;
import com.obroria.wiire.core.mediapager.MediaPagerFragment;
import com.obroria.wiire.core.menu.ActionBarMenuItem;
import com.obroria.wiire.core.menu.selection.Copy;
import com.obroria.wiire.core.menu.selection.Delete;
import com.obroria.wiire.core.menu.selection.Forward;
import com.obroria.wiire.core.menu.selection.SelectionMenuItem;
import com.obroria.wiire.core.menu.selection.SelectionMenuItemWrapper;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.util.KeyboardStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatRoomFragment extends Fragment implements
        InputBarController.Listener,
        ChatItemWidgetHelper,
        ChatItem.SelectionListener,
        SelectionMenuItem.Provider,
        KeyboardStatus.Observer {

    /**
     * UI
     */
    protected ListView listView;
    /**
     * Created in adaptToChatItems and set on the list view; it holds a reference to chatItems
     * itself, so edits to that list reach it through notifyDataSetChanged.
     */
    protected ChatWindowListAdapter chatWindowListAdapter;
    public InputBarController inputBarController;

    /**
     * MISC
     */
    private ChatAddon[] addons;
    /**
     * Keeps its paging position across scroll loads; onResume uses a separate short-lived fetcher
     * and leaves this one alone.
     */
    private ChatHistoryFetcher chatHistoryFetcher;
    /**
     * Display list, with index 0 at the top of the list view: older history is inserted at index 0
     * and new messages are appended at the end.
     */
    private ArrayList<ChatItem> chatItems;
    /**
     * Holds items passed to addChatItem before a list and adapter exist; onViewCreated moves them
     * to the front of the new list and empties it.
     */
    private ArrayList<ChatItem> initialQueuedItems = new ArrayList<>();
    /**
     * Updated by the scroll listener; history paging happens only while this is false, that is
     * during a user scroll or fling.
     */
    protected boolean isScrollIdle = true;
    /**
     * True while at least one item is selected; also tells widgets that a plain click should
     * toggle selection.
     */
    protected boolean hasSelectedItems;
    /**
     * True when some selected item is a BaseChatItem with non-empty text; controls whether Copy is
     * offered.
     */
    protected boolean hasTextItems;
    /**
     * Non-null only while the selection action mode is shown; cleared again in
     * onDestroyActionMode.
     */
    private ActionMode actionMode;


    /**
     * LIFECYCLE
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.w_chat_room, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!(getActivity() instanceof WiireChatAddonsProvider)) {
            throw new RuntimeException("Parent Activity must implement WiireChatAddonsProvider");
        }
        addons = ((WiireChatAddonsProvider) getActivity()).getAddons();
        // Every addon gets this same controller, so addon input actions and this fragment's
        // inputBarSentMessage callback share one input bar.
        inputBarController = new InputBarController(this, savedInstanceState, addons, this);
        for (ChatAddon addon : addons) {
            addon.setInputBarController(inputBarController);
        }
        listView = (ListView) view.findViewById(R.id.w_chat_window_listview);
        // Runs later through Wiire.handler rather than during view creation; NORMAL transcript
        // mode auto-scrolls to new rows only when the last row is already visible.
        Wiire.handler.post(new Runnable() {
            @Override
            public void run() {
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        });
        // The host must also be a ChatActivity, or this cast throws ClassCastException.
        chatHistoryFetcher = new ChatHistoryFetcher(addons, ((ChatActivity) getActivity()).getChatId(), 30);
        ArrayList<ChatItem> firstItems = chatHistoryFetcher.fetchChats();
        // Every batch, whether here, in the scroll loader or in onResume, is reversed the same way
        // before it is stored, so the list keeps one consistent order.
        Collections.reverse(firstItems);
        chatItems = new ArrayList<>(firstItems);
        // Items that arrived before the view existed go ahead of the fetched history, at index 0.
        chatItems.addAll(0, initialQueuedItems);
        initialQueuedItems.clear();
        // A new view gets a new adapter bound to the new list.
        chatWindowListAdapter = null;
        adaptToChatItems();
        // The pager is installed 100 ms later; until then, scrolling to the top loads no older
        // history.
        Wiire.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        isScrollIdle = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Loads only when the top row is visible, the fetcher reports more history
                        // and the list is moving; an idle list resting at position 0 never
                        // triggers a load.
                        if (firstVisibleItem == 0 && chatHistoryFetcher.hasMoreItems() && !isScrollIdle) {
                            ArrayList<ChatItem> newItems = chatHistoryFetcher.fetchChats();
                            // The top child's pixel offset is captured before the insert so the
                            // same position can be restored afterwards.
                            View v = listView.getChildAt(0);
                            int offset = (v == null) ? 0 : v.getTop();
                            Collections.reverse(newItems);
                            chatItems.addAll(0, newItems);
                            chatWindowListAdapter.notifyDataSetChanged();
                            // Keeps the old first row where it was on screen, since it now sits at
                            // index newItems.size(); e.g. 30 new items and an old top row at -12
                            // px give setSelectionFromTop(30, -12).
                            listView.setSelectionFromTop(newItems.size(), offset);
                        }
                    }
                });
            }
        }, 100);

        // From here on, keyboard changes reach keyboardStatusDidChange.
        Wiire.keyboardStatus().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the input bar created in onViewCreated; the next view gets a new one.
        inputBarController.cleanUp();
    }

    @Override
    public void onPause() {
        super.onPause();
        for (ChatAddon addon : addons) {
            addon.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (ChatAddon addon : addons) {
            addon.onResume();
        }
        // With the keyboard hidden, the root view takes focus; keyboardStatusDidChange later hands
        // that focus to the input field when the keyboard opens.
        if (getView() != null && !Wiire.keyboardStatus().isKeyboardShowing()) {
            getView().requestFocus();
        }

        // This local fetcher shadows the field and looks for items newer than those already in
        // chatItems, so the paging fetcher keeps its position.
        ChatHistoryFetcher chatHistoryFetcher = new ChatHistoryFetcher(addons, ((ChatActivity) getActivity()).getChatId(), 1);
        ArrayList<ChatItem> newItems = chatHistoryFetcher.fetchChatsAfterChatItems(chatItems);
        Collections.reverse(newItems);
        // addChatItems ignores the batch if no adapter exists yet.
        addChatItems(newItems);

        // Collects this user's own BaseChatItems whose status is not yet STATUS_RECEIVED, so their
        // status can be compared with stored history.
        ArrayList<ChatItem> ownPendingChatItems = new ArrayList<>();
        for (ChatItem chatItem : chatItems) {
            if (chatItem instanceof BaseChatItem) {
                BaseChatItem baseChatItem = (BaseChatItem) chatItem;
                if (baseChatItem.senderId.equals(Wiire.username) && baseChatItem.messageMetaData.getStatus() != MessageMetaData.STATUS_RECEIVED) {
                    ownPendingChatItems.add(chatItem);
                }
            }
        }
        new ChatStatusChecker().checkStatusForChatItems(((ChatActivity) getActivity()).getChatId(), ownPendingChatItems);

    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // Null when state is saved before onViewCreated has run.
        if (inputBarController != null) {
            inputBarController.onSaveInstanceState(outstate);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ChatAddon addon : addons) {
            addon.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        inputBarController.onConfigurationChanged(newConfig);
    }

    /**
     * CHAT ITEMS
     */
    public void adaptToChatItems() {
        // Null until onViewCreated builds the list, so calls made before then do nothing.
        if (chatItems == null) {
            return;
        }
        // The adapter is created once per view and keeps a reference to chatItems. Later changes mutate
        // that same list and only notify, so chatItems must not be reassigned after this point.
        if (chatWindowListAdapter == null) {
            chatWindowListAdapter = new ChatWindowListAdapter(chatItems, getDecorator(), this, this);
            listView.setAdapter(chatWindowListAdapter);
        } else {
            chatWindowListAdapter.notifyDataSetChanged();
        }
        // Each refresh recomputes the selection flags, which may start or end the action mode.
        checkAreItemsSelected();
    }

    /**
     * Runs when the action mode is destroyed, so ending the mode clears the selection on every
     * BaseChatItem.
     */
    private void unselectAllChatItems() {
        for (ChatItem chatItem : chatItems) {
            if (chatItem instanceof BaseChatItem) {
                ((BaseChatItem) chatItem).setSelected(false);
            }
        }
    }

    @Override
    public void inputBarSentMessage(ChatItem sentChatItem) {
        addChatItem(sentChatItem);
    }

    public void didReceiveMessage(ChatItem newChatItem) {
        Wiire.sfxManager.playSFX(R.raw.w_message_received);
        addChatItem(newChatItem);
    }

    /**
     * Until onViewCreated has built the list and adapter, items are queued in initialQueuedItems
     * rather than dropped.
     */
    private void addChatItem(ChatItem item) {
        if (chatItems == null || chatWindowListAdapter == null) {
            initialQueuedItems.add(item);
            return;
        }
        chatItems.add(item);
        adaptToChatItems();
    }

    /**
     * Unlike addChatItem, this queues nothing: without a list and adapter the batch is ignored.
     */
    private void addChatItems(List<ChatItem> items) {
        if (chatItems == null || chatWindowListAdapter == null) {
            return;
        }
        chatItems.addAll(items);
        adaptToChatItems();
    }

    @Override
    public void chatItemSelectionChanged(ChatItem changedChatItem, boolean isSelected) {
        if (isSelected) {
            // Computed before the flag changes: the menu is invalidated only when text selection
            // flips from false to true while a mode is open, so Copy appears. A first selection
            // needs no invalidate because setHasSelectedItems starts a fresh mode.
            boolean shouldInvalidate = !hasTextItems && actionMode != null;
            if (changedChatItem instanceof BaseChatItem && !((BaseChatItem) changedChatItem).text.isEmpty()) {
                hasTextItems = true;
            }
            setHasSelectedItems(true);
            if (shouldInvalidate && hasTextItems) {
                actionMode.invalidate();
            }
        } else {
            // Deselecting may remove the last selected item or the last text item, which only a
            // full rescan can tell.
            checkAreItemsSelected();
        }
    }

    @Override
    public int getSelectionColor() {
        return getResources().getColor(R.color.w_chat_widget_selection);
    }

    @Override
    public boolean isOnClickSelectionAllowed() {
        return hasSelectedItems;
    }

    @Override
    public void showMediaPagerForItem(ChatItem firstItem) {
        // Hosts that cannot present full-screen fragments ignore the request.
        if (getActivity() instanceof FullScreenPresenter) {
            // The input bar receives a back press and the keyboard is hidden before the pager
            // covers the chat.
            inputBarController.onBackPressed();
            hideKeyboard();
            MediaPagerFragment mediaPagerFragment = new MediaPagerFragment();
            Bundle args = new Bundle();
            // putParcelable requires ChatItem to be Parcelable; the item is stored under the key
            // first_item.
            args.putParcelable("first_item", firstItem);
            mediaPagerFragment.setArguments(args);
            ((FullScreenPresenter) getActivity()).showFullscreenFragment(mediaPagerFragment);


        }
    }

    /**
     * Rescans every item. The loop stops at the first selected item with text, since both flags
     * are then final, while a selected item without text keeps the scan going in search of text;
     * e.g. selections [image, text, image] stop at index 1 with both flags true.
     */
    private void checkAreItemsSelected() {
        boolean hasSelected = false;
        hasTextItems = false;
        for (ChatItem chatItem : chatItems) {
            if (chatItem.isSelected()) {
                if (chatItem instanceof BaseChatItem && !((BaseChatItem) chatItem).text.isEmpty()) {
                    hasSelected = true;
                    hasTextItems = true;
                    break;
                }
                hasSelected = true;
            }
        }
        setHasSelectedItems(hasSelected);
        // The menu is rebuilt even when hasSelectedItems did not change, because hasTextItems may
        // have.
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    protected void setHasSelectedItems(boolean hasSelectedItems) {
        // Only a change does work: false to true starts the action mode and true to false finishes
        // it, so repeated calls with the same value change nothing.
        if (this.hasSelectedItems != hasSelectedItems) {
            this.hasSelectedItems = hasSelectedItems;
            // The action mode needs an AppCompatActivity host; otherwise the flag still changes
            // but no mode is shown.
            if (hasSelectedItems && getActivity() != null && getActivity() instanceof AppCompatActivity) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
                    @Override
                    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                        // Runs when the mode starts and on every invalidate, rebuilding the menu
                        // from the current hasTextItems.
                        menu.clear();
                        for (ActionBarMenuItem item : getSelectionsMenuItems()) {
                            item.addToMenu(menu);
                        }
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                        // Matched by item id because the wrappers are created anew on each call,
                        // so ids, not instances, link a click to its action.
                        for (ActionBarMenuItem item : getSelectionsMenuItems()) {
                            if (item.getItemID() == menuItem.getItemId()) {
                                item.doAction();
                            }
                        }
                        // Every click ends the mode, which clears the selection through
                        // onDestroyActionMode.
                        actionMode.finish();
                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode actionMode) {
                        unselectAllChatItems();
                        // Reset here as well because the mode can end without going through
                        // setHasSelectedItems, e.g. after a menu click.
                        ChatRoomFragment.this.actionMode = null;
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                        return true;
                    }
                });
            } else if (actionMode != null) {
                // finish() runs onDestroyActionMode, which unselects every item.
                actionMode.finish();
                actionMode = null;
            }
        }
    }

    protected ArrayList<ActionBarMenuItem> getSelectionsMenuItems() {
        ArrayList<ActionBarMenuItem> menuItems = new ArrayList<>();
        // Copy is offered only when some selected item has text; Delete and Forward are always
        // present.
        if (hasTextItems) {
            menuItems.add(new SelectionMenuItemWrapper(R.id.w_selection_copy, MenuItem.SHOW_AS_ACTION_NEVER, MenuItem.SHOW_AS_ACTION_NEVER, new Copy(getActivity(), this)));
        }
        menuItems.add(new SelectionMenuItemWrapper(R.id.w_selection_delete, MenuItem.SHOW_AS_ACTION_NEVER, MenuItem.SHOW_AS_ACTION_NEVER, new Delete(getActivity(), this)));
        menuItems.add(new SelectionMenuItemWrapper(R.id.w_selection_forward, MenuItem.SHOW_AS_ACTION_NEVER, MenuItem.SHOW_AS_ACTION_NEVER, new Forward(getActivity(), this)));
        return menuItems;
    }

    @Override
    public String getChatId() {
        return ((ChatActivity) getActivity()).getChatId();
    }

    @Override
    public ArrayList<ChatItem> getSelectedItems() {
        ArrayList<ChatItem> selectedChatItems = new ArrayList<>();
        for (ChatItem chatItem : chatItems) {
            if (chatItem.isSelected()) {
                selectedChatItems.add(chatItem);
            }
        }
        return selectedChatItems;
    }

    @Override
    public void removeSelectedItems() {
        // Walks backwards so each removal shifts only indices already visited; e.g. with items 2
        // and 3 selected, 3 is removed first and index 2 still points at the right item.
        for (int i = chatItems.size() - 1; i >= 0; i--) {
            if (chatItems.get(i).isSelected()) {
                chatItems.remove(i);
            }
        }
        chatWindowListAdapter.notifyDataSetChanged();
        // Ends the action mode now that nothing is selected.
        setHasSelectedItems(false);
    }

    public void removeItem(ChatItem chatItem) {
        if (chatItems.contains(chatItem)) {
            chatItems.remove(chatItem);
        }
        // The adapter is notified even when the item was not in the list.
        chatWindowListAdapter.notifyDataSetChanged();
    }


    /**
     * Subclasses may return a decorator; with null the adapter skips all decoration.
     */
    protected ChatItemWidgetDecorator getDecorator() {
        return null;
    }


    private void hideKeyboard() {
        if (getView() != null) {
            // Uses the root view's window token, so nothing happens while no view exists.
            InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * KeyboardStatus.Observer
     */
    @Override
    public void keyboardStatusDidChange(KeyboardStatus status) {
        // Acts only while focus is somewhere inside this fragment's view; when the keyboard opens,
        // focus moves to the input field.
        if (getView() != null && getView().hasFocus() && status.isKeyboardShowing()) {
            getView().findViewById(R.id.w_chat_input_bar_edittext).requestFocus();
        }
    }
}
