package fm.icelink;

import static org.junit.Assert.*;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.chat.ConsumerChain;
import app.chat.FunctionChain;

/** The STUN/TURN Server on 127.0.0.1 answering a test client. */
public class ServerTest
{
	private Server server;
	private DatagramSocket client;
	private DatagramSocket peer;

	@Before
	public void setUp() throws Exception
	{
		server = new Server();
		server.setRealm("test");
		server.enableRelay(new FunctionChain<RelayAuthenticateArgs, RelayAuthenticateResult>()
		{
			@Override
			public RelayAuthenticateResult invoke(RelayAuthenticateArgs e)
			{
				return "alice".equals(e.getUsername()) ? new RelayAuthenticateResult("secret") : null;
			}
		});
		server.start("127.0.0.1", 0);
		client = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		peer = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		client.setSoTimeout(5000);
		peer.setSoTimeout(5000);
	}

	@After
	public void tearDown()
	{
		server.stop();
		client.close();
		peer.close();
	}

	private STUNMessage exchange(STUNMessage request) throws Exception
	{
		byte[] bytes = request.getBytes();
		client.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), server.getLocalPort()));
		return STUNMessage.parseBytes(receive(client).getData());
	}

	private static DatagramPacket receive(DatagramSocket socket) throws Exception
	{
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		socket.receive(packet);
		byte[] data = new byte[packet.getLength()];
		System.arraycopy(packet.getData(), 0, data, 0, data.length);
		packet.setData(data);
		return packet;
	}

	private STUNAllocateRequest allocate(String password, STUNMessage challenge)
	{
		STUNAllocateRequest request = new STUNAllocateRequest();
		request.setRequestedTransport(new STUNRequestedTransportAttribute(STUNRequestedTransportAttribute.getUdpProtocol()));
		request.setUsername(new STUNUsernameAttribute("alice"));
		request.setRealm(challenge.getRealm());
		request.setNonce(challenge.getNonce());
		request.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey("alice", "test", password)));
		return request;
	}

	@Test
	public void answersBindingRequest() throws Exception
	{
		STUNBindingRequest request = new STUNBindingRequest();
		STUNMessage response = exchange(request);
		assertTrue(response instanceof STUNBindingResponse);
		assertEquals(STUNMessageType.SuccessResponse, response.getMessageType());
		assertArrayEquals(request.getTransactionId(), response.getTransactionId());
		assertEquals("127.0.0.1", response.getXorMappedAddress().getIPAddress());
		assertEquals(client.getLocalPort(), response.getXorMappedAddress().getPort());
	}

	@Test
	public void relaysAfterAuthenticatedAllocate() throws Exception
	{
		// Without credentials the server challenges with 401, its nonce and its realm.
		STUNAllocateRequest bare = new STUNAllocateRequest();
		bare.setRequestedTransport(new STUNRequestedTransportAttribute(STUNRequestedTransportAttribute.getUdpProtocol()));
		STUNMessage challenge = exchange(bare);
		assertEquals(STUNMessageType.ErrorResponse, challenge.getMessageType());
		assertEquals(401, challenge.getErrorCode().getCode());
		assertEquals("test", challenge.getRealm().getValue());
		assertNotNull(challenge.getNonce());

		// A wrong password is refused the same way.
		assertEquals(401, exchange(allocate("wrong", challenge)).getErrorCode().getCode());

		byte[] key = STUN.createLongTermKey("alice", "test", "secret");
		STUNMessage allocated = exchange(allocate("secret", challenge));
		assertTrue(allocated instanceof STUNAllocateResponse);
		assertEquals(STUNMessageType.SuccessResponse, allocated.getMessageType());
		assertTrue(allocated.getMessageIntegrity().isValid(key));
		int relayPort = allocated.getXorRelayedAddress().getPort();

		// Data sent to a peer without a permission is dropped.
		STUNSendIndication early = new STUNSendIndication();
		early.setXorPeerAddress(new STUNXorPeerAddressAttribute("127.0.0.1", peer.getLocalPort(), early.getTransactionId()));
		early.setData(new STUNDataAttribute(new byte[] { 9 }));
		byte[] earlyBytes = early.getBytes();
		client.send(new DatagramPacket(earlyBytes, earlyBytes.length, InetAddress.getByName("127.0.0.1"), server.getLocalPort()));

		STUNCreatePermissionRequest permission = new STUNCreatePermissionRequest();
		permission.setXorPeerAddress(new STUNXorPeerAddressAttribute("127.0.0.1", peer.getLocalPort(), permission.getTransactionId()));
		permission.setUsername(new STUNUsernameAttribute("alice"));
		permission.setRealm(challenge.getRealm());
		permission.setNonce(challenge.getNonce());
		permission.setMessageIntegrity(new STUNMessageIntegrityAttribute(key));
		assertEquals(STUNMessageType.SuccessResponse, exchange(permission).getMessageType());

		// Send indication: the relay forwards the data to the peer.
		STUNSendIndication send = new STUNSendIndication();
		send.setXorPeerAddress(new STUNXorPeerAddressAttribute("127.0.0.1", peer.getLocalPort(), send.getTransactionId()));
		send.setData(new STUNDataAttribute("hello".getBytes("UTF-8")));
		byte[] sendBytes = send.getBytes();
		client.send(new DatagramPacket(sendBytes, sendBytes.length, InetAddress.getByName("127.0.0.1"), server.getLocalPort()));
		DatagramPacket atPeer = receive(peer);
		assertEquals("hello", new String(atPeer.getData(), "UTF-8"));
		assertEquals(relayPort, atPeer.getPort());

		// The peer answers the relay address; the client gets a Data indication.
		byte[] reply = "world".getBytes("UTF-8");
		peer.send(new DatagramPacket(reply, reply.length, InetAddress.getByName("127.0.0.1"), relayPort));
		STUNMessage data = STUNMessage.parseBytes(receive(client).getData());
		assertTrue(data instanceof STUNDataIndication);
		assertEquals(peer.getLocalPort(), data.getXorPeerAddress().getPort());
		assertEquals("world", new String(data.getData().getData(), "UTF-8"));
	}

	@Test
	public void serverCheckClosesItsSocketOnceAnswered() throws Exception
	{
		final ArrayBlockingQueue<CheckServerSuccessArgs> answers = new ArrayBlockingQueue<CheckServerSuccessArgs>(1);
		CheckServerArgs args = new CheckServerArgs("127.0.0.1", server.getLocalPort());
		args.setOnSuccess(new ConsumerChain<CheckServerSuccessArgs>()
		{
			@Override
			public void invoke(CheckServerSuccessArgs e)
			{
				answers.offer(e);
			}
		});
		new ServerCheck(args).check();
		CheckServerSuccessArgs answer = answers.poll(5, TimeUnit.SECONDS);
		// The checked socket's address is free again once the check is done.
		DatagramSocket again = null;
		for (int i = 0; again == null && i < 40; i++)
		{
			try { again = new DatagramSocket(new InetSocketAddress(answer.getPublicIPAddress(), answer.getPublicPort())); }
			catch (BindException ex) { Thread.sleep(50); }
		}
		assertNotNull(again);
		again.close();
	}
}
