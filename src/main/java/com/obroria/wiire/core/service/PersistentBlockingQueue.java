package com.obroria.wiire.core.service;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A FIFO guarded by one lock. The whole queue is written to a private app file after every change,
 * so pending items survive restarts.
 */
public class PersistentBlockingQueue<T> {
    private final static String TAG = PersistentBlockingQueue.class.getSimpleName();

    public interface PutElementValidator<T> {
        public boolean shouldAddElement(PersistentBlockingQueue<T> currentQueue, T newElement);
    }

    private Queue<T> queue = new LinkedList<T>();
    private String filename;
    private ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    private final Condition notFull = lock.newCondition();
    /**
     * Never changed here, so put() waits only once Integer.MAX_VALUE elements are queued.
     */
    private int capacity = Integer.MAX_VALUE;
    private Context context;
    private PutElementValidator<T> validator;

    public PersistentBlockingQueue(Context context, String filename) {
        this.context = context;
        this.filename = filename;
        queue = loadContent(); //Load content on start
    }

    public void setValidator(PutElementValidator<T> validator) {
        this.validator = validator;
    }

    public void put(T element) throws InterruptedException {
        lock.lock();
        try {
            // The validator must be set before the first put. It runs under the lock and may
            // remove elements through remove(T).
            boolean shouldElementBeInserted = validator.shouldAddElement(this, element);
            if (shouldElementBeInserted) {
                // Loops so that spurious wakeups re-check the size.
                while (queue.size() == capacity)
                    notFull.await();
                queue.add(element);
                saveContent();
                notEmpty.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the head without removing it, waiting while the queue is empty, so the caller can
     * finish its work before calling remove(). An interrupted caller gets InterruptedException
     * even when the queue is not empty.
     */
    public T peek() throws InterruptedException {
        lock.lock();
        try {
            while(queue.isEmpty())
                notEmpty.await();
            // await returns normally when a put's signal races an interrupt.
            if (Thread.interrupted()) throw new InterruptedException();
            return queue.peek();
        } finally {
            lock.unlock();
        }
    }

    public void remove() throws InterruptedException {
        lock.lock();
        try {
            while(queue.isEmpty())
                notEmpty.await();
            queue.remove();
            saveContent();
            notFull.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * The lock is reentrant, so the validator can call this from inside put().
     */
    public void remove(T o) {
        lock.lock();
        try {
            if(queue.contains(o))
                queue.remove(o);
            saveContent();
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        lock.lock();
        try {
            queue.clear();
            saveContent();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Save failures are only logged, so the file can lag behind the in-memory queue.
     */
    private void saveContent() {
        try {
            if(queue != null) {

                FileOutputStream f_out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    ObjectOutputStream obj_out = new ObjectOutputStream(f_out);
                    obj_out.writeObject(queue);
                    obj_out.close();
                } finally {
                    f_out.close();
                }
            }
        }
        catch(Exception ex)
        {
            Log.i(TAG, "saveContent", ex);
        }
    }

    /**
     * A missing or unreadable file yields an empty queue. The cast is unchecked.
     */
    private Queue<T> loadContent() {
        try
        {
            Log.i(TAG, "Loading persisted content.");
            FileInputStream f_in = context.openFileInput(filename);
            try {
                ObjectInputStream obj_in = new ObjectInputStream(f_in);
                Object obj = obj_in.readObject();
                obj_in.close();
                return (Queue<T>)obj;
            } finally {
                f_in.close();
            }
        }
        catch(Exception ex)
        {
            Log.i(TAG, "loadContent", ex);
            return new LinkedList<T>();
        }
    }
}
