package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Subscriber, Publisher {

  private final Executor defaultExecutor;
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlersByType =
      new HashMap<>();
  /**
   * While non-null, publish queues events here instead of delivering them.
   * enablePublishingAndFlushPending (ComponentRuntime calls it) sets it to null once and nothing
   * restores it, so queuing only happens before the first drain.
   */
  private Queue<Event<?>> pendingEvents;

  EventBus(Executor defaultExecutor) {
    pendingEvents = new ArrayDeque<>();
    this.defaultExecutor = defaultExecutor;
  }

  /**
   * Retrieves the registered handlers for a given event type.
   *
   * @param event The event to retrieve the handlers for.
   * @return Returns the set of registered handlers.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers = handlersByType.get(event.getType());
    // Returns the live entry set of a ConcurrentHashMap, so iterating it outside the lock
    // tolerates subscribe and unsubscribe calls made meanwhile.
    return handlers == null ? Collections.emptySet() : handlers.entrySet();
  }

  void enablePublishingAndFlushPending() {
    Queue<Event<?>> oldEvents = null;
    // The queue is detached under the lock but published outside it. Since pendingEvents is
    // already null, publish delivers these events instead of queuing them again. A second call
    // finds null and does nothing.
    synchronized (this) {
      if (pendingEvents != null) {
        oldEvents = pendingEvents;
        pendingEvents = null;
      }
    }

    if (oldEvents != null) {
      for (Event<?> x : oldEvents) {
        publish(x);
      }
    }
  }

  @Override
  public void publish(Event<?> event) {

    // Make sure we are not doing anything stupid
    Preconditions.checkNotNull(event);

    // Defer the event while pending events are still being queued
    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    // Schedule the event on all the registered listeners
    for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
      entry.getValue().execute(EventDeliveryRunnable.create(entry, event));
    }
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    // A per-type map is created on the first subscription and dropped by unsubscribe once it
    // empties.
    if (!handlersByType.containsKey(type)) {
      handlersByType.put(type, new ConcurrentHashMap<>());
    }
    // Subscribing the same handler again replaces its executor, so it is still notified only once
    // per event.
    handlersByType.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!handlersByType.containsKey(type)) {
      return;
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = handlersByType.get(type);
    handlers.remove(handler);
    if (handlers.isEmpty()) {
      handlersByType.remove(type);
    }
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, defaultExecutor, handler);
  }
}
