/*
 * Keeps one Link per remote peer ID and runs each link's setup, signalling, timeout and teardown.
 * The public link and receiveOfferAnswer methods call cacheLink, which builds and initializes a
 * Link. onLinkInitialize then registers the link in _links, replays any queued early candidates
 * and runs the stored callback. That callback either creates an offer or accepts a remote offer
 * and creates an answer. createAndSend starts a per-peer timeout timer, and processOnLinkUp or
 * dropLink later stops and removes it. Link events, signalling sends and user handlers are all
 * routed through this object, and exceptions from user handlers go to the unhandled-exception
 * event.
 */
package fm.icelink;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.BiCallback;
import app.chat.ConsumerChain;
import app.chat.DelayedCallback;
import app.chat.ExceptionLogger;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.MergeUtils;
import app.chat.RandomGenerator;
import app.chat.SafeCast;
import app.chat.StringIntMap;
import app.chat.Strings;

/// <summary>
/// A class that handles abstracted, mesh-based peer connectivity.
/// </summary>
public class Conference extends BaseConference
{
   /**
    * Keys for dynamic values stored on a new Link by cacheLink. They carry the peer ID, peer
    * state, completion callback and extra state across the asynchronous initialize call until
    * onLinkInitialize reads them back.
    */
   private static String _peerIdKey = "fm.icelink.conference.peerId";
   private static String _peerStateKey = "fm.icelink.conference.peerState";
   private static String _callbackKey = "fm.icelink.conference.callback";
   private static String _stateKey = "fm.icelink.conference.state";

   /**
    * Source of remote offers, answers and candidates, and the channel used to send local ones.
    * Only setSignalProvider assigns it, so the event handlers are moved along with it.
    */
   private SignalProvider __signalProvider;

   /**
    * Detaching before the field changes removes the handlers from the old provider, so it stops
    * feeding this conference. Attaching afterwards registers them on the new one; a null value
    * leaves the conference with no provider.
    */
   public void setSignalProvider(SignalProvider value)
   {
      detachSignalEvents();
      __signalProvider = value;
      attachSignalEvents();
   }

   public SignalProvider getSignalProvider()
   {
      return __signalProvider;
   }

   private int _maxLinks;

   /// <summary>
   /// The maximum number of allowed links. Defaults to 0, which signals "unlimited".
   /// </summary>
   public void setMaxLinks(int value)
   {
      _maxLinks = value;
   }

   /// <summary>
   /// The maximum number of allowed links. Defaults to 0, which signals "unlimited".
   /// </summary>
   public int getMaxLinks()
   {
      return _maxLinks;
   }

   /**
    * Active links keyed by peer ID. Every read and write goes through _linksLock, and cacheLink
    * also reads its size while its callers hold that lock.
    */
   private HashMap<String, Link> _links = new HashMap<String, Link>();
   private Object _linksLock = new Object();

   /// <summary>
   /// Gets a link for the provided peer ID.
   /// </summary>
   public Link getLink(String peerId)
   {
      // Returns the registered link for the peer ID, or null when none is registered (for example
      // before onLinkInitialize has run for it).
      synchronized (_linksLock)
      {
         Holder<Link> value = null;

         if (HashMapUtil.getInto(_links, peerId, (value = new Holder<Link>(null))))
         {
            return value.getValue();
         }
      }

      return null;
   }

   /**
    * Built from the getLinks snapshot, so it reflects the map at one moment and is not updated
    * afterwards.
    */
   public String[] getPeerIds()
   {
      ArrayList<String> peerIds = new ArrayList<String>();

      Link[] links = getLinks();

      for (Link link : links)
      {
         peerIds.add(link.getPeerId());
      }

      return peerIds.toArray(new String[0]);
   }

   /// <summary>
   /// Gets the peer state for a link using the provided peer ID.
   /// </summary>
   public Object getPeerState(String peerId)
   {
      Link link = getLink(peerId);

      if (link == null)
      {
         return null;
      }

      return link.getPeerState();
   }

   /**
    * Maps each linked peer ID to its peer state; a link whose state was never set contributes its
    * ID with whatever getPeerState returns.
    */
   public HashMap<String, Object> getPeerStates()
   {
      HashMap<String, Object> peerStates = new HashMap<String, Object>();

      Link[] links = getLinks();

      for (Link link : links)
      {
         HashMapUtil.asMap(peerStates).put(link.getPeerId(), link.getPeerState());
      }

      return peerStates;
   }

   /// <summary>
   /// Get all links.
   /// </summary>
   public Link[] getLinks()
   {
      // Copies the values while holding the lock and returns an array, so callers such as sendRTP
      // can loop over the links without holding _linksLock while links are added or dropped.
      ArrayList<Link> links = new ArrayList<Link>();

      synchronized (_linksLock)
      {
         for (Link link : HashMapUtil.values(_links))
         {
            links.add(link);
         }
      }

      return links.toArray(new Link[0]);
   }

   public boolean isLinked(String peerId)
   {
      return getLink(peerId) != null;
   }

   /**
    * Passed to each link's timeout timer in createAndSend. The constructor sets it to 30000, and a
    * negative value makes createAndSend log that the link will not time out.
    */
   private int _timeout;

   /// <summary>
   /// The link timeout.
   /// </summary>
   public void setTimeout(int value)
   {
      _timeout = value;
   }

   /// <summary>
   /// The link timeout.
   /// </summary>
   public int getTimeout()
   {
      return _timeout;
   }

   private boolean _randomizeServers;

   /// <summary>
   /// Whether or not to randomize the servers provided to each Link. Disabled by default.
   /// </summary>
   public void setRandomizeServers(boolean value)
   {
      _randomizeServers = value;
   }

   /// <summary>
   /// Whether or not to randomize the servers provided to each Link. Disabled by default.
   /// </summary>
   public boolean getRandomizeServers()
   {
      return _randomizeServers;
   }

   /**
    * Candidates received for a peer ID that has no link yet, in arrival order. receiveCandidate
    * fills it and onLinkInitialize empties it for that peer. The lock order is _linksLock first,
    * then _earlyCandidatesLock.
    */
   private HashMap<String, ArrayList<Candidate>> _earlyCandidates = new HashMap<String, ArrayList<Candidate>>();
   private Object _earlyCandidatesLock = new Object();

   /**
    * One timer per peer ID, added in createAndSend and removed by dropLink or processOnLinkUp,
    * whichever runs first.
    */
   private HashMap<String, DelayedCallback> _timeoutTimers = new HashMap<String, DelayedCallback>();
   private Object _timeoutTimersLock = new Object();

   public Conference(String serverAddress, Stream stream)
   {
      this(new String[] { serverAddress }, new Stream[] { stream });
   }

   public Conference(String host, int port, Stream stream)
   {
      this(new String[] { Strings.format("{0}:{1}", host, IntegerStrings.integerToString(port)) }, new Stream[] { stream });
   }

   public Conference(String[] serverAddresses, Stream stream)
   {
      this(serverAddresses, new Stream[] { stream });
   }

   public Conference(String serverAddress, Stream[] streams)
   {
      this(new String[] { serverAddress }, streams);
   }

   public Conference(String host, int port, Stream[] streams)
   {
      this(new String[] { Strings.format("{0}:{1}", host, IntegerStrings.integerToString(port)) }, streams);
   }

   public Conference(Stream stream)
   {
      // An empty server list means cacheLink passes zero-length address and credential arrays to
      // each link.
      this(new String[] { }, new Stream[] { stream });
   }

   public Conference(Stream[] streams)
   {
      this(new String[] { }, streams);
   }

   /**
    * Server addresses go to the base class unchanged, while the streams are reordered before being
    * stored.
    */
   public Conference(String[] serverAddresses, Stream[] streams)
   {
      super.setServerAddresses(serverAddresses);

      ArrayList<Stream> orderedStreams = new ArrayList<Stream>();

      // The streams are reordered into audio first, then video, then any others, each group
      // keeping its input order. For example [video V, audio A, other D] becomes [A, V, D].
      for (StreamType streamType : new StreamType[] { StreamType.Audio, StreamType.Video })
      {
         for (Stream stream : streams)
         {
            // When getType() is null the comparison is null against Audio or Video, which is
            // false, so untyped streams are skipped here and added by the loop below.
            if ((stream.getType() == null) ? (stream.getType() == streamType) : stream.getType().equals(streamType))
            {
               orderedStreams.add(stream);
            }
         }
      }

      // This picks up every stream that is neither audio nor video, including streams whose type
      // is null, since null differs from both constants.
      for (Stream stream : streams)
      {
         if (((stream.getType() == null) ? (stream.getType() != StreamType.Audio) : !stream.getType().equals(StreamType.Audio)) &&
            ((stream.getType() == null) ? (stream.getType() != StreamType.Video) : !stream.getType().equals(StreamType.Video)))
         {
            orderedStreams.add(stream);
         }
      }

      super.setStreams(orderedStreams.toArray(new Stream[0]));

      // The default timeout is 30000, given to each link's timer as-is in createAndSend.
      setTimeout(30000);

      final Conference conference = this;

      // These wrappers are created once per conference, so attachEvents and detachEvents add and
      // remove the same instances on every link. Each one drops any exception from its process
      // method, so nothing propagates out of invoke into the Link's dispatch.
      _onLinkCandidateEvent = new ConsumerChain<LinkCandidateArgs>()
      {
         @Override
         public void invoke(LinkCandidateArgs args)
         {
            try { conference.processOnLinkCandidate(args); } catch (Exception ex) { }
         }
      };

      _onLinkLocalAddressesEvent = new ConsumerChain<LinkLocalAddressesArgs>()
      {
         @Override
         public void invoke(LinkLocalAddressesArgs args)
         {
            try { conference.processOnLinkLocalAddresses(args); } catch (Exception ex) { }
         }
      };

      _onLinkInitEvent = new ConsumerChain<LinkInitArgs>()
      {
         @Override
         public void invoke(LinkInitArgs args)
         {
            try { conference.processOnLinkInit(args); } catch (Exception ex) { }
         }
      };

      _onLinkUpEvent = new ConsumerChain<LinkUpArgs>()
      {
         @Override
         public void invoke(LinkUpArgs args)
         {
            try { conference.processOnLinkUp(args); } catch (Exception ex) { }
         }
      };

      _onLinkDownEvent = new ConsumerChain<LinkDownArgs>()
      {
         @Override
         public void invoke(LinkDownArgs args)
         {
            try { conference.processOnLinkDown(args); } catch (Exception ex) { }
         }
      };

      _onLinkReceiveRTPEvent = new ConsumerChain<LinkReceiveRTPArgs>()
      {
         @Override
         public void invoke(LinkReceiveRTPArgs args)
         {
            try { conference.processOnLinkReceiveRTP(args); } catch (Exception ex) { }
         }
      };

      _onLinkReceiveRTCPEvent = new ConsumerChain<LinkReceiveRTCPArgs>()
      {
         @Override
         public void invoke(LinkReceiveRTCPArgs args)
         {
            try { conference.processOnLinkReceiveRTCP(args); } catch (Exception ex) { }
         }
      };

      _onLinkReceiveSCTPEvent = new ConsumerChain<LinkReceiveSCTPArgs>()
      {
         @Override
         public void invoke(LinkReceiveSCTPArgs args)
         {
            try { conference.processOnLinkReceiveSCTP(args); } catch (Exception ex) { }
         }
      };

      _receivedOfferAnswerEvent = new ConsumerChain<ReceiveOfferAnswerArgs>()
      {
         @Override
         public void invoke(ReceiveOfferAnswerArgs args)
         {
            try { conference.processReceivedOfferAnswer(args); } catch (Exception ex) { }
         }
      };

      _receivedCandidateEvent = new ConsumerChain<ReceiveCandidateArgs>()
      {
         @Override
         public void invoke(ReceiveCandidateArgs args)
         {
            try { conference.processReceivedCandidate(args); } catch (Exception ex) { }
         }
      };
   }

   /// <summary>
   /// Connect to a peer with the given ID.
   /// </summary>
   public boolean link(String peerId, Object peerState, boolean replaceExistingLink) throws Exception
   {
      // The whole check-replace-create sequence runs under _linksLock, so two concurrent calls for
      // the same peer cannot both see an empty slot.
      synchronized (_linksLock)
      {
         if (_links.containsKey(peerId))
         {
            if (!replaceExistingLink)
            {
               return false;
            }

            // Replacing drops the current link first, through the same path as a user unlink, with
            // the reason "New link requested.".
            unlink(peerId, "New link requested.");
         }

         final Conference conference = this;
         // On completion, linkCacheLinkCallback creates and sends an offer, so this side takes the
         // offering role. No state object is needed, so null is passed.
         cacheLink(peerId, peerState, new BiCallback<Link, Object>()
         {
            @Override
            public void invoke(Link initLink, Object state)
            {
               try { conference.linkCacheLinkCallback(initLink, state); } catch (Exception ex) { }
            }
         }, null);

         // True means no existing link blocked the request. It is also returned when getMaxLinks
         // stops cacheLink from creating a link, in which case the callback gets a null link and
         // nothing is sent.
         return true;
      }
   }

   /// <summary>
   /// Connect to a peer with the given ID.
   /// </summary>
   public boolean link(String peerId, Object peerState) throws Exception
   {
      // By default an existing link for the same peer is replaced, not kept.
      return link(peerId, peerState, true);
   }

   /// <summary>
   /// Connect to a peer with the given ID.
   /// </summary>
   public boolean link(String peerId) throws Exception
   {
      return link(peerId, null);
   }

   /// <summary>
   /// Disconnect from a peer with the given ID.
   /// </summary>
   public boolean unlink(String peerId) throws Exception
   {
      return unlink(peerId, (String)null);
   }

   /// <summary>
   /// Disconnect from all peers.
   /// </summary>
   public void unlinkAll() throws Exception
   {
      unlinkAll(null);
   }

   /// <summary>
   /// Disconnect from all peers with an optional reason.
   /// </summary>
   public void unlinkAll(String reason) throws Exception
   {
      // The peer IDs are copied under the lock before unlinking, because each unlink removes its
      // entry from _links and would change the map during iteration.
      ArrayList<String> peerIds = new ArrayList<String>();

      synchronized (_linksLock)
      {
         for (String peerId : HashMapUtil.keySet(_links))
         {
            peerIds.add(peerId);
         }
      }

      for (String peerId : peerIds)
      {
         unlink(peerId, reason);
      }
   }

   /// <summary>
   /// Disconnect from a peer with the given ID and an optional reason.
   /// </summary>
   public boolean unlink(String peerId, String reason) throws Exception
   {
      // For example, reason "bye" gives the exception message "Unlink invoked. (bye)", while a
      // null or empty reason leaves "Unlink invoked.".
      String message = "Unlink invoked.";
      if (!Strings.isNullOrEmpty(reason))
      {
         message = Strings.concat(message, " (", reason, ")");
      }

      // All flags are false, so the link is closed with the reason, not left to die silently. The
      // result is false when no link exists for the peer.
      return dropLink(peerId, new Exception(message), reason, false, false, false, false, false, false);
   }

   //#region Events

   private ConsumerChain<LinkCandidateArgs> _onLinkCandidate;

   /// <summary>
   /// This event occurs when a new local candidate is found for a link.
   /// </summary>
   public ConsumerChain<LinkCandidateArgs> addOnLinkCandidate(final ConsumerChain<LinkCandidateArgs> value)
   {
      // Each add returns the value passed in, so the caller can later give that same instance to
      // the matching remove method.
      _onLinkCandidate = MergeUtils.merge(_onLinkCandidate, value);

      return value;
   }

   /// <summary>
   /// This event occurs when a new local candidate is found for a link.
   /// </summary>
   public void removeOnLinkCandidate(ConsumerChain<LinkCandidateArgs> value)
   {
      _onLinkCandidate = MergeUtils.split(_onLinkCandidate, value);
   }

   private ConsumerChain<LinkDownArgs> _onLinkDown;

   /// <summary>
   /// This event occurs when a link goes down.
   /// </summary>
   public ConsumerChain<LinkDownArgs> addOnLinkDown(final ConsumerChain<LinkDownArgs> value)
   {
      _onLinkDown = MergeUtils.merge(_onLinkDown, value);

      return value;
   }

   /// <summary>
   /// This event occurs when a link goes down.
   /// </summary>
   public void removeOnLinkDown(ConsumerChain<LinkDownArgs> value)
   {
      _onLinkDown = MergeUtils.split(_onLinkDown, value);
   }

   private ConsumerChain<LinkInitArgs> _onLinkInit;

   /// <summary>
   /// This event occurs when a new link is created after a link request has been accepted.
   /// </summary>
   public ConsumerChain<LinkInitArgs> addOnLinkInit(final ConsumerChain<LinkInitArgs> value)
   {
      _onLinkInit = MergeUtils.merge(_onLinkInit, value);

      return value;
   }

   /// <summary>
   /// This event occurs when a new link is created after a link request has been accepted.
   /// </summary>
   public void removeOnLinkInit(ConsumerChain<LinkInitArgs> value)
   {
      _onLinkInit = MergeUtils.split(_onLinkInit, value);
   }

   private ConsumerChain<LinkLocalAddressesArgs> _onLinkLocalAddresses;

   /// <summary>
   /// This event occurs when local addresses are discovered for a link.
   /// </summary>
   public ConsumerChain<LinkLocalAddressesArgs> addOnLinkLocalAddresses(final ConsumerChain<LinkLocalAddressesArgs> value)
   {
      _onLinkLocalAddresses = MergeUtils.merge(_onLinkLocalAddresses, value);

      return value;
   }

   /// <summary>
   /// This event occurs when local addresses are discovered for a link.
   /// </summary>
   public void removeOnLinkLocalAddresses(ConsumerChain<LinkLocalAddressesArgs> value)
   {
      _onLinkLocalAddresses = MergeUtils.split(_onLinkLocalAddresses, value);
   }

   private ConsumerChain<LinkOfferAnswerArgs> _onLinkOfferAnswer;

   /// <summary>
   /// This event occurs when an offer or answer has been created for a link.
   /// </summary>
   public ConsumerChain<LinkOfferAnswerArgs> addOnLinkOfferAnswer(final ConsumerChain<LinkOfferAnswerArgs> value)
   {
      _onLinkOfferAnswer = MergeUtils.merge(_onLinkOfferAnswer, value);

      return value;
   }

   /// <summary>
   /// This event occurs when an offer or answer has been created for a link.
   /// </summary>
   public void removeOnLinkOfferAnswer(ConsumerChain<LinkOfferAnswerArgs> value)
   {
      _onLinkOfferAnswer = MergeUtils.split(_onLinkOfferAnswer, value);
   }

   private ConsumerChain<LinkReceiveRTCPArgs> _onLinkReceiveRTCP;

   /// <summary>
   /// This event occurs when a link receives RTCP packets.
   /// </summary>
   public ConsumerChain<LinkReceiveRTCPArgs> addOnLinkReceiveRTCP(final ConsumerChain<LinkReceiveRTCPArgs> value)
   {
      _onLinkReceiveRTCP = MergeUtils.merge(_onLinkReceiveRTCP, value);

      return value;
   }

   /// <summary>
   /// This event occurs when a link receives RTCP packets.
   /// </summary>
   public void removeOnLinkReceiveRTCP(ConsumerChain<LinkReceiveRTCPArgs> value)
   {
      _onLinkReceiveRTCP = MergeUtils.split(_onLinkReceiveRTCP, value);
   }
   
   private ConsumerChain<LinkReceiveRTPArgs> _onLinkReceiveRTP;

   /// <summary>
   /// This event occurs when a link receives RTP packets.
   /// </summary>
   public ConsumerChain<LinkReceiveRTPArgs> addOnLinkReceiveRTP(final ConsumerChain<LinkReceiveRTPArgs> value)
   {
      _onLinkReceiveRTP = MergeUtils.merge(_onLinkReceiveRTP, value);

      return value;
   }

   /// <summary>
   /// This event occurs when a link receives RTP packets.
   /// </summary>
   public void removeOnLinkReceiveRTP(ConsumerChain<LinkReceiveRTPArgs> value)
   {
      _onLinkReceiveRTP = MergeUtils.split(_onLinkReceiveRTP, value);
   }
   
   private ConsumerChain<LinkReceiveSCTPArgs> _onLinkReceiveSCTP;

   /// <summary>
   /// This event occurs when a link receives SCTP packets.
   /// </summary>
   public ConsumerChain<LinkReceiveSCTPArgs> addOnLinkReceiveSCTP(final ConsumerChain<LinkReceiveSCTPArgs> value)
   {
      _onLinkReceiveSCTP = MergeUtils.merge(_onLinkReceiveSCTP, value);

      return value;
   }

   /// <summary>
   /// This event occurs when a link receives SCTP packets.
   /// </summary>
   public void removeOnLinkReceiveSCTP(ConsumerChain<LinkReceiveSCTPArgs> value)
   {
      _onLinkReceiveSCTP = MergeUtils.split(_onLinkReceiveSCTP, value);
   }
   
   private ConsumerChain<LinkUpArgs> _onLinkUp;

   /// <summary>
   /// This event occurs when a link has established connectivity.
   /// </summary>
   public ConsumerChain<LinkUpArgs> addOnLinkUp(final ConsumerChain<LinkUpArgs> value)
   {
      _onLinkUp = MergeUtils.merge(_onLinkUp, value);

      return value;
   }

   /// <summary>
   /// This event occurs when a link has established connectivity.
   /// </summary>
   public void removeOnLinkUp(ConsumerChain<LinkUpArgs> value)
   {
      _onLinkUp = MergeUtils.split(_onLinkUp, value);
   }

   private ConsumerChain<UnhandledExceptionArgs> _onUnhandledException;

   /// <summary>
   /// This event occurs when an unhandled exception is thrown by ICElink.
   /// </summary>
   public ConsumerChain<UnhandledExceptionArgs> addOnUnhandledException(final ConsumerChain<UnhandledExceptionArgs> value)
   {
      _onUnhandledException = MergeUtils.merge(_onUnhandledException, value);

      return value;
   }

   /// <summary>
   /// This event occurs when an unhandled exception is thrown by ICElink.
   /// </summary>
   public void removeOnUnhandledException(ConsumerChain<UnhandledExceptionArgs> value)
   {
      _onUnhandledException = MergeUtils.split(_onUnhandledException, value);
   }

   //#endregion

   public void receiveOfferAnswer(OfferAnswer offerAnswer, String peerId) throws Exception
   {
      receiveOfferAnswer(offerAnswer, peerId, null);
   }

   /**
    * Candidates that arrive before their link exists are queued per peer ID, in arrival order.
    * onLinkInitialize replays them once the link is registered. _linksLock is held from the
    * look-up to the queueing, so a candidate is never queued after its link has been registered.
    */
   public void receiveCandidate(Candidate candidate, String peerId) throws Exception
   {
      synchronized (_linksLock)
      {
         // _linksLock is already held, and the locks are reentrant, so getLink can take it again.
         Link link = getLink(peerId);

         if (link == null)
         {
            synchronized (_earlyCandidatesLock)
            {
               Holder<ArrayList<Candidate>> holder = new Holder<ArrayList<Candidate>>(null);
               boolean found = HashMapUtil.getInto(_earlyCandidates, peerId, holder);
               ArrayList<Candidate> candidates = holder.getValue();

               if (!found)
               {
                  candidates = new ArrayList<Candidate>();

                  HashMapUtil.asMap(_earlyCandidates).put(peerId, candidates);
               }

               // Duplicates are not filtered, so a candidate received twice is queued and later
               // replayed twice.
               candidates.add(candidate);
            }

            LogDispatcher.info("Candidate cached for future link that does not yet exist.");
         }
         else
         {
            // Once the link exists, candidates go straight to it, which is also what a replay from
            // onLinkInitialize reaches.
            link.addRemoteCandidate(candidate);
         }
      }
   }

   /**
    * Offers may replace or compete with an existing link, and answers complete an offer that this
    * side sent. The result is false only when a competing offer is ignored or an answer has no
    * link to go to.
    */
   public boolean receiveOfferAnswer(OfferAnswer offerAnswer, String peerId, Object peerState) throws Exception
   {
      synchronized (_linksLock)
      {
         Link link = getLink(peerId);

         if (offerAnswer.getIsOffer())
         {
            if (link != null)
            {
               // An already opened link is dropped because the peer is starting over. Only the
               // newOfferReceived flag is set.
               if (link.getIsOpened())
               {
                  dropLink(peerId, new Exception("Peer is offering new link."), null, false, false, false, false, false, true);
               }
               else
               {
                  // When both sides offered at once, the tie breakers decide who answers. If the
                  // local tie breaker compares greater than the remote one, the remote offer is
                  // ignored and the local offer stands. A remote offer without a tie breaker
                  // always falls to the else branch.
                  if (offerAnswer.getTieBreaker() != null && link.getTieBreaker().compareTo(offerAnswer.getTieBreaker()) > 0)
                  {
                     LogDispatcher.info("Competing offer detected/ignored. Other side will switch to answering role.");
                     return false;
                  }
                  else
                  {
                     // Losing the tie-break drops the local offering link with becomeReceiver set,
                     // and then falls through to build a new link that answers the remote offer.
                     dropLink(peerId, new Exception("Competing offer detected. Switching to answering role."), "Competing offer detected. Switching to answering role.", false, false, true, false, false, false);
                  }
               }
            }

            // The offer is passed as cacheLink state, so receiveOfferAnswerCacheLinkCallback can
            // accept it once the new link is initialized.
            final Conference conference = this;
            cacheLink(peerId, peerState, new BiCallback<Link, Object>()
            {
               @Override
               public void invoke(Link initLink, Object state)
               {
                  try { conference.receiveOfferAnswerCacheLinkCallback(initLink, state); } catch (Exception ex) { }
               }
            }, offerAnswer);
         }
         else
         {
            if (link == null)
            {
               LogDispatcher.warn("Answer received, but no link exists!");
               return false;
            }

            // An answer is accepted with no success callback, because the offerer sends nothing
            // further here. A failure still drops the link through onAcceptFailure.
            accept(link, offerAnswer, null);
         }

         return true;
      }
   }

   /**
    * A null link means the max-links limit blocked creation, so the offer is left unanswered.
    * Otherwise the state is the OfferAnswer given to cacheLink.
    */
   private void receiveOfferAnswerCacheLinkCallback(Link link, Object state) throws Exception
   {
      if (link != null)
      {
         final Conference conference = this;
         accept(link, (OfferAnswer)state, new ConsumerChain<AcceptSuccessArgs>()
         {
            @Override
            public void invoke(AcceptSuccessArgs args)
            {
               try { conference.receiveOfferAnswerCacheLinkAcceptCallback(args); } catch (Exception ex) { }
            }
         });
      }
   }

   /**
    * This runs only after the remote offer was accepted, so the answer is created against the
    * applied remote description.
    */
   private void receiveOfferAnswerCacheLinkAcceptCallback(AcceptSuccessArgs args) throws Exception
   {
      createAndSendAnswer(args.getLink());
   }

   /**
    * Every accept shares the failure path, which drops the link. The success callback may be null.
    */
   private void accept(Link link, OfferAnswer offerAnswer, ConsumerChain<AcceptSuccessArgs> onAcceptSuccess) throws Exception
   {
      AcceptArgs acceptArgs = new AcceptArgs(offerAnswer);
      acceptArgs.setOnSuccess(onAcceptSuccess);
      final Conference conference = this;
      acceptArgs.setOnFailure(new ConsumerChain<AcceptFailureArgs>()
      {
         @Override
         public void invoke(AcceptFailureArgs args)
         {
            try { conference.onAcceptFailure(args); } catch (Exception ex) { }
         }
      });

      link.accept(acceptArgs);
   }

   /**
    * Maps each linked peer ID to the value returned by that link's sendRTP.
    */
   public StringIntMap sendRTP(Stream thisStream, StreamFormat streamFormat, RTPPacket packet) throws Exception
   {
      Link[] links = getLinks();

      StringIntMap packetsSent = new StringIntMap();

      for (Link link : links)
      {
         HashMapUtil.asMap(packetsSent).put(link.getPeerId(), link.sendRTP(thisStream, streamFormat, packet));
      }

      return packetsSent;
   }

   /**
    * Returns -1 when the peer has no link, and otherwise the link's own result.
    */
   public int sendRTP(Stream thisStream, StreamFormat streamFormat, RTPPacket packet, String peerId) throws Exception
   {
      Link link = getLink(peerId);

      if (link != null)
      {
         return link.sendRTP(thisStream, streamFormat, packet);
      }

      return -1;
   }

   /**
    * Sends to every link in one snapshot, just like sendRTP. The per-peer values are whatever each
    * link's sendRTCP returns.
    */
   public StringIntMap sendRTCP(Stream thisStream, RTCPPacket[] packets) throws Exception
   {
      Link[] links = getLinks();

      StringIntMap packetsSent = new StringIntMap();

      for (Link link : links)
      {
         HashMapUtil.asMap(packetsSent).put(link.getPeerId(), link.sendRTCP(thisStream, packets));
      }

      return packetsSent;
   }

   public StringIntMap sendRTCP(Stream thisStream, RTCPPacket packet) throws Exception
   {
      return sendRTCP(thisStream, new RTCPPacket[] { packet });
   }

   public int sendRTCP(Stream thisStream, RTCPPacket[] packets, String peerId) throws Exception
   {
      Link link = getLink(peerId);

      if (link != null)
      {
         return link.sendRTCP(thisStream, packets);
      }

      return -1;
   }

   public int sendRTCP(Stream thisStream, RTCPPacket packet, String peerId) throws Exception
   {
      return sendRTCP(thisStream, new RTCPPacket[] { packet }, peerId);
   }

   /**
    * The same args object goes to every link in the snapshot.
    */
   public void sendSCTP(SendSCTPArgs args)
   {
      Link[] links = getLinks();

      for (Link link : links)
      {
         link.sendSCTP(args);
      }
   }

   /**
    * The result only says whether a link existed; it does not report the outcome of the send.
    */
   public boolean sendSCTP(SendSCTPArgs args, String peerId)
   {
      Link link = getLink(peerId);

      if (link != null)
      {
         link.sendSCTP(args);

         return true;
      }

      return false;
   }

   //#region Helper Functions

   private void attachSignalEvents()
   {
      // Removing before adding keeps the handlers from being registered twice if the same provider
      // is attached again.
      if (__signalProvider != null)
      {
         __signalProvider.removeReceivedOfferAnswer(_receivedOfferAnswerEvent);

         __signalProvider.removeReceivedCandidate(_receivedCandidateEvent);

         __signalProvider.addReceivedOfferAnswer(_receivedOfferAnswerEvent);

         __signalProvider.addReceivedCandidate(_receivedCandidateEvent);
      }
   }

   private void detachSignalEvents()
   {
      if (__signalProvider != null)
      {
         __signalProvider.removeReceivedOfferAnswer(_receivedOfferAnswerEvent);

         __signalProvider.removeReceivedCandidate(_receivedCandidateEvent);
      }
   }

   /**
    * The single entry point for tearing a link down. It settles the race between the timeout timer
    * and every other teardown cause before performDropLink does the work.
    */
   private boolean dropLink(String linkPeerId, Exception exception, String reason, boolean timedOut, boolean dieSilently, boolean becomeReceiver, boolean deadStreamDetected, boolean relayFailureDetected, boolean newOfferReceived) throws Exception
   {
      DelayedCallback timeoutTimer = getTimeoutTimer(linkPeerId);

      if (timeoutTimer != null)
      {
         removeTimeoutTimer(linkPeerId);

         // On a path other than the timeout, a false from stop() ends here with true and no
         // teardown. If the timer callback then runs, its dropLink call passes timedOut, finds no
         // timer because it was removed above, and goes straight to performDropLink.
         if (!timedOut && !timeoutTimer.stop())
         {
            return true;
         }

         return performDropLink(linkPeerId, exception, reason, timedOut, dieSilently, becomeReceiver, deadStreamDetected, relayFailureDetected, newOfferReceived);
      }
      else
      {
         // Without a timer (before createAndSend, or after link up), the drop goes ahead directly.
         // performDropLink returns false if there is no link.
         return performDropLink(linkPeerId, exception, reason, timedOut, dieSilently, becomeReceiver, deadStreamDetected, relayFailureDetected, newOfferReceived);
      }
   }

   /**
    * Creates and initializes a Link unless the limit is reached. callback always receives the
    * link, or null when the limit was reached, together with state. Callers hold _linksLock, which
    * keeps the size check consistent with concurrent link creation.
    */
   private void cacheLink(String peerId, Object peerState, BiCallback<Link, Object> callback, Object state)
   {
      final Conference conference = this;

      Link initLink = null;

      // A maximum of 0 or less means no limit. With a maximum of 2 and two links registered, no
      // link is created. Links still initializing are not in _links yet, so they do not count
      // toward the limit.
      if (getMaxLinks() <= 0 || HashMapUtil.size(_links) < getMaxLinks())
      {
         initLink = new Link();

         if (peerId != null)
         {
            initLink.setDynamicValue(_peerIdKey, peerId);
         }

         if (peerState != null)
         {
            initLink.setDynamicValue(_peerStateKey, peerState);
         }

         initLink.setDynamicValue(_callbackKey, callback);

         if (state != null)
         {
            initLink.setDynamicValue(_stateKey, state);
         }

         // When the base class has no server addresses, all four arrays stay null and are passed
         // to initialize as null.
         String[] serverAddresses = null;
         String[] relayUsernames = null;
         String[] relayPasswords = null;
         String[] relayRealms = null;

         if (super.getServerAddresses() != null)
         {
            serverAddresses = new String[ArrayHelper.length(super.getServerAddresses())];
            relayUsernames = new String[ArrayHelper.length(super.getServerAddresses())];
            relayPasswords = new String[ArrayHelper.length(super.getServerAddresses())];
            relayRealms = new String[ArrayHelper.length(super.getServerAddresses())];

            for (int i = 0; i < ArrayHelper.length(serverAddresses); i++)
            {
               serverAddresses[i] = super.getServerAddresses()[i];
               // Missing credentials are padded with empty strings, so all four arrays match the
               // address count. For example, three servers and one username give ["u1", "", ""].
               relayUsernames[i] = super.getRelayUsernames() != null && i < ArrayHelper.length(super.getRelayUsernames()) ? super.getRelayUsernames()[i] : "";
               relayPasswords[i] = super.getRelayPasswords() != null && i < ArrayHelper.length(super.getRelayPasswords()) ? super.getRelayPasswords()[i] : "";
               relayRealms[i] = super.getRelayRealms() != null && i < ArrayHelper.length(super.getRelayRealms()) ? super.getRelayRealms()[i] : "";
            }

            // Shuffles from the end, swapping index i with index next from RandomGenerator.nextInt(i +
            // 1). All four arrays use the same swap, so each server keeps its own username,
            // password and realm.
            if (getRandomizeServers() && ArrayHelper.length(serverAddresses) > 1)
            {
               for (int i = ArrayHelper.length(serverAddresses) - 1; i > 0; i--)
               {
                  int next = RandomGenerator.nextInt(i + 1);

                  // 1. Swap Servers...
                  String nextServer = serverAddresses[next];
                  serverAddresses[next] = serverAddresses[i];
                  serverAddresses[i] = nextServer;

                  // 2. Swap Credentials...
                  String nextRelayUsername = relayUsernames[next];
                  relayUsernames[next] = relayUsernames[i];
                  relayUsernames[i] = nextRelayUsername;

                  String nextRelayPassword = relayPasswords[next];
                  relayPasswords[next] = relayPasswords[i];
                  relayPasswords[i] = nextRelayPassword;

                  String nextRelayRealm = relayRealms[next];
                  relayRealms[next] = relayRealms[i];
                  relayRealms[i] = nextRelayRealm;
               }
            }
         }

         // Registration is deferred to onLinkInitialize, so the link only appears in _links, and
         // can only receive candidates directly, after initialization completes.
         initLink.initialize(serverAddresses, relayUsernames, relayPasswords, relayRealms, super.getStreams(), new ConsumerChain<Link>()
         {
            @Override
            public void invoke(Link link)
            {
               try { conference.onLinkInitialize(link); } catch (Exception ex) { }
            }
         });
      }

      // This covers the limit case only; a created link gets its callback from onLinkInitialize
      // instead.
      if (initLink == null)
      {
         callback.invoke(initLink, state);
      }
   }

   private void createAndSendOffer(Link offerer) throws Exception
   {
      createAndSend(offerer, true);
   }

   private void createAndSendAnswer(Link answerer) throws Exception
   {
      createAndSend(answerer, false);
   }

   /**
    * The timer starts before the offer or answer is created, so the timeout also covers signalling
    * and connection. If creation fails, onCreateFailure drops the link and removes the timer.
    */
   private void createAndSend(Link link, boolean createOffer) throws Exception
   {
      // The timer is keyed by the link's peer ID, which onLinkInitialize has already set by this
      // point.
      DelayedCallback timer = addTimeoutTimer(link);

      // A negative timeout is only logged here; the same value is still passed to start below.
      if (getTimeout() < 0)
      {
         LogDispatcher.debug("Conference timeout disabled. Link will not time out.");
      }

      timer.start(getTimeout());

      CreateArgs args = new CreateArgs();
      final Conference conference = this;
      args.setOnFailure(new ConsumerChain<CreateFailureArgs>()
      {
         @Override
         public void invoke(CreateFailureArgs args)
         {
            try { conference.onCreateFailure(args); } catch (Exception ex) { }
         }
      });
      args.setOnSuccess(new ConsumerChain<CreateSuccessArgs>()
      {
         @Override
         public void invoke(CreateSuccessArgs args)
         {
            try { conference.onCreateSuccess(args); } catch (Exception ex) { }
         }
      });

      if (createOffer)
      {
         link.createOffer(args);
      }
      else
      {
         link.createAnswer(args);
      }
   }

   /**
    * Removing each handler before adding it keeps a link that is attached twice from raising each
    * event to this conference twice.
    */
   private void attachEvents(Link link)
   {
      link.removeOnCandidate(_onLinkCandidateEvent);
      link.removeOnLocalAddresses(_onLinkLocalAddressesEvent);
      link.removeOnInit(_onLinkInitEvent);
      link.removeOnUp(_onLinkUpEvent);
      link.removeOnReceiveRTP(_onLinkReceiveRTPEvent);
      link.removeOnReceiveSCTP(_onLinkReceiveSCTPEvent);
      link.removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
      link.removeOnDown(_onLinkDownEvent);

      link.addOnCandidate(_onLinkCandidateEvent);
      link.addOnLocalAddresses(_onLinkLocalAddressesEvent);
      link.addOnInit(_onLinkInitEvent);
      link.addOnUp(_onLinkUpEvent);
      link.addOnReceiveRTP(_onLinkReceiveRTPEvent);
      link.addOnReceiveSCTP(_onLinkReceiveSCTPEvent);
      link.addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
      link.addOnDown(_onLinkDownEvent);
   }

   /**
    * Called after raiseDown in performDropLink, so the conference's own down handler is still
    * attached while the link reports going down.
    */
   private void detachEvents(Link link)
   {
      link.removeOnCandidate(_onLinkCandidateEvent);
      link.removeOnLocalAddresses(_onLinkLocalAddressesEvent);
      link.removeOnInit(_onLinkInitEvent);
      link.removeOnUp(_onLinkUpEvent);
      link.removeOnReceiveRTP(_onLinkReceiveRTPEvent);
      link.removeOnReceiveSCTP(_onLinkReceiveSCTPEvent);
      link.removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
      link.removeOnDown(_onLinkDownEvent);
   }

   /**
    * Completion handler for Link.initialize, started in cacheLink. It copies the stashed values
    * onto the link, registers it, replays early candidates and then hands control to the role
    * callback.
    */
   private void onLinkInitialize(Link link) throws Exception
   {
      String peerId = SafeCast.castOrNull(link.getDynamicValue(_peerIdKey), String.class);
      Object peerState = link.getDynamicValue(_peerStateKey);
      BiCallback<Link, Object> callback = (BiCallback<Link, Object>)link.getDynamicValue(_callbackKey);
      // Only the callback is unset, so the link no longer holds it after this point; the other
      // dynamic values stay on the link.
      link.unsetDynamicValue(_callbackKey);
      Object state = link.getDynamicValue(_stateKey);

      link.setPeerId(peerId);
      link.setPeerState(peerState);
      link.setConference(this);
      link.copyFrom(this);
      attachEvents(link);

      // The link is registered before the early candidates are read. From then on,
      // receiveCandidate sends new candidates straight to the link instead of queueing them, so
      // none can be added after the read below.
      synchronized (_linksLock)
      {
         HashMapUtil.asMap(_links).put(link.getPeerId(), link);
      }

      ArrayList<Candidate> candidates = null;

      synchronized (_earlyCandidatesLock)
      {
         Holder<ArrayList<Candidate>> holder = null;

         if (HashMapUtil.getInto(_earlyCandidates, link.getPeerId(), (holder = new Holder<ArrayList<Candidate>>(null))))
         {
            candidates = holder.getValue();
         }
      }

      if (candidates != null)
      {
         for (Candidate candidate : candidates)
         {
            // Each replay goes through receiveCandidate, which now finds the registered link and
            // calls addRemoteCandidate, keeping the original arrival order.
            receiveCandidate(candidate, link.getPeerId());
         }

         // The queue is removed only after the replay, under the same lock used to read it.
         synchronized (_earlyCandidatesLock)
         {
            HashMapUtil.remove(_earlyCandidates, link.getPeerId());
         }
      }

      // The callback runs last, so the offer or answer is created only after the link is
      // registered and has all known remote candidates.
      callback.invoke(link, state);
   }

   /**
    * A null link means the max-links limit was reached, so no offer is created.
    */
   private void linkCacheLinkCallback(Link link, Object state) throws Exception
   {
      if (link != null)
      {
         createAndSendOffer(link);
      }
   }

   /**
    * A created offer or answer is sent through the signal provider and raised to user handlers.
    * Any exception is logged, and the link is not dropped.
    */
   private void onCreateSuccess(CreateSuccessArgs args)
   {
      try
      {
         raiseLinkOfferAnswer(args.getLink(), args.getOfferAnswer());
      }
      catch (Exception ex)
      {
         LogDispatcher.error("Could not raise created offer/answer.", ex);
      }
   }

   /**
    * A failed create tears the link down through dropLink, which also stops and removes the timer
    * that createAndSend started.
    */
   private void onCreateFailure(CreateFailureArgs args) throws Exception
   {
      dropLink(args.getLink().getPeerId(), args.getException(), null, false, false, false, false, false, false);
   }

   private void onAcceptFailure(AcceptFailureArgs args) throws Exception
   {
      dropLink(args.getLink().getPeerId(), args.getException(), null, false, false, false, false, false, false);
   }

   /**
    * The link itself is the timer's state, so timerTimeoutCallback receives it when the timer
    * fires.
    */
   private DelayedCallback addTimeoutTimer(Link link)
   {
      final Conference conference = this;

      DelayedCallback timer = new DelayedCallback(new ConsumerChain<Object>()
      {
         @Override
         public void invoke(Object state)
         {
            try { conference.timerTimeoutCallback(state); } catch (Exception ex) { }
         }
      }, link);

      synchronized (_timeoutTimersLock)
      {
         HashMapUtil.asMap(_timeoutTimers).put(link.getPeerId(), timer);
      }

      return timer;
   }

   /**
    * Runs when the timer fires first. The message names the first failed stage: peer not reached
    * by signalling, otherwise server not reached, if any servers are configured.
    */
   private void timerTimeoutCallback(Object state) throws Exception
   {
      Link link = (Link)state;

      String message = "Link timed out before a connection could be made.";

      if (!link.getReachedPeer())
      {
         LogDispatcher.warn("The peer could not be reached through signalling. Check your signalling server and client-side events.");
         // For example, the result is "Link timed out before a connection could be made. The peer
         // could not be reached. Check your signalling server and client-side events.".
         message = Strings.format("{0} The peer could not be reached. Check your signalling server and client-side events.", message);
      }
      else if (!link.getReachedServer() && super.getServerAddresses() != null && ArrayHelper.length(super.getServerAddresses()) > 0)
      {
         LogDispatcher.warn("The server could not be reached during link establishment. Check your server IP address/port settings.");
         message = Strings.format("{0} The server could not be reached. Check your server IP address/port settings.", message);
      }

      // timedOut is true, so dropLink does not stop the timer, which is the one that just fired.
      dropLink(link.getPeerId(), new Exception(message), null, true, false, false, false, false, false);
   }

   /**
    * Returns null when no timer is registered for the peer, whether it was never started or has
    * already been removed.
    */
   private DelayedCallback getTimeoutTimer(String peerId)
   {
      synchronized (_timeoutTimersLock)
      {
         Holder<DelayedCallback> value = null;

         if (HashMapUtil.getInto(_timeoutTimers, peerId, (value = new Holder<DelayedCallback>(null))))
         {
            return value.getValue();
         }
      }

      return null;
   }

   private boolean removeTimeoutTimer(String peerId)
   {
      synchronized (_timeoutTimersLock)
      {
         return HashMapUtil.remove(_timeoutTimers, peerId);
      }
   }

   private ConsumerChain<LinkCandidateArgs> _onLinkCandidateEvent;

   /**
    * Local candidates found by a link are forwarded here. Any failure is logged and not rethrown.
    */
   private void processOnLinkCandidate(LinkCandidateArgs args)
   {
      try
      {
         raiseLinkCandidate(args);
      }
      catch (Exception ex)
      {
         LogDispatcher.error("Could not raise link candidate.", ex);
      }
   }

   private ConsumerChain<LinkLocalAddressesArgs> _onLinkLocalAddressesEvent;

   private void processOnLinkLocalAddresses(LinkLocalAddressesArgs args)
   {
      try
      {
         raiseLinkLocalAddresses(args);
      }
      catch (Exception ex)
      {
         LogDispatcher.error("Could not raise link local addresses.", ex);
      }
   }

   private ConsumerChain<LinkInitArgs> _onLinkInitEvent;

   /**
    * Unlike the other process methods this has no local catch, so any exception ends in the
    * wrapper's empty catch.
    */
   private void processOnLinkInit(LinkInitArgs args)
   {
      raiseLinkInit(args);
   }

   private ConsumerChain<LinkUpArgs> _onLinkUpEvent;

   /**
    * Link up is only reported to users if this call is first to stop the timer. If stop() fails
    * the link is closed, and the timeout drop still runs through its own timer callback. With no
    * timer registered, nothing is raised at all.
    */
   private void processOnLinkUp(LinkUpArgs args) throws Exception
   {
      DelayedCallback timeoutTimer = getTimeoutTimer(args.getLink().getPeerId());

      if (timeoutTimer != null)
      {
         removeTimeoutTimer(args.getLink().getPeerId());

         if (timeoutTimer.stop())
         {
            raiseLinkUp(args);
         }
         else
         {
            args.getLink().close();
         }
      }
   }

   private ConsumerChain<LinkDownArgs> _onLinkDownEvent;

   /**
    * dieSilently is true because the link already went down by itself and needs no close. dropLink
    * removes it and its timer, or returns false if it was already removed, and then users are
    * told.
    */
   private void processOnLinkDown(LinkDownArgs args) throws Exception
   {
      dropLink(args.getLink().getPeerId(), args.getException(), args.getReason(), false, true, args.getIsSwitchingRoles(), args.getDeadStreamDetected(), args.getRelayFailureDetected(), args.getNewOfferReceived());

      raiseLinkDown(args);
   }

   private ConsumerChain<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;

   private void processOnLinkReceiveRTP(LinkReceiveRTPArgs args)
   {
      try
      {
         raiseLinkReceiveRTP(args);
      }
      catch (Exception ex)
      {
         LogDispatcher.error("Could not raise link-received RTP packets.", ex);
      }
   }
   
   private ConsumerChain<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;

   private void processOnLinkReceiveRTCP(LinkReceiveRTCPArgs args)
   {
      try
      {
         raiseLinkReceiveRTCP(args);
      }
      catch (Exception ex)
      {
         LogDispatcher.error("Could not raise link-received RTCP packets.", ex);
      }
   }

   private ConsumerChain<LinkReceiveSCTPArgs> _onLinkReceiveSCTPEvent;

   private void processOnLinkReceiveSCTP(LinkReceiveSCTPArgs args)
   {
      try
      {
         raiseLinkReceiveSCTP(args);
      }
      catch (Exception ex)
      {
         LogDispatcher.error("Could not raise link-received SCTP packets.", ex);
      }
   }

   private ConsumerChain<ReceiveOfferAnswerArgs> _receivedOfferAnswerEvent;

   /**
    * Signal provider callbacks use the same path as direct calls to receiveOfferAnswer and
    * receiveCandidate.
    */
   private void processReceivedOfferAnswer(ReceiveOfferAnswerArgs args) throws Exception
   {
      receiveOfferAnswer(args.getOfferAnswer(), args.getPeerId(), args.getPeerState());
   }

   private ConsumerChain<ReceiveCandidateArgs> _receivedCandidateEvent;

   private void processReceivedCandidate(ReceiveCandidateArgs args) throws Exception
   {
      receiveCandidate(args.getCandidate(), args.getPeerId());
   }

   /**
    * Each local candidate is sent to the peer through the signal provider, if one is set, before
    * user handlers run. A failed send does not keep the handlers from running.
    */
   private void raiseLinkCandidate(LinkCandidateArgs args)
   {
      if (getSignalProvider() != null)
      {
         try
         {
            SendCandidateArgs sendCandidateArgs = new SendCandidateArgs();
            sendCandidateArgs.setCandidate(args.getCandidate());
            sendCandidateArgs.setPeerId(args.getLink().getPeerId());
            sendCandidateArgs.setPeerState(args.getLink().getPeerState());

            getSignalProvider().sendCandidate(sendCandidateArgs);
         }
         catch (Exception ex)
         {
            if (!raiseUnhandledException(ex))
            {
               ExceptionLogger.log(ex, "SignalProvider -> SendOfferAnswer");
            }
         }
      }

      args.setConference(this);
      args.setDynamicProperties(super.getDynamicProperties());

      // The field is read into a local once, so an add or remove during dispatch cannot switch the
      // chain partway through.
      ConsumerChain<LinkCandidateArgs> handlers = _onLinkCandidate;
      if (handlers != null)
      {
         try { handlers.invoke(args); }
         catch (Exception ex)
         {
            if (!raiseUnhandledException(ex))
            {
               ExceptionLogger.log(ex, "Conference -> OnLinkCandidate");
            }
         }
      }
   }

   private void raiseLinkLocalAddresses(LinkLocalAddressesArgs args)
   {
      args.setConference(this);
      args.setDynamicProperties(super.getDynamicProperties());

      ConsumerChain<LinkLocalAddressesArgs> handlers = _onLinkLocalAddresses;
      if (handlers != null)
      {
         try { handlers.invoke(args); }
         catch (Exception ex)
         {
            if (!raiseUnhandledException(ex))
            {
               ExceptionLogger.log(ex, "Conference -> OnLinkLocalAddresses");
            }
         }
      }
   }

   private void raiseLinkInit(LinkInitArgs args)
   {
      args.setConference(this);
      args.setDynamicProperties(super.getDynamicProperties());

      ConsumerChain<LinkInitArgs> handlers = _onLinkInit;
      if (handlers != null)
      {
         try { handlers.invoke(args); }
         catch (Exception ex)
         {
            if (!raiseUnhandledException(ex))
            {
               ExceptionLogger.log(ex, "Conference -> OnLinkInit");
            }
         }
      }
   }

   private void raiseLinkUp(LinkUpArgs args)
   {
      args.setConference(this);
      args.setDynamicProperties(super.getDynamicProperties());

      ConsumerChain<LinkUpArgs> handlers = _onLinkUp;
      if (handlers != null)
      {
         try { handlers.invoke(args); }
         catch (Exception ex)
         {
            if (!raiseUnhandledException(ex))
            {
               ExceptionLogger.log(ex, "Conference -> OnLinkUp");
            }
         }
      }
   }

   private void raiseLinkDown(LinkDownArgs args)
   {
      args.setConference(this);
      args.setDynamicProperties(super.getDynamicProperties());

      ConsumerChain<LinkDownArgs> handlers = _onLinkDown;
      if (handlers != null)
      {
         try { handlers.invoke(args); }
         catch (Exception ex)
         {
            if (!raiseUnhandledException(ex))
            {
               ExceptionLogger.log(ex, "Conference -> OnLinkDown");
            }
         }
      }
   }

   /**
    * As with candidates, the signal provider sends first. The args object is built only when user
    * handlers exist.
    */
   private void raiseLinkOfferAnswer(Link link, OfferAnswer offerAnswer)
   {
      if (getSignalProvider() != null)
      {
         try
         {
            SendOfferAnswerArgs sendOfferAnswer = new SendOfferAnswerArgs();
            sendOfferAnswer.setOfferAnswer(offerAnswer);
            sendOfferAnswer.setPeerId(link.getPeerId());
            sendOfferAnswer.setPeerState(link.getPeerState());

            getSignalProvider().sendOfferAnswer(sendOfferAnswer);
         }
         catch (Exception ex)
         {
            if (!raiseUnhandledException(ex))
            {
               ExceptionLogger.log(ex, "SignalProvider -> SendOfferAnswer");
            }
         }
      }

      ConsumerChain<LinkOfferAnswerArgs> handlers = _onLinkOfferAnswer;
      if (handlers != null)
      {
         try
         {
            LinkOfferAnswerArgs args = new LinkOfferAnswerArgs();
            args.setConference(this);
            args.setLink(link);
            args.setOfferAnswer(offerAnswer);
            args.setDynamicProperties(super.getDynamicProperties());

            handlers.invoke(args);
         }
         catch (Exception ex)
         {
            if (!raiseUnhandledException(ex))
            {
               ExceptionLogger.log(ex, "Conference -> OnLinkOfferAnswer");
            }
         }
      }
   }

   private void raiseLinkReceiveRTP(LinkReceiveRTPArgs args)
   {
      args.setConference(this);
      args.setDynamicProperties(super.getDynamicProperties());

      ConsumerChain<LinkReceiveRTPArgs> handlers = _onLinkReceiveRTP;
      if (handlers != null)
      {
         try { handlers.invoke(args); }
         catch (Exception ex)
         {
            if (!raiseUnhandledException(ex))
            {
               ExceptionLogger.log(ex, "Conference -> OnLinkReceiveRTP");
            }
         }
      }
   }

   private void raiseLinkReceiveRTCP(LinkReceiveRTCPArgs args)
   {
      args.setConference(this);
      args.setDynamicProperties(super.getDynamicProperties());

      ConsumerChain<LinkReceiveRTCPArgs> handlers = _onLinkReceiveRTCP;
      if (handlers != null)
      {
         try { handlers.invoke(args); }
         catch (Exception ex)
         {
            if (!raiseUnhandledException(ex))
            {
               ExceptionLogger.log(ex, "Conference -> OnLinkReceiveRTCP");
            }
         }
      }
   }
   
   private void raiseLinkReceiveSCTP(LinkReceiveSCTPArgs args)
   {
      args.setConference(this);
      args.setDynamicProperties(super.getDynamicProperties());

      ConsumerChain<LinkReceiveSCTPArgs> handlers = _onLinkReceiveSCTP;
      if (handlers != null)
      {
         try { handlers.invoke(args); }
         catch (Exception ex)
         {
            if (!raiseUnhandledException(ex))
            {
               ExceptionLogger.log(ex, "Conference -> OnLinkReceiveSCTP");
            }
         }
      }
   }

   /**
    * Returns what the handlers set on args as handled, or false when there are no handlers. If a
    * handler throws, that exception is logged and the flag is still returned, so callers log the
    * original exception only when nobody claimed it.
    */
   private boolean raiseUnhandledException(Exception ex)
   {
      ConsumerChain<UnhandledExceptionArgs> handlers = _onUnhandledException;
      if (handlers != null)
      {
         UnhandledExceptionArgs args = new UnhandledExceptionArgs();
         args.setException(ex);

         try { handlers.invoke(args); }
         catch (Exception handlersEx)
         {
            ExceptionLogger.log(handlersEx, "Conference -> OnUnhandledException");
         }

         return args.getHandled();
      }

      return false;
   }

   /**
    * Does the teardown itself, with timer handling already settled by dropLink. Returns false when
    * no link is registered for the peer.
    */
   private boolean performDropLink(String linkPeerId, Exception exception, String reason, boolean timedOut, boolean dieSilently, boolean becomeReceiver, boolean deadStreamDetected, boolean relayFailureDetected, boolean newOfferReceived) throws Exception
   {
      Link link = getLink(linkPeerId);

      if (link == null)
      {
         return false;
      }

      // The link is removed before raiseDown. If that leads back into processOnLinkDown, the
      // nested dropLink finds no link and returns false, so the teardown does not repeat.
      synchronized (_linksLock)
      {
         HashMapUtil.remove(_links, linkPeerId);
      }

      // All flags are passed through, so down handlers can tell a timeout, a role switch, a dead
      // stream, a relay failure or a new offer apart.
      link.raiseDown(exception, reason, timedOut, becomeReceiver, deadStreamDetected, relayFailureDetected, newOfferReceived);

      detachEvents(link);

      // A link that went down by itself, reported through processOnLinkDown, is not closed again.
      // Every other cause closes it with the reason.
      if (!dieSilently)
      {
         link.close(new CloseArgs(reason));
      }

      return true;
   }

   //#endregion
}
