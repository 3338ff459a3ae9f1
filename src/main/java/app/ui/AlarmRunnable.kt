/*
 * Runs one of three alarm steps on an AlarmActivity, chosen by scene. Scene 0 saves the alarm
 * stream volume and raises it to the maximum. It then sets activity.playing, keeps the screen on
 * and starts a top-priority thread that runs scene 1. Scene 1 synthesizes a sweeping tone into a
 * streaming AudioTrack for as long as activity.playing stays true, exposing the track through
 * activity.track meanwhile. Any other scene, which scene 1 posts to activity.handler on failure,
 * only calls updateUi.
 */
package app.ui

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.view.WindowManager
import app.valnolio.AlarmActivity
import kotlin.math.sin

class AlarmRunnable(
    val activity: AlarmActivity,
    val scene: Int,
) : Runnable {
    override fun run() {
        when (scene) {
            0 -> {
                val activity = this.activity
                // The guard keeps a repeated scene 0 from starting a second audio thread while one
                // is already playing.
                if (!activity.playing) {
                    val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    try {
                        // savedVolume holds the level from before the raise; if reading or setting
                        // the volume throws, it is set to -1 instead.
                        activity.savedVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM)
                        audio.setStreamVolume(
                            AudioManager.STREAM_ALARM,
                            audio.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                            0,
                        )
                    } catch (e: Exception) {
                        activity.savedVolume = -1
                    }

                    // playing must be true before the thread starts, because scene 1 loops only
                    // while it stays true and would exit at once otherwise.
                    activity.playing = true
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    // Scene 1 blocks in its write loop, so it gets its own thread instead of
                    // running on the caller's.
                    Thread(AlarmRunnable(activity, /* scene = */ 1)).apply {
                        priority = Thread.MAX_PRIORITY
                    }.start()
                    activity.updateUi()
                }
            }
            1 -> {
                val activity = this.activity
                // At 22,050 samples per second, one second of mono 16-bit audio is 44,100 bytes.
                val sampleRate = 22_050
                val minBuffer = AudioTrack.getMinBufferSize(
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                )

                val buffer = try {
                    // The track buffer is at least 4,410 samples (sampleRate / 5, or 0.2 s),
                    // doubled to bytes because each 16-bit sample takes two bytes: 8,820 bytes
                    // unless getMinBufferSize asks for more.
                    AudioTrack(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build(),
                        AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build(),
                        Math.max(minBuffer, sampleRate / 5) * 2,
                        AudioTrack.MODE_STREAM,
                        AudioManager.AUDIO_SESSION_ID_GENERATE,
                    )
                } catch (e: Exception) {
                    // If the track cannot be built, playing is cleared and the UI refresh is
                    // posted to activity.handler, so updateUi runs on that handler's thread rather
                    // than this one.
                    activity.playing = false
                    activity.handler.post(AlarmRunnable(activity, /* scene = */ 2))
                    return
                }

                activity.track = buffer
                // 50 ms of samples per write
                val blockSize = sampleRate / 20
                val pcm = ShortArray(blockSize)
                var phase = 0.0
                var elapsed = 0.0

                try {
                    buffer.play()
                    while (activity.playing) {
                        for (i in 0 until blockSize) {
                            // Pitch sweeps from 1000 to 3000 Hz four times per second
                            phase += (4.0 * elapsed % 1.0 * 2000.0 + 1000.0) * (2.0 * Math.PI) / sampleRate
                            // The largest step, at 3,000 Hz, is about 0.855 rad, so a single
                            // subtraction always brings phase back under 2π.
                            if (phase > 2.0 * Math.PI) phase -= 2.0 * Math.PI
                            // For example, tone 0.5 gives 32000 × (0.45 + 0.275) = 23,200; at ±1
                            // the sample reaches ±32,000, still inside the Short range.
                            val tone = sin(phase)
                            // Blend of square and sine wave
                            pcm[i] = (32000 * ((if (tone >= 0.0) 1.0 else -1.0) * 0.45 + tone * 0.55)).toInt().toShort()
                            // elapsed grows by 1/22,050 s per sample; 4 × elapsed mod 1 restarts
                            // every 0.25 s, so at elapsed 0.1 the pitch is 0.4 × 2000 + 1000 =
                            // 1,800 Hz.
                            elapsed += 1.0 / sampleRate
                        }

                        // In stream mode a blocking write waits for room in the buffer, which
                        // paces this loop to the playback rate.
                        buffer.write(pcm, 0, blockSize)
                    }
                } catch (e: Exception) {
                    // As when the track cannot be made: clear the flag and refresh the UI.
                    activity.playing = false
                    activity.handler.post(AlarmRunnable(activity, /* scene = */ 2))
                } finally {
                    // The finally block runs after both a normal stop and an error, and clears
                    // activity.track before the track is stopped and released.
                    activity.track = null
                    try {
                        // stop can throw on a track in a bad state; that is ignored so release
                        // still runs.
                        buffer.stop()
                    } catch (e: Exception) {
                    }
                    buffer.release()
                }
            }
            else -> activity.updateUi()
        }
    }
}
