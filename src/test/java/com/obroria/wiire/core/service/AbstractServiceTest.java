/*
 * Tests how AbstractService routes Messenger traffic, using a minimal subclass that records the
 * what of each message handed to onReceiveMessage. Register and unregister messages maintain the
 * list of reply Messengers. Any other incoming message goes to onReceiveMessage, and service.send
 * reaches every client that is registered at that moment. Both clients and the service handle
 * messages on the main looper, so each step idles that looper before anything is checked.
 */
package com.obroria.wiire.core.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AbstractServiceTest {

    public static class EchoService extends AbstractService {
        final List<Integer> received = new ArrayList<Integer>();

        @Override public void onStartService() {}
        @Override public void onStopService() {}
        @Override public void onReceiveMessage(Message msg) { received.add(msg.what); }
    }

    /**
     * Each client is a Messenger whose main-looper handler appends the what of every reply to its
     * own list.
     */
    private static Messenger client(final List<Integer> inbox) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                inbox.add(msg.what);
            }
        });
    }

    private static void send(Messenger service, int what, Messenger replyTo) throws Exception {
        Message msg = Message.obtain(null, what);
        msg.replyTo = replyTo;
        service.send(msg);
        // The message only reaches its handler once the main looper runs.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void registeredClientsGetEveryReplyAndOtherMessagesReachTheService() throws Exception {
        EchoService service = Robolectric.buildService(EchoService.class).create().get();
        Messenger binder = new Messenger(service.onBind(new Intent()));
        List<Integer> first = new ArrayList<Integer>();
        List<Integer> second = new ArrayList<Integer>();
        Messenger firstClient = client(first);

        send(binder, AbstractService.MSG_REGISTER_CLIENT, firstClient);
        send(binder, AbstractService.MSG_REGISTER_CLIENT, client(second));
        // what 2 goes to onReceiveMessage and is not passed on to clients, so neither list records
        // it.
        send(binder, 2, firstClient);
        // Both clients are registered at this point, so 7 reaches both lists.
        service.send(Message.obtain(null, 7));
        ShadowLooper.idleMainLooper();

        send(binder, AbstractService.MSG_UNREGISTER_CLIENT, firstClient);
        // The first client is unregistered by now, so 8 reaches only the second list.
        service.send(Message.obtain(null, 8));
        ShadowLooper.idleMainLooper();

        assertEquals(Integer.valueOf(2), service.received.get(0));
        // The register and unregister messages never reach onReceiveMessage, so 2 is the only
        // value recorded.
        assertEquals(1, service.received.size());
        assertEquals(java.util.Arrays.asList(7), first);
        assertEquals(java.util.Arrays.asList(7, 8), second);
    }
}
