/*
 * Shows the current user's email conversations in a list. onCreate attaches an empty EmailAdapter.
 * onCreateView inflates the layout, finds the loading and no-mail views, hides the floating
 * button, and starts LoadData. LoadData sends a GET for "sendEmail" in the background and keeps
 * the body only when the status is 200. Back on the UI thread, it parses that body as a JSON array
 * of EmailConversation items. The no-mail view appears when the array is empty or the parse
 * throws. A row tap passes the thread and the other party to the host through
 * OnFragmentInteractionListener.
 */
package com.obroria.jelly.email;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EmailListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link EmailListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class EmailListFragment extends ListFragment  implements ContentFragmentSwitcher.menuIdFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Created in onCreate, before onCreateView starts LoadData, so onPostExecute always has an
     * adapter to fill.
     */
    private EmailAdapter adapter;
    private OnFragmentInteractionListener mListener;
    /**
     * Either view may be missing from the layout, so every use below checks for null.
     */
    private View loading;
    private RelativeLayout message;
    /**
     * Carries the HTTP body from the background step to onPostExecute. It is reset to null at the
     * start of each load.
     */
    String responseString;

    public EmailListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EmailListFragment.
     */
    public static EmailListFragment newInstance(String param1, String param2) {
        EmailListFragment fragment = new EmailListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Starts with an empty list. LoadData clears it and adds the parsed items.
        adapter = new EmailAdapter(getActivity(), R.layout.email_list_row, new ArrayList<EmailConversation>());

        setListAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_email_list,null);
        loading = view.findViewById(R.id.email_loading);
        message = (RelativeLayout) view.findViewById(R.id.txt_emai_list_nomail);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The layout is the same one EmailListActivity uses as its content. Inside this fragment,
        // its floating button is hidden.
        if(fab!=null)
            fab.setVisibility(View.GONE);
        if(message!=null)
            message.setVisibility(View.GONE);
        // Starts loading before the view is returned. The loading view is already visible, and the
        // list fills later on the UI thread.
        LoadData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, once the list view exists.
        getListView().setBackgroundColor(getResources().getColor(R.color.h_white));
        if( getActivity() instanceof ActionBarControllerProvider){
            ((ActionBarControllerProvider)getActivity()).getActionBarController().setState(ActionBarController.State.Full);
        }
    }

    public void LoadData() {
        // Shows the spinner and hides the no-mail view, so a repeated load starts from the loading
        // state.
        if(loading!=null)
            loading.setVisibility(View.VISIBLE);
        if(message !=null)
            message.setVisibility(View.GONE);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                responseString = null;
                try {
                    HttpResponse response = null;
                    List<NameValuePair> pairs = new ArrayList<>();
                    // Requests "sendEmail" with no query parameters.
                    response = new RequestSender().get("sendEmail", pairs);
                    Jelly.v("[Player] getting emails of user : " + response.getStatusLine().getStatusCode());
                    // Only a 200 body is stored. Otherwise responseString stays null, and a null
                    // makes the parse below throw and show the no-mail view.
                    if(response.getStatusLine().getStatusCode()==200) {
                        responseString = EntityUtils.toString(response.getEntity());
                    }
                    // "ok" is returned even for non-200 statuses. onPostExecute ignores this
                    // string and decides everything from responseString.
                    return "ok";
                } catch (Exception e) {
                    e.printStackTrace();
                    return e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(loading!=null)
                    loading.setVisibility(View.GONE);
                try{
                    // Clearing first makes each load replace the list. If the parse then fails,
                    // the list stays empty.
                    adapter.clear();
                    JSONArray convs = new JSONArray(responseString);
                    EmailConversation[] conversations = new EmailConversation[convs.length()];
                    // Builds one EmailConversation per array element through readJSON and adds it
                    // to the adapter in array order.
                    for(int i=0; i<conversations.length; i++){
                        conversations[i]=new EmailConversation();
                        conversations[i].readJSON(convs.getJSONObject(i));
                        adapter.add(conversations[i]);
                    }
                    // An empty array such as "[]" shows the no-mail view.
                    if(conversations.length==0 && message !=null){
                        message.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                    if(message!=null)
                        message.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The back button is hidden on every resume, not only on first display.
        if( getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().showBackButton(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement the listener fails here with a message naming the
            // host.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener gone, onListItemClick ignores taps after detach.
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id){
        super.onListItemClick(l, v, position, id);
        if (null != mListener) {
            // Picks the other party. The sender is used, unless the current user is the sender, in
            // which case the receiver is used. For example, a conversation the current user sent
            // reports its receiver.
            EmailConversation convDetails = this.adapter.getItem(position);
            String sender = convDetails.getSender();
            if(User.getCurrentUser()!=null && User.getCurrentUser().getId().equalsIgnoreCase(sender)) {
                sender = convDetails.getReceiver();
            }
            mListener.onFragmentInteraction(convDetails.getThread(),
                    new ChatUser(sender, convDetails.getFullName(), convDetails.getProfileImage(), new Date()));
        }
    }

    @Override
    public String getMenuId() {
        // The menu id this fragment reports through ContentFragmentSwitcher.menuIdFragment.
        return "email-menu";
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the tapped conversation's thread and a ChatUser for the other party, created
         * with the current time.
         */
        void onFragmentInteraction(int thread, ChatUser otherUser);
    }

}
