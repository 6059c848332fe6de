/*
 * A chat action that lets the current user pick a chat bubble color from a grid shown above the
 * keyboard and save it to their profile. doAction builds the picker, and both the grid and the
 * gold button report choices to OnColorSelected. OnColorSelected stores the choice in
 * selectedColor and passes it on to the chat room fragment when that fragment is also a
 * ColorSelector. Accept runs saveColorToProfile: subscribers go straight to sendProfileChanges,
 * while others must first consume a "bubble" product. sendProfileChanges updates the local user
 * and notifies the server on a background task, and Cancel restores the color saved on the user.
 */
package com.obroria.jelly.chat.addons.bubbles;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.ChatActivity;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.email.EmailActivity;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.store.ProductConsumer;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.chatactions.ChattableActionItem;
import com.obroria.wiire.core.addon.ChatAddonHelper;

import java.util.Date;

import org.json.JSONObject;

public class ChangeBubbleItem extends ChattableActionItem implements ColorsAdapter.ColorSelector{

    protected ChatAddonHelper chatAddonHelper;
    /**
     * Starts as the user's saved color, and is null when the saved value is missing, non-numeric
     * or "0", because findColorById maps those to null.
     */
    private Color selectedColor = ColorsProvider.findUserColor(User.getCurrentUser());

    public ChangeBubbleItem(ChatActivity activity,Chattable chattable) {
        super(activity,chattable);
    }

    public void setChatAddonHelper(ChatAddonHelper chatAddonHelper){
        this.chatAddonHelper=chatAddonHelper;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.change_bubble_color);
    }

    @Override
    public int getIcon() {
        return R.drawable.chatlist_ico;
    }

    @Override
    public void doAction() {
        showBubbleColorActivity();
    }

    /**
     * A new picker view, adapter and set of listeners is built on every call, so nothing carries
     * over between openings except selectedColor.
     */
    private void showBubbleColorActivity(){

        View view = LayoutInflater.from(activity).inflate(R.layout.chat_addon_keyboard_colors, null);

        RecyclerView colors_grid = view.findViewById(R.id.grid_colors);

        ImageButton btn_accept=view.findViewById(R.id.btn_bubble_accept);
        ImageButton btn_cancel=view.findViewById(R.id.btn_bubble_cancel);
        Button btn_gold=view.findViewById(R.id.btn_gold);

        btn_gold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gold (id 100) is not in colorsForPager, so this button is its only way in; it
                // takes the same OnColorSelected path as a grid tap.
                OnColorSelected(ColorsProvider.findColorById(ColorsProvider.GOLD_COLOR));
            }
        });

        colors_grid.setHasFixedSize(true);
        // Lays the pager colors out five per row, so the fifteen pager entries fill three rows.
        colors_grid.setLayoutManager(new GridLayoutManager(activity,5));
        // Falls back to the chat room fragment's input bar controller when setChatAddonHelper was
        // never called; if no helper is found, the picker view is never shown.
        if(chatAddonHelper == null && activity instanceof ChatActivity && ((ChatActivity)activity).chatRoomFragment != null){
            this.chatAddonHelper = ((ChatActivity)activity).chatRoomFragment.inputBarController;
        }
        if(chatAddonHelper != null) {
            chatAddonHelper.showOverKeyboardView(view);
        }
        ColorsAdapter colorsAdapter=new ColorsAdapter(ColorsProvider.colorsForPager, activity, this);
        // Highlights the saved color. With no selection the adapter keeps selectedId 0, and since
        // id 0 is not a pager entry, no cell is highlighted.
        if(selectedColor != null){
            colorsAdapter.setSelectedId(selectedColor.id);
        }
        colors_grid.setAdapter(colorsAdapter);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatAddonHelper.hideOverKeyboardView();
                // Re-reads the saved color and reports it, possibly as null, so the fragment's
                // preview returns to the stored bubble.
                selectedColor = ColorsProvider.findUserColor(User.getCurrentUser());
                OnColorSelected(selectedColor);
            }
        });

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               saveColorToProfile();
               chatAddonHelper.hideOverKeyboardView();

            }
        });

    }

    /**
     * Does nothing when no color is selected, for example when the user had none saved and tapped
     * nothing.
     */
    private void saveColorToProfile(){
        if(selectedColor!= null) {
            if(!Jelly.storeManager().isSubscribed()){
                ProductConsumer productConsumer = new ProductConsumer("bubble", true, new ProductConsumer.ProductConsumerListener() {
                    @Override
                    public void OnProductConsume(String productID, int amount, Boolean result, Date expirationDate) {
                        // On a successful consume the color is saved. Otherwise the store is
                        // opened only when the activity is a ContentSwitcherActivity, with its
                        // support action bar hidden first if it has one.
                        if (result) {
                            sendProfileChanges();
                        } else {
                            if (activity instanceof ContentSwitcherActivity) {
                                if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                                    ((AppCompatActivity) activity).getSupportActionBar().hide();
                                }
                                SmallStoreActivity.startNew(activity, "products_bubble_color");
                            }
                        }
                    }

                    @Override
                    public void OnConsumeException(Exception ex) {
                        // Consume errors are only logged, so the color is neither saved nor is the
                        // store shown.
                        Log.e("Product consumer host", String.valueOf(ex.getMessage()));
                    }
                });
                productConsumer.execute();
            }
            else{
                sendProfileChanges();
            }
        }
    }

    private void sendProfileChanges(){
        // Runs the local update and the network call off the main thread.
        AsyncTask<Void, Void, Void> task=new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // update the local user
                    User.getCurrentUser().setBubbleColor(String.valueOf(selectedColor.id));
                    // send request to notify server
                    JSONObject profileObject = new JSONObject();
                    // The local user gets the id as text, while the server gets an empty string
                    // for id 0 and the decimal id otherwise, e.g. 7 becomes "7".
                    profileObject.put("bubbleColor", selectedColor.id==0?"":String.valueOf(selectedColor.id));
                    new RequestSender().put("profileProps", profileObject);
                } catch (Exception e) {
                    // The local user was updated before the request, so a failed request leaves
                    // the local value changed but the server value unchanged.
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.execute();
    }

    private void sendEmailToUser(User user){
        Intent intentEmail = new Intent(activity, EmailActivity.class);
        intentEmail.putExtra("jelly_user", user);
        activity.startActivity(intentEmail);
    }

    @Override
    public void OnColorSelected(Color color) {
        selectedColor = color;
        // The fragment is notified only when it implements ColorSelector; the choice itself is
        // stored either way.
        if(activity instanceof ChatActivity &&
           ((ChatActivity)activity).chatRoomFragment instanceof ColorsAdapter.ColorSelector ){
            ColorsAdapter.ColorSelector selector = (ColorsAdapter.ColorSelector) ((ChatActivity) activity).chatRoomFragment;
            selector.OnColorSelected(color);
        }
    }
}
