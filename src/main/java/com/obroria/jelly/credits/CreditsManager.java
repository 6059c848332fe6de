/*
 * Keeps the user's credit balance in private shared preferences and tells weakly held observers
 * whenever it changes. Spending and awarding read the stored balance, which defaults to 100 when
 * unset, write the new value and then notify observers. A separate date-based award keeps one
 * last-award date per item type. It grants credits once per whole elapsed period and carries
 * leftover days forward.
 */
package com.obroria.jelly.credits;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CreditsManager {

    private Context context;

    private ArrayList<WeakReference<Observer>> observers = new ArrayList<>();

    public static interface Observer {

        void creditsDidChange(int credits);
    }

    public CreditsManager(Context context) {

        this.context = context;
    }

    /**
     * Deducts and returns true when the balance covers the cost. Otherwise it returns true without
     * deducting if the store reports an active subscription, and false if not. For example, with a
     * balance of 30 and a spend of 50, nothing changes and the result depends on the subscription.
     */
    public boolean trySpendCredits(int spent) {

        int credits = getAvailableCredts();

        if (credits >= spent) {

            credits -= spent;
            getSharedPreferences().edit().putInt("num_credits", credits)
                    .apply();

            reportToObservers(credits);

            return true;
        }
        else {

            if(Jelly.storeManager().isSubscribed()) return true;

            return false;
        }

    }

    public void awardCredits(int credits, boolean weekly) {

        if(weekly) {

            // A weekly award scales the count by the credits_per_week resource; for example, 2
            // weeks at 10 per week gives 20.
            credits *= context.getResources().getInteger(R.integer.credits_per_week);
        }

        credits +=  getAvailableCredts();

        getSharedPreferences().edit().putInt("num_credits", credits)
                .apply();

        reportToObservers(credits);

    }

    public boolean awardCreditsIfDateDifference(Activity context, String itemType, int chunkSizeInDays, int num_credits, boolean checkChunkSizeForAwardAmount) {
        Jelly.v("[GooglePlayPaymentMethod] checking credits reward");
        SharedPreferences sharedPreferences = context.getSharedPreferences("google_play_credits", Context.MODE_PRIVATE);
        // Null means this item type has never been rewarded.
        String lastDateReward = sharedPreferences.getString(itemType, null);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Jelly.v("[GooglePlayPaymentMethod] lastDate "+lastDateReward);
        if(lastDateReward==null){

            Jelly.v("[GooglePlayPaymentMethod] awarding for the first time "+num_credits);
            // The first check stores today's date and awards num_credits at once through the
            // app-wide credits manager.
            sharedPreferences.edit().putString(itemType, simpleDateFormat.format(System.currentTimeMillis())).apply();
            Jelly.creditsManager().awardCredits(num_credits, false);
            return true;
        }else{

            Calendar logCalendar = Calendar.getInstance();
            try {
                // On a parse failure the calendar stays at the current time, so days is 0 and
                // nothing is awarded.
                logCalendar.setTime(simpleDateFormat.parse(lastDateReward));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Stored dates have day precision and parse to midnight, so elapsed time is truncated
            // to whole days.
            int days = daysDifference(new Date(), logCalendar.getTime());

            Jelly.v("[GooglePlayPaymentMethod] has already been awarded... last reward "+days);

            if(days>=chunkSizeInDays){
                // One award per elapsed chunk
                num_credits = num_credits * (days/chunkSizeInDays);

                Jelly.v("[GooglePlayPaymentMethod] awarding credits "+num_credits);

                // Advances the stored date by whole chunks only, 14 days in that example, so the 3
                // leftover days count toward the next award.
                logCalendar.add(Calendar.DAY_OF_YEAR, (days/chunkSizeInDays)*chunkSizeInDays);
                sharedPreferences.edit().putString(itemType, simpleDateFormat.format(logCalendar.getTime())).apply();
                Jelly.creditsManager().awardCredits(num_credits, false);

                return true;
            }

            return false;
        }
    }

    private static int daysDifference(Date date1, Date date2) {

        long difference = date1.getTime() - date2.getTime();
        // Integer division truncates toward zero; the result is negative when date2 is later than
        // date1.
        return (int) (difference / (1000*60*60*24));
    }

    public int getAvailableCredts() {

        return getSharedPreferences().getInt("num_credits", 100);
    }

    public void addObserver(Observer observer) {

        // Identity comparison keeps the same observer from being registered twice.
        for(WeakReference<Observer> ref : observers) {

            if(ref.get() == observer)
                return;
        }

        observers.add(new WeakReference<>(observer));
    }

    //Convenience
    private SharedPreferences preferences;
    private SharedPreferences getSharedPreferences() {

        if(preferences == null) {

            preferences = context.getSharedPreferences("credits", Context.MODE_PRIVATE);
        }

        return preferences;
    }

    //Observers
    private void reportToObservers(int credits) {

        // Walking backward lets cleared references be removed without skipping the next entry.
        for(int index = observers.size() - 1; index >= 0; index--) {

            Observer observer = observers.get(index).get();

            if(observer == null) {

                observers.remove(index);
            }
            else {

                observer.creditsDidChange(credits);
            }
        }

    }
}
