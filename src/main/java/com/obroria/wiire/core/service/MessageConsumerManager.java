/*
 * Runs a MessageConsumer on its own thread and acts as its retry listener: each failure makes the
 * consumer thread sleep with exponential backoff from 100 ms up to a 5-minute cap, and a success
 * resets the count. Interrupting the thread with shouldRestart true, directly or through
 * attemptRetryIfSleeping, makes checkException start a fresh thread; interrupt(false) stops it for
 * good.
 */
package com.obroria.wiire.core.service;

import android.util.Log;

public class MessageConsumerManager implements MessageConsumer.RetryStrategyListener {
    private static final String TAG = MessageConsumerManager.class.getSimpleName();

    public static final int MIN_WAIT_TIME_IN_MILLI = 100;
    public static final int MAX_WAIT_TIME_IN_MILLI = 300000; //5 mn

    private MessageConsumer consumer;
    private Thread threadConsumer;

    private int numberOfRetries;
    private boolean shouldRestart = true;
    private boolean isSleeping;

    public MessageConsumerManager(MessageConsumer consumer) {
        this.consumer = consumer;
    }

    public void start() {
        consumer.addRetryStrategyListener(this);
        threadConsumer = new Thread(consumer);
        threadConsumer.start();
    }

    @Override
    public void errorOccurred(Exception e) {
        Log.e(TAG, "errorOccurred", e);

        // Runs on the consumer thread, so the sleep delays the next queue read.
        waitUntilNextTry(); //Wait x ms before the next try to read the queue
        numberOfRetries++;
    }

    @Override
    public void resetRetries() {
        numberOfRetries = 0;
    }

    private long getTimeToWait() {
        // Doubles per retry: 0 retries give 100 ms, 11 give 204800 ms, and 12 give 409600 ms,
        // which is capped to 300000.
        long timeToWait = MIN_WAIT_TIME_IN_MILLI * (long)Math.pow(2, numberOfRetries);
        if(timeToWait > MAX_WAIT_TIME_IN_MILLI) {
            // Offsets the increment that follows in errorOccurred, so the counter stays at 12 and
            // the power stays bounded.
            numberOfRetries--;
            return MAX_WAIT_TIME_IN_MILLI; //Max wait time, 5 min
        }
        return timeToWait;
    }

    private void waitUntilNextTry() {
        InterruptedException interrupt = null;
        try {
            long timeToWait = getTimeToWait();
            Log.v(TAG, "timeToWait = " + timeToWait);
            synchronized(this) {
                isSleeping = true;
            }
            Thread.sleep(timeToWait);
        } catch (InterruptedException ex) {
            interrupt = ex;
            Thread.currentThread().interrupt();
        } finally{
            // An interrupted sleep starts the replacement thread here; the consumer's own finally
            // then gets null, since errorOccurred threw nothing, so only one thread is started.
            checkException(interrupt);
            synchronized(this) {
                isSleeping = false;
            }
        }
    }

    @Override
    public void checkException(Throwable e) {
        if (e != null && shouldRestart) {
            start();
        }
    }

    public void interrupt(boolean shouldRestart) {
        this.shouldRestart = shouldRestart;
        Thread current = threadConsumer;
        // Clearing threadConsumer lets restartIfStopped start a new thread later.
        if(current != null && !current.isInterrupted()) {
            threadConsumer = null;
            current.interrupt();
        }
    }

    public void restartIfStopped() {
        if(threadConsumer == null) {
            start();
        }
    }

    public void attemptRetryIfSleeping() {
        synchronized (this) {
            // Only a consumer sleeping in a backoff is woken; the interrupt ends its wait and a
            // new thread retries at once.
            if(isSleeping) {
                isSleeping = false;
                interrupt(true);
            }
        }
    }
}
