package fm.icelink;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.chat.ConsumerChain;
import app.chat.FunctionChain;

/**
 * Two Conferences in one process, A and B, pass their offer/answer and candidates to each other
 * through a plain in-process signal, link, and then send one RTP packet (audio stream) and one
 * SCTP message (application stream) each way. Prints the selected candidate pair of each stream
 * on each side and what each side received.
 * Usage: LinkExample [relay]. Without an argument the peers use their host candidates. With
 * "relay" a Server is started on 127.0.0.1 as TURN relay and the peers offer relayed candidates
 * only (private and public candidates suppressed).
 */
public class LinkExample
{
	public static void main(String[] args) throws Exception
	{
		boolean relay = args.length > 0 && "relay".equals(args[0]);

		Server server = null;
		if (relay)
		{
			server = new Server();
			server.enableRelay(new FunctionChain<RelayAuthenticateArgs, RelayAuthenticateResult>()
			{
				@Override
				public RelayAuthenticateResult invoke(RelayAuthenticateArgs e)
				{
					return "example".equals(e.getUsername()) ? new RelayAuthenticateResult("example-password") : null;
				}
			});
			server.start("127.0.0.1", 0);
			System.out.println("TURN relay on udp 127.0.0.1:" + server.getLocalPort());
		}

		CountDownLatch up = new CountDownLatch(2);
		CountDownLatch received = new CountDownLatch(4);
		Conference a = conference("A", server, up, received);
		Conference b = conference("B", server, up, received);
		signal(a, b, "A");
		signal(b, a, "B");

		a.link("B");
		if (!up.await(30, TimeUnit.SECONDS))
		{
			System.out.println("The link did not come up.");
		}
		else
		{
			printPairs("A", a.getLink("B"));
			printPairs("B", b.getLink("A"));

			send(a, "A");
			send(b, "B");
			if (!received.await(10, TimeUnit.SECONDS))
			{
				System.out.println("Not everything arrived.");
			}
		}

		a.unlinkAll();
		b.unlinkAll();
		if (server != null)
		{
			server.stop();
		}
		System.exit(0);
	}

	private static Conference conference(final String name, Server server, final CountDownLatch up, final CountDownLatch received) throws Exception
	{
		Stream[] streams = new Stream[] { new Stream(StreamType.Audio, new StreamFormat("PCMU", 8000)), Stream.createSctpStream() };
		Conference conference;
		if (server == null)
		{
			conference = new Conference(streams);
		}
		else
		{
			conference = new Conference("127.0.0.1", server.getLocalPort(), streams);
			conference.setRelayUsername("example");
			conference.setRelayPassword("example-password");
			conference.setSuppressPrivateCandidates(true);
			conference.setSuppressPublicCandidates(true);
		}
		conference.addOnLinkUp(new ConsumerChain<LinkUpArgs>()
		{
			@Override
			public void invoke(LinkUpArgs e)
			{
				up.countDown();
			}
		});
		conference.addOnLinkReceiveRTP(new ConsumerChain<LinkReceiveRTPArgs>()
		{
			@Override
			public void invoke(LinkReceiveRTPArgs e)
			{
				System.out.println(name + " received RTP (" + e.getStreamFormat().getEncodingName() + "): " + new String(e.getPacket().getPayload()));
				received.countDown();
			}
		});
		conference.addOnLinkReceiveSCTP(new ConsumerChain<LinkReceiveSCTPArgs>()
		{
			@Override
			public void invoke(LinkReceiveSCTPArgs e)
			{
				System.out.println(name + " received SCTP (channel " + e.getChannelIndex() + "): " + new String(e.getMessage().getPayload()));
				received.countDown();
			}
		});
		return conference;
	}

	/** What from raises for the peer goes to to, as if sent by fromId. */
	private static void signal(Conference from, final Conference to, final String fromId)
	{
		from.addOnLinkOfferAnswer(new ConsumerChain<LinkOfferAnswerArgs>()
		{
			@Override
			public void invoke(LinkOfferAnswerArgs e)
			{
				try
				{
					to.receiveOfferAnswer(OfferAnswer.fromJson(e.getOfferAnswer().toJson()), fromId);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		from.addOnLinkCandidate(new ConsumerChain<LinkCandidateArgs>()
		{
			@Override
			public void invoke(LinkCandidateArgs e)
			{
				try
				{
					to.receiveCandidate(Candidate.fromJson(e.getCandidate().toJson()), fromId);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}

	private static void printPairs(String name, Link link)
	{
		Candidate[] local = link.getLocalCandidates();
		Candidate[] remote = link.getRemoteCandidates();
		System.out.println(name + " selected candidate pairs (relayed: " + link.getIsRelayed() + "):");
		for (int i = 0; i < local.length && i < remote.length; i++)
		{
			System.out.println("  local  " + local[i].getSdpCandidateAttribute());
			System.out.println("  remote " + remote[i].getSdpCandidateAttribute());
		}
	}

	private static void send(Conference conference, String name) throws Exception
	{
		Stream audio = conference.getStreams()[0];
		conference.sendRTP(audio, audio.getFormats()[0], new RTPPacket(("RTP from " + name).getBytes()));
		conference.sendSCTP(new SendSCTPArgs(conference.getStreams()[1], 0, new SCTPMessage(("SCTP message from " + name).getBytes())));
	}
}
