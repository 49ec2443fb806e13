package com.solmeren.io.reactivex.rxjava3.subscribers;

import com.solmeren.io.reactivex.rxjava3.core.FlowableSubscriber;
import com.solmeren.io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import com.solmeren.io.reactivex.rxjava3.internal.util.EndConsumerHelper;
import com.solmeren.org.reactivestreams.Subscription;

/**
 * An abstract Subscriber implementation that allows cancellation of its subscription.
 * <p>
 * Use the protected {@link #request(long)}, {@link #cancel()} to request 
 * more items and cancel an ongoing sequence from the current Subscriber.
 * 
 * @param <T> the received value type
 */
public abstract class DefaultSubscriber<T> implements FlowableSubscriber<T> {

    /** The active subscription. */
    Subscription upstream;

    @Override
    public final void onSubscribe(Subscription s) {
        // Only the first subscription is kept. validate rejects a second one while upstream is
        // set, so onStart runs once.
        if (EndConsumerHelper.validate(this.upstream, s, getClass())) {
            this.upstream = s;

            onStart();
        }
    }

    /**
     * Request the specified amount of items.
     * @param n the request amount, positive
     */
    protected final void request(long n) {
        Subscription s = upstream;
        // A request made before onSubscribe is dropped, since there is no subscription to forward
        // it to.
        if (s != null) {
            s.request(n);
        }
    }

    /**
     * Cancels the current subscription.
     */
    protected final void cancel() {
        Subscription s = upstream;
        // Swap in the cancelled marker before cancelling, so later request calls no longer reach
        // the old subscription.
        upstream = SubscriptionHelper.CANCELLED;
        s.cancel();
    }

    /**
     * Called after the onSubscribe method.
     * <p>The default implementation requests {@code Long.MAX_VALUE} elements.</p>
     */
    protected void onStart() {
        // Long.MAX_VALUE means unbounded demand. Override onStart to request a smaller amount
        // instead.
        request(Long.MAX_VALUE);
    }
}
