/*
 * Runs one SCTP association on top of an ICE component: it carries out the INIT, INIT_ACK,
 * COOKIE_ECHO and COOKIE_ACK handshake, splits outgoing messages into DATA chunks, reassembles
 * incoming DATA chunks into messages and builds SACKs. Incoming bytes enter through
 * processIncomingSCTPPacket, which updates the shared SCTPAssociationState and the receive queue,
 * queues control chunks and wakes the sender. A daemon thread started by open runs
 * processOutgoingQueueLoop, which applies the freshest received SACK to the send queue and then
 * calls buildSCTPPacket repeatedly to bundle control, SACK and DATA chunks into packets that the
 * component encrypts and sends. The send queues and state transitions are changed under _sendLock,
 * which also serves as the sender's wake-up signal. Handshake chunks carry a timer callback that
 * buildSCTPPacket starts on its own thread to run initT1Loop, which retransmits the packet until
 * the state changes or the retry budget runs out.
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.LoopThread;
import app.chat.BiCallback;
import app.chat.ByteWriter;
import app.chat.ConsumerChain;
import app.chat.Duration;
import app.chat.Holder;
import app.chat.ValueHolder;
import app.chat.IntegerStrings;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.LongFormatter;
import app.chat.LongHolder;
import app.chat.MathUtil;
import app.chat.MulticastAction;
import app.chat.RandomGenerator;
import app.chat.SendSignal;

class ICESctpManager
{
    /**
     * Component that encrypts and sends finished packets; close sets it to null, after which
     * sendSCTP drops packets instead of throwing because _shutdownInitated is already set.
     */
    private ICEComponent _component;
    /**
     * When true, the per-packet and per-state log lines also carry a millisecond timestamp and
     * extra lines are logged for each packet sent and received.
     */
    private boolean _produceDebugLogForIndividualSCTPMessages = false;
    /**
     * Association state shared by the incoming path, the outgoing thread and the retransmission
     * threads: state machine, both verification tags, TSN counters, channels, the stored SACKs and
     * the SACK and retransmission deadlines.
     */
    private SCTPAssociationState _associationState;
    /**
     * The first counts how many send-queue chunks the current outgoing pass has visited; it is
     * reset at the start of every pass and compared with the queue count in buildSCTPPacket. The
     * second counts packets sent since the outgoing loop last slept for 1 ms.
     */
    private int _dataChunksProcessedForSending, _numberOfPacketsSentSinceLastProcessorYield;
    /**
     * _newDATAAvailable is set by sendData and cleared after each outgoing pass decides what to
     * send; _dataRetransmissionMode is true while the retransmission deadline has passed, which
     * lets buildSCTPPacket resend chunks that already have a transmission time.
     */
    private boolean _newDATAAvailable,_dataRetransmissionMode;
    /**
     * Outgoing DATA chunks keyed by TSN; a chunk stays here after it is sent until a SACK's
     * cumulative TSN covers it or close empties the queue.
     */
    private SCTPDataQueue _sendDATAQueue = new SCTPDataQueue();
    /**
     * FIFO of control chunks; buildSCTPPacket takes at most one per packet and always before any
     * SACK or DATA chunk.
     */
    private SCTPSendControlChunkQueue _sendControlChunkQueue = new SCTPSendControlChunkQueue();
    /**
     * Used both as the monitor for every change to the send queues and association state and as
     * the signal the outgoing thread waits on between passes.
     */
    private SendSignal _sendLock = new SendSignal();    
    /**
     * Set at the start of close and never cleared in this class, so from then on sendSCTP without
     * a component returns quietly instead of throwing.
     */
    private boolean _shutdownInitated = false;
    /**
     * Keeps processOutgoingQueueLoop running; open sets it under the lock and close clears it.
     */
    private boolean _active = false;
    private LoopThread _outgoingQueueThread = null;
    /**
     * Received DATA chunks keyed by TSN; chunks stay until they have been delivered as part of a
     * message and lie in the unbroken run at the front of the SACK map.
     */
    private SCTPDataQueue _receiveDATAQueue = new SCTPDataQueue();
    /**
     * TSN just before the next send-queue chunk buildSCTPPacket will look at; each outgoing pass
     * resets it to one before the earliest queued TSN so the whole queue is scanned again.
     */
    private long _lastTSNExaminedForSending;
    /**
     * ERROR chunk reporting unrecognized INIT_ACK parameters; buildSCTPPacket bundles it with the
     * COOKIE_ECHO when both fit in 1050 bytes, otherwise the COOKIE_ACK handler queues it on its
     * own.
     */
    private SCTPErrorChunk _errorToCombineWithCookieEcho;
    /**
     * Receives each reassembled message together with the stream identifier of its ending chunk;
     * raiseReceivedMessage calls it without a null check, so it must be set before DATA arrives.
     */
    private BiCallback<SCTPMessage, Integer> _onSCTPMessage;
  
    /**
     * Moves the association to CLOSED, stops the outgoing loop, reports failure to every message
     * whose ending chunk is still unacknowledged, empties the send queue and detaches the
     * component.
     */
    public void close(){        
    
        LogDispatcher.info("SCTP: Shutdown association");
        
        // Set before the lock is taken and before the component is cleared, so a packet sent after
        // the component is gone is dropped without an exception.
        _shutdownInitated = true;
        
        synchronized (_sendLock){
            
            _associationState.setState(SCTPStates.CLOSED);
            
            _active = false;

            long totalNumberOfDatachunks, numberOfDatachunksProcessed;

            // The scan below walks TSN by TSN from the earliest queued one and counts only chunks
            // that exist, ending once it has seen as many chunks as the queue held, so TSN holes
            // are stepped over without stopping early.
            totalNumberOfDatachunks = _sendDATAQueue.getCount();

            numberOfDatachunksProcessed = 0;                            

            if (totalNumberOfDatachunks > 0){

                long currentTSNExamined = _sendDATAQueue.getEarliestTSN();

                boolean  keepBuildingPacket = true;

                while (keepBuildingPacket)
                {
                    SCTPDataChunk dataChunk;                                    

                    // Scan through the list of outgoing data chunks

                    if (_sendDATAQueue.chunkExists(currentTSNExamined))
                    {                                            

                        dataChunk = _sendDATAQueue.getChunk(currentTSNExamined);                            
                        numberOfDatachunksProcessed++;

                        // Every chunk of a message carries the same send args, so raising only on
                        // the ending chunk reports each message exactly once.
                        if (dataChunk.getEnding() && dataChunk.getSendArgs() != null){

                            dataChunk.getSendArgs().raiseFailure(null, null, new Exception("SCTP: message delivery not acknowledged before shutdown."));    
                        }
                    }    

                    currentTSNExamined = SCTPAuxilary.incrementTSN(currentTSNExamined);                    
                    keepBuildingPacket = (numberOfDatachunksProcessed < totalNumberOfDatachunks);                    
                }
                
                // The queue is emptied only after the scan, so the TSN lookups above still find
                // every chunk.
                _sendDATAQueue.removeAll();
            }
            
            // Wakes the outgoing thread so it sees _active is false and leaves its loop instead of
            // sleeping out its wait.
            _sendLock.wakeUp();
        }  
        
        // Cleared outside the lock; from now on sendSCTP finds no component and, with
        // _shutdownInitated set, sends nothing.
        setComponent(null); 
    }  
    
    public ICEComponent getComponent(){ 
        
        return _component; 
    }
    
    /**
     * Number of SACK-counter steps at which a SACK is due at once; processIncomingSCTPPacket also
     * forces the counter to this value when most received DATA chunks are duplicates.
     */
    private int getNewDataPacketCountTrigger() {         
        
        return 2; 
    }

    BiCallback<SCTPMessage, Integer> getOnSCTPMessage(){ 
        
        return _onSCTPMessage; 
    }  
    
    /**
     * 30000 ms added to the current time when outgoing data is processed after the retransmission
     * deadline has passed; unacknowledged chunks are resent once this new deadline expires.
     */
    private int getT3TimerExtension() { 
        
        return  (int) (30 * 1000);  
    }   
 
    /**
     * Rejects channel counts below 1 with an exception; the counts and mtu go into a fresh
     * association state that also holds the two initiation callbacks, and both queues are
     * recreated.
     */
    public ICESctpManager(ICEComponent component, int desirableOutboundChannels, int maxInboundChannels, long mtu, MulticastAction onAssociationInitiationSuccess, MulticastAction onAssociationInitiatiationfailure) throws Exception
    {
        setComponent(component);
        
        if (maxInboundChannels < 1)throw new Exception("SCTP: Maximum supported number of inbound channels must be at least 1");     
        else if (desirableOutboundChannels < 1)throw new Exception("SCTP: Desirable number of outbound channels must be at least 1"); 
       
        _associationState = new SCTPAssociationState(desirableOutboundChannels,maxInboundChannels,mtu);
        
        _associationState.setOnAssociationInitiationSuccess(onAssociationInitiationSuccess);
        
        _associationState.setOnAssociationInitiationFailure(onAssociationInitiatiationfailure);

        _sendControlChunkQueue = new SCTPSendControlChunkQueue();
        
        _sendDATAQueue = new SCTPDataQueue();        
    }
    
    /**
     * Starts an association as the initiator, only from CLOSED: picks a random verification tag,
     * uses it as the first TSN, queues an INIT with a retransmission timer and moves to
     * COOKIE_WAIT. In any other state it logs an error and invokes the failure callback instead.
     */
    public void initiate(){  
        
        if(_associationState.getState() == SCTPStates.CLOSED){
        
            synchronized(_sendLock){
                
                // The random value is scaled to the 32-bit tag range and then raised to at least
                // 1, so the tag is never 0, which respondWithCOOKIE_ECHO treats as an invalid
                // initiate tag.
                _associationState.setMyVerificationTag(MathUtil.max((long)1, (long)(RandomGenerator.nextDouble()*(long)4294967295L)));
                // The initial TSN equals the verification tag, so the first DATA chunk sendData
                // queues gets a TSN equal to the tag.
                _associationState.setNextTSNToSend(_associationState.getMyVerificationTag());
  
                final ICESctpManager manager = this;
                
                SCTPInitChunk newINITchunk = new SCTPInitChunk(_associationState.getMyVerificationTag(), 
                                                         _associationState.getARWND(), 
                                                         _associationState.getOutboundChannels().getCount(), 
                                                         _associationState.getInboundChannels().getCount(), 
                                                         _associationState.getNextTSNToSend(), 
                                                         null,
                                                         _associationState.getPartialReliabilitySupport(),
                                                         _associationState.getAuthenticatedChunksSupport(),
                                                         _associationState.getSCTPDynamicAddressReconfigurationSupport(),
                                                         null, 
                                                         null, 
                                                         null);
                
                // The state is changed before the INIT is queued because buildSCTPPacket captures
                // the state at send time, and initT1Loop keeps retransmitting only while that
                // COOKIE_WAIT state lasts.
                _associationState.setState(SCTPStates.COOKIE_WAIT);

                // buildSCTPPacket starts this callback on its own LoopThread right after the INIT
                // is sent; any exception from the retransmission loop tears the association down
                // through setToClosedOnFailure.
                newINITchunk.setTimeoutTimerThread(new ConsumerChain<LoopThread>(){@Override public void invoke(LoopThread timer){ 
                    
                    try {

                        manager.initT1Loop(timer);

                    } catch (Exception ex) {                            

                        LogDispatcher.error("SCTP: Retransmission of a control chunk failed.", ex);
                        setToClosedOnFailure();
                    }
                }});

                _sendControlChunkQueue.enqueue(newINITchunk);

                if(_produceDebugLogForIndividualSCTPMessages)
                {                
                    LogDispatcher.info("SCTP: sending INIT at {0} and moving into the COOKIE_WAIT state.", new String[]{LongFormatter.format(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});

                }
                else
                {
                    LogDispatcher.info("SCTP: sending INIT and moving into the COOKIE_WAIT state.");
                }

                // Wakes the outgoing thread so the queued INIT goes out on its next pass instead
                // of after its timed wait.
                _sendLock.wakeUp();                 
            }
        }
        else{  
            
            LogDispatcher.error("SCTP: Cannot initiate an association when connection is not closed.");
            
            // The failure callback is optional; with none set, a call in the wrong state only
            // logs.
            if (_associationState.getOnAssociationInitiationFailure() != null){ 
                _associationState.getOnAssociationInitiationFailure().invoke();
            }
        }            
    
    }
    
    /**
     * Resends a handshake packet every 200 ms while the association stays in the state it had when
     * the packet was sent, and closes the association once the retry budget is used up. For
     * example, with 3 retries remaining it resends at about 200, 400 and 600 ms and closes at 800
     * ms, when the budget drops to -1 and the loop ends.
     */
    private void initT1Loop(LoopThread timer) throws Exception{  
        
        int previousState;
        SCTPPacket chunkToResend;
        
        // Both values come from the ICESctpResendInitArgs that buildSCTPPacket attached to this
        // timer thread.
        previousState = ((ICESctpResendInitArgs)timer.getArgs()).getState();
        
        chunkToResend = ((ICESctpResendInitArgs)timer.getArgs()).getPacket();                            

        if(_produceDebugLogForIndividualSCTPMessages){
            
            LogDispatcher.info("SCTP scheduling retransmission of a control chunk {0} at {1}.", new String[]{IntegerStrings.integerToString(chunkToResend.getChunks()[0].getType()), LongFormatter.format(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});                            
        }
        
        // The loop stops as soon as any other path moves the state on, for example a COOKIE_ACK
        // moving COOKIE_ECHOED to ESTABLISHED, or once the budget falls below 0.
        while(_associationState.getState() == previousState && _associationState.getInitRetransmitsRemaining() >= 0){

            timer.begin(); 

            LoopThread.sleep(200);

            // This unlocked check is repeated under _sendLock because the state can change while
            // the thread sleeps or waits for the lock, and a stale packet must not be resent or
            // cause a close.
            if (_associationState.getInitRetransmitsRemaining() < 1 && _associationState.getState() == previousState) { 
                
                synchronized(_sendLock){
                    
                    if (_associationState.getState() == previousState){

                        int initRetransmitsRemaining = _associationState.getInitRetransmitsRemaining();
                        
                        // Taking the budget to -1 makes the loop condition fail, so the thread
                        // exits after this close.
                        _associationState.setInitRetransmitsRemaining(initRetransmitsRemaining - 1); 

                        setToClosedOnFailure();            
                        LogDispatcher.info("SCTP: Closing connection. Reached the maximum number of retransmissions at the initialization stage.");
                    }
                }                
            }
            else if(_associationState.getState() == previousState) { 
                
                synchronized(_sendLock){
                    
                    if (_associationState.getState() == previousState){

                        if(_produceDebugLogForIndividualSCTPMessages){
                            
                            LogDispatcher.info("SCTP retransmission of control chunk {0} at {1}.", new String[]{IntegerStrings.integerToString(chunkToResend.getChunks()[0].getType()), LongFormatter.format(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});                            
                        }
                        else{
                            
                            LogDispatcher.info("SCTP retransmission of control chunk {0}." , new String[]{IntegerStrings.integerToString(chunkToResend.getChunks()[0].getType())});
                        }
                        
                        // Resends the same packet bytes as the first send, including the original
                        // verification tag.
                        sendSCTP(chunkToResend);

                        int initRetransmitsRemaining = _associationState.getInitRetransmitsRemaining();
                        _associationState.setInitRetransmitsRemaining(initRetransmitsRemaining - 1);
                    }
                }                
            }
  
            timer.end();
        }
    }
    
    /**
     * Starts the outgoing-queue thread and returns true, or returns false when it is already
     * running; the flag is checked and set under the lock so two concurrent calls cannot both
     * start a thread.
     */
    public boolean open(){  
        
        synchronized(_sendLock){   
            
            if (_active){ return false; }
            
            _active = true;
        }  
        
        final ICESctpManager manager = this;
        
        // Exceptions escaping processOutgoingQueueLoop end the thread without being logged; errors
        // inside one pass are caught and logged within the loop itself.
        _outgoingQueueThread = new LoopThread(new ConsumerChain<LoopThread>(){@Override public void invoke(LoopThread timer){
            
            try {

                manager.processOutgoingQueueLoop(timer);

            } catch (Exception ex) { }
            }
        });
                
        // A daemon thread does not keep the JVM running after the rest of the program has
        // finished.
        _outgoingQueueThread.setDaemon(true);        
        _outgoingQueueThread.start();        
        return true;  
    }
    
    /**
     * Handles one received packet: checks the CRC32c checksum, parses it, checks the verification
     * tag and then handles each chunk by type. Afterwards it reports unrecognized chunks, rebuilds
     * the receive map and the SACK, delivers any completed messages and decides when the next SACK
     * is due.
     */
    public void processIncomingSCTPPacket(byte[] packet, int packetLength) throws Exception{  
     
        if(_produceDebugLogForIndividualSCTPMessages){
            
            LogDispatcher.info("SCTP Manager received an SCTP packet at {0}", new String[]{LongFormatter.format(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});
        }
        
        // A packet that fails the checksum is dropped without a log line or a reply.
        if (SCTPPacket.verifyCRC32cChecksum(packet,0,packetLength)){ 
            
            SCTPPacket receivedPacket;
            
            try {

                receivedPacket = SCTPPacket.parseBytes(packet,0,packetLength);

            } catch (Exception ex) {
                
                LogDispatcher.error("Failed to parse SCTP packets.");
                return;
            }

            if (receivedPacket == null){
                
                LogDispatcher.warn("Could not parse SCTP packets.");
                return;
            }   
            
            // In CLOSED any tag passes, which lets an INIT or a COOKIE_ECHO for a new association
            // through; in every other state the tag must equal our own.
            if (checkVerificationTag(receivedPacket)){
             
                boolean processRestOfChunks = true;
                int numberOfValidDataChunksReceived = 0, numberOfNewDataReceived = 0;
                boolean processIncomingSACKRequest = false;
                
                // Snapshot of the cumulative TSN before any chunk is handled; the receive map
                // starts just after it, and it is taken again after a COOKIE_ECHO because that
                // imports a new cumulative TSN.
                long startingTSNForSACK = _associationState.getGreatestCumulativeTSNReceived();
                
                for (int i = 0; i < ArrayHelper.length(receivedPacket.getChunks()) && processRestOfChunks; i++)
                {
                    // An INIT is honoured only as the first chunk and only in CLOSED; either way
                    // no later chunk in the packet is handled.
                    if (receivedPacket.getChunks()[i].getType() == SCTPChunkType.getInit() ){ 
                        
                        if (_associationState.getState() == SCTPStates.CLOSED && i == 0){ 
                            
                            respondWithINIT_ACK((SCTPInitChunk)receivedPacket.getChunks()[0]);  
                        }
                        else{ 
                            
                            LogDispatcher.info("SCTP: Association not in CLOSED state when INIT received or control chunk not the first in sequence. Stale packet?"); 
                        }
                        
                        processRestOfChunks = false;
                        
                    }
                    else if (receivedPacket.getChunks()[i].getType() == SCTPChunkType.getInitAck()){

                        // An INIT_ACK is honoured only as the first chunk while in COOKIE_WAIT;
                        // later chunks in the packet are ignored either way.
                        if (_associationState.getState() == SCTPStates.COOKIE_WAIT && i == 0){ 
                            
                            respondWithCOOKIE_ECHO((SCTPInitAckChunk)receivedPacket.getChunks()[0]);  
                        }
                        else{ 
                                
                            LogDispatcher.info("SCTP: Association not in COOKIE_WAIT state when INIT_ACK received or control chunk not the first in sequence. Stale packet?");
                        }
                        
                        processRestOfChunks = false;
                    }
                    else if (receivedPacket.getChunks()[i].getType() == SCTPChunkType.getCookieEcho()){

                        // Accepted in CLOSED, which starts a new association, and in ESTABLISHED,
                        // which handles a repeated COOKIE_ECHO; on success the loop goes on, so
                        // DATA bundled after the cookie is handled in the new ESTABLISHED state.
                        if (((_associationState.getState() == SCTPStates.CLOSED) || (_associationState.getState() == SCTPStates.ESTABLISHED)) && i == 0){ 
                            
                            boolean successful = respondWithCOOKIE_ACK
                            (
                                (SCTPCookieEchoChunk)receivedPacket.getChunks()[0],
                                receivedPacket.getHeader()

                            );
                            
                            startingTSNForSACK = _associationState.getGreatestCumulativeTSNReceived();                            

                            if (successful == false){
                                
                                processRestOfChunks = false;
                                LogDispatcher.warn("SCTP: Discarding invalid COOKIE_ECHO.");                                
                            }
                        }
                        else{
                                
                            processRestOfChunks = false;
                            LogDispatcher.info("SCTP: Cookie received in state other than CLOSED or control chunk not the first in sequence. Stale packet?");                                
                        }                           
                    }                        
                    else if (receivedPacket.getChunks()[i].getType() == SCTPChunkType.getCookieAck()){ 
                        
                        // A COOKIE_ACK completes the association we initiated; because the state
                        // leaves COOKIE_ECHOED, the COOKIE_ECHO retransmission thread stops on its
                        // next check.
                        if (_associationState.getState() == SCTPStates.COOKIE_ECHOED && i == 0){  

                            synchronized(_sendLock){ 
                                
                                setAssociationEstablished();

                                // The retry budget is reset to 6000 here and in
                                // respondWithCOOKIE_ECHO.
                                _associationState.setInitRetransmitsRemaining(6000);  

                                // An unrecognized-parameter ERROR that could not be bundled with
                                // the COOKIE_ECHO is sent now, in a packet of its own.
                                if (_errorToCombineWithCookieEcho != null){
                                    
                                    _sendControlChunkQueue.enqueue(_errorToCombineWithCookieEcho);
                                    
                                    _errorToCombineWithCookieEcho = null;

                                    _sendLock.wakeUp();
                                }
                            }
                        }
                        else{
                            
                            processRestOfChunks = false;
                            LogDispatcher.info("SCTP: Cookie_ACK received in state other than SCTPStates.COOKIE_ECHOED or control chunk not the first in sequence. Stale packet?");               
                        }
                    }
                    else if (receivedPacket.getChunks()[i].getType() == SCTPChunkType.getData()){

                        // COOKIE_ECHOED is among the accepted states so that DATA the peer bundles
                        // behind its COOKIE_ACK is kept.
                        if (_associationState.getState() == SCTPStates.ESTABLISHED || _associationState.getState() == SCTPStates.SHUTDOWN_PENDING || _associationState.getState() == SCTPStates.SHUTDOWN_RECEIVED || _associationState.getState() == SCTPStates.SHUTDOWN_SENT || _associationState.getState() == SCTPStates.COOKIE_ECHOED){
                            
                            // Counted for every DATA chunk in an accepted state, even if it is
                            // outside the window or a duplicate; the ratio of new to valid chunks
                            // later decides how soon to SACK.
                            numberOfValidDataChunksReceived++;
                            
                            SCTPDataChunk receivedDataChunk = (SCTPDataChunk)receivedPacket.getChunks()[i];

                            // A chunk outside the window is neither stored nor allowed to raise
                            // the greatest received TSN, but it still counts as valid.
                            if (!isWithinReceiveWindow(receivedDataChunk.getTSN())){

                                LogDispatcher.warn("SCTP: Discarding DATA chunk with TSN outside of the receive window.");
                            }
                            else if (SCTPAuxilary.compareTSNs(receivedDataChunk.getTSN(), _associationState.getGreatestReceivedTSN()) == 1){

                                _associationState.setGreatestReceivedTSN(receivedDataChunk.getTSN());
                            }

                            // Only chunks beyond the cumulative TSN that are not already queued
                            // are stored and counted as new, so a duplicate is dropped here but
                            // still counts as valid.
                            if (isWithinReceiveWindow(receivedDataChunk.getTSN()) && SCTPAuxilary.compareTSNs(receivedDataChunk.getTSN(), _associationState.getGreatestCumulativeTSNReceived()) == 1){                                
                                if(!_receiveDATAQueue.chunkExists(receivedDataChunk.getTSN())){  
                                    
                                    numberOfNewDataReceived++;
                                    
                                    _receiveDATAQueue.add(receivedDataChunk);
                                }
                            }
                        }
                    }
                    else if (receivedPacket.getChunks()[i].getType() == SCTPChunkType.getSack()){ 

                        if (_associationState.getState() == SCTPStates.ESTABLISHED || _associationState.getState() == SCTPStates.SHUTDOWN_PENDING || _associationState.getState() == SCTPStates.SHUTDOWN_RECEIVED || _associationState.getState() == SCTPStates.COOKIE_ECHOED){ 
                        
                            // The stored SACK is replaced when none is stored yet or when
                            // compareTSNs of the new cumulative ack against the stored one is
                            // below 2; only then does the outgoing thread get asked to process it.
                            if (_associationState.getFreshestReceivedSACK() == null || SCTPAuxilary.compareTSNs(((SCTPSackChunk)receivedPacket.getChunks()[i]).getCumulativeTSNACK(), _associationState.getFreshestReceivedSACK().getCumulativeTSNACK()) < 2 ){  
                                
                                _associationState.setFreshestReceivedSACK((SCTPSackChunk)receivedPacket.getChunks()[i]);  

                                processIncomingSACKRequest = true;  
                            }
                        }
                        else if (_associationState.getState() == SCTPStates.CLOSED){
                        }
                    }
                    else if (receivedPacket.getChunks()[i].getType() == SCTPChunkType.getHeartbeat()){
                        
                        // A HEARTBEAT is answered by echoing its heartbeat info in a HEARTBEAT_ACK
                        // queued as a control chunk; a failure while building the reply is logged
                        // and the rest of the packet is still handled.
                        if (_associationState.getState() == SCTPStates.ESTABLISHED || _associationState.getState() == SCTPStates.SHUTDOWN_PENDING || _associationState.getState() == SCTPStates.SHUTDOWN_RECEIVED || _associationState.getState() == SCTPStates.COOKIE_ECHOED){
                            
                            try {
                                
                                SCTPHeartbeatChunk              receivedHeartbeatChunk  = (SCTPHeartbeatChunk)receivedPacket.getChunks()[i];
                                SCTPHeartbeatAckChunk           heartbeatAck = new SCTPHeartbeatAckChunk(receivedHeartbeatChunk.getHeartbeatInfo());
                                
                                if (heartbeatAck != null){                                    
                                
                                    synchronized(_sendLock){
                        
                                        _sendControlChunkQueue.enqueue(heartbeatAck);
                                        
                                        _sendLock.wakeUp();
                                    }                                    
                                }
                            } 
                            catch(Exception e){
                                
                                 LogDispatcher.info("Failure to process incoming SCTP Heartbeats."); 
                            }
                        }
                    }
                }
                
                // Chunks the parser flagged for reporting go back to the sender in one ERROR chunk
                // that has one unrecognized-chunk cause per chunk.
                if (receivedPacket.getUnrecognizedChunksThatShouldBeReportedToSender() != null){ 
                
                    SCTPChunk[] unrecognizedChunks = receivedPacket.getUnrecognizedChunksThatShouldBeReportedToSender();

                    if (ArrayHelper.length(unrecognizedChunks) > 0){
                            
                        SCTPUnrecognizedChunkType[] causes  = new SCTPUnrecognizedChunkType[ArrayHelper.length(unrecognizedChunks)] ;
                            
                        for(int j = 0; j < ArrayHelper.length(unrecognizedChunks); j++){

                            causes[j] = new SCTPUnrecognizedChunkType(unrecognizedChunks[j]);
                        }
                            
                        SCTPErrorChunk errorChunk = new SCTPErrorChunk(causes);      
                        
                        synchronized(_sendLock){

                            _sendControlChunkQueue.enqueue(errorChunk); 

                            _sendLock.wakeUp();
                        }
                    }
                }
                
                // Builds a boolean map with one entry per TSN from earliestTSNForGapBlocks through
                // the greatest received TSN, true where a chunk is queued. For example, with
                // cumulative TSN 100 and chunks 101, 102 and 104 queued, the map is [true, true,
                // false, true].
                if (numberOfValidDataChunksReceived > 0 && _receiveDATAQueue.getCount() > 0){
                    
                    long earliestTSNForGapBlocks = _receiveDATAQueue.getEarliestTSN();
                    
                    // The map never starts later than one past the cumulative TSN, so index 0 is
                    // always the next TSN needed in order and the run of trues from index 0 can
                    // advance the cumulative TSN.
                    if (SCTPAuxilary.compareTSNs(earliestTSNForGapBlocks, SCTPAuxilary.incrementTSN(startingTSNForSACK)) == 1){
                         
                        earliestTSNForGapBlocks = SCTPAuxilary.incrementTSN(startingTSNForSACK);                         
                    }
                    
                    long greatestReceivedTSN = _associationState.getGreatestReceivedTSN();
                    
                    boolean wrapAround = false;                    
                    int SACKRange;
                    
                    // Without a wrap the range is simply the count of TSNs; earliest 101 and
                    // greatest 104 give 104 - 101 + 1 = 4 entries.
                    if (earliestTSNForGapBlocks <= greatestReceivedTSN){
                        
                        SACKRange = (int)( greatestReceivedTSN - earliestTSNForGapBlocks + 1);
                    }
                    else{
                        
                        // With a wrap the range spans the top of the 32-bit TSN space: earliest
                        // 4294967294 and greatest 1 give 1 + 2 + (4294967295 - 4294967294) = 4
                        // entries, for TSNs 4294967294, 4294967295, 0 and 1.
                        SACKRange = (int)( greatestReceivedTSN + 2 + (4294967295L - earliestTSNForGapBlocks));
                        wrapAround = true;
                    }

                    boolean[] map = new boolean[SACKRange];
                    
                    for(long receivedTSN: _receiveDATAQueue.getTSNs()){  
                        
                        if (wrapAround == false){
                            
                            map[(int)(receivedTSN - earliestTSNForGapBlocks)] = true; 
                        }
                        else{
                            
                            // After a wrap, TSNs above the greatest one lie before the wrap and
                            // index directly; those at or below it index past the wrap, so TSN 0
                            // with earliest 4294967294 lands at 1 + 0 + 1 = 2.
                            if ( receivedTSN > greatestReceivedTSN ){
                                
                                map[(int)(receivedTSN - earliestTSNForGapBlocks)] = true;  
                            }
                            else
                               map[(int)( 1 + receivedTSN + 
                                               // difference between start point and TSN space limit
                                               (4294967295L - earliestTSNForGapBlocks))
                                    ] = true;  
                        }                               
                    }

                    // Length of the run of trues starting at index 0; these TSNs were all received
                    // in order, so the cumulative TSN moves forward by this count.
                    int counterForFrontBlock = 0;
                    boolean isCurrentlyInFrontBlock = map[0];
                    ArrayList<SCTPGapAckBlock>    SACKBlocks = new ArrayList<SCTPGapAckBlock>();
                    SCTPGapAckBlock               workingBlock = null;
                    boolean                       buildingBlock = false, isWithinMessage = false;

                    SCTPDataChunk                 workingDataChunk;  
                    
                    // One pass over the map does two jobs: it turns each run of trues after the
                    // front run into a gap ack block, with offsets taken relative to the new
                    // cumulative TSN, and it delivers every message whose chunks are present and
                    // not yet delivered.
                    for (int i = 0; i < ArrayHelper.length(map); i++){
                        
                        if (isCurrentlyInFrontBlock){
                            
                            if (map[i]  ==  true){
                                
                                counterForFrontBlock++;
                            }
                            else{
                                
                                isCurrentlyInFrontBlock = false;
                            }    
                        }
                        else{
                            
                            if (buildingBlock){
                                
                                if (map[i] == false){
                                    
                                    // A block ends at the last true entry, which is index i - 1,
                                    // so its offset is i - counterForFrontBlock.
                                    workingBlock.setGapAckBlockEnd(i - counterForFrontBlock);
                                    SACKBlocks.add(workingBlock);
                                    workingBlock = null;
                                    buildingBlock = false;
                                }
                            }
                            else{
                                
                                if (map[i] == true){
                                  
                                    // The offset of index i from the new cumulative TSN is i -
                                    // counterForFrontBlock + 1; in the example map [true, true,
                                    // false, true], index 3 gives a block starting at 3 - 2 + 1 =
                                    // 2, that is TSN 102 + 2 = 104.
                                    workingBlock = new SCTPGapAckBlock( (i - counterForFrontBlock + 1) 
                                                                                ,(i - counterForFrontBlock + 1));
                                    
                                    buildingBlock = true;
                                }
                            }
                        }
                        
                        if (map[i] == true){
                            
                            workingDataChunk = _receiveDATAQueue.getChunk(translateIndextoTSN(i,wrapAround,earliestTSNForGapBlocks));

                            // Chunks already delivered are skipped, so a message is delivered only
                            // once even though the map is rebuilt for every packet.
                            if (workingDataChunk.getRaised() == false){
                                
                                if (isWithinMessage){
                                    
                                    // Finding the start of a new message while inside an
                                    // unfinished one ends processing of this packet with an
                                    // exception.
                                    if (workingDataChunk.getBeginning())throw new Exception("SCTP: Encountered an unfinished message");
                                    else if (workingDataChunk.getEnding()){
                                        
                                        // A message is delivered from its ending chunk: unordered
                                        // messages at once, ordered ones only when their stream
                                        // sequence number is the one the inbound channel expects
                                        // next, which is then advanced. An ordered message with a
                                        // later number stays queued and undelivered.
                                        if (workingDataChunk.getUnordered()){ 
                                            
                                            raiseReceivedMessage(workingDataChunk.getTSN());  
                                        }                                                
                                        else if (workingDataChunk.getStreamSequenceNumber() == _associationState.getInboundChannels().getChannel(workingDataChunk.getStreamIdentifier()).getNextSSN()){
                                            
                                            raiseReceivedMessage(workingDataChunk.getTSN());
                                            _associationState.getInboundChannels().getChannel(workingDataChunk.getStreamIdentifier()).setNextSSN(SCTPAuxilary.incrementSSN(_associationState.getInboundChannels().getChannel(workingDataChunk.getStreamIdentifier()).getNextSSN()));
                                        }
                                          
                                        isWithinMessage = false;
                                    }
                                }
                                else{
                                    
                                    // A chunk that is both the beginning and the ending is a whole
                                    // message; a beginning without an ending starts a multi-chunk
                                    // message that its ending chunk will deliver later.
                                    if (workingDataChunk.getBeginning()){
                                        
                                        if (workingDataChunk.getEnding()){
                                            
                                            if (workingDataChunk.getUnordered()){ 
                                                
                                                raiseReceivedMessage(workingDataChunk.getTSN());  
                                            }                                                
                                            else if (workingDataChunk.getStreamSequenceNumber() == _associationState.getInboundChannels().getChannel(workingDataChunk.getStreamIdentifier()).getNextSSN()){
                                                
                                                raiseReceivedMessage(workingDataChunk.getTSN());
                                                _associationState.getInboundChannels().getChannel(workingDataChunk.getStreamIdentifier()).setNextSSN(SCTPAuxilary.incrementSSN(_associationState.getInboundChannels().getChannel(workingDataChunk.getStreamIdentifier()).getNextSSN()));
                                            }
                                        }
                                        else{                                                                                    
                                            
                                            isWithinMessage = true;                                              
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            
                            // A missing TSN breaks any message in progress, so a message with a
                            // hole is not delivered on this pass; it is rebuilt on a later pass
                            // once the hole is filled.
                            isWithinMessage = false;
                        }
                    }
                    
                    // A block still open at the end of the map ends at the last index: in the
                    // example, 4 - 2 = 2, giving a block of offsets 2 to 2.
                    if (buildingBlock){
                        
                        workingBlock.setGapAckBlockEnd(ArrayHelper.length(map) - counterForFrontBlock);
                        SACKBlocks.add(workingBlock);                       
                    }

                    // Removes delivered chunks from the front of the map and stops at the first
                    // missing or undelivered one; delivered chunks after a hole stay queued,
                    // marked as raised, until the hole is filled.
                    boolean continueCleaningUnreceivedChunks = true;
                    int pointerToSACKElements = 0;
                    
                    while (continueCleaningUnreceivedChunks){
                        
                        if (map[pointerToSACKElements]){
                            
                            workingDataChunk = _receiveDATAQueue.getChunk(translateIndextoTSN(pointerToSACKElements,wrapAround,earliestTSNForGapBlocks)); 
                            
                            if (workingDataChunk.getRaised()){
                                
                                _receiveDATAQueue.remove(workingDataChunk.getTSN());
                                pointerToSACKElements++;

                                if (pointerToSACKElements >= ArrayHelper.length(map)){
                                    
                                    continueCleaningUnreceivedChunks = false;                                         
                                }
                            }
                            else{
                                
                                continueCleaningUnreceivedChunks = false;
                            }
                        }
                        else{
                            
                            continueCleaningUnreceivedChunks = false;
                        }
                    }
                    
                    // New cumulative TSN = earliest + front run - 1, wrapped modulo 2^32. Earliest
                    // 101 with a run of 2 gives 102; earliest 4294967294 with a run of 4 gives
                    // 4294967297 - 4294967296 = 1.
                    if (counterForFrontBlock + earliestTSNForGapBlocks - 1 > 4294967295L){
                        
                      _associationState.setGreatestCumulativeTSNReceived(counterForFrontBlock + earliestTSNForGapBlocks - 1 - 4294967296L);
                    }
                    else{
                        
                      _associationState.setGreatestCumulativeTSNReceived(counterForFrontBlock + earliestTSNForGapBlocks - 1);  
                    }

                    SCTPGapAckBlock[] gapBlocksToBePassedToSackConstructor;

                    if (SACKBlocks != null){
                        
                        gapBlocksToBePassedToSackConstructor = SACKBlocks.toArray(new SCTPGapAckBlock[0]);                       
                    }
                    else{
                         
                       gapBlocksToBePassedToSackConstructor = null;
                    }      

                    // The SACK is only stored here; buildSCTPPacket attaches it to a packet once
                    // its send time has arrived and the SACK counter is above zero.
                    _associationState.setSACKOnReceivedDATA
                    (
                        new SCTPSackChunk
                        (
                            _associationState.getGreatestCumulativeTSNReceived(),
                            4294967295L, 
                            gapBlocksToBePassedToSackConstructor,
                            null
                        )
                    );
                }
                
                if (processIncomingSACKRequest || numberOfValidDataChunksReceived > 0 ){
                    
                    boolean sendTheResponse = false;
                    
                    synchronized(_sendLock){
                        
                        if (numberOfValidDataChunksReceived > 0){
                            
                            // When fewer than 40% of the valid DATA chunks were new, for example 1
                            // new out of 5 (0.2), the counter is set straight to the trigger so a
                            // SACK goes out at once; otherwise each packet with DATA adds one.
                            if ((float)numberOfNewDataReceived / (float)numberOfValidDataChunksReceived < (float)0.4){
                                
                                _associationState.setSACKCounter(getNewDataPacketCountTrigger()); 
                            }
                            else{

                                int sackCounter = _associationState.getSACKCounter();
                                
                                _associationState.setSACKCounter(sackCounter + 1); 
                            }
                        }

                        // Tells the outgoing thread whether this packet carried a SACK for it to
                        // apply on its next pass.
                        if (processIncomingSACKRequest){
                            
                            sendTheResponse = true;
                            _associationState.setProcessIncomingSACK(true);
                        }
                        else{ 
                            
                            _associationState.setProcessIncomingSACK(false);
                        }

                        // At the trigger the SACK is due now; after the first DATA packet, with
                        // the counter at 1, it is due up to 500 ms later, so a second DATA packet
                        // within that time brings it forward.
                        if (_associationState.getSACKCounter() >= getNewDataPacketCountTrigger() ){
                            
                            _associationState.setEarliestAllowedSACKSendTime(SCTPAuxilary.getCurrentTimestampInMilliSeconds());
                            sendTheResponse = true;
                        }
                        else if (_associationState.getSACKCounter() == 1  && numberOfValidDataChunksReceived > 0){
                            
                            _associationState.setEarliestAllowedSACKSendTime(SCTPAuxilary.getCurrentTimestampInMilliSeconds() + 500);
                        }
                        
                        // The sender is woken only when something is due now; a delayed SACK is
                        // picked up when the outgoing loop's timed wait, which is bounded by the
                        // SACK deadline, runs out.
                        if(sendTheResponse){

                            _sendLock.wakeUp();
                        }
                    } 
                }
            }
        }        
    }
    
    /**
     * Runs on the thread started by open until close clears _active. Each pass, under _sendLock,
     * applies the freshest SACK to the send queue, decides whether new or retransmitted data goes
     * out, calls buildSCTPPacket until it reports nothing left, and then waits until the next SACK
     * or retransmission deadline, or 500 ms when neither lies ahead.
     */
    private void processOutgoingQueueLoop(LoopThread timer){
    
        while(_active){ 
            
            timer.begin();

            try
            {
                // Reset every pass so buildSCTPPacket scans the whole send queue again, starting
                // from the TSN set below.
                _dataChunksProcessedForSending = 0;             

                synchronized(_sendLock){

                    boolean processFreshSACK = false;

                    // Check if freshest SACK was recently received

                    if ( _associationState.getFreshestReceivedSACK() != null  && _associationState.getProcessIncomingSACK()){  

                        processFreshSACK = true;

                        SCTPSackChunk                 freshestSACKChunk = _associationState.getFreshestReceivedSACK();    
                        SCTPGapAckBlock[]             gapBlocks;  

                        long cumulativeTSNACK = freshestSACKChunk.getCumulativeTSNACK();   
                        gapBlocks = freshestSACKChunk.getGapAckBlocks();

                        long numberOfGapBlocks;

                        if(gapBlocks == null){ 
                            
                            numberOfGapBlocks = 0;  
                        }
                        else{ 
                            
                            numberOfGapBlocks = ArrayHelper.length(gapBlocks); 
                        }

                        if(_sendDATAQueue.getCount() > 0){

                            long numberOfDataChunksExamined = 0, numberOfGapBlocksExamined = 0;

                            long currentOutgoingTSN = _sendDATAQueue.getEarliestTSN();
                            long positionWithinGapBlock = 0;

                            boolean                       keepCleaningOutgoingQueue = false;
                            SCTPDataChunk        workingDataChunk; 

                            // Start with the Cumulative TSN Ack, removing all the
                            // entries from the queue with TSN lesser than that

                            if (SCTPAuxilary.compareTSNs(cumulativeTSNACK, currentOutgoingTSN) < 2) { 
                                
                                keepCleaningOutgoingQueue = true; 
                            }

                            while (keepCleaningOutgoingQueue)
                            {
                                // Scan through the list of outgoing data chunks with
                                // TSN up to the cumulative TSN Ack

                                if (_sendDATAQueue.chunkExists(currentOutgoingTSN))
                                {                                            
                                    workingDataChunk = _sendDATAQueue.getChunk(currentOutgoingTSN);

                                    if (workingDataChunk.getEnding() && workingDataChunk.getSendArgs() != null ){
                                        
                                        workingDataChunk.getSendArgs().raiseSuccess(null, null);  
                                    }

                                    _sendDATAQueue.remove(currentOutgoingTSN);
                                }              

                                currentOutgoingTSN = SCTPAuxilary.incrementTSN(currentOutgoingTSN);

                                if (SCTPAuxilary.compareTSNs(cumulativeTSNACK, currentOutgoingTSN) < 2){ 
                                    
                                    keepCleaningOutgoingQueue = true; 
                                }
                                else{ 
                                    
                                    keepCleaningOutgoingQueue = false; 
                                }
                            }

                            // Gap block offsets count from the TSN after the cumulative ack: with
                            // chunks 13 to 16 left and one block of offsets 2 to 3, chunk 13 is
                            // marked unacked, 14 and 15 acked and 16 unacked. Any unacked chunk
                            // clears processFreshSACK, which makes retransmission possible on this
                            // pass.
                            long numberOfOutgoingDataChunks = _sendDATAQueue.getCount();
                            
                            // Continue to process gap blocks

                            numberOfDataChunksExamined = 0;                            

                            if (numberOfOutgoingDataChunks > 0){
                                
                                numberOfDataChunksExamined = 0;
                                
                                while (numberOfGapBlocksExamined < numberOfGapBlocks && numberOfDataChunksExamined < numberOfOutgoingDataChunks){

                                    // This loop covers the chunks that lie before the current gap
                                    // block, which the peer has not yet received.
                                    while (gapBlocks[(int)numberOfGapBlocksExamined].getGapAckBlockStart() > positionWithinGapBlock + 1  && numberOfDataChunksExamined < numberOfOutgoingDataChunks){ 
                                        
                                        if (_sendDATAQueue.chunkExists(currentOutgoingTSN))
                                        {  
                                            workingDataChunk = _sendDATAQueue.getChunk(currentOutgoingTSN);
                                            
                                            // This data chunk was not acked by the SACK
                                            
                                            processFreshSACK = false;
                                            workingDataChunk.setAcked(false);

                                            currentOutgoingTSN = SCTPAuxilary.incrementTSN(currentOutgoingTSN);
                                            
                                            numberOfDataChunksExamined++;

                                            if (numberOfDataChunksExamined >= numberOfOutgoingDataChunks){ 
                                                
                                                break; 
                                            }
                                            
                                            positionWithinGapBlock++;
                                        }
                                        else{
                                            
                                            positionWithinGapBlock++; // progress with the counter and examine the next
                                            
                                            continue;
                                        }
                                    }

                                    boolean continuousUnorderedChunks = false;
                                    long unorderedEndingTSN = -1;

                                    // This loop covers the chunks inside the current gap block,
                                    // which the peer holds but which stay queued until the
                                    // cumulative ack passes them.
                                    while (gapBlocks[(int)numberOfGapBlocksExamined].getGapAckBlockStart() <= positionWithinGapBlock + 1  && gapBlocks[(int)numberOfGapBlocksExamined].getGapAckBlockEnd() >= positionWithinGapBlock + 1  && numberOfDataChunksExamined < numberOfOutgoingDataChunks){

                                        if (_sendDATAQueue.chunkExists(currentOutgoingTSN)){
                                            
                                            // mark the corresponding DATA chunk as 'acked'

                                            _sendDATAQueue.getChunk(currentOutgoingTSN).setAcked(true);

                                            // Track a streak of unordered data chunks, which
                                            // starts at a beginning chunk and ends at an
                                            // ending chunk
                                            
                                            if(_sendDATAQueue.getChunk(currentOutgoingTSN).getUnordered() && _sendDATAQueue.getChunk(currentOutgoingTSN).getBeginning()){
                                                
                                                continuousUnorderedChunks = true;
                                                unorderedEndingTSN = currentOutgoingTSN;
                                            }                                       
                                            
                                            if(continuousUnorderedChunks && unorderedEndingTSN == currentOutgoingTSN){ 
                                                
                                                if(_sendDATAQueue.getChunk(currentOutgoingTSN).getEnding()){
                                                    
                                                    // We are done examining current unordered streak
                                                    
                                                    continuousUnorderedChunks = false;
                                                }
                                                else{
                                                    
                                                     continuousUnorderedChunks = true;
                                                     unorderedEndingTSN = SCTPAuxilary.incrementTSN(currentOutgoingTSN);
                                                }
                                            }
                                            else{ 
                                                
                                                continuousUnorderedChunks = false; 
                                            }

                                            currentOutgoingTSN = SCTPAuxilary.incrementTSN(currentOutgoingTSN);

                                            numberOfDataChunksExamined++;

                                            if (numberOfDataChunksExamined >= numberOfOutgoingDataChunks){ 
                                                
                                                break;
                                            }
                                        }

                                        positionWithinGapBlock++;
                                    }

                                    numberOfGapBlocksExamined++;
                                }

                                // All the data chunks that follow and are
                                // still sitting in the outgoing queue get their
                                // 'acked' flag set to false

                                while (numberOfDataChunksExamined < numberOfOutgoingDataChunks){

                                    if (_sendDATAQueue.chunkExists(currentOutgoingTSN))
                                    {  
                                        workingDataChunk = _sendDATAQueue.getChunk(currentOutgoingTSN);
                                        processFreshSACK = false;
                                        workingDataChunk.setAcked(false);
                                        numberOfDataChunksExamined++;
                                        
                                        if (numberOfDataChunksExamined >= numberOfOutgoingDataChunks){ 
                                            
                                            break; 
                                        }                                        
                                    }                                                                             

                                    currentOutgoingTSN = SCTPAuxilary.incrementTSN(currentOutgoingTSN);
                                }
                            }
                        }
                        // Cleared so the same SACK is not applied again on the next pass.
                        _associationState.setProcessIncomingSACK(false);
                    }

                    boolean processOutgoingData;

                    // Determine whether we should enter standard mode or retransmission mode

                    if (_associationState.getEarliestAllowedRetransmissionTime() != -1  && _associationState.getEarliestAllowedRetransmissionTime() < SCTPAuxilary.getCurrentTimestampInMilliSeconds() ){ 
                        
                        _dataRetransmissionMode = true;
                    }
                    else{ 
                        
                        _dataRetransmissionMode = false;
                    }
                                
                    // Send data if freshly available data is present in the queue,
                    // or if data retransmission mode is entered and no fresh SACK was processed

                    if (_newDATAAvailable || ((processFreshSACK == false) && _dataRetransmissionMode && _sendDATAQueue.getCount() > 0)){ 
                        
                        processOutgoingData = true;
                    }
                    else{ 
                        
                        processOutgoingData = false;
                    }

                    // Packets are built while control chunks wait, data is to go out, or a SACK is
                    // due with a nonzero SACK counter.
                    boolean keepBuildingOutgoingPackets = (_sendControlChunkQueue.getCount() 
                                                                      > 0 || processOutgoingData || 
                                                                      (_associationState.getEarliestAllowedSACKSendTime() < SCTPAuxilary.getCurrentTimestampInMilliSeconds() && _associationState.getSACKCounter() > 0)); 

                    _newDATAAvailable = false;

                    // Check if T3 timer needs to be reset
                    
                    if (processOutgoingData && _associationState.getEarliestAllowedRetransmissionTime() < SCTPAuxilary.getCurrentTimestampInMilliSeconds() ){ 
                        
                        _associationState.setEarliestAllowedRetransmissionTime(SCTPAuxilary.getCurrentTimestampInMilliSeconds() + getT3TimerExtension());
                    }
                    
                    if (_sendDATAQueue.getCount() > 0) { 
                        
                        // One before the earliest TSN, so buildSCTPPacket's first increment lands
                        // on the earliest queued chunk; decrementTSN keeps this correct across the
                        // wrap at 0.
                        _lastTSNExaminedForSending = SCTPAuxilary.decrementTSN(_sendDATAQueue.getEarliestTSN());
                    }
                                      
                    _numberOfPacketsSentSinceLastProcessorYield = 0;   
                    
                    while(keepBuildingOutgoingPackets){

                        // Sleeps 1 ms before every packet after the first, so the thread pauses
                        // between consecutive packets of a burst.
                        if(_numberOfPacketsSentSinceLastProcessorYield >= 1){
                            
                            LoopThread.sleep((int)1);   
                            _numberOfPacketsSentSinceLastProcessorYield = 0;
                        }                   
                        
                        keepBuildingOutgoingPackets = buildSCTPPacket();                        
                    }

                    long wakeAtTime;
                    long currentTime = SCTPAuxilary.getCurrentTimestampInMilliSeconds();

                    // Each deadline is raised to at least now, so a past or unset deadline cannot
                    // pull the wake time into the past.
                    long t1 = MathUtil.max(_associationState.getEarliestAllowedSACKSendTime(), currentTime);
                    long t2 = MathUtil.max(_associationState.getEarliestAllowedRetransmissionTime(), currentTime);            

                    wakeAtTime = MathUtil.min(t1,t2);   
                                                    
                    // For example, with a SACK due in 300 ms and the retransmission deadline 30000
                    // ms away, the wait is 300 ms; when neither lies ahead the default of 500 ms
                    // stays.
                    int sleepTime = 500; 

                    if (wakeAtTime > currentTime){
                        
                        sleepTime = (int)(wakeAtTime - currentTime); 
                    }

                    _sendLock.waitFor(sleepTime);
                }
            }
            catch(Exception e)
            {
                 // Errors are logged only while still active, so failures caused by close, such as
                 // a missing component, stay quiet.
                 if (_active) {
                     
                     LogDispatcher.error("Could not process outgoing SCTP queue.", e);
                 }
            }

            timer.end();
        }
    }

    /**
     * Delivers the message whose ending chunk has the given TSN: assembleMessage gathers its bytes
     * and TSNs, the payload type, the unordered flag and the stream identifier are taken from the
     * ending chunk, and the message callback runs on the thread handling the incoming packet.
     * Afterwards every chunk of the message is marked raised so the cleanup in
     * processIncomingSCTPPacket can remove it.
     */
    private void raiseReceivedMessage(long receivedAssociatedUserDataChunkTSN) {            
        
            long[] tsnsAssociatedWithMessage = new long[0];            
            byte[] messageBytes = new byte[0];
            
            // The holders act as output parameters that assembleMessage fills in.
            Holder<byte[]> messageBytesHolder = new Holder<byte[]>(messageBytes);
            Holder<long[]> tsnsAssociatedWithMessageHolder = new Holder<long[]>(tsnsAssociatedWithMessage);
            
            assembleMessage(messageBytesHolder, tsnsAssociatedWithMessageHolder, receivedAssociatedUserDataChunkTSN);   
            
            messageBytes = messageBytesHolder.getValue();
            tsnsAssociatedWithMessage = tsnsAssociatedWithMessageHolder.getValue();
            
            // Now we know the start and end TSNs for this message so we can
            // extract the message from the queue
            
            SCTPMessage messageBuilt = new SCTPMessage(messageBytes);
            
            messageBuilt.setPayloadType(_receiveDATAQueue.getChunk(receivedAssociatedUserDataChunkTSN).getPayloadProtocolIdentifier());            
            messageBuilt.setUnordered(_receiveDATAQueue.getChunk(receivedAssociatedUserDataChunkTSN).getUnordered());
            
            getOnSCTPMessage().invoke(messageBuilt, _receiveDATAQueue.getChunk(receivedAssociatedUserDataChunkTSN).getStreamIdentifier());            
            
            // now in the Received Data Queue, mark all the data chunks raised at
            // the message level as 'raised' so that they go away in the process
            // of SACK block entry generation and DATA chunk disposal
            
            for(int i = 0; i < ArrayHelper.length(tsnsAssociatedWithMessage); i++){
            
                _receiveDATAQueue.getChunk(tsnsAssociatedWithMessage[i]).setRaised(true);
            }
    }

    /**
     * True when the TSN lies no more than ARWND TSNs after the cumulative TSN, with the distance
     * taken modulo 2^32; a TSN equal to the cumulative one gives distance 0 and also passes.
     */
    private boolean isWithinReceiveWindow(long tsn) {

        // For example, cumulative 4294967290 and TSN 5 give (5 - 4294967290 + 4294967296) %
        // 4294967296 = 11, so the chunk is inside the window when ARWND is at least 11.
        long distance = (tsn - _associationState.getGreatestCumulativeTSNReceived() + 4294967296L) % 4294967296L;

        return distance <= _associationState.getARWND();
    }

    /**
     * In CLOSED any verification tag is accepted, because no tag of ours has been agreed yet.
     */
    private boolean checkVerificationTag(SCTPPacket receivedPacket) {        
   
        return (SCTPStates.CLOSED == _associationState.getState() || _associationState.getMyVerificationTag() == receivedPacket.getHeader().getVerificationTag()); 
    }
    
    /**
     * Validates a COOKIE_ECHO with the cookie secret key and answers with a COOKIE_ACK. In CLOSED
     * the cookie must parse, match the header's tag and be at most 12 s old; then its state is
     * imported and the association becomes ESTABLISHED. In ESTABLISHED a repeat whose tags both
     * match our current ones just gets another COOKIE_ACK. Any false return makes the caller skip
     * the rest of the packet.
     */
    private boolean respondWithCOOKIE_ACK(SCTPCookieEchoChunk receivedCookieEchoChunk , SCTPCommonHeader commonHeader) { 
        
        int lengthConsumed = 0;
        
        SCTPStateCookie securityCookie;
        SCTPCookieAckChunk newCookieAck;
        
        if(_associationState.getSecretKeyForSCTPCookie() == null){
            LogDispatcher.error("SCTP: missing secret key to extract cookie.");
            return false;                     
        }

        ValueHolder consumedLengthHolder = new ValueHolder(lengthConsumed);            
            
        // parseBytes gets the secret key and returns null when the cookie cannot be extracted,
        // which both states below treat as a rejection.
        securityCookie = SCTPStateCookie.parseBytes(receivedCookieEchoChunk.getCookieBytes(),consumedLengthHolder,_associationState.getSecretKeyForSCTPCookie());
        lengthConsumed = consumedLengthHolder.getValue();
        
        if (_associationState.getState() == SCTPStates.CLOSED && securityCookie == null){
            
            LogDispatcher.error("SCTP: Could not extract cookie.");
            
            return false;
        }
        else if (_associationState.getState() == SCTPStates.ESTABLISHED ){ 
            
            if (securityCookie == null){
                return false;
            }
        }
        
        // Reached only with a non-null cookie: both states that call this method have already
        // returned false on null.
        SCTPAssociationState assnFromCookie = new SCTPAssociationState(securityCookie);
        
        if (_associationState.getState() == SCTPStates.CLOSED) {
            
            // The cookie's own tag is the one we chose when sending the INIT_ACK, and the peer
            // must put that tag in the header of its COOKIE_ECHO.
            if  (commonHeader.getVerificationTag() != assnFromCookie.getMyVerificationTag()){
                LogDispatcher.error("SCTP: Verification flag in incoming cookie does not match declared verification flag.");
                return false;
            }
        }
        else if (_associationState.getState() == SCTPStates.ESTABLISHED ) { 
            
            // A repeat is accepted only if both tags equal the ones already in use, so a cookie
            // from a different association cannot replace the current state.
            if  (_associationState.getPeerVerificationTag() == assnFromCookie.getPeerVerificationTag() && _associationState.getMyVerificationTag() == assnFromCookie.getMyVerificationTag()){  
                
                if (_produceDebugLogForIndividualSCTPMessages){                    
                    LogDispatcher.info("SCTP: Received a valid duplicate COOKIE_ECHO. Re-sending COOKIE_ACK at {0}." , new String[]{LongFormatter.format(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});                           
                }
                else{    
                    LogDispatcher.info("SCTP: Received a valid duplicate COOKIE_ECHO. Re-sending COOKIE_ACK.");
                }

                newCookieAck = new SCTPCookieAckChunk();

                synchronized(_sendLock){
                    
                    _sendControlChunkQueue.enqueue(newCookieAck);

                    _sendLock.wakeUp();
                }

                return true;                
            }
            else { 
                
                LogDispatcher.error("SCTP: Verification tag mismatch on a duplicate COOKIE_ECHO. Discarding packet.");
                return false;
            }
        }
        
        // Cookies older than 12000 ms are refused with a stale-cookie ERROR; for example, one
        // stamped at time T is still accepted at T + 12000 and refused at T + 12001.
        if (securityCookie.getTimestamp() + (  (1000) * 12) < SCTPAuxilary.getCurrentTimestampInMilliSeconds()){
            
            SCTPStaleCookieError staleCookieError =
             new SCTPStaleCookieError
             (
                new Duration
                (
                    securityCookie.getTimestamp() + (((1000)) * 12) - SCTPAuxilary.getCurrentTimestampInMilliSeconds()

                )
             );

            SCTPErrorChunk errorResponse = new SCTPErrorChunk(new SCTPErrorCause[]{staleCookieError});

            synchronized(_sendLock){
            
              _sendControlChunkQueue.enqueue(errorResponse);

             LogDispatcher.error("SCTP: Stale cookie at initiation stage.");            
             _sendLock.wakeUp();
            }

            return false;
        }
        else{ 
            
            synchronized(_sendLock){ 
                
                // Imported before setAssociationEstablished so the success callback already sees
                // the peer's tag, window and TSN counters from the cookie.
                _associationState.importSCTPAssociationStateArgsParameters(assnFromCookie);
                
                setAssociationEstablished();                
  
                if(_produceDebugLogForIndividualSCTPMessages){                    
                    LogDispatcher.info("SCTP: sending COOKIE_ACK at {0}." , new String[]{LongFormatter.format(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});                           
                }
                else{    
                    LogDispatcher.info("SCTP: sending COOKIE_ACK.");
                }

                newCookieAck = new SCTPCookieAckChunk();                
                _sendControlChunkQueue.enqueue(newCookieAck);

                _sendLock.wakeUp();
            }            
        }     
        
        return true;
    }
    
    /**
     * Handles the INIT_ACK answering our INIT, entirely under _sendLock. It takes the reflected
     * cookie, the peer's tag and window, caps our outbound channels at the peer's inbound count,
     * sets the receive counters from the peer's initial TSN, moves to COOKIE_ECHOED and queues a
     * COOKIE_ECHO with its own retransmission timer. A missing cookie, a zero initiate tag or zero
     * channels close the association instead.
     */
    private void respondWithCOOKIE_ECHO(SCTPInitAckChunk receivedInitAckChunk){ 
        
        synchronized(_sendLock){ 
        
            byte[] receivedCookieEchoBytes = receivedInitAckChunk.getStateCookieChunk().getStateCookieBytes();
        
            if (receivedCookieEchoBytes == null){
 
                LogDispatcher.error("SCTP: init ack does not contain properly reflected cookie.");
                
                // setToClosedOnFailure calls close, which takes _sendLock again; Java monitors
                // allow the thread that already holds the lock to enter it again.
                setToClosedOnFailure();
                return;
            }
        
            SCTPCookieEchoChunk newCookieEchoChunk ;
        
            // Allocate newCookieEchoChunk and assign it the value of receivedCookieEchoBytes
        
            final ICESctpManager manager = this;
        
            newCookieEchoChunk = new SCTPCookieEchoChunk(receivedCookieEchoBytes);
            
            // As with the INIT, buildSCTPPacket starts this callback after sending; the state it
            // captures is COOKIE_ECHOED, so retries stop once a COOKIE_ACK arrives.
            newCookieEchoChunk.setTimeoutTimerThread(new ConsumerChain<LoopThread>(){@Override public void invoke(LoopThread timer){ 
                
                try {
                    
                    manager.initT1Loop(timer);
                    
                } catch (Exception ex) {
                    
                    LogDispatcher.error("SCTP: Retransmission of a control chunk failed.", ex);
                    setToClosedOnFailure();
                }}
            });
            
            if (receivedInitAckChunk.getInitiateTag() == 0 ){
                
                LogDispatcher.error("SCTP: initiate tag is 0. Aborting association establishment.");
                
                setToClosedOnFailure();
            }
            else{
            
                _associationState.setPeerVerificationTag(receivedInitAckChunk.getInitiateTag());
                
                _associationState.setPeerRWND(receivedInitAckChunk.getA_RWND());
                
                // The peer's inbound stream count caps how many streams we may send on; wanting 10
                // when the peer allows 4 leaves 4 outbound channels, while a larger peer value
                // keeps our count.
                int numberOfRemoteOutboundChannels = receivedInitAckChunk.getMIS();

                if(numberOfRemoteOutboundChannels < _associationState.getOutboundChannels().getCount()){

                    // The channels are recreated only when shrinking, so channels kept at their
                    // current count are left untouched.
                    _associationState.setOutboundChannels(new SCTPChannels(numberOfRemoteOutboundChannels));
                }

                if (_associationState.getOutboundChannels().getCount() == 0){

                    LogDispatcher.error("SCTP: The number of outbound channels must be a positive value.");
                    
                    setToClosedOnFailure();
                }
                else{
                
                    if (receivedInitAckChunk.getAuthenticatedChunksParameters() != null && receivedInitAckChunk.getAuthenticatedChunksParameters().getSCTPAuthenticatedChunksSupportedByThisEndpoint()){  

                        LogDispatcher.info("Remote party supports optional SCTP authenticated chunks feature, which is not yet supported by this party. Authenticated chunks feature will be disabled in this association"); 
                    }

                    if (receivedInitAckChunk.getSCTPPartialReliabilityParameters() != null && receivedInitAckChunk.getSCTPPartialReliabilityParameters().getSCTPPartialReliabilitySupportedByThisEndpoint()){  

                        LogDispatcher.info("Remote party supports optional SCTP partial reliability feature, which is not yet supported by this party. Partial reliability feature will be disabled in this association"); 
                    }

                    if (receivedInitAckChunk.getSCTPDynamicAddressReconfigurationParameters() != null && receivedInitAckChunk.getSCTPDynamicAddressReconfigurationParameters().getSCTPDynamicAddressReconfigurationSupportedByThisEndpoint()){  

                        LogDispatcher.info("Remote party supports optional SCTP address reconfiguration feature, which is not yet supported by this party. Address reconfiguration feature will be disabled in this association"); 
                    }

                    // Cumulative TSN = peer's initial TSN - 1, so the peer's first DATA chunk is
                    // the next one in order; an initial TSN of 1000 sets both counters to 999.
                    _associationState.setGreatestReceivedTSN(SCTPAuxilary.decrementTSN(receivedInitAckChunk.getITSN()));
                    _associationState.setGreatestCumulativeTSNReceived(_associationState.getGreatestReceivedTSN());

                    _associationState.setState(SCTPStates.COOKIE_ECHOED);                     
                    // Retry budget for the COOKIE_ECHO retransmission thread, which reads it on
                    // every round.
                    _associationState.setInitRetransmitsRemaining(6000);  

                    if(_produceDebugLogForIndividualSCTPMessages){                    
                        LogDispatcher.info("SCTP: sending COOKIE_ECHO at {0} and moving into the COOKIE_ECHOED state." , new String[]{LongFormatter.format(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});                           
                    }
                    else{    
                        LogDispatcher.info("SCTP: sending COOKIE_ECHO and moving into the COOKIE_ECHOED state.");
                    }

                    _sendControlChunkQueue.enqueue(newCookieEchoChunk);

                    SCTPGenericChunkParameter[] unrecongizedParametersSoFar = receivedInitAckChunk.getUnrecognizedParametersThatNeedToBeReportedBackToSender();

                    if(unrecongizedParametersSoFar != null){

                        if (ArrayHelper.length(unrecongizedParametersSoFar) > 0){

                            SCTPUnrecognizedParameters unrecognizedParametersCause = new SCTPUnrecognizedParameters(unrecongizedParametersSoFar);

                            // Held rather than queued so buildSCTPPacket can bundle it with the
                            // COOKIE_ECHO; if the two do not fit together, the COOKIE_ACK handler
                            // queues it later.
                            _errorToCombineWithCookieEcho = new SCTPErrorChunk(new SCTPErrorCause[]{unrecognizedParametersCause});
                        }
                    }

                    _sendLock.wakeUp();                 
                }
            }         
        }        
    }
    
    /**
     * Answers an INIT while staying in CLOSED: the new association's state is signed into a state
     * cookie with the secret key and sent back in an INIT_ACK, and nothing is stored in
     * _associationState until a valid COOKIE_ECHO returns it. Zero usable channels or a cookie
     * that cannot be built close the association instead.
     */
    private void respondWithINIT_ACK(SCTPInitChunk incomingInitChunk){  
        
        // Same tag rule as initiate: random over the 32-bit range and raised to at least 1.
        long myVerificationTag = MathUtil.max((long)1, (long)(RandomGenerator.nextDouble()*(long)4294967295L));
        long peerVerificationTag = incomingInitChunk.getInitiateTag();
        long peerRWND = incomingInitChunk.getA_RWND();  
        
        int numberOfRemoteOutboundChannels = incomingInitChunk.getMIS();
        int numberOfLocalInboundChannels = _associationState.getOutboundChannels().getCount();
        
        int numberOfActualOutboundChannelsToBeUsed;
        
        // The usable channel count is the smaller of the peer's inbound stream count and our own
        // outbound channel count.
        if (numberOfRemoteOutboundChannels < numberOfLocalInboundChannels){

            numberOfActualOutboundChannelsToBeUsed = numberOfRemoteOutboundChannels; 
        }
        else{
            
            numberOfActualOutboundChannelsToBeUsed = numberOfLocalInboundChannels; 
        }
        
        if (numberOfActualOutboundChannelsToBeUsed == 0){  
            
            LogDispatcher.error("SCTP: The number of outbound channels must be a positive value.");
            
            setToClosedOnFailure();
        }
        else{
        
            long nextTSN = incomingInitChunk.getITSN();
        
            SCTPUnrecognizedParameterChunkParameter          unrecognizedParametersCause;           
                
            if (incomingInitChunk.getAuthenticatedChunksParameters() != null && incomingInitChunk.getAuthenticatedChunksParameters().getSCTPAuthenticatedChunksSupportedByThisEndpoint()){ 

                LogDispatcher.info("Remote party supports optional SCTP authenticated chunks feature, which is not yet supported by this party. Authenticated chunks feature will be disabled in this association"); 
            }

            if (incomingInitChunk.getSCTPPartialReliabilityParameters() != null && incomingInitChunk.getSCTPPartialReliabilityParameters().getSCTPPartialReliabilitySupportedByThisEndpoint()){  

                LogDispatcher.info("Remote party supports optional SCTP partial reliability feature, which is not yet supported by this party. Partial reliability feature will be disabled in this association"); 
            }

            if (incomingInitChunk.getSCTPDynamicAddressReconfigurationParameters() != null && incomingInitChunk.getSCTPDynamicAddressReconfigurationParameters().getSCTPDynamicAddressReconfigurationSupportedByThisEndpoint()){ 

                LogDispatcher.info("Remote party supports optional SCTP address reconfiguration feature, which is not yet supported by this party. Address reconfiguration feature will be disabled in this association"); 
            }

            unrecognizedParametersCause = null;  

            if(incomingInitChunk.getUnrecognizedParametersThatNeedToBeReportedBackToSender() != null){
                
                if (ArrayHelper.length(incomingInitChunk.getUnrecognizedParametersThatNeedToBeReportedBackToSender()) > 0){ 
                    
                    unrecognizedParametersCause = new SCTPUnrecognizedParameterChunkParameter(incomingInitChunk.getUnrecognizedParametersThatNeedToBeReportedBackToSender());
                }
            }

            // The cookie holds our tag, the peer's tag and window, the peer's initial TSN minus
            // one as the starting cumulative TSN, and the channel count; respondWithCOOKIE_ACK
            // rebuilds the association from it.
            SCTPAssociationState stateOnWhichToSign = new SCTPAssociationState(myVerificationTag, 
                                                                               peerVerificationTag, 
                                                                               peerRWND, 
                                                                               SCTPAuxilary.decrementTSN(nextTSN), 
                                                                               numberOfActualOutboundChannelsToBeUsed, 
                                                                               _associationState.getSecretKeyForSCTPCookie());      

            SCTPStateCookie stateCookie = stateOnWhichToSign.getNewCookie();
            
            if (stateCookie == null){
                
                LogDispatcher.error("SCTP: could not prepare cookie. Shutting down.");
                
                setToClosedOnFailure();                                   
            }
            else{
                
                SCTPStateCookieChunkParameter cookieChunkToSentTo = new SCTPStateCookieChunkParameter(stateCookie);

                // Our tag is passed in the same position the INIT uses for the initial TSN, so as
                // the responder our first TSN also equals our tag.
                SCTPInitAckChunk newInitAckChunk =
                         new SCTPInitAckChunk
                         (
                                 myVerificationTag,
                                 _associationState.getARWND(),
                                 numberOfActualOutboundChannelsToBeUsed,
                                 _associationState.getInboundChannels().getCount(),
                                 myVerificationTag,
                                 cookieChunkToSentTo,
                                 null,
                                 null,
                                 unrecognizedParametersCause
                         );        

                // Only the enqueue and the wake-up need the lock; the cookie and chunk are built
                // outside it.
                synchronized(_sendLock){
                    
                    _sendControlChunkQueue.enqueue(newInitAckChunk);

                    if(_produceDebugLogForIndividualSCTPMessages){                    
                        LogDispatcher.info("SCTP: Responding with INIT_ACK at {0}. Remaining in CLOSED state." , new String[]{LongFormatter.format(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});                           
                    }
                    else{    
                        LogDispatcher.info("SCTP: Responding with INIT_ACK. Remaining in CLOSED state.");
                    }
                    
                    _sendLock.wakeUp();        
                }            
            }         
        }
    }
    
    /**
     * Queues a message as DATA chunks of at most 950 bytes, each with the next TSN, all carrying
     * the channel's current stream sequence number and the same send args. A 2000-byte payload
     * becomes chunks of 950, 950 and 100 bytes on TSNs n, n+1 and n+2, with beginning set on the
     * first and ending on the last. A null message or payload throws; outside ESTABLISHED the args
     * report failure instead.
     */
    public void sendData(SendSCTPArgs sendSCTPArgs) throws Exception { 
        
        byte[] payloadData;
        boolean unordered;
        int channelIndex;
        long payloadProtocolIdentifier;

        if(sendSCTPArgs.getMessage() == null || sendSCTPArgs.getMessage().getPayload() == null) {
            
                throw new Exception("SCTP payload cannot be null.");
        }
        
        payloadData = sendSCTPArgs.getMessage().getPayload();
        unordered = sendSCTPArgs.getMessage().getUnordered();
        channelIndex = sendSCTPArgs.getChannelIndex();
        payloadProtocolIdentifier = sendSCTPArgs.getMessage().getPayloadType();
        
        synchronized(_sendLock){ 
        
            if (_associationState.getState() != SCTPStates.ESTABLISHED){
                
                sendSCTPArgs.raiseFailure(null, null, new Exception("SCTP: Communication is only allowed in Established state"));
                
                _sendLock.wakeUp();
                
                return;
            }        
        
            ByteWriter messageDataWriter = new ByteWriter(payloadData);        
        
            boolean beginning = true, ending = false;        
            // Each chunk's user data is capped at 1000 - 50 = 950 bytes.
            int offsetInMessage = 0, lengthToExtractFromMessage = MathUtil.min(messageDataWriter.size(), (1000) - 50);        

            while (!ending){ 
                
                // The chunk that takes exactly what remains is the ending one; an empty payload
                // gives a single chunk that is both beginning and ending and carries no data.
                if (lengthToExtractFromMessage == (messageDataWriter.size() - offsetInMessage)){  
                    
                    ending = true; 
                }

                if(_produceDebugLogForIndividualSCTPMessages){                    
                    LogDispatcher.info("Adding a new DATA chunk with TSN {0} to the outgoing queue at {1}." , new String[]{LongFormatter.format(_associationState.getNextTSNToSend()), LongFormatter.format(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});                           
                }        

                SCTPDataChunk dataChunkToSendOut = new SCTPDataChunk
                                                             (
                                                                 unordered, 
                                                                 beginning, 
                                                                 ending, 
                                                                 _associationState.getNextTSNToSend(), 
                                                                 channelIndex,
                                                                 _associationState.getOutboundChannels().getChannel(channelIndex).getNextSSN(), 
                                                                 payloadProtocolIdentifier, 
                                                                 messageDataWriter.getRange(offsetInMessage, lengthToExtractFromMessage)
                                                             );

                // Every chunk holds the args, but the outgoing loop and close raise success or
                // failure only from the ending chunk.
                dataChunkToSendOut.setSendArgs(sendSCTPArgs);

                dataChunkToSendOut.setAcked(false);

                _sendDATAQueue.add(dataChunkToSendOut);
                 
                offsetInMessage += lengthToExtractFromMessage;                            
                     
                lengthToExtractFromMessage = MathUtil.min(messageDataWriter.size() - offsetInMessage, (1000) - 50);
                
                beginning = false;              

                _associationState.setNextTSNToSend(SCTPAuxilary.incrementTSN(_associationState.getNextTSNToSend()));
            }

            // Only ordered messages use up a stream sequence number; unordered ones leave the
            // channel's next number unchanged.
            if (!unordered){                
                
                _associationState.getOutboundChannels().getChannel(channelIndex).setNextSSN(SCTPAuxilary.incrementSSN(_associationState.getOutboundChannels().getChannel(channelIndex).getNextSSN()));            
            }

            // Makes the next outgoing pass process data even when no retransmission is due.
            _newDATAAvailable = true;

            _sendLock.wakeUp();        
        }
    }
    
    /**
     * Hands the packet bytes to the component for DTLS encryption and sending. Without a component
     * this throws unless close has begun, in which case the packet is dropped.
     */
    private void sendSCTP(SCTPPacket packetToBeTransmitted) throws Exception{ 
        
        if (getComponent() != null){            
            if(_produceDebugLogForIndividualSCTPMessages){                    
                    LogDispatcher.info("SCTP Manager passing an SCTP packet to Ice Component to encrypt and send to peer at {0}" , new String[]{LongFormatter.format(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});                           
            }        
            
            getComponent().encryptAndSendWithDTLS(packetToBeTransmitted.getBytes()); 
        }
        else{
            
            if(!_shutdownInitated){
               throw new Exception("Component not available"); 
            }            
        }
    }
    
    /**
     * Both callers hold _sendLock, so the success callback runs while the lock is held.
     */
    private void setAssociationEstablished(){ 
            
        if(_produceDebugLogForIndividualSCTPMessages){                    
            LogDispatcher.info("SCTP: Moving into the ESTABLISHED state at {0}." , new String[]{LongFormatter.format(SCTPAuxilary.getCurrentTimestampInMilliSeconds())});                           
        }
        else{    
            LogDispatcher.info("SCTP: Moving into the ESTABLISHED state.");
        }
         
        _associationState.setState(SCTPStates.ESTABLISHED);    
        
        if (_associationState.getOnAssociationInitiationSuccess() != null){
            
            _associationState.getOnAssociationInitiationSuccess().invoke();            
        }
    }
    
    public void setComponent(ICEComponent val){ 
        
        _component = val; 
    }
    
    void setOnSCTPMessage(BiCallback<SCTPMessage, Integer>  val){_onSCTPMessage = val;}  
    
    /**
     * close already sets CLOSED and fails pending messages; the association state is reset after
     * that, and only then is the failure callback invoked.
     */
    private void setToClosedOnFailure(){  
         
        LogDispatcher.info("SCTP: Failure occurred. Proceeding to Close the SCTP Association.");
        
        close();
        _associationState.resetAssociationState();
        
        if (_associationState.getOnAssociationInitiationFailure() != null) { 
            
            _associationState.getOnAssociationInitiationFailure().invoke();
        }
    }
    
    /**
     * Collects the chunks of the message ending at the given TSN by walking TSNs backwards until a
     * chunk marked as beginning, then writes their user data in reverse order of collection so the
     * bytes follow TSN order. Ending at 12 and beginning at 10 collects 12, 11, 10, writes the
     * data of 10, 11, 12 and returns TSNs [12, 11, 10].
     */
    private void assembleMessage(Holder<byte[]> assembledMessage, Holder<long[]> tsnsAssociatedWithMessage, long messageIdentifyingTSN){  
        
        boolean completeMessageIdentified = false;
        
        ArrayList<SCTPDataChunk> assembledChunks = new ArrayList<SCTPDataChunk>();

        ArrayList<LongHolder> tsnArrayPrep = new ArrayList<LongHolder>();
           
        ByteWriter messageBuffer = new ByteWriter();
          
        while (!completeMessageIdentified){            
            
            assembledChunks.add(_receiveDATAQueue.getChunk(messageIdentifyingTSN));
            
            tsnArrayPrep.add(new LongHolder(messageIdentifyingTSN));
               
            if (_receiveDATAQueue.getChunk(messageIdentifyingTSN).getBeginning()){                
                
                    completeMessageIdentified = true;                
            }
            else{
                  // decrementTSN steps back across the wrap, so a message starting at 4294967295
                  // and ending at 0 is found.
                  messageIdentifyingTSN = SCTPAuxilary.decrementTSN(messageIdentifyingTSN);
                  
                  // If a chunk is missing before the beginning is reached, the walk stops with an
                  // error log and the message is built from the chunks gathered so far.
                  if(!_receiveDATAQueue.chunkExists(messageIdentifyingTSN)){
                      
                      LogDispatcher.error("SCTP: While assembling, did not encounter the beginning of the message in the receiving queue.");                    
                      
                      completeMessageIdentified = true;
                  }
            }
        }

        // Now assembledChunks has all the dataChunks used to identify the complete message  
        for(int i = (ListHelper.size(assembledChunks) - 1); i > -1 ; i--){ // written in the descending order to insure proper layout
            
              messageBuffer.write(ListHelper.asList(assembledChunks).get(i).getUserData());
        }
        
        assembledMessage.setValue(messageBuffer.toByteArray());            
            
        tsnsAssociatedWithMessage.setValue(new long[ListHelper.size(tsnArrayPrep)]);            
            
        for(int i = 0; i < ArrayHelper.length(tsnsAssociatedWithMessage.getValue()); i++){  
            
                tsnsAssociatedWithMessage.getValue()[i] = ListHelper.asList(tsnArrayPrep).get(i).getValue(); 
        }
    }
    
    /**
     * Inverse of the map indexing in processIncomingSCTPPacket: index i stands for earliest + i,
     * wrapped below 2^32. With earliest 4294967294, index 2 gives 4294967296 - 4294967295 - 1 = 0.
     */
    private long translateIndextoTSN(int index, boolean wrapAround, long earliestTSNForGapBlocks) {
        
        long receivedTSN;  
            
        if (wrapAround == false){
                
            receivedTSN = index + earliestTSNForGapBlocks;  
        }
        else{  
                
            if( (index + earliestTSNForGapBlocks) <= (4294967295L) ){
                    
                    // wrap-around has occurred but the TSN is still below the TSN space limit
                    receivedTSN = (index + earliestTSNForGapBlocks);
            }                  
            else{
                   
                    receivedTSN = index + earliestTSNForGapBlocks - (4294967295L) - 1;
            }                   
        }
        
        return receivedTSN;
    }
    
    /**
     * Builds and sends one packet under _sendLock: at most one control chunk, possibly with the
     * held ERROR after a COOKIE_ECHO, then a due SACK, then DATA chunks while the packet stays
     * under 1050 bytes. For a control chunk with a timer callback it also starts a retransmission
     * thread. Returns true when more is waiting, so the outgoing loop calls it again.
     */
    private boolean buildSCTPPacket() throws Exception{ 
        
        boolean continueBuildingPacket;
        
        synchronized (_sendLock){     
            
            ConsumerChain<LoopThread> processingThread = null;
            
            // Packets normally carry the peer's tag; an INIT_ACK is sent from CLOSED before any
            // peer tag is stored, so its tag is read from the cookie's peer tag, the one the INIT
            // announced.
            long currentStateCookieVerificationTag = _associationState.getPeerVerificationTag();            
            
            ArrayList<SCTPChunk> chunksToTransmit = new ArrayList<SCTPChunk>();
            
            boolean canAddToChunkList = true, continueWithAddingStuffToPacket = false;            

            continueWithAddingStuffToPacket = false;

            // Give priority to the Control Chunk Queue        

            if (_sendControlChunkQueue.getCount() > 0){

                SCTPControlChunk readyExistingControlChunk = _sendControlChunkQueue.dequeue();

                if(readyExistingControlChunk.getType() == SCTPChunkType.getInitAck()){

                    currentStateCookieVerificationTag = ((SCTPInitAckChunk)readyExistingControlChunk).getStateCookieChunk().getStateCookie().getPeerVerificationTag();
                }

                // A control chunk that cannot be bundled keeps DATA out of this packet, though a
                // due SACK may still be added.
                canAddToChunkList = canAddToChunkList & readyExistingControlChunk.getCanBundleWithDataAndSACKChunks();

                chunksToTransmit.add(readyExistingControlChunk);

                processingThread = readyExistingControlChunk.getTimeoutTimerThread();

                if (readyExistingControlChunk.getType() == SCTPChunkType.getCookieEcho()){ 

                    if(_errorToCombineWithCookieEcho != null){

                        // The held ERROR rides with the COOKIE_ECHO only when the two total at
                        // most 1050 bytes; otherwise it stays held for the COOKIE_ACK handler.
                        if (ArrayHelper.length(readyExistingControlChunk.getBytes()) + ArrayHelper.length(_errorToCombineWithCookieEcho.getBytes()) <= 1050){

                            chunksToTransmit.add(_errorToCombineWithCookieEcho); 
                            _errorToCombineWithCookieEcho = null;                                    
                        }
                    }
                }

                // Further control chunks go into later packets, since each packet takes only one.
                if (_sendControlChunkQueue.getCount() > 0){

                    continueWithAddingStuffToPacket = true;                                                                         
                }
            }

            int occupiedLength = 0;            

            // Now ask for SACK chunk to be added to the packet, if the quiet time timer has expired

            if (_associationState.getEarliestAllowedSACKSendTime() < SCTPAuxilary.getCurrentTimestampInMilliSeconds() && _associationState.getSACKCounter() > 0){

                for(SCTPChunk chunk: chunksToTransmit){

                    occupiedLength += ArrayHelper.length(chunk.getBytes());  
                }

                SCTPSackChunk SACKChunk = _associationState.getSACKOnReceivedDATA();  

                if (ArrayHelper.length(SACKChunk.getBytes()) + occupiedLength < 1050){

                     _associationState.setSACKCounter(0);
                     chunksToTransmit.add(SACKChunk); 
                     _associationState.setEarliestAllowedSACKSendTime(SCTPAuxilary.getCurrentTimestampInMilliSeconds() + 500); 
                }
                else{

                    continueWithAddingStuffToPacket = true;                                                                          
                }              
            }            

            // Assuming control chunks + SACKChunk not greater than MTU, we proceed to add in DATA chunks if necessary

            if (_sendDATAQueue.getCount() > 0 && (canAddToChunkList) && SCTPStates.canSendDataChunksInState(_associationState.getState())){

                for(SCTPChunk chunk: chunksToTransmit){

                    occupiedLength += ArrayHelper.length(chunk.getBytes());
                }

                boolean keepProcessingDataChunks = false;               

                keepProcessingDataChunks = false;

                while (!keepProcessingDataChunks){

                    // Visits send-queue chunks in TSN order from where the pass last stopped; both
                    // _lastTSNExaminedForSending and _dataChunksProcessedForSending carry over
                    // between calls in the same pass, so each chunk is visited once per pass even
                    // when it spans several packets.
                    if (_sendDATAQueue.getCount() > _dataChunksProcessedForSending){

                        SCTPDataChunk workingDataChunk = null;
                        long positionForOutgoingQueueExamination = _lastTSNExaminedForSending;

                        while (workingDataChunk == null){

                            positionForOutgoingQueueExamination = SCTPAuxilary.incrementTSN(_lastTSNExaminedForSending); 

                            workingDataChunk = _sendDATAQueue.getChunk(positionForOutgoingQueueExamination);
                        }               
                        
                        // A chunk is sent when no gap block has acked it and it has never been
                        // sent, or when retransmission mode allows resending; other chunks are
                        // counted as visited and skipped.
                        if (workingDataChunk.getAcked() == false && (workingDataChunk.getTransmissionTime() < 0 || _dataRetransmissionMode)){ 

                             // A chunk that would take the packet to 1050 bytes or more is left
                             // unvisited, so the next packet of this pass starts with it.
                             if (ArrayHelper.length(workingDataChunk.getBytes()) + occupiedLength < 1050){                             

                                 _dataChunksProcessedForSending++;  
                                 _lastTSNExaminedForSending = positionForOutgoingQueueExamination;

                                 occupiedLength += ArrayHelper.length(workingDataChunk.getBytes());  
                                 chunksToTransmit.add(workingDataChunk);     

                                 // Stamping the send time keeps the chunk from going out again on
                                 // later passes until retransmission mode is entered.
                                 workingDataChunk.setTransmissionTime(SCTPAuxilary.getCurrentTimestampInMilliSeconds());
                             }
                             else{ 

                                 keepProcessingDataChunks = true; 
                             }
                        }
                        else{

                            _dataChunksProcessedForSending++;

                            _lastTSNExaminedForSending = positionForOutgoingQueueExamination;
                        }                               
                    }
                    else{

                        keepProcessingDataChunks = true;  
                    }
                }

                // Unvisited chunks remain, so the outgoing loop builds another packet.
                if(_sendDATAQueue.getCount() > _dataChunksProcessedForSending){

                    continueWithAddingStuffToPacket = true;
                }
            }            

            // Send the packet out

            SCTPCommonHeader packetHeader;

            packetHeader = new SCTPCommonHeader((1000) * 5, (1000) * 5, currentStateCookieVerificationTag);

            SCTPPacket readySCTPPacket = null;

            if (ListHelper.size(chunksToTransmit)> 0){

                readySCTPPacket = new SCTPPacket(packetHeader, chunksToTransmit.toArray(new SCTPChunk[0]));  

                if (readySCTPPacket != null){

                    sendSCTP(readySCTPPacket);

                    _numberOfPacketsSentSinceLastProcessorYield++;

                    // The retransmission thread gets the packet just sent and the state at send
                    // time, and initT1Loop resends it only while that state lasts.
                    if (processingThread != null){

                        LoopThread t = new LoopThread(processingThread,true);

                        t.setArgs(new ICESctpResendInitArgs(readySCTPPacket, _associationState.getState()));

                        t.setDaemon(true);

                        t.start();
                    }
                }
            }

            continueBuildingPacket = continueWithAddingStuffToPacket;        
        }
        return continueBuildingPacket;
    }   
}
