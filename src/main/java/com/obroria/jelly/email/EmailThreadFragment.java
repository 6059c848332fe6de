/*
 * Shows one email thread as a list and lets the user reply to it. newInstance stores the thread id
 * and the other participant as arguments, and onCreate reads them back and builds the adapter.
 * LoadData runs from onCreate and again on every onResume. It fetches the thread on a background
 * task and fills the adapter on the UI thread, passing the reply through the shared responseString
 * field. onCreateView wires the reply button, which opens EmailActivity for subscribers and
 * otherwise goes through a ProductConsumer for "email". It also shows a second consumer's reported
 * quantity in the counter view.
 */
package com.obroria.jelly.email;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.store.ProductConsumer;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class EmailThreadFragment extends ListFragment implements ContentFragmentSwitcher.menuIdFragment {

    public static final String JELLY_USER = "jelly-user";
    public static final String THREAD_ID = "thread";
    /**
     * Thread id taken from the arguments; it forms the request path and is handed to EmailActivity
     * as "user-thread".
     */
    private int mThread;
    /**
     * The other participant; supplies the name and picture for every row the current user did not
     * send.
     */
    private ChatUser mUser;
    /**
     * Written by LoadData's background step and read by its onPostExecute; null after a non-200
     * reply or a failed request.
     */
    String responseString;
    private View loading;
    private TextView messagesLeft;
    private RelativeLayout message;
    /**
     * Captured in onCreateView so the purchase callback can still start activities if getActivity
     * returns null by the time it fires.
     */
    private WeakReference<Activity> activityWeakReference;
    private OnFragmentInteractionListener mListener;
    private EmailAdapter adapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public EmailThreadFragment() {
    }

    /**
     * Puts the thread and user in the arguments Bundle, which the framework keeps across
     * recreation, so onCreate can read them back after the empty constructor runs.
     */
    public static EmailThreadFragment newInstance(int thread, ChatUser user) {
        EmailThreadFragment fragment = new EmailThreadFragment();
        Bundle args = new Bundle();
        args.putInt(THREAD_ID, thread);
        args.putParcelable(JELLY_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mThread = getArguments().getInt(THREAD_ID);
            mUser = getArguments().getParcelable(JELLY_USER);
        }
        // Starts empty; LoadData clears and refills this same adapter each time.
        adapter = new EmailAdapter(getActivity(), R.layout.email_thread_row, new ArrayList<EmailConversation>());
        adapter.setJustReceiver(false);
        adapter.setShowUnread(false);
        setListAdapter(adapter);
        // Runs before onCreateView, so loading and message are still null here and LoadData's null
        // checks skip them.
        LoadData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activityWeakReference = new WeakReference<Activity>(this.getActivity());
        View view = inflater.inflate(R.layout.activity_email_list, null);
        loading = view.findViewById(R.id.email_loading);
        messagesLeft = (TextView) view.findViewById(R.id.txt_count);
        message = (RelativeLayout) view.findViewById(R.id.txt_emai_list_nomail);

        // Subscribers go straight to EmailActivity. Others need a positive quantity from the
        // consumer callback; with zero or less they are sent to the small store for
        // "products_email".
        FloatingActionButton response = (FloatingActionButton) view.findViewById(R.id.fab);
        if (response != null) {
            response.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //check subscripction
                    if (Jelly.storeManager().isSubscribed()) {
                        Intent intent = new Intent(getActivity(), EmailActivity.class);
                        intent.putExtra("jelly_user", (Parcelable) mUser);
                        intent.putExtra("user-thread", mThread);
                        getActivity().startActivity(intent);
                    } else {
                        //consume


                        new ProductConsumer("email", false, new ProductConsumer.ProductConsumerListener() {
                            @Override
                            public void OnProductConsume(String PRODUCT_ID, int quantity, Boolean subscription, Date expiration) {
                                Activity activity = getActivity();
                                if (activity == null && activityWeakReference != null && activityWeakReference.get() != null) {
                                    activity = activityWeakReference.get();
                                }
                                if (activity != null) {
                                    if (quantity > 0) {
                                        Intent intent = new Intent(activity, EmailActivity.class);
                                        intent.putExtra("jelly_user", (Parcelable) mUser);
                                        intent.putExtra("user-thread", mThread);
                                        activity.startActivity(intent);
                                    } else {
                                        SmallStoreActivity.startNew(activity, "products_email");
                                    }
                                }
                            }

                            @Override
                            public void OnConsumeException(Exception ex) {
                                Log.e("Product consumer host", String.valueOf(ex.getMessage()), ex);
                            }
                        }).execute();
                    }
                }
            });
        }


        // A separate ProductConsumer runs only to print its returned quantity in the counter view;
        // errors are just logged, so the text stays as inflated.
        if (messagesLeft != null) {
            messagesLeft.setVisibility(View.VISIBLE);

            new ProductConsumer("email", false, new ProductConsumer.ProductConsumerListener() {
                @Override
                public void OnProductConsume(String PRODUCT_ID, int quantity, Boolean subscription, Date expiration) {
                    messagesLeft.setText(String.valueOf(quantity));
                }

                @Override
                public void OnConsumeException(Exception ex) {
                    Log.e("Product consumer host", String.valueOf(ex.getMessage()), ex);
                }
            }).execute();
        }
        // The empty-thread view starts hidden, and LoadData shows it only when the result is empty
        // or fails to parse.
        if (message != null) {
            message.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setBackgroundColor(getResources().getColor(R.color.h_white));
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().showBackButton(true);

        }
    }

    /**
     * Reloads on each resume so the list reflects messages added while another screen such as
     * EmailActivity was in front.
     */
    public void onResume() {
        super.onResume();
        LoadData();
    }

    /**
     * Shows the spinner and hides the empty view, then GETs "sendEmail/<thread>" off the UI thread
     * and rebuilds the list in onPostExecute.
     */
    public void LoadData() {

        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
        if (message != null) {
            message.setVisibility(View.GONE);
        }

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                try {

                    RequestSender requestSender = new RequestSender();
                    HttpResponse response = requestSender.get("sendEmail/" + mThread, new ArrayList<>());

                    Jelly.v("[Player] getting emails of user : " + response.getStatusLine().getStatusCode());

                    // Only a 200 response fills responseString. Otherwise the field is cleared so
                    // no earlier response is shown. The returned string is never read by onPostExecute.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        responseString = EntityUtils.toString(response.getEntity());
                    } else {
                        responseString = null;
                    }
                    return "ok";
                } catch (Exception er) {
                    responseString = null;
                    er.printStackTrace();
                    return er.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                try {
                    // The adapter is cleared before parsing, so a failed parse leaves an empty
                    // list with the empty view shown rather than stale rows. Parsing a null or
                    // malformed responseString throws and lands in the same catch.
                    adapter.clear();
                    JSONArray jso = new JSONArray(responseString);
                    EmailConversation[] mails = new EmailConversation[jso.length()];
                    User.getCurrentUser().getId();
                    for (int i = 0; i < mails.length; i++) {
                        mails[i] = new EmailConversation();
                        mails[i].readJSON(jso.getJSONObject(i));
                        // Sender ids are compared to the current user's id ignoring case. A match
                        // takes the current user's name and picture; anything else, including a
                        // row with no sender, takes mUser's.
                        if (User.getCurrentUser() != null && mails[i].getSender() != null && mails[i].getSender().equalsIgnoreCase(User.getCurrentUser().getId())) {
                            mails[i].setFullName(User.getCurrentUser().getFullName());
                            mails[i].setProfileImage(User.getCurrentUser().getProfileImageURL());

                        } else {
                            mails[i].setFullName(mUser.getFullName());
                            mails[i].setProfileImage(mUser.getProfileImageURL());
                        }
                        adapter.add(mails[i]);
                    }

                    // A valid empty array such as "[]" gives zero rows and shows the empty view
                    // without any exception.
                    if(mails.length == 0 && message != null){
                        message.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                    if(message != null){
                        message.setVisibility(View.VISIBLE);
                    }
                }

            }
        }.execute();


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

    }

    /**
     * Menu id reported to ContentFragmentSwitcher through the menuIdFragment interface.
     */
    @Override
    public String getMenuId() {
        return "email-menu";
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

}
