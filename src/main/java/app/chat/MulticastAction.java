/*
 * Delegate chain whose invoke calls every delegate, in the order getDelegates iterates them, each
 * with no arguments.
 */
package app.chat;

public class MulticastAction extends DelegateChain<MulticastAction> {
	
	@Override
	public MulticastAction newInstance() {
		return new MulticastAction();
	}
	
	@Override
	public MulticastAction self() {
		return this;
	}
	
	public void invoke() {
		for (MulticastAction d : this.getDelegates()) {
			d.invoke();
		}
	}

}
