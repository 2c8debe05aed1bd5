/*
 * Wraps a camera's network commands so callers can connect, log in, read settings and change them
 * through static helpers over the NetCore native layer. CMD_LoginAndConnect opens a session and
 * returns the index that every other CMD_ method sends on. Each command builds its text body with
 * CameraCommand and passes it to NetCore.NMSendCmd with a numeric command code. A failed send
 * disconnects that index before returning false, so the caller must log in again. Replies are not
 * read here; GET_CMD_RESULT turns reply text made of var key="value"; pairs into a JSONObject.
 */
package com.lansaTro.camera.utils;

import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stateless holder of static helpers; the only shared state is the public validation settings
 * below, which any caller can reassign.
 */
public class CmdUtil {
    /**
     * Regex for device IDs: "INEW-", six digits, a dash, then five upper-case letters, e.g.
     * "INEW-123456-ABCDE".
     */
    public static String DEVICEIDSYNTAX = "^INEW-[0-9]{6,6}-[A-Z]{5,5}$";
    /**
     * Inclusive bounds used by CheckDevicePassword: 3 to 31 characters.
     */
    public static int PWDMINLENGTH = 3;
    public static int PWDMAXLENGTH = 31;
    /**
     * Letters and digits only; the '*' allows an empty match, so the length bounds are what reject
     * "".
     */
    public static String PWDSYNTAX = "^[0-9a-zA-Z]*$";

    /**
     * The length test adds nothing beyond the anchored regex, which already needs 17 characters; a
     * null ID throws NullPointerException.
     */
    public static boolean CheckDeviceID(String Did) {
        return Did.length() > 0 && Did.matches(DEVICEIDSYNTAX);
    }

    /**
     * True only for an alphanumeric password of 3 to 31 characters: "ab" fails on length, "ab_c"
     * fails on the regex, "abc" passes.
     */
    public static boolean CheckDevicePassword(String password) {
        boolean Result = true;
        if (!password.matches(PWDSYNTAX) || (password.length() < PWDMINLENGTH) || (password.length() > PWDMAXLENGTH)) {
            Result = false;
        }
        return Result;
    }

    /**
     * Sends the Wi-Fi settings repeatedly through NetCore.AirKissSendData with no session index,
     * sec * 10 times with a 300 ms pause after each, so sec = 5 gives 50 sends and about 15
     * seconds of blocking on the calling thread.
     */
    public static void CMD_Set_AirKiss(String Did, String Password, String WifiName, String WifiPwd, int type, int sec) {
        try {
            // An empty Wi-Fi password forces the security type to 1 whatever type was passed; the
            // final argument is always 2.
            String CmdStr = CameraCommand.SET_WIFI_CMD_BODY("".equals(WifiPwd) ? 1 : type, WifiName, WifiPwd, 2);
            // Any exception, including an interrupt during sleep, ends the loop early and is only
            // printed.
            for (int i = 0; i < sec * 10; i++) {
                NetCore.AirKissSendData(Did, Password, CmdStr);
                Thread.sleep(300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the session index on success or -1 on failure; the index is the handle every other
     * CMD_ method expects.
     */
    public static int CMD_LoginAndConnect(String Did, String Password, Object callback) {
        // A negative index means the connection was not made, so nothing is left to disconnect.
        int index = NetCore.NMConnect(Did, callback);
        if (index < 0) {
            return -1;
        }
        String CmdStr = CameraCommand.LOGIN_CMD_BODY(Password);
        // The login goes out on the fresh session; if this send fails the session is closed first,
        // so a -1 result never leaves an open connection behind.
        int ret = NetCore.NMSendCmd(index, 68, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return -1;
        }
        return index;
    }

    /**
     * Closes the session; every CMD_ method calls this on a failed send, so an index is not valid
     * after any of them returns false.
     */
    public static void CMD_Disconnect(int index) {
        NetCore.NMDisConnect(index);
    }

    /**
     * Like the other getters, true only means the request was sent; the reply must be taken from
     * NetCore and parsed, e.g. with GET_CMD_RESULT.
     */
    public static boolean CMD_Get_SysInfo(int index) {
        String cmdstr = CameraCommand.GET_SYSINFO_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 706, cmdstr, cmdstr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * The quality is clamped to 10..90 before the body is built: 5 becomes 10, 95 becomes 90, 50
     * is kept.
     */
    public static boolean CMD_Get_CurrentPicture(int index, int quality) {
        String CmdStr;
        if (quality < 10) {
            quality = 10;
        }
        if (quality > 90) {
            quality = 90;
        }
        CmdStr = CameraCommand.GET_CURRENTPIC3_CMD_BODY(quality);
        int ret = NetCore.NMSendCmd(index, 386, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_ImageTone(int index) {
        String CmdStr;
        CmdStr = CameraCommand.GET_VIDEOMODE_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 518, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Any mode other than 0, 1 or 2 is sent as 1, e.g. mode 7 becomes 1.
     */
    public static boolean CMD_Set_ImageTone(int index, int mode) {
        if ((mode != 0) && (mode != 1) && (mode != 2)) {
            mode = 1;
        }
        String CmdStr = CameraCommand.SET_VIDEOMODE_CMD_BODY(mode);
        int ret = NetCore.NMSendCmd(index, 520, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_ImageInversion(int index) {
        String CmdStr = CameraCommand.GET_VIDEOFLIP_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 514, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Set_ImageInversionEnable(int index, boolean enabled) {
        String CmdStr;
        CmdStr = CameraCommand.SET_VIDEOFLIP_CMD_BODY(enabled);
        int ret = NetCore.NMSendCmd(index, 516, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * A who value other than 0 or 1 is sent as 1; the old and new passwords go into the body
     * unchanged.
     */
    public static boolean CMD_Set_UserPassword(int index, int who, String OLD, String NEW) {
        String CmdStr;
        if ((who != 0) && (who != 1)) {
            who = 1;
        }
        CmdStr = CameraCommand.SET_USRINFO_CMD_BODY(who, OLD, NEW);
        int ret = NetCore.NMSendCmd(index, 712, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_WIFI(int index) {
        String CmdStr;
        CmdStr = CameraCommand.GET_WIFI_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 646, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Same body rule as CMD_Set_AirKiss (empty password forces type 1, last argument 2), but sent
     * once over an open session instead of repeated.
     */
    public static boolean CMD_Set_WIFI(int index, String WifiName, String WifiPwd, int type) {
        String CmdStr;
        CmdStr = CameraCommand.SET_WIFI_CMD_BODY("".equals(WifiPwd) ? 1 : type, WifiName, WifiPwd, 2);
        int ret = NetCore.NMSendCmd(index, 648, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /***
     * 获取SD状态信息
     */
    public static boolean CMD_Get_SDInfo(int index) {
        // Reads the SD card state; the reply carries the values, the return only says whether the
        // request went out.
        String CmdStr = CameraCommand.GET_SD_INFO_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 722, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Sends the format request for the SD card with no extra arguments; success means only that
     * the request was sent.
     */
    public static boolean CMD_Set_SDFormat(int index) {
        String CmdStr = CameraCommand.SET_SD_FORMAT_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 724, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_EmailInfo(int index) {
        String CmdStr = CameraCommand.GET_EMAIL_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 728, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * The port is sent as its decimal text (587 becomes "587"); encrypt true sends mail_ssl "0"
     * and false sends "1".
     */
    public static boolean CMD_Set_EmailInfo(int index, String server, String sender, String pwd, String receiver1, String receiver2, String receiver3, int port, boolean encrypt) {
        String mail_ssl, CmdStr, ms;
        if (encrypt) {
            mail_ssl = "0";
        } else {
            mail_ssl = "1";
        }
        ms = "" + port;
        int ret;
        CmdStr = CameraCommand.SET_EMAIL_CMD_BODY(server, sender, pwd, receiver1, receiver2, receiver3, ms, mail_ssl);
        ret = NetCore.NMSendCmd(index, 730, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Takes the same fields and builds them the same way as CMD_Set_EmailInfo, but uses the test
     * body and a different command code.
     */
    public static boolean CMD_Test_EmailInfo(int index, String server, String sender, String pwd, String receiver1, String receiver2, String receiver3, int port, boolean encrypt) {
        String mail_ssl, CmdStr, ms;
        if (encrypt) {
            mail_ssl = "0";
        } else {
            mail_ssl = "1";
        }
        ms = "" + port;
        int ret;
        CmdStr = CameraCommand.SET_EMAIL_TEST_CMD_BODY(server, sender, pwd, receiver1, receiver2, receiver3, ms, mail_ssl);
        ret = NetCore.NMSendCmd(index, 732, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_DateTime(int index) {
        String CmdStr = CameraCommand.GET_DEV_TIME_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 718, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Time and time zone strings are passed through unchecked, so their format must already match
     * what the device expects.
     */
    public static boolean CMD_Set_DateTime(int index, String time, String timezone) {
        String CmdStr = CameraCommand.SET_DEV_TIME_CMD_BODY(time, timezone);
        int ret = NetCore.NMSendCmd(index, 720, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Set_PTZ_Info(int index, int sec, Boolean enabled) {
        // A negative sec is sent as 0; positive values pass through unchanged.
        String CmdStr = CameraCommand.SET_PTZ_CMD_BODY(((sec < 0) ? 0 : sec), enabled);
        int ret = NetCore.NMSendCmd(index, 776, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_PTZ_Info(int index) {
        String CmdStr = CameraCommand.GET_PTZ_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 774, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Sends on the same command code as CMD_Set_PTZ_Info; only the body differs.
     */
    public static boolean CMD_Set_PTZ_Point(int index) {
        String CmdStr = CameraCommand.SET_PTZ_POINT_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 776, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Motion and Step go into the body unchanged; Step is a boxed Float.
     */
    public static boolean CMD_Set_Motion(int index, int Motion, Float Step) {
        String CmdStr = CameraCommand.SET_MOTION_CMD_BODY(Motion, Step);
        int ret = NetCore.NMSendCmd(index, 772, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_MotionDetect_Info(int index) {
        String CmdStr = CameraCommand.GET_MD_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 578, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Set_MotionDetect_Enabled(int index, boolean enabled) {
        String CmdStr = CameraCommand.SET_MD_CMD_BODY(enabled);
        int ret = NetCore.NMSendCmd(index, 580, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * The sensitivity is clamped to 0..3: 7 becomes 3, -2 becomes 0.
     */
    public static boolean CMD_Set_MotionDetect_Sensitivities(int index, int sensitivities) {
        if (sensitivities > 3) {
            sensitivities = 3;
        } else if (sensitivities < 0) {
            sensitivities = 0;
        }
        String CmdStr = CameraCommand.SET_MD_SCENE_CMD_BODY(sensitivities);
        int ret = NetCore.NMSendCmd(index, 582, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Uses the same command code as CMD_Get_MotionDetect_Info and CMD_Get_MotionDetect_Region;
     * only the body tells them apart.
     */
    public static boolean CMD_Get_MotionFollow_Enabled(int index) {
        String CmdStr = CameraCommand.GET_MF_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 578, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Set_MotionFollow_Info(int index, boolean enabled) {
        String CmdStr = CameraCommand.SET_MF_CMD_BODY(enabled);
        int ret = NetCore.NMSendCmd(index, 580, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Queries slots 1 to 5 in order on one command code, each as its own send; five replies follow
     * if all sends succeed.
     */
    public static boolean CMD_Get_MotionDetectAlarmSwitch(int index) {
        String CmdStr = CameraCommand.GET_REC_MDREC_CMD_BODY(1);
        int ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        // Reached only if the previous send worked; a failure at any slot disconnects and skips
        // the remaining slots.
        CmdStr = CameraCommand.GET_REC_MDREC_CMD_BODY(2);
        ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        CmdStr = CameraCommand.GET_REC_MDREC_CMD_BODY(3);
        ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        CmdStr = CameraCommand.GET_REC_MDREC_CMD_BODY(4);
        ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        CmdStr = CameraCommand.GET_REC_MDREC_CMD_BODY(5);
        ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;

    }

    /**
     * Writes slots 1 to 4 from the four flags in order, then slot 5; a failure part way leaves the
     * earlier slots already sent to the device.
     */
    public static boolean CMD_Set_MotionDetectAlarmEnabled(int index, boolean AlarmEmail, boolean AlarmSnapShot, boolean AlarmVideoRecord, boolean AlarmSiren) {
        String CmdStr = CameraCommand.SET_REC_MDREC_CMD_BODY(1, AlarmEmail);
        int ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        CmdStr = CameraCommand.SET_REC_MDREC_CMD_BODY(2, AlarmSnapShot);
        ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        CmdStr = CameraCommand.SET_REC_MDREC_CMD_BODY(3, AlarmVideoRecord);
        ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        CmdStr = CameraCommand.SET_REC_MDREC_CMD_BODY(4, AlarmSiren);
        ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        // Slot 5 is derived, not passed in: it is true only when both email and snapshot are on,
        // e.g. email true with snapshot false sends false.
        CmdStr = CameraCommand.SET_REC_MDREC_CMD_BODY(5, AlarmEmail && AlarmSnapShot);
        ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_MotionDetect_Region(int index) {
        String CmdStr = CameraCommand.GET_AREA_MDREC_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 578, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Needs at least 30 entries; a shorter array returns false without sending and without
     * disconnecting, so the session stays usable.
     */
    public static boolean CMD_Set_MotionDetect_Region(int index, int[] region) {
        if (region.length >= 30) {
            String CmdStr = CameraCommand.SET_AREA_MDREC_CMD_BODY(region);
            int ret = NetCore.NMSendCmd(index, 580, CmdStr, CmdStr.length());
            if (ret < 0) {
                CMD_Disconnect(index);
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean CMD_Get_VideoRecord_Plan(int index) {
        String CmdStr = CameraCommand.GET_REC_PLAN_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 834, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Maps a preset mode to seven day entries, then sends the record parameters followed by the
     * plan; an unknown mode returns false before anything is sent.
     */
    public static boolean CMD_Set_VideoRecord_Plan(int index, int mode) {
        String time[] = new String[7];
        int i;
        switch (mode) {
            case 0:
                for (i = 0; i < 7; i++) {
                    time[i] = "none";
                }
                break;
            case 1:
                for (i = 0; i < 7; i++) {
                    time[i] = "0~96";
                }
                break;
            // Mode 2 leaves entries 0 and 6 as "none" and sets entries 1 to 5 to "0~96"; mode 3
            // below is the reverse.
            case 2:
                for (i = 0; i < 7; i++) {
                    if ((i == 0) || (i == 6)) {
                        time[i] = "none";
                    } else {
                        time[i] = "0~96";
                    }
                }
                break;
            case 3:
                for (i = 0; i < 7; i++) {
                    if ((i == 0) || (i == 6)) {
                        time[i] = "0~96";
                    } else {
                        time[i] = "none";
                    }
                }
                break;
            // Only modes 0 to 3 are known; this exit sends nothing and keeps the session open.
            default:
                return false;
        }
        String CmdStr;
        // The parameter command goes first; if it fails, the plan is never sent.
        CmdStr = CameraCommand.SET_REC_PARA_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 840, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }

        // Each entry gets its index prefix, e.g. entry 0 "none" becomes "-week0 none" and entry 3
        // "0~96" becomes "-week3 0~96".
        for (i = 0; i < 7; i++) {
            time[i] = "-week" + i + " " + time[i];
        }
        CmdStr = CameraCommand.SET_REC_PLAN_CMD_BODY(time[0], time[1], time[2], time[3], time[4], time[5], time[6]);
        ret = NetCore.NMSendCmd(index, 836, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Entry i is "0~96" when weekday[i] is true and "none" otherwise; arrays shorter than 7 return
     * false unsent, and entries past index 6 are ignored.
     */
    public static boolean CMD_Set_VideoRecord_Plan(int index, boolean[] weekday) {
        if (weekday.length < 7) {
            return false;
        }

        String time[] = new String[7];
        int i;
        for (i = 0; i < 7; i++) {
            time[i] = (weekday[i]) ? "0~96" : "none";
        }
        String CmdStr;
        CmdStr = CameraCommand.SET_REC_PARA_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 840, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }

        for (i = 0; i < 7; i++) {
            time[i] = "-week" + i + " " + time[i];
        }
        CmdStr = CameraCommand.SET_REC_PLAN_CMD_BODY(time[0], time[1], time[2], time[3], time[4], time[5], time[6]);
        ret = NetCore.NMSendCmd(index, 836, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Takes seven ready-made day strings; the "-weekN " prefixes are written into the caller's
     * array itself, so after the call its elements already carry them.
     */
    public static boolean CMD_Set_VideoRecord_Plan(int index, String time[]) {
        if (time.length < 7) {
            return false;
        }
        String CmdStr;
        CmdStr = CameraCommand.SET_REC_PARA_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 840, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }

        for (int i = 0; i < 7; i++) {
            time[i] = "-week" + i + " " + time[i];
        }
        CmdStr = CameraCommand.SET_REC_PLAN_CMD_BODY(time[0], time[1], time[2], time[3], time[4], time[5], time[6]);
        ret = NetCore.NMSendCmd(index, 836, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Shares its command code with the alarm switch and alarm time setters; the body picks the
     * operation.
     */
    public static boolean CMD_Get_AlarmVideoRecord_Time(int index) {
        String CmdStr = CameraCommand.GET_ALERT_TIME_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Same mode presets as CMD_Set_VideoRecord_Plan, but sends only the alert-time body, with no
     * parameter command before it.
     */
    public static boolean CMD_Set_AlarmVideoRecord_Time(int index, int mode) {
        String time[] = new String[7];
        int i;
        switch (mode) {
            case 0:
                for (i = 0; i < 7; i++) {
                    time[i] = "none";
                }
                break;
            case 1:
                for (i = 0; i < 7; i++) {
                    time[i] = "0~96";
                }
                break;
            case 2:
                for (i = 0; i < 7; i++) {
                    if ((i == 0) || (i == 6)) {
                        time[i] = "none";
                    } else {
                        time[i] = "0~96";
                    }
                }
                break;
            case 3:
                for (i = 0; i < 7; i++) {
                    if ((i == 0) || (i == 6)) {
                        time[i] = "0~96";
                    } else {
                        time[i] = "none";
                    }
                }
                break;
            default:
                return false;
        }
        // Prefixes each day as in the record plan: entry 6 "none" becomes "-week6 none".
        for (i = 0; i < 7; i++) {
            time[i] = "-week" + i + " " + time[i];
        }
        String CmdStr = CameraCommand.SET_ALERT_TIME_CMD_BODY(time[0], time[1], time[2], time[3], time[4], time[5], time[6]);
        int ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * A true weekday[i] gives "0~96" and false gives "none"; an array shorter than 7 returns false
     * without sending.
     */
    public static boolean CMD_Set_AlarmVideoRecord_Time(int index, boolean[] weekday) {
        if (weekday.length < 7) {
            return false;
        }

        String time[] = new String[7];
        int i;
        for (i = 0; i < 7; i++) {
            time[i] = (weekday[i]) ? "0~96" : "none";
        }
        for (i = 0; i < 7; i++) {
            time[i] = "-week" + i + " " + time[i];
        }
        String CmdStr = CameraCommand.SET_ALERT_TIME_CMD_BODY(time[0], time[1], time[2], time[3], time[4], time[5], time[6]);
        int ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * As with the record-plan overload, the prefixes are written back into the passed array, so
     * the caller sees the changed strings.
     */
    public static boolean CMD_Set_AlarmVideoRecord_Time(int index, String time[]) {
        if (time.length < 7) {
            return false;
        }
        for (int i = 0; i < 7; i++) {
            time[i] = "-week" + i + " " + time[i];
        }
        String CmdStr = CameraCommand.SET_ALERT_TIME_CMD_BODY(time[0], time[1], time[2], time[3], time[4], time[5], time[6]);
        int ret = NetCore.NMSendCmd(index, 854, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * The audio flag is sent as 1 when true and 0 when false; mode goes into the body unchanged.
     */
    public static boolean CMD_LiveVideo_Start(int index, int mode, boolean audioEnable) {
        int audio = (audioEnable) ? 1 : 0;
        String CmdStr = CameraCommand.VIDEO_REQ_CMD_BODY(mode, audio);
        int ret = NetCore.NMSendCmd(index, 130, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_LiveVideo_Stop(int index) {
        String CmdStr = CameraCommand.VIDEO_STOP();
        int ret = NetCore.NMSendCmd(index, 134, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Open and close send the same command code and duration; only the second body argument
     * differs, 1 here and 0 in CMD_LiveVideoTalk_Close.
     */
    public static boolean CMD_LiveVideoTalk_Open(int index, int timeLong) {
        String CmdStr = CameraCommand.TALK_REQ_CMD_BODY(timeLong, 1);
        int ret = NetCore.NMSendCmd(index, 258, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_LiveVideoTalk_Close(int index, int timeLong) {
        String CmdStr = CameraCommand.TALK_REQ_CMD_BODY(timeLong, 0);
        int ret = NetCore.NMSendCmd(index, 258, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }


    /**
     * Builds the same body as CMD_LiveVideoTalk_Close, with 0 as the second argument.
     */
    public static boolean CMD_LiveVideoTalk_Date(int index, int timeLong) {
        String CmdStr = CameraCommand.TALK_REQ_CMD_BODY(timeLong, 0);
        int ret = NetCore.NMSendCmd(index, 258, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Date parts are passed as strings exactly as given, so any zero padding is the caller's
     * choice.
     */
    public static boolean CMD_Get_RecVideoInMonth(int index, String year, String month, String day, String hour) {
        String CmdStr = CameraCommand.GET_REC_HISTORY_CMD_BODY(year, month, day, hour);
        int ret = NetCore.NMSendCmd(index, 856, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_RecordVideo_Get(int index, int year, int month, int day, int hour, int min, int sec) {
        // Each number becomes plain decimal text with no padding: month 3 becomes "3", not "03".
        String CmdStr = CameraCommand.REC_REQ_CMD_BODY("" + (year), "" + (month),
                "" + (day), "" + (hour), "" + (min), "" + (sec));
        int ret = NetCore.NMSendCmd(index, 842, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Stop, continue and pause send bodies with no arguments, each on its own command code; they
     * act on the session given by index.
     */
    public static boolean CMD_RecordVideo_Stop(int index) {
        String CmdStr = CameraCommand.REC_STOP();
        int ret = NetCore.NMSendCmd(index, 846, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_RecordVideo_Continue(int index) {
        String CmdStr = CameraCommand.REC_CONTINUE();
        int ret = NetCore.NMSendCmd(index, 850, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_RecordVideo_Pause(int index) {
        String CmdStr = CameraCommand.REC_PAUSE();
        int ret = NetCore.NMSendCmd(index, 848, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_RecQuality(int index) {
        String CmdStr = CameraCommand.GET_REC_QUALITY_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 860, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * The level is sent unchecked, unlike the clamped values elsewhere in this class.
     */
    public static boolean CMD_Set_RecQuality(int index, int level) {
        String CmdStr = CameraCommand.SET_REC_QUALITY_CMD_BODY(level);
        int ret = NetCore.NMSendCmd(index, 862, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * The long time value goes into the body unchanged.
     */
    public static boolean CMD_Get_MdVideo(int index, long time) {
        String CmdStr = CameraCommand.GET_MD_VIDEO_CMD_BODY(time);
        int ret = NetCore.NMSendCmd(index, 906, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * Sends on the same command code as CMD_Get_DateTime but with a different body builder.
     */
    public static boolean CMD_Get_Time(int index) {
        String CmdStr = CameraCommand.GET_TIME_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 718, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }

    /**
     * The command code is written in hex here; it is the same kind of int code as the decimal ones
     * above.
     */
    public static boolean CMD_Get_Video_Info(int index) {
        String CmdStr = CameraCommand.GET_VIDEOINFO_CMD_BODY();
        int ret = NetCore.NMSendCmd(index, 0x0088, CmdStr, CmdStr.length());
        if (ret < 0) {
            CMD_Disconnect(index);
            return false;
        }
        return true;
    }


    public static JSONObject GET_CMD_RESULT(byte[] resp) throws IllegalArgumentException {
        // Decodes the bytes with the platform default charset before parsing.
        String result = new String(resp);
        JSONObject object = new JSONObject();
        ArrayList<KeyValue> kvList = getKVList(result);
        try {
            for (int i = 0; i < kvList.size(); i++) {
                // JSONObject.put replaces an existing name, so when a key appears twice in the
                // reply the last value wins.
                object.put(kvList.get(i).getKey(), kvList.get(i).getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Same conversion as the byte[] overload, for a reply that is already text.
     */
    public static JSONObject GET_CMD_RESULT(String respString) throws IllegalArgumentException {
        JSONObject object = new JSONObject();
        ArrayList<KeyValue> kvList = getKVList(respString);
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
     * Splits the text into ';'-ended segments and builds one KeyValue per segment, in order; text
     * after the last ';' is dropped.
     */
    private static ArrayList<KeyValue> getKVList(String result) {
        ArrayList<KeyValue> kvList = new ArrayList<KeyValue>();
        String key, value;

        Pattern p = Pattern.compile("(.*?);");//.*?其中?是非贪婪匹配
        Matcher m = p.matcher(result);
        // Since '.' does not match a line break, a segment never spans lines; a match starts again
        // after any newline.
        while (m.find()) {
            KeyValue kv = new KeyValue();
            String find = m.group();
            key = "";
            value = "";
            // With one '=' in the segment, the key is the text before it with every "var", space
            // and '=' removed: var name="cam"; gives name.
            Pattern p1 = Pattern.compile("(.*?)=");
            Matcher m1 = p1.matcher(find);
            // Only the last match is kept, so the key comes from the final '='-ended piece of the
            // segment; a segment with no '=' leaves the key "".
            while (m1.find()) {
                key = m1.group();
                key = key.replace("var", "");
                key = key.replace(" ", "");
                key = key.replace("=", "");
            }

            // Only quoted values are captured: var a="5"; gives 5, while var a=5; leaves the value
            // "".
            Pattern p2 = Pattern.compile("\"(.*?)\"");
            Matcher m2 = p2.matcher(find);
            // Takes the last quoted run in the segment and strips its quotes, so of two quoted
            // parts only the second is kept.
            while (m2.find()) {
                value = m2.group();
                value = value.replace("\"", "");
            }

            // key starts as "" and is only reassigned from a match, so it is never null here and
            // every segment gets its key and value set.
            if (key != null) {
                kv.setKey(key);
                kv.setValue(value);
            }
            // Every segment adds an entry, even one where nothing matched, whose key and value are
            // both "".
            kvList.add(kv);
        }
        return kvList;

    }


}
