/*
 * An ImageView that shows one user's presence icon. It subscribes to the global presence publisher
 * when it is built, and each status change redraws it when the id matches the bound user.
 * setUserID stores the id and draws at once from the publisher's current status. Users the
 * publisher does not list as friends get no icon. An offline icon is drawn only when
 * showOfflineIco is set.
 */
package com.obroria.jelly.chat.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obroria.jelly.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.presence.PresenceStatus;
import com.obroria.wiire.core.presence.PresenceStatusPublisher;

public class PresenceIconView extends ImageView implements PresenceStatusPublisher.Observer {
	private String userID;
  private boolean showOfflineIco;

  public PresenceIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each instance subscribes once, at construction, so it receives changes for every user
		// and filters them in presenceStatusChanged.
		Wiire.presenceStatusPublisher.subscribe(this);
	}

	public void setUserID(final String userID) {
		this.userID = userID;
		presenceStatusChanged(userID, Wiire.presenceStatusPublisher.getStatus(userID));
	}

  public void setShowOfflineIco(boolean flabel) {
    showOfflineIco = flabel;
  }

	@Override
	public void presenceStatusChanged(final String userId, final int status) {
		// Until setUserID runs, userID is null and this check never matches, so updates are
		// ignored.
		if(userId.equals(userID)) {
      if (!Wiire.presenceStatusPublisher.containsFriend(userId)) {
        this.setImageDrawable(null);
      } else  {
        // status: 2 online, 1 idle, 0 offline
        if (status == PresenceStatus.OPEN) {
          this.setImageResource(R.drawable.online_small);
        } else if (status == PresenceStatus.IDLE) {
          this.setImageResource(R.drawable.idle_small);
        } else if (status == PresenceStatus.CLOSE && showOfflineIco) {
          this.setImageResource(R.drawable.offline_small);
        } else {
          this.setImageDrawable(null);
        }
      }
		}
	}
}
