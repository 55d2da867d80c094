/*
 * Delegate chain that returns a value. invoke runs only the first delegate that getDelegates
 * yields and returns its result, or null when the chain is empty; later delegates are never
 * called.
 */
package app.chat;

import java.util.Iterator;

public class MulticastFunction<R> extends DelegateChain<MulticastFunction<R>> {
	
	@Override
	public MulticastFunction<R> newInstance() {
		return new MulticastFunction<R> ();
	}
	
	@Override
	public MulticastFunction<R> self() {
		return this;
	}
	
	public R invoke() {
		Iterator<MulticastFunction<R>> i = getDelegates().iterator();
		if (i.hasNext()) {
			MulticastFunction<R> d = i.next();
			return d.invoke();
		} else {
			return null;
		}
	}

}
