/*
 * Holds the image type codes (major type, sub type, hardware version) for one source id, plus a
 * device id and password, as a serializable value object. Each setter returns the same instance so
 * calls can be chained. The only constructor sets all three type codes, so their -1 initial values
 * remain only when a caller passes -1.
 */
package com.lansaTro.camera.db;

import java.io.Serializable;

/**
**添加此类用来存储 Type_Major,Type_Sub,Version_Hardware
*/
public class ImageType implements Serializable{


	private String DeviceId;
	private String DevicePwd;

	private int srcId;
	private int Type_Major=-1;
	private int Type_Sub=-1;
	private int Version_Hardware=-1;
	public int getType_Sub() {
		return Type_Sub;
	}
	public ImageType setType_Sub(int type_Sub) {
		Type_Sub = type_Sub;
		return this;
	}
	
	public int getSrcId() {
		return srcId;
	}
	public ImageType setSrcId(int srcId) {
		this.srcId = srcId;
		return this;
	}
	
	public int getType_Major() {
		return Type_Major;
	}
	public ImageType setType_Major(int type_Major) {
		Type_Major = type_Major;
		return this;
	}
	public int getVersion_Hardware() {
		return Version_Hardware;
	}
	public ImageType setVersion_Hardware(int version_Hardware) {
		Version_Hardware = version_Hardware;
		return this;
	}
	
	public ImageType(int srcId, int Type_Major, int Type_Sub, int Version_Hardware){
		this.srcId = srcId;
		this.Type_Major = Type_Major;
		this.Type_Sub = Type_Sub;
		this.Version_Hardware = Version_Hardware;
	}
	public String getDeviceId() {
		return DeviceId;
	}
	public ImageType setDeviceId(String deviceId) {
		DeviceId = deviceId;
		return this;
	}
	public String getDevicePwd() {
		return DevicePwd;
	}
	public ImageType setDevicePwd(String devicePwd) {
		DevicePwd = devicePwd;
		return this;
	}
	
	
}
