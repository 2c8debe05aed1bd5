/*
 * Extracts H.264 recording parameters from an Annex B byte stream: the SPS and PPS units, the
 * offset of the first IDR unit, and the picture size decoded from the SPS. getRecordConfigration
 * scans for four-byte start codes, copies each SPS and PPS up to the next start code, stops at the
 * first IDR unit, then stores everything through setParam and returns this same object.
 */
package com.lansaTro.camera.db;

import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.SeqParameterSet;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class RecordConfigration {
	/**
	 * setParam replaces these buffers with the caller's arrays (64 bytes from
	 * getRecordConfigration), so the _len fields, not array lengths, give the valid byte count.
	 */
	public byte[ ] pps_h = new byte[32];
	public byte[ ] sps_h = new byte[32];
	public int pps_h_len = 0;
	public int sps_h_len = 0;
	public int width = 0;
	public int height = 0;
	public int offset_i = 0;
	public int offset_p = 0;
	public int rec_fps = 15;
	private String TAG = "RecordConfigration";
	RecordConfigration(){
	
	}
	RecordConfigration(int width,int height,int offset_i,int offset_p,int rec_fps,int pps_h_len,int sps_h_len,byte[] pps_h,byte[] sps_h){
		this.width = width;
		this.height = height;
		this.offset_i = offset_i;
		this.offset_p = offset_p;
		this.rec_fps = rec_fps;
		this.pps_h_len = pps_h_len;
		this.sps_h_len = sps_h_len;
		this.pps_h = pps_h;
		this.sps_h = sps_h;
	}
	public void setParam(int width,int height,int offset_i,int offset_p,int rec_fps,int pps_h_len,int sps_h_len,byte[] pps_h,byte[] sps_h){
		this.width = width;
		this.height = height;
		this.offset_i = offset_i;
		this.offset_p = offset_p;
		this.rec_fps = rec_fps;
		this.pps_h_len = pps_h_len;
		this.sps_h_len = sps_h_len;
		this.pps_h = pps_h;
		this.sps_h = sps_h;
	}
	public RecordConfigration getRecordConfigration(byte[] resp){
		// Each unit, start code included, must fit in 64 bytes; a longer one throws and is handled
		// by the catch below.
		byte[] pps_h = new byte[64];
		byte[] sps_h = new byte[64];
		try{
			int pps_h_len = 0;
			int sps_h_len = 0;
			int width = 0;
			int height = 0;
			int offset_i = 0;
			// offset_p and rec_fps are fixed here, not read from the stream.
			int offset_p = 4;
			int rec_fps = 15;
			int iframeflag = 0;
			int j = 0;
			// Stops four bytes before the end so resp[i+4] stays in range. Only four-byte 00 00 00
			// 01 start codes are matched.
			for(int i = 0; i< resp.length - 4; i++)
			{
				if(resp[i] == 0 && resp[i+1] == 0 && resp[i+2] == 0 && resp[i+3] == 1){
					switch(resp[i+4]){
						case 0x67:
							// Copies from the start code onward, so sps_h[0..3] is the start code
							// and sps_h[4] the header. With a start code at 0 and the next at 14,
							// the loop stops at j 13, giving sps_h_len 14. i becomes 13 and the
							// outer i++ lands on 14. If no start code follows, the length stays 0.
							for(j = 0; j < resp.length - i - 4; j++)
							{
								sps_h[j] = resp[i+j];
								if(resp[i+j+1] == 0 && resp[i+j+2] == 0 && resp[i+j+3] == 0 && resp[i+j+4] == 1){
									sps_h_len = j + 1;
									i = i + j;
									break;
								}
							}
							break;
						case 0x68:
							for(j = 0; j < resp.length - i - 4; j++)
							{
								pps_h[j] = resp[i+j];
								if(resp[i+j+1] == 0 && resp[i+j+2] == 0 && resp[i+j+3] == 0 && resp[i+j+4] == 1){
									pps_h_len = j + 1;
									i = i + j;
									break;
								}
							}
							break;
						case 0x65:
							// Index of the IDR header byte just past its start code; a start code
							// at 40 gives offset_i 44.
							offset_i = i + 4;
							iframeflag = 1;
							break;	
					}
				}
				if(iframeflag == 1){
					break;
				}
			}
			// Skips the 4-byte start code and 1-byte header so the parser sees only the SPS body.
			// If no complete SPS was found, sps_h_len is 0 and copyOfRange throws, so setParam is
			// never reached.
			byte[] spsPayload = Arrays.copyOfRange(sps_h, 5, sps_h_len);
			SeqParameterSet sps = SeqParameterSet.read(ByteBuffer.wrap(spsPayload));
			// Size is macroblock count times 16: picWidthInMbsMinus1 79 gives 80*16 = 1280,
			// picHeightInMapUnitsMinus1 44 gives 45*16 = 720.
			width = (sps.picWidthInMbsMinus1 + 1) * 16;
			height = (sps.picHeightInMapUnitsMinus1 + 1) * 16;
			setParam(width, height, offset_i, offset_p, rec_fps, pps_h_len, sps_h_len, pps_h, sps_h);
		}catch(Exception e){
			Utils.log(4, TAG, " "+e.toString());
			for(StackTraceElement s:e.getStackTrace()){
				Utils.log(4, TAG, " "+s);
			}
			e.printStackTrace();
			
		}
		return this;
	}
}
