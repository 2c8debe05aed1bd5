/*
 * Builds the text command lines sent to a network camera and parses the camera's replies, and
 * defines the numeric codes that identify requests, streams and status values. Each *_BODY method
 * assembles one space-separated command string from fixed keywords and its arguments. Each
 * *_RESULT method passes a reply string and an expected field count to one of four private regex
 * parsers, then repackages the extracted values as a map or a list. GET_CURRENTPIC_CMD_RESULT
 * strips the header from raw snapshot bytes, and GET_PIC_RECT turns a stream quality id into its
 * frame size. There are no fields besides constants, so the methods share no state and need no
 * call order.
 */
package com.lansaTro.camera.utils;

import android.graphics.Rect;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraCommand {
    /**
     * Request codes for the camera protocol. Several names share one value, so a switch cannot
     * list two such names as separate cases, because Java rejects duplicate case labels.
     */
    public static final int NO_CMD = 0x0000;
    public static final int LOGIN_CMD = 0x0044;
    public static final int VIDEO_REQ_CMD = 0x0082;
    public static final int VIDEO_STOP_CMD = 0x0086;
    public static final int DISCONNECT_CMD = 0xf000;
    public static final int GET_CURRENTPIC_CMD = 0x0182;
    public static final int GET_VIDEO_INFO_CMD = 0x0088;
    public static final int GET_SYSINFO_CMD = 0x02c2;
    public static final int GET_SD_INFO_CMD = 0x02d2;
    public static final int GET_WIFI_CMD = 0x0286;
    public static final int GET_RTMP_CMD = 0x02de;
    public static final int GET_VIDEOMODE_CMD = 0x0206;
    public static final int GET_VIDEOFLIP_CMD = 0x0202;
    /**
     * GET_MD_CMD, GET_MF_CMD and GET_AREA_MDREC_CMD all equal 0x0242, and their SET counterparts
     * all equal 0x0244, so the code value alone does not say which of these settings a reply
     * belongs to.
     */
    public static final int GET_MD_CMD = 0x0242;
    public static final int GET_MF_CMD = 0x0242;
    public static final int GET_AREA_MDREC_CMD = 0x0242;
    public static final int GET_DEV_TIME_CMD = 0x02ce;
    public static final int GET_EMAIL_CMD = 0x02d8;
    public static final int GET_OSD_CMD = 0x02e6;
    public static final int GET_PTZ_CMD = 0x0306;
    /**
     * 0x0356 is shared by GET_ALERT_TIME_CMD, GET_REC_MDREC_CMD, SET_ALERT_TIME_CMD and
     * SET_REC_MDREC_CMD, so get and set of both settings use one code.
     */
    public static final int GET_ALERT_TIME_CMD = 0x0356;
    public static final int GET_REC_PLAN_CMD = 0x0342;
    public static final int GET_REC_MDREC_CMD = 0x0356;
    public static final int GET_REC_QUALITY_CMD = 0x035c;
    public static final int GET_MD_VIDEO_CMD = 0x038a;
    public static final int GET_REC_HISTORY = 0x0358;
    public static final int SET_USRINFO_CMD = 0x02c8;
    public static final int SET_MD_CMD = 0x0244;
    public static final int SET_MF_CMD = 0x0244;
    public static final int SET_MD_SCENE_CMD = 0x0246;
    public static final int SET_AREA_MDREC_CMD = 0x0244;
    public static final int SET_VIDEOFLIP_CMD = 0x0204;
    public static final int SET_VIDEOMODE_CMD = 0x0208;
    public static final int SET_MOTION_CMD = 0x0304;
    public static final int SET_REC_PLAN_CMD = 0x0344;
    public static final int SET_PTZ_CMD = 0x0308;
    public static final int SET_WIFI_CMD = 0x0288;
    public static final int SET_RTMP_CMD = 0x02e0;
    public static final int SET_DEV_TIME_CMD = 0x02d0;
    public static final int SET_EMAIL_CMD = 0x02da;
    public static final int SET_EMAIL_TEST_CMD = 0x02dc;
    public static final int SET_SD_FORMAT_CMD = 0x02d4;
    public static final int SET_OSD_CMD = 0x02e8;
    public static final int SET_ALERT_TIME_CMD = 0x0356;
    public static final int SET_REC_PARA_CMD = 0x0348;
    public static final int SET_REC_MDREC_CMD = 0x0356;
    public static final int SET_REC_QUALITY_CMD = 0x035e;

    /**
     * These codes tag stream and transfer traffic and login checks rather than configuration
     * requests.
     */
    public static final int VIDEO_TRNS_HEAD = 0xffff;
    public static final int HELLO_CMD = 0x0846;
    public static final int MDVIEDO_TRNS = 0x088a;
    public static final int VIDEO_TRNS = 0x0884;
    public static final int CURRENTPIC_TRNS = 0x0982;
    public static final int CHECK_ADMIN = 0x00ff;
    public static final int CHECK_GUEST = 0x0003;
    /**
     * INVAL_VALUE is negative, so it cannot collide with any of the non-negative codes in this
     * class; LOGIN_STATUS_OFFLINE has the same value.
     */
    public static final int INVAL_VALUE = -1;
    public static final int REC_VIDEO_TRNS = 0x0B4C;
    public static final int REC_AUDIO_TRNS = 0x0B5A;
    public static final int REC_REQ = 0x034A;
    public static final int REC_PAUSE = 0x0350;
    public static final int REC_STOP = 0x034E;
    public static final int REC_CONTINUE = 0x0352;
    /**
     * The three sizes pair with VIDEO_HD, VIDEO_ND and VIDEO_GD in GET_PIC_RECT; each is 16:9 and
     * half the width and height of the one before.
     */
    public static final int VIDEO_FRAME_LINE = 10;
    public static final int HD_WIDTH = 1280;
    public static final int HD_HEIGHT = 720;
    public static final int ND_WIDTH = 640;
    public static final int ND_HEIGHT = 360;
    public static final int GD_WIDTH = 320;
    public static final int GD_HEIGHT = 180;
    /**
     * VIDEO_CLOSE has no frame size, so GET_PIC_RECT returns an empty Rect for it.
     */
    public static final int VIDEO_CLOSE = 0;
    public static final int VIDEO_HD = 1;
    public static final int VIDEO_ND = 2;
    public static final int VIDEO_GD = 3;
    public static final int TALK_REQ = 0x0102;

    public static final int DO_CLOSE = 0;
    public static final int DO_OPEN = 1;
    public static final int FRAME_SYNC = 1;
    public static final int FRAME_SEND_START = 0x80;//start
    public static final int LOGIN_PWDERR = 0x101;//login err
    public static final int LOGIN_USRMAX = 0x102;//usr full
    public static final int LOGIN_VODMAX = 0x103;//video full
    public static final int WORK_CMD = 0xfff1;
    public static final int SLEEP_CMD = 0xfff0;
    public static final int REBOOT_CMD = 0x030a;
    public static final int SPEECH_MAX = 1024;
    public static final int AUDIO_TRNS = 0x08c4;
    public static final int TALK_DATA_TRANS = 0x0904;
    public static final int PLAY_REC_VIDEOEND = 0x0D02;
    public static final int PLAY_REC_SDCARDOP = 0x0D03;
    public static final int PLAY_TYPE_LIVE = 0;
    public static final int PLAY_TYPE_REC = 1;
    public static final int PLAY_RECMAX = 265;
    /**
     * Login status values run from -1 to 5, skipping 0; CONNECT to NOT_SUPPORT reuse 1 to 4, so
     * the two groups can only be told apart by context.
     */
    public static final int LOGIN_STATUS_OFFLINE = -1;
    public static final int LOGIN_STATUS_ONLINE = 1;
    public static final int LOGIN_STATUS_PSWERR = 2;
    public static final int LOGIN_STATUS_ADMIN = 3;
    public static final int LOGIN_STATUS_GUEST = 4;
    public static final int LOGIN_STATUS_BUSY = 5;
    public static final int CONNECT = 1;
    public static final int DISCONNECT = 2;
    public static final int NET_DISCONNECT = 3;
    public static final int NOT_SUPPORT = 4;

    /**
     * Motion picks the direction: 2 is down, 4 is left, 6 is right and 8 is up; any other value
     * keeps the default "up". Step is bucketed into a device step size, and vertical moves are
     * halved. Step is a boxed Float, so a null Step throws NullPointerException when it is
     * compared.
     */
    public static String SET_MOTION_CMD_BODY(int Motion, Float Step) {
        String motion = "up";
        String val;
        boolean lr = false;
        int step = 10;

        switch (Motion) {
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
            default:
                break;
        }
        // Buckets are upper-inclusive and negative values fall into the first one, so Step 1500
        // gives 50 and Step -3 gives 10.
        if (Step <= 100.f) step = 10;
        else if (Step <= 500.f) step = 20;
        else if (Step <= 1000.f) step = 30;
        else if (Step <= 2000.f) step = 50;
        else if (Step <= 3000.f) step = 60;
        else if (Step <= 4000.f) step = 100;
        else if (Step <= 5000.f) step = 200;
        else if (Step <= 6000.f) step = 300;
        else if (Step <= 7000.f) step = 400;
        else if (Step <= 8000.f) step = 500;
        else if (Step <= 9000.f) step = 600;
        else if (Step <= 10000.f) step = 700;
        else step = 800;

        // Only left and right keep the full step: Step 1500 moving left sends "-step 50", moving
        // up sends "-step 25". Integer division rounds down, so a step of 10 becomes 5.
        if (!lr) step /= 2;
        val = "ptzctrl -act " + motion + " -step " + step;
        return val;
    }

    public static String LOGIN_CMD_BODY(String password) {
        return "authcfg -act checkuser -passwd " + password;
    }

    public static String GET_CURRENTPIC_CMD_BODY() {
        return "snapcfg -act snap -qval " + "10";
    }

    public static String GET_CURRENTPIC2_CMD_BODY() {
        return "snapcfg -act snap -qval " + "50";
    }

    /**
     * Same command as the two fixed-quality variants above, with the quality value supplied by the
     * caller; no range check is made.
     */
    public static String GET_CURRENTPIC3_CMD_BODY(int quality) {
        return "snapcfg -act snap -qval " + quality;
    }

    public static String VIDEO_REQ_CMD_BODY(int videoSessionId, int audioSessionId) {
        return "vlive -act set -speed " + videoSessionId + " -audio " + audioSessionId;
    }

    public static String TALK_REQ_CMD_BODY(int videoSessionId, int audioSessionId) {
        return "talkcfg -act set -speed " + videoSessionId + " -speech " + audioSessionId;
    }

    /**
     * The listing narrows as more fields are given: with day and hour both null it lists a month,
     * with only hour null it lists a day, otherwise it lists an hour. If day is null but hour is
     * not, the last form is used and Java string concatenation writes the word "null" after
     * "-day".
     */
    public static String GET_REC_HISTORY_CMD_BODY(String year, String month, String day, String hour) {
        if (hour == null && day == null) {
            return "replay -act list -year " + year + " -month " + month;
        } else if (hour == null) {
            return "replay -act list -year " + year + " -month " + month + " -day " + day;
        }
        return "replay -act list -year " + year + " -month " + month + " -day " + day + " -hour " + hour;
    }

    public static String REC_REQ_CMD_BODY(String year, String month, String day, String hour, String min, String sec) {
        // The fixed literal " -year" follows "play ", so the command contains a double space
        // there. Buffering mode and duration are always sent as 0.
        return "replay -act play " + " -year " + year + " -month " + month + " -day " + day + " -hour " + hour + " -min " + min + " -sec " + sec + " -buffmode 0 -duration 0";
    }

    public static String REC_STOP() {
        return "replay -act stop";
    }

    public static String REC_PAUSE() {
        return "replay -act pause";
    }

    public static String REC_CONTINUE() {
        return "replay -act cont";
    }

    /**
     * Produces exactly the string VIDEO_REQ_CMD_BODY(0, 0) would, so stopping is a live request
     * with both sessions set to zero.
     */
    public static String VIDEO_STOP() {
        return "vlive -act set -speed " + "0" + " -audio " + "0";
    }

    public static String GET_VIDEOMODE_CMD_BODY() {
        return "ispcfg -act list -videomode";
    }

    public static String SET_VIDEOMODE_CMD_BODY(int videomode) {
        return "ispcfg -act set -videomode " + videomode;
    }

    /**
     * Modes 0, 1 and 2 map to fixed hue, brightness, saturation and contrast presets on channel 0;
     * mode 1 sets all four to 50. Any other mode falls back to the plain videomode form that
     * SET_VIDEOMODE_CMD_BODY builds.
     */
    public static String SET_VIDEOMODE_CMD_BODY2(int videomode) {
        String val = "";

        switch (videomode) {
            case 0:
                val = "ispcfg -chn 0 -act set " + " -hue 40 -brightness 40 -saturation 40 -contrast 45";
                break;
            case 1:
                val = "ispcfg -chn 0 -act set " + " -hue 50 -brightness 50 -saturation 50 -contrast 50";
                break;
            case 2:
                val = "ispcfg -chn 0 -act set " + " -hue 70 -brightness 70 -saturation 65 -contrast 60";
                break;
            default:
                val = "ispcfg -act set -videomode " + videomode;
                break;
        }

        return val;
    }

    public static String GET_VIDEOFLIP_CMD_BODY() {
        return "vicfg -act list -flip";
    }

    /**
     * Flip and mirror always receive the same value, so one switch turns both on or both off. A
     * null Boolean throws NullPointerException when unboxed.
     */
    public static String SET_VIDEOFLIP_CMD_BODY(Boolean swich) {
        String val = "off"; //not flip
        if (swich)
            val = "on";
        return "vicfg -act set -flip " + val + " -mirror " + val;
    }

    /**
     * who 0 changes the admin password and must send the old one; who 1 sets the guest password
     * without it. Any other value returns an empty string, which callers must not send as a
     * command.
     */
    public static String SET_USRINFO_CMD_BODY(int who, String OLD, String NEW) {
        String val = "";
        switch (who) {
            case 0:
                val = "authcfg -act modify -name admin -passwd " + OLD + " -newpwd " + NEW;
                break;
            case 1:
                val = "authcfg -act modify -name guest -newpwd " + NEW;
                break;
            default:
                break;
        }
        return val;
    }

    public static String GET_MD_CMD_BODY() {
        return "vda -act list -type md -name " + "1";
    }

    public static String SET_MD_CMD_BODY(boolean swich) {
        String val = "disable";
        if (swich)
            val = "enable";
        return "vdacfg -act " + val + " -type md -name " + "1";
    }

    public static String SET_MD_SCENE_CMD_BODY(int md_scene) {
        return "vdacfg -act set -type md -name " + "1" + " -s " + md_scene;
    }

    /**
     * key 1 to 5 selects the action tied to motion detection: email, snap, record, playaudio or
     * emailsnap. An unknown key leaves the name empty, so the command ends with "-aname ".
     */
    public static String GET_REC_MDREC_CMD_BODY(int key) {
        String val = "";

        switch (key) {
            case 1:
                val = "email";
                break;
            case 2:
                val = "snap";
                break;
            case 3:
                val = "record";
                break;
            case 4:
                val = "playaudio";
                break;
            case 5:
                val = "emailsnap";
                break;
            default:
                break;
        }
        return "emngcfg -act list -type relation -ename md -aname " + val;
    }

    /**
     * Uses the same key mapping as GET_REC_MDREC_CMD_BODY. An unknown key sends an empty -aname,
     * and a null swich throws NullPointerException when unboxed.
     */
    public static String SET_REC_MDREC_CMD_BODY(int key, Boolean swich) {
        String val = "off";
        String key_str = "";

        switch (key) {
            case 1:
                key_str = "email";
                break;
            case 2:
                key_str = "snap";
                break;
            case 3:
                key_str = "record";
                break;
            case 4:
                key_str = "playaudio";
                break;
            case 5:
                key_str = "emailsnap";
                break;
            default:
                break;
        }

        if (swich)
            val = "on";
        return "emngcfg -act set -type relation -ename md -aname " + key_str + " -switch " + val;
    }

    public static String GET_AREA_MDREC_CMD_BODY() {
        return "vda -type md -act list -chn 1 -name 1";
    }

    /**
     * mdarea must hold at least 30 values, because indices 0 through 29 are read; a shorter array
     * throws ArrayIndexOutOfBoundsException. Entries beyond index 29 are ignored, and regions 30
     * and 31 are always sent as 0.
     */
    public static String SET_AREA_MDREC_CMD_BODY(int[] mdarea) {
        return "vdacfg -act set "
                + "-type md "
                + "-chn 1 "
                + "-enable 1 "
                + "-s 1 "
                + "-name 1 "
                + "-region0 " + mdarea[0]
                + " -region1 " + mdarea[1]
                + " -region2 " + mdarea[2]
                + " -region3 " + mdarea[3]
                + " -region4 " + mdarea[4]
                + " -region5 " + mdarea[5]
                + " -region6 " + mdarea[6]
                + " -region7 " + mdarea[7]
                + " -region8 " + mdarea[8]
                + " -region9 " + mdarea[9]
                + " -region10 " + mdarea[10]
                + " -region11 " + mdarea[11]
                + " -region12 " + mdarea[12]
                + " -region13 " + mdarea[13]
                + " -region14 " + mdarea[14]
                + " -region15 " + mdarea[15]
                + " -region16 " + mdarea[16]
                + " -region17 " + mdarea[17]
                + " -region18 " + mdarea[18]
                + " -region19 " + mdarea[19]
                + " -region20 " + mdarea[20]
                + " -region21 " + mdarea[21]
                + " -region22 " + mdarea[22]
                + " -region23 " + mdarea[23]
                + " -region24 " + mdarea[24]
                + " -region25 " + mdarea[25]
                + " -region26 " + mdarea[26]
                + " -region27 " + mdarea[27]
                + " -region28 " + mdarea[28]
                + " -region29 " + mdarea[29]
                + " -region30 " + 0
                + " -region31 " + 0;
    }

    public static String GET_MF_CMD_BODY() {
        return "vda -act motionf -type md -name " + "1";
    }

    /**
     * The switch becomes "1" or "0" rather than the enable/disable words SET_MD_CMD_BODY uses.
     */
    public static String SET_MF_CMD_BODY(boolean swich) {
        String val = "0";
        if (swich)
            val = "1";
        return "vdacfg -act set " + "-type md -name " + "1" + " -motionf " + val;
    }

    public static String GET_SD_INFO_CMD_BODY() {
        return "sdcfg -act list";
    }

    public static String SET_SD_FORMAT_CMD_BODY() {
        return "sdcfg -act setformat ";
    }

    public static String GET_WIFI_CMD_BODY() {
        return "wificfg -act list";
    }

    /**
     * For deviceType above 1, ssid and pwd are percent-encoded; for 0 or 1 they are inserted
     * exactly as given. The result contains a double space before -enable, because " " is followed
     * by " -enable".
     */
    public static String SET_WIFI_CMD_BODY(int encrypt, String ssid, String pwd, int deviceType) {
        if (deviceType > 1) {
            // Uri.encode leaves letters, digits and the characters _-!.~'()* unescaped, so "-" and
            // "'" are replaced by hand on the next lines; for example, "my-cam" becomes
            // "my%2Dcam".
            ssid = Uri.encode(ssid);
            pwd = Uri.encode(pwd);

            ssid = ssid.replace("+","%20").replace("-","%2D").replace("'","%27");
            pwd = pwd.replace("+","%20").replace("-","%2D").replace("'","%27");
        }

        return "wificfg -act set -wktype "
                + encrypt
                + " "
                + " -enable 1 -ssid "
                + ssid + " -key "
                + pwd + " -wepid 0";
    }

    public static String SET_REC_PARA_CMD_BODY() {
        return "recpara rec -act start -chn 11 -triger 1";
    }

    public static String GET_REC_PLAN_CMD_BODY() {
        return "schedule -act list -timesheetname timesheet1";
    }

    /**
     * The seven day strings are joined with single spaces in order from Sunday to Saturday after
     * "-etm 0"; they are inserted unchanged, so their format must already match what the camera
     * expects.
     */
    public static String SET_REC_PLAN_CMD_BODY(String sunday, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday) {
        return "schedule -act set -timesheetname timesheet1"
                + " -etm 0 "
                + sunday
                + " " + monday
                + " " + tuesday
                + " " + wednesday
                + " " + thursday
                + " " + friday
                + " " + saturday;
    }

    public static String GET_ALERT_TIME_CMD_BODY() {
        return "emngcfg -act list -type event -ename md";
    }

    /**
     * Takes the same day order and layout as SET_REC_PLAN_CMD_BODY, but writes them to the
     * motion-detection event schedule instead of timesheet1.
     */
    public static String SET_ALERT_TIME_CMD_BODY(String sunday, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday) {
        return "emngcfg -act set -type event -ename md"
                + " -etm 0 "
                + sunday
                + " " + monday
                + " " + tuesday
                + " " + wednesday
                + " " + thursday
                + " " + friday
                + " " + saturday;

    }

    public static String REBOOT_CMD_BODY() {
        return "reboot";
    }

    public static String GET_DEV_TIME_CMD_BODY() {
        return "date -act list";
    }

    /**
     * There are two spaces before -timezone; time and timezone are passed through without checks.
     */
    public static String SET_DEV_TIME_CMD_BODY(String time, String timezone) {
        return "date -act set -time " + time + "  -timezone " + timezone;
    }

    /**
     * time selects the reset interval in seconds: 0 disables reset and sends 3600; 1 is 3600; 2 is
     * 21600; 3 is 86400; 4 is 604800. Unknown values behave like 0. A null swich throws
     * NullPointerException when it is compared with true.
     */
    public static String SETPARA_PTZ_CMD_BODY(int time, Boolean swich) {
        int ptz_reset = 0;
        int ptz_interval = 3600;

        int ptz_md_enable = (swich == true) ? 1 : 0;

        switch (time) {
            case 0:
                ptz_reset = 0;
                break;
            case 1:
                ptz_reset = 1;
                break;
            case 2:
                ptz_reset = 1;
                ptz_interval *= 6;
                break;
            case 3:
                ptz_reset = 1;
                ptz_interval *= 24;
                break;
            case 4:
                ptz_reset = 1;
                ptz_interval *= (24 * 7);
                break;
            default:
                break;
        }

        return "ptzctrl -act set -reset "
                + ptz_reset
                + " -interval "
                + ptz_interval
                + " -md_enable "
                + ptz_md_enable;
    }

    /**
     * ptz_time is the interval sent as given; any negative value disables reset and sends interval
     * 0. For example, -1 yields "-reset 0 -interval 0", while 7200 yields "-reset 1 -interval
     * 7200".
     */
    public static String SET_PTZ_CMD_BODY(int ptz_time, Boolean swich) {
        int ptz_md_enable = swich ? 1 : 0;
        int ptz_reset = 1;

        if (ptz_time < 0) {
            ptz_reset = 0;
            ptz_time = 0;
        }

        return "ptzctrl -act set -reset "
                + ptz_reset
                + " -interval "
                + ptz_time
                + " -md_enable "
                + ptz_md_enable;
    }

    public static String GET_PTZ_CMD_BODY() {
        return "ptzctrl -act get -reset -md_enable";
    }

    public static String SET_PTZ_POINT_CMD_BODY() {
        return "ptzctrl -act set -preset " + "1";
    }

    /**
     * The three recipients are joined with commas, so an empty to2 or to3 leaves an empty slot
     * between commas. The from address is also sent as the login user name.
     */
    public static String SET_EMAIL_CMD_BODY(String server, String from, String pwd, String to1, String to2, String to3, String port, String encrypt) {
        return "email -act set "
                + "-emailserver " + server
                + " -from " + from
                + " -to " + to1 + "," + to2 + "," + to3
                + " -subject + -text + -logintype 1"
                + " -emailusername " + from
                + " -emailpassword " + pwd
                + " -emailport " + port
                + " -ssl " + encrypt;
    }

    public static String GET_EMAIL_CMD_BODY() {
        return "email -act list";
    }

    /**
     * Unlike SET_EMAIL_CMD_BODY, recipients are joined with ';' characters, which are appended as
     * text because the left operand is a String, and the subject and body are fixed test strings.
     */
    public static String SET_EMAIL_TEST_CMD_BODY(String server, String from, String pwd, String to1, String to2, String to3, String port, String encrypt) {
        return "email -act test "
                + " -emailserver " + server
                + " -from " + from
                + " -to " + to1 + ';' + to2 + ';' + to3
                + " -subject ipc_email_test -text test_email_function"
                + " -emailusername " + from
                + " -emailpassword " + pwd
                + " -logintype 1"
                + " -ssl " + encrypt
                + " -emailport " + port;
    }

    public static String GET_SYSINFO_CMD_BODY() {
        return "sysinfo -act list";
    }

    /**
     * Reads the first two quoted values of the reply as "check" and "level". len must be at least
     * 2 or the second read fails. If the reply has fewer quoted values, the missing entries come
     * back as null.
     */
    public static HashMap<String, String> LOGIN_CMD_RESULT(String res, int len) throws IllegalArgumentException {
        String[] results = parse(res, len);
        if (results == null || results.length != len) {
            throw new IllegalArgumentException();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("check", results[0]);
        map.put("level", results[1]);

        return map;
    }

    public static String GET_REC_QUALITY_CMD_BODY() {
        return "rec_quality -act get";
    }

    /**
     * Maps the 0, 1 and 2 choices to 11, 12 and 13; any other value falls back to 12, the same as
     * 1.
     */
    public static String SET_REC_QUALITY_CMD_BODY(int quality) {
        int quality_ = 12;

        switch (quality) {
            case 0:
                quality_ = 11;
                break;
            case 1:
                quality_ = 12;
                break;
            case 2:
                quality_ = 13;
                break;
            default:
                quality_ = 12;
                break;
        }

        return "rec_quality -act set -quality " + quality_;
    }

    /**
     * ts is milliseconds since the epoch, formatted in the default time zone as a 14-digit
     * yyyyMMddHHmmss value. If formatting throws, the error is logged and an empty string is
     * returned.
     */
    public static String GET_MD_VIDEO_CMD_BODY(long ts) {
        String time = "";
        try {
            // Create an instance of SimpleDateFormat used for formatting
            // the string representation of date according to the chosen pattern
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            // Using DateFormat format method we can create a string
            // representation of a date with the defined format.
            time = df.format(new Date(ts));
            time = "pushvideo -time " + time;
        } catch (Exception ex) {
            Utils.log(4, "CameraCommand", " " + ex.getMessage());
            ex.printStackTrace();
        }
        return time;
    }


    /**
     * Returns the same string as GET_DEV_TIME_CMD_BODY.
     */
    public static String GET_TIME_CMD_BODY() {
        return "date -act list";
    }

    public static String GET_VIDEOINFO_CMD_BODY() {
        return "vlive -act list -para 0";
    }

    /**
     * The first 24 bytes of the reply are dropped and the rest is copied, so a 100-byte reply
     * yields 76 bytes. A null input returns null, and an input shorter than 24 bytes throws
     * NegativeArraySizeException.
     */
    public static byte[] GET_CURRENTPIC_CMD_RESULT(byte[] res) {
        byte[] result = null;
        int START = 24;
        if (res != null) {
            result = new byte[res.length - START];
            int j = 0;
            for (int i = START; i < res.length; i++, j++) {
                result[j] = res[i];
            }
        }
        return result;
    }

    /**
     * Maps the first two quoted reply values to "speed" and "audio", matching the two numbers
     * VIDEO_REQ_CMD_BODY sends.
     */
    public static HashMap<String, String> VIDEO_REQ_CMD_RESULT(String res, int len) throws IllegalArgumentException {
        String[] results = parse(res, len);
        if (results == null || results.length != len) {
            throw new IllegalArgumentException();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("speed", results[0]);
        map.put("audio", results[1]);

        return map;
    }

    /**
     * Maps the first two quoted values to "month" and "day"; it does not interpret or validate
     * them.
     */
    public static HashMap<String, String> GET_REC_HISTORY_CMD_RESULT(String res, int len) throws IllegalArgumentException {
        String[] results = parse(res, len);
        if (results == null || results.length != len) {
            throw new IllegalArgumentException();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("month", results[0]);
        map.put("day", results[1]);

        return map;
    }

    /**
     * Reads three quoted values as hour, min and sec; len must be at least 3.
     */
    public static HashMap<String, String> GET_REC_FTS(String res, int len) throws IllegalArgumentException {
        String[] results = parse(res, len);
        if (results == null || results.length != len) {
            throw new IllegalArgumentException();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("hour", results[0]);
        map.put("min", results[1]);
        map.put("sec", results[2]);

        return map;
    }

    public static HashMap<String, String> GET_VIDEOMODE_CMD_RESULT(String res, int len) throws IllegalArgumentException {
        String[] results = parse(res, len);
        if (results == null || results.length != len) {
            throw new IllegalArgumentException();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("videomode", results[0]);

        return map;
    }

    /**
     * Returns every quoted value, quotes removed, in reply order, for replies whose fields need no
     * names.
     */
    public static ArrayList<String> GET_CMD_RESULT(String res, int len) throws IllegalArgumentException {
        String[] results = parse(res, len);
        if (results == null || results.length != len) {
            throw new IllegalArgumentException();
        }

        ArrayList<String> map = new ArrayList<String>();
        for (int i = 0; i < results.length; i++) {
            map.add(results[i]);
        }

        return map;
    }

    /**
     * Uses parse2, so each entry keeps its surrounding double quotes.
     */
    public static ArrayList<String> GET_REC_PLAN_CMD_RESULT(String res, int len) throws IllegalArgumentException {
        String[] results = parse2(res, len);
        if (results == null || results.length != len) {
            throw new IllegalArgumentException();
        }

        ArrayList<String> map = new ArrayList<String>();
        for (int i = 0; i < results.length; i++) {
            map.add(results[i]);
        }

        return map;
    }

    /**
     * Each lazy match includes its quote marks. Only "=" and ";" are removed, so the reply text
     * "0-24;" in quotes becomes "0-24" with its quotes still attached. A reply with more than len
     * quoted values throws ArrayIndexOutOfBoundsException.
     */
    private static String[] parse2(String res, int len) {
        String[] results = new String[len];
        Pattern p = Pattern.compile("\"(.*?)\"");
        Matcher m = p.matcher(res);
        int i = 0;
        while (m.find()) {
            results[i] = m.group().replaceAll("=", "");
            results[i] = results[i].replaceAll(";", "");
            i++;
        }
        return results;
    }

    public static ArrayList<String> GET_REC_MDREC_CMD_RESULT(String res, int len) throws IllegalArgumentException {
        String[] results = parse3(res, len);
        if (results == null || results.length != len) {
            throw new IllegalArgumentException();
        }

        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < results.length; i++) {
            list.add(results[i]);
        }

        return list;
    }

    /**
     * Underscore-delimited tokens are collected first, then quoted values are appended after them
     * in the same array. For example, x_email_ y="on" gives ["email", "on"]. The combined count
     * must not exceed len.
     */
    private static String[] parse3(String res, int len) {
        String[] results = new String[len];
        Pattern p = Pattern.compile("_(.*?)_");
        Matcher m = p.matcher(res);
        int i = 0;

        while (m.find()) {
            results[i] = m.group().replaceAll("_", "");
            i++;
        }

        // This second pass starts again from the start of the reply, so quoted text is counted
        // here even if it also contained underscores that the first pass matched.
        p = Pattern.compile("\"(.*?)\"");
        m = p.matcher(res);

        while (m.find()) {
            results[i] = m.group().replaceAll("\"", "");
            i++;
        }
        return results;
    }

    public static ArrayList<String> GET_WIFI_CMD_RESULT(String res, int len) throws IllegalArgumentException {
        String[] results = parse4(res, len);
        if (results == null || results.length != len) {
            throw new IllegalArgumentException();
        }

        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < results.length; i++) {
            list.add(results[i]);
        }

        return list;
    }

    /**
     * The greedy pattern spans from the first to the last quote on a line, because . does not
     * match a line break, and substring removes only the outer pair. This keeps inner quotes in an
     * SSID, but two values on one line, such as a="x" b="y", come back as the single entry x"
     * b="y.
     */
    private static String[] parse4(String res, int len) {
        String[] results = new String[len];
        Pattern p = Pattern.compile("\"(.*)\"");
        Matcher m = p.matcher(res);

        int i = 0;
        while (m.find()) {
            results[i] = m.group().substring(1, m.group().length() - 1);
            i++;
        }

        return results;
    }

    /**
     * Lazy matching takes each pair of quotes in turn and strips every quote character. The array
     * always has length len, so fewer matches leave trailing nulls and more matches throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] parse(String res, int len) {
        String[] results = new String[len];
        Pattern p = Pattern.compile("\"(.*?)\"");
        Matcher m = p.matcher(res);
        int i = 0;
        while (m.find()) {
            results[i] = m.group().replaceAll("\"", "");
            i++;
        }
        return results;
    }

    /**
     * For VIDEO_CLOSE or any unknown id, the Rect stays at its default of all zeros, giving an
     * empty frame rather than an exception.
     */
    public static Rect GET_PIC_RECT(int requestType) {
        Rect frame_rect = new Rect();
        switch (requestType) {
            case CameraCommand.VIDEO_HD:
                frame_rect.set(0, 0, CameraCommand.HD_WIDTH, CameraCommand.HD_HEIGHT);
                break;

            case CameraCommand.VIDEO_ND:
                frame_rect.set(0, 0, CameraCommand.ND_WIDTH, CameraCommand.ND_HEIGHT);
                break;
            case CameraCommand.VIDEO_GD:
                frame_rect.set(0, 0, CameraCommand.GD_WIDTH, CameraCommand.GD_HEIGHT);
                break;
            default:
                break;
        }

        return frame_rect;
    }

}
