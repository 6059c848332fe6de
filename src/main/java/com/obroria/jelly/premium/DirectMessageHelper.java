/*
 * Handles a request to direct-message another user. The request is allowed by a subscription or by
 * remaining free messages, and otherwise opens the store. When allowed, a background task asks the
 * "player" endpoint for match status and the count of messages left. Back on the UI thread,
 * onPostExecute stores that count and then either shows the match panel or opens the chat. The
 * loading indicator is shown before the task and hidden after it, but only for activities that
 * support it.
 */
package com.obroria.jelly.premium;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.glance.ItsAMatchFragment;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.actions.GoToChatItem;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.service.BaseActivity;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DirectMessageHelper {

    public static final String SHOW_EXPLANATION = "show_explanation";
    public static boolean isDirectMessageAllowed = true;

    /**
     * Either condition is enough: a subscription, or a non-premium counter of at least one.
     */
    public static boolean canSendDirectMessage() {
        return Jelly.storeManager().isSubscribed() || Jelly.nonPremiumDirectMessageManager().getNumAvailableMessages() > 0;
    }

    public static void directMessageRequested(final Activity activity, final User other) {
        // With no signed-in user the request is dropped without opening the store or showing a
        // loading indicator.
        if (User.getCurrentUser() == null) {
            return;
        }
        if (canSendDirectMessage()) {
            if (activity instanceof LoadingTogglerActivity) {
                ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentShow("");
            }
            new AsyncTask<Void, Void, Void>() {
                // These fields are written in doInBackground and read in onPostExecute, which
                // AsyncTask runs only after the background work has finished.
                private Exception exception;
                private boolean itsAMatch;
                private int numMessagesleft;

                @Override
                protected Void doInBackground(Void ... params) {
                    Jelly.v("[Player] checking sent messages");
                    try {
                        ArrayList requestParams = new ArrayList<>();
                        requestParams.add(new BasicNameValuePair("otherId", other.getId()));
                        requestParams.add(new BasicNameValuePair("field", "sent"));
                        // GET with otherId and field=sent. The JSON body must hold a boolean
                        // "match" and an int "messageCount", or getBoolean or getInt throws.
                        HttpResponse response = new RequestSender().get("player", requestParams);
                        String content = EntityUtils.toString(response.getEntity());
                        JSONObject json = new JSONObject(content);
                        Jelly.v("[Player] checking sent messages response json " + json);
                        itsAMatch = json.getBoolean("match");
                        numMessagesleft = json.getInt("messageCount");
                    } catch (Exception e) {
                        // Network and parsing errors are kept here instead of being thrown, so
                        // onPostExecute can check them.
                        exception = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (activity instanceof LoadingTogglerActivity) {
                        ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
                    }
                    // On error only the loading indicator is hidden, and nothing is saved or
                    // opened.
                    if (exception == null) {
                        // The count is saved before the branch, so it is stored on both the match
                        // path and the chat path.
                        Jelly.playerRoster().saveChatsLeft(other.getId(), numMessagesleft);
                        // A match records the user, adds them to presence friends, requests
                        // friendship if the activity supports it, and shows the match panel
                        // instead of the chat.
                        if (itsAMatch) {
                            Jelly.recentlyModifiedMatchStatuses().addRecentlyMatchedUser(other);
                            Wiire.presenceStatusPublisher.addFriend(other.getId());
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).requestFriendship(other.getId());
                            }
                            showItsAMatch(activity, other);
                        } else {
                            openChatRoom(activity, other, numMessagesleft);
                        }
                    }
                }
            }.execute();
        } else {
            showGoPremium(activity);
        }
    }

    private static void showGoPremium(Activity activity) {
            SmallStoreActivity.startNew(activity, "product_direct_message");
    }

    private static void showItsAMatch(Activity activity, User other) {
        // Only a PanelSwitchingActivity can show the match panel; in any other activity nothing is
        // displayed.
        if (activity instanceof PanelSwitchingActivity) {
            ItsAMatchFragment fragment = new ItsAMatchFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("other", other);
            fragment.setArguments(bundle);
            ((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(fragment);
        }
    }

    private static void openChatRoom(Activity activity, User other, int numMessagesleft) {
        // For example, a response of match false and messageCount 2 opens the chat as a
        // direct-message sender with 2 messages left.
        new GoToChatItem(activity, other).isDirectMessageSender(true).directMessagesLeft(numMessagesleft).doAction();
    }
}
