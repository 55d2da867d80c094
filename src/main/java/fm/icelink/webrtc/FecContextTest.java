/*
 * Tests FecContext by building one frame of synthetic RTP packets, generating FEC packets from
 * them, dropping packets according to loss masks, then decoding and checking the recovered packets
 * byte for byte against the originals. In each test, constructMediaPackets fills _mediaPacketList
 * and returns the next sequence number, which is stored in _fecSequenceNumber. generate then fills
 * _fecPacketList, and receivedPackets copies the surviving packets into _receivedPacketList.
 * decode fills _recoveredPacketList, and isRecoveryComplete checks the result. All of these lists,
 * plus the context and the masks, are per-instance state, so tests that run several loss rounds
 * reset the masks and clear the recovered list between rounds. A failed expectation surfaces as an
 * Exception thrown from assertIsTrue.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;
import app.chat.ByteUtil;
import app.chat.ListHelper;
import app.chat.RandomGenerator;

public class FecContextTest
{
    /**
     * A single context serves every round of a test, so decode is called on it repeatedly with new
     * received lists.
     */
    private FecContext _fecContext = new FecContext();
    /**
     * One SSRC per test instance; it is written into every media header and attached to every
     * received FEC packet, so all packets belong to the same stream.
     */
    private int _synchronizationSource = FecContextTest.random();
    
    /**
     * Sequence number given to the first FEC packet; set from constructMediaPackets' return value
     * so FEC numbers follow the last media number directly.
     */
    private int _fecSequenceNumber = 0;
    private ArrayList<FecRawPacket> _mediaPacketList = new ArrayList<FecRawPacket>();
    private ArrayList<FecRawPacket> _fecPacketList = new ArrayList<FecRawPacket>();
    private ArrayList<FecReceivedPacket> _receivedPacketList = new ArrayList<FecReceivedPacket>();
    private ArrayList<FecRecoveredPacket> _recoveredPacketList = new ArrayList<FecRecoveredPacket>();
    /**
     * Loss masks are indexed by a packet's position in its list, and a nonzero entry means that
     * packet is dropped. With 48 entries, a list longer than 48 packets would index past the end
     * in receivedPackets.
     */
    private int[] _mediaLossMask = new int[48];
    private int[] _fecLossMask = new int[48];

    /**
     * Stands in for a test framework: any false condition aborts the current test with a plain
     * Exception.
     */
    private static void assertIsTrue(boolean value) throws Exception
    {
        if (!value)
        {
            throw new Exception("Assertion failed.");
        }
    }

    /**
     * Returns -1, 0 or 1 at the first differing byte, comparing signed Java bytes; callers only
     * test for 0, meaning the first count bytes are equal.
     */
    private static int compareMemory(byte[] data1, byte[] data2, int count)
    {
        return compareMemory(data1, 0, data2, 0, count);
    }

    private static int compareMemory(byte[] data1, int data1Position, byte[] data2, int data2Position, int count)
    {
        for (int i = 0; i < count; i++)
        {
            byte value1 = data1[data1Position + i];
            byte value2 = data2[data2Position + i];
            if (value1 < value2)
            {
                return -1;
            }
            else if (value1 > value2)
            {
                return 1;
            }
        }
        return 0;
    }

    private int constructMediaPackets(int numberOfPackets) throws Exception
    {
        return this.constructMediaPacketsSeqNum(numberOfPackets, FecContextTest.random());
    }

    /**
     * Builds numberOfPackets RTP packets for one frame, all sharing one random timestamp and the
     * instance SSRC, with consecutive sequence numbers. It returns firstSequenceNumber +
     * numberOfPackets, which is not reduced modulo 65536: starting at 65530 with 21 packets, it
     * returns 65551.
     */
    private int constructMediaPacketsSeqNum(int numberOfPackets, int firstSequenceNumber) throws Exception
    {
        int sequenceNumber = firstSequenceNumber;
        assertIsTrue(numberOfPackets > 0);

        FecRawPacket rtpPacket = null;
        int timestamp = FecContextTest.random();
        for (int i = 0; i < numberOfPackets; i++)
        {
            rtpPacket = new FecRawPacket();
            this._mediaPacketList.add(rtpPacket);

            // random() divided by 32767 gives a fraction of the budget 1460 minus FEC overhead,
            // keeping each packet small enough to carry FEC overhead within 1460 bytes. Lengths
            // under 12 are raised to 12, the size of the fixed RTP header written below.
            rtpPacket.setLength((int)(((float)FecContextTest.random() / 32767) * (1460 - FecContext.getPacketOverhead())));
            if (rtpPacket.getLength() < 12)
            {
                rtpPacket.setLength(12);
            }
    
            // Random first bytes are then masked into a valid header: bit 7 set and bit 6 cleared
            // gives version 2 in the top two bits of byte 0, and the marker bit, the top bit of
            // byte 1, is cleared.
            rtpPacket.getData()[0] = (byte)(FecContextTest.random() % 256);
            rtpPacket.getData()[1] = (byte)(FecContextTest.random() % 256);
            rtpPacket.getData()[0] = (byte)(rtpPacket.getData()[0] | 0x80); // Version 2.
            rtpPacket.getData()[0] = (byte)(rtpPacket.getData()[0] & 0xBF); // Clear the low version bit.
            rtpPacket.getData()[1] = (byte)(rtpPacket.getData()[1] & 0x7F); // Clear marker bit.
    
            // Standard RTP header layout: sequence number at offset 2, timestamp at 4, SSRC at 8.
            // The payload starts at offset 12.
            ByteUtil.writeUint16(sequenceNumber, rtpPacket.getData(), 2);
            ByteUtil.writeUint32(timestamp, rtpPacket.getData(), 4);
            ByteUtil.writeUint32(this._synchronizationSource, rtpPacket.getData(), 8);
    
            for (int j = 12; j < rtpPacket.getLength(); j++) // Add some data.
            {
                rtpPacket.getData()[j] = (byte)(FecContextTest.random() % 256);
            }

            sequenceNumber += 1;
        }

        assertIsTrue(rtpPacket != null);
        // Only the last packet keeps the marker bit, flagging the end of the frame.
        rtpPacket.getData()[1] = (byte)(rtpPacket.getData()[1] | 0x80); // Set marker bit on last packet.
        
        return sequenceNumber;
    }

    private static void copyMemory(byte[] data1, byte[] data2, int count)
    {
        copyMemory(data1, 0, data2, 0, count);
    }

    /**
     * data1 and its position are the buffer being written: receivedPackets passes the new received
     * buffer as data1 and the original packet as data2. The pairs are handed to ByteArrays.copy
     * with data2's pair first.
     */
    private static void copyMemory(byte[] data1, int data1Position, byte[] data2, int data2Position, int count)
    {
        ByteArrays.copy(data2, data2Position, data1, data1Position, count);
    }

    private void freeRecoveredPacketList()
    {
        this._recoveredPacketList.clear();
    }

    /**
     * Recovery counts as complete only when the recovered list has exactly as many entries as
     * _mediaPacketList and the entries match position by position in length and content. A missing
     * packet or different ordering gives false: four media packets with three recovered fail at
     * the size check.
     */
    private boolean isRecoveryComplete()
    {
        if (ListHelper.size(this._mediaPacketList) != ListHelper.size(this._recoveredPacketList))
        {
            return false;
        }

        int a = 0;
        int b = 0;
        while (a != ListHelper.size(this._mediaPacketList)) // ordering should match
        {
            if (b == ListHelper.size(this._recoveredPacketList))
            {
                return false;
            }

            FecRawPacket mediaPacket = ListHelper.asList(this._mediaPacketList).get(a);
            FecRecoveredPacket recoveredPacket = ListHelper.asList(this._recoveredPacketList).get(b);

            if (recoveredPacket.getRaw().getLength() != mediaPacket.getLength())
            {
                return false;
            }

            // Only mediaPacket.getLength() bytes are compared, so bytes beyond the packet length
            // in the recovered buffer do not matter.
            if (FecContextTest.compareMemory(recoveredPacket.getRaw().getData(), mediaPacket.getData(), mediaPacket.getLength()) != 0)
            {
                return false;
            }

            a++;
            b++;
        }

        return true;
    }

    /**
     * Delivers all media packets before any FEC packet; tests that need a different arrival order
     * call receivedPackets directly in their own order.
     */
    private void networkReceivedPackets()
    {
        this.receivedPackets(this._mediaPacketList, this._mediaLossMask, false);
        this.receivedPackets(this._fecPacketList, this._fecLossMask, true);
    }

    private static int random()
    {
        return RandomGenerator.nextInt(32767);
    }

    /**
     * Appends a fresh copy of every packet whose mask entry is 0 to _receivedPacketList, so the
     * received packets never share buffers with the originals. A media packet takes its sequence
     * number from header bytes 2 and 3. A FEC packet has no such header here, so it gets the next
     * number from a counter starting at _fecSequenceNumber and is tagged with the instance SSRC.
     */
    private void receivedPackets(ArrayList<FecRawPacket> packetList, int[] mask, boolean isFec)
    {
        int sequenceNumber = this._fecSequenceNumber;
        int maskIndex = 0;
        int i = 0;
        while (i != ListHelper.size(packetList))
        {
            FecRawPacket rawPacket = ListHelper.asList(packetList).get(i);

            if (mask[maskIndex] == 0) // not lost
            {
                FecReceivedPacket receivedPacket = new FecReceivedPacket();
                receivedPacket.setRaw(new FecRawPacket());
                this._receivedPacketList.add(receivedPacket);

                receivedPacket.getRaw().setLength(rawPacket.getLength());
                FecContextTest.copyMemory(receivedPacket.getRaw().getData(), rawPacket.getData(), rawPacket.getLength());
                receivedPacket.setIsFec(isFec);

                if (!isFec)
                {
                    receivedPacket.setSequenceNumber(ByteUtil.readUint16(rawPacket.getData(), 2));
                }
                else
                {
                    receivedPacket.setSequenceNumber(sequenceNumber);
                    receivedPacket.setSynchronizationSource(this._synchronizationSource);
                }
            }

            maskIndex++;
            i++;
            // The FEC counter advances for lost packets too, so a dropped FEC packet leaves a gap.
            // With _fecSequenceNumber at 104, four FEC packets and fecLossMask[0] set, the
            // received FEC packets get 105, 106 and 107.
            if (isFec)
            {
                sequenceNumber++;
            }
        }
    }

    /**
     * Each test gets a new instance because the lists, masks and context would otherwise carry
     * packets over from the previous test. The first failing test throws and stops the rest.
     */
    public static void runAll() throws Exception
    {
        new FecContextTest().testFecRecoveryNoLoss();
        new FecContextTest().testFecRecoveryWithLoss();
        new FecContextTest().testFecRecoveryWithSeqNumGapTwoFrames();
        new FecContextTest().testFecRecoveryWithSeqNumGapOneFrameRecovery();
        new FecContextTest().testFecRecoveryWithSeqNumGapOneFrameNoRecovery();
        new FecContextTest().testFecRecoveryWithFecOutOfOrder();
        new FecContextTest().testFecRecoveryWithLoss50percRandomMask();
        new FecContextTest().testFecRecoveryWithLoss50percBurstyMask();
        new FecContextTest().testFecRecoveryNoLossUep();
        new FecContextTest().testFecRecoveryWithLossUep();
        new FecContextTest().testFecRecoveryWithLoss50percUepRandomMask();
        new FecContextTest().testFecRecoveryNonConsecutivePackets();
        new FecContextTest().testFecRecoveryNonConsecutivePacketsExtension();
        new FecContextTest().testFecRecoveryNonConsecutivePacketsWrap();
    }

    private static void setMemory(int[] data, int value, int count)
    {
        setMemory(data, 0, value, count);
    }

    /**
     * Writes value into count entries starting at position; the tests use it to zero whole masks
     * before marking losses.
     */
    private static void setMemory(int[] data, int position, int value, int count)
    {
        for (int i = position; i < position + count; i++)
        {
            data[i] = value;
        }
    }

    /**
     * With four media packets and arguments 60, 0, false, Bursty, generate is expected to produce
     * one FEC packet. With nothing lost, decode must still return every media packet in order.
     */
    public void testFecRecoveryNoLoss() throws Exception
    {
        this._fecSequenceNumber = this.constructMediaPackets(4);

        assertIsTrue(this._fecContext.generate(this._mediaPacketList, 60, 0, false, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(1 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
    }

    public void testFecRecoveryNoLossUep() throws Exception
    {
        this._fecSequenceNumber = this.constructMediaPackets(4);

        // Same no-loss check as testFecRecoveryNoLoss but with 2 and true as the third and fourth
        // generate arguments; still one FEC packet is expected.
        assertIsTrue(this._fecContext.generate(this._mediaPacketList, 60, 2, true, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(1 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
    }

    public void testFecRecoveryNonConsecutivePackets() throws Exception
    {
        // Five media packets are built, but generate only sees those at indexes 0, 2 and 4
        // (sequence s, s+2, s+4). Delivery and isRecoveryComplete still use all five, so each
        // round needs every one of the five back.
        this._fecSequenceNumber = this.constructMediaPackets(5);

        // Add every other packet.
        ArrayList<FecRawPacket> mediaPacketList2 = new ArrayList<FecRawPacket>();
        int mediaIndex2 = 0;
        int mediaIndex = 0;
        while (mediaIndex2 != ListHelper.size(this._mediaPacketList))
        {
            // mediaIndex and mediaIndex2 always advance together, so the even test picks list
            // positions 0, 2, 4, and so on.
            if (mediaIndex % 2 == 0)
            {
                mediaPacketList2.add(ListHelper.asList(this._mediaPacketList).get(mediaIndex2));
            }

            mediaIndex2++;
            mediaIndex++;
        }

        assertIsTrue(this._fecContext.generate(mediaPacketList2, 60, 0, false, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(1 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        // Index 2 is one of the packets fed to generate, so the single FEC packet can rebuild it.
        this._mediaLossMask[2] = 1; // Recovery should succeed.

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
        // Only the recovered list is cleared between rounds; decode has already emptied
        // _receivedPacketList.
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        // Index 1 was never passed to generate, so no FEC packet covers it; decode still returns
        // true, but the recovered list lacks that packet.
        this._mediaLossMask[1] = 1; // Recovery should fail.

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(!this.isRecoveryComplete());
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        // Two covered packets lost with only one FEC packet, so the test expects an incomplete
        // result.
        this._mediaLossMask[0] = 1; // Recovery should fail.
        this._mediaLossMask[2] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(!this.isRecoveryComplete());
    }

    public void testFecRecoveryNonConsecutivePacketsExtension() throws Exception
    {
        // 21 packets with every other one taken gives 11 protected packets (indexes 0 through 20,
        // even); with argument 127, generate is expected to make five FEC packets.
        this._fecSequenceNumber = this.constructMediaPackets(21);

        // Add every other packet.
        ArrayList<FecRawPacket> mediaPacketList2 = new ArrayList<FecRawPacket>();
        int mediaIndex2 = 0;
        int mediaIndex = 0;
        while (mediaIndex2 != ListHelper.size(this._mediaPacketList))
        {
            if (mediaIndex % 2 == 0)
            {
                mediaPacketList2.add(ListHelper.asList(this._mediaPacketList).get(mediaIndex2));
            }

            mediaIndex2++;
            mediaIndex++;
        }

        assertIsTrue(this._fecContext.generate(mediaPacketList2, 127, 0, false, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(5 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._mediaLossMask[20] = 1; // Recovery should succeed.

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        // Index 19 is odd, so it was left out of the protected set and cannot be rebuilt.
        this._mediaLossMask[19] = 1; // Recovery should fail.

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(!this.isRecoveryComplete());
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        // Six protected packets (10 to 20, even) are lost against five FEC packets, so the test
        // expects at least one to stay missing.
        this._mediaLossMask[10] = 1; // Recovery should fail.
        this._mediaLossMask[12] = 1;
        this._mediaLossMask[14] = 1;
        this._mediaLossMask[16] = 1;
        this._mediaLossMask[18] = 1;
        this._mediaLossMask[20] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(!this.isRecoveryComplete());
    }

    public void testFecRecoveryNonConsecutivePacketsWrap() throws Exception
    {
        // Same three rounds as the extension test, but the sequence numbers start at 65530, so the
        // frame runs past 65535. The value returned and stored in _fecSequenceNumber is 65551.
        this._fecSequenceNumber = this.constructMediaPacketsSeqNum(21, 65530);

        // Add every other packet.
        ArrayList<FecRawPacket> mediaPacketList2 = new ArrayList<FecRawPacket>();
        int mediaIndex2 = 0;
        int mediaIndex = 0;
        while (mediaIndex2 != ListHelper.size(this._mediaPacketList))
        {
            if (mediaIndex % 2 == 0)
            {
                mediaPacketList2.add(ListHelper.asList(this._mediaPacketList).get(mediaIndex2));
            }

            mediaIndex2++;
            mediaIndex++;
        }

        assertIsTrue(this._fecContext.generate(mediaPacketList2, 127, 0, false, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(5 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._mediaLossMask[20] = 1; // Recovery should succeed.

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._mediaLossMask[19] = 1; // Recovery should fail.

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(!this.isRecoveryComplete());
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._mediaLossMask[10] = 1; // Recovery should fail.
        this._mediaLossMask[12] = 1;
        this._mediaLossMask[14] = 1;
        this._mediaLossMask[16] = 1;
        this._mediaLossMask[18] = 1;
        this._mediaLossMask[20] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(!this.isRecoveryComplete());
    }

    public void testFecRecoveryWithFecOutOfOrder() throws Exception
    {
        // Three packets with sequence numbers 0, 1, 2; argument 20 is expected to give one FEC
        // packet, and the middle media packet is dropped.
        this._fecSequenceNumber = this.constructMediaPacketsSeqNum(3, 0);
        assertIsTrue(this._fecContext.generate(this._mediaPacketList, 20, 0, false, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(1 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._mediaLossMask[1] = 1;

        // FEC packet arrives before the media packets.
        this.receivedPackets(this._fecPacketList, this._fecLossMask, true);
        this.receivedPackets(this._mediaPacketList, this._mediaLossMask, false);

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        // Three entries are required even though only two media packets arrived, which means
        // decode placed the rebuilt packet in order despite the FEC packet arriving first.
        assertIsTrue(3 == ListHelper.size(this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
        this.freeRecoveredPacketList();
    }

    public void testFecRecoveryWithLoss() throws Exception
    {
        // One FEC packet over four media packets: a single loss (index 3) is expected to be
        // repaired, while two losses (indexes 1 and 3) are not.
        this._fecSequenceNumber = this.constructMediaPackets(4);
        assertIsTrue(this._fecContext.generate(this._mediaPacketList, 60, 0, false, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(1 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._mediaLossMask[3] = 1; // Recovery should succeed.

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._mediaLossMask[1] = 1; // Recovery should fail.
        this._mediaLossMask[3] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(!this.isRecoveryComplete());
    }

    public void testFecRecoveryWithLoss50percBurstyMask() throws Exception
    {
        this._fecSequenceNumber = this.constructMediaPackets(4);
        // Argument 255 with four media packets is expected to give four FEC packets, as many as
        // the media packets.
        assertIsTrue(this._fecContext.generate(this._mediaPacketList, 255, 0, false, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(4 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        // All four media packets lost but all four FEC packets received; the test expects complete
        // recovery.
        this._mediaLossMask[0] = 1; // Recovery should succeed.
        this._mediaLossMask[1] = 1;
        this._mediaLossMask[2] = 1;
        this._mediaLossMask[3] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        // One FEC and three media packets lost, leaving three FEC packets for three losses;
        // recovery is expected to succeed.
        this._fecLossMask[0] = 1; // Recovery should succeed.
        this._mediaLossMask[1] = 1;
        this._mediaLossMask[2] = 1;
        this._mediaLossMask[3] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        // Two FEC packets remain for two lost media packets, yet failure is expected, so recovery
        // depends on which media packets each remaining FEC packet covers, not just on the counts.
        this._fecLossMask[0] = 1; // Recovery should fail.
        this._fecLossMask[3] = 1;
        this._mediaLossMask[0] = 1;
        this._mediaLossMask[3] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(!this.isRecoveryComplete());
    }

    public void testFecRecoveryWithLoss50percRandomMask() throws Exception
    {
        this._fecSequenceNumber = this.constructMediaPackets(4);

        // Same generate arguments as the bursty test except FecMaskType.Random; four FEC packets
        // are still expected.
        assertIsTrue(this._fecContext.generate(this._mediaPacketList, 255, 0, false, FecMaskType.Random, this._fecPacketList));
        assertIsTrue(4 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._fecLossMask[0] = 1; // Recovery should succeed.
        this._mediaLossMask[0] = 1;
        this._mediaLossMask[2] = 1;
        this._mediaLossMask[3] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        // Losing all four media packets while keeping all four FEC packets is expected to fail
        // here, whereas the same loss succeeded with the Bursty mask type.
        this._mediaLossMask[0] = 1; // Recovery should fail.
        this._mediaLossMask[1] = 1;
        this._mediaLossMask[2] = 1;
        this._mediaLossMask[3] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(!this.isRecoveryComplete());
    }

    public void testFecRecoveryWithLoss50percUepRandomMask() throws Exception
    {
        this._fecSequenceNumber = this.constructMediaPackets(4);
        // Random mask with 1 and true as the third and fourth arguments; the first round leaves
        // three FEC packets for three media losses and is expected to succeed.
        assertIsTrue(this._fecContext.generate(this._mediaPacketList, 255, 1, true, FecMaskType.Random, this._fecPacketList));
        assertIsTrue(4 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._fecLossMask[1] = 1; // Recovery should succeed.
        this._mediaLossMask[0] = 1;
        this._mediaLossMask[2] = 1;
        this._mediaLossMask[3] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        // All four media packets lost against three remaining FEC packets; recovery is expected to
        // fail.
        this._fecLossMask[2] = 1; // Recovery should fail.
        this._mediaLossMask[0] = 1;
        this._mediaLossMask[1] = 1;
        this._mediaLossMask[2] = 1;
        this._mediaLossMask[3] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(!this.isRecoveryComplete());
    }

    public void testFecRecoveryWithLossUep() throws Exception
    {
        this._fecSequenceNumber = this.constructMediaPackets(4);
        // Same losses as testFecRecoveryWithLoss, with 2 and true as the third and fourth generate
        // arguments; one FEC packet is still expected.
        assertIsTrue(this._fecContext.generate(this._mediaPacketList, 60, 2, true, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(1 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._mediaLossMask[3] = 1; // Recovery should succeed.

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
        freeRecoveredPacketList();

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._mediaLossMask[1] = 1; // Recovery should fail.
        this._mediaLossMask[3] = 1;

        this.networkReceivedPackets();

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(!this.isRecoveryComplete());
    }

    public void testFecRecoveryWithSeqNumGapOneFrameNoRecovery() throws Exception
    {
        // Sequence numbers 65532, 65533, 65534; argument 200 is expected to give two FEC packets.
        this._fecSequenceNumber = this.constructMediaPacketsSeqNum(3, 65532);
        assertIsTrue(this._fecContext.generate(this._mediaPacketList, 200, 0, false, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(2 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._mediaLossMask[1] = 1;
        // The last two packets of the frame are lost. Two FEC packets are present, but the test
        // expects only two recovered entries out of three.
        this._mediaLossMask[2] = 1; // Recovery should fail.

        this.receivedPackets(this._mediaPacketList, this._mediaLossMask, false);
        this.receivedPackets(this._fecPacketList, this._fecLossMask, true);

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(2 == ListHelper.size(this._recoveredPacketList));
        // Exactly two recovered entries against three media packets, so isRecoveryComplete must
        // fail at its size check.
        assertIsTrue(ListHelper.size(this._recoveredPacketList) != ListHelper.size(this._mediaPacketList));
        assertIsTrue(!this.isRecoveryComplete());
        this.freeRecoveredPacketList();
    }

    public void testFecRecoveryWithSeqNumGapOneFrameRecovery() throws Exception
    {
        // The third packet's sequence number is passed as 65536 and written through writeUint16
        // into the two-byte header field.
        this._fecSequenceNumber = this.constructMediaPacketsSeqNum(3, 65534); // Sequence numbers wrap around. Recovery should succeed.
        assertIsTrue(this._fecContext.generate(this._mediaPacketList, 20, 0, false, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(1 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this._mediaLossMask[1] = 1; // Lose the second media packet.

        this.receivedPackets(this._mediaPacketList, this._mediaLossMask, false);
        this.receivedPackets(this._fecPacketList, this._fecLossMask, true);

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        assertIsTrue(3 == ListHelper.size(this._recoveredPacketList));
        assertIsTrue(this.isRecoveryComplete());
        this.freeRecoveredPacketList();
    }

    public void testFecRecoveryWithSeqNumGapTwoFrames() throws Exception
    {
        // First frame: two packets with sequence numbers 0 and 1. Only its FEC packet is
        // delivered, numbered 2 from _fecSequenceNumber.
        this._fecSequenceNumber = this.constructMediaPacketsSeqNum(2, 0);
        assertIsTrue(this._fecContext.generate(this._mediaPacketList, 20, 0, false, FecMaskType.Bursty, this._fecPacketList));
        assertIsTrue(1 == ListHelper.size(this._fecPacketList));

        FecContextTest.setMemory(this._fecLossMask, 0, ArrayHelper.length(this._fecLossMask));
        this.receivedPackets(this._fecPacketList, this._fecLossMask, true);

        // The first frame's media packets are discarded, so they are never delivered. The FEC
        // packet already in _receivedPacketList now protects packets that decode will not see.
        this._mediaPacketList.clear();

        // Second frame starts at 65535 with a new random timestamp but the same SSRC. The returned
        // 65538 is stored, but the FEC packet already received keeps number 2.
        this._fecSequenceNumber = this.constructMediaPacketsSeqNum(3, 65535);
        assertIsTrue(3 == ListHelper.size(this._mediaPacketList));

        FecContextTest.setMemory(this._mediaLossMask, 0, ArrayHelper.length(this._mediaLossMask));
        this._mediaLossMask[1] = 1; // Recovery should fail.

        this.receivedPackets(this._mediaPacketList, this._mediaLossMask, false);

        assertIsTrue(this._fecContext.decode(this._receivedPacketList, this._recoveredPacketList));
        // Only two entries are expected for three media packets, so the older frame's FEC packet
        // must not be used to rebuild the lost packet of this frame.
        assertIsTrue(2 == ListHelper.size(this._recoveredPacketList));
        assertIsTrue(ListHelper.size(this._recoveredPacketList) != ListHelper.size(this._mediaPacketList));

        this.freeRecoveredPacketList();
    }
}
