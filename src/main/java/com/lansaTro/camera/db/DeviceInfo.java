/*
 * Holds the state of one networked camera and drives its connection. A SendCmd thread waits on the
 * monitor r for the cmd field: 1 connects through NetCore and sends the login command, and 2
 * closes the link and, while apWill is set, queues a reconnect. Replies and media arrive through
 * the two callBack methods, which update status, device details and the frame queues and post
 * Messages to the activity Handler. Once a login reply is accepted, a HeartThread sends a
 * keepalive each second and requests a disconnect when replies stop; close and setThreadInterrupt
 * stop the sender, and its exit releases the link.
 */
package com.lansaTro.camera.db;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.utils.CmdUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;
import com.melvilio.annotation.sqlite.Table;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several threads share these fields. setCmd writes cmd under r and SendCmd reads it. The frame
 * producers lock and notify frame_all. Heartbeat sends are serialized by lock.
 */
@Table(name="device_info")
public class DeviceInfo{
	private static final int HEART_TIMEOUT = 10;// 心跳超时次数
	private String deviceId="";
	private String devicePass="";
	private String devicePic="";
	private String deviceName="";
	private String deviceIdType="";
	private boolean encryptCardable=false;//是否是加密卡
	/**
	 * Last frames seen with flags 1 and 129; addIframe places them at the head of a new frame_all.
	 */
	public Frame Iframe,IFframe;
	public boolean status_md_detect = false;
	/**
	 * Filled by the two-argument callBack: frames gets live and recorded video payloads,
	 * frames_head the 65535 payloads, and audio the 2244 and 2906 payloads. frameClear empties
	 * these together with frame_all and frame_audio.
	 */
	public ConcurrentLinkedQueue<byte[]> frames = new ConcurrentLinkedQueue<byte[]>();
	public ConcurrentLinkedQueue<byte[]> frames_head = new ConcurrentLinkedQueue<byte[]>();
	public ConcurrentLinkedQueue<String> frames_head2 = new ConcurrentLinkedQueue<String>();
	public ConcurrentLinkedQueue<byte[]> audio = new ConcurrentLinkedQueue<byte[]>();

	/**
	 * Filled by the four-argument callBack; producers lock the queue and notify after adding, so a
	 * consumer waiting on it wakes.
	 */
	public ConcurrentLinkedQueue<Frame> frame_all = new ConcurrentLinkedQueue<DeviceInfo.Frame>();
	public ConcurrentLinkedQueue<Frame> frame_audio = new ConcurrentLinkedQueue<DeviceInfo.Frame>();
	public Boolean switch_audiorecord = false;// 判断是否要录制音频
	public ConcurrentLinkedQueue<Frame> frame_audio_tolisten = new ConcurrentLinkedQueue<DeviceInfo.Frame>();
	
	/**
	 * NetCore connection index passed to CmdUtil and NetCore calls; set to -1 whenever a connect,
	 * login send or disconnect leaves no link.
	 */
	private int index=-1;
	private int countLost;
	private FileOutputStream devicePicfos,devicePVfos;
	/**
	 * The login reply in callBack case 68 sets it to 2, 3 or 5; SendCmd treats 3 or 4 as already
	 * online.
	 */
	private int status;//-1未连接
	private int imageLiveType=2;//直播的画质
	private int imageRecType=1;//回放的画质
	private int cmd=0;//发送连接或关闭连接
	/**
	 * Serializes heartbeat sends; only the full constructor creates it.
	 */
	private Lock lock;
	/**
	 * Monitor for handing cmd to SendCmd: setCmd and setThreadInterrupt notify it, and SendCmd
	 * waits on it.
	 */
	muxerObj r;
	public SendCmd sendThread;
	public HeartThread heartThread=null;
	private Handler m_handlerActivity;
	byte[] screenresp;// 将接受的视频数据进行赋值
	boolean screenswich=false;
	public boolean isapmode=false;
	String TAG="DeviceInfo";
	private int deviceType=0;
	private int Type_Major=-1;
	private int Type_Sub=-1;
	private int Type_Dev=-1;
	private int Version_Software=-1;
	private char Capability_Hardware[]={0};
	public String model="",softVersion="";//设备型号和软件版本
	public long getPushTime=0;
	/**
	 * Up to three resolution strings, filled in order from the vinfo array of a 136 reply.
	 */
	public String[] resolution=new String[]{"","",""};
	/**
	 * Replaced by the fps of the last vinfo entry read in case 136.
	 */
	public int fps=15;
	public RecordConfigration recordConfigration=new RecordConfigration(); 
	
	public DeviceInfo(){}
	/**
	 * Status always starts at -1 whatever is passed. The sender thread starts at once and blocks
	 * until setCmd gives it a nonzero command. The no-argument constructor leaves lock, r and
	 * sendThread unset.
	 */
	public DeviceInfo(String deviceId, String devicePass, String devicePic, String deviceName, int status, String authLevel) throws Exception{
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.devicePass = devicePass;
		this.devicePic = devicePic;
		this.status=-1;
		lock=new ReentrantLock();
		r=new muxerObj();
		sendThread=new SendCmd(this,r);
		sendThread.start();
	}
	
	/**
	 * Clears the sender's flag, then sets cmd 0, whose notify wakes SendCmd so its loop sees the
	 * flag and runs its teardown. The heartbeat thread ends after its current sleep.
	 */
	public void close(){
		if (sendThread != null) {
			sendThread.setAlive(false);
			setCmd(0);
		}
		if (heartThread != null) {
			heartThread.setAlive(false);
		}
	}
	
	@Override
	public String toString() {
		return "DeviceInfo [deviceId=" + deviceId + ", deviceName="
				+ deviceName + ", devicePass=" + devicePass + ", devicePic="
				+ devicePic + ", status=" + status + ", authLevel="
				+"]";
	}
	
	public void setHandlerActivity(Handler m_handler)
	{
		m_handlerActivity = m_handler;
	}
	
	/**
	 * Frame path for commands 2892 and 2180; every other command is only logged. Nothing is queued
	 * while a disconnect (cmd 2) is pending.
	 */
	public void callBack(int cmd, byte[] resp,int flags,long presentationTimeUs) {
		
		if (this.cmd!=2) {
			if (cmd!=2892&&cmd!=2180) {
				Utils.log(1, TAG, deviceId+"--cmd:"+cmd);
			}else {
				// 音视频帧入队
				int frame_type;
				if (cmd==2892) {
					frame_type=1;
				}else {
					frame_type=0;
				}
				ConcurrentLinkedQueue<Frame> queue=frame_all;
				synchronized (queue) {
					queue.add(new Frame(frame_type, resp, resp.length, presentationTimeUs, flags));
					// A 129 frame is queued three times in all. The Handler gets cmd once inside
					// this loop, 129 below, and cmd again at the end.
					if (flags==129) {
						for (int i = 0; i < 2; i++) {
							queue.add(new Frame(frame_type, resp, resp.length, presentationTimeUs, flags));
							if (i==1) {
								Message msg = new Message();
								msg.what = cmd;
								m_handlerActivity.sendMessage(msg);
							}
						}
					}
					// Wakes one thread waiting on this queue's monitor.
					queue.notify();
				}
				if (flags==1) {
					Iframe=new Frame(frame_type, resp, resp.length, presentationTimeUs, flags);
				}
				if (flags==129) {
					IFframe=new Frame(frame_type, resp, resp.length, presentationTimeUs, flags);
					// The 129 frame's bytes are parsed into recordConfigration before the 129
					// message is posted, so a handler of that message sees the new values.
					this.recordConfigration.getRecordConfigration(resp);
					Message msg = new Message();
					msg.what = 129;
					m_handlerActivity.sendMessage(msg);
				}
				Message msg = new Message();
				msg.what = cmd;
				m_handlerActivity.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Rebuilds frame_all: after the cached prefix it drops old frames until the first one with
	 * nonzero flags, then copies the rest in order. Example: an old queue with flags [0,0,1,0] and
	 * both caches set gives [IFframe, Iframe, Iframe, the flag-1 frame, the last flag-0 frame].
	 */
	public void addIframe(){
		
		ConcurrentLinkedQueue<Frame> frameExchange=frame_all;
		// The field is swapped before the lock is taken, so frames that callBack adds from here on
		// go into the new queue.
		frame_all=new ConcurrentLinkedQueue<Frame>();
		synchronized (frame_all) {
			
		// When a 129-flagged frame is cached, the new queue starts with it, followed by the last
		// flags==1 frame twice when one is cached. This matches the three-copy burst that callBack
		// writes for 129 frames.
		if (IFframe!=null) {
			frame_all.add(IFframe);	
			if (Iframe!=null) {
				frame_all.add(Iframe);		
				frame_all.add(Iframe);
			}
		}
		boolean add=false;
		// The size is read once, and the loop polls exactly that many entries.
		int size=frameExchange.size();
		for (int i = 0; i < size;i++) {
			Frame fra=frameExchange.poll();
			if (!add) {
				if (null!=fra&&fra.getFrameHeader().flags!=0) {
					add=true;
					frame_all.add(fra);
				}
			}else {		
				frame_all.add(fra);
			}
		}
		Utils.log(4, TAG, "frame_all.size():"+frame_all.size());
			Utils.log(4, TAG, "add addIframe out");
			frame_all.notify();
		}
		frameExchange.clear();
		
	}
	/**
	 * Drops all queued media; case 842 calls it when a reply contains "replay".
	 */
	public void frameClear() {
		Utils.log(1, TAG, "===frameClear()");
		this.frame_all.clear();
		this.frame_audio.clear();
		frames.clear();
		frames_head.clear();
		frames_head2.clear();
		audio.clear();
	}
	
	/**
	 * Handles control replies by command number; while cmd is 2 every reply is only logged. Any
	 * exception from a case, such as a parse error or a reply shorter than expected, is caught at
	 * the end and logged with its stack, so no exception reaches the caller.
	 */
	public void callBack(int cmd, byte[] resp) throws IOException{
		try {
		if (this.cmd==2) {
			Utils.log(1, TAG,":Commond.DISCONNECT:"+getDeviceId()+"--"+(resp==null?"null":new String(resp)));
		}else {
		switch (cmd) {
		case 68:// 登录结果
			
			Utils.log(1, TAG, "deviceType login:"+deviceId);
			String strResp = new String(resp);
			// Fields come from Commond.GET_CMD_RESULT. Field 0 is a status code, and for other
			// codes field 1 is an auth level.
			ArrayList<String> list = Commond.GET_CMD_RESULT(strResp,strResp.length());
			int status$ = Integer.parseInt(list.get(0));
			// 0x0101 gives status 2, and 0x0102 or 0x0103 gives 5. Any other code counts as logged
			// in: auth level 0xFF gives 3, 3 gives 2, and other levels leave status unchanged.
			if (status$ == 0x0101){
				setStatus(2);
			}else if (status$ == 0x0102 || status$ == 0x0103){
				setStatus(5);
		    }else {
		    	int authLevel$ = Integer.parseInt(list.get(1));
				if (authLevel$ == 0xFF)
					setStatus(3);
				else if (authLevel$ == 3)
					setStatus(2);
				// Starts or refreshes the keepalive, then asks for the current picture, system
				// info, motion detection and video info.
				startHeartThread();
				CmdUtil.CMD_Get_CurrentPicture(index,20);
				CmdUtil.CMD_Get_SysInfo(index);
				CmdUtil.CMD_Get_MotionDetect_Info(index);
				CmdUtil.CMD_Get_Video_Info(index);
				// Overrides the true that setStatus set for status 3; the motion detection reply
				// (578) sets the flag again.
				status_md_detect=false;
			}
			// -6 is posted for every login reply, whichever branch ran.
			Message m2 = new Message();
			m2.what = -6;
			m2.obj = this.getDeviceId();
			m_handlerActivity.sendMessage(m2);
			break;
		case 61440:
			Utils.log(1, TAG, "Commond.DISCONNECT_CMD: 断开连接id："+getDeviceId());
			// Blocks further callbacks and makes SendCmd run its disconnect branch.
			setCmd(2);
			break;
		case 258:
			String strResp6 = new String(resp);
			ArrayList<String> list6 = Commond.GET_CMD_RESULT(strResp6,strResp6.length());
			int status$6 = Integer.parseInt(list6.get(0));
			if (status$6 == 0x0400){
				Message m6 = new Message();
				m6.what = 258;
				m6.arg1=1;
				m_handlerActivity.sendMessage(m6);
			}
			break;
		case 2434:
			try {
				Utils.log(1, TAG, " 图片："+getDeviceId());
				// Overwrites the picture file named devicePic in Manager.Path_pic; the Handler is
				// told even when writing failed.
				devicePicfos=new FileOutputStream(Manager.Path_pic+File.separator+ devicePic);

				devicePicfos.write(resp);
				Utils.log(1, TAG, deviceId+":callBack()图片更新成功");
			} catch (Exception e) {
				Utils.log(4, TAG, " "+e.getMessage());
			}finally{
				if (devicePicfos!=null) {
					devicePicfos.close();
				}
			}
			Message msgpic = new Message();
			msgpic.what = cmd;
			m_handlerActivity.sendMessage(msgpic);
			
			break;
			
		case 2186:
		{
			Utils.log(1, TAG, " 推送短视频"+getDeviceId()+"length:"+resp.length);
			// 前14字节为时间，其余为视频数据
			byte[] dest=new byte[14];
			// A reply shorter than 14 bytes gives a negative array size, which the outer catch
			// logs.
			byte[] resp2=new byte[resp.length-14];
			System.arraycopy(resp, 0, dest, 0, 14);
			System.arraycopy(resp, 14, resp2, 0, resp.length-14);
			String time=new String(dest);
			String path=Manager.Path_push+File.separator+time+".mp4";
			Utils.log(1, TAG, " 推送短视频:"+path);
			try {
				// The time bytes become the file name, so the canonical path check rejects names
				// that resolve outside Manager.Path_push, such as ones with ".." segments, before
				// any file is opened.
				if (!isInsideFolder(Manager.Path_push, new File(path))) {
					throw new IOException("invalid push video name: "+time);
				}
				devicePVfos=new FileOutputStream(path);
				devicePVfos.write(resp2);
				Utils.log(1, TAG, deviceId+":callBack()推送视频存储成功");
				Message msgPV = new Message();
				msgPV.what = cmd;
				// The message carries the file path and the time reformatted from yyyyMMddHHmmss
				// to MM-dd HH:mm:ss. A time that does not parse skips the message, after the file
				// is already written.
				msgPV.obj = new PushVideo(path, new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime())));
				m_handlerActivity.sendMessage(msgPV);
			} catch (Exception e) {
				Utils.log(4, TAG, " "+e.getMessage());
			}finally{
				if (devicePVfos!=null) {
					devicePVfos.close();
				}
			}
		}
			break;
		case 2180:// 直播视频
			// The payload is queued in frames and kept as screenresp; the empty Message has what
			// 0.
			frames.add(resp);
			screenresp = resp;
			Message message = new Message();
			m_handlerActivity.sendMessage(message);
			Utils.log(1, TAG, "DI:Commond.VIDEO_TRNS");
			break;
		case 2892:// 录像视频
			frames.add(resp);
			screenresp = resp;
			Message message1 = new Message();
			m_handlerActivity.sendMessage(message1);
			Utils.log(1, TAG, "DI:Commond.REC_VIDEO_TRNS");
			break;
		case 2244:// 音频
		case 2906:
			// Both audio commands share one queue; the Handler gets the command number.
			audio.add(resp);
			Message message2 = new Message();
			message2.what = cmd;
			m_handlerActivity.sendMessage(message2);
			break;
			
		case 130:// 打开直播
			
			String strResp3 = new String(resp);
			JSONObject js3 = CmdUtil.GET_CMD_RESULT(resp);
			ArrayList<String> list3 = Commond.GET_CMD_RESULT(strResp3,strResp3.length());
			// A playnum field takes priority: arg1 is 4, the count goes in arg2, and break leaves
			// the switch. When the field is absent, getString throws and the reply is read as a
			// status or mode instead.
			try{if(js3.getString("playnum")!=null){
						int playnum=0;
						playnum=Integer.parseInt(js3.getString("playnum"));
						Message m3 = new Message();
						m3.what = 130;
						m3.arg1=4;
						m3.arg2=playnum;
						m_handlerActivity.sendMessage(m3);
						break;
					}
			}catch(Exception e){
				Utils.log(4, TAG, "playnum result of video_mode dispose error strResp_video:"+strResp3);
			}
			// Replies of at most 20 characters are status codes: 0x0103 gives arg1 1 and 3841
			// gives arg1 3, and other codes post nothing. Longer replies post arg1 2 with field 0
			// as the video mode in arg2.
			if (strResp3.length()<=20){
			try {
				int status$3 = 0;
				status$3 = Integer.parseInt(list3.get(0));
				if (status$3 == 0x0103){
					Message m3 = new Message();
					m3.what = 130;
					m3.arg1=1;
					m_handlerActivity.sendMessage(m3);
				}if (status$3 == 3841){
					Message m3 = new Message();
					m3.what = 130;
					m3.arg1=3;
					m_handlerActivity.sendMessage(m3);
				}
			}
				catch(Exception e){
					Utils.log(1, TAG, "VIDEO_REQ_CMD result of status_video dispose error");
				}
			}else{
				try {
				if(list3.size()>=1){
				int video_mode = Integer.parseInt(list3.get(0));
				Message m3 = new Message();
				m3.what = 130;
				m3.arg1=2;
				m3.arg2=video_mode;
				m_handlerActivity.sendMessage(m3);
				}
				}catch(Exception e){
					Utils.log(1, TAG, "VIDEO_REQ_CMD result of video_mode dispose error");
				}
			}
			Utils.log(1, TAG, deviceId+"----return "+cmd);
			break;
		case 134:// 关闭直播
			Message video_stop = new Message();
			video_stop.what = cmd;
			m_handlerActivity.sendMessage(video_stop);
			Utils.log(1, TAG, deviceId+"----return "+cmd);
			break;
		case 578:// 动检信息
			JSONObject js10;
			try {
				js10 = CmdUtil.GET_CMD_RESULT(resp);
				// An m1_enable of "1" sets status_md_detect and any other value clears it; the raw
				// reply is posted either way.
				if (js10.getString("m1_enable")!=null) {
					String m1_enable=js10.getString("m1_enable");
					if (m1_enable.equals("1")) {
						status_md_detect = true;
					}else {
						status_md_detect = false;
					}
				}
			} catch (Exception e) {
				Utils.log(4, TAG, "GET_MD_CMD js get error");
			}
			
			Message m10 = new Message();
			m10.what = cmd;
			m10.obj=new String(resp);
			m_handlerActivity.sendMessage(m10);
			break;
		case 842:// 录像请求
			String strResp_REC_REQ = new String(resp);
			ArrayList<String> list_strResp_REC_REQ = Commond.GET_CMD_RESULT(strResp_REC_REQ,strResp_REC_REQ.length());
			// A reply containing "replay" empties all media queues first.
			if (strResp_REC_REQ.contains("replay")) {
				frameClear();
			}
			
			// Short replies map status 0x0109 to arg1 0, 3331 to 1 and 3330 to 2. If field 0 does
			// not parse, the status stays 0 and nothing is posted.
			if (strResp_REC_REQ.length()<=20){
				int status_strResp_REC_REQ=0;
				try {status_strResp_REC_REQ = Integer.parseInt(list_strResp_REC_REQ.get(0));
				} catch (Exception e2) {
					Utils.log(4, TAG, "DI:Commond.Commond.REC_REQ <20-[0]:"+list_strResp_REC_REQ.get(0));
				}
				if (status_strResp_REC_REQ == 0x0109){
					Message msg_REC_REQ = new Message();
					msg_REC_REQ.arg1=0;
					msg_REC_REQ.what=cmd;
					m_handlerActivity.sendMessage(msg_REC_REQ);
				}
				if (status_strResp_REC_REQ == 3331){
					Message msg_REC_REQ = new Message();
					msg_REC_REQ.what=cmd;
					msg_REC_REQ.arg1=1;
					m_handlerActivity.sendMessage(msg_REC_REQ);
				}
				if (status_strResp_REC_REQ == 3330){
					Message msg_REC_REQ = new Message();
					msg_REC_REQ.what=cmd;
					msg_REC_REQ.arg1=2;
					m_handlerActivity.sendMessage(msg_REC_REQ);
				}
			}
			Utils.log(1, TAG, "DI:"+"Commond.REC_REQ");
			break;
		case 856:// 回放列表，记录后按通用方式转发
			Utils.log(1, TAG,"Commond.GET_REC_HISTORY--回放列表获取:"+ new String(resp));
		case 200:
		case 202:
		case 514:
		case 516:
		case 518:
		case 520:
		case 580:
		case 582:
		case 646:
		case 648:
		case 650:
		case 712:
		case 718:
		case 720:
		case 722:
		case 724:
		case 728:
		case 730:
		case 732:
		case 734:
		case 736:
		case 742:
		case 744:
		case 774:
		case 776:
		case 834:
		case 836:
		case 846:
		case 848:
		case 854:
		case 860:
			// Generic forwarding: what is the command and obj is the reply text.
			Message messageResult = new Message();
			messageResult.what = cmd;
			messageResult.obj = new String(resp);
			m_handlerActivity.sendMessage(messageResult);
			break;
		case 2118:
			// Keepalive reply: resetting the count keeps HeartThread from timing out.
			heartThread.setCount(0);
		break;
		case 906:// 推送短视频
		
			String MD_VIDEO_CMD=new String(resp);
			Utils.log(1, TAG, getDeviceId()+"推送短视频:"+MD_VIDEO_CMD);
			break;
		case 65535:
			frames_head.add(resp);
			break;
			case 136 :// 视频信息
				String str = new String(resp);
				try {
					JSONObject js2 = new JSONObject(str);
					if (js2.has("vinfo")) {
						JSONArray jsonArray=js2.getJSONArray("vinfo");
						String fps="";
						// At most three entries are read, because resolution has three slots, and
						// fps ends as the value of the last entry read. Example: five entries fill
						// resolution from entries 0 to 2 and take fps from entry 2.
						for (int i=0;i<(jsonArray.length()>resolution.length?resolution.length:jsonArray.length());i++) {
							JSONObject object=jsonArray.getJSONObject(i);
							String xy=(String)object.get("xy");
							if (i<resolution.length) {
								resolution[i]=xy;
							}
							fps=(String)object.get("fps");
						}
						if (""!=fps) {
							this.fps=Integer.parseInt(fps);
						}
						
					}
				} catch (Exception e) {
					Utils.log(4, TAG, " GET_VIDEO_INFO_CMD js get error :"+e.toString());
					for (int i=0;i<e.getStackTrace().length;i++) {
						Utils.log(4, TAG, " "+e.getStackTrace()[i]);
					}
				}
				break;
			case 706:// 设备信息
				String inforesp=new String(resp);
				ArrayList<String> infolist = Commond.GET_CMD_RESULT(inforesp,inforesp.length());
				// Fields 13 to 15 are used only when the reply has that many. Field 15 is the
				// device type, which falls back to 0 when it does not parse.
				if (infolist.size()>15&&null!=infolist.get(15)) {
					try {
						deviceType=Integer.parseInt(infolist.get(15));
					} catch (Exception e) {
						deviceType=0;
						Utils.log(1, TAG, "deviceType set fail");
					}
				}
				if (infolist.size()>13&&null!=infolist.get(13)) {
					try {
						String[] swver=infolist.get(13).split("[.]");
						setType_Major(Integer.parseInt(swver[0]));
						setType_Sub(Integer.parseInt(swver[1]));
						setType_Dev(Integer.parseInt(swver[2]));
						setVersion_Software(Integer.parseInt(swver[3]));
					} catch (Exception e) {
						Utils.log(1, TAG, "swver set fail");
					}
				}
				if (infolist.size()>14&&null!=infolist.get(14)) {
					try {
						setCapability_Hardware(infolist.get(14).toCharArray());
					} catch (Exception e) {
						Utils.log(1, TAG, "hwver set fail");
					}
				}
				try {
					// The same reply is also read as JSON for model and softVersion; a missing
					// model key throws before softVersion is read.
					JSONObject js19 = CmdUtil.GET_CMD_RESULT(resp);
					if (js19.getString("model")!=null) {
						model=js19.getString("model");
					}
					if (js19.getString("softVersion")!=null) {
						softVersion=js19.getString("softVersion");
					}
				} catch (Exception e) {
					Utils.log(4, TAG, "GET_SYSINFO_CMD js get error");
				}
				
			 break;
		default:
			break; 
		}
		}
		} catch (Exception e) {
			 Utils.log(4, TAG, " "+e.toString());
			 for (int i=0;i<e.getStackTrace().length;i++) {
				 Utils.log(4, TAG, " "+e.getStackTrace()[i]);
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Canonicalizes both paths and requires the file to lie under the folder. The base always ends
	 * in a separator, so for folder /x/push the base is /x/push/ and a file /x/push2/a.mp4 does
	 * not match the prefix.
	 */
	private static boolean isInsideFolder(String folder, File file) throws IOException {
		String base = new File(folder + File.separator).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDevicePass() {
		return devicePass;
	}
	public void setDevicePass(String devicePass) {
		this.devicePass = devicePass;
	}
	public String getDevicePic() {
		return devicePic;
	}
	public void setDevicePic(String devicePic) {
		this.devicePic = devicePic;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceIdType() {
		return deviceIdType;
	}
	public void setDeviceIdType(String deviceIdType) {
		this.deviceIdType = deviceIdType;
	}
	public int getStatus() {
		return status;
	}
	/**
	 * status_md_detect becomes true for every status except -1 and 2.
	 */
	public void setStatus(int status) {
		if (status!=-1&&status!=2) {
			this.status_md_detect=true;
		}else {
			this.status_md_detect=false;
		}
		this.status = status;
	}

	public FileOutputStream getDevicePicfos() {
		return devicePicfos;
	}
	public void setDevicePicfos(FileOutputStream devicePicfos) {
		this.devicePicfos = devicePicfos;
	}

	public boolean isEncryptCardable() {
		return encryptCardable;
	}
	public void setEncryptCardable(boolean encryptCardable) {
		this.encryptCardable = encryptCardable;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public Handler getM_handlerActivity() {
		return m_handlerActivity;
	}
	public void setM_handlerActivity(Handler m_handlerActivity) {
		this.m_handlerActivity = m_handlerActivity;
	}
	public void setImageLiveType(int type){
		imageLiveType = type;
	}
	public int getImageLiveType(){
		return imageLiveType;
	}
	public int getImageRecType(){
		return imageRecType;
	}
	/**
	 * Hands a command to SendCmd: 0 is idle, 1 connect, 2 disconnect, and a connect also
	 * re-enables automatic reconnects. The write and notify happen under r, and SendCmd checks cmd
	 * under r before waiting, so the wakeup cannot be missed.
	 */
	public void setCmd(int cmd)
	{
		if(1 == cmd){
			Utils.log(1, TAG, "------cmd----Commond.CONNECT---"+deviceId);
			apWill=true;
		}
		synchronized (r) {
			this.cmd = cmd;
			r.notify();
		}
	}
	/**
	 * Wakes SendCmd without changing cmd; with cmd 0, its loop then sees bAlive false and exits
	 * through teardown. A pending command still runs once first.
	 */
	public void setThreadInterrupt(){
		sendThread.setAlive(false);
		Utils.log(1, TAG, "---------0-------"+deviceId);

		synchronized (r) {
			r.notify();
		}
	}
	
	/**
	 * When true, a failed connect retries after 500 ms and a disconnect queues a reconnect at
	 * once.
	 */
	public boolean apWill=true;

	/**
	 * Runs connects and disconnects one at a time. ipc and r are the owning DeviceInfo and its
	 * monitor, and cmd and status are read from the outer instance.
	 */
	public class SendCmd extends Thread{
		DeviceInfo ipc;
		boolean bAlive;
		muxerObj r;
		SendCmd(DeviceInfo ipc,muxerObj r)
		{
			this.ipc = ipc;
			bAlive = true;
			this.r=r;
		}
		public void setAlive(boolean bLive){
			bAlive = bLive;
		}
		
		@Override
		public void run() {
			// One timer per sender schedules retries; cancelling it on exit drops any retry still
			// pending.
			Timer timer=new  Timer();
			// Each loop blocks until a command is pending. Command 0 leads back to waiting, and any
			// other command is carried out once and then cleared to 0, unless a new one was set
			// meanwhile (e.g. the reconnect queued by a disconnect).
			while(bAlive){
				synchronized (r) {
					try {
						if (cmd==0) r.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
					// Re-checked outside the lock: a wake from close or setThreadInterrupt leaves
					// cmd 0 and returns to the loop test.
					if (cmd==0) {
						Utils.log(1, TAG, "DVSendCmd__continue:="+ipc.getDeviceId());
						continue;
					}
					// Snapshot used by the switch and by the clear-if-unchanged step at the end of
					// the loop.
					int doing=cmd;
					try {
						switch (doing) {
						case 1:// 连接
							// Status 3 or 4 counts as online: there is no reconnect, and the
							// Handler just gets -6 as after a login.
							if (status==3||status==4) {
								Utils.log(1, TAG, "已经在线。。。"+ipc.getDeviceId());
								Message msg=new Message();
								msg.what = -6;
								msg.obj = getDeviceId();
								m_handlerActivity.sendMessage(msg);
								break;
								}
							else {
								Utils.log(1, TAG, "NetCore.NMConnect id:"+ipc.getDeviceId());
								// Drops any link at the stored index before opening a new one; a
								// negative returned index means the connect failed.
								NetCore.NMDisConnect(getIndex());
								int index=NetCore.NMConnect(getDeviceId(), ipc);
								Utils.log(1, TAG, "Index of NMConnect:"+index+"----"+ipc.getDeviceId());
								if (index < 0) {
									setStatus(-1);
									setIndex(-1);
									if (apWill) {
										timer.schedule(new TimerTask() {
											@Override
											public void run() {
												Utils.log(1, TAG, "----TimerTask-----");
												setCmd(1);
											}
										}, 500);
									}
									break;
								}
								setIndex(index);
								Utils.log(1, TAG, "Commond.LOGIN_CMD_BODY id:"+ipc.getDeviceId());
								// Login command 68 carries the password body; its reply is handled
								// in callBack case 68, which starts the heartbeat.
								String strPsw = Commond.LOGIN_CMD_BODY(getDevicePass());
								int ret = NetCore.NMSendCmd(index, 68, strPsw, strPsw.length());
								Utils.log(1, TAG,  "ret:"+ret);
								// If the login cannot be sent, the link is closed and status
								// returns to -1; no retry is scheduled here.
								if(ret < 0){
									stopHeartThread();
									NetCore.NMDisConnect(getIndex());
									setStatus(-1);
									setIndex(-1);
								}
							}
							break;
						case 2:// 断开连接
							Utils.log(1, TAG, "NetCore.DISCONNECT id:"+ipc.getDeviceId());
							stopHeartThread();
							NetCore.NMDisConnect(getIndex());
							// Statuses 2 and 5, set from login replies, are kept; any other status
							// becomes -1.
							if (status != 2 && status != 5) {
								setStatus(-1);
							}
							setIndex(-1);
							if (null!=m_handlerActivity) {
								Message messageDisConnect = new Message();
								messageDisConnect.what = 3;
								m_handlerActivity.sendMessage(messageDisConnect);
							}else {
								Utils.log(1, TAG, "DVSendCmd__m_handlerActivity is null:="+ipc.getDeviceId());
							}
							
							// A delay of 0 queues the reconnect right after this disconnect.
							if (apWill) {
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										Utils.log(1, TAG, "----TimerTask---disconnect--");
										setCmd(1);
									}
								}, 0);
							}
							break;
						default:
							break;
						}
				
					} catch (Exception e) {
						Utils.log(4, TAG, "DVSendCmd into switch error:="+ipc.getDeviceId()+"-----"+e.getMessage());
						e.printStackTrace();
					}
				synchronized (r) {
					if (cmd==doing) cmd=0;
				}
			}
			// Exit path: ends the keepalive, closes the link, marks the device disconnected and
			// cancels pending retries.
			stopHeartThread();
			NetCore.NMDisConnect(getIndex());
			setStatus(-1);
			setIndex(-1);
			timer.cancel();
			Utils.log(1, TAG, "DVSendCmd thread end:"+ipc.getDeviceId());
		}
	}
	
	/**
	 * Synchronized with stopHeartThread. A live, running keepalive is reused with its count reset;
	 * otherwise a new thread starts, because a finished Thread cannot be restarted.
	 */
	public synchronized void startHeartThread(){
		if (heartThread != null && heartThread.isAlive() && heartThread.bLive) {
			heartThread.setCount(0);
		} else {
			heartThread = new HeartThread();
			heartThread.start();
		}
	}
	public synchronized void stopHeartThread(){
		if (heartThread != null) {
			heartThread.setAlive(false);
		}
	}
	/**
	 * Keepalive thread that sends command 2118 once a second and counts the sends; callBack case
	 * 2118 resets the count.
	 */
	public class HeartThread extends Thread {
		private String hello = "hello";
		private boolean bLive;
		private int count;
		HeartThread() {
			init();
		}

		public void init() {
			this.setCount(0);
			this.setAlive(true);
		}
		
		public void setCount(int count){
			this.count = count;
		}

		public void setAlive(boolean bLive) {
			this.bLive = bLive;
		}

		@Override
		public void run() {
			Utils.log(1, TAG, deviceId+"----------------------heartThread is start ");
			while (bLive) {
				lock.lock();
				// Sent under lock; count rises only on successful sends.
				int ret = NetCore.NMSendCmd(getIndex(), 2118, hello, hello.length());
				if (ret >= 0) {
					count++;
				}
				lock.unlock();
				// Only replies reset count, so the 11th unanswered send gives count 11 >
				// HEART_TIMEOUT, while a send error ends the loop at once. Either way it requests
				// a disconnect.
				if(count > HEART_TIMEOUT || ret < 0){
					setCmd(2);
					// The Handler hears of the drop only when Utils.workDev is -1 or the entry it
					// selects in MainActivity.list has this deviceId.
					if (Utils.workDev==-1||MainActivity.list.get(Utils.workDev).deviceId.equals(deviceId)) {
						Message message = new Message();
						message.what = 3;
						m_handlerActivity.sendMessage(message);
					}
					bLive = false;
			        break;
			    }else{
			    	try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

			    }
				
				
			}
			Utils.log(1, TAG, deviceId+"----------------------heartThread is finish ");
		}
		
	}
	/**
	 * Shows a confirmation dialog when the active network is connected or connecting and is not
	 * Wi-Fi. On Wi-Fi or with no active network nothing happens.
	 */
	public void getnetstatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnectedOrConnecting()) {
			switch (ni.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				break;
			default:
				al = new MyAlertDialog(
						context,
						context.getResources().getString(
								R.string.net_alert),
						context.getResources().getString(R.string.yes),
						context.getResources().getString(R.string.no));
				al.setNoClickListener(new myonlick(context));
				al.show();
				break;
			}
		}
	}
	MyAlertDialog al;
	/**
	 * No-button handler: finishes the given context, which must be an Activity, then dismisses the
	 * dialog.
	 */
	class myonlick implements View.OnClickListener {
		Context context;
		public myonlick(Context context) {
			this.context = context;
		}
		@Override
		public void onClick(View v) {
			((Activity) context).finish();
			al.getDialog().dismiss();
		}
	}
	
	/**
	 * Monitor object for the cmd handoff between setCmd and SendCmd.
	 */
	class muxerObj{
		boolean flag=false;
	}
	/**
	 * One media frame: a MediaCodec.BufferInfo header (offset 0, the given size, timestamp and
	 * flags) plus a type, 1 for command 2892 and 0 for 2180. The buffer is stored without copying,
	 * so the three queued copies of a 129 frame share one array.
	 */
	public class Frame {
		private MediaCodec.BufferInfo frameHeader = new MediaCodec.BufferInfo();
		private byte[] frameBuffer;
		private int frame_type;
		Frame(int frame_type,byte[] buffer,int size, long presentationTimeUs, int flags){
			this.frameHeader.set(0, size, presentationTimeUs, flags);
			setFrameBuffer(buffer);
			setFrame_type(frame_type);
		}
		public MediaCodec.BufferInfo getFrameHeader() {
			return frameHeader;
		}
		public byte[] getFrameBuffer() {
			return frameBuffer;
		}
		public void setFrameBuffer(byte[] frameBuffer) {
			this.frameBuffer = frameBuffer;
		}
		public int getFrame_type() {
			return frame_type;
		}
		public void setFrame_type(int frame_type) {
			this.frame_type = frame_type;
		}
	}
	public void ScreenOpen() {
		screenswich=true;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public int getType_Major() {
		return Type_Major;
	}
	/**
	 * Setters return this so calls can be chained.
	 */
	public DeviceInfo setType_Major(int type_Major) {
		Type_Major = type_Major;
		return this;
	}
	public int getType_Sub() {
		return Type_Sub;
	}
	public DeviceInfo setType_Sub(int type_Sub) {
		Type_Sub = type_Sub;
		return this;
	}
	public int getType_Dev() {
		return Type_Dev;
	}
	public DeviceInfo setType_Dev(int type_Dev) {
		Type_Dev = type_Dev;
		return this;
	}
	public char[] getCapability_Hardware() {
		return Capability_Hardware;
	}
	public DeviceInfo setCapability_Hardware(char[] capability_Hardware) {
		Capability_Hardware = capability_Hardware;
		return this;
	}
	public int getVersion_Software() {
		return Version_Software;
	}
	public DeviceInfo setVersion_Software(int version_Software) {
		Version_Software = version_Software;
		return this;
	}
	
}
