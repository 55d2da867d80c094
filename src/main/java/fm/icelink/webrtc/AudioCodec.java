/*
 * Base for audio codecs that turn captured PCM into encoded frames and back. Captured audio is
 * treated as fixed 48000 Hz stereo. The constructor turns packetTime and bytesPerSample into a
 * byte count per packet. encodeInternal slices incoming buffers into packets of that size and
 * keeps any remainder in an overflow array for the next call. Each packet goes through
 * encodeInternal2, which resamples and remixes it to the codec's clock rate and channel count
 * before handing the same buffer object to the subclass encode. initialize must run before
 * encoding: it passes the clock rate to initializeBase and sets the channel count that the key and
 * the conversion use.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.Strings;

public abstract class AudioCodec extends Codec
{
	private static int _millisecondsPerSecond = 1000; // MILLISECONDS PER SECOND

	/**
	 * The capture format is fixed here, so every packet size and resampler source rate below is
	 * computed from 48000 Hz stereo.
	 */
	private static int __captureClockRate = 48000; // THE DEFAULT CAPTURE CLOCK RATE

	public static int getCaptureClockRate()
	{
		return __captureClockRate;
	}
	
	private static int __captureChannels = 2; // THE DEFAULT CAPTURE CHANNELS

	public static int getCaptureChannels()
	{
		return __captureChannels;
	}
	
	/**
	 * Builds a lookup key from the upper-cased encoding name, the clock rate and the channel count
	 * joined by colons; for example "opus", 48000, 2 gives "OPUS:48000:2". AudioRegistration
	 * builds its key the same way, so a codec and its registration share a key.
	 */
	public static String createKey(String encodingName, int clockRate, int channels)
	{
		return Strings.format("{0}:{1}:{2}", Strings.toUpper(encodingName), IntegerStrings.integerToString(clockRate), IntegerStrings.integerToString(channels));
	}
	
	public String getKey()
	{
		return AudioCodec.createKey(super.getEncodingName(), super.getClockRate(), getChannels());
	}
    
    private int _packetTime;
    
    public int getPacketTime()
    {
    	return _packetTime;
    }
    
    private void setPacketTime(int value)
    {
    	_packetTime = value;
    }

    private int _packetSize;
    
    public int getPacketSize()
    {
    	return _packetSize;
    }

    private void setPacketSize(int value)
    {
    	_packetSize = value;
    }
    
    private int _bytesPerSample;
    
    public int getBytesPerSample()
    {
    	return _bytesPerSample;
    }
    
    private void setBytesPerSample(int value)
    {
    	_bytesPerSample = value;
    }
    
    /**
     * Holds bytes from earlier encodeInternal calls that did not fill a whole packet. Only the
     * first _packetOverflowLength bytes are valid, and that count stays below the packet size
     * between calls.
     */
    private byte[] _packetOverflow = null;
    private int _packetOverflowLength = 0;
    private Resampler __resampler;
    Resampler get_Resampler()
    {
    	return __resampler;
    }
    private void set_Resampler(Resampler value)
    {
    	__resampler = value;
    }

    private int _channels;
    
    public int getChannels()
    {
    	return _channels;
    }

    private void setChannels(int value)
    {
    	_channels = value;
    }

    public AudioCodec(int packetTime, int bytesPerSample)
    {
    	this.setPacketTime(packetTime);
    	this.setBytesPerSample(bytesPerSample);

        if (this.getPacketTime() > 0 && this.getBytesPerSample() > 0)
        {
			// Bytes per packet of captured audio are rate × channels × bytes per sample ×
			// milliseconds ÷ 1000. With 20 ms and 2 bytes per sample this is 48000 × 2 × 2 × 20 ÷
			// 1000 = 3840. The product is formed in int before the division.
			this.setPacketSize((int)(__captureClockRate * __captureChannels * this.getBytesPerSample() * this.getPacketTime()) / _millisecondsPerSecond);
			_packetOverflow = new byte[this.getPacketSize()];
        }
        else
        {
        	// A zero packet size makes encodeInternal encode each buffer whole as it arrives, and
        	// it leaves the overflow array unallocated.
        	this.setPacketSize(0);
        }
    }
    
    public AudioCodec(int packetTime)
    {
    	this(packetTime, 2); // ASSUME 2 BYTES PER SAMPLE
    }

    public boolean initialize(
    	CodecUsage usage, 
    	fm.icelink.Conference conference, 
    	fm.icelink.Link link, 
    	String id, 
    	Object tag, 
    	String encodingName, 
    	int clockRate, 
    	int channels) throws Exception
    {
        if (super.initializeBase(
        	usage, 
        	conference, 
        	link, 
        	id, 
        	tag, 
        	encodingName, 
        	clockRate))
        {
            // The channel check runs only after base initialization succeeds, so an invalid count
            // throws after initializeBase has already run. A false result from the base skips the
            // check and returns false.
            if (channels <= 0)
            {
                throw new Exception("Invalid channel count.");
            }

            this.setChannels(channels);

            return true;
        }

        return false;
    }

    public abstract AudioBuffer decode(byte[] data);
    
    public abstract byte[] encode(AudioBuffer buffer);

    /**
     * Calls the subclass decode unless the codec is being destroyed. It returns null when
     * destroying or when decode throws, and the exception is logged with the codec key rather than
     * passed on.
     */
    AudioBuffer decodeInternal(byte[] data)
    {
		if (!__destroying)
		{
			__decoding = true;
			
			try
			{
				// Checked again after the decoding flag is raised, so a destroy flag set between
				// the two checks still prevents the call.
				if (!__destroying)
				{
					return decode(data);
				}
				else
				{
					return null;
				}
			}
			catch (Exception e)
			{
				LogDispatcher.error(Strings.format("Could not decode audio frame ({0}).", this.getKey()), e);
				return null;
			}
			finally
			{
				this.__decoding = false;
			}
		}
		else
		{
			return null;
		}
    }
	
    /**
     * Returns an array of encoded packets. It returns null when the data was only buffered, when
     * the codec is being destroyed, or when encoding throws.
     */
    byte[][] encodeInternal(AudioBuffer buffer)
    {
		if (!__destroying)
		{
			__encoding = true;
	    
			try
			{
				if (!__destroying)
				{
					// DETERMINE THE PACKET BUFFER SIZE
					int packetSize = this.getPacketSize();
			
					// CHECK FOR INVALID BUFFER SIZE
					if (packetSize == 0)
					{
						// Without a packet size, the whole buffer becomes one encoded frame.
						return new byte[][]{encodeInternal2(buffer)};
					}
					else 
					{				
						// DECLARE DATA VARIABLES
						byte[] data = buffer.getData();
						int index = buffer.getIndex();
						int length = buffer.getLength();
						
				        // CHECK FOR IF AN OVERFLOW WOULD HAVE OCCURRED
				        if ((this._packetOverflowLength + length) < packetSize)
				        {
				            // ADD THE CHUNK TO THE OVERFLOW BUFFER
				        	ByteArrays.copy(data, index, _packetOverflow, _packetOverflowLength, length);
				            // When the pending bytes plus this buffer still fall short of one
				            // packet, everything is kept and nothing is encoded, so callers must
				            // treat null as a normal result.
				            _packetOverflowLength += length;

				            // SKIP PROCESSING
				            return null;
				        }
				        else
				        {
				            // CREATE OUTPUT ARRAY
				            int outputLength = (int)MathUtil.ceil((float)(_packetOverflowLength + length) / (this.getPacketSize()));
				            // Sized for the combined byte count rounded up. For example, 1000
				            // pending bytes plus 7000 new bytes with a 3840-byte packet gives
				            // ceil(8000 ÷ 3840) = 3 slots. Only two full packets are encoded and
				            // 320 bytes stay pending, so the last slot stays null.
				            byte[][] output = new byte[outputLength][];
				            int outputIndex = 0;
				            
				            // CHECK FOR ANY OVERFLOW DATA
				            if (this._packetOverflowLength > 0)
				            {
				                // COMPUTE OTHER OVERFLOW VALUES
				                int copyLength = packetSize - _packetOverflowLength;

				                // CREATE A NEW ARRAY TO HOLD OVERFLOW DATA + DATA FROM THIS BUFFER
				                byte[] packet = new byte[this.getPacketSize()];

				                // COPY THE CHUNK BYTES INTO THE PACKET ARRAY
				                ByteArrays.copy(_packetOverflow, 0, packet, 0, _packetOverflowLength);
				                // Tops up the pending bytes with exactly enough new data to
				                // complete one packet. This branch is reached only when pending
				                // plus new bytes reach a packet, so copyLength never exceeds
				                // length.
				                ByteArrays.copy(data, index, packet, _packetOverflowLength, copyLength);

				                // ENCODE THE PACKET
				                output[outputIndex++] = encodeInternal2(buffer.clone(packet, 0, ArrayHelper.length(packet)));

				                // UPDATE REMAINING DATA TO BE ENCODED
				                index = index + copyLength;
				                // Moves past the bytes just used, so the loop below starts right
				                // after them.
				                length = length - copyLength;

				                // RESET THE PACKET OVERFLOW 
				                _packetOverflowLength = 0;
				            }

				            // LOOP THROUGH PACKET BUFFER
				            while (length >= packetSize)
				            {
				            	// ADD THE ENCODED PACKET
				    			output[outputIndex++] = encodeInternal2(buffer.clone(data, index, packetSize));
				    			
		    					// MOVE THE INDEX BEYOND THE LAST PACKET
		    					index = index + packetSize;
				    			
		    					// DECREMENT THE LENGTH BY THE PACKET SIZE
		    					length = length - packetSize;
				            }

				            // CHECK IF OVERFLOW REMAINS
				            if (length > 0)
				            {
				            	// The leftover tail is always shorter than a packet; it is moved
				            	// to the start of the overflow array for the next call.
				            	ByteArrays.copy(data, index, _packetOverflow, 0, length);
				                _packetOverflowLength = length;
				            }
				            
				            // RETURN THE ENCODED DATA
				    		return output;
				        }
					}
				}
				else
				{
					return null;
				}
			}
			catch (Exception e)
			{
				// Failures are logged with the codec key and reported as null. The encoding flag
				// is still cleared in finally.
				LogDispatcher.error(Strings.format("Could not encode audio frame ({0}).", this.getKey()), e);
				return null;
			}
			finally
			{
				__encoding = false;
			}
		}
		else
		{
			return null;
		}
    }
    
    /**
     * Creates the resampler on first use when the codec's clock rate differs from 48000 Hz. It
     * then has Resampler convert the buffer's rate and channel count from the capture format to
     * the codec's, and passes that same buffer object to encode.
     */
    byte[] encodeInternal2(AudioBuffer buffer) throws Exception
    {
		// CREATE RESAMPLER IF NECESSARY
		if (this.get_Resampler() == null && super.getClockRate() != getCaptureClockRate())
		{
			LogDispatcher.info(Strings.format("Captured audio will be resampled from {0}Hz to {1}Hz for {2}.", IntegerStrings.integerToString(getCaptureClockRate()), IntegerStrings.integerToString(super.getClockRate()), this.getKey()));
			// Kept in a field so the same resampler is reused for every later packet. When the
			// rates match it stays null, and null is what resampleAndConvert receives.
			this.set_Resampler(new Resampler(getCaptureClockRate(), super.getClockRate()));
		}
		
		// RESAMPLE AND CONVERT TO CORRECT CHANNEL COUNT
		if (!Resampler.resampleAndConvert(buffer, this.get_Resampler(), getCaptureChannels(), getChannels()))
		{
			// A failed conversion becomes an exception, which encodeInternal logs and turns into a
			// null result.
			throw new Exception("Could not resample/convert captured audio.");
		}
    	
		// ENCODE THE AUDIO
		return this.encode(buffer);
    }

    public abstract byte[] depacketize(RTPPacket packet);

    public abstract RTPPacket[] packetize(byte[] buffer);

    @Override
    public String toString()
    {
        return Strings.format("{0}, {1}Hz, {2}-channel", super.getEncodingName(), IntegerStrings.integerToString(super.getClockRate()), IntegerStrings.integerToString(this.getChannels()));
    }
}
