package app.chat;

import java.util.Stack;

public class StackUtils {
	public static <T extends Object> Stack<T> newStack(int size) {
		// Each call returns a new, empty stack.
		Stack<T> outStack = new Stack<T>();
		return outStack;
	}
	
	public static <T extends Object> int stackSize(Stack<T> stack) {
		return stack.size();
	}
}
