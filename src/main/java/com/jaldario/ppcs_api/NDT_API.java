package com.jaldario.ppcs_api;

public class NDT_API {

	//// init device api
	static {
		try {
			// On failure this only logs, and any later native call in this class throws
			// UnsatisfiedLinkError.
			System.loadLibrary("NDT_API_PPCS");
		} catch (Throwable e) {
			System.out.println("!!!!! loadLibrary(NDT_API_PPCS), Error:" + e.getMessage());
		}
	}

	/**
	 * Zero means success; every error code is negative.
	 */
	public static final int NDT_ERROR_NoError = 0; //沒有錯誤！
	public static final int NDT_ERROR_AlreadyInitialized = -1; //已經初始化了, 不可再次初始化！
	public static final int NDT_ERROR_NotInitialized = -2; //尚未初始化, 請呼叫NDT_PPCS_Initialize！！
	public static final int NDT_ERROR_TimeOut = -3; //操作超時。
	public static final int NDT_ERROR_ScketCreateFailed = -4; //Socket創建失敗。
	public static final int NDT_ERROR_ScketBindFailed = -5; //Socket綁定Port失敗。
	public static final int NDT_ERROR_HostResolveFailed = -6; //Host解析失敗！
	public static final int NDT_ERROR_ThreadCreateFailed = -7; //Create Thread 失敗！
	public static final int NDT_ERROR_MemoryAllocFailed = -8; //動態記憶體配置失敗！
	/**
	 * Returned when a caller-supplied buffer is too small for the data.
	 */
	public static final int NDT_ERROR_NotEnoughBufferSize = -9;
	public static final int NDT_ERROR_InvalidInitString = -10; //NDT API 初始化字串無效！
	public static final int NDT_ERROR_InvalidAES128Key = -11; //錯誤的AES-128金鑰！
	public static final int NDT_ERROR_InvalidDataOrSize = -12; //無效的資料或大小！
	public static final int NDT_ERROR_InvalidDID = -13; //無效的目標裝置 DID！
	public static final int NDT_ERROR_InvalidNDTLicense = -14; //NDT API 初始化時的授權碼有問題！
	public static final int NDT_ERROR_InvalidHandle = -15; //找不到這筆資料的 Handle 或者 Handle 已關閉。
	public static final int NDT_ERROR_ExceedMaxDeviceHandle = -16; //超過了允許的最大裝置Handle。
	public static final int NDT_ERROR_ExceedMaxClientHandle = -17; //超過允許的最大Client物件Handle！
	public static final int NDT_ERROR_NetworkDetectRunning = -18; //網路檢測中！
	public static final int NDT_ERROR_SendToRunning = -19; //NDT_PPCS_SendTo 已經呼叫過了, 不可重複呼叫！
	public static final int NDT_ERROR_RecvRunning = -20; //NDT_PPCS_Recv 已經呼叫過了, 不可重複呼叫！
	public static final int NDT_ERROR_RecvFromRunning = -21; //NDT_PPCS_RecvFrom 已經呼叫過了, 不可重複呼叫！僅限 Server 物件使用！
	public static final int NDT_ERROR_SendBackRunning = -22; //NDT_PPCS_SendBack 已經呼叫過了, 不可重複呼叫！僅限 Server 物件使用！
	public static final int NDT_ERROR_DeviceNotOnRecv = -23; //選項設定錯誤, 需先呼叫 NDT_PPCS_Recv 才可呼叫此函式！
	public static final int NDT_ERROR_ClientNotOnRecvFrom = -24; //選項設定錯誤, 需先呼叫 NDT_PPCS_RecvFrom 才可呼叫此函式！僅限 Server 物件使用！
	public static final int NDT_ERROR_NoAckFromCS = -25; //Client 未送出,Server 就聽到 Device 傳來的 Ack
	public static final int NDT_ERROR_NoAckFromPushServer =  -26; //PushServer 沒有收到來自 Device 的 Ack
	public static final int NDT_ERROR_NoAckFromDevice = -27; //沒有收到來自 Device 的 Ack
	public static final int NDT_ERROR_NoAckFromClient = -28; //沒有收到來自 Client 的 Ack
	public static final int NDT_ERROR_NoPushServerKnowDevice = -29; //沒有 PushServer 知道有這個 Device
	public static final int NDT_ERROR_NoPushServerKnowClient = -30; //沒有 PushServer 知道有這個 Client
	public static final int NDT_ERROR_UserBreak = -31; //使用者中斷了操作
	public static final int NDT_ERROR_SendToNotRunning = -32; //尚未呼叫過NDT_PPCS_SendTo 或者已呼叫BREAK
	public static final int NDT_ERROR_RecvNotRunning = -33; //尚未呼叫過NDT_PPCS_Recv 或者已呼叫BREAK
	public static final int NDT_ERROR_RecvFromNotRunning = -34; //尚未呼叫過NDT_PPCS_RecvFrom 或者已呼叫BREAK
	public static final int NDT_ERROR_SendBackNotRunning = -35; //尚未呼叫過NDT_PPCS_SendBack 或者已呼叫BREAK
	public static final int NDT_ERROR_RemoteHandleClosed = -36; //遠端物件已關閉
	/**
	 * These two codes stand apart from the contiguous range of -1 to -36.
	 */
	public static final int NDT_ERROR_FAESupportNeeded = -99; //SDK尚不支援這個功能,請使用NDT進階版商用SDK
	public static final int NDT_ERROR_InvalidParameter = -100; //錯誤或無效的參數。
	
	/**
	 * Version_Info is an out-array that the native code fills; the return value is the version
	 * string.
	 */
	public static native String NDT_PPCS_GetAPIVersion( int Version_Info[]);
	public static native int NDT_PPCS_NetworkDetect( st_NDT_NetInfo NetInfo, int UDP_Port);	
	/**
	 * Calling this twice yields NDT_ERROR_AlreadyInitialized, and calling any other call first
	 * yields NDT_ERROR_NotInitialized.
	 */
	public static native int NDT_PPCS_Initialize( String sInitString, int MaxSession , String sLicense, String sAES128Key);
	public static native int NDT_PPCS_DeInitialize();
	
	/**
	 * Handles come from the receive calls; once a handle is closed, using it yields
	 * NDT_ERROR_InvalidHandle.
	 */
	public static native int NDT_PPCS_CloseHandle( int Handle );
	/**
	 * The Break calls stop a running call of the matching kind, and after one the NotRunning codes
	 * apply.
	 */
	public static native int NDT_PPCS_SendTo_Break(String TargetDID);
	public static native int NDT_PPCS_Recoov_Break();
	public static native int NDT_PPCS_RecvFrom_Break( int Handle);
	public static native int NDT_PPCS_SendBack_Break(int Handle);	
	public static native int NDT_PPCS_SendTo( String TargetDID, byte[] pDataToSend, int SizeToSend, int TimeOut);
	/**
	 * pRevdSize is a one-element out-array that receives the received byte count, since Java
	 * cannot pass an int by reference.
	 */
	public static native int NDT_PPCS_Recv( byte[] pDataReceived, int[] pRevdSize, int TimeOut , int Channel);
	/**
	 * RecvFrom and SendBack apply only to Server objects and must not run twice at once.
	 */
	public static native int NDT_PPCS_RecvFrom( int Channel, byte[] pDataReceived, int[] pRecvSize, int TimeOut);
	public static native int NDT_PPCS_SendBack( int Channel, byte[] pDataToSend, int SizeToSend);
	public static native int NDT_PPCS_SendToByServer(String TargetDID, byte[] pDataToSend, int SizeToSend, int TimeOut, String Name_Or_IP, String Authkey);
}
