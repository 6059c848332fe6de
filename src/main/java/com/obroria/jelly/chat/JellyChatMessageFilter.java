/*
 * Decides whether an incoming chat message should be dropped by narrowing the base filter's
 * verdict in two stages. A message the base filter would ignore still passes if the sender is in
 * the player roster. Otherwise it passes only if the server reports a positive message count for
 * that sender. A message the base filter accepts is never checked further.
 */
package com.obroria.jelly.chat;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;
import com.obroria.wiire.core.service.ChatMessageFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JellyChatMessageFilter extends ChatMessageFilter {

    @Override
    public boolean shouldIgnoreMessageFromUser(String otherId) {
        // Each later check runs only while the result is still true, so the server request is made
        // only for senders that the base filter rejects and that are outside the roster.
        boolean shouldIgnore = super.shouldIgnoreMessageFromUser(otherId);

        if (shouldIgnore){
            shouldIgnore = !Jelly.playerRoster().isUserInRoster(otherId);
        }

        if (shouldIgnore){
            shouldIgnore = shouldIgnoreMessageFromPlayer(otherId);
        }

        return shouldIgnore;
    }

    /**
     * Waits for the HTTP GET to player before returning. It defaults to ignoring, so any exception
     * leaves the result true, such as a network failure, a non-JSON body or a missing messageCount
     * key.
     */
    protected boolean shouldIgnoreMessageFromPlayer(String otherId) {
        boolean ignoreMessage = true;

        try {
            Jelly.v("[Player] should ignore message from player? " + otherId);
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("field", "received"));
            param.add(new BasicNameValuePair("addToCount","true"));
            param.add(new BasicNameValuePair("otherId", otherId));
            RequestSender request = new RequestSender();
            HttpResponse response = request.get("player",param);
            Jelly.v("[Player] should ignore message from player? " + response.getStatusLine().getStatusCode());

            String result = EntityUtils.toString(response.getEntity());
            Jelly.v("[Player] should ignore message from player? " + result);
            JSONObject json = new JSONObject(result);
            int messageCount = json.getInt("messageCount");

            // For example, a messageCount of 0 keeps the message ignored, while 3 lets it through.
            if(messageCount > 0){
                ignoreMessage = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ignoreMessage;
    }
}
