/*
 * Shows live frames on a SurfaceView. A background thread repeatedly takes byte arrays from the
 * device's frames queue, copies each into a fixed ARGB_8888 bitmap, and draws that bitmap through
 * the given matrix over a dark grey fill. Only the AttributeSet constructor creates the bitmap,
 * registers the surface callback and creates the thread. The device must be set before play()
 * starts the loop, which runs while status stays true; surfaceDestroyed clears status.
 */
package com.lansaTro.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lansaTro.camera.db.DeviceInfo;

import java.nio.ByteBuffer;

/**
 * 播放画面的surfaceView
 */
public class PlayerView extends SurfaceView implements SurfaceHolder.Callback {
	
	

	private MyThread myThread;  
	private SurfaceHolder holder = null;
	private Bitmap bitmap = null;
	
	/**
	 * Defaults to 640 by 320; the bitmap is created from these in the AttributeSet constructor, so
	 * the setters below do not resize it.
	 */
	private int  displayWidth = 640;
	private int displayHeight = 320;
	
	private boolean status = false;
	Context context;
	private DeviceInfo device ;
	private Matrix matrix ;
	
	private ByteBuffer buffer;
	private byte[] nativePixels;
	
	public PlayerView(Context context) {
		super(context);
	}
	/***
	 * 构造函数，带有参数
	 */
	public PlayerView(Context context,int DisplayWidth,int DisplayHeight,DeviceInfo device) {
		super(context);
		this.context = context;
		this.displayWidth = DisplayWidth;
		this.displayHeight = DisplayHeight;
		this.device = device;
	}
	
	public PlayerView(Context context, AttributeSet attrs) {
		//创建了一个640*320的位图
		super(context, attrs);
		this.context = context;
		bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
		holder = this.getHolder();
		holder.addCallback(this);
		//实例化多线程
		myThread = new MyThread(holder);
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * A Thread can be started only once, so a second call on the same view throws
	 * IllegalThreadStateException.
	 */
	public void play(){
		status = true;
		myThread.start();
	}
	/***
	 * 处理Surface生命周期的事件，并作相应的处理。
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop checks status before each frame, so it stops after the current frame.
		status = false;
	}
	public boolean getStatus(){
		return this.status;
	}
	public void setStatus(boolean status){
		this.status = status;
	}
	public int getDisplayWidth() {
		return displayWidth;
	}
	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}
	public int getDisplayHeight() {
		return displayHeight;
	}
	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}
	
	/***
	 *多线程类，   
	 */
	class MyThread extends Thread{
		private SurfaceHolder holder; 
		/***
		*在构造函数中得到当前Surface的holder
		 * @param holder
		 */
		public MyThread(SurfaceHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void run() {
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			while(status){
				Canvas canvas = null;
				try{
					// Synchronizes on the holder for the whole lock, draw and sleep of each frame.
					synchronized (holder) {
						canvas = holder.lockCanvas();
						canvas.drawColor(Color.DKGRAY);
						// When there is no frame or it is empty, the previous bitmap is drawn
						// again.
						nativePixels = device.frames.poll();
						if (nativePixels != null && nativePixels.length > 0) {
							// The bitmap copy needs at least width*height*4 bytes, which is 819200
							// for 640 by 320; a shorter frame throws and is caught below.
							buffer = ByteBuffer.wrap(nativePixels);
		                    //更新bitmap里面对应的数据
		                    bitmap.copyPixelsFromBuffer(buffer);
						}
                        //通过drawBitmap将由底层传来的图片显示
						canvas.drawBitmap(bitmap,matrix,p);
						// Sleeping 20 ms per frame while the canvas is locked limits drawing to
						// about 50 frames per second.
						Thread.sleep(20);
					}
				}catch(Exception e){
					// Errors are only printed; the loop keeps running while status is true.
					e.printStackTrace();
				}finally{
					// The finally block posts the canvas even after an exception, so the surface
					// is not left locked.
					if(canvas != null)
						holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	public DeviceInfo getDevice() {
		return device;
	}
	public void setDevice(DeviceInfo device) {
		this.device = device;
	}
	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}
	
}
