/*
 * Captures audio from a sound device through Java Sound and hands each chunk on as an AudioBuffer.
 * start tries sample rate and channel pairs, beginning with the desired ones, until startInternal
 * opens a line on the chosen mixer. A background thread then reads 16-bit PCM from that line and
 * resamples or converts channels when the opened format differs from the desired one before
 * calling raiseFrame. The shared line field ties that thread to the line it started with, so stop,
 * which clears it, ends the loop. Device choice and device names come from the same filtered mixer
 * list, so their indexes match.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import app.chat.LogDispatcher;

public class SoundAudioCaptureProvider extends AudioCaptureProvider
{
	/**
	 * When set and no line supports the format directly, startInternal fails with a Safari hint
	 * before looking for a mixer.
	 */
	private boolean isSafari;

    public boolean getIsSafari()
    {
        return isSafari;
    }
	public void setIsSafari(boolean value) { isSafari = value; }    

    public SoundAudioCaptureProvider()
    {
    }

    private Thread captureThread = null;
    /**
     * Both fields are volatile because the capture thread reads them while start and stop write
     * them from other threads.
     */
    private volatile boolean captureThreadRunning = false;
    private volatile TargetDataLine line = null;

    /**
     * Set by getMixer to the chosen mixer's name, or null when no mixer fits.
     */
    private String label = null;

    @Override
    public void initialize(AudioCaptureInitializeArgs args)
    {
    }

    @Override
    public boolean start()
    {
        // get all sample rates and channel counts to test

        int[] clockRates = new int[] { this.getDesiredClockRate(), 48000, 44100, 16000, 8000 };
        int[] channels = new int[] { this.getDesiredChannels(), 2, 1 };

        // The first pair that starts wins, tried in order: the desired rate with the desired
        // channels, then 2, then 1, then 48000 with each, and so on. A desired value that equals a
        // fallback is simply tried again. Only when every pair throws does this return false.
        for (int clockRate : clockRates)
        {
            for (int channel : channels)
            {
                try
                {
                    startInternal(clockRate, channel);
                    LogDispatcher.info(String.format(Locale.getDefault(), "Audio capture: %dHz, %d channels", clockRate, channel));
                    return true;
                }
                catch (Exception ex)
                {
                    LogDispatcher.info(String.format(Locale.getDefault(), "Audio capture format not supported: %dHz, %d channels", clockRate, channel));
                }
            }
        }

        return false;
    }

    private void startInternal(int sampleRate, int channels)
    	throws Exception
    {
        // 16-bit signed little-endian PCM, so a frame is 2 bytes per channel.
        final AudioFormat audioFormat = new AudioFormat(sampleRate, 16, channels, true, false);

        // check if the audio format is supported by any sound card
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);
        boolean directSupport = AudioSystem.isLineSupported(info);

        if (!directSupport && isSafari)
        {
            throw new Exception("Audio capture unavailable while in Safe Mode. Open Safari Preferences / Security / Manage Website Settings / Java and allow this website to run in Unsafe Mode.");
        }

        // Throws when the selected mixer cannot take this format, letting start move on to the
        // next pair.
        Mixer mixer = getMixer(info);
        if (mixer == null)
        {
            throw new Exception("No audio devices found to support audio format.");
        }

        // One tenth of a second of audio in bytes: at 48000 Hz stereo the frame size is 4, so
        // 48000 * 4 / 10 = 19200. The same size serves as the line buffer and the read chunk.
        final int bufSize = (int)audioFormat.getSampleRate() * audioFormat.getFrameSize() / 10;
        
        LogDispatcher.info(String.format(Locale.getDefault(), "Audio capture: %dHz, %d channels, %d buffer size", sampleRate, channels, bufSize));
        line = (TargetDataLine)mixer.getLine(info);
        line.open(audioFormat, bufSize);
        line.start();
        // Kept in a final local so the thread can compare it against the shared field and notice
        // when that field changes.
        final TargetDataLine captureLine = line;

                                                    // if we want a different number of channels...
                                                    // convert the captured audio to the desired number
        final boolean convertChannels = channels != getDesiredChannels();

                                                    // if we want a different sample rate...
                                                    // use a resampler to get the correct sample rate
        final Resampler resampler = 
        	sampleRate == getDesiredClockRate() ? null : new Resampler(sampleRate, getDesiredClockRate());

        Runnable captureRunnable = new Runnable()
        {
            byte[] b = new byte[bufSize];

            @Override
            public void run()
            {
                // Runs until stop clears the flag or the shared line no longer refers to this
                // thread's line, for example after stop sets it to null or a later start opens
                // another.
                while (captureThreadRunning && line == captureLine)
                {
                    // Every read reuses the same array.
                    int numBytesRead = captureLine.read(b, 0, b.length);
                    if (numBytesRead > 0)
                    {
                        AudioBuffer buffer = new AudioBuffer(b, 0, numBytesRead);

                        if (convertChannels || resampler != null)
                        {
                            try
                            {
                                Resampler.resampleAndConvert(
                                    buffer, 
                                    resampler,
                                    channels,
                                    getDesiredChannels());
                            }
                            catch (Exception ex) 
                            {
                            	LogDispatcher.warn("Could not resample/convert captured audio.");
                                // A chunk that fails conversion is dropped, and reading continues
                                // with the next one.
                                continue;
                            }
                        }

                        raiseFrame(buffer);
                    }
                }
            }
        };

        captureThread = new Thread(captureRunnable);
        // The flag has to be set before the thread starts, or the loop condition would end it at
        // once.
        captureThreadRunning = true;

        captureThread.start();
    }

    private Mixer getMixer(DataLine.Info info) 
    {
        List<Mixer.Info> infos = getMixerInfos();

        if(infos.size() == 0)
        {
            label = null;
            return null;
        }

        int index = 0;
        // Uses the desired device number only when it is present and within the list. Otherwise it
        // falls back to index 0.
        if (getDesiredDeviceNumber() != null && 
        	getDesiredDeviceNumber().hasValue() &&
        	getDesiredDeviceNumber().getValue() < infos.size())
        {
            index = getDesiredDeviceNumber().getValue();
        }

        Mixer.Info mixerInfo = infos.get(index);
        Mixer mixer = AudioSystem.getMixer(mixerInfo);
        // Only the selected mixer is checked. If it cannot take the format, the result is null and
        // no other mixer is tried.
        if (mixer.isLineSupported(info))
        {
            setDeviceNumber(index);            
            label = mixerInfo.getName();
            return mixer;
        }

        label = null;
        return null;
    }

    @Override
    public void stop()
    {
        // Clearing the flag and nulling the line both end the capture loop.
        captureThreadRunning = false;

        if (line != null)
        {
            line.close();
            line = null;
        }
    }

    @Override
    public String getLabel() 
    {
        return label;
    }

    @Override
    public void destroy() 
    {
        
    }

	@Override
	public String[] getDeviceNames() 
	{
		// Names follow getMixerInfos order, so a name's index is the device number that getMixer
		// selects.
		List<Mixer.Info> mixerInfos = getMixerInfos();

	    String[] names = new String[mixerInfos.size()];

	    for (int i = 0; i < names.length; i++)
	    {
	        names[i] = mixerInfos.get(i).getName();
	    }
	    return names;
	}

	/**
	 * Keeps only mixers that offer any TargetDataLine, meaning they can capture audio.
	 */
	private List<Mixer.Info> getMixerInfos()
	{
		List<Mixer.Info> miscMixers = new ArrayList<Mixer.Info>();

	    // Check for the availability of a sound card
	    Line.Info lineInfo = new Line.Info(TargetDataLine.class);
	    Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
	    for (Mixer.Info mixerInfo : mixerInfos)
	    {
	        Mixer mixer = AudioSystem.getMixer(mixerInfo);
	        if (mixer.isLineSupported(lineInfo))
	        {
	            miscMixers.add(mixerInfo);
	        }
	    }
	    return miscMixers;
	}
}
