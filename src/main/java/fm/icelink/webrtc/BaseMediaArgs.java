package fm.icelink.webrtc;

import app.chat.DynamicObject;
import app.chat.NullableInt;

/**
 * CreateMedia arguments.
 */
public class BaseMediaArgs extends DynamicObject
{
  /**
   * Fields not set in the constructor keep Java defaults: audio and video off, frame rate, width
   * and height 0, and scales and source null.
   */
  private boolean _audio;
  private NullableInt _audioDeviceNumber;
  private LayoutScale _defaultVideoPreviewScale;
  private LayoutScale _defaultVideoScale;
  private VideoSource _defaultVideoSource;
  private boolean _video;
  private NullableInt _videoDeviceNumber;
  private int _videoFrameRate;
  private int _videoHeight;
  private int _videoWidth;

  /**
   * Creates a new instance of <see cref="BaseMediaArgs"/>.
   */
  public BaseMediaArgs()
  {
    // Both device numbers start as a NullableInt built from a null Integer rather than a null
    // reference. The setters below replace these first instances, so the getters return null only
    // if a caller sets null.
    _audioDeviceNumber = new NullableInt();
    _videoDeviceNumber = new NullableInt();
    setAudioDeviceNumber(new NullableInt((Integer)(null)));
    setVideoDeviceNumber(new NullableInt((Integer)(null)));
  }

  /**
   * Gets whether audio should be captured.
   */
  public boolean getAudio()
  {
    return _audio;
  }

  /**
   * Sets whether audio should be captured.
   */
  public void setAudio(boolean value)
  {
    _audio = value;
  }

  /**
   * Gets the audio device number.
   */
  public NullableInt getAudioDeviceNumber()
  {
    return _audioDeviceNumber;
  }

  /**
   * Sets the audio device number.
   */
  public void setAudioDeviceNumber(NullableInt value)
  {
    // Stored as given, and null is accepted.
    _audioDeviceNumber = value;
  }

  /**
   * Gets the default video preview scale.
   */
  public LayoutScale getDefaultVideoPreviewScale()
  {
    return _defaultVideoPreviewScale;
  }

  /**
   * Sets the default video preview scale.
   */
  public void setDefaultVideoPreviewScale(LayoutScale value)
  {
    _defaultVideoPreviewScale = value;
  }

  /**
   * Gets the default video scale.
   */
  public LayoutScale getDefaultVideoScale()
  {
    return _defaultVideoScale;
  }

  /**
   * Sets the default video scale.
   */
  public void setDefaultVideoScale(LayoutScale value)
  {
    _defaultVideoScale = value;
  }

  /**
   * Gets the default video source.
   */
  public VideoSource getDefaultVideoSource()
  {
    return _defaultVideoSource;
  }

  /**
   * Sets the default video source.
   */
  public void setDefaultVideoSource(VideoSource value)
  {
    _defaultVideoSource = value;
  }

  /**
   * Gets whether video should be captured.
   */
  public boolean getVideo()
  {
    return _video;
  }

  /**
   * Sets whether video should be captured.
   */
  public void setVideo(boolean value)
  {
    _video = value;
  }

  /**
   * Gets the video device number.
   */
  public NullableInt getVideoDeviceNumber()
  {
    return _videoDeviceNumber;
  }

  /**
   * Sets the video device number.
   */
  public void setVideoDeviceNumber(NullableInt value)
  {
    _videoDeviceNumber = value;
  }

  /**
   * Gets the video frame rate.
   */
  public int getVideoFrameRate()
  {
    return _videoFrameRate;
  }

  /**
   * Sets the video frame rate.
   */
  public void setVideoFrameRate(int value)
  {
    _videoFrameRate = value;
  }

  /**
   * Gets the local video height.
   */
  public int getVideoHeight()
  {
    return _videoHeight;
  }

  /**
   * Sets the local video height.
   */
  public void setVideoHeight(int value)
  {
    _videoHeight = value;
  }

  /**
   * Gets the local video width.
   */
  public int getVideoWidth()
  {
    return _videoWidth;
  }

  /**
   * Sets the local video width.
   */
  public void setVideoWidth(int value)
  {
    _videoWidth = value;
  }
}
