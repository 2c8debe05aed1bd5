/*
 * Stores cameras, camera groups, key-value settings, push notices and notice subscriptions in one
 * SQLite file, and creates the app's media folders under Manager's paths when built. A caller
 * constructs the helper, then calls openDatabase, which gets the writable handle, runs creatDB's
 * create-if-missing statements and keeps the handle in a field that every other query and write
 * uses, so none of them works before that call. Single lookups put their cursor in the shared cs
 * field and close it before returning; list builders that call lookups mid-loop use local cursors.
 */
package com.lansaTro.camera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.lansaTro.camera.R;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Opens one app database and keeps one shared cursor slot that each lookup overwrites and closes.
 */
public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Set by openDatabase and used by every query; null until then, and closeDatabase closes it
	 * without clearing the field.
	 */
	private SQLiteDatabase database; 
	private Context context;   
	/**
	 * cs is overwritten by most single lookups and cs2 holds GetDevIdOfFramesGroup's per-group
	 * cursor, so a loop that calls a lookup must not iterate cs.
	 */
	private Cursor cs,cs2;   

    private static final int VERSION = 2; //数据库版本
    private int BUFFER_SIZE = 8192;
    /**
     * Built once when the class loads, from whatever Manager.packageName holds at that moment.
     */
    public static String DB_NAME = Manager.packageName+".db"; //保存的数据库文件名
    public String PACKAGE_NAME = null;
    /**
     * openDatabase joins this folder with DB_NAME to test whether the file exists yet.
     */
    public String DB_PATH= null; //在手机里存放数据库的位置
    
    String TAG="DBHelper";
    
    /**
     * Builds the helper and makes the storage folders through DBHelperReady, but opens no
     * database; openDatabase must be called next.
     */
    public DBHelper(Context context){  
        // The helper's own file and the path checked in openDatabase name the same database.
        super(context, DB_NAME, null, VERSION);
        Utils.log(1, TAG, "VERSION:"+VERSION);
        Utils.log(1, TAG, "DBHelper()");
        this.context = context;  
        PACKAGE_NAME =context.getPackageName();
        // The folder of the file SQLiteOpenHelper opens.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent();
        DBHelperReady();
    }  
	
	/**
	 * Left empty because creatDB builds the tables on every openDatabase call, including the first
	 * one that makes the file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Utils.log(1, TAG, "onCreate");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Utils.log(1, TAG, "onUpgrade:"+oldVersion+"-to-"+newVersion); 
		// Cases have no break, so the matching step and every later one run in order: a file
		// stored at version 1 gets only the deviceType column added to DeviceList.
		switch(oldVersion){
		case 0:
			db.execSQL("alter table NoticeList add column arrivetime int(20) default 0");
			Utils.log(1, TAG, "up:0-to-"+newVersion);
		case 1:
			// This runs inside getWritableDatabase, before creatDB, whose 'if not exists' skips an
			// existing DeviceList, so this alter is the only step that gives an old table the
			// deviceType column GetAllDevices reads.
			db.execSQL("alter table DeviceList add column deviceType varchar(10)");
			Utils.log(1, TAG, "up:1-to-"+newVersion);
		default:
			break;
		}
		Utils.log(1, TAG, "onUpgrade finish");
	}
	
	/**
	 * Makes each missing media folder, parents included since mkdirs is used; an exception is
	 * logged and swallowed so construction still finishes.
	 */
	public void DBHelperReady(){
		try { 
			Utils.log(1, TAG, "DBHelperReady()");
	        File destDir1 = new File(Manager.Path_sdcard_app);  
	        if(!destDir1.exists()) {  
	        	destDir1.mkdirs();
	        	Utils.log(1, TAG, "==destDir1.mkdirs()");
	            }
	        File destDir2 = new File(Manager.Path_pic);  
	        if(!destDir2.exists()) {  
	        	destDir2.mkdirs();
	        	Utils.log(1, TAG, "==destDir2.mkdirs()");
	            }
	        File destDir3 = new File(Manager.Path_ScreenShotpic);  
	        if(!destDir3.exists()) {  
	        	destDir3.mkdirs();
	        	Utils.log(1, TAG, "==destDir3.mkdirs()");
	            }
	        File destDir4 = new File(Manager.Path_record_video);  
	        if(!destDir4.exists()) {  
	        	destDir4.mkdirs();
	        	Utils.log(1, TAG, "==destDir4.mkdirs()");
	            }
	        new File(Manager.Path_push).mkdirs();
		}catch(Exception e){
			Log.d(TAG, " "+ e.getMessage()); 
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Returns the writable handle and keeps it in database for every other method; calling it
	 * again leaves existing data alone, since creatDB only adds missing tables.
	 */
	public SQLiteDatabase openDatabase(){
		Utils.log(1, TAG, "==openDatabase");
        File dbDir = new File(DB_PATH); 
        if (!dbDir.exists()) {
        	dbDir.mkdir();
        }
        database = openDatabase(DB_PATH + File.separator + DB_NAME); 
        return database;
    }
	
	/**
	 * The path serves only the exists test, made before getWritableDatabase creates the file, so
	 * 'not exists' means a first run; both branches get the same helper-managed handle.
	 */
	private SQLiteDatabase openDatabase(String dbfile){
			Utils.log(1, TAG, "openDatabase");
	        if (!(new File(dbfile)).exists()) {  
				//数据库文件不存在时，建表后写入手势项
				Utils.log(1, TAG, "getWritableDatabase db not exists");
				database = getWritableDatabase();   
				creatDB();
				// Runs on the first open only, so GetGesture finds a row and SetGesture's update
				// has one to change; a repeat insert would break the keys primary key.
				database.execSQL("insert into KeyValue values('gesture',null)");
			}else{
				Utils.log(1, TAG, "getWritableDatabase db exists");
				database = getWritableDatabase(); 
				creatDB();
			}
			return database;   
    }
	
	/**
	 * Every statement is 'create table if not exists', so an existing file keeps its tables and
	 * columns unchanged; a new column needs an onUpgrade step.
	 */
	private void creatDB(){
		Utils.log(1, TAG, "===creatDB()");
		String sql;
		
		//设备列表
		sql = "create table if not exists DeviceList(userId varchar(17),deviceId varchar(17) primary key,devicePass varchar(20),deviceName varchar(20),deviceType varchar(10))";
		database.execSQL(sql);
		
		//参数表
		sql = "create table if not exists KeyValue(keys varchar(20) primary key,value varchar(20)) ";
		database.execSQL(sql);
		
		//分组
		sql = "create table if not exists FramesGroup(groupName varchar(32) primary key not null,other1 varchar(32))";
		database.execSQL(sql);
		// Row id is groupName_deviceID as GroupDevicesInsert builds it; the cascades act only
		// while SQLite foreign-key enforcement is on, and FramesGroupDelete removes member rows
		// with its own delete.
		sql = "create table if not exists GroupDevices(id varchar(50) primary key,groupName varchar(32),deviceID varchar(17),foreign key (groupName) references FramesGroup(groupName) on delete cascade on update cascade,foreign key (deviceID) references DeviceList(deviceId) on delete cascade on update cascade)";
		database.execSQL(sql);
		
		//推送消息通知
		sql = "create table if not exists NoticeList(id varchar(17),time int(20),maintype int(2),subtype key int(2),plusstr key varchar(50),arrivetime int(20))";
		database.execSQL(sql);
		
		//本地订阅
		sql = "create table if not exists NoticeSub(deviceId varchar(17) primary key,time int(20),localsub int(1),farsub int(1),foreign key (deviceId) references DeviceList(deviceId) on delete cascade on update cascade)";
		database.execSQL(sql);
	}
	
	/**
	 * Returns, newest time first, the subscriptions of listed devices whose local and far flags
	 * differ (localsub 1 with farsub 0 is returned, 1 with 1 is not) and deletes rows of devices
	 * gone from DeviceList; an exception returns the rows gathered so far.
	 */
	public ArrayList<NoticeSubInfo> getAllSubInfo(){
		ArrayList<NoticeSubInfo> list = new ArrayList<NoticeSubInfo>();
		try{
			// Its own cursor: DeviceIsFind below replaces the shared one.
			Cursor cs = database.query("NoticeSub", null, null, null, null, null, "time DESC");
			cs.moveToFirst();
			while (!cs.isAfterLast()) {
				// Indexes follow the NoticeSub create order (deviceId, time, localsub, farsub);
				// any flag above 0 counts as true.
				String id = cs.getString(0);
				long time = cs.getLong(1);
				int localsub = cs.getInt(2);
				int farsub = cs.getInt(3);
				
				NoticeSubInfo t = new NoticeSubInfo(id, time, (localsub > 0), (farsub >0));
				
				if(DeviceIsFind(id)){
					if(localsub != farsub){
						list.add(t);
					}
				}else{
					deletSubInfo(id);
				}
				cs.moveToNext();
			}
			Utils.log(1, TAG, "=====getAllSubInfo out"+cs.getCount());
			cs.close();
		}catch(Exception e){
			Utils.log(4, TAG, "订阅getAllSubInfo error");
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns the device's row, or null when there is none or the query fails; deviceId is the
	 * primary key, so the loop sees at most one row.
	 */
	public NoticeSubInfo getSubInfo(String deviceId){
 		Utils.log(1, TAG, "======getSubInfo into "+deviceId);
		NoticeSubInfo sb = null;
		try{
			cs = database.rawQuery("select * from NoticeSub where deviceId=? ", new String[]{deviceId});
			cs.moveToFirst();
			while (!cs.isAfterLast()) {
				String id = cs.getString(0);
				long time = cs.getLong(1);
				int localsub = cs.getInt(2);
				int farsub = cs.getInt(3);
				sb = new NoticeSubInfo(id, time, (localsub > 0), (farsub >0));
				cs.moveToNext();
			}	
			cs.close();
		}catch(Exception e){
			Utils.log(4, TAG, "订阅getSubInfo error");
			e.printStackTrace();
		}
		return sb;
	}
	
	/**
	 * Inserts a row stamped with now, or updates through editSubInfo when one exists; findSubInfo
	 * reports a failed query as found, so a lookup error routes the call to the update.
	 */
	public void addSubInfo(String deviceId, boolean localsub, boolean farsub){
 		Utils.log(1, TAG, "=====addSubInfo into"+deviceId);
		int local = (localsub==true)?1:0;
		int far = (farsub==true)?1:0;
		if(findSubInfo(deviceId)){
			editSubInfo(deviceId, localsub, farsub);
		}else{
			try{
				database.execSQL("insert into NoticeSub values(?,?,?,?)",new Object[] { deviceId, System.currentTimeMillis(), local, far });
			}catch(Exception e){
				Utils.log(4, TAG, "addSubInfo error");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resets time to now, moving the row to the top of getAllSubInfo's newest-first order; with no
	 * row it hands off to addSubInfo, which inserts.
	 */
	public void editSubInfo(String deviceId, boolean localsub, boolean farsub){
		Utils.log(1, TAG, "订阅======editSubInfo into");
		if(findSubInfo(deviceId)){
			try{
				database.execSQL("update NoticeSub set time=?,localsub=?,farsub=? where deviceId=?",
						new Object[] { System.currentTimeMillis(), (localsub==true)?1:0,  (farsub==true)?1:0, deviceId });
			}catch(Exception e){
				Utils.log(4, TAG, "editSubInfo error");
				e.printStackTrace();
			}
		}else{
			addSubInfo(deviceId, localsub, farsub);
		}
	}
	
	public void deletSubInfo(String deviceId){
		Utils.log(1, TAG, "订阅======deletSubInfo into");
		try{
			database.execSQL("delete from NoticeSub where deviceId =? ", new String[]{deviceId });
		}catch(Exception e){
			Utils.log(4, TAG, "订阅deletSubInfo error");
			e.printStackTrace();
		}
	}
	
	public boolean findSubInfo(String deviceId){
		Utils.log(1, TAG, "订阅======findSubInfo into");
		boolean ret = false;
		if (deviceId != null){
			//查询失败时按已存在处理
			int num=1;
			try{
				cs = database.rawQuery("select * from NoticeSub where deviceId=? ", new String[]{deviceId});
			    num = cs.getCount();
			    cs.close();
			}catch(Exception e){
				Utils.log(4, TAG, "订阅findSubInfo error");
				e.printStackTrace();
			}
			if(num>0)
				ret = true;
		}	    
		return ret;
	}
	
	public void closeDatabase(){
		Utils.log(1, TAG, "closeDatabase");
        database.close();      
	}
	
	/**
	 * Null gives false. No catch here, so a query error reaches the caller; in getAllSubInfo it
	 * ends the whole loop through that method's catch.
	 */
	public boolean DeviceIsFind(String deviceId){
		boolean ret = false;
		int num=0;
		if (deviceId != null){
			cs = database.rawQuery("select * from DeviceList where deviceId=? ", new String[]{deviceId});
		    num = cs.getCount();
		    Utils.log(1, TAG, " DeviceIsFind " + deviceId + "--" + num);
		    cs.close();
		    if(num>0)
			    ret = true;
		}	    
		return ret;
	}
	
	public boolean FramesGroupFind(String groupName){
		boolean ret = false;
		Utils.log(1, TAG, " FramesGroupFind ");
		if (groupName != null){
			cs = database.rawQuery("select * from FramesGroup where groupName=? ", new String[]{groupName});
		    int num = cs.getCount();
		    cs.close();
		    if(num>0)
			    ret = true;
		}	    
		return ret;
	}
	
	public boolean GroupDevicesFind(String groupName, String DeviceID){
		boolean ret = false;
		Utils.log(1, TAG, " GroupDevicesFind ");
		if (groupName != null && DeviceID != null){
			cs = database.rawQuery("select * from GroupDevices where groupName=? and deviceID =? ", new String[]{groupName, DeviceID});
		    int num = cs.getCount();
		    cs.close();
		    if(num>0)
			    ret = true;
		}	    
		return ret;
	}
	
	public int GroupDevicesFindCount(String groupName){
		int count = 0;
		if (groupName != null){
			cs = database.rawQuery("select * from GroupDevices where groupName=?", new String[]{groupName});
		    count = cs.getCount();
		    Utils.log(1, TAG, " GroupDevicesFindCount ");
		    cs.close();
		}
		return count;
	}
	
	/**
	 * Also drops the device's NoticeSub row; its GroupDevices rows go only through the cascade,
	 * when enforcement is on.
	 */
	public void DeviceDelete(String deviceId){
		Utils.log(1, TAG, " DeviceDelete " + deviceId);
		String s1 = "delete from DeviceList where deviceId =? ";
	    database.execSQL(s1,new String[] { deviceId });
	    deletSubInfo(deviceId);
	}
	
	/**
	 * The GetDevIdOfFramesGroup result is dropped: the call matters only when no group is left,
	 * since it then inserts the default group again.
	 */
	public void FramesGroupDelete(String groupName){
		Utils.log(1, TAG, " FramesGroupDelete ");
		String s1 = "delete from FramesGroup where groupName =? ";
	    database.execSQL(s1,new String[] { groupName });
	    
	    String s2 = "delete from GroupDevices where groupName =? ";
	    database.execSQL(s2,new String[] { groupName });
	    
	    GetDevIdOfFramesGroup();
	}
	
	public void GroupDevicesDelete(String groupName, String DeviceID){
		Utils.log(1, TAG, " DGroupDevicesDelete ");
	    String s2 = "delete from GroupDevices where groupName =? and deviceID =? ";
	    database.execSQL(s2,new String[] { groupName, DeviceID });
	}
	
	/**
	 * deviceId is the primary key, so inserting an existing id throws from execSQL; ReAddDevices
	 * deletes first for that reason.
	 */
	public void DeviceInsert(String userId, String deviceId, String devicePass, String deviceName, String deviceType){
		Utils.log(1, TAG, " DeviceInsert " + userId);
		String s = "insert into DeviceList values(?,?,?,?,?)";
		database.execSQL(s,new String[] { userId, deviceId, devicePass, deviceName, deviceType });
	}
	
	public void DeviceInsert(String userId, String deviceId, String devicePass, String deviceName){
		Utils.log(1, TAG, " DeviceInsert " + userId);
		String deviceType="";
		String s = "insert into DeviceList values(?,?,?,?,?)";
		database.execSQL(s,new String[] { userId, deviceId, devicePass, deviceName, deviceType });
	}
	
	public void FramesGroupInsert(String groupName){
		Utils.log(1, TAG, " FramesGroupInsert ");
		String s = "insert into FramesGroup values(?,null)";
		database.execSQL(s,new String[] { groupName });
	}
	
	/**
	 * The id joins name and device with '_', e.g. group 'Home' and device 'ABC123' give
	 * 'Home_ABC123'; adding the same pair twice throws on that primary key.
	 */
	public void GroupDevicesInsert(String groupName, String DeviceID){
		Utils.log(1, TAG, " GroupDevicesInsert ");
		String s = "insert into GroupDevices values(?,?,?)";
		database.execSQL(s,new String[] { groupName+"_"+DeviceID, groupName, DeviceID });
	}
	
	public void DeviceUpdate(String deviceId, String devicePass, String deviceName){
		Utils.log(1, TAG, " DeviceUpdate " + deviceId);
		String s = "update DeviceList set devicePass=?,deviceName=? where deviceId=?";
		database.execSQL(s,new String[] { devicePass,deviceName,deviceId });
	}
	
	public void DeviceUpdateType(String deviceId, String deviceType){
		Utils.log(1, TAG, " DeviceUpdateType " + deviceId);
		String s = "update DeviceList set deviceType=? where deviceId=?";
		database.execSQL(s,new String[] { deviceType, deviceId });
	}
	
	/**
	 * Empties devices, groups and members but leaves NoticeSub and NoticeList; 'devicelist' still
	 * names DeviceList since SQLite table names ignore case. The next GetDevIdOfFramesGroup
	 * recreates the default group.
	 */
	public void DeviceAllDelete(){
		Utils.log(1, TAG, "==== DeviceAllDelete ");
		String s = "delete from devicelist where 1=1";
		database.execSQL(s);
		String s2 = "delete from FramesGroup where 1=1";
	    database.execSQL(s2);
	    String s3 = "delete from GroupDevices where 1=1";
	    database.execSQL(s3);
	}
	
	/**
	 * One DeviceInfo per row with image name deviceId plus '.jpg', e.g. 'ABC123.jpg'; column 0
	 * (userId) is not read, and query errors reach the caller.
	 */
	public ArrayList<DeviceInfo> GetAllDevices() throws Exception{
		Utils.log(1, TAG, "==== GetAllDevices ");
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();  
		Cursor cs = database.query("DeviceList", null, null, null, null, null, null);
		cs.moveToFirst();   
	    while(!cs.isAfterLast()){
	    	String deviceId = cs.getString(1);
	    	String devicePass = cs.getString(2);
	    	String deviceName = cs.getString(3);
	    	String deviceType = cs.getString(4);
	    	DeviceInfo t = new DeviceInfo(deviceId, devicePass, deviceId+".jpg", deviceName, -1, null);
	    	t.setDeviceIdType(deviceType);
	        list.add(t);  
	        cs.moveToNext();   
	    }  
	    cs.close();
	    return list;  			
	}
	
	/**
	 * Rewrites each device as delete then insert with userId "0"; the delete also clears that
	 * device's NoticeSub row.
	 */
	public void ReAddDevices(ArrayList<DeviceInfo> list){
		Utils.log(1, TAG, "==== ReAddDevices ");
		for (int i = 0; i < list.size(); i++) {
			DeviceDelete(list.get(i).getDeviceId());
			DeviceInsert("0",list.get(i).getDeviceId(), list.get(i).getDevicePass(),list.get(i).getDeviceName(),list.get(i).getDeviceIdType());
		}
	}
	
	/**
	 * Pairs each group with its member device ids, read through cs2; an empty FramesGroup gets the
	 * default group from R.string.groupname_default and the call returns an empty list, so that
	 * group appears only on the next call.
	 */
	public ArrayList<FramesGroup> GetDevIdOfFramesGroup(){
		Utils.log(1, TAG, "==== GetDevIdOfFramesGroup ");
		ArrayList<FramesGroup> list = new ArrayList<FramesGroup>();  
		Cursor cs = database.query("FramesGroup", null, null, null, null, null, null);
		cs.moveToFirst();  
		if(cs.getCount() <= 0){
			FramesGroupInsert(context.getResources().getString(R.string.groupname_default));
		}else{
			while(!cs.isAfterLast()){
		    	ArrayList<String> devId = new ArrayList<String>();
		    	String groupName = cs.getString(0);
			    cs2 = database.query("GroupDevices", null, "groupName = ?", new String[]{groupName}, null, null, null);
			    cs2.moveToFirst();   
			    while(!cs2.isAfterLast()){
			    	// Index 2 is deviceID in the layout (id, groupName, deviceID).
			    	String deviceId = cs2.getString(2);
			    	devId.add(deviceId);
			    	cs2.moveToNext();   
			    }  
		        cs2.close();
		        list.add(new FramesGroup(groupName,devId));
		        cs.moveToNext();   
		    }
		}
		cs.close();
	    return list;
	}
	
	public void KeyValueDelete(String key){
		Utils.log(1, TAG, " KeyValueDelete "+key);
		String s = "delete from KeyValue where keys=?";
	    database.execSQL(s,new String[] { key });
	}
	
	/**
	 * keys is the primary key, so an existing key throws here; KeyValueUpdate changes it, but does
	 * nothing for an absent key.
	 */
	public void KeyValueInsert(String key,String value){
		Utils.log(1, TAG, " KeyValueInsert "+key+":"+value);
		String s = "insert into KeyValue values(?,?)";
	    database.execSQL(s,new String[] { key,value });
	}
	
	public void KeyValueUpdate(String key,String value){
		Utils.log(1, TAG, " KeyValueUpdate "+key+":"+value);
		String s = "update KeyValue set value=? where keys=?";
		database.execSQL(s,new String[] { value,key });
	}
	
	/**
	 * Null until a gesture is set. No catch: if the row is missing, getString on the empty cursor
	 * throws to the caller.
	 */
	public String GetGesture() {
		Utils.log(1, TAG, " GetGesture ");
		cs = database.rawQuery("select * from KeyValue where keys=? ", new String[]{"gesture"});
		cs.moveToFirst();
		String lock = cs.getString(1);
		cs.close();
		return lock;
	}
	
	public void SetGesture(String value){
		Utils.log(1, TAG, " SetGesture "+value);
		KeyValueUpdate("gesture", value);
	}
	
	/**
	 * Numbers are bound as text (time 5000 as '5000'). A null plusstr, which cannot be bound,
	 * takes the four-field query and so matches any plusstr; a query error gives false.
	 */
	public boolean NoticeFind(String id, long time, int maintype, int subtype, String plusstr){
		boolean ret = false;
		int num=0;
		try{
			if(plusstr != null){
				cs = database.rawQuery("select * from NoticeList where id=? and time=? and maintype=? and subtype=? and plusstr=?", new String[]{id,(""+time),(""+maintype),(""+subtype),plusstr});
			}else{
				cs = database.rawQuery("select * from NoticeList where id=? and time=? and maintype=? and subtype=?", new String[]{id,(""+time),(""+maintype),(""+subtype)});
			}
		    num = cs.getCount();
		    cs.close();
		}catch(Exception e){
			Utils.log(4, TAG, " "+e.getMessage());
		}
		
		if(num>0)
			ret = true;
		return ret;
	}
	
	/**
	 * Skips a notice NoticeFind already matches and stamps arrivetime with the local clock.
	 */
	public void NoticeInsert(String id, long time, int maintype, int subtype, String plusstr){
		Utils.log(1, TAG, " NoticeInsert " + id);
		if(!NoticeFind(id,time,maintype,subtype,plusstr)){
			String s = "insert into NoticeList values(?,?,?,?,?,?)";
			database.execSQL(s,new Object[] { id,time,maintype,subtype, plusstr, System.currentTimeMillis()});
		}
	}
	
	/**
	 * First drops notices whose time is three days old or more, then keeps only the 200 with the
	 * latest arrivetime.
	 */
	public void NoticeDelete(){
		Utils.log(1, TAG, " NoticeDelete ");
		long nowtime = Calendar.getInstance().getTimeInMillis();
		// 24*60*60*1000*3 = 259,200,000 ms, which fits in int before widening to long.
		long period =24*60*60*1000*3;
		database.execSQL("delete from NoticeList where time<="+(nowtime - period));
		
		int maxnum = 200;
		// The inner select skips the 200 newest arrivetimes and lists the rest, and rows with any
		// of those values are deleted; e.g. with 250 rows the 50 oldest go, and at 200 or fewer
		// the count test deletes nothing.
		String sqlString = "delete from NoticeList where (select count(id) from NoticeList)>"+maxnum+" and arrivetime in (select arrivetime from NoticeList order by arrivetime desc limit ( select  count(id) from NoticeList ) offset "+maxnum+")";
		database.execSQL(sqlString);		
	}
	
	public void NoticeClear(){
		Utils.log(1, TAG, " NoticeClear ");
		String s = "delete from NoticeList where 1=1";
	    database.execSQL(s);
	}
	
	/**
	 * With plusstr null that condition is left out, so every notice matching the other four fields
	 * is deleted.
	 */
	public void NoticeDel(String id, long time, int maintype, int subtype, String plusstr){	
		Utils.log(1, TAG, " NoticeDel " + id +":"+time);
		// GetAllNotices hands a named camera's notices on under its name: they are stored under its ID.
		Cursor named = database.rawQuery("select deviceId from DeviceList where deviceName=?", new String[]{id});
		if(named.moveToFirst()) id = named.getString(0);
		named.close();
		if(plusstr != null){
			String s = "delete from NoticeList where id=? and time=? and maintype=? and subtype=? and plusstr=?";
		    database.execSQL(s,new Object[] { id, time, maintype, subtype,  plusstr});
		}else{
			String s = "delete from NoticeList where id=? and time=? and maintype=? and subtype=?";
		    database.execSQL(s,new Object[] { id, time, maintype, subtype});
		}
	}
	
	/**
	 * Shows the device's name in place of its id when DeviceList holds a non-empty one; a failed
	 * name lookup is logged and the notice keeps its id.
	 */
	public ArrayList<Notice> GetAllNotices() throws Exception{
		Utils.log(1, TAG, " GetAllNotices ");
		ArrayList<Notice> list = new ArrayList<Notice>();  
		Cursor cs = database.query("NoticeList", null, null, null, null, null, "time DESC");
		cs.moveToFirst();   
	    while(!cs.isAfterLast()){
	    	String id = cs.getString(0);
	    	long time = cs.getLong(1);
	    	int maintype = cs.getInt(2);
	    	int subtype = cs.getInt(3);
	    	String plusstr = cs.getString(4);
	    	long arrivetime = cs.getLong(5);
	    	
	    	Notice t = new Notice(id, time, maintype, subtype, plusstr, arrivetime);
	    	
	    	try{
	    		Cursor cursor = database.rawQuery("select deviceName from DeviceList where deviceId=? ", new String[]{id});
	    		cursor.moveToFirst();
	    		while(!cursor.isAfterLast()){
	    			String name = cursor.getString(0);
	    			// A null name makes equals throw; the catch then keeps the raw id.
	    			if(!name.equals("")){
	    				t.setId(name);
	    			}
	    			cursor.moveToNext(); 
	    		}
	    		cursor.close();
	    	}catch(Exception e){
	    		Utils.log(4, TAG, "push id to name error :"+e.getMessage());
	    	}
	    	
	        list.add(t);
	        cs.moveToNext();   
	    }  
	    cs.close();
	    return list;  
	}

}
