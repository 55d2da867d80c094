/*
 * Connects to a signaling server, registers this client under a group, relays ICE candidates and
 * offer-answers to peers, and reports each step through callbacks taken from caller-supplied
 * argument objects. register() must run first because it is the only place that creates _transfer,
 * which sendCandidate(), sendOfferAnswer() and unregister() all send through. Registration is a
 * chain of asynchronous steps: connect, receive one server message carrying the assigned client
 * ID, send a register message, then start a receive loop. In that loop, listen() arms a single
 * receive and listenSuccess() re-arms it after dispatching the message by its label to the
 * matching raise method. Each send stores its own argument object on the transfer's send arguments
 * so the shared completion handlers can recover it.
 */
package fm.icelink.simple;

import fm.icelink.Candidate;
import fm.icelink.OfferAnswer;

import app.chat.ConsumerChain;
import app.chat.TcpSocket;
import app.chat.LogDispatcher;
import app.chat.DynamicObject;
import app.chat.Strings;

/**
 * Facilitates signaling between peers using a SIMPLE server.
 */
public class Client extends DynamicObject {

    /*
     * ArgsKey
     */
    private static String _argsKey = "fm.icelink.simpleclient.args";

    /*
     * Fields
     */
    private String _clientId;
    /**
     * Never null once constructed: a null group name is replaced by Strings.EMPTY in the main
     * constructor.
     */
    private String _groupName;
    /**
     * Held from register() onward; every event raised for incoming messages and registration reads
     * its callback chains and dynamic properties from this object.
     */
    private RegisterArgs _registerArgs;
    private String _serverIPAddress;
    private int _serverPort;
    /**
     * Created anew by each register() call and shut by close(); the send and receive paths all go
     * through this instance.
     */
    private Transfer _transfer;

    /**
     * Create a new SIMPLE client.
     * @param serverIPAddress The SIMPLE server IP address.
     * @param groupName The group name.
     */
    public Client(String serverIPAddress, String groupName) {
        // Uses port 3479 when no port is given.
        this(serverIPAddress, 3479, groupName);
    }

    /**
     * Create a new SIMPLE client.
     * @param serverIPAddress The SIMPLE server IP address.
     * @param serverPort The SIMPLE server port.
     */
    public Client(String serverIPAddress, int serverPort) {
        // Passes a null group name, which the main constructor turns into Strings.EMPTY.
        this(serverIPAddress, serverPort, null);
    }

    /**
     * Create a new SIMPLE client.
     * @param serverIPAddress The SIMPLE server IP address.
     */
    public Client(String serverIPAddress) {
        // A null literal cannot bind to int, so this resolves to the (String, String) constructor,
        // giving port 3479 and an empty group name.
        this(serverIPAddress, null);
    }

    /**
     * Create a new SIMPLE client.
     * @param serverIPAddress The SIMPLE server IP address.
     * @param serverPort The SIMPLE server port.
     * @param groupName The group name.
     */
    public Client(String serverIPAddress, int serverPort, String groupName) {
        setServerIPAddress(serverIPAddress);
        setServerPort(serverPort);
        // Coalesces a null group name so getGroupName() and the register message never carry null.
        setGroupName(groupName != null ? groupName : Strings.EMPTY);
    }

    /*
     * Close
     */
    private void close() {
        // Exceptions from closing are swallowed so the failure and unregister paths that call
        // close() still go on to raise their callbacks.
        try {
            _transfer.close();
        } catch (java.lang.Exception ex) {
        }
    }

    /**
     * Gets the client ID assigned by the signaling server upon successful registration.
     */
    public String getClientId() {
        return _clientId;
    }

    /**
     * Gets the group name.
     */
    public String getGroupName() {
        return _groupName;
    }

    /**
     * Gets the SIMPLE server IP address.
     */
    public String getServerIPAddress() {
        return _serverIPAddress;
    }

    /**
     * Gets the SIMPLE server port.
     */
    public int getServerPort() {
        return _serverPort;
    }

    /*
     * Listen
     */
    private void listen() {
        // Captured because inside the anonymous handlers below, this refers to the handler
        // instance, not the client.
        final Client client = this;

        // Arms exactly one receive; listenSuccess() calls listen() again to keep the loop going,
        // while listenFailure() does not, so a receive failure ends the loop.
        TransferReceiveArgs receiveArgs = new TransferReceiveArgs();
        receiveArgs.setOnFailure(new ConsumerChain<TransferReceiveFailureArgs>() {
            @Override
            public void invoke(TransferReceiveFailureArgs args) {
                // Exceptions thrown by the handler are swallowed here so they never reach the
                // transfer's callback code.
                try {
                    client.listenFailure(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        receiveArgs.setOnSuccess(new ConsumerChain<TransferReceiveSuccessArgs>() {
            @Override
            public void invoke(TransferReceiveSuccessArgs args) {
                try {
                    client.listenSuccess(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        _transfer.receive(receiveArgs);
    }

    /*
     * ListenFailure
     */
    private void listenFailure(TransferReceiveFailureArgs args) {
        // Only logs the error: it neither closes the transfer nor re-arms listening, so no further
        // peer messages are dispatched after this.
        LogDispatcher.error("Simple client could not listen.", args.getException());
    }

    /*
     * ListenSuccess
     */
    private void listenSuccess(TransferReceiveSuccessArgs args) {
        // Labels are compared by reference first, then with equals when non-null. For example, a
        // message labelled "offer-answer" from client "B" reaches raiseOfferAnswer("B",
        // offerAnswer). A null or unrecognised label matches no branch and the message is dropped,
        // but the finally block still re-arms listening, even if a callback throws.
        try {
            // Register message
            if ((args.getMessage().getLabel() == Message.getRegisterLabel()) || (args.getMessage().getLabel() != null && args.getMessage().getLabel().equals(Message.getRegisterLabel()))) {
                raisePeerRegister(args.getMessage().getClientId());
            }

            // Unregister message
            else if ((args.getMessage().getLabel() == Message.getUnregisterLabel()) || (args.getMessage().getLabel() != null && args.getMessage().getLabel().equals(Message.getUnregisterLabel()))) {
                raisePeerUnregister(args.getMessage().getClientId());
            }

            // Offer-answer message
            else if ((args.getMessage().getLabel() == Message.getOfferAnswerLabel()) || (args.getMessage().getLabel() != null && args.getMessage().getLabel().equals(Message.getOfferAnswerLabel()))) {
                raiseOfferAnswer(args.getMessage().getClientId(), args.getMessage().getOfferAnswer());
            }

            // Candidate message
            else if ((args.getMessage().getLabel() == Message.getCandidateLabel()) || (args.getMessage().getLabel() != null && args.getMessage().getLabel().equals(Message.getCandidateLabel()))) {
                raiseCandidate(args.getMessage().getClientId(), args.getMessage().getCandidate());
            }
        } finally {
            // Listen again
            listen();
        }
    }

    /*
     * RaiseCandidate
     */
    private void raiseCandidate(String peerClientId, Candidate candidate) {
        // Each raise method does nothing when its chain is null. The args it builds carry this
        // client and the dynamic properties given at register(), so caller state attached to the
        // register arguments reaches every event.
        ConsumerChain<CandidateArgs> chain = _registerArgs.getOnCandidate();
        if (chain != null) {
            CandidateArgs args = new CandidateArgs();
            args.setClient(this);
            args.setDynamicProperties(_registerArgs.getDynamicProperties());
            args.setPeerClientId(peerClientId);
            args.setCandidate(candidate);
            chain.invoke(args);
        }
    }

    /*
     * RaiseOfferAnswer
     */
    private void raiseOfferAnswer(String peerClientId, OfferAnswer offerAnswer) {
        ConsumerChain<OfferAnswerArgs> chain = _registerArgs.getOnOfferAnswer();
        if (chain != null) {
            OfferAnswerArgs args = new OfferAnswerArgs();
            args.setClient(this);
            args.setDynamicProperties(_registerArgs.getDynamicProperties());
            args.setPeerClientId(peerClientId);
            args.setOfferAnswer(offerAnswer);
            chain.invoke(args);
        }
    }

    /*
     * RaisePeerRegister
     */
    private void raisePeerRegister(String peerClientId) {
        ConsumerChain<PeerRegisterArgs> chain = _registerArgs.getOnPeerRegister();
        if (chain != null) {
            PeerRegisterArgs args = new PeerRegisterArgs();
            args.setClient(this);
            args.setDynamicProperties(_registerArgs.getDynamicProperties());
            args.setPeerClientId(peerClientId);
            chain.invoke(args);
        }
    }

    /*
     * RaisePeerUnregister
     */
    private void raisePeerUnregister(String peerClientId) {
        ConsumerChain<PeerUnregisterArgs> chain = _registerArgs.getOnPeerUnregister();
        if (chain != null) {
            PeerUnregisterArgs args = new PeerUnregisterArgs();
            args.setClient(this);
            args.setDynamicProperties(_registerArgs.getDynamicProperties());
            args.setPeerClientId(peerClientId);
            chain.invoke(args);
        }
    }

    /*
     * RaiseRegisterComplete
     */
    private void raiseRegisterComplete() {
        // Raised after either register success or register failure, so it is the single place to
        // observe the end of registration.
        ConsumerChain<RegisterCompleteArgs> chain = _registerArgs.getOnComplete();
        if (chain != null) {
            RegisterCompleteArgs args = new RegisterCompleteArgs();
            args.setClient(this);
            args.setDynamicProperties(_registerArgs.getDynamicProperties());
            chain.invoke(args);
        }
    }

    /*
     * RaiseRegisterFailure
     */
    private void raiseRegisterFailure(java.lang.Exception exception) {
        // Receives the exception from the connect, receive or send step that failed.
        ConsumerChain<RegisterFailureArgs> chain = _registerArgs.getOnFailure();
        if (chain != null) {
            RegisterFailureArgs args = new RegisterFailureArgs();
            args.setClient(this);
            args.setDynamicProperties(_registerArgs.getDynamicProperties());
            args.setException(exception);
            chain.invoke(args);
        }
    }

    /*
     * RaiseRegisterSuccess
     */
    private void raiseRegisterSuccess(String clientId) {
        ConsumerChain<RegisterSuccessArgs> chain = _registerArgs.getOnSuccess();
        if (chain != null) {
            RegisterSuccessArgs args = new RegisterSuccessArgs();
            args.setClient(this);
            args.setDynamicProperties(_registerArgs.getDynamicProperties());
            args.setClientId(clientId);
            chain.invoke(args);
        }
    }

    /*
     * RaiseSendCandidateComplete
     */
    private void raiseSendCandidateComplete(SendCandidateArgs args) {
        // The send-result raise methods copy the peer ID, payload and dynamic properties from the
        // per-send arguments, not from the register arguments.
        ConsumerChain<SendCandidateCompleteArgs> chain = args.getOnComplete();
        if (chain != null) {
            SendCandidateCompleteArgs args2 = new SendCandidateCompleteArgs();
            args2.setClient(this);
            args2.setPeerClientId(args.getPeerClientId());
            args2.setCandidate(args.getCandidate());
            args2.setDynamicProperties(args.getDynamicProperties());
            chain.invoke(args2);
        }
    }

    /*
     * RaiseSendCandidateFailure
     */
    private void raiseSendCandidateFailure(SendCandidateArgs args, java.lang.Exception exception) {
        // Called before raiseSendCandidateComplete, so the failure handler always runs ahead of
        // the complete handler.
        ConsumerChain<SendCandidateFailureArgs> chain = args.getOnFailure();
        if (chain != null) {
            SendCandidateFailureArgs args2 = new SendCandidateFailureArgs();
            args2.setClient(this);
            args2.setPeerClientId(args.getPeerClientId());
            args2.setCandidate(args.getCandidate());
            args2.setDynamicProperties(args.getDynamicProperties());
            args2.setException(exception);
            chain.invoke(args2);
        }
    }

    /*
     * RaiseSendCandidateSuccess
     */
    private void raiseSendCandidateSuccess(SendCandidateArgs args) {
        ConsumerChain<SendCandidateSuccessArgs> chain = args.getOnSuccess();
        if (chain != null) {
            SendCandidateSuccessArgs args2 = new SendCandidateSuccessArgs();
            args2.setClient(this);
            args2.setPeerClientId(args.getPeerClientId());
            args2.setCandidate(args.getCandidate());
            args2.setDynamicProperties(args.getDynamicProperties());
            chain.invoke(args2);
        }
    }

    /*
     * RaiseSendOfferAnswerComplete
     */
    private void raiseSendOfferAnswerComplete(SendOfferAnswerArgs args) {
        ConsumerChain<SendOfferAnswerCompleteArgs> chain = args.getOnComplete();
        if (chain != null) {
            SendOfferAnswerCompleteArgs args2 = new SendOfferAnswerCompleteArgs();
            args2.setClient(this);
            args2.setPeerClientId(args.getPeerClientId());
            args2.setOfferAnswer(args.getOfferAnswer());
            args2.setDynamicProperties(args.getDynamicProperties());
            chain.invoke(args2);
        }
    }

    /*
     * RaiseSendOfferAnswerFailure
     */
    private void raiseSendOfferAnswerFailure(SendOfferAnswerArgs args, java.lang.Exception exception) {
        ConsumerChain<SendOfferAnswerFailureArgs> chain = args.getOnFailure();
        if (chain != null) {
            SendOfferAnswerFailureArgs args2 = new SendOfferAnswerFailureArgs();
            args2.setClient(this);
            args2.setPeerClientId(args.getPeerClientId());
            args2.setOfferAnswer(args.getOfferAnswer());
            args2.setDynamicProperties(args.getDynamicProperties());
            args2.setException(exception);
            chain.invoke(args2);
        }
    }

    /*
     * RaiseSendOfferAnswerSuccess
     */
    private void raiseSendOfferAnswerSuccess(SendOfferAnswerArgs args) {
        ConsumerChain<SendOfferAnswerSuccessArgs> chain = args.getOnSuccess();
        if (chain != null) {
            SendOfferAnswerSuccessArgs args2 = new SendOfferAnswerSuccessArgs();
            args2.setClient(this);
            args2.setPeerClientId(args.getPeerClientId());
            args2.setOfferAnswer(args.getOfferAnswer());
            args2.setDynamicProperties(args.getDynamicProperties());
            chain.invoke(args2);
        }
    }

    /*
     * RaiseUnregisterComplete
     */
    private void raiseUnregisterComplete(UnregisterArgs args, java.lang.Exception exception) {
        // The exception is null on a successful unregister; unregister has no separate success or
        // failure chain.
        ConsumerChain<UnregisterCompleteArgs> chain = args.getOnComplete();
        if (chain != null) {
            UnregisterCompleteArgs args2 = new UnregisterCompleteArgs();
            args2.setClient(this);
            args2.setException(exception);
            args2.setDynamicProperties(args.getDynamicProperties());
            chain.invoke(args2);
        }
    }

    /**
     * Asynchronously register.
     * @param registerArgs Register arguments.
     * @throws Exception If the register arguments are null.
     */
    public void register(RegisterArgs registerArgs) throws Exception {
        // Checked before any state changes, so a null argument leaves the previous registration
        // and transfer untouched.
        if (registerArgs == null) {
            throw new Exception("registerArgs cannot be null.");
        }
        // Stored before connecting so the asynchronous failure path can already find its
        // callbacks.
        _registerArgs = registerArgs;
        final Client client = this;

        // Each call builds a new transfer and replaces the reference in _transfer; the previous
        // transfer is not closed here.
        _transfer = new Transfer(new TcpSocket(false, false, false), getServerIPAddress(), getServerPort());
        // The group name travels with the connect request.
        TransferConnectArgs connectArgs = new TransferConnectArgs(getGroupName());
        connectArgs.setOnFailure(new ConsumerChain<TransferConnectFailureArgs>() {
            @Override
            public void invoke(TransferConnectFailureArgs args) {
                try {
                    client.registerConnectFailure(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        connectArgs.setOnSuccess(new ConsumerChain<TransferConnectSuccessArgs>() {
            @Override
            public void invoke(TransferConnectSuccessArgs args) {
                try {
                    client.registerConnectSuccess(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        // Returns immediately; the outcome arrives through registerConnectFailure or
        // registerConnectSuccess.
        _transfer.connect(connectArgs);
    }

    /*
     * RegisterConnectFailure
     */
    private void registerConnectFailure(TransferConnectFailureArgs args) {
        // Failure is raised before complete. close() is not called on this path, unlike the
        // receive and send failure paths.
        raiseRegisterFailure(args.getException());
        raiseRegisterComplete();
    }

    /*
     * RegisterConnectSuccess
     */
    private void registerConnectSuccess(TransferConnectSuccessArgs args) {
        // After connecting, waits for one message from the server. registerReceiveSuccess reads
        // the assigned client ID from that message, and only then is the register message sent.
        final Client client = this;

        TransferReceiveArgs receiveArgs = new TransferReceiveArgs();
        receiveArgs.setOnFailure(new ConsumerChain<TransferReceiveFailureArgs>() {
            @Override
            public void invoke(TransferReceiveFailureArgs args) {
                try {
                    client.registerReceiveFailure(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        receiveArgs.setOnSuccess(new ConsumerChain<TransferReceiveSuccessArgs>() {
            @Override
            public void invoke(TransferReceiveSuccessArgs args) {
                try {
                    client.registerReceiveSuccess(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        // This receive is separate from the listen() loop, which starts only after the register
        // message has been sent.
        _transfer.receive(receiveArgs);
    }

    /*
     * RegisterReceiveFailure
     */
    private void registerReceiveFailure(TransferReceiveFailureArgs args) {
        // The transfer is closed before the callbacks run, so handlers see a closed connection.
        close();
        raiseRegisterFailure(args.getException());
        raiseRegisterComplete();
    }

    /*
     * RegisterReceiveSuccess
     */
    private void registerReceiveSuccess(TransferReceiveSuccessArgs args) {
        // The client ID is stored before the register message is built, because that message
        // carries it through getClientId().
        setClientId(args.getMessage().getClientId());
        Message msg = new Message(Message.getRegisterLabel(), getClientId());
        // Including the group name in the register message places this client in its group.
        msg.setGroupName(getGroupName());
        final Client client = this;

        TransferSendArgs sendArgs = new TransferSendArgs(msg);
        sendArgs.setOnFailure(new ConsumerChain<TransferSendFailureArgs>() {
            @Override
            public void invoke(TransferSendFailureArgs args) {
                try {
                    client.registerSendFailure(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        sendArgs.setOnSuccess(new ConsumerChain<TransferSendSuccessArgs>() {
            @Override
            public void invoke(TransferSendSuccessArgs args) {
                try {
                    client.registerSendSuccess(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        // Outcome arrives through registerSendFailure or registerSendSuccess.
        _transfer.send(sendArgs);
    }

    /*
     * RegisterSendFailure
     */
    private void registerSendFailure(TransferSendFailureArgs args) {
        close();
        raiseRegisterFailure(args.getException());
        raiseRegisterComplete();
    }

    /*
     * RegisterSendSuccess
     */
    private void registerSendSuccess(TransferSendSuccessArgs args) {
        // Success and complete are raised before listening starts. Incoming peer messages are only
        // dispatched after both handlers have run.
        try {
            // If a success or complete handler throws, the finally block still starts listening
            // before the exception reaches the swallowing handler above.
            raiseRegisterSuccess(getClientId());
            raiseRegisterComplete();
        } finally {
            // Listen for signaling messages
            listen();
        }
    }

    /**
     * Asynchronously send a candidate to a peer.
     * @param sendCandidateArgs Send candidate arguments.
     * @throws Exception If the send candidate arguments are null.
     */
    public void sendCandidate(SendCandidateArgs sendCandidateArgs) throws Exception {
        // Checked before any message is built, so nothing is sent for a null argument.
        if (sendCandidateArgs == null) {
            throw new Exception("sendCandidateArgs cannot be null.");
        }
        // The sender ID comes from getClientId(), so it is null unless registration has already
        // received its ID from the server.
        Message msg = new Message(Message.getCandidateLabel(), getClientId(), sendCandidateArgs.getPeerClientId());
        msg.setCandidate(sendCandidateArgs.getCandidate());
        final Client client = this;

        TransferSendArgs sendArgs = new TransferSendArgs(msg);
        sendArgs.setOnFailure(new ConsumerChain<TransferSendFailureArgs>() {
            @Override
            public void invoke(TransferSendFailureArgs args) {
                try {
                    client.sendCandidateSendFailure(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        sendArgs.setOnSuccess(new ConsumerChain<TransferSendSuccessArgs>() {
            @Override
            public void invoke(TransferSendSuccessArgs args) {
                try {
                    client.sendCandidateSendSuccess(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        // Each TransferSendArgs instance holds its own argument object under the shared key, so
        // concurrent sends do not overwrite each other's arguments.
        sendArgs.setDynamicValue(_argsKey, sendCandidateArgs);
        // Throws NullPointerException if register() has never been called, since _transfer is
        // still null.
        _transfer.send(sendArgs);
    }

    /*
     * SendCandidateSendFailure
     */
    private void sendCandidateSendFailure(TransferSendFailureArgs args) {
        // The cast matches the type stored under _argsKey by sendCandidate; the same key holds
        // other types for the offer-answer and unregister sends.
        SendCandidateArgs sendCandidateArgs = (SendCandidateArgs) args.getDynamicValue(_argsKey);
        raiseSendCandidateFailure(sendCandidateArgs, args.getException());
        // Complete runs after failure here and after success in the success handler, so it runs
        // once per send.
        raiseSendCandidateComplete(sendCandidateArgs);
    }

    /*
     * SendCandidateSendSuccess
     */
    private void sendCandidateSendSuccess(TransferSendSuccessArgs args) {
        SendCandidateArgs sendCandidateArgs = (SendCandidateArgs) args.getDynamicValue(_argsKey);
        raiseSendCandidateSuccess(sendCandidateArgs);
        raiseSendCandidateComplete(sendCandidateArgs);
    }

    /**
     * Asynchronously send an offer-answer to a peer.
     * @param sendOfferAnswerArgs Send offer-answer arguments.
     * @throws Exception If the send offer-answer arguments are null.
     */
    public void sendOfferAnswer(SendOfferAnswerArgs sendOfferAnswerArgs) throws Exception {
        if (sendOfferAnswerArgs == null) {
            throw new Exception("sendOfferAnswerArgs cannot be null.");
        }
        // Same layout as a candidate message, with the offer-answer payload in place of the
        // candidate.
        Message msg = new Message(Message.getOfferAnswerLabel(), getClientId(), sendOfferAnswerArgs.getPeerClientId());
        msg.setOfferAnswer(sendOfferAnswerArgs.getOfferAnswer());
        final Client client = this;

        TransferSendArgs sendArgs = new TransferSendArgs(msg);
        sendArgs.setOnFailure(new ConsumerChain<TransferSendFailureArgs>() {
            @Override
            public void invoke(TransferSendFailureArgs args) {
                try {
                    client.sendOfferAnswerSendFailure(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        sendArgs.setOnSuccess(new ConsumerChain<TransferSendSuccessArgs>() {
            @Override
            public void invoke(TransferSendSuccessArgs args) {
                try {
                    client.sendOfferAnswerSendSuccess(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        // Stored so sendOfferAnswerSendFailure and sendOfferAnswerSendSuccess can recover these
        // arguments.
        sendArgs.setDynamicValue(_argsKey, sendOfferAnswerArgs);
        _transfer.send(sendArgs);
    }

    /*
     * SendOfferAnswerSendFailure
     */
    private void sendOfferAnswerSendFailure(TransferSendFailureArgs args) {
        // The cast relies on sendOfferAnswer having stored a SendOfferAnswerArgs under _argsKey on
        // this send.
        SendOfferAnswerArgs sendOfferAnswerArgs = (SendOfferAnswerArgs) args.getDynamicValue(_argsKey);
        raiseSendOfferAnswerFailure(sendOfferAnswerArgs, args.getException());
        raiseSendOfferAnswerComplete(sendOfferAnswerArgs);
    }

    /*
     * SendOfferAnswerSendSuccess
     */
    private void sendOfferAnswerSendSuccess(TransferSendSuccessArgs args) {
        SendOfferAnswerArgs sendOfferAnswerArgs = (SendOfferAnswerArgs) args.getDynamicValue(_argsKey);
        raiseSendOfferAnswerSuccess(sendOfferAnswerArgs);
        raiseSendOfferAnswerComplete(sendOfferAnswerArgs);
    }

    /*
     * SetClientId
     */
    private void setClientId(String value) {
        _clientId = value;
    }

    /*
     * SetGroupName
     */
    private void setGroupName(String value) {
        _groupName = value;
    }

    /*
     * SetServerIPAddress
     */
    private void setServerIPAddress(String value) {
        _serverIPAddress = value;
    }

    /*
     * SetServerPort
     */
    private void setServerPort(int value) {
        _serverPort = value;
    }

    /**
     * Asynchronously unregister.
     */
    public void unregister() throws Exception {
        // A fresh UnregisterArgs is passed, so any callbacks are whatever a default instance
        // holds.
        unregister(new UnregisterArgs());
    }

    /**
     * Asynchronously unregister.
     * @param unregisterArgs Unregister arguments.
     * @throws Exception If the unregister arguments are null.
     */
    public void unregister(UnregisterArgs unregisterArgs) throws Exception {
        // Checked before anything is sent.
        if (unregisterArgs == null) {
            throw new Exception("unregisterArgs cannot be null.");
        }
        final Client client = this;

        // The unregister message names only this client, with no peer ID.
        TransferSendArgs sendArgs = new TransferSendArgs(new Message(Message.getUnregisterLabel(), getClientId()));
        sendArgs.setOnFailure(new ConsumerChain<TransferSendFailureArgs>() {
            @Override
            public void invoke(TransferSendFailureArgs args) {
                try {
                    client.unregisterSendFailure(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        sendArgs.setOnSuccess(new ConsumerChain<TransferSendSuccessArgs>() {
            @Override
            public void invoke(TransferSendSuccessArgs args) {
                try {
                    client.unregisterSendSuccess(args);
                } catch (java.lang.Exception ex) {
                }
            }
        });
        // Stored so both handlers can hand the caller's arguments to raiseUnregisterComplete.
        sendArgs.setDynamicValue(_argsKey, unregisterArgs);
        _transfer.send(sendArgs);
    }

    /*
     * UnregisterSendFailure
     */
    private void unregisterSendFailure(TransferSendFailureArgs args) {
        UnregisterArgs unregisterArgs = (UnregisterArgs) args.getDynamicValue(_argsKey);
        // The transfer is closed whether or not the send succeeded, and before the complete
        // callback runs.
        close();
        raiseUnregisterComplete(unregisterArgs, args.getException());
    }

    /*
     * UnregisterSendSuccess
     */
    private void unregisterSendSuccess(TransferSendSuccessArgs args) {
        UnregisterArgs unregisterArgs = (UnregisterArgs) args.getDynamicValue(_argsKey);
        close();
        // A null exception tells the complete handler the unregister message was sent.
        raiseUnregisterComplete(unregisterArgs, null);
    }
}
