package app.chat;

public class FunctionChain<T, R> extends DelegateChain<FunctionChain<T,R>> {
	@Override
	public FunctionChain<T, R> newInstance() {
		return new FunctionChain<T,R>();
	}
	
	@Override
	public FunctionChain<T, R> self() {
		return this;
	}
	
	// Only the first delegate's result is returned.
	public R invoke(T param) {
		// This returns on the first iteration, so later delegates are never called. With no
		// delegates it returns null.
		for (FunctionChain<T,R> del : this.getDelegates()) {
			return del.invoke(param);
		}
		
		return null;
	}
}
