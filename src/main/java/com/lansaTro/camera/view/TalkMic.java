/*
 * Captures 8 kHz mono 16-bit microphone audio with AudioRecord and sends it frame by frame through
 * NetCore.NMTalkData for the connection held in index. startRecord creates the recorder on first
 * use, starts it and test-reads one frame; only if that read returns data and the state is
 * RECORDSTATE_RECORDING does it start run on a new thread. run reads and sends a frame about every
 * 20 ms, and the lock keeps those reads apart from stopRecord's release.
 */
package com.lansaTro.camera.view;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.io.FileOutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 录音类，使用AudioRecord实时采集音频并发送用于对讲
 */
public class TalkMic implements Runnable {

	private AudioRecord mAudioRecord = null;
	private boolean bStart = false;

	private boolean bThread = false;
	
	private int index;
	/**
	 * 320 bytes is 160 16-bit samples, 20 ms at 8000 Hz, matching the 20 ms sleep in run.
	 */
	private int framesize = 320;

	private byte[] audioData = new byte[framesize];
	FileOutputStream fos_Stream1;
	private int micDB = 1;

	String TAG = "TalkMic";
	
	public boolean inputframe = false;
	private Lock lock;
	
	public TalkMic(int index) {
		this.index = index;
		this.lock = new ReentrantLock();
	}

	/**
	 * 开始录音
	 */
	public Boolean startRecord() {
		
		Boolean start;
		try {

			// 1.源 2.指定采样频率,字节/s 3.设置录音的音频通道数
			// 4.设置录音的数据格式(可以自定义采集的音质),如16bit
			// 5.数据量的缓冲区大小(录音一次采集的数据量)必须大于读取的buffer,否则出错。读取的buffer会自动增大缓冲区
			// AudioRecord的实例接收到音频数据后保存到buffer字节数组中。

			if (mAudioRecord == null) {
				int frequency = 8000;
				int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
				int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

				int maxjitter = 0;
				maxjitter = AudioRecord.getMinBufferSize(frequency, channelConfiguration,
						audioEncoding);
				mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, frequency, channelConfiguration,
						audioEncoding, maxjitter);
			}

			mAudioRecord.startRecording();// 4.开始录音
			// The test read confirms the microphone delivers data; on failure the recorder is
			// released and nulled so the next call rebuilds it.
			int value = mAudioRecord.read(audioData, 0, framesize);
			Utils.log(1, TAG , "start() value = " + value);

			if (value <= 0)
			{
				mAudioRecord.release();
				mAudioRecord = null;
				start = false;
			} else {
				int isOk = mAudioRecord.getRecordingState();
				// 6.录音机状态是否初始化成功
				Utils.log(1, TAG, "start() isOk = " + isOk);
				if (isOk != AudioRecord.RECORDSTATE_RECORDING) {
					mAudioRecord.release();
					mAudioRecord = null;
					return false;
				}

				else {
					bThread = true;
					Thread t = new Thread(this);// 初始化线程
					inputframe = true;
					t.start();//运行线程

					Environment.getExternalStorageDirectory().toString();

					start = true;
				}
			}

		} catch (Exception e) {
			Utils.log(4, TAG, "start() error");
			if (mAudioRecord != null) {
				mAudioRecord.release();
				mAudioRecord = null;
			}
			start = false;


		}
		return start;
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		Utils.log(1, TAG, "====talk mic stopRecord ====");
		if (mAudioRecord != null) {
			// Cleared before taking the lock so run leaves its loop; the release waits for any
			// read in progress to finish.
			bThread = false;
			
			
			lock.lock();
			
			mAudioRecord.release();
			mAudioRecord = null;
			
			lock.unlock();
			
			
			
		}
	}

	@Override
	public void run() {
		while (bThread) {
			
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// While inputframe is false the thread keeps waking every 20 ms without reading.
			if(inputframe==false )
				continue;
			
			lock.lock();
			if(mAudioRecord == null){
				lock.unlock();
				break;
			}
			
			int num = mAudioRecord.read(audioData, 0, framesize);
			
			// Any read shorter than a full frame, including an error code, ends the thread.
			if (num != framesize) {
				bStart = false;
				lock.unlock();
				return;
			}
			
			lock.unlock();
			
			int res = NetCore.NMTalkData(index, 2308, audioData, framesize);
			// A negative result ends the thread and disconnects this index.
			if (res < 0) {
				Utils.log(1, TAG , "send talk cmd wrong");
				NetCore.NMDisConnect(index);
				
				bStart = false;
				return;
			}
		}
		Utils.log(1, TAG , "====talk thread over");
	}

	public void setMicDb(int micDB) {
		this.micDB = micDB;
	}

	public int getMicDb() {

		return micDB;
	}

	public void setIndex(int iPCIndex) {
		this.index = iPCIndex;
	}

	public int getIndex() {
		return index;
	}

}
