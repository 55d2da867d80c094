package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class LogDispatcherTest {
    @After
    public void removeProvider() {
        LogDispatcher.setProvider(null);
    }

    @Test
    public void messagesReachTheProviderOnlyAtOrAboveItsLevel() {
        final List<String> lines = new ArrayList<String>();
        StringLogger logger = new StringLogger(LogLevel.Warn);
        logger.setListener(new ConsumerChain<String>() {
            @Override
            public void invoke(String line) {
                lines.add(line);
            }
        });
        LogDispatcher.setProvider(logger);

        LogDispatcher.debug("hidden");
        LogDispatcher.info("hidden {0}", new String[] {"too"});
        LogDispatcher.warn("port {0} of {1}", new String[] {"80", "host"});
        LogDispatcher.error("failed", new Exception("boom"));

        assertFalse(LogDispatcher.isDebugEnabled());
        assertTrue(LogDispatcher.isWarnEnabled());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith("[WARN] port 80 of host"));
        assertTrue(lines.get(1), lines.get(1).contains("[ERROR] failed\njava.lang.Exception: boom"));
    }

    @Test
    public void exceptionLoggerWritesAnErrorWithItsLocation() {
        final List<String> lines = new ArrayList<String>();
        StringLogger logger = new StringLogger(LogLevel.Error);
        logger.setListener(new ConsumerChain<String>() {
            @Override
            public void invoke(String line) {
                lines.add(line);
            }
        });
        LogDispatcher.setProvider(logger);
        ExceptionLogger.log(new IllegalStateException("x"), "Stream -> OnLinkInit");
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("Stream -> OnLinkInit"));
    }
}
