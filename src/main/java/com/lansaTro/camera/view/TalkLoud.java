/*
 * Plays audio frames queued on a DeviceInfo through an AudioTrack and, separately, encodes listen
 * frames into an AAC track of an MP4 file. startPlay builds an 8 kHz mono 16-bit streaming track
 * on first use, starts it and launches a Loudthread that drains device.audio with a self-adjusting
 * sleep between writes. init starts a thread that pulls frames from device.frame_audio_tolisten,
 * feeds a MediaCodec encoder and writes its output to a MediaMuxer until StopRecordOfAudio clears
 * recording. The lock serializes play, write and stop/release on the shared track, and stopPlay
 * clears playloud to end the drain loop.
 */
package com.lansaTro.camera.view;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TalkLoud {

	public boolean isrecord = false;
	public boolean recording = false; //表示当前是否正在录音
	/**
	 * Sample rate of the AAC encoder; it also turns the running input byte count into presentation
	 * time.
	 */
	private final int SAMPLING_RATE = 8000;   //取样频率
	private MediaMuxer muxer;

	private AudioTrack mAudioTrack;
	public boolean playloud = false;
	private DeviceInfo device;
	/**
	 * Guards mAudioTrack so play, write and stop/release do not run on it at the same time.
	 */
	private Lock lock;
	byte[] framestream;
	public String TAG = "TalkLoud";

	public TalkLoud(DeviceInfo device) {
		super();
		this.device = device;
		this.lock = new ReentrantLock();
	}

	/**
	 * 开始播放
	 */
	public void startPlay() {
		try {
			// The track is built once and reused by later startPlay calls until stopPlay releases
			// and nulls it.
			if (mAudioTrack == null) {
				int frequency = 8000;
				int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
				int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

				int maxjitter = 0;
				maxjitter = AudioTrack.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfiguration, audioEncoding,
						 maxjitter, AudioTrack.MODE_STREAM);
						// "MODE_STREAM" 随时添加音频编号

			}
			lock.lock();
			// 开始播放
			mAudioTrack.play();
			lock.unlock();
			// Each call starts a new drain thread, which runs until playloud is cleared.
			new Thread(new Loudthread()).start();
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.toString());
			for (int i = 0; i < e.getStackTrace().length; i++) {
				Utils.log(4, TAG, " " + e.getStackTrace()[i]);
			}
			e.printStackTrace();
		}

	}

	private class Loudthread implements Runnable {
		public void run() {

			long intotime = 0;
			Utils.log(1, TAG, "Loudthread into");
			playloud = true;

			byte[] rtpAudio = null;

			long num1 = 0;
			int cachelen = 25; //缓存帧数
			long sleep = 20;
			// Frames queued before playback starts are dropped.
			device.audio.clear();
			int timezoom = 200;
			long outtime = 0;
			while (playloud) {
				// Playback begins only once more than 25 frames are queued; until then this loop
				// keeps re-checking the queue size.
				if (device.audio.size() > cachelen) {
					num1 = 0;
					intotime = 0;
					// Once started, one frame is written per sleep interval until the queue is
					// empty, then buffering restarts at the outer check.
					while (device.audio.size() > 0 && playloud) { //有缓存，还能正常播放
						if (!device.audio.isEmpty()) {
							rtpAudio = device.audio.poll();
							if (rtpAudio != null) {
								writePlay(rtpAudio);
								num1++;

							}
						}
						Utils.log(1, TAG, "音频播放" + device.audio.size());

						try {
							Thread.sleep(sleep);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Every 200 frames, the interval is recomputed from how long those frames
						// took against a nominal 20 ms each, then shortened when the queue is
						// large.
						if (num1 == timezoom) {
							outtime = intotime;
							intotime = Calendar.getInstance().getTimeInMillis();

							// Example: if the last 200 frames took 4400 ms, sleep = 20 - (4400 -
							// 4000) / 200 = 18; the first checkpoint after entering the drain has
							// outtime 0 and uses 20.
							int size = device.audio.size();
							//按实际播放耗时与缓存量调整间隔
							if (outtime > 0)
								sleep = 20 - (intotime - outtime - 20 * timezoom) / timezoom;
							else
								sleep = 20;
							// With 60 frames queued both checks apply: 18 - 60/25 + 1 = 17, then
							// 17 - 2 + 1 = 16; zero or less becomes 10 ms, and 300 or more queued
							// frames are discarded.
							if (size > cachelen)
								sleep = sleep - size / cachelen + 1;
							if (size > 50)
								sleep = sleep - size / cachelen + 1;
							if (sleep <= 0)
								sleep = 10;
							//缓存太大时清空缓存
							if (size >= 300)
								device.audio.clear();
							num1 = 0;
							Utils.log(1, TAG, "时间：" + Calendar.getInstance().getTimeInMillis() + "--sleep:"
									+ sleep + "--size:" + device.audio.size());
						}

					}
				}

			}
			Utils.log(1, TAG, "Loudthread out");
		}
	}

	private Runnable AudioCodeAndMuxerRunnableOfRecord = new Runnable() {

		@SuppressLint({ "InlinedApi", "NewApi" })
		@Override
		public void run() {

			long numRendered = 0;
			final int TIMEOUT_USEC = 5000;
			MediaCodec mAudioCodec = null;

			try {
				// The file is named by the current time in the record directory; an existing file
				// of that name is deleted first.
				String filePath = Manager.Path_record_video+File.separator +Utils.getCurrentTime(0)+".mp4";
				File outFile = new File(filePath);
				if (outFile.exists()) {
					outFile.delete();
				}
				muxer = new MediaMuxer(outFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			

				recording = true;
				isrecord = true;

				// Requests AAC-LC at 8 kHz mono and 64 kbit/s, with input buffers of up to 16384
				// bytes.
				MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLING_RATE, 1);
				audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
				audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
				audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

				mAudioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
				mAudioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

				mAudioCodec.start();

				// Uses the buffer-array API, so the output array is refreshed on
				// INFO_OUTPUT_BUFFERS_CHANGED below.
				ByteBuffer[] audioInputBuffers = mAudioCodec.getInputBuffers();
				ByteBuffer[] audioOutputBuffers = mAudioCodec.getOutputBuffers();

				MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

				int nextI = 0, audioTrackIndex = 0;
				int byte_read = 0;
				byte[] buffer = new byte[8000];
				while (recording) {
					// feed the input queue with new data
					boolean inputEOS = false;
					nextI = 0;

					// Queues one listen frame per free input buffer until no buffer frees within 5
					// ms or the listen queue is empty.
					while (nextI != -1 && !inputEOS) {
						nextI = mAudioCodec.dequeueInputBuffer(TIMEOUT_USEC);

						if (nextI >= 0) {
							ByteBuffer buffer1 = audioInputBuffers[nextI];
							buffer1.clear();

							DeviceInfo.Frame audio = device.frame_audio_tolisten.poll();
							int readBytes = 0;

							if (audio != null) {
								buffer = audio.getFrameBuffer();

								readBytes = buffer.length;
							}

							Log.e("bytesRead", "Readed " + readBytes);
							// An empty listen queue hands the buffer back empty. That
							// ends this feed pass, and the outer loop starts the next one.
							if (readBytes <= 0) {
								inputEOS = true;
								// The empty buffer carries no end-of-stream flag, so the encoder
								// keeps accepting input.
								mAudioCodec.queueInputBuffer(nextI, 0, 0, numRendered, 0);
							} else {
								byte_read += readBytes;
								buffer1.put(buffer, 0, readBytes);
								mAudioCodec.queueInputBuffer(nextI, 0, readBytes, numRendered, 0);
								// Microseconds of 16-bit samples queued so far, set after
								// queueing, so each frame carries its start time; after 320 bytes,
								// 160 samples / 8000 Hz = 20000 µs.
								numRendered = (1000000L * (long) (byte_read / 2)) / (long) SAMPLING_RATE;

							}
						}

					}

					// Output from Audio
					nextI = 0;
					while (nextI != -1) {
						nextI = mAudioCodec.dequeueOutputBuffer(audioBufferInfo, TIMEOUT_USEC);

						if (nextI >= 0) {

							ByteBuffer buffer1 = audioOutputBuffers[nextI];
							buffer1.position(audioBufferInfo.offset);
							buffer1.limit(audioBufferInfo.offset + audioBufferInfo.size);

							// Non-empty codec-config buffers are released unwritten; the muxer
							// gets that data through the format added below.
							if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
									&& audioBufferInfo.size != 0) {
								mAudioCodec.releaseOutputBuffer(nextI, false);

							} else {
								// 写入 muxer
								muxer.writeSampleData(audioTrackIndex, audioOutputBuffers[nextI], audioBufferInfo);
								mAudioCodec.releaseOutputBuffer(nextI, false);
							}

						} else if (nextI == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

							MediaFormat format = mAudioCodec.getOutputFormat();
							Log.v("LOGTAG", "Output format changed - " + format);
							// The track is added and the muxer started when the encoder first
							// reports its format, which must come before any sample is written.
							audioTrackIndex = muxer.addTrack(format);
							Utils.log(1, "aaaa", "111111111111111111111111");
							muxer.start();
						} else if (nextI == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
							Log.e("LOGTAG", "Output buffers changed during encode!");
							audioOutputBuffers = mAudioCodec.getOutputBuffers();
						} else if (nextI == MediaCodec.INFO_TRY_AGAIN_LATER) {
							// NO OUTPUT AVAILABLE, CONTINUE
						} else {
							Log.e("LOGTAG", "Unknown return code from dequeueOutputBuffer - " + nextI);
						}
					}
				}

				// Reached only after recording is cleared; on IOException only the codec is
				// released, in finally.
				muxer.stop();
				muxer.release();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (mAudioCodec != null) {
					mAudioCodec.release();
				}
			}
		}
	};

	/**
	 * The encode loop notices this only after its current feed and drain pass.
	 */
	public void StopRecordOfAudio() {
		isrecord = false;
		recording = false;
	}

	/**
	 * 停止播放，由于书写过程是写入Track->播放，因此也需要调用
	 */
	public void stopPlay() {
		// Cleared before the track is released so Loudthread leaves its loops.
		playloud = false;
		if (mAudioTrack != null) {

			lock.lock();
			mAudioTrack.stop();// 停止播放
			mAudioTrack.release();// 释放底层资源。
			// With the track null, writePlay skips writing until startPlay builds a new one.
			mAudioTrack = null;
			lock.unlock();
		}
	}

	/**
	 * 数据写入AudioTrack
	 */
	public void writePlay(byte[] talkloud) {
		// Called by Loudthread for each dequeued frame; the whole array is written to the
		// streaming track.
		if (mAudioTrack != null) {
			lock.lock();
			mAudioTrack.write(talkloud, 0, talkloud.length);
			lock.unlock();
		}
	}

	
	public void init() throws IOException
	{
		// Each call starts a new encoder thread with a new output file.
		new Thread( AudioCodeAndMuxerRunnableOfRecord ).start();
	}

	/**
	 * Writes one frame to the track, checking for null while holding the lock.
	 */
	private class Mythread implements Runnable {

		byte[] talkloud;

		public Mythread(byte[] talkloud) {
			this.talkloud = talkloud;
		}

		@Override
		public void run() {
			lock.lock();
			if (mAudioTrack != null) {
				mAudioTrack.write(talkloud, 0, talkloud.length);
			}
			lock.unlock();
		}
	}

}
