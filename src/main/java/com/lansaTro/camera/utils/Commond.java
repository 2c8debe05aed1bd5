/*
 * Builds the text command lines sent to a camera device and turns the device's text replies back
 * into maps, lists or JSON. Integer constants hold command codes, frame markers, status values and
 * frame sizes, while each *_BODY method puts its arguments into one "tool -act ..." line,
 * adjusting pan-tilt steps, schedule modes and Wi-Fi credentials along the way. Replies go through
 * a set of private regex parsers: parse reads quoted values, parse2 to parse5 vary the pattern,
 * and getKVList splits `var key="value";` statements for the JSON overloads. The public *_RESULT
 * methods pass the expected field count as size; the parser allocates that many slots, and only
 * parse can return null, which the callers turn into IllegalArgumentException. Every member is
 * static, and no state is shared between calls.
 */
package com.lansaTro.camera.utils;

import android.graphics.Rect;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Commond {

	public static final int VIDEO_FRAME_LINE = 10;
	public static final int VIDEO_FIRST = 129;
	public static final int SPEECH_MAX = 1024;
	
	public static final int FRAME_SYNC = 1;
	public static final int FRAME_SEND_START = 128;
	
	/**
	 * GET_PIC_RECT uses these quality codes: 1, 2 and 3 select the 1280x720, 640x360 and 320x180
	 * width and height pairs declared just below.
	 */
	public static final int VIDEO_HD = 1;
	public static final int VIDEO_ND = 2;
	public static final int VIDEO_GD = 3;
	
	public static final int HD_WIDTH = 1280;
	public static final int HD_HEIGHT = 720;
	public static final int ND_WIDTH = 640;
	public static final int ND_HEIGHT = 360;
	public static final int GD_WIDTH = 320;
	public static final int GD_HEIGHT = 180;
	
	public static final int NO_CMD = 0;
	public static final int CONNECT = 1;
	public static final int DISCONNECT = 2;
	public static final int NET_DISCONNECT = 3; // 网络断开
	
	public static final int NOT_SUPPORT	= 4;
	
	public static final int VIDEO_TRNS_HEAD = 0xFFFF;
	public static final int TALK_DATA_TRANS = 0x904;
	public static final int VIDEO_TRNS = 0x884;
	public static final int AUDIO_TRNS = 0x8C4;;
	public static final int REC_VIDEO_TRNS= 0xB4C;
	public static final int REC_AUDIO_TRNS= 0xB5A;
	public static final int CURRENTPIC_TRNS = 0x982;

	// 播放回放录像的命令
	public static final int REC_REQ = 0x34A;
	public static final int REC_STOP = 0x34E;
	public static final int REC_PAUSE = 0x350;
	public static final int REC_CONTINUE = 0x352;
	public static final int PLAY_REC_VIDEOEND = 0xD02;
	public static final int PLAY_REC_SDCARDOP = 0xD03;
	
	public static final int VIDEO_CLOSE = 0x0;
	public static final int VIDEO_REQ_CMD = 0x82;
	public static final int TALK_REQ = 0x102;
	public static final int CHECK_ADMIN = 0xFF;
	public static final int CHECK_GUEST = 0x3;
	public static final int VIDEO_STOP_CMD = 0x86;
	public static final int LOGIN_CMD = 0x44;
	public static final int HELLO_CMD = 0x846;
	public static final int GET_VIDEO_INFO_CMD = 0x88;
	
	public static final int GET_CURRENTPIC_CMD = 0x182;
	
	public static final int GET_EMAIL_CMD = 0x2D8;
	public static final int SET_EMAIL_CMD = 0x2DA;
	public static final int SET_EMAIL_TEST_CMD = 0x2DC;
	
	/**
	 * GET_MD_CMD, GET_MF_CMD and GET_AREA_MDREC_CMD all hold 0x242, and their setters all hold
	 * 0x244, so the code alone does not show which of these bodies went with it.
	 */
	public static final int GET_MD_CMD = 0x242;
	public static final int SET_MD_CMD = 0x244;
	public static final int SET_MD_SCENE_CMD = 0x246;
	
	/**
	 * Getter and setter share 0x356 here, and so do the two REC_MDREC codes below.
	 */
	public static final int GET_ALERT_TIME_CMD = 0x356;
	public static final int SET_ALERT_TIME_CMD = 0x356;
	
	public static final int GET_MF_CMD = 0x242;
	public static final int SET_MF_CMD = 0x244;
	
	public static final int GET_AREA_MDREC_CMD = 0x242;
	public static final int SET_AREA_MDREC_CMD = 0x244;
	
	public static final int GET_REC_MDREC_CMD = 0x356;
	public static final int SET_REC_MDREC_CMD = 0x356;
	
	public static final int SET_REC_PARA_CMD = 0x348;
	
	public static final int GET_SD_INFO_CMD = 0x2D2;
	public static final int SET_SD_FORMAT_CMD = 0x2D4;
	
	public static final int GET_WIFI_CMD = 0x286;
	public static final int SET_WIFI_CMD = 0x288;
	
	public static final int GET_REC_PLAN_CMD = 0x342;
	public static final int SET_REC_PLAN_CMD = 0x344;
	
	public static final int REBOOT_CMD = 0x30A;
	
	public static final int GET_DEV_TIME_CMD = 0x2CE;
	public static final int SET_DEV_TIME_CMD = 0x2D0;
	
	public static final int GETPARA_PTZ_CMD = 0x306;
	public static final int SETPARA_PTZ_CMD = 0x308;
	
	public static final int GET_VOLUME_CMD = 0xC8;
	public static final int SET_VOLUME_CMD = 0xCA;
	
	public static final int SET_MOTION_CMD = 0x304;
	
	public static final int DISCONNECT_CMD = 0xF000; // 头命令
	public static final int SLEEP_CMD = 0xFFF0; // 头命令
	public static final int WORK_CMD = 0xFFF1; // 头命令
	
	// 开/关实现效果
	public static final int DO_OPEN = 0x1; 
	public static final int DO_CLOSE = 0x0; 
	
	// 播放类型
	public static final int PLAY_TYPE_LIVE = 0;
	public static final int PLAY_TYPE_REC = 1;
	
	public static final int SET_VIDEOMODE_CMD = 0x208;
	public static final int GET_VIDEOMODE_CMD = 0x206;
	public static final int SET_VIDEOFLIP_CMD = 0x204;
	public static final int GET_VIDEOFLIP_CMD = 0x202;
	
	public static final int SET_USRINFO_CMD = 0x2C8;
	
	public static final int GET_OSD_CMD = 0x2E6;
	public static final int SET_OSD_CMD = 0x2E8;
	
	public static final int GET_RTMP_CMD = 0x2DE;
	public static final int SET_RTMP_CMD = 0x2E0;
	
	public static final int GET_SYSINFO_CMD = 0x2C2;
	
	public static final int GET_WIFI_LIST_CMD = 0x28A;
	
	public static final int GET_REC_HISTORY = 0x358;	
	
	public static final int INVAL_VALUE = -1;	
	
    public static final int GET_REC_QUALITY_CMD = 0x35C;
    public static final int SET_REC_QUALITY_CMD = 0x35E;

	public static final int LOGIN_STATUS_OFFLINE = -0x1;
	public static final int LOGIN_STATUS_ONLINE = 0x1;
	public static final int LOGIN_STATUS_PSWERR = 0x2;
	public static final int LOGIN_STATUS_ADMIN = 0x3;
	public static final int LOGIN_STATUS_GUEST = 0x4;
	public static final int LOGIN_STATUS_BUSY = 0x5;
	
	public static final int LOGIN_PWDERR = 0x101;	
	public static final int LOGIN_USRMAX = 0x102;
	public static final int LOGIN_VODMAX = 0x103;
	
	public static final int PLAY_RECMAX = 0x109;
	
	// 网络速度
	public static final int NETWOEK_JAM = 0xF01;
	public static final int NETWOEK_FLU = 0xF02;
			
	/**
	 * 云台运动命令
	 */
	public static String SET_MOTION_CMD_BODY(int Motion, Float Step){
		Boolean lr = false;
		String motion = "up";
		int step = 0;
		// Codes 2, 4, 6 and 8 pick down, left, right and up. Any other value keeps the initial
		// "up" with lr false, so it is treated as a vertical move.
		switch (Motion){
			case 2:
				motion = "down";
				lr = false;
				break;
			case 4:
				motion = "left";
				lr = true;
				break;
			case 6:
				motion = "right";
				lr = true;
				break;
			case 8:
				motion = "up";
				lr = false;
				break;
		}
		
		// Step is unboxed for each comparison, so a null Float throws NullPointerException. Each
		// bound is inclusive: anything up to 100, negatives included, gives 10, and anything above
		// 10000 gives 800. Example: 2500 fails the 2000 test and passes the 3000 test, so it gives
		// 60.
		if (Step <= 100){
			step = 10;
		}else if (Step <= 500){
			step = 20;
		}else if (Step <= 1000){
			step = 30;
		}else if (Step <= 2000){
			step = 50;
		}else if (Step <= 3000){
			step = 60;
		}else if (Step <= 4000){
			step = 100;
		}else if (Step <= 5000){
			step = 200;
		}else if (Step <= 6000){
			step = 300;
		}else if (Step <= 7000){
			step = 400;
		}else if (Step <= 8000){
			step = 500;
		}else if (Step <= 9000){
			step = 600;
		}else if (Step <= 10000){
			step = 700;
		}else{
			step = 800;
		}
		
		// 上下方向步长减半
		if (lr != true){
			step /= 2;
		}
		// Worked through: motion 8 with Step 2500 gives 60, which is halved to 30 and becomes
		// "ptzctrl -act up -step 30". Left with the same Step stays at 60. The smallest vertical
		// step is 10/2 = 5.
		String ret = "ptzctrl -act " + motion + " -step " + String.valueOf(step); 
		return ret;
	}
	
	/**
	 * 登录校验密码
	 */
	public static String LOGIN_CMD_BODY(String password){
		// The password is appended exactly as given after -passwd, with no quoting or encoding.
		String ret = "authcfg -act checkuser -passwd " + password; 
		return ret;
	}
	
	/**
	 * 当前抓拍图像
	 */
	public static String GET_CURRENTPIC_CMD_BODY(){
		// This differs from GET_CURRENTPIC2_CMD_BODY only in the -qval value: 10 here, 50 there.
		String ret = "snapcfg -act snap -qval 10";
		return ret;
	}
	
	/**
	 * 当前抓拍图像
	 */
	public static String GET_CURRENTPIC2_CMD_BODY(){
		String ret = "snapcfg -act snap -qval 50";
		return ret;
	}
	
	/**
	 * 视频请求参数
	 */
	public static String VIDEO_REQ_CMD_BODY(int quality, int audio) {
		// Both arguments are written as decimal integers. VIDEO_STOP returns exactly the text this
		// method gives for (0, 0), and VIDEO_REQ_CMD_RESULT reads the first two quoted reply
		// values back under "speed" and "audio".
		String ret = "vlive -act set -speed " + quality + " -audio " + audio;
		return ret;
	}
	
	/**
	 * 对讲请求参数
	 */
	public static String TALK_REQ_CMD_BODY(int quality, int talkmic) {
		// This uses the same layout as the video request, except that talkmic goes after -speech
		// in place of -audio.
		String ret = "talkcfg -act set -speed " + quality + " -speech "
				+ talkmic;
		return ret;
	}
	
	/**
	 * 获取存在录像的日期
	 */
	public static String GET_REC_HISTORY_CMD_BODY(String year, String month, String day){
		// Each part is appended as the caller formats it, so any zero padding is the caller's job.
		String ret = "replay -act list -year " + year + " -month " + month + " -day " + day;
		return ret;
	}
	
	/**
	 * 获取存在录像的小时
	 */
	public static String GET_REC_HISTORY_CMD_BODY(String year, String month, String day, String hour){
		// This overload adds -hour, which narrows the listing from a whole day to one hour.
		String ret = "replay -act list -year " + year + " -month " + month + " -day " + day + " -hour " + hour;
		return ret;
	}
	
	/**
	 * 回放录像的命令
	 */
	public static String REC_REQ_CMD_BODY(String year, String month, String day, String hour, String min, String sec) {
		// The start time is given field by field, and buffmode and duration are always 0. Stop,
		// pause and continue below send the same replay tool with only a different -act.
		String ret = "replay -act play " // 
				+ " -year " + year
				+ " -month " + month
				+ " -day " + day
				+ " -hour " + hour
				+ " -min " + min
				+ " -sec " + sec
				+ " -buffmode 0"
				+ " -duration 0";
		return ret;
	}
	
	/**
	 * 停止回放
	 */
	public static String REC_STOP() {
		String ret = "replay -act stop";
		return ret;
	}
	
	/**
	 * 暂停回放
	 */
	public static String REC_PAUSE() {
		String ret = "replay -act pause";
		return ret;
	}
	
	/**
	 * 继续回放
	 */
	public static String REC_CONTINUE() {
		String ret = "replay -act cont";
		return ret;
	}
	
	/**
	 * 停止实时监控
	 */
	public static String VIDEO_STOP() {
		String ret = "vlive -act set -speed 0 -audio 0";
		return ret;
	}
	
	/**
	 * 获取视频模式
	 */
	public static String GET_VIDEOMODE_CMD_BODY(){
		String ret = "ispcfg -act list -videomode";
		return ret;
	}
	
	/**
	 * 设置视频模式
	 */
	public static String SET_VIDEOMODE_CMD_BODY(int mode){
		String ret = "ispcfg -act set -videomode " + mode;
		return ret;
	}
	
	/**
	 * 设置视频模式（按模式设置色调、亮度、饱和度、对比度）
	 */
	public static String SET_VIDEOMODE_CMD_BODY2(int mode){
		String ret = null;
		// Modes 0 to 2 send no mode number. Each sends a fixed hue, brightness, saturation and
		// contrast set on channel 0; for example, mode 1 gives 50 for all four. Any other mode
		// falls to default and yields the same text as SET_VIDEOMODE_CMD_BODY.
		switch (mode) {
		case 0://强亮
			ret = "ispcfg -chn 0 -act set "
					+ " -hue 40"
					+ " -brightness 40"
					+ " -saturation 40" 
					+ " -contrast 45";
			break;
		case 1://普通
			ret = "ispcfg -chn 0 -act set "
					+ " -hue 50"
					+ " -brightness 50"
					+ " -saturation 50" 
					+ " -contrast 50";
			break;
		case 2://柔和
			ret = "ispcfg -chn 0 -act set "
					+ " -hue 70"
					+ " -brightness 70"
					+ " -saturation 65" 
					+ " -contrast 60";
			break;
		default:
			ret = "ispcfg -act set -videomode " + mode;
			break;
		}
		return ret;
	}
	
	/**
	 * 获取翻转模式
	 */
	public static String GET_VIDEOFLIP_CMD_BODY(){
		String ret = "vicfg -act list -flip";
		return ret;
	}
	
	/**
	 * 设置翻转模式
	 */
	public static String SET_VIDEOFLIP_CMD_BODY(Boolean swich){
		String key;
		// swich is a Boolean, so null throws NullPointerException when it is unboxed here.
		if(swich){
			key = "on";
		}else{
			key = "off";
		}
		// Flip and mirror are always set together to the same on/off value.
		String ret = "vicfg -act set -flip " + key + " -mirror " + key;
		return ret;
	}
	
	/**
	 * 修改admin或guest用户密码
	 */
	public static String SET_USRINFO_CMD_BODY(int who, String OLD, String NEW){
		String ret = "";
		// A who of 0 changes the admin password and must include the old one. A who of 1 changes
		// the guest password and sends only the new one. Any other value returns the empty string
		// set above.
		switch(who){
			case 0:
				ret = "authcfg -act modify -name admin -passwd " + OLD + " -newpwd " + NEW;
				break;
			case 1:
				ret = "authcfg -act modify -name guest -newpwd " + NEW;
				break;
		}
		return ret;
	}
	
	/**
	 * 打开/关闭移动侦测
	 */
	public static String SET_MD_CMD_BODY(boolean swich){
		String key;
		if(swich){
			key = "enable";
		}else{
			key = "disable";
		}
		// True enables and false disables detection rule "md" named 1. The getter below queries
		// with the vda tool, not vdacfg.
		String ret = "vdacfg -act " + key + " -type md -name 1";
		return ret;
	}
	
	/**
	 * 获取移动侦测参数
	 */
	public static String GET_MD_CMD_BODY(){
		String ret = "vda -act list -type md -name 1";
		return ret;
	}
	
	/**
	 * 设置移动侦测灵敏度
	 */
	public static String SET_MD_SCENE_CMD_BODY(int sensitivity){
		// sensitivity is appended after -s as given, with no range check.
		String ret = "vdacfg -act set -type md -name 1 -s " + sensitivity;
		return ret;
	}
	
	/**
	 * 查询移动侦测联动动作的开关状态
	 * key: 1-email, 2-snap, 3-record, 4-playaudio, 5-emailsnap
	 */
	public static String GET_REC_MDREC_CMD_BODY(int key){
		String name = "";
		// A key outside 1 to 5 leaves name empty, so the command ends in "-aname " with nothing
		// after it.
		switch (key) {
			case 1:
				name = "email";
				break;
			case 2:
				name = "snap";
				break;
			case 3:
				name = "record";
				break;
			case 4:
				name = "playaudio";
				break;
			case 5:
				name = "emailsnap";
				break;
		}
		String ret = "emngcfg -act list -type relation -ename md -aname " + name;
		return ret;
	}
	
	/**
	 * 打开/关闭移动侦测联动动作
	 * key: 1-email, 2-snap, 3-record, 4-playaudio, 5-emailsnap
	 */
	public static String SET_REC_MDREC_CMD_BODY(int key, Boolean swich){
		String name = "";
		// This uses the same key-to-name mapping as GET_REC_MDREC_CMD_BODY, with the same
		// empty-name result for unknown keys.
		switch (key) {
			case 1:
				name = "email";
				break;
			case 2:
				name = "snap";
				break;
			case 3:
				name = "record";
				break;
			case 4:
				name = "playaudio";
				break;
			case 5:
				name = "emailsnap";
				break;
		}
		String value;
		// A null swich throws NullPointerException when it is unboxed.
		if(swich){
			value = "on";
		}else{
			value = "off";
		}
		String ret = "emngcfg -act set -type relation -ename md -aname " + name + " -switch " + value;
		return ret;
	}
	
	/**
	 * 开启"区域侦测功能"
	 */
	public static String SET_AREA_MDREC_CMD(int [] region){
		// region must hold at least 30 entries. Indices 0 to 29 become -region0 to -region29,
		// while region30 and region31 are always sent as 0. A shorter array throws
		// ArrayIndexOutOfBoundsException, and entries past index 29 are ignored. Channel, enable
		// and sensitivity are fixed at 1.
		String ret = "vdacfg -act set -type md -chn 1 -enable 1 -s 1 -name 1" + ""
			 + " -region0 " + region[0]
			 + " -region1 " + region[1]
			 + " -region2 " + region[2]
			 + " -region3 " + region[3]
			 + " -region4 " + region[4]
			 + " -region5 " + region[5]
			 + " -region6 " + region[6]
			 + " -region7 " + region[7]
			 + " -region8 " + region[8]
			 + " -region9 " + region[9]
			 + " -region10 " + region[10]
			 + " -region11 " + region[11]
			 + " -region12 " + region[12]
			 + " -region13 " + region[13]
			 + " -region14 " + region[14]
			 + " -region15 " + region[15]
			 + " -region16 " + region[16]
			 + " -region17 " + region[17]
			 + " -region18 " + region[18]
			 + " -region19 " + region[19]
			 + " -region20 " + region[20]
			 + " -region21 " + region[21]
			 + " -region22 " + region[22]
			 + " -region23 " + region[23]
			 + " -region24 " + region[24]
			 + " -region25 " + region[25]
			 + " -region26 " + region[26]
			 + " -region27 " + region[27]
			 + " -region28 " + region[28]
			 + " -region29 " + region[29]
			 + " -region30 " + 0
			 + " -region31 " + 0;
		return ret;
	}

	/**
	 * 获取区域侦测参数
	 */
	public static String GET_AREA_MDREC_CMD(){
		String ret = "vda -type md -act list -chn 1 -name 1";
		return ret;
	}
	
	/**
	 * 查询当前报警时间
	 */
	public static String GET_ALERT_TIME_CMD_BODY(){
		String ret = "emngcfg -act list -type event -ename md";
		return ret;
	}
	
	/**
	 * 设置报警时间
	 * etm 0是全天静默，etm 1是全天响应，etm 2是自定义时间；其他模式按0处理
	 */
	public static String  SET_ALERT_TIME_CMD_BODY(int mode, String time0, String time1, String time2, String time3, String time4, String time5, String time6){
		String ret = null;
		// Modes 0, 1 and 2 build the same text with the mode after -etm, and any other mode is
		// sent as -etm 0. For example, mode 7 gives "-etm 0" followed by the seven time strings,
		// each after one space and passed through as given.
		switch (mode) {
		case 0:
			ret = "emngcfg -act set -type event -ename md -etm " + mode + " " + time0 + " " + time1 + " " + time2 + " " + time3 + " " + time4 + " " + time5 + " " + time6;
			break;
		case 1:
			ret = "emngcfg -act set -type event -ename md -etm " + mode + " " + time0 + " " + time1 + " " + time2 + " " + time3 + " " + time4 + " " + time5 + " " + time6;
			break;
		case 2:
			ret = "emngcfg -act set -type event -ename md -etm " + mode + " " + time0 + " " + time1 + " " + time2 + " " + time3 + " " + time4 + " " + time5 + " " + time6;
			break;
		default:
			ret = "emngcfg -act set -type event -ename md -etm " + 0 + " " + time0 + " " + time1 + " " + time2 + " " + time3 + " " + time4 + " " + time5 + " " + time6;
			break;
		}
		return ret;
	}
	
	/**
	 * 查询移动侦测开启状态下是否同时对人形侦测
	 */
	public static String GET_MF_CMD_BODY(){
		String ret = "vda -act motionf -type md -name 1";
		return ret;
	}
	
	/**
	 * 打开/关闭移动侦测开启状态下的人形侦测
	 */
	public static String SET_MF_CMD_BODY(boolean swich){
		// The boolean is sent as 1 or 0 after -motionf.
		String ret = "vdacfg -act set -type md -name 1 -motionf " + (swich ? "1" : "0");
		return ret;
	}
	
	/**
	 * 查询当SD卡的详细信息
	 */
	public static String GET_SD_INFO_CMD_BODY(){
		String ret = "sdcfg -act list";
		return ret;
	}
	
	/**
	 * 格式化SD卡
	 */
	public static String SET_SD_FORMAT_CMD_BODY(){
		String ret = "sdcfg -act setformat ";
		return ret;
	}
	
	/**
	 * 查询wifi的详细信息
	 */
	public static String GET_WIFI_CMD_BODY(){
		String ret = "wificfg -act list";
		return ret;
	}
	
	/**
	 * 设置wifi信息
	 * encrypt：安全模式
	 * deviceType: 设备型号，大于1时对ssid和密码做URL编码
	 */
	public static String SET_WIFI_CMD_BODY(int encrypt, String ssid, String pwd, int deviceType){
		// When deviceType is above 1, ssid and pwd are percent-encoded with Uri.encode, which
		// leaves '-' and the apostrophe as they are, so the replace chain turns those into %2D and
		// %27. Example: "my-net" becomes "my%2Dnet" and "a b" becomes "a%20b". When deviceType is
		// 1 or below, both go out unchanged.
		if (deviceType > 1) {
			// 编码
			ssid = Uri.encode(ssid);
			pwd = Uri.encode(pwd);
			// 替换特殊字符
			ssid = ssid.replace("+", "%20").replace("-", "%2D").replace("\'", "%27");
			pwd = pwd.replace("+", "%20").replace("-", "%2D").replace("\'", "%27");
		}
		// encrypt goes after -wktype, and enable is always 1 and wepid always 0.
		String ret = "wificfg -act set -wktype " + encrypt + "" //
				+ "  -enable 1 -ssid " + ssid //
				+ " -key " + pwd //
				+" -wepid 0";
		return ret;
	}
	
	/**
	 * 设置录像参数
	 */
	public static String SET_REC_PARA_CMD_BODY(){
		String ret = "recpara rec -act start -chn 11 -triger 1";
		return ret;
	}
	
	/**
	 * 查询录像计划
	 */
	public static String GET_REC_PLAN_CMD_BODY(){
		String ret = "schedule -act list -timesheetname timesheet1";
		return ret;
	}
	
	/**
	 * 设置录像计划
	 * etm 0是全天静默，etm 1是全天响应，etm 2是自定义时间；其他模式按0处理
	 */
	public static String SET_REC_PLAN_CMD_BODY(int mode, String time0, String time1, String time2, String time3, String time4, String time5, String time6){
		String ret = null;
		// This uses the same mode handling as SET_ALERT_TIME_CMD_BODY, but against the schedule
		// tool's timesheet1; an unknown mode is sent as -etm 0.
		switch (mode) {
		case 0:
			ret = "schedule -act set -timesheetname timesheet1 -etm " + mode + " " + time0 + " " + time1 + " " + time2 + " " + time3 + " " + time4 + " " + time5 + " " + time6;
			break;
		case 1:
			ret = "schedule -act set -timesheetname timesheet1 -etm " + mode + " " + time0 + " " + time1 + " " + time2 + " " + time3 + " " + time4 + " " + time5 + " " + time6;
			break;
		case 2:
			ret = "schedule -act set -timesheetname timesheet1 -etm " + mode + " " + time0 + " " + time1 + " " + time2 + " " + time3 + " " + time4 + " " + time5 + " " + time6;
			break;
		default:
			ret = "schedule -act set -timesheetname timesheet1 -etm " + 0 + " " + time0 + " " + time1 + " " + time2 + " " + time3 + " " + time4 + " " + time5 + " " + time6;
			break;
		}
		return ret;
	}
	
	/**
	 * 设备重启
	 */
	public static String  REBOOT_CMD_BODY(){
		String ret = "reboot";
		return ret;
	}
	
	/**
	 * 设置设备时间
	 */
	public static String  SET_DEV_TIME_CMD_BODY(String time, String timezone){
		String ret = "date -act set -time " + time + "  -timezone " + timezone;
		return ret;
	}
	
	/**
	 * 设置云台参数（复位、复位间隔、移动侦测自动复位）
	 * time：0-不自动复位，1-1小时，2-6小时，3-24小时，4-7天
	 * swich：移动侦测时是否自动复位
	 */
	public static String  SETPARA_PTZ_CMD_BODY(int time, Boolean swich){
		int s2, s1;
		int sec = 3600;
		if(swich){
			s2 = 1;
		}else{
			s2 = 0;
		}
		
		// Times 1 to 4 turn reset on with intervals of 3600, 21600, 86400 or 604800 seconds. Time
		// 0, or any unknown value, turns reset off but still sends -interval 3600. Example: time 3
		// with swich true gives "ptzctrl -act set -reset 1 -interval 86400 -md_enable 1".
		switch(time){
			case 0:
				s1 = 0;
				break;
			case 1:
				s1 = 1;
				break;
			case 2:
				s1 = 1;
				sec = sec * 6;
				break;
			case 3:
				s1 = 1;
				sec = sec * 24;
				break;
			case 4:
				s1 = 1;
				sec = sec * 24*7;
				break;
			default:
				s1 = 0;
				break;
		}
		
		String ret = "ptzctrl -act set -reset " + s1 + " -interval " + sec + " -md_enable " + s2;
		return ret;
	}
	
	/**
	 * 设置email参数
	 */
	public static String SET_EMAIL_CMD_BODY(String server, String sender, String pwd, String receiver1, String receiver2, String receiver3, String port, String encrypt){
		String ret = "";
		// "".equals is used, so a null receiver fails this test without throwing and takes the
		// second branch. When all three are empty, -to is followed directly by -subject. Otherwise
		// the three are joined with commas, empty ones included, for example "a,,".
		if("".equals(receiver1) && "".equals(receiver2) && "".equals(receiver3)){
			ret = "email -act set -emailserver " + server + " -from " + sender + " -to " 
					+ " -subject + -text + -logintype 1"
					+ " -emailusername " + sender
					+ " -emailpassword " + pwd 
					+ " -emailport " + port
					+ " -ssl " + encrypt ;
		}else{
			ret = "email -act set -emailserver " + server + " -from " + sender + " -to " 
					+ receiver1 + "," + receiver2 + "," + receiver3
					+ " -subject + -text + -logintype 1"
					+ " -emailusername " + sender
					+ " -emailpassword " + pwd 
					+ " -emailport " + port
					+ " -ssl " + encrypt ;
		}
		return ret;
	}
	
	/**
	 * 查询email参数
	 */
	public static String GET_EMAIL_CMD_BODY(){
		String ret = "email -act list";
		return ret;
	}
	
	/**
	 * 测试email参数
	 */
	public static String SET_EMAIL_TEST_CMD_BODY(String server, String sender, String pwd, String receiver1, String receiver2, String receiver3, String port, String encrypt){
		// Unlike SET_EMAIL_CMD_BODY, receivers are joined with semicolons and there is no branch
		// for empty ones. Subject and text are fixed strings.
		String ret = "email -act test " 
				+ " -emailserver " + server 
				+ " -from " + sender
				+ " -to " + receiver1 + ";" + receiver2 + ";" + receiver3
				+ " -subject ipc_email_test"
				+ " -text test_email_function" 
				+ " -emailusername " + sender
				+ " -emailpassword " + pwd
				+ " -logintype 1"
				+ " -ssl " + encrypt
				+ " -emailport " + port;
		return ret;
	}
	
	/**
	 * 获取云台参数
	 */
	public static String GETPARA_PTZ_CMD_BODY(){
		String ret = "ptzctrl -act get -reset -md_enable";
		return ret;
	}
	
	/**
	 * 设置云台预置位
	 */
	public static String SETPARA_PTZ_CMD_BODY(){
		// This no-argument overload does not touch the reset or interval settings; it only stores
		// preset 1.
		String ret = "ptzctrl -act set -preset 1";
		return ret;
	}
	
	/**
	 * 获取系统信息
	 */
	public static String GET_SYSINFO_CMD_BODY(){
		String ret = "sysinfo -act list";
		return ret;
	}
	
	/**
	 * 获取音量
	 */
	public static String GET_VOLUME_CMD_BODY(){
		String ret = "audiocfg -act get";
		return ret;
	}
	
	/**
	 * 设置音量
	 */
	public static String SET_VOLUME_CMD_BODY(int volume){
		String ret = "audiocfg -act set -outputvol " + ((volume < 0 && volume > 30) ? 31 : volume);
		return ret;
	}
	
	/**
	 * 获取附近WIFI列表
	 */
	public static String GET_WIFI_LIST_CMD_BODY(){
		String ret = "wificfg -act scan";
		return ret;
	}
	
	/**
	 * 登录返回结果转换
	 */
	public static HashMap<String, String> LOGIN_CMD_RESULT(String result, int size)
					throws IllegalArgumentException {
		// parse returns null only when the reply holds more quoted values than size. Slots 0 and 1
		// are read, so size must be at least 2, and a reply with fewer values leaves null in the
		// map. Example: size 2 with quoted values "1" and "3" gives check=1 and level=3.
		String[] data = parse(result, size);
		if (data == null || data.length != size) {
			throw new IllegalArgumentException();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("check", data[0]);
		map.put("level", data[1]);
		return map;
	}
	
	/**
	 * 驱动获取图片转化为本地Rect
	 */
	public static Rect GET_PIC_RECT(int type){
		// Types 1 to 3 match VIDEO_HD, VIDEO_ND and VIDEO_GD. Any other type returns the new Rect
		// with all four edges at 0.
		Rect r = new Rect();
		switch (type) {
		case 1:
			r.set(0, 0, HD_WIDTH, HD_HEIGHT);
			break;
		case 2:
			r.set(0, 0, ND_WIDTH, ND_HEIGHT);
			break;
		case 3:
			r.set(0, 0, GD_WIDTH, GD_HEIGHT);
			break;
		}
		return r;
	}
	
	/**
	 * 去掉24字节的头，只保留Jpg本身
	 */
    public static byte[] GET_CURRENTPIC_CMD_RESULT(byte[] resp) {
        // null yields null. Otherwise resp must hold at least 24 bytes, or the array size goes
        // negative and NegativeArraySizeException is thrown. Example: a 1024-byte response yields
        // a 1000-byte copy of bytes 24 onward.
        byte[] ret = null;
        if(resp != null){
            int index = 24;
            ret = new byte[resp.length - index];
            for (int i = index, j = 0; i < resp.length; i++, j++) {
                ret[j] = resp[i];
            }
        }
        return ret;
    }
	
	/**
	 * 视频请求返回结果转换
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static HashMap<String, String> VIDEO_REQ_CMD_RESULT(String result, int size)
					throws IllegalArgumentException {
		// The map keys match the -speed and -audio arguments of VIDEO_REQ_CMD_BODY. The null and
		// size rules are the same as in LOGIN_CMD_RESULT.
		String[] data = parse(result, size);
		if (data == null || data.length != size) {
			throw new IllegalArgumentException();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("speed", data[0]);
		map.put("audio", data[1]);
		return map;
	}

	/**
	 * 获取查询录像日期返回结果转换
	 */
	public static HashMap<String, String> GET_REC_HISTORY_CMD_RESULT(String result, int size) throws IllegalArgumentException {	
		String[] data = parse(result, size);
		if (data == null || data.length != size) {
			throw new IllegalArgumentException();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// The first two quoted values become month and day, so size must be at least 2.
		map.put("month", data[0]);
		map.put("day", data[1]);
		return map;
	}

	/**
	 * 获取录像时分秒返回结果转换
	 */
	public static HashMap<String, String> GET_REC_FTS(String result, int size) throws IllegalArgumentException {  
		String[] data = parse(result, size);
		if (data == null || data.length != size) {
			throw new IllegalArgumentException();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Three slots are read, so size must be at least 3.
		map.put("hour", data[0]);
		map.put("min", data[1]);
		map.put("sec", data[2]);
		return map;
	}

	/**
	 * 获取视频模式转换
	 */
	public static HashMap<String, String> GET_VIDEOMODE_CMD_RESULT(String result, int size) throws IllegalArgumentException {
		String[] data = parse(result, size);
		if (data == null || data.length != size) {
			throw new IllegalArgumentException();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Only the first quoted value is kept, under "videomode".
		map.put("videomode", data[0]);
		return map;
	}
	
	/**
	 * 获取返回结果中引号内的各项数据
	 */
	public static ArrayList<String> GET_CMD_RESULT(String result, int size) throws IllegalArgumentException {
		String[] data = parse(result, size);
		if (data == null || data.length != size) {
			throw new IllegalArgumentException();
		}
		ArrayList<String> list = new ArrayList<String>();
		// Slots that matched nothing stay null, so the list always has exactly size entries.
		for (int i = 0; i < data.length; i++) {
			list.add(data[i]);
		}
		return list;
	}
	
	/**
	 * 获取查询计划返回结果转换
	 */
	public static ArrayList<String> GET_REC_PLAN_CMD_RESULT(String result, int size) throws IllegalArgumentException {  
		// parse2 allocates exactly size slots, so this check never fails. Extra quoted values
		// throw ArrayIndexOutOfBoundsException inside parse2 instead.
		String[] data = parse2(result, size);
		if (data == null || data.length != size) {
			throw new IllegalArgumentException();
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < data.length; i++) {
			list.add(data[i]);
		}
		return list;
	}
	
	/**
	 * 解析以"="隔开的格式
	 */
	private static String[] parse2(String result, int size) {
		String[] data = new String[size];
		Pattern p = Pattern.compile("\"(.*?)\"");
		Matcher m = p.matcher(result);
		int i = 0;
		while (m.find()) {
			// m.group() is the whole match, so the surrounding quotes stay; only '=' and ';' are
			// removed. Example: "x=1;" in quotes comes back as "x1" still quoted.
			data[i] = m.group().replaceAll("=", "");
			data[i] = data[i].replaceAll(";", "");
			i++;
		}
		return data;
	}
	
	/**
	 * 获取移动侦测联动参数结果转换
	 */
	public static ArrayList<String> GET_REC_MDREC_CMD_RESULT(String result, int size) throws IllegalArgumentException {
		// The list holds every underscore-wrapped token first, then every quoted value, in that
		// order.
		String[] data = parse3(result, size);
		if (data == null || data.length != size) {
			throw new IllegalArgumentException();
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < data.length; i++) {
			list.add(data[i]);
		}
		return list;
	}
	
	/**
	 * 先取下划线包围的内容，再取引号内的内容
	 */
	private static String[] parse3(String result, int size) {
		String[] data = new String[size];
		Pattern p = Pattern.compile("_(.*?)_");
		Matcher m = p.matcher(result);
		Pattern p2 = Pattern.compile("\"(.*?)\"");
		Matcher m2 = p2.matcher(result);
		int i = 0;
		while (m.find()) {
			data[i++] = m.group().replaceAll("_", "");
		}
		// The shared index carries on from the underscore pass. Example: x_record_="on" with size
		// 2 gives [record, on]. More tokens in total than size throw
		// ArrayIndexOutOfBoundsException.
		while (m2.find()) {
			data[i++] = m2.group().replaceAll("\"", "");
		}
		return data;
	}

	/**
	 * 获取WIFI参数
	 */
	public static ArrayList<String> GET_WIFI_CMD_RESULT(String result, int size) throws IllegalArgumentException {
		String[] data = parse4(result, size);
		if (data == null || data.length != size) {
			throw new IllegalArgumentException();
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < data.length; i++) {
			list.add(data[i]);
		}
		return list;
	}
	
	/**
	 * 解析以"="隔开的格式，但是value有可能包含引号
	 */
	private static String[] parse4(String result, int size) {
		String[] data = new String[size];
		// The greedy pattern runs from the first to the last quote on a line, since '.' does not
		// match line terminators, so quotes inside the value survive. substring then drops only
		// the outer pair. Example: a line ssid="a"b" yields a"b, one value per line.
		Pattern p = Pattern.compile("\"(.*)\"");
		Matcher m = p.matcher(result);
		int i = 0;
		while (m.find()) {
			data[i] = m.group().substring(1, m.group().length() - 1);
			i++;
		}
		return data;
	}
	
	/**
	 * 解析以"="隔开的格式
	 */
	private static String[] parse(String result, int size) {
		String[] data = new String[size];
		Pattern p = Pattern.compile("\"(.*?)\"");
		Matcher m = p.matcher(result);
		int i = 0;
		while (m.find()) {
			// Returning null here is the only way any parser result fails its caller's check.
			// Example: size 2 against three quoted values returns null, and the caller throws
			// IllegalArgumentException.
			if (i >= size) {
				return null;
			}
			data[i] = m.group().replaceAll("\"", "");
			i++;
		}
		return data;
	}

	/**
	 * 获取返回结果转化为json数据
	 */
	public static ArrayList<String> GET_CMD_RESULT_FOR_JSON(String result, int size) throws IllegalArgumentException {
		// parse5 never returns null and always has size slots, so this check never fails. Null
		// slots are then dropped, so the list can be shorter than size. Each entry is the whole
		// match, braces included.
		String[] data = parse5(result, size);
		if (data == null || data.length != size) {
			throw new IllegalArgumentException();
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				list.add(data[i]);
			}
		}
		return list;
	}
	
	/**
	 * 提取花括号包围的内容
	 */
	private static String[] parse5(String result, int size) {
		String[] data = new String[size];
		Pattern p = Pattern.compile("\\{(.*?)\\}");
		Matcher m = p.matcher(result);
		int i = 0;
		while (m.find()) {			
			data[i] = m.group().replaceAll("", "");
			i++;
		}
		return data;
	}

	public static JSONObject GET_CMD_RESULT(byte[] resp) throws IllegalArgumentException {
		// The bytes are decoded with the platform default charset. Pairs are put in reply order,
		// so a later duplicate key overwrites an earlier one. Any exception from put is printed
		// and ends the loop, and the object comes back holding only the pairs before it.
		String result = new String(resp);
		JSONObject object = new JSONObject();
		ArrayList<KeyValue> kvList = getKVList(result);
		try {
			for (int i = 0; i < kvList.size(); i++) {
				object.put(kvList.get(i).getKey(), kvList.get(i).getValue()); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
	public static JSONObject GET_CMD_RESULT(String resp) throws IllegalArgumentException {
		// This works the same as the byte[] overload, minus the decoding step.
		JSONObject object = new JSONObject();
		ArrayList<KeyValue> kvList = getKVList(resp);
		try {
			for (int i = 0; i < kvList.size(); i++) {
				object.put(kvList.get(i).getKey(), kvList.get(i).getValue()); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 解析 var key="value"; 格式的结果
	 */
	private static ArrayList<KeyValue> getKVList(String result) {
		ArrayList<KeyValue> kvList = new ArrayList<KeyValue>();
		// Each match is a segment ending in ';'. Because '.' does not cross line breaks, a segment
		// starts no earlier than the start of its line, and any text after the last ';' is
		// dropped.
		Pattern p = Pattern.compile("(.*?);");
		Matcher m = p.matcher(result);
		while (m.find()) {
			KeyValue kv = new KeyValue();
			String find = m.group();
			String key = "";
			String value = "";
			Pattern p1 = Pattern.compile("(.*?)=");
			Matcher m1 = p1.matcher(find);
			// The last "...=" prefix in the segment wins, with "var", spaces and '=' removed.
			// Example: `var speed="3";` gives key "speed" and, from the quote pass, value "3".
			while (m1.find()) {
				key = m1.group().replace("var", "").replace(" ", "").replace("=", "");
			}
			Pattern p2 = Pattern.compile("\"(.*?)\"");
			Matcher m2 = p2.matcher(find);
			// If a segment holds more than one quoted string, the last one becomes the value.
			while (m2.find()) {
				value = m2.group().replace("\"", "");
			}
			if (key != null) {
				kv.setKey(key);
				kv.setValue(value);
			}
			// The entry is added even for a segment with no '=' or quotes; it then carries an
			// empty key and value, which put stores under "".
			kvList.add(kv);
		}
		return kvList;
	}
}
