/*
 * Checks that WiireService.getChatItem turns each message type the service reads, 0 to 6, into a
 * chat item whose toJSON gives back the same JSON. The global data sources are cleared first, and
 * the service is then created through Robolectric.
 */
package com.obroria.wiire.core.service;


import com.obroria.wiire.core.Wiire;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatItemPayloadTest {

    @Test
    public void everyMessageKindReadByTheServiceIsWrittenBackTheSameWay() throws Exception {
        // Cleared so the service created below opens its own data sources instead of reusing ones
        // that another test left in the globals.
        Wiire.chatHistorySQDataSource = null;
        Wiire.lastChatMessagesDataSource = null;
        WiireService service = Robolectric.buildService(WiireService.class).create().get();
        String[] payloads = {
                "{\"text\":\"hi\",\"type\":0,\"flag\":\"gold\"}",
                "{\"text\":\"\",\"type\":1,\"attachments\":[\"a1\"]}",
                "{\"text\":\"look\",\"type\":2,\"w\":640,\"h\":480,\"attachments\":[\"i1\"]}",
                "{\"text\":\"\",\"type\":2,\"w\":500,\"h\":375,\"imageURL\":\"http://localhost:8090/p.jpg\"}",
                "{\"text\":\"\",\"type\":3,\"w\":320,\"h\":240,\"attachments\":[\"v1\",\"f1\"]}",
                "{\"text\":\"\",\"type\":4,\"lat\":19.5,\"lon\":-99.25,\"attachments\":[\"t1\"]}",
                "{\"text\":\"\",\"type\":5,\"meme\":{\"url\":\"http://localhost:8090/config/m.jpg\",\"top\":\"TOP\",\"bottom\":\"BOTTOM\",\"w\":400,\"h\":300}}",
                "{\"text\":\"\",\"type\":6,\"video\":{\"videoID\":\"v\",\"videoTitle\":\"t\",\"channelID\":\"c\",\"channelTitle\":\"ct\","
                        + "\"thumbnailHighURL\":\"http://localhost:8090/th.jpg\",\"duration\":\"PT1M\",\"viewCount\":42,\"th_w\":480,\"th_h\":360}}",
        };
        for (String payload : payloads) {
            // Both sides are rendered by JSONObject.toString, so formatting in the literals does
            // not matter, but every key and value must survive the parse into a chat item and the
            // write back.
            assertEquals(new JSONObject(payload).toString(), service.getChatItem(payload, "bob").toJSON().toString());
        }
    }
}
