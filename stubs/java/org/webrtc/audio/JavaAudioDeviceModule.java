// Stand-in for Google WebRTC's org.webrtc.audio.JavaAudioDeviceModule: records silence (48 kHz mono 16-bit, 5 ms blocks: they fit the 512-byte buffers of Robolectric's codec).
package org.webrtc.audio;

import android.content.Context;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JavaAudioDeviceModule {
    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class AudioSamples {
        private final int channelCount, sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getChannelCount() { return channelCount; }
        public int getSampleRate() { return sampleRate; }
        public byte[] getData() { return data; }
    }

    public static class Builder {
        private SamplesReadyCallback samplesReadyCallback;

        Builder(Context context) {}

        public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
            samplesReadyCallback = callback;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() { return new JavaAudioDeviceModule(samplesReadyCallback); }
    }

    private ScheduledExecutorService recordThread;

    private JavaAudioDeviceModule(SamplesReadyCallback callback) {
        if (callback == null) return;
        recordThread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "AudioRecordJavaThread");
            t.setDaemon(true);
            return t;
        });
        // Runs from creation until release, unlike WebRTC, which records only while call audio
        // runs; 480 bytes = 5 ms at 48 kHz.
        recordThread.scheduleAtFixedRate(
                () -> callback.onWebRtcAudioRecordSamplesReady(new AudioSamples(2, 1, 48000, new byte[480])), 5, 5, TimeUnit.MILLISECONDS);
    }

    public static Builder builder(Context context) { return new Builder(context); }

    public void setMicrophoneMute(boolean mute) {}

    public void setSpeakerMute(boolean mute) {}

    public void release() {
        if (recordThread != null) recordThread.shutdownNow();
    }
}
