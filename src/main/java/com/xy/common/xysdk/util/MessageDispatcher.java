/*
 * A lazily created singleton holds the handler list. sendMessage copies the list under the lock
 * and posts one Runnable to the main looper, which calls each copied handler in registration
 * order.
 */
package com.xy.common.xysdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/** In-process bus: list rows post messages, registered screens handle them on the main thread. */
public class MessageDispatcher {

    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    private static MessageDispatcher instance;

    private final List<MessageHandler> handlers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public synchronized void register(MessageHandler handler) {
        // A handler already present is not added again, so it gets each message once.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void unregister(MessageHandler handler) {
        handlers.remove(handler);
    }

    /** Hands the message to every handler registered at the time of the call. */
    public void sendMessage(final Message msg) {
        final List<MessageHandler> targets;
        synchronized (this) {
            // The copy lets handlers register or unregister during delivery without a
            // ConcurrentModificationException. A handler removed after this call still receives
            // this message.
            targets = new ArrayList<>(handlers);
        }
        // Delivery is always posted, even from the main thread, so handlers run after the caller
        // returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageHandler handler : targets) {
                    handler.handleMessage(msg);
                }
            }
        });
    }
}
