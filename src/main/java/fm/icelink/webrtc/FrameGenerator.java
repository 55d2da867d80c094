/*
 * Builds RTP packets with a generated header and filler payload, and wraps media or FEC data
 * behind a one-byte RED block header. newFrame sets how many packets the current frame has and
 * moves the timestamp on. Each nextPacket call then stamps the shared sequence number, timestamp
 * and SSRC, sets the marker only on the frame's last packet, and counts the frame down by one.
 * buildFecRedPacket takes its header from nextPacket, so it also uses up a sequence number.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import app.chat.ByteArrays;
import app.chat.ByteUtil;

class FrameGenerator {
	
	private int _num_packets_ = 0;
	private int _seq_num_ = 0;
	private int _timestamp_ = 0;
	private int _ssrc_ = 0;
	
	public FecRtpPacket buildFecRedPacket(FecRawPacket fec_packet) {
		// Raised here because nextPacket lowers it again, so building an FEC packet leaves the
		// frame's remaining media count where it was.
		_num_packets_++;
		// One byte more than the FEC data is asked for, which reserves room for the RED byte; the
		// filler written there is overwritten by the next steps.
		FecRtpPacket packet = nextPacket(0, fec_packet.getLength() + 1);
		packet.getData()[1] &= 0x7F; // reset the marker bit.
		int rtp_header_len = packet.getRtpHeaderLength();
		// The RED block byte sits right after the RTP header and carries payload type 96 for the
		// wrapped FEC data.
		this.setRedHeader(packet, 96, rtp_header_len);
		ByteArrays.copy(fec_packet.getData(), 0, packet.getData(), rtp_header_len + 1, fec_packet.getLength());
		// Total is RTP header, plus one RED byte, plus the FEC bytes.
		packet.setLength(rtp_header_len + 1 + fec_packet.getLength());
		return packet;
	}
	
	public FecRtpPacket buildMediaRedPacket(FecRtpPacket packet) {
		int rtp_header_len = packet.getRtpHeaderLength();
		// Build new packet with extra space for RED header
		FecRtpPacket red_packet = new FecRtpPacket();
        red_packet.setLength(packet.getLength() + 1);
        ByteArrays.fill(red_packet.getData(), 0, red_packet.getLength(), 0);
		ByteArrays.copy(packet.getData(), 0, red_packet.getData(), 0, rtp_header_len);
		// The argument is read from the copied header before setRedHeader rewrites byte 1, so the
		// original payload type (marker stripped) goes into the RED byte.
		setRedHeader(red_packet, red_packet.getData()[1] & 0x7F, rtp_header_len);
		// The payload moves one byte further on to sit after the RED byte; the extra byte in the
		// length set above covers this.
		ByteArrays.copy(packet.getData(), rtp_header_len, red_packet.getData(), rtp_header_len + 1, packet.getLength() - rtp_header_len);
		return red_packet;
    }

	/**
	 * Writes bytes 0 to 11: version byte, marker plus payload type, 16-bit sequence number, 32-bit
	 * timestamp and 32-bit SSRC.
	 */
	private static void buildRtpHeader(byte[] data, boolean marker,
            int seq_num, long timestamp, byte payload_type, long ssrc) {
        data[0] = (byte)0x80; // Version2 == 0x80, noPadding + no.of csrc +noExtension are
                              // 000
        data[1] = payload_type;
        data[1] |= (marker ? 0x80 : 0);
        ByteUtil.writeUint16(seq_num, data, 2);
        ByteUtil.writeUint32(timestamp, data, 4);
        
        ByteUtil.writeUint32(ssrc, data, 8);
    }

	public FrameGenerator() {
    }

    public static boolean getRtpMarkerBit(byte[] data) {
    	return (data[1] & 0x80) == 0x80;
    }

    public static int getRtpPayloadType(byte[] data) {
    	// The mask drops the marker bit, so the result is always 0 to 127.
    	return (byte)(data[1] & 0x7F);
    }

    public static int getRtpSequenceNumber(byte[] data) {
    	return ByteUtil.readUint16(data, 2);
    }

    public static long getRtpSsrc(byte[] data) {
        return ByteUtil.readUint32(data, 8);
    }

    public static long getRtpTimestamp(byte[] data) {
        return ByteUtil.readUint32(data, 4);
    }

    public void newFrame(int num_packets) {
        _num_packets_ = num_packets;
        // All packets of a frame share one timestamp, which is 3000 ticks after the previous
        // frame's.
        _timestamp_ += 3000;
    }

    public FecRtpPacket nextPacket(int pkt_id, int pkt_len) {
        FecRtpPacket fec_packet = new FecRtpPacket();
        for (int i = 0; i < pkt_len; i++) {
        	fec_packet.getData()[RTPPacket.getHeaderLength() + i] = (byte)(pkt_id + i);
        }
        fec_packet.setLength(RTPPacket.getHeaderLength() + pkt_len);
        
        // set rtp header
        ByteArrays.fill(fec_packet.getData(), 0, RTPPacket.getHeaderLength(), 0);
        fec_packet.setRtpHeaderLength(RTPPacket.getHeaderLength());
        // Marker is set only for the frame's last remaining packet; after newFrame(3), the three
        // calls see counts 3, 2 and 1, so only the third packet is marked.
        boolean marker = _num_packets_ == 1;
        int seq_num = _seq_num_;
        long timestamp = _timestamp_;
        byte payload_type = (byte) 120;
        long ssrc = _ssrc_;
        buildRtpHeader(fec_packet.getData(), marker, seq_num, timestamp, payload_type, ssrc);
        _seq_num_++;
        _num_packets_--;
        return fec_packet;
    }

    public int nextSeqNum() {
        // Raises the shared counter before returning it: after nextPacket has used 0 the counter
        // is 1, so this returns 2 and the next nextPacket also uses 2.
        return ++_seq_num_;
    }

    public void setRedHeader(FecRawPacket packet, int payload_type, int rtp_header_len) {
    	// Clearing the low seven bits lets the addition below act as a bitwise OR with the RED
    	// type.
    	packet.getData()[1] &= 0x80; // only keep the marker bit.
    	packet.getData()[1] += 97;  // RED payload type.
    	// The RED block byte names the wrapped payload type; its top bit stays clear for types
    	// below 128.
    	packet.getData()[rtp_header_len] = (byte)payload_type;
    }

}
