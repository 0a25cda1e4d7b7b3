/*
 * Pairs a host with a newly created mutable state value and a value holder built by
 * DelegateFactory from a function that is given this holder.
 */
package state;

import functions.DelegateFunction;

import holders.ValueHolder;

import states.StateReader;

public final class StateHolder {
    public final ExchangeFinder host;
    public final StateReader state;
    public final ValueHolder lazyValue;

    public StateHolder(ExchangeFinder host) {
        this.host = host;
        this.state = new states.MutableStateValue();
        this.lazyValue = delegates.DelegateFactory.create(new DelegateFunction(25, this));
    }
}
