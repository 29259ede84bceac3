/*
 * Drives an Android MediaCodec H.264 encoder and passes each encoded frame to
 * TXRtmpApi.sendVideoWithH264Data. The constructor picks an encoder and one of two YUV420 color
 * formats it accepts. initEncoder configures and starts the codec. After that, encode feeds one
 * raw frame, drains whatever output is ready, caches the SPS unit and puts it in front of each key
 * frame. callMethod changes the bitrate or requests a key frame on the running codec, and stop
 * releases it. initEncoder, encode and stop are synchronized on the instance; callMethod is not.
 */
package com.tencent.rtmp.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.nio.ByteBuffer;

public class TXHWVideoEncoder
{
    private final String mMimeType = "video/avc";
    /**
     * Method ids for callMethod; SetFps, SetImageFormat and SetIGop have no effect there and
     * return 0.
     */
    public static final int def_Method_SetFps = 1;
    public static final int def_Method_SetBitrate = 2;
    public static final int def_Method_SetFrameType = 3;
    public static final int def_Method_SetImageFormat = 4;
    public static final int def_Method_SetIGop = 5;

    public static final int def_Method_GetEncFps = 8;
    public static final int def_Method_GetEncBitrate = 9;

    /**
     * Output dequeue timeout in microseconds, so encode waits at most 1 ms for each output buffer.
     */
    static public int TIMEOUT_US = 1000;

    /**
     * Same values as MediaCodecInfo.CodecCapabilities COLOR_FormatYUV420Planar and
     * COLOR_FormatYUV420SemiPlanar.
     */
    private final static int HWColorFormat_YUV420Planar = 19;
    private final static int HWColorFormat_YUV420SemiPlanar = 21;

    private static final String TAG = "TXHWVideoEncoder";

    /**
     * Stays 0 when no encoder was found or it lists neither format.
     */
    private int mColorFormat = 0;
    private MediaCodec mEncoder = null;
    private MediaFormat mFormat = null;
    MediaCodecInfo.VideoCapabilities vs = null;
    MediaCodecInfo.CodecCapabilities caps = null;
    MediaCodecInfo mInfo = null;
    /**
     * Last output whose header matched the SPS test; the array is reused in place when the new
     * unit has the same length.
     */
    byte[] mSpsPps = null;


    /**
     * mFrameType is 0 for a key frame and 1 otherwise; mGopIndex counts key frames and mFrameIndex
     * is the position in the current group, 1 at the key frame.
     */
    private int mFrameType = 0;
    private int mGopIndex = 0;
    private int mFrameIndex = 0;

    /**
     * Bitrate in the units the caller gives; it is multiplied by 1024 before reaching MediaCodec.
     */
    private int   mBitRate = 0;
    private int   mFPS = 0;

    private boolean fFirstIKeyFrame = false;

    public TXHWVideoEncoder()
    {
        // mInfo must be set first, because getSupportColorFomat returns 0 when it is null.
        mInfo = getEndoderInfo(mMimeType);
        mColorFormat = getSupportColorFomat();
    }

    // H.264 Advanced Video
    private synchronized int initEncoder(int width, int height, int fps, int bitRate, int gop)
    {
        // Returns 0 on success or when an encoder already exists, and -1 if creating or starting
        // it throws.
        int res = 0;
        if (null == mEncoder)
        {
            try
            {
                mFrameType = 0;
                mGopIndex = 0;
                mFrameIndex = 0;

                mBitRate = bitRate;
                mFPS = fps;
                mEncoder = MediaCodec.createEncoderByType(mMimeType);

                // Sizes are rounded up to a multiple of 16: a height of 360 gives (375 / 16) * 16
                // = 368, while 720 stays 720.
                mFormat = MediaFormat.createVideoFormat(mMimeType, (width + 15) / 16 * 16, (height + 15) / 16 * 16);
                // For example 800 becomes 819200 bits per second.
                mFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate * 1024);
                mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFPS);
                mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
                Log.e("jdoe", ""+ gop/mFPS);
                // MediaFormat takes the key frame interval in seconds, so gop in frames is divided
                // by fps with integer division: 30 at 15 fps gives 2, and 20 at 15 fps gives 1.
                mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, gop/mFPS);
                // Variable bitrate mode is set only on API levels above 21.
                if (Build.VERSION.SDK_INT > 21)
                {
                    mFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                }

                mEncoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mEncoder.start();
            }
            catch (Exception e)
            {
                TXLog.e(TAG, "initEncoder Exception: " + e.toString());
                // Leaving mEncoder null lets a later call pass the null check and try again.
                mEncoder = null;
                e.printStackTrace();
                res = -1;
            }
        }

        return res;
    }

    public synchronized void stop()
    {
        try
        {
            // If stop or release throws, the error is only logged and mEncoder keeps its old
            // value.
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        catch (Exception e)
        {
            TXLog.e(TAG, "Stop HD264Encoder error" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * ts is taken as milliseconds and multiplied by 1000 for the codec's microsecond timestamps.
     */
    public synchronized void encode(byte[] input, int ts)
    {
        try
        {
            ByteBuffer[] inputBuffers = mEncoder.getInputBuffers();
            ByteBuffer[] outputBuffers = mEncoder.getOutputBuffers();
            // A timeout of -1 blocks until an input buffer is free.
            int inputBufferIndex = mEncoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0)
            {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                // put throws when input is larger than the codec buffer; the catch below then
                // drops the frame.
                inputBuffer.put(input);
                mEncoder.queueInputBuffer(inputBufferIndex, 0, input.length, ts * 1000L, 0);
            }
            else
            {
                Log.e(TAG, "dequeueInputBuffer failed");
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Output that is not ready within TIMEOUT_US is collected by the drain loop of a later
            // call.
            int encoderStatus = mEncoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);

            if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                // Should happen before receiving buffers, and should only happen once
                mFormat = mEncoder.getOutputFormat();
                if (mFormat != null)
                {
                    Log.d(TAG, "New format " + mFormat);
                }
            }
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
            {
                Log.e(TAG, "MediaCodec INFO_OUTPUT_BUFFERS_CHANGED");
            }

            // Every status code other than a buffer index is negative, so the loop stops on
            // try-again, format change or buffers change.
            while (0 <= encoderStatus)
            {
                ByteBuffer encodedData = outputBuffers[encoderStatus];
                // bufferInfo.size bytes are read from the buffer's current position.
                byte[] outData = new byte[bufferInfo.size];
                encodedData.get(outData);
                // The data is copied out, so the buffer goes back to the codec before anything
                // below can fail.
                mEncoder.releaseOutputBuffer(encoderStatus, false);

                mFrameType = 1;
                mFrameIndex += 1;

                //cache pps sps
                if (outData[0] == 0 && outData[1] == 0 && outData[2] == 0 && outData[3] == 1 && (outData[4] & 0xf) == 7)
                {
                    // The header test looks for a 00 00 00 01 start code and a low nibble of 7 in
                    // the next byte. Such a unit is cached and then still sent below with frame
                    // type 1.
                    if (mSpsPps != null && mSpsPps.length == outData.length)
                    {
                        System.arraycopy(outData, 0, mSpsPps, 0, outData.length);
                    }
                    else
                    {
                        mSpsPps = new byte[outData.length];
                        System.arraycopy(outData, 0, mSpsPps, 0, outData.length);
                    }

                    Log.d(TAG, "sps check");
                }
                else if (outData[0] == 0 && outData[1] == 0 && outData[2] == 0 && outData[3] == 1 && (outData[4] & 0xf) == 5)//if is iframe,push pps sps before
                {
                    // A low nibble of 5 marks a key frame: with a 20-byte cached unit and a
                    // 5000-byte frame, a 5020-byte array is sent with type 0.
                    mFrameType = 0;
                    mGopIndex += 1;
                    mFrameIndex = 1;

                    byte[] keyframe = new byte[mSpsPps.length + outData.length];
                    System.arraycopy(mSpsPps, 0, keyframe, 0, mSpsPps.length);
                    System.arraycopy(outData, 0, keyframe, mSpsPps.length, outData.length);

                    outData = keyframe;
                }

                // bufferInfo is overwritten here, which is harmless because outData already holds
                // its own copy.
                encoderStatus = mEncoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);

                // Every frame drained in one call is sent with the same ts.
                TXRtmpApi.sendVideoWithH264Data(outData, mFrameType, mGopIndex, mFrameIndex, ts);
            }
        }//end try
        catch (Throwable t)
        {
            // Any Throwable, including a failed dequeue or copy, is printed and the rest of this
            // frame's output is left for later calls.
            t.printStackTrace();
        }
    }

    /**
     * Returns whichever of 19 or 21 appears first in the codec's list, or 0 if neither appears or
     * no encoder was found.
     */
    public int getSupportColorFomat()
    {
        int ret = 0;
        if (mInfo != null)
        {
            MediaCodecInfo.CodecCapabilities caps = mInfo.getCapabilitiesForType(mMimeType);
            int[] fms = caps.colorFormats;
            Log.d(TAG, "Supportted color format:");
            for (int i = 0; i < fms.length; i++)
            {
                Log.d(TAG, ">>>> " + fms[i]);
            }
            for (int i = 0; i < fms.length; i++)
            {
                if (fms[i] == HWColorFormat_YUV420Planar)
                {
                    ret = fms[i];
                    break;
                }
                else if (fms[i] == HWColorFormat_YUV420SemiPlanar)
                {
                    ret = fms[i];
                    break;
                }
            }

            return ret;
        }
        return ret;
    }

    /**
     * Returns -1 when a bitrate or key frame request needs API 19 and the device is older, the
     * stored value for the getters, and 0 otherwise, including unknown ids.
     */
    public int callMethod(int dwMethod, int lpValue)
    {
        int ret = 0;
        switch (dwMethod)
        {
            case def_Method_SetFps: {
                break;
            }
            case def_Method_SetBitrate: {
                if (Build.VERSION.SDK_INT >= 19)
                {
                    Bundle params = new Bundle();
                    mBitRate = lpValue;
                    // Uses the same ×1024 scaling as initEncoder, so the value matches the units
                    // of the bitrate passed there.
                    params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, mBitRate * 1024);
                    mEncoder.setParameters(params);
                    Log.d(TAG, "set BitRate to " + mBitRate + "kbps");
                }
                else
                {
                    Log.e(TAG, "set BitRate failed, because current ANDROID API is less than 19");
                    ret = -1;
                }

                break;
            }
            case def_Method_SetFrameType: {
                // Only 0 requests a key frame; any other value does nothing.
                if (lpValue == 0)
                {
                    Log.d(TAG, "request KeyFrame");

                    if (Build.VERSION.SDK_INT >= 19)
                    {
                        Bundle params = new Bundle();
                        // The codec then emits a sync frame soon, and encode gives it the cached
                        // SPS prefix like any other key frame.
                        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                        mEncoder.setParameters(params);
                    }
                    else
                    {
                        Log.e(TAG, "request KeyFrame failed, because current ANDROID API is less than 19");
                        ret = -1;
                    }
                }
                break;
            }
            case def_Method_SetImageFormat: {
                break;
            }
            case def_Method_SetIGop: {
                break;
            }
            case def_Method_GetEncFps: {
                // Both getters return the configured values, not measured ones.
                ret = mFPS;
                break;
            }
            case def_Method_GetEncBitrate: {
                ret = mBitRate;
                break;
            }
        }

        return ret;
    }

    public static MediaCodecInfo.CodecCapabilities getCodecCapabilities(MediaCodecInfo info, String mime)
    {
        return info.getCapabilitiesForType(mime);
    }


    /**
     * Returns the first encoder, in MediaCodecList order, that passes the name filter and lists
     * mime, or null if there is none.
     */
    public static MediaCodecInfo getEndoderInfo(String mime)
    {
        MediaCodecInfo ret = null;
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++)
        {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            // Skips decoders and any codec whose name contains ".sw.", ".SW." or google in one of
            // three casings.
            if (!info.isEncoder() || info.getName().contains(".sw.") || info.getName().contains(".SW.") || info.getName().contains("google") || info.getName().contains("Google") || info.getName().contains("GOOGLE"))
            {
                continue;
            }

            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++)
            {
                if (types[j].equalsIgnoreCase(mime))
                {
                    ret = info;
                    break;
                }
            }

            // The first match ends the search, so later codecs are never checked.
            if (ret != null) return ret;
        }

        return ret;
    }
}
