package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TcpSocketTest {
    private static <T> ConsumerChain<T> into(final BlockingQueue<Object> queue) {
        return new ConsumerChain<T>() {
            @Override
            public void invoke(T value) {
                queue.add(value);
            }
        };
    }

    @Test
    public void echoOverLoopback() throws Exception {
        TcpSocket listener = new TcpSocket(true, false, false);
        BooleanHolder inUse = new BooleanHolder(true);
        listener.bind("127.0.0.1", 0, inUse);
        assertFalse(inUse.getValue());
        int port = listener.getLocalPort();
        assertTrue(port > 0);

        BlockingQueue<Object> accepted = new ArrayBlockingQueue<Object>(4);
        LoadResult accept = new LoadResult(null);
        accept.setExceptionCallback(TcpSocketTest.<DetailedResult>into(accepted));
        listener.acceptAsync(accept);

        BlockingQueue<Object> connected = new ArrayBlockingQueue<Object>(4);
        TcpSocket client = new TcpSocket(false, false, false);
        TaskRequest connect = new TaskRequest("127.0.0.1", port, "state");
        connect.setTimeout(5000);
        connect.setSuccessCallback(TcpSocketTest.<CodeResult>into(connected));
        connect.setOnFailure(TcpSocketTest.<ConnectFailureResult>into(connected));
        client.connect(connect);
        Object connectResult = connected.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(connectResult), connectResult instanceof CodeResult);
        assertEquals("state", ((CodeResult) connectResult).getData());

        final TcpSocket server = ((DetailedResult) accepted.poll(5, TimeUnit.SECONDS)).getDetail2();
        assertNotNull(server);
        RequestResult serverReceive = new RequestResult(null);
        serverReceive.setExceptionCallback(new ConsumerChain<BytesResult>() {
            @Override
            public void invoke(BytesResult result) {
                try {
                    server.send(result.getBytes());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        server.receiveAsync(serverReceive);

        BlockingQueue<Object> sent = new ArrayBlockingQueue<Object>(4);
        TcpSendArgs send = new TcpSendArgs(new byte[] {1, 2, 3}, "payload");
        send.setSuccessCallback(TcpSocketTest.<TcpSendSuccessArgs>into(sent));
        client.sendAsync(send);
        assertEquals("payload", ((TcpSendSuccessArgs) sent.poll(5, TimeUnit.SECONDS)).getPayload());

        BlockingQueue<Object> echoed = new ArrayBlockingQueue<Object>(4);
        RequestResult clientReceive = new RequestResult(null);
        clientReceive.setExceptionCallback(TcpSocketTest.<BytesResult>into(echoed));
        clientReceive.setErrorCallback(TcpSocketTest.<ErrorResult>into(echoed));
        client.receiveAsync(clientReceive);
        Object echo = echoed.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(echo), echo instanceof BytesResult);
        assertEquals("[1, 2, 3]", java.util.Arrays.toString(((BytesResult) echo).getBytes()));

        client.close();
        server.close();
        listener.close();
        assertTrue(listener.isClosed());
    }

    @Test
    public void connectToAClosedPortFails() throws Exception {
        TcpSocket probe = new TcpSocket(true, false, false);
        probe.bind("127.0.0.1", 0, new BooleanHolder());
        int port = probe.getLocalPort();
        probe.close();

        BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(4);
        TaskRequest connect = new TaskRequest("127.0.0.1", port, null);
        connect.setSuccessCallback(TcpSocketTest.<CodeResult>into(results));
        connect.setOnFailure(TcpSocketTest.<ConnectFailureResult>into(results));
        connect.setOnComplete(TcpSocketTest.<StatusResult>into(results));
        new TcpSocket(false, false, false).connect(connect);
        Object first = results.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(first), first instanceof ConnectFailureResult);
        assertNotNull(((ConnectFailureResult) first).getException());
        assertTrue(results.poll(5, TimeUnit.SECONDS) instanceof StatusResult);
    }
}
