/*
 * Runs one loop per device stream. Each pass takes a frame from the device's shared queue, starts
 * a MediaCodec decoder on the current surface once a frame can begin decoding, feeds the frame in,
 * and renders every ready output buffer. Frames of the other play type are dropped; a frame that
 * finds no free input buffer is kept and tried again on the next pass. startPlay and stopPlay only
 * switch the TalkLoud sound. startRecord arms a path that record turns into a MediaMuxer at the
 * next key frame, with lock keeping the public record calls apart from a sample being written.
 * setThreadLive(false) ends the loop, which then releases the decoder, the recording and the
 * sound.
 */
package com.lansaTro.camera.view;

import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.view.Surface;

import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.RecordConfigration;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 播放线程: decodes one device's H.264 frames from DeviceInfo.frame_all onto a Surface, plays its
 * sound through TalkLoud and writes the video to an MP4 while recording.
 * type is Commond.PLAY_TYPE_LIVE (frames of cmd 2180) or PLAY_TYPE_REC (frames of cmd 2892).
 * Messages sent to the handler: 4 when a recording cannot be written, -10 when the decoder failed
 * (the screen then hands over its surface again with setSurface), and in replay 65535 with the
 * position header as a String in obj.
 */
public class PlayThread extends Thread {
	private static final String MIME = "video/avc";
	private static final int WAIT_MS = 20;// 队列为空时的等待时间
	private static final int STACK = -10;
	private static final int RECORD_FAIL = 4;

	/**
	 * Set the first time a decoded frame is rendered; nothing in this class clears it.
	 */
	public volatile boolean bsend = false;// 已有画面输出
	public volatile boolean pause = false;// 回放暂停
	/**
	 * Condition of the run loop; volatile so that a write from another thread is seen.
	 */
	private volatile boolean live = true;
	/**
	 * Handed over by setSurface and taken and cleared by run at the top of its next pass.
	 */
	private volatile Surface newSurface = null;
	private Surface surface;
	private DeviceInfo device;
	private int type;
	private Handler handler;
	private boolean skipOld;
	private TalkLoud loud;
	/**
	 * Keeps TalkLoud from being started twice, while stopPlay always stops it.
	 */
	private boolean playing = false;
	private MediaCodec codec = null;
	/**
	 * Size from RecordConfigration that the decoder was built for; a VIDEO_FIRST frame with a
	 * different size rebuilds the decoder.
	 */
	private int codecWidth, codecHeight;
	private MediaCodec.BufferInfo outInfo = new MediaCodec.BufferInfo();
	private final Object lock = new Object();
	/**
	 * Set by startRecord and cleared by stopRecord or a failed write. A path with a null muxer
	 * means the recording is waiting for a key frame.
	 */
	private String recordPath = null;
	private MediaMuxer muxer = null;
	private int track;
	/**
	 * recordStartUs is the stream time of the first written sample; lastUs is the file time last
	 * written, -1 before any.
	 */
	private long recordStartUs, lastUs;
	private String TAG = "PlayThread";

	public PlayThread(Surface surface, DeviceInfo device, int type, Handler handler) {
		this(surface, device, type, handler, true);
	}

	/**
	 * skipOld false takes the queue as it is, for a queue that DeviceInfo.addIframe has just
	 * primed; true first drops the frames queued before the newest flags-129 frame.
	 */
	public PlayThread(Surface surface, DeviceInfo device, int type, Handler handler, boolean skipOld) {
		this.surface = surface;
		this.device = device;
		this.type = type;
		this.handler = handler;
		this.skipOld = skipOld;
		this.loud = new TalkLoud(device);
	}

	public void setThreadLive(boolean live) {
		this.live = live;
	}

	public void setSurface(Surface surface) {
		newSurface = surface;
	}

	public void startPlay() {
		synchronized (lock) {
			if (!playing) {
				playing = true;
				loud.startPlay();
			}
		}
	}

	public void stopPlay() {
		synchronized (lock) {
			playing = false;
			loud.stopPlay();
		}
	}

	/** Records from the next key frame into Manager.Path_record_video/name.mp4. */
	public void startRecord(String name) {
		synchronized (lock) {
			// While a recording is armed or open, a second call is ignored, so the first name is
			// kept.
			if (recordPath == null && muxer == null)
				recordPath = Manager.Path_record_video + File.separator + name + ".mp4";
		}
	}

	public void stopRecord() {
		synchronized (lock) {
			recordPath = null;
			if (muxer != null) {
				// stop can throw and release must still run, so the error is only logged.
				try {
					muxer.stop();
				} catch (Exception e) {
					Utils.log(4, TAG, "muxer.stop " + e);
				}
				muxer.release();
				muxer = null;
				Utils.log(1, TAG, "stopRecord");
			}
		}
	}

	@Override
	public void run() {
		Utils.log(1, TAG, "run into type:" + type);
		// Runs before the loop so decoding begins near the newest VIDEO_FIRST frame instead of
		// working through old queued frames.
		if (skipOld)
			skipOld();
		DeviceInfo.Frame f = null;
		byte[] last = null;
		while (live) {
			try {
				if (newSurface != null) {
					// The decoder is rebuilt on the new surface at the next key frame.
					surface = newSurface;
					newSurface = null;
					releaseCodec();
				}
				// Replay position headers are forwarded only while not paused.
				if (type == Commond.PLAY_TYPE_REC && !pause)
					postHeads();
				// f is still set when queue found no input buffer, so the same frame is fed again
				// before a new one is taken.
				if (f == null)
					f = take();
				if (f != null && f.getFrame_type() != type)
					f = null;
				// decode returning false means no decoder can start on this frame yet, so it is
				// discarded and the next one is taken.
				if (f != null && !decode(f)) {
					f = null;
				} else if (f != null && queue(f)) {
					// A flags-129 frame comes three times with one buffer; it is written once.
					if (f.getFrameBuffer() != last)
						record(f);
					last = f.getFrameBuffer();
					f = null;
				}
				// Output is drained on every pass, even one that fed no frame.
				if (codec != null)
					render();
			} catch (Exception e) {
				Utils.log(4, TAG, "decode " + e);
				releaseCodec();
				f = null;
				handler.sendEmptyMessage(STACK);
			}
		}
		// Decoder first, then any open recording, then the sound.
		releaseCodec();
		stopRecord();
		stopPlay();
		Utils.log(1, TAG, "run out");
	}

	/** Drops what was queued before the newest flags-129 frame, or all of it when there is none. */
	private void skipOld() {
		ConcurrentLinkedQueue<DeviceInfo.Frame> q = device.frame_all;
		int n = 0, skip = -1;
		// Counts the queue once; frames added during the count sit after the counted ones and are
		// never polled here.
		for (DeviceInfo.Frame f : q) {
			if (f.getFrameHeader().flags == Commond.VIDEO_FIRST)
				skip = n;
			n++;
		}
		// For example, with VIDEO_FIRST frames at positions 2 and 7 of 10, skip is 7 and positions
		// 7..9 remain. With none, all n counted frames go.
		if (skip < 0)
			skip = n;
		for (int i = 0; i < skip; i++)
			q.poll();
		Utils.log(1, TAG, "skipOld " + skip + "/" + n);
	}

	/** Next frame, or null after a short wait. The field is read each time: addIframe swaps it. */
	private DeviceInfo.Frame take() throws InterruptedException {
		ConcurrentLinkedQueue<DeviceInfo.Frame> q = device.frame_all;
		// wait needs the queue's monitor. It returns after at most WAIT_MS, or sooner on a notify
		// on this queue. While paused nothing is taken, so replay frames stay queued.
		synchronized (q) {
			DeviceInfo.Frame f = pause ? null : q.poll();
			if (f == null)
				q.wait(WAIT_MS);
			return f;
		}
	}

	/** Replay position headers (callBack 65535) go to the screen as what 65535, obj String. */
	private void postHeads() {
		byte[] head;
		while ((head = device.frames_head.poll()) != null)
			handler.sendMessage(handler.obtainMessage(Commond.VIDEO_TRNS_HEAD, new String(head)));
	}

	/**
	 * Makes the decoder ready for f. A flags-129 frame (SPS, PPS, IDR) starts it, or restarts it
	 * when the picture size changed; a key frame also starts it once SPS and PPS are known.
	 * Returns false when f cannot be decoded yet.
	 */
	private boolean decode(DeviceInfo.Frame f) throws Exception {
		int flags = f.getFrameHeader().flags;
		RecordConfigration rc = device.recordConfigration;
		if (flags == Commond.VIDEO_FIRST) {
			// Every VIDEO_FIRST frame refreshes the stored SPS, PPS and size before the size is
			// compared with the running decoder.
			rc.getRecordConfigration(f.getFrameBuffer());
			if (codec != null && (rc.width != codecWidth || rc.height != codecHeight))
				releaseCodec();
		}
		if (codec != null)
			return true;
		// Without a decoder, only a VIDEO_FIRST frame starts one, or a frame whose flags equal
		// FRAME_SYNC once an SPS is stored.
		if (flags != Commond.VIDEO_FIRST && (flags != Commond.FRAME_SYNC || rc.sps_h_len == 0))
			return false;
		int width = rc.width, height = rc.height;
		// An unknown size falls back to the rect for the device's image type, then to HD_WIDTH ×
		// HD_HEIGHT.
		if (width <= 0 || height <= 0) {
			Rect r = Commond.GET_PIC_RECT(type == Commond.PLAY_TYPE_REC ? device.getImageRecType() : device.getImageLiveType());
			width = r.width() > 0 ? r.width() : Commond.HD_WIDTH;
			height = r.height() > 0 ? r.height() : Commond.HD_HEIGHT;
		}
		MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
		// csd-0 and csd-1 are set only when both SPS and PPS are known; otherwise the format
		// carries only the size.
		if (rc.sps_h_len > 0 && rc.pps_h_len > 0) {
			format.setByteBuffer("csd-0", ByteBuffer.wrap(Arrays.copyOf(rc.sps_h, rc.sps_h_len)));
			format.setByteBuffer("csd-1", ByteBuffer.wrap(Arrays.copyOf(rc.pps_h, rc.pps_h_len)));
		}
		codec = MediaCodec.createDecoderByType(MIME);
		codec.configure(format, surface, null, 0);
		codec.start();
		// Stores rc's size, not the fallback. A later VIDEO_FIRST frame that brings a real size
		// therefore differs and rebuilds the decoder.
		codecWidth = rc.width;
		codecHeight = rc.height;
		Utils.log(1, TAG, "decoder " + width + "x" + height);
		return true;
	}

	/** Feeds f to the decoder; false while no input buffer is free. */
	@SuppressWarnings("deprecation")
	private boolean queue(DeviceInfo.Frame f) {
		// Waits up to WAIT_MS milliseconds, given here in microseconds (20 000), for a free input
		// buffer.
		int i = codec.dequeueInputBuffer(WAIT_MS * 1000);
		if (i < 0)
			return false;
		byte[] buf = f.getFrameBuffer();
		ByteBuffer in = codec.getInputBuffers()[i];
		in.clear();
		// A frame larger than the buffer is queued empty with its time, so the slot goes back to
		// the decoder and run treats the frame as consumed.
		if (buf.length > in.capacity()) {
			Utils.log(4, TAG, "frame too big: " + buf.length);
			codec.queueInputBuffer(i, 0, 0, f.getFrameHeader().presentationTimeUs, 0);
			return true;
		}
		in.put(buf);
		codec.queueInputBuffer(i, 0, buf.length, f.getFrameHeader().presentationTimeUs, 0);
		return true;
	}

	private void render() {
		while (true) {
			// A timeout of 0 returns at once. Results such as a format change are negative but not
			// INFO_TRY_AGAIN_LATER, so the loop asks again; it ends only when no output is ready.
			int i = codec.dequeueOutputBuffer(outInfo, 0);
			if (i >= 0) {
				codec.releaseOutputBuffer(i, true);
				bsend = true;
			} else if (i == MediaCodec.INFO_TRY_AGAIN_LATER) {
				break;
			}
		}
	}

	private void releaseCodec() {
		if (codec != null) {
			try {
				codec.stop();
			} catch (Exception e) {
				Utils.log(4, TAG, "codec.stop " + e);
			}
			codec.release();
			codec = null;
		}
	}

	/**
	 * Writes f to the MP4 while recording. The file starts at a key frame, with SPS and PPS from
	 * the stream's RecordConfigration; samples leave out the start code (offset_p), and the SPS
	 * and PPS before a flags-129 frame's IDR (offset_i).
	 */
	private void record(DeviceInfo.Frame f) {
		synchronized (lock) {
			if (recordPath == null)
				return;
			RecordConfigration rc = device.recordConfigration;
			MediaCodec.BufferInfo info = f.getFrameHeader();
			boolean key = (info.flags & Commond.FRAME_SYNC) != 0;
			byte[] buf = f.getFrameBuffer();
			try {
				if (muxer == null) {
					// A file starts only at a key frame with both SPS and PPS known, so frames
					// before that are not written.
					if (!key || rc.sps_h_len == 0 || rc.pps_h_len == 0)
						return;
					new File(Manager.Path_record_video).mkdirs();
					muxer = new MediaMuxer(recordPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
					MediaFormat format = MediaFormat.createVideoFormat(MIME, rc.width, rc.height);
					format.setByteBuffer("csd-0", ByteBuffer.wrap(Arrays.copyOf(rc.sps_h, rc.sps_h_len)));
					format.setByteBuffer("csd-1", ByteBuffer.wrap(Arrays.copyOf(rc.pps_h, rc.pps_h_len)));
					track = muxer.addTrack(format);
					muxer.start();
					recordStartUs = info.presentationTimeUs;
					lastUs = -1;
					Utils.log(1, TAG, "startRecord " + recordPath);
				}
				// Times count from the first sample; a time that does not grow is one frame later.
				long us = info.presentationTimeUs - recordStartUs;
				// For example, at rec_fps 25 a repeated or earlier time becomes lastUs + 40 000
				// µs.
				if (us <= lastUs)
					us = lastUs + 1000000L / rc.rec_fps;
				lastUs = us;
				int offset = info.flags == Commond.VIDEO_FIRST ? rc.offset_i : rc.offset_p;
				MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
				sample.set(offset, buf.length - offset, us, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
				muxer.writeSampleData(track, ByteBuffer.wrap(buf), sample);
			} catch (Exception e) {
				Utils.log(4, TAG, "record " + e);
				if (muxer != null)
					muxer.release();
				muxer = null;
				recordPath = null;
				handler.sendEmptyMessage(RECORD_FAIL);
			}
		}
	}
}
