package fm.icelink.webrtc;

import java.util.ArrayList;

import app.chat.ByteUtil;

/**
 * ULPFEC (RFC 5109) over RTP packets, as libwebrtc does it. generate XORs groups of media
 * packets, chosen by a packet mask, into FEC packets (FEC header, one level-0 ULP header with the
 * mask, then the XORed payloads). decode collects received media and FEC packets and rebuilds
 * every media packet that is the only one missing from some FEC packet's group.
 */
public class FecContext
{
    private static final int RTP_HEADER_SIZE = 12;
    private static final int FEC_HEADER_SIZE = 10;
    private static final int MASK_SIZE_L_BIT_CLEAR = 2;
    private static final int MASK_SIZE_L_BIT_SET = 6;
    private static final int ULP_HEADER_SIZE_L_BIT_CLEAR = 2 + MASK_SIZE_L_BIT_CLEAR;
    private static final int ULP_HEADER_SIZE_L_BIT_SET = 2 + MASK_SIZE_L_BIT_SET;
    /** UDP over IPv4. */
    private static final int TRANSPORT_OVERHEAD = 28;
    private static final int IP_PACKET_SIZE = 1500;
    static final int MAX_MEDIA_PACKETS = 48;
    private static final int MAX_FEC_PACKETS = MAX_MEDIA_PACKETS;

    /** A media packet an FEC packet covers; raw stays null while that packet is missing. */
    private static class ProtectedPacket
    {
        int sequenceNumber;
        FecRawPacket raw;
    }

    private static class FecPacket
    {
        ArrayList<ProtectedPacket> protectedPackets = new ArrayList<ProtectedPacket>();
        long synchronizationSource;
        int sequenceNumber;
        FecRawPacket raw;
    }

    /** Received FEC packets not yet used up, in sequence order. */
    private ArrayList<FecPacket> _fecPackets = new ArrayList<FecPacket>();

    /**
     * Bytes an FEC packet adds to the largest media packet it protects: FEC header and the long
     * ULP header.
     */
    public static int getPacketOverhead()
    {
        return FEC_HEADER_SIZE + ULP_HEADER_SIZE_L_BIT_SET;
    }

    /**
     * FEC packets for a protection factor in Q8 (255 is about one FEC packet per media packet),
     * rounded, and at least one when the factor is above 0.
     */
    static int getNumberOfFecPackets(int numMediaPackets, int protectionFactor)
    {
        int numFecPackets = (numMediaPackets * protectionFactor + (1 << 7)) >> 8;
        if (protectionFactor > 0 && numFecPackets == 0)
        {
            numFecPackets = 1;
        }
        return numFecPackets;
    }

    private static boolean isNewerSequenceNumber(int sequenceNumber, int previousSequenceNumber)
    {
        return sequenceNumber != previousSequenceNumber && ((sequenceNumber - previousSequenceNumber) & 0xFFFF) < 0x8000;
    }

    private static int parseSequenceNumber(byte[] data)
    {
        return ByteUtil.readUint16(data, 2);
    }

    /**
     * Builds FEC packets for mediaPackets (one frame or a few, in sequence order, gaps allowed)
     * into fecPackets, which must be empty. numImportantPackets first packets get more protection
     * when useUnequalProtection is set. A protection factor that gives no FEC packet succeeds with
     * none. False for no media, more than 48, a packet shorter than an RTP header or too long to
     * protect within 1500 bytes.
     */
    public boolean generate(ArrayList<FecRawPacket> mediaPackets, int protectionFactor, int numImportantPackets, boolean useUnequalProtection, FecMaskType fecMaskType, ArrayList<FecRawPacket> fecPackets)
    {
        int numMediaPackets = mediaPackets.size();
        if (numMediaPackets == 0 || !fecPackets.isEmpty() || numMediaPackets > MAX_MEDIA_PACKETS)
        {
            return false;
        }
        if (numImportantPackets > numMediaPackets || numImportantPackets < 0)
        {
            return false;
        }
        for (FecRawPacket mediaPacket : mediaPackets)
        {
            if (mediaPacket.getLength() < RTP_HEADER_SIZE || mediaPacket.getLength() + getPacketOverhead() + TRANSPORT_OVERHEAD > IP_PACKET_SIZE)
            {
                return false;
            }
        }

        int numFecPackets = getNumberOfFecPackets(numMediaPackets, protectionFactor);
        if (numFecPackets == 0)
        {
            return true;
        }

        // A length of 0 marks an FEC packet no media packet has been added to yet.
        FecRawPacket[] generated = new FecRawPacket[numFecPackets];
        for (int i = 0; i < numFecPackets; i++)
        {
            generated[i] = new FecRawPacket();
        }

        int numMaskBytes = numMediaPackets > 8 * MASK_SIZE_L_BIT_CLEAR ? MASK_SIZE_L_BIT_SET : MASK_SIZE_L_BIT_CLEAR;
        int[] packetMask = new int[numFecPackets * MASK_SIZE_L_BIT_SET];
        FecPacketMasks.generatePacketMasks(numMediaPackets, numFecPackets, numImportantPackets, useUnequalProtection, FecPacketMasks.pickTable(fecMaskType, numMediaPackets), packetMask);

        int numMaskBits = insertZerosInBitMasks(mediaPackets, packetMask, numMaskBytes, numFecPackets);
        boolean lBit = numMaskBits > 8 * MASK_SIZE_L_BIT_CLEAR;

        generateFecBitStrings(mediaPackets, packetMask, generated, lBit);
        generateFecUlpHeaders(mediaPackets, packetMask, generated, lBit);

        for (FecRawPacket fecPacket : generated)
        {
            fecPackets.add(fecPacket);
        }
        return true;
    }

    private static void generateFecBitStrings(ArrayList<FecRawPacket> mediaPackets, int[] packetMask, FecRawPacket[] generated, boolean lBit)
    {
        int numMaskBytes = lBit ? MASK_SIZE_L_BIT_SET : MASK_SIZE_L_BIT_CLEAR;
        int ulpHeaderSize = lBit ? ULP_HEADER_SIZE_L_BIT_SET : ULP_HEADER_SIZE_L_BIT_CLEAR;
        int fecRtpOffset = FEC_HEADER_SIZE + ulpHeaderSize - RTP_HEADER_SIZE;

        for (int i = 0; i < generated.length; i++)
        {
            FecRawPacket fecPacket = generated[i];
            byte[] fecData = fecPacket.getData();
            int pktMaskIdx = i * numMaskBytes;
            int mediaPktIdx = 0;
            int prevSeqNum = parseSequenceNumber(mediaPackets.get(0).getData());
            for (int m = 0; m < mediaPackets.size(); m++)
            {
                if ((packetMask[pktMaskIdx] & (1 << (7 - mediaPktIdx))) != 0)
                {
                    FecRawPacket mediaPacket = mediaPackets.get(m);
                    byte[] mediaData = mediaPacket.getData();
                    int mediaPayloadLength = mediaPacket.getLength() - RTP_HEADER_SIZE;
                    int fecPacketLength = mediaPacket.getLength() + fecRtpOffset;
                    if (fecPacket.getLength() == 0)
                    {
                        // The first protected packet is copied: RTP bytes 0-1 and 4-7 (timestamp),
                        // the payload length, and the payload after the ULP header.
                        System.arraycopy(mediaData, 0, fecData, 0, 2);
                        System.arraycopy(mediaData, 4, fecData, 4, 4);
                        ByteUtil.writeUint16(mediaPayloadLength, fecData, 8);
                        System.arraycopy(mediaData, RTP_HEADER_SIZE, fecData, FEC_HEADER_SIZE + ulpHeaderSize, mediaPayloadLength);
                    }
                    else
                    {
                        fecData[0] ^= mediaData[0];
                        fecData[1] ^= mediaData[1];
                        for (int j = 4; j < 8; j++)
                        {
                            fecData[j] ^= mediaData[j];
                        }
                        fecData[8] ^= (byte)(mediaPayloadLength >> 8);
                        fecData[9] ^= (byte)mediaPayloadLength;
                        for (int j = FEC_HEADER_SIZE + ulpHeaderSize; j < fecPacketLength; j++)
                        {
                            fecData[j] ^= mediaData[j - fecRtpOffset];
                        }
                    }
                    if (fecPacketLength > fecPacket.getLength())
                    {
                        fecPacket.setLength(fecPacketLength);
                    }
                }
                if (m + 1 < mediaPackets.size())
                {
                    // A gap in sequence numbers skips mask bits.
                    int seqNum = parseSequenceNumber(mediaPackets.get(m + 1).getData());
                    mediaPktIdx += (seqNum - prevSeqNum) & 0xFFFF;
                    prevSeqNum = seqNum;
                }
                pktMaskIdx += mediaPktIdx / 8;
                mediaPktIdx %= 8;
            }
        }
    }

    /**
     * Where the media sequence numbers have gaps, spreads the mask columns out to match (a zero
     * column for each missing number) and returns the number of mask bits now used.
     */
    private static int insertZerosInBitMasks(ArrayList<FecRawPacket> mediaPackets, int[] packetMask, int numMaskBytes, int numFecPackets)
    {
        if (mediaPackets.size() <= 1)
        {
            return mediaPackets.size();
        }
        int lastSeqNum = parseSequenceNumber(mediaPackets.get(mediaPackets.size() - 1).getData());
        int firstSeqNum = parseSequenceNumber(mediaPackets.get(0).getData());
        int totalMissingSeqNums = ((lastSeqNum - firstSeqNum) & 0xFFFF) - mediaPackets.size() + 1;
        if (totalMissingSeqNums == 0)
        {
            return mediaPackets.size();
        }

        int newMaskBytes = mediaPackets.size() + totalMissingSeqNums > 8 * MASK_SIZE_L_BIT_CLEAR ? MASK_SIZE_L_BIT_SET : MASK_SIZE_L_BIT_CLEAR;
        int[] newMask = new int[numFecPackets * MASK_SIZE_L_BIT_SET];

        int prevSeqNum = firstSeqNum;
        copyColumn(newMask, newMaskBytes, packetMask, numMaskBytes, numFecPackets, 0, 0);
        int newBitIndex = 1;
        int oldBitIndex = 1;
        for (int m = 1; m < mediaPackets.size(); m++)
        {
            if (newBitIndex == 8 * MASK_SIZE_L_BIT_SET)
            {
                // A mask covers at most 48 packets.
                break;
            }
            int seqNum = parseSequenceNumber(mediaPackets.get(m).getData());
            int zerosToInsert = (seqNum - prevSeqNum - 1) & 0xFFFF;
            if (zerosToInsert > 0)
            {
                insertZeroColumns(zerosToInsert, newMask, newMaskBytes, numFecPackets, newBitIndex);
            }
            newBitIndex += zerosToInsert;
            copyColumn(newMask, newMaskBytes, packetMask, numMaskBytes, numFecPackets, newBitIndex, oldBitIndex);
            newBitIndex++;
            oldBitIndex++;
            prevSeqNum = seqNum;
        }
        if (newBitIndex % 8 != 0)
        {
            // The last byte is not full: shift its bits to their places.
            for (int row = 0; row < numFecPackets; row++)
            {
                int newByteIndex = row * newMaskBytes + newBitIndex / 8;
                newMask[newByteIndex] = (newMask[newByteIndex] << (7 - (newBitIndex % 8))) & 0xFF;
            }
        }
        System.arraycopy(newMask, 0, packetMask, 0, MASK_SIZE_L_BIT_SET * numFecPackets);
        return newBitIndex;
    }

    private static void insertZeroColumns(int numZeros, int[] newMask, int newMaskBytes, int numFecPackets, int newBitIndex)
    {
        for (int row = 0; row < numFecPackets; row++)
        {
            int newByteIndex = row * newMaskBytes + newBitIndex / 8;
            int maxShifts = 7 - (newBitIndex % 8);
            newMask[newByteIndex] = (newMask[newByteIndex] << Math.min(numZeros, maxShifts)) & 0xFF;
        }
    }

    /**
     * Moves the leading column of the old mask into the new mask at newBitIndex.
     */
    private static void copyColumn(int[] newMask, int newMaskBytes, int[] oldMask, int oldMaskBytes, int numFecPackets, int newBitIndex, int oldBitIndex)
    {
        for (int row = 0; row < numFecPackets; row++)
        {
            int newByteIndex = row * newMaskBytes + newBitIndex / 8;
            int oldByteIndex = row * oldMaskBytes + oldBitIndex / 8;
            newMask[newByteIndex] |= (oldMask[oldByteIndex] & 0x80) >> 7;
            if (newBitIndex % 8 != 7)
            {
                newMask[newByteIndex] = (newMask[newByteIndex] << 1) & 0xFF;
            }
            oldMask[oldByteIndex] = (oldMask[oldByteIndex] << 1) & 0xFF;
        }
    }

    /**
     * FEC header: E clear, L as the mask length, sequence number base of the first media packet.
     * ULP header: protection length (the whole payload) and the packet mask.
     */
    private static void generateFecUlpHeaders(ArrayList<FecRawPacket> mediaPackets, int[] packetMask, FecRawPacket[] generated, boolean lBit)
    {
        byte[] firstMediaData = mediaPackets.get(0).getData();
        int numMaskBytes = lBit ? MASK_SIZE_L_BIT_SET : MASK_SIZE_L_BIT_CLEAR;
        int ulpHeaderSize = lBit ? ULP_HEADER_SIZE_L_BIT_SET : ULP_HEADER_SIZE_L_BIT_CLEAR;
        for (int i = 0; i < generated.length; i++)
        {
            byte[] fecData = generated[i].getData();
            fecData[0] &= 0x7F;
            if (!lBit)
            {
                fecData[0] &= 0xBF;
            }
            else
            {
                fecData[0] |= 0x40;
            }
            System.arraycopy(firstMediaData, 2, fecData, 2, 2);
            ByteUtil.writeUint16(generated[i].getLength() - FEC_HEADER_SIZE - ulpHeaderSize, fecData, 10);
            for (int j = 0; j < numMaskBytes; j++)
            {
                fecData[12 + j] = (byte)packetMask[i * numMaskBytes + j];
            }
        }
    }

    /**
     * Takes every packet out of receivedPackets into its state and appends to recoveredPackets,
     * in sequence order, the media packets received and those rebuilt (recovered packets not yet
     * passed on have getReturned() false). The caller keeps recoveredPackets between calls; at
     * most 48 are kept.
     */
    public boolean decode(ArrayList<FecReceivedPacket> receivedPackets, ArrayList<FecRecoveredPacket> recoveredPackets)
    {
        if (recoveredPackets.size() == MAX_MEDIA_PACKETS && !receivedPackets.isEmpty())
        {
            int seqNumDiff = Math.abs((receivedPackets.get(0).getSequenceNumber() & 0xFFFF) - recoveredPackets.get(recoveredPackets.size() - 1).getSequenceNumber());
            if (seqNumDiff > MAX_MEDIA_PACKETS)
            {
                // A big gap: the packets held are of no more use.
                recoveredPackets.clear();
                _fecPackets.clear();
            }
        }
        insertPackets(receivedPackets, recoveredPackets);
        attemptRecover(recoveredPackets);
        return true;
    }

    private void insertPackets(ArrayList<FecReceivedPacket> receivedPackets, ArrayList<FecRecoveredPacket> recoveredPackets)
    {
        while (!receivedPackets.isEmpty())
        {
            FecReceivedPacket receivedPacket = receivedPackets.remove(0);
            int seqNum = receivedPacket.getSequenceNumber() & 0xFFFF;

            // An FEC packet far behind the received sequence number is from before a wrap-around;
            // drop it so it does not rebuild a wrong packet.
            if (!_fecPackets.isEmpty() && Math.abs(seqNum - _fecPackets.get(0).sequenceNumber) > 0x3FFF)
            {
                _fecPackets.remove(0);
            }

            if (receivedPacket.getIsFec())
            {
                insertFecPacket(receivedPacket, seqNum, recoveredPackets);
            }
            else
            {
                insertMediaPacket(receivedPacket, seqNum, recoveredPackets);
            }
        }
        discardOldPackets(recoveredPackets);
    }

    private void insertMediaPacket(FecReceivedPacket receivedPacket, int seqNum, ArrayList<FecRecoveredPacket> recoveredPackets)
    {
        for (FecRecoveredPacket recoveredPacket : recoveredPackets)
        {
            if (recoveredPacket.getSequenceNumber() == seqNum)
            {
                return; // duplicate
            }
        }
        FecRecoveredPacket packet = new FecRecoveredPacket();
        packet.setWasRecovered(false);
        // A received media packet has gone to the decoder already.
        packet.setReturned(true);
        packet.setSequenceNumber(seqNum);
        packet.setRaw(receivedPacket.getRaw());
        insertRecovered(recoveredPackets, packet);
        updateCoveringFecPackets(packet);
    }

    private static void insertRecovered(ArrayList<FecRecoveredPacket> recoveredPackets, FecRecoveredPacket packet)
    {
        int i = recoveredPackets.size();
        while (i > 0 && isNewerSequenceNumber(recoveredPackets.get(i - 1).getSequenceNumber(), packet.getSequenceNumber()))
        {
            i--;
        }
        recoveredPackets.add(i, packet);
    }

    private void updateCoveringFecPackets(FecRecoveredPacket packet)
    {
        for (FecPacket fecPacket : _fecPackets)
        {
            for (ProtectedPacket protectedPacket : fecPacket.protectedPackets)
            {
                if (protectedPacket.sequenceNumber == packet.getSequenceNumber())
                {
                    protectedPacket.raw = packet.getRaw();
                }
            }
        }
    }

    private void insertFecPacket(FecReceivedPacket receivedPacket, int seqNum, ArrayList<FecRecoveredPacket> recoveredPackets)
    {
        for (FecPacket existing : _fecPackets)
        {
            if (existing.sequenceNumber == seqNum)
            {
                return; // duplicate
            }
        }
        FecPacket fecPacket = new FecPacket();
        fecPacket.raw = receivedPacket.getRaw();
        fecPacket.sequenceNumber = seqNum;
        fecPacket.synchronizationSource = receivedPacket.getSynchronizationSource();

        byte[] data = fecPacket.raw.getData();
        int seqNumBase = ByteUtil.readUint16(data, 2);
        int maskSizeBytes = (data[0] & 0x40) != 0 ? MASK_SIZE_L_BIT_SET : MASK_SIZE_L_BIT_CLEAR;
        for (int byteIdx = 0; byteIdx < maskSizeBytes; byteIdx++)
        {
            int packetMask = data[12 + byteIdx] & 0xFF;
            for (int bitIdx = 0; bitIdx < 8; bitIdx++)
            {
                if ((packetMask & (1 << (7 - bitIdx))) != 0)
                {
                    ProtectedPacket protectedPacket = new ProtectedPacket();
                    protectedPacket.sequenceNumber = (seqNumBase + (byteIdx << 3) + bitIdx) & 0xFFFF;
                    fecPacket.protectedPackets.add(protectedPacket);
                }
            }
        }
        if (fecPacket.protectedPackets.isEmpty())
        {
            return; // an all-zero mask protects nothing
        }

        // Point at the covered packets that are here already.
        for (ProtectedPacket protectedPacket : fecPacket.protectedPackets)
        {
            for (FecRecoveredPacket recoveredPacket : recoveredPackets)
            {
                if (recoveredPacket.getSequenceNumber() == protectedPacket.sequenceNumber)
                {
                    protectedPacket.raw = recoveredPacket.getRaw();
                }
            }
        }

        int i = _fecPackets.size();
        while (i > 0 && isNewerSequenceNumber(_fecPackets.get(i - 1).sequenceNumber, seqNum))
        {
            i--;
        }
        _fecPackets.add(i, fecPacket);
        if (_fecPackets.size() > MAX_FEC_PACKETS)
        {
            _fecPackets.remove(0);
        }
    }

    /**
     * Uses every FEC packet that misses exactly one covered packet, starting over after each
     * rebuild since it may complete another group; drops FEC packets that miss none.
     */
    private void attemptRecover(ArrayList<FecRecoveredPacket> recoveredPackets)
    {
        int i = 0;
        while (i < _fecPackets.size())
        {
            FecPacket fecPacket = _fecPackets.get(i);
            int packetsMissing = 0;
            for (ProtectedPacket protectedPacket : fecPacket.protectedPackets)
            {
                if (protectedPacket.raw == null)
                {
                    packetsMissing++;
                }
            }

            if (packetsMissing == 1)
            {
                FecRecoveredPacket packet = recoverPacket(fecPacket);
                if (packet == null)
                {
                    _fecPackets.remove(i); // it can rebuild nothing
                    continue;
                }
                insertRecovered(recoveredPackets, packet);
                updateCoveringFecPackets(packet);
                discardOldPackets(recoveredPackets);
                _fecPackets.remove(i);
                i = 0;
            }
            else if (packetsMissing == 0)
            {
                _fecPackets.remove(i);
            }
            else
            {
                i++;
            }
        }
    }

    /**
     * Starts from the FEC packet (its header fields, payload length and payload) and XORs in every
     * covered packet that is here; what is left is the missing one. Null when the protection
     * length or the rebuilt length does not fit a packet buffer.
     */
    private static FecRecoveredPacket recoverPacket(FecPacket fecPacket)
    {
        byte[] fecData = fecPacket.raw.getData();
        int ulpHeaderSize = (fecData[0] & 0x40) != 0 ? ULP_HEADER_SIZE_L_BIT_SET : ULP_HEADER_SIZE_L_BIT_CLEAR;

        FecRecoveredPacket recovered = new FecRecoveredPacket();
        FecRawPacket raw = new FecRawPacket();
        byte[] data = raw.getData();
        recovered.setRaw(raw);
        recovered.setReturned(false);
        recovered.setWasRecovered(true);
        byte[] lengthRecovery = recovered.getLengthRecovery();

        int protectionLength = ByteUtil.readUint16(fecData, 10);
        if (protectionLength > fecData.length - FEC_HEADER_SIZE - ulpHeaderSize)
        {
            return null;
        }
        System.arraycopy(fecData, FEC_HEADER_SIZE + ulpHeaderSize, data, RTP_HEADER_SIZE, protectionLength);
        System.arraycopy(fecData, 8, lengthRecovery, 0, 2);
        System.arraycopy(fecData, 0, data, 0, 2);
        System.arraycopy(fecData, 4, data, 4, 4);
        ByteUtil.writeUint32(fecPacket.synchronizationSource, data, 8);

        for (ProtectedPacket protectedPacket : fecPacket.protectedPackets)
        {
            if (protectedPacket.raw == null)
            {
                recovered.setSequenceNumber(protectedPacket.sequenceNumber);
            }
            else
            {
                FecRawPacket source = protectedPacket.raw;
                byte[] sourceData = source.getData();
                data[0] ^= sourceData[0];
                data[1] ^= sourceData[1];
                for (int j = 4; j < 8; j++)
                {
                    data[j] ^= sourceData[j];
                }
                int sourcePayloadLength = source.getLength() - RTP_HEADER_SIZE;
                lengthRecovery[0] ^= (byte)(sourcePayloadLength >> 8);
                lengthRecovery[1] ^= (byte)sourcePayloadLength;
                for (int j = RTP_HEADER_SIZE; j < source.getLength(); j++)
                {
                    data[j] ^= sourceData[j];
                }
            }
        }

        // RTP version 2, the sequence number, and the length.
        data[0] |= 0x80;
        data[0] &= 0xBF;
        ByteUtil.writeUint16(recovered.getSequenceNumber(), data, 2);
        raw.setLength(ByteUtil.readUint16(lengthRecovery, 0) + RTP_HEADER_SIZE);
        return raw.getLength() > data.length ? null : recovered;
    }

    private static void discardOldPackets(ArrayList<FecRecoveredPacket> recoveredPackets)
    {
        while (recoveredPackets.size() > MAX_MEDIA_PACKETS)
        {
            recoveredPackets.remove(0);
        }
    }
}
