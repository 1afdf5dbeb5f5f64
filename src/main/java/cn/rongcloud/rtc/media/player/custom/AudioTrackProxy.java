/*
 * Extends AudioTrack so that PCM passing through it can be handed to registered listeners as well
 * as played. Listeners live in one static map keyed by name and shared by every instance.
 * write_with_pcm passes each buffer plus this track's rate, channel count and format to every
 * listener, then plays it only while the static playerAble flag is true. decoderPcmCallback does
 * the same fan-out for decoded PCM without playing anything.
 */
package cn.rongcloud.rtc.media.player.custom;

import android.media.AudioTrack;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioTrackProxy extends AudioTrack {

    public interface IPcmListener {
        //pcm 数据接口
        void onWrite(byte[] bytes, int offsetInBytes, int sizeInBytes, int sampleRateInHz, int channelCount, int audioFormat);
        void onDecoderPcm(byte[] pcm, int size, int sampleRateInHz, int channelCount, int audioFormat);
    }

    /**
     * Static, so a listener added once receives data from every proxy instance; the concurrent map
     * lets the write paths iterate without taking lockOb.
     */
    private static Map<String, IPcmListener> mPcmListeners = new ConcurrentHashMap<>();
    private static boolean playerAble = true;

    private static Object lockOb = new Object();
    public static void addListener(String name, IPcmListener listener) {
        synchronized (lockOb){
            Log.d("AudioTrackProxy","addListener lock");
            // A name already present is replaced, so each name keeps at most one listener.
            if (mPcmListeners.get(name) == null) {
                mPcmListeners.put(name, listener);
            } else {
                mPcmListeners.remove(name);
                mPcmListeners.put(name, listener);
            }
            Log.d("AudioTrackProxy","addListener unlock");

        }
    }

    /**
     * Static, so turning it off mutes write_with_pcm on every instance while listeners still
     * receive the data.
     */
    public static void setPlayerAble(boolean playable) {
        AudioTrackProxy.playerAble = playable;
    }

    public static void removeListener(String name){
        synchronized (lockOb){
            Log.d("AudioTrackProxy","removeListener lock");
            if(mPcmListeners.get(name) != null){
                mPcmListeners.remove(name);
            }
            Log.d("AudioTrackProxy","removeListener unlock");
        }
    }

    public AudioTrackProxy(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) throws IllegalArgumentException {
        super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
    }

    /**
     * Plain write bypasses the listeners and always plays; only write_with_pcm feeds them.
     */
    @Override
    public int write(byte[] audioData,int offsetInBytes,int sizeInBytes){
        return super.write(audioData,offsetInBytes,sizeInBytes);
    }

    public  int write_with_pcm(byte[] audioData,int offsetInBytes,int sizeInBytes){
        for(String key:mPcmListeners.keySet()){
            // A listener removed after its key was read yields null here, which is why it is
            // skipped.
            IPcmListener listener =  mPcmListeners.get(key);
            if(listener != null){
                int sampleRateInHz = getSampleRate();
                int channelCount = getChannelCount();
                int audioFormat = getAudioFormat();
                listener.onWrite(audioData,offsetInBytes,sizeInBytes,sampleRateInHz,channelCount,audioFormat);
            }
        }

        // 音频播放
        if(playerAble) {
            return super.write(audioData, offsetInBytes, sizeInBytes);
        }else{
            // Returning 0 reports that no bytes were played, although every listener has already
            // received the buffer.
            return 0;
        }
    }

    public  void decoderPcmCallback(byte[] pcm,int size){
        for(String key:mPcmListeners.keySet()) {
            IPcmListener listener = mPcmListeners.get(key);
            if (listener != null) {
                int sampleRateInHz = getSampleRate();
                int channelCount = getChannelCount();
                int audioFormat = getAudioFormat();
                listener.onDecoderPcm(pcm,size,sampleRateInHz, channelCount, audioFormat);
            }
        }
    }

}
