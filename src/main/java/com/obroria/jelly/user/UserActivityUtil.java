/*
 * Turns a presence code and a last-active timestamp into a localized "last active" label.
 */
package com.obroria.jelly.user;

import android.content.Context;

import com.obroria.jelly.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserActivityUtil {
	
	public static String getLastActiveText(Context context, User user){
		return getLastActiveText(context, user.getXmppPresence(), user.getLastActive());
	}
	
	public static String getLastActiveText(Context context, String xmppPresence, long lastActive){
		// presence "2" means active now, "1" means active recently
		if (xmppPresence.equals("2")) {
			return context.getString(R.string.last_active_now);
		} 
		else if (xmppPresence
				.equals("1")) {
			return context.getString(R.string.last_active_recently);
		} 
		else {
			// Elapsed milliseconds; zero or a negative value, as from a timestamp in the future,
			// yields an empty string.
			long liTime = System
					.currentTimeMillis() - lastActive;
			
			if(liTime > 0){				
				int minutes = (int) ((liTime / 1000) / 60);
				if(minutes < 2){
					return context.getString(R.string.last_active_minute); 
				} 
				else if(minutes < 60){
					return context.getString(R.string.last_active_minutes, minutes);
				}
				else if(lastActive > 0){
					// For example, 90 minutes gives hours 1 and the one-hour text, 30 hours gives
					// yesterday, and 72 hours gives days 3.
					int hours = minutes / 60;
					if(hours < 2){
						return context.getString(R.string.last_active_hour);
					}
					else if(hours < 24){
						return context.getString(R.string.last_active_hours, hours);
					}
					else if (hours < 48){
						return context.getString(R.string.last_active_yesterday);
					}
					
					int days = hours / 24;
					if(days < 20){
						return context.getString(R.string.last_active_days, days);
					}
					
					// From 20 days on, the exact date is shown as day-month-year.
					Date liDate = new Date(lastActive);
					return context.getString(R.string.last_active_date, 
							new SimpleDateFormat("dd-MM-yyyy").format(liDate));
				}
				else {
					return context.getString(R.string.presence_closed);
				}
			}
			else {
				return "";
			}
		}
	}
}
