/*
 * Wraps one handler and executor entry together with an event in a Runnable that EventBus.publish
 * hands to that entry's executor. run passes the event to the handler; the executor in the entry
 * is not used here.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

final class EventDeliveryRunnable implements Runnable {
  private final Map.Entry<EventHandler<Object>, Executor> entry;
  private final Event<?> event;

  private EventDeliveryRunnable(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
    this.entry = entry;
    this.event = event;
  }

  public static Runnable create(
      Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
    return new EventDeliveryRunnable(entry, event);
  }

  @Override
  public void run() {
    ((EventHandler) entry.getKey()).handle(event);
  }
}
