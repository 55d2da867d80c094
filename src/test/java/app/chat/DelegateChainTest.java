package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DelegateChainTest {
    private static ConsumerChain<List<String>> adds(final String name) {
        return new ConsumerChain<List<String>>() {
            @Override
            public void invoke(List<String> calls) {
                calls.add(name);
            }
        };
    }

    @Test
    public void mergeCallsInOrderAndSplitRemovesTheLastMatch() {
        ConsumerChain<List<String>> a = adds("a");
        ConsumerChain<List<String>> b = adds("b");
        ConsumerChain<List<String>> chain = MergeUtils.merge(MergeUtils.merge(MergeUtils.merge(null, a), b), a);
        List<String> calls = new ArrayList<String>();
        chain.invoke(calls);
        assertEquals("[a, b, a]", calls.toString());

        ConsumerChain<List<String>> withoutLastA = MergeUtils.split(chain, a);
        calls.clear();
        withoutLastA.invoke(calls);
        assertEquals("[a, b]", calls.toString());
        calls.clear();
        chain.invoke(calls);
        assertEquals("[a, b, a]", calls.toString());

        assertNull(MergeUtils.split(MergeUtils.split(withoutLastA, a), b));
    }

    @Test
    public void functionChainAnswersWithTheFirstDelegate() {
        FunctionChain<Integer, Integer> twice = new FunctionChain<Integer, Integer>() {
            @Override
            public Integer invoke(Integer x) {
                return x * 2;
            }
        };
        FunctionChain<Integer, Integer> plusOne = new FunctionChain<Integer, Integer>() {
            @Override
            public Integer invoke(Integer x) {
                return x + 1;
            }
        };
        assertEquals(Integer.valueOf(10), MergeUtils.merge(twice, plusOne).invoke(5));
    }
}
