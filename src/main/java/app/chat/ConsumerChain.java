package app.chat;

public class ConsumerChain<T> extends DelegateChain<ConsumerChain<T>> {
	@Override
	public ConsumerChain<T> newInstance() {
		return new ConsumerChain<T>();
	}
	
	@Override
	public ConsumerChain<T> self() {
		return this;
	}
	
	/**
	 * Every delegate receives the same param. An empty chain does nothing.
	 */
	public void invoke(T param) {
		for (ConsumerChain<T> del : this.getDelegates()) {
			del.invoke(param);
		}
	}
}
