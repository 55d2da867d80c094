/*
 * Tests FecProducer on RTP packets made by FrameGenerator. One test wraps a single packet in a RED
 * packet. The other two feed four media packets, as one four-packet frame or as two two-packet
 * frames, then expect exactly one FEC packet with the right header. runAll gives each test its own
 * instance, so FecContext, producer and generator state never carry over between tests. The first
 * failed assertion throws and stops the run.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import java.util.ArrayList;

import app.chat.ListHelper;

/*
 * Verifies that we generate the correct packet. Not that the resulting packet
 * is actually correct.
 */
public class FecProducerTest {
  private FecContext _fec_;
  private FecProducer _producer_;
  private FrameGenerator _generator_;

  /**
   * Throws a plain Exception, so the check runs whether or not JVM assertions are enabled.
   */
  private static void assertIsTrue(boolean value) throws Exception
  {
      if (value != true)
      {
          throw new Exception("Assertion failed.");
      }
  }

  public static void runAll() throws Exception
  {
      new FecProducerTest().testOneFrameFec();
      new FecProducerTest().testTwoFrameFec();
      new FecProducerTest().testBuildRedPacket();
  }

  public FecProducerTest() {
    this._fec_ = new FecContext();
    this._producer_ = new FecProducer(_fec_);
    this._generator_ = new FrameGenerator();
  }

  public void testBuildRedPacket() throws Exception {
    this._generator_.newFrame(1);
    FecRtpPacket kRtpPacket = this._generator_.nextPacket(0, 10);

    // The length passed is the payload only (total minus header), and the header length serves as
    // the payload offset; 97 is the RED payload type.
    FecRedPacket redPacket = _producer_.buildRedPacket(kRtpPacket.getData(),
            kRtpPacket.getLength() - RTPPacket.getHeaderLength(), RTPPacket.getHeaderLength(), 97);
    // Wrapping adds exactly one byte, the RED header; a packet of header plus 10 payload bytes
    // becomes header plus 11.
    assertIsTrue((kRtpPacket.getLength() + 1) == redPacket.getLength());
    // The RED packet must keep the media packet's sequence number and timestamp, carry payload
    // type 97, have the marker bit set, and hold the original payload type right after the header.
    verifyHeader(FrameGenerator.getRtpSequenceNumber(kRtpPacket.getData()),
            FrameGenerator.getRtpTimestamp(kRtpPacket.getData()), 97,
            FrameGenerator.getRtpPayloadType(kRtpPacket.getData()), redPacket, true);
    // The payload must follow the RED byte unchanged, with byte i equal to i, which is the content
    // these assertions expect nextPacket to produce.
    for (int i = 0; i < 10; ++i) {
      assertIsTrue(i == redPacket.getData()[RTPPacket.getHeaderLength() + 1 + i]);
    }
  }

  public void testOneFrameFec() throws Exception {
    FecProtectionParameters params = new FecProtectionParameters();
    params.setFecRate(15);
    params.setUseUepProtection(false);
    params.setMaxFecFrames(3);
    ArrayList<FecRtpPacket> mediaPackets = new ArrayList<FecRtpPacket>();
    _generator_.newFrame(4);
    _producer_.setFecParameters(params, 0);
    long ts = 0;

    for (int i = 0; i < 4; ++i) {
      FecRtpPacket rtpPacket = _generator_.nextPacket(i, 10);
      mediaPackets.add(rtpPacket);
      // Each add must return true for the test to go on.
      assertIsTrue(_producer_.addRtpPacketAndGenerateFec(rtpPacket.getData(),
          rtpPacket.getLength(), RTPPacket.getHeaderLength()));
      // After the loop, ts holds the last media packet's timestamp, which the FEC packet is
      // expected to carry.
      ts = FrameGenerator.getRtpTimestamp(rtpPacket.getData());
    }

    // Four packets leave one FEC packet ready, and getFecPacket consumes it, so availability must
    // be false afterwards.
    assertIsTrue(_producer_.getFecAvailable());
    // The FEC packet takes the next sequence number after the media packets.
    int fecSeq = _generator_.nextSeqNum();
    FecRedPacket kRedPacket = _producer_.getFecPacket(97,
        96, fecSeq, RTPPacket.getHeaderLength());
    assertIsTrue(!_producer_.getFecAvailable());
    assertIsTrue(kRedPacket != null);
    // The FEC packet is expected to have the marker clear, outer payload type 97, and 96 as the
    // byte after the header.
    verifyHeader(
        fecSeq, ts, 97, 96, kRedPacket, false);
    while (ListHelper.size(mediaPackets) != 0) {
      ListHelper.removeAt(mediaPackets, 0);
    }
  }

  public void testTwoFrameFec() throws Exception {
    FecProtectionParameters params = new FecProtectionParameters();
    params.setFecRate(15);
    params.setUseUepProtection(false);
    params.setMaxFecFrames(3);
    ArrayList<FecRtpPacket> mediaPackets = new ArrayList<FecRtpPacket>();
    this._producer_.setFecParameters(params,0);
    long ts = 0;

    // Two frames of two packets each; frameID * 2 + i numbers the packets 0 to 3 across both
    // frames.
    for (int frameID = 0; frameID < 2; ++frameID) {
      this._generator_.newFrame(2);
      for (int i = 0; i < 2; ++i) {
        FecRtpPacket rtpPacket = this._generator_.nextPacket(frameID * 2 + i, 10);
        mediaPackets.add(rtpPacket);
        assertIsTrue(this._producer_.addRtpPacketAndGenerateFec(rtpPacket.getData(),
            rtpPacket.getLength(), RTPPacket.getHeaderLength()));
        ts = FrameGenerator.getRtpTimestamp(rtpPacket.getData());
      }
    }

    assertIsTrue(this._producer_.getFecAvailable());
    int fecSeq = this._generator_.nextSeqNum();
    FecRedPacket redPacket = this._producer_.getFecPacket(97,
        96, fecSeq, RTPPacket.getHeaderLength());
    assertIsTrue(!this._producer_.getFecAvailable());
    assertIsTrue(redPacket != null);
    verifyHeader(fecSeq,
        ts, 97, 96, redPacket, false);
    while (ListHelper.size(mediaPackets) != 0)
    {
        ListHelper.removeAt(mediaPackets, 0);
    }
  }

  /**
   * Reads marker, payload type, sequence number and timestamp back out of the packet bytes with
   * the FrameGenerator parsers, and checks each against the expected value.
   */
  private void verifyHeader(int seq, long ts, int redPlType, int fecPlType, FecRedPacket
                            pkt, boolean marker) throws Exception {
    assertIsTrue(pkt.getLength() > RTPPacket.getHeaderLength());
    assertIsTrue(pkt.getData() != null);
    if (marker) {
      assertIsTrue(FrameGenerator.getRtpMarkerBit(pkt.getData()));
    } else {
      assertIsTrue(!FrameGenerator.getRtpMarkerBit(pkt.getData()));
    }
    assertIsTrue(redPlType == FrameGenerator.getRtpPayloadType(pkt.getData()));
    assertIsTrue(seq == FrameGenerator.getRtpSequenceNumber(pkt.getData()));
    assertIsTrue(ts == FrameGenerator.getRtpTimestamp(pkt.getData()));
    // The byte is compared as a signed Java byte, which matches here because 96 and 97 are below
    // 128.
    assertIsTrue(fecPlType == pkt.getData()[RTPPacket.getHeaderLength()]);
  }
}
