/*
 * Models one profile for the app: it holds profile, preference, picture, premium and match fields,
 * fills them from server JSON, sends a subset of them back as JSON, and moves the whole object
 * through Android Parcels. A static current-user slot is shared across the process. Setting that
 * slot pushes the user's properties through UserProfileUpdateTask and, when a telephone value is
 * present, starts a credits query whose reply can mark the user server premium. A match status
 * change is stored locally first and then sent to the server through SetUserMatchStatusTask; on
 * error it rolls back, and on success it plays sounds, may show the match screen and updates
 * friendships. writeToParcel and readFromParcel must keep the same field order, and copy relies on
 * that pair.
 */
package com.obroria.jelly.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.glance.ItsAMatchFragment;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelCreditsTask;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsDialogHelper;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelWSTask;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.service.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are mutable, and the getters return the live lists, so a caller that changes a
 * returned list changes the user.
 */
public class User implements Chattable {

	/**
	 * Codes stored in userMatchStatus and read from the JSON matchStatus field; the
	 * server-updating setter accepts only 0 through 2.
	 */
	public static final int MATCH_STATUS_UNDEFINED = 0;
	public static final int MATCH_STATUS_ACCEPTED = 1;
	public static final int MATCH_STATUS_REJECTED = 2;
	public static final int MATCH_STATUS_PLAYER_MESSAGE_SENT = 3;

	/**
	 * Process-wide slot read by getCurrentUser, assigned by setCurrentUser and emptied by
	 * clearCurrentUser.
	 */
	private static User currentUser;

	/**
	 * Shared generator for the two jumbo tile rolls made on every readJSON call.
	 */
	private static Random random = new Random();

	/** Returns the current user. Does not change on its own, so feel free to modify it */
	public static User getCurrentUser() { return currentUser; }
    public static void clearCurrentUser(){ currentUser = null; }

	/** Sets the current user and checks the Telcel credits of its telephone, if it has one */
    //Para el Geolink, en esta funcion se inserta el WS de TelceTask
	public static void setCurrentUser(final User user, Context context) {
        String playerStore = "purchase";
        if ("premium".equals(playerStore)) {
            user.setIsPremium(true);
        }
		// The slot is assigned before the null check, so passing null empties the current user and
		// starts no tasks.
		User.currentUser = user;
		if (user != null) {
			UserProfileUpdateTask.updateUserProperties(user);
            // getTelephone returns the value read from the JSON playerTelephone key, which is
            // empty by default, so a user without one skips the credits query.
            if(!currentUser.getTelephone().isEmpty()){
                String flag="geolink";
                int teleCase=TelcelSubsDialogHelper.getCarrier(context);
                // The listener sets serverPremium on whatever currentUser holds when the reply
                // arrives, not on the user object that was passed in.
                TelcelCreditsTask telcelCreditsTask = new TelcelCreditsTask(context,flag,currentUser.getTelephone(),teleCase,new TelcelWSTask.Listener() {
                    @Override
                    public void telcelWsTaskDone(String result) {
                        Jelly.v("[TelcelSubscriptionChecker] get_credits response "+result);
                        // Null, empty and -1 replies are ignored. Any other reply is parsed as an
                        // int, and a value of 0 or more, or exactly -3, marks the user server
                        // premium. For example, 12 and -3 set the flag, while -2 leaves it
                        // unchanged. Text that is not a number makes Integer.parseInt throw
                        // NumberFormatException.
                        if(result!=null) {
                            if (!result.equals("-1") && !result.isEmpty()) {
                                int value=Integer.parseInt(result);
                                if (value >= 0 || value == -3) {
                                    currentUser.setServerPremium(true);
                                }
                            }
                        }
                    }
                });
                telcelCreditsTask.execute();
            }
		}
	}

	/**
	 * True only when the name, the birth date, at least one interestedIn entry and lookingFor are
	 * all set; no other profile field is checked.
	 */
	public boolean hasBasicProfile() {
		return !fullName.isEmpty() && birthDate != null
				&& !interestedIn.isEmpty()
				&& !lookingFor.isEmpty();
	}

	/**
	 * Starts with empty strings and empty lists from the field initializers; readJSON or
	 * readFromParcel fills it in.
	 */
	public User() { }
	
	//region JSON Fields
	
	private String id = "";
	private String fullName = "";
	/**
	 * Null until set. toJSON leaves it out while it is null, and the parcel encodes null as 0.
	 */
	private Date birthDate;
	private String gender = "";
	private String facebookID = "";
	private String googleID = "";
	private boolean blockFacebookFriends = false;
	private ArrayList<String> currentTopics = new ArrayList<>();
	private ArrayList<String> interests = new ArrayList<>();

	private String bio = "";
	private boolean hasChildren = false;
	private boolean hasPets = false;
	private boolean smoker = false;
	private boolean drinker = false;
	/**
	 * True when any of the four yes/no answers was null or absent in the JSON, even though each
	 * boolean then reads as false.
	 */
	private boolean missingYesNo = true;
	
	private String locationName = "";

	private String bodyType = "";
	private String education = "";
	private String ethnicity = "";
	/**
	 * NaN when the JSON has no height; toJSON sends the value only when it lies between 0 and
	 * 1000.
	 */
	private float height;

	private ArrayList<String> interestedIn = new ArrayList<>();
	private ArrayList<String> languages = new ArrayList<>();
	/**
	 * A single value here, although the JSON carries it as an array; only the first element is
	 * kept.
	 */
	private String lookingFor = "";
	private String religion = "";

	private boolean premium = false;
	private boolean hotList = false;
	private boolean king = false;
	private boolean certified = false;
	private boolean certificationPending = false;

	private String email = "";
	private boolean emailVerified = false;
	private boolean emailVerificationPending = false;

	public boolean isJumboTile() {
		return jumboTile;
	}

	/**
	 * Taken from JSON and then possibly forced to true by the random rolls in readJSON; it is not
	 * written to the parcel.
	 */
	private boolean jumboTile = false;

	/**
	 * Element 0 of profilePictures supplies getProfileImageURL.
	 */
	private ArrayList<UserPicture> profilePictures = new ArrayList<>();
	private ArrayList<UserPicture> publicPictures = new ArrayList<>();
	private ArrayList<UserPicture> privatePictures = new ArrayList<>();

	/**
	 * Holds one of the MATCH_STATUS constants.
	 */
	private int userMatchStatus = MATCH_STATUS_UNDEFINED;
	private boolean isIncomplete = false;
	
	private ArrayList<String> shareWith = new ArrayList<>();

	private boolean isEarlyAdopter = false;
	
	private ArrayList<String> registrationIds = new ArrayList<>();

    private ArrayList<String> facebookPictures = new ArrayList<>();

	/**
	 * Read from the nested location object; both stay 0 when that object is absent.
	 */
	private float locationLat;
	private float locationLon;
	/**
	 * Epoch milliseconds; isDateNight compares this value with the current clock.
	 */
	private long dateNightTimestamp;
	private long lastActive;
	private String xmppPresence;
	/**
	 * Defaults to 1 when the JSON has no totalPics key.
	 */
	private int numPhotos;
	private boolean blocked = false;
	private boolean ghost = false;
	private long viewedByTimestamp;
	private boolean serverPremium = false;
	private String bubbleColor = "";
    /**
     * Holds the JSON playerTelephone value, and getTelephone returns it.
     */
    private String setPremium = "";
	private int wizardStep = 0;
	/**
	 * acceptedQty and rejectedQty come only from JSON; they are neither parceled nor sent back by
	 * toJSON.
	 */
	private int acceptedQty = 0;
	private int rejectedQty = 0;


	//endregion
	
	//region Getters & Setters
	
	public void setID(String value) {
		id = value;
	}

	public void setFullName(String value) {
		fullName = value;
	}

	public void setFacebookID(String value) {
		facebookID = value;
	}
	
	public void setGoogleID(String value) {
		googleID = value;
	}
	
	public void setBlockFacebookFriends(boolean value) {
		blockFacebookFriends = value;
	}

	public void setBirthDate(int day, int month, int year) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so month 0 is January; the hour, minute and second are
		// set to 0 in the default time zone.
		calendar.set(year, month, day, 0, 0, 0);
		birthDate = calendar.getTime();
	}

	public void setBirthDate(Date value) {
		birthDate = value;
	}
	
	public void setGender(String value) {
		gender = value;
	}
	
	public void setBio(String value) {
		bio = value;
	}
	
	public void setHasChildren(boolean value) {
		hasChildren = value;
	}
	
	public void setHasPets(boolean value) {
		hasPets = value;
	}
	
	public void setIsSmoker(boolean value) {
		smoker = value;
	}
	
	public void setIsDrinker(boolean value) {
		drinker = value;
	}

	public void setBodyType(String value) {
		bodyType = value;
	}

	public void setEducation(String value) {
		education = value;
	}

	public void setEthnicity(String value) {
		ethnicity = value;
	}

	public void setHeight(float value) {
		height = value;
	}
	
	public void setLookingFor(String value) {
		lookingFor = value;
	}

	public void setReligion(String value) {
		religion = value;
	}

	public void setIsPremium(boolean value) {
		premium = value;
	}
	
	public void setDateNightTimestamp(long time) {
		dateNightTimestamp = time;
	}

	public void setCertificationPending(boolean value) {
		certificationPending = value;
	}

	public void setEmail(String value) {
		email = value;
	}
	
	public void setEmailVerificationPending(boolean value) {
		emailVerificationPending = value;
	}
	
	public void setIncomplete(boolean value) {
		isIncomplete = value;
	}
	
	public void setMissingYesNo(boolean value) {
		missingYesNo = value; 
	}

	public void setLocationName(String value) {
		locationName = value;
	}
	
	public void setLocationLat(float value) {
		locationLat = value;
	}
	
	public void setLocationLon(float value) {
		locationLon = value;
	}
	
	public void setBlocked(boolean value) {
		blocked = value;
	}

	public void setGhost(boolean value) { ghost = value; }

	public void setServerPremium(boolean value) {
		serverPremium = value;
	}

	public void setBubbleColor(String value) { bubbleColor = value; }
	
	/** Updates only the local user match status. Use the version with the Fragment to also
	 * update the server match status */
	public void setUserMatchStatus(int value) {
		// Has no range check, unlike the server-updating version, so any int is stored.
		userMatchStatus = value;
	}

	/** Updates both local user match status and server user match status, and sends friended message
	 * if fired from a BaseActivity
	 * @param fragment Fragment whose activity plays the sounds and shows the result
	 * @param showItsAMatchFragmentIfItsAMatch Show ItsAMatchFragment if two users matched
	 */
	public void setUserMatchStatus(int value, final Fragment fragment, final boolean showItsAMatchFragmentIfItsAMatch) {
		// Kept so the server callback can restore it if the update fails.
		final int oldMatchStatus = userMatchStatus;

		// Only 0 to 2 pass this check. MATCH_STATUS_PLAYER_MESSAGE_SENT (3) and negative values
		// return without changing anything.
		if (value < 0 || value > 2) {
			return;
		}

		// The local status changes even when no fragment or activity is available; in that case no
		// sound plays and the server is not told.
		userMatchStatus = value;

		if (fragment != null && fragment.getActivity() != null) {
			// Null when the activity is not a BaseActivity, and that skips the friendship calls in
			// the callback.
			final BaseActivity baseActivity = (fragment.getActivity() instanceof BaseActivity) ? (BaseActivity)fragment.getActivity() : null;

			if (value == MATCH_STATUS_ACCEPTED) {
				Wiire.sfxManager.playSFX(R.raw.like);
			} else if (value == MATCH_STATUS_REJECTED) {
				Wiire.sfxManager.playSFX(R.raw.no_like);
			}

			// Update server match status
			SetUserMatchStatusTask task = new SetUserMatchStatusTask(id, value, new SetUserMatchStatusTask.Listener() {
				@Override
				public void userMatchStatusDidFinish(String error, boolean matched) {
					// On error, the local status goes back to its earlier value, and that value is
					// recorded as recently modified for this id.
					if (error != null) {
						// Something went wrong
						userMatchStatus = oldMatchStatus;
						Jelly.recentlyModifiedMatchStatuses().addRecentlyModifiedUserMatchStatus(getId(), oldMatchStatus);

					} else {
						// The server decides whether there is a match. On a match the user is
						// recorded as recently matched and a notification sound plays, whether or
						// not the match screen is shown.
						if (matched) {
							Jelly.recentlyModifiedMatchStatuses().addRecentlyMatchedUser(User.this);
							Wiire.sfxManager.playSFX(R.raw.w_notification);
						}

						// ...It was a match!
						if (matched && showItsAMatchFragmentIfItsAMatch && fragment.getActivity() instanceof PanelSwitchingActivity) {
							ItsAMatchFragment itsAMatchFragment = new ItsAMatchFragment();

							Bundle args = new Bundle();
							args.putParcelable("other", User.this);
							itsAMatchFragment.setArguments(args);

							((PanelSwitchingActivity) fragment.getActivity()).getPanelFragmentSwitcher().switchPanelToFragment(itsAMatchFragment);
						}

						// Friendship calls need a BaseActivity. A match requests friendship and
						// adds the id to presence, and a reset to MATCH_STATUS_UNDEFINED denies
						// friendship; a rejection without a match does neither.
						if(baseActivity != null) {
							if (matched) {
								baseActivity.requestFriendship(getId());
								Wiire.presenceStatusPublisher.addFriend(getId());
							} else if (value == MATCH_STATUS_UNDEFINED) {
								baseActivity.denyFriendship(getId());
							}
						}
					}
				}
			});
			task.execute();
		}
	}

	public void setWizardStep(int step){
		wizardStep = step;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public Date getBirthDate() {
		return birthDate;
	}
	
	public String getGender() {
		return gender;
	}
	
	public String getFacebookID() {
		return facebookID;
	}
	
	public String getGoogleID() {
		return googleID;
	}
	
	public boolean getBlockFacebookFriends() {
		return blockFacebookFriends;
	}

	public ArrayList<String> getInterestedIn() {
		return interestedIn;
	}

	public boolean getHasProfilePicture() {
		return profilePictures.size() > 0;
	}

	@Override
	public String getProfileImageURL() {
		// Gives the uri of the first profile picture, or an empty string when the list is empty.
		return (profilePictures.size() > 0) ?
				profilePictures.get(0).uri :
				"";
	}

	public ArrayList<String> getCurrentTopics() {
		return currentTopics;
	}

	public ArrayList<String> getInterests() {
		return interests;
	}

	public String getBio() {
		return bio;
	}
	
	public boolean hasChildren() {
		return hasChildren;
	}

	public boolean hasPets() {
		return hasPets;
	}
	
	public boolean isSmoker() {
		return smoker;
	}

	public boolean isDrinker() {
		return drinker;
	}
	
	public String getLocationName() {
		return locationName;
	}

	public String getBodyType() {
		return bodyType;
	}

	public String getEducation() {
		return education;
	}

	public String getEthnicity() {
		return ethnicity;
	}

	public float getHeight() {
		return height;
	}

	public ArrayList<String> getLanguages() {
		return languages;
	}

	public String getLookingFor() {
		return lookingFor;
	}

	public String getReligion() {
		return religion;
	}

	public boolean isPremium() {
		return premium;
	}
	
	public boolean isDateNight() {
		// Three days in milliseconds, which is 259,200,000.
		long threeDays = 3L * 24L * 60L * 60L * 1000L;
		long now = System.currentTimeMillis();
		// True while less than three days have passed since dateNightTimestamp. A timestamp of 0
		// gives false, and a timestamp in the future gives true because the difference is
		// negative.
		return now - dateNightTimestamp < threeDays;
	}
	
	public boolean isHotList() {
		return hotList;
	}

	public boolean isKing() {
		return king;
	}

	public boolean isCertified() {
		return certified;
	}

	public boolean isCertificationPending() {
		return certificationPending;
	}

	public String getEmail() {
		return email;
	}
	
	public boolean isEmailVerified() {
		return emailVerified;
	}
	
	public boolean isEmailVerificationPending() {
		return emailVerificationPending;
	}
	
	public boolean isIncomplete() {
		return isIncomplete;
	}
	
	public int getUserMatchStatus() {
		return userMatchStatus;
	}
	
	public ArrayList<UserPicture> getProfilePictures() {
		return profilePictures;
	}

	public ArrayList<UserPicture> getPublicPictures() {
		return publicPictures;
	}
	
	public ArrayList<UserPicture> getPrivatePictures() {
		return privatePictures;
	}
	
	public ArrayList<String> getShareWith() {
		return shareWith;
	}

	public boolean isEarlyAdopter() {
		return isEarlyAdopter;
	}

	/**
	 * The Boolean argument is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setEarlyAdopter(Boolean isEarlyAdopter){
		this.isEarlyAdopter = isEarlyAdopter;
	}
	
	public boolean isMissingYesNo() {
		return missingYesNo;
	}
	
	public float getLocationLon() {
		return locationLon;
	}

	public float getLocationLat() {
		return locationLat;
	}
	
	public long getLastActive() {
		return lastActive;
	}
	
	public String getXmppPresence() {
		return xmppPresence;
	}

	public ArrayList<String> getFacebookPictures() {
		return facebookPictures;
	}

	public int getNumPhotos() {
		return numPhotos;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public boolean isGhost() {
		return ghost;
	}

	public long getViewedByTimestamp() {
		return viewedByTimestamp;
	}
	
	public boolean isServerPremium() {
		return serverPremium;
	}

	/**
	 * Returns the field filled from the JSON playerTelephone key; setCurrentUser uses it to decide
	 * whether to query credits.
	 */
	public String getTelephone() {
		return setPremium;
	}

	public String getBubbleColor() {
		return bubbleColor;
	}

	public int getWizardStep(){
		return wizardStep;
	}

	public int getAcceptedQty(){
		return acceptedQty;
	};

	public int getRejectedQty(){
		return rejectedQty;
	}
	
	public ArrayList<String> getRegistrationIds() {
		return registrationIds;
	}
	
	//endregion
	
	public static User makeCopy(User copyFrom) {
		// Builds a new User and fills it by a parcel round trip of the source.
		User result = new User();
		result.copy(copyFrom);
		return result;
	}
	
	public void copy(User copyFrom) {
		// Copies by writing the source into a Parcel and reading it back into this object. Fields
		// left out of the parcel (jumboTile, emailVerificationPending, shareWith, acceptedQty and
		// rejectedQty) keep this object's own values. The position must be rewound to 0 before
		// reading, and recycle hands the Parcel back to the pool.
		Parcel p = Parcel.obtain();
		copyFrom.writeToParcel(p, 0);
		p.setDataPosition(0);
		readFromParcel(p);
		p.recycle();
	}
	
	public static User fromJSON(JSONObject object) throws JSONException {
		User user = new User();
		user.readJSON(object);
		return user;
	}

	/**
	 * Only the name, the id and the birth date are carried over; every other field keeps its
	 * default.
	 */
	public static User fromChatuser(ChatUser chatUser) {
		User user = new User();
		user.setFullName(chatUser.getFullName());
		user.setID(chatUser.getId());
		user.setBirthDate(chatUser.getBirthDate());
		return user;
	}
	
	/**
	 * Called on a fresh User by fromJSON. A missing string key becomes an empty string through
	 * optString, and a missing boolean or number becomes false or 0, except where a default is
	 * given.
	 */
	private void readJSON(JSONObject object) throws JSONException {
		id = object.optString("id");
		fullName = object.optString("fullName");
		// birthDate is left unchanged, which means null on a fresh user, when the key is absent or
		// empty.
		if (!object.optString("birthDate", "").isEmpty()) {
			birthDate = AgeUtil.getDate(object.optString("birthDate"));
		}
		gender = object.optString("gender");
		facebookID = object.optString("facebookId", "");
		
		blockFacebookFriends = object.optBoolean("blockFacebookFriends");
		bio = object.optString("bio");
		
		locationName = object.optString("locationName");
		
		// optDouble yields NaN when height is missing.
		height = (float)object.optDouble("height");

		bodyType = object.optString("bodyType");
		ethnicity = object.optString("ethnicity");
		education = object.optString("education");
		religion = object.optString("religion");

		hasChildren = object.optBoolean("hasChildren");
		hasPets = object.optBoolean("hasPets");
		smoker = object.optBoolean("isSmoker");
		drinker = object.optBoolean("isDrinker");
		
		// isNull is true both for a JSON null and for an absent key, so any one unanswered
		// question makes missingYesNo true.
		missingYesNo = object.isNull("hasChildren") || object.isNull("hasPets") || object.isNull("isSmoker") || object.isNull("isDrinker");
		
		certified = object.optBoolean("isCertified", false);
		// Pending only when a certification video is present and the user is not yet certified.
		certificationPending = !object.optString("certificationVideo", "").isEmpty() && !certified;
		email = object.optString("email", "");
		emailVerified = object.optBoolean("isVerified", false);
		
		// Premium features
		hotList = object.optBoolean("isInHotList");
		premium = object.optBoolean("isPremium");
		king = object.optBoolean("isKing");
		dateNightTimestamp = object.optLong("dateNightTimestamp");
		jumboTile = object.optBoolean("jumboTiles");

		// Some uncertified users, half of the certified users and all premium users get a jumbo tile
		int uncertifiedRoll = random.nextInt(100);
		int certifiedRoll = random.nextInt(100);
		if (!certified && uncertifiedRoll < Jelly.config().getJSON().optInt("random_jumbo_tiles_prob", 0)
				|| certified && certifiedRoll < 50 || premium) {
			jumboTile = true;
		}

		// Only the first lookingFor entry is kept; an absent or empty array gives an empty string.
		lookingFor = firstStringFromJSONArray(object.optJSONArray("lookingFor"));
		// Each of these lists is cleared and refilled only when its key is present; otherwise it
		// keeps its current contents.
		loadJSONArrayToArrayList(currentTopics, object.optJSONArray("currentTopics"));
		loadJSONArrayToArrayList(languages, object.optJSONArray("languages"));
		loadJSONArrayToArrayList(interestedIn, object.optJSONArray("interestedIn"));
		loadJSONArrayToArrayList(interests, object.optJSONArray("interests"));

		// A single profilePicture object takes precedence and is appended to the existing list.
		// Otherwise the whole list is replaced from profilePictures, and it is empty when that key
		// is absent.
		JSONObject profilePicture = object.optJSONObject("profilePicture");
		if (profilePicture != null) {
			profilePictures.add(UserPicture.fromJSON(profilePicture));
		} else {
			profilePictures = getPicturesArrayFromJSONArray(object.optJSONArray("profilePictures"));
		}
		publicPictures = getPicturesArrayFromJSONArray(object.optJSONArray("normalPictures"));
		privatePictures = getPicturesArrayFromJSONArray(object.optJSONArray("privatePictures"));
		
		loadJSONArrayToArrayList(facebookPictures, object.optJSONArray("facebookPictures"));
		
		loadJSONArrayToArrayList(shareWith, object.optJSONArray("shareWith"));
		userMatchStatus = object.optInt("matchStatus");
		isEarlyAdopter = object.optBoolean("isEarlyAdopter", false);
		// A user loaded from JSON is always marked complete.
		isIncomplete = false;
		
		loadJSONArrayToArrayList(registrationIds, object.optJSONArray("androidRegIds"));
		
		// The coordinates change only when the location object exists; a missing lat or lon inside
		// it becomes NaN.
		JSONObject location = object.optJSONObject("location");
		if(location != null){
			locationLon = (float)location.optDouble("lon"); //longitude
			locationLat = (float)location.optDouble("lat"); //latitude
		}
		
		lastActive = object.optLong("lastActive");
		xmppPresence = object.optString("xmppPresence");
		numPhotos = object.optInt("totalPics", 1);
		ghost = object.optBoolean("isGhost", false);
		viewedByTimestamp = object.optLong("viewedByTimestamp", 0);
		serverPremium = object.optBoolean("isServerPremium", false);
		bubbleColor = object.optString("bubbleColor");
		// The telephone value is stored in setPremium and read back through getTelephone.
		setPremium = object.optString("playerTelephone", "");
		wizardStep = object.optInt("wizardStep", 0);
		acceptedQty =  object.optInt("acceptedQty", 0);
		rejectedQty =  object.optInt("rejectedQty", 0);
		// A nonzero reject count is sent to analytics as the rejects_total user property.
		if(rejectedQty != 0 ){
			Jelly.analyticsTracker().setUserProperty("rejects_total", String.valueOf(rejectedQty));
		}
	}
	
	/**
	 * Builds only a profile subset. Strings are sent only when non-empty, height only between 0
	 * and 1000 (so NaN is skipped), and the birth date together with its derived zodiac code. The
	 * id, pictures, location and premium flags are not included.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		if (!fullName.isEmpty()) { json.put("fullName", fullName); }
		if (birthDate != null) { json.put("birthDate", AgeUtil.getString(birthDate));
			json.put("zodiacSign", AgeUtil.getZodiacCode(birthDate));}
		if (!gender.isEmpty()) { json.put("gender", gender); }
		if (!bio.isEmpty()) { json.put("bio", bio); }
		if (height >= 0 && height <= 1000) { json.put("height", height); }
		if (!bodyType.isEmpty()) { json.put("bodyType", bodyType); }
		if (!ethnicity.isEmpty()) { json.put("ethnicity", ethnicity); }
		if (!education.isEmpty()) { json.put("education", education); }
		if (!religion.isEmpty()) { json.put("religion", religion); }
		if (bubbleColor != null) {
			if (!bubbleColor.isEmpty()) {
				json.put("bubbleColor", bubbleColor);
			}
		}
		
		json.put("blockFacebookFriends", blockFacebookFriends);

		// Sent even if the values were null when read, which sends false
		json.put("hasChildren", hasChildren);
		json.put("hasPets", hasPets);
		json.put("isSmoker", smoker);
		json.put("isDrinker", drinker);
		
		// Sent as 0 when it was never set.
		json.put("dateNightTimestamp", dateNightTimestamp);
		
		// lookingFor goes out as a one-element array, so an empty value is sent as an array
		// holding one empty string.
		json.put("lookingFor", jsonArrayFromString(lookingFor));
		json.put("languages", new JSONArray(languages));
		json.put("interestedIn", new JSONArray(interestedIn));
		json.put("interests", new JSONArray(interests));
		json.put("currentTopics", new JSONArray(currentTopics));

		json.put("wizardStep", wizardStep);
		
		return json;
	}
	
	/**
	 * Replaces the list contents with the array's strings; a null array or a null list leaves the
	 * list as it was.
	 */
	private void loadJSONArrayToArrayList(ArrayList<String> array, JSONArray json) throws JSONException {
		if (json == null || array == null) {
			return;
		}
		array.clear();
		for (int i = 0; i < json.length(); i++) {
			array.add(json.getString(i));
		}
	}
	
	/**
	 * Each argument becomes one element, so a single string gives a one-element array.
	 */
	private JSONArray jsonArrayFromString(String... array) {
		JSONArray ret = new JSONArray();
		for (String string : array) {
			ret.put(string);
		}
		return ret;
	}

	private String firstStringFromJSONArray(JSONArray json) throws JSONException {
		if (json == null || json.length() <= 0) {
			return "";
		}
		return json.getString(0);
	}
	
	/**
	 * Always returns a new list, and a null array gives an empty one; an element that is not an
	 * object makes getJSONObject throw JSONException.
	 */
	private ArrayList<UserPicture> getPicturesArrayFromJSONArray(JSONArray json) throws JSONException {
		ArrayList<UserPicture> ret = new ArrayList<>();
		if (json == null) {
			return ret;
		}
		for (int i = 0; i < json.length(); i++) {
			ret.add(UserPicture.fromJSON(json.getJSONObject(i)));
		}
		return ret;
	}

	@Override
	public int describeContents() { return 0; }
	
	/**
	 * Android uses this to rebuild users from parcels, including the user placed in the match
	 * screen arguments.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(fullName);
		// A null birth date is written as 0 and a 0 is read back as null, so a date exactly at the
		// epoch comes back as null.
		out.writeLong((birthDate != null) ? birthDate.getTime() : 0);
		out.writeString(gender);
		out.writeString(facebookID);
		out.writeString(googleID);
		
		out.writeByte((byte)(blockFacebookFriends ? 1 : 0));
		out.writeStringList(currentTopics);
		out.writeStringList(interests);
		
		out.writeString(bio);
		out.writeByte((byte)(hasChildren ? 1 : 0));
		out.writeByte((byte)(hasPets ? 1 : 0));
		out.writeByte((byte)(smoker ? 1 : 0));
		out.writeByte((byte)(drinker ? 1 : 0));
		
		out.writeString(locationName);

		out.writeString(bodyType);
		out.writeString(education);
		out.writeString(ethnicity);
		out.writeFloat(height);

		out.writeStringList(interestedIn);
		out.writeStringList(languages);
		out.writeString(lookingFor);
		out.writeString(religion);

		out.writeByte((byte)(premium ? 1 : 0));
		out.writeLong(dateNightTimestamp);
		out.writeByte((byte)(hotList ? 1 : 0));
		out.writeByte((byte)(king ? 1 : 0));
		out.writeByte((byte)(certified ? 1 : 0));
		out.writeByte((byte)(certificationPending ? 1 : 0));
		out.writeByte((byte)(emailVerified ? 1 : 0));
		
		out.writeInt(userMatchStatus);

		out.writeTypedList(profilePictures);
		out.writeTypedList(publicPictures);
		out.writeTypedList(privatePictures);
		
		out.writeByte((byte)(isIncomplete ? 1 : 0));
		
		out.writeString(email);
		out.writeByte((byte)(isEarlyAdopter ? 1 : 0));
		
		out.writeStringList(registrationIds);
		
		out.writeByte((byte)(missingYesNo ? 1 : 0));

		out.writeFloat(locationLon);
		out.writeFloat(locationLat);
		
		out.writeLong(lastActive);
		out.writeString(xmppPresence);

        out.writeStringList(facebookPictures);
		out.writeInt(numPhotos);
		out.writeByte((byte)(blocked ? 1 : 0));
		out.writeByte((byte)(ghost ? 1 : 0));
		out.writeLong(viewedByTimestamp);
		out.writeByte((byte)(serverPremium ? 1 : 0));
		out.writeString(bubbleColor);
        out.writeString(setPremium);
		out.writeInt(wizardStep);
	}

	/**
	 * Used by CREATOR; it reads the fields in writeToParcel order.
	 */
	public User(Parcel in) {
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) {
		// Start time for the elapsed-time log at the end of the read.
		long start = System.currentTimeMillis();
		id = in.readString();
		fullName = in.readString();
		long timestamp = in.readLong();
		birthDate = (timestamp != 0) ? new Date(timestamp) : null;
		gender = in.readString();
		facebookID = in.readString();
		googleID = in.readString();
		blockFacebookFriends = in.readByte() != 0;
		// The lists are filled in place, so each field keeps its own list instance.
		in.readStringList(currentTopics);
		in.readStringList(interests);
		bio = in.readString();
		hasChildren = in.readByte() != 0;
		hasPets = in.readByte() != 0;
		smoker = in.readByte() != 0;
		drinker = in.readByte() != 0;
		
		locationName = in.readString();

		bodyType = in.readString();
		education = in.readString();
		ethnicity = in.readString();
		height = in.readFloat();
		
		in.readStringList(interestedIn);
		in.readStringList(languages);
		lookingFor = in.readString();
		religion = in.readString();

		premium = in.readByte() != 0;
		dateNightTimestamp = in.readLong();
		hotList = in.readByte() != 0;
		king = in.readByte() != 0;
		certified = in.readByte() != 0;
		certificationPending = in.readByte() != 0;
		emailVerified = in.readByte() != 0;

		userMatchStatus = in.readInt();

		// The pictures are rebuilt through UserPicture.CREATOR, in the same order as written.
		in.readTypedList(profilePictures, UserPicture.CREATOR);
		in.readTypedList(publicPictures, UserPicture.CREATOR);
		in.readTypedList(privatePictures, UserPicture.CREATOR);
		
		isIncomplete = in.readByte() != 0;
		
		email = in.readString();
		isEarlyAdopter = in.readByte() != 0;
		
		in.readStringList(registrationIds);
		
		missingYesNo = in.readByte() != 0;
		locationLon = in.readFloat();
		locationLat = in.readFloat();
		
		lastActive = in.readLong();
		xmppPresence = in.readString();

		in.readStringList(facebookPictures);
		numPhotos = in.readInt();
		blocked = in.readByte() != 0;
		ghost = in.readByte() != 0;
		viewedByTimestamp = in.readLong();
		serverPremium = in.readByte() != 0;
		bubbleColor = in.readString();
        setPremium = in.readString();
		wizardStep = in.readInt();

		// Logs how many milliseconds the read took.
		Jelly.v("Reading user, time " + (System.currentTimeMillis() - start));
	}
	
	@Override
	public String toString() {
		// Appends the first profile picture uri, or nothing after the space when there is no
		// picture.
		return super.toString() + " " + getProfileImageURL();
	}
}
