/*
 * Builds the profile editor. onViewCreated fills a ListView with one edit row per profile field,
 * in the order the rows are added, and hands every row and the save logic the same copy of the
 * current user. If the layout has a floating save button, it is wired to the EditGo object, which
 * is also told whether to go back after a successful save. The EditLocation row is kept in a field
 * so setLocation can forward coordinates to it while the view exists, and onDestroyView drops that
 * reference.
 */
package com.obroria.jelly.profile.edit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.profile.edit.items.EditBio;
import com.obroria.jelly.profile.edit.items.EditBirthday;
import com.obroria.jelly.profile.edit.items.EditBlank;
import com.obroria.jelly.profile.edit.items.EditBodyType;
import com.obroria.jelly.profile.edit.items.EditChildren;
import com.obroria.jelly.profile.edit.items.EditCurrent;
import com.obroria.jelly.profile.edit.items.EditDrinking;
import com.obroria.jelly.profile.edit.items.EditEducation;
import com.obroria.jelly.profile.edit.items.EditEthnicity;
import com.obroria.jelly.profile.edit.items.EditGender;
import com.obroria.jelly.profile.edit.items.EditGo;
import com.obroria.jelly.profile.edit.items.EditHeight;
import com.obroria.jelly.profile.edit.items.EditInterestedIn;
import com.obroria.jelly.profile.edit.items.EditInterests;
import com.obroria.jelly.profile.edit.items.EditLanguage;
import com.obroria.jelly.profile.edit.items.EditLocation;
import com.obroria.jelly.profile.edit.items.EditLookingFor;
import com.obroria.jelly.profile.edit.items.EditName;
import com.obroria.jelly.profile.edit.items.EditPets;
import com.obroria.jelly.profile.edit.items.EditReligion;
import com.obroria.jelly.profile.edit.items.EditSmoking;
import com.obroria.jelly.profile.edit.items.ViewEditMain;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.User;

public class EditProfileFragment extends Fragment {
    private FloatingActionButton fab;

    private EditGo goBtn;
    private EditLocation editLocation;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Set keyboard to not touch main layout
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return inflater.inflate(R.layout.edit_profile, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Jelly.analyticsTracker().trackPageView("profileeditor");

        // Activities that do not provide an action bar controller keep their bar unchanged.
        if(getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider)getActivity()).getActionBarController().setState(ActionBarController.State.Full);
            ((ActionBarControllerProvider)getActivity()).getActionBarController().showBackButton(true);
        }

        // Setup listview items
        EditProfileAdapter adapter = new EditProfileAdapter(getActivity());
        // The order of these calls is the order of rows on screen.
        adapter.addItem(new ViewEditMain(getActivity(), this, null, false));
        adapter.addItem(new EditName());
        adapter.addItem(new EditBirthday(this));
        adapter.addItem(new EditGender());
        adapter.addItem(new EditInterestedIn(getActivity()));
        adapter.addItem(new EditLookingFor(getActivity()));
        // Kept in a field for setLocation, and built with the search_options preferences.
        editLocation = new EditLocation(getActivity(),
                                        getActivity().getSharedPreferences("search_options", Context.MODE_PRIVATE));
        adapter.addItem(editLocation);
        adapter.addItem(new EditCurrent(getActivity()));
        adapter.addItem(new EditBio());
        adapter.addItem(new EditHeight(getActivity()));
        adapter.addItem(new EditBodyType(getActivity()));
        adapter.addItem(new EditEthnicity(getActivity()));
        adapter.addItem(new EditEducation(getActivity()));
        adapter.addItem(new EditReligion(getActivity()));
        adapter.addItem(new EditLanguage(getActivity()));
        adapter.addItem(new EditBlank(R.layout.edit_profile_yes_no_header));
        adapter.addItem(new EditChildren());
        adapter.addItem(new EditPets());
        adapter.addItem(new EditSmoking());
        adapter.addItem(new EditDrinking());
        adapter.addItem(new EditInterests(getActivity()));

        // Goes back after success only when the fragment has arguments with go_back_after_success
        // set to true. No arguments means false.
        goBtn = new EditGo(getActivity(), getArguments() != null && getArguments().getBoolean("go_back_after_success", false));

        // Save a copy of the user before allowing the Edits to take place
        User user = User.makeCopy(User.getCurrentUser());
        // The rows and goBtn share this one copy, so goBtn sees every edit the rows make.
        adapter.setUser(user);
        goBtn.setUser(user);

        // Finally setup listview
        ListView lv = (ListView)view.findViewById(R.id.edit_profile_listview);
        lv.setAdapter(adapter);
        // A focused row loses focus when it goes to the scrap heap, so focus does not stay on a
        // view that will be rebound for another row.
        lv.setRecyclerListener(new AbsListView.RecyclerListener(){
            @Override
            public void onMovedToScrapHeap(final View view){
                if(view.hasFocus())
                    view.clearFocus();
            }
        });

        fab = (FloatingActionButton) view.findViewById(R.id.action_save);
        // If the layout has no save button, goBtn gets no click action.
        if(fab != null) {
            fab.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fab_save));

            goBtn.setClickAction(fab);
        }
    }

    @Override
    public void onDestroyView() {
        // Once the view is gone, setLocation becomes a no-op instead of reaching the old row.
        editLocation = null;

        super.onDestroyView();
    }

    /**
     * Coordinates are ignored before onViewCreated and after onDestroyView, while editLocation is
     * null.
     */
    public void setLocation(final float latitude, final float longitude) {
        if(editLocation != null) {
            editLocation.setLocation(latitude, longitude);
        }
    }
}
