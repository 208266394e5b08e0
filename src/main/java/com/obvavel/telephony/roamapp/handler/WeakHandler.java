package com.obvavel.telephony.roamapp.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/** The generic weak reference handler.
 * @param <T> A message handler that implements MessageCallback.
 */
public class WeakHandler<T extends MessageCallback> extends Handler {

  /**
   * The listener is held weakly so queued messages do not keep it alive; once it is collected,
   * messages are dropped.
   */
  private final WeakReference<T> listenerRef;

  public WeakHandler(T listener) {
    listenerRef = new WeakReference<>(listener);
  }

  @Override
  public void handleMessage(Message msg) {
    T listener = listenerRef.get();
    if (listener != null) {
      listener.onMessage(msg);
    }
  }
}
