package fm.icelink.webrtc;

/**
 * Converts 16-bit PCM from one sample rate to another by linear interpolation, and with
 * resampleAndConvert also between mono and stereo. The read position carries over from one
 * buffer to the next, so a stream cut into frames resamples as one signal.
 */
public class Resampler
{
    private int _inputRate;
    private int _outputRate;
    private double _position;
    private short[] _last;

    public Resampler(int inputRate, int outputRate)
    {
        _inputRate = inputRate;
        _outputRate = outputRate;
    }

    public int getInputRate()
    {
        return _inputRate;
    }

    public int getOutputRate()
    {
        return _outputRate;
    }

    /**
     * Resamples the buffer in place (its data, index and length are replaced). Returns false,
     * leaving the buffer as it is, when the length is not a whole number of frames.
     */
    public boolean resample(AudioBuffer buffer, int channels)
    {
        int frameSize = 2 * channels;
        if (channels < 1 || buffer.getLength() % frameSize != 0)
        {
            return false;
        }
        if (_inputRate == _outputRate)
        {
            return true;
        }

        byte[] data = buffer.getData();
        int index = buffer.getIndex();
        int inFrames = buffer.getLength() / frameSize;
        if (_last == null || _last.length != channels)
        {
            _last = new short[channels];
            _position = 1;
        }

        double step = (double)_inputRate / _outputRate;
        // Position 0 is the last sample of the previous buffer, position 1 the first of this one.
        int outFrames = 0;
        if (inFrames > 0 && _position <= inFrames)
        {
            outFrames = (int)Math.floor((inFrames - _position) / step) + 1;
        }
        byte[] out = new byte[outFrames * frameSize];
        double position = _position;
        for (int n = 0; n < outFrames; n++, position += step)
        {
            int i = (int)Math.floor(position);
            double fraction = position - i;
            for (int c = 0; c < channels; c++)
            {
                short a = i == 0 ? _last[c] : SoundUtility.readPcmShort(data, index + (i - 1) * frameSize + c * 2);
                short b = i >= inFrames ? a : SoundUtility.readPcmShort(data, index + i * frameSize + c * 2);
                short sample = (short)Math.round(a + (b - a) * fraction);
                SoundUtility.writePcmShort(sample, out, n * frameSize + c * 2);
            }
        }
        if (inFrames > 0)
        {
            for (int c = 0; c < channels; c++)
            {
                _last[c] = SoundUtility.readPcmShort(data, index + (inFrames - 1) * frameSize + c * 2);
            }
            _position = position - inFrames;
        }

        buffer.setData(out);
        buffer.setIndex(0);
        buffer.setLength(out.length);
        return true;
    }

    /**
     * Brings the buffer to the resampler's output rate (a null resampler keeps the rate) and from
     * inputChannels to outputChannels (1 or 2), in place. Returns false when it cannot.
     */
    public static boolean resampleAndConvert(AudioBuffer buffer, Resampler resampler, int inputChannels, int outputChannels)
    {
        // Stereo is mixed down before resampling and mono spread after it, so the resampler
        // always works on the smaller channel count.
        if (inputChannels == 2 && outputChannels == 1)
        {
            if (!buffer.convertStereoToMono())
            {
                return false;
            }
            inputChannels = 1;
        }
        if (resampler != null && !resampler.resample(buffer, inputChannels))
        {
            return false;
        }
        if (inputChannels == 1 && outputChannels == 2)
        {
            return buffer.convertMonoToStereo();
        }
        return inputChannels == outputChannels;
    }
}
