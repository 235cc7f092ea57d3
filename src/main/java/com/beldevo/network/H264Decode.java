/*
 * Wraps a native video decoder and renderer from the H264Decode library behind the handle in
 * decoderHandle. initDecoder creates the handle and release destroys it and resets it to 0, both
 * while holding lock. The other calls (decode, draw, resize, move, render mode, fisheye control,
 * image save) pass the same handle through and return the native integer result. These calls read
 * the field without taking lock.
 */
package com.beldevo.network;

import android.content.Context;

public class H264Decode {
	private long decoderHandle = 0;
	/**
	 * Guards only the writes to decoderHandle in initDecoder and release.
	 */
	private final Object lock = new Object();
	private static native long Initialize(long handle, int videoWidth,int videoHeight,int decodetype);
	
	private static native void Destroy(long handle);
	
	private static native int InitGraphics(long handle, int width,int height);
	
	private static native int OnDrawFrame(long handle); 
	
	private static native int DecodeOneFrame(long handle, byte[] ShowBuffer, int width,int height,int DeviceNo,String SavePath);
	
	/**
	 * Static and takes no handle, so it can be called before initDecoder.
	 */
	private static native int GetTextureWidth();
	
	private static native int SizeChanged(long handle, int w, int h);  
	
	private static native int SaveImage(long handle, byte[] pixArray, int width,int height, int saveatonce, String savepath);
	 
	private static native int SurfaceMove(long handle, float x,float y,float scale);
	
	private static native int setRenderMode(long handle,int mode);
	
	private static native int FishEyeRotate(long handle,int FisheyeNo, float angle);
	
	private static native int FishEyeScale(long handle,int FisheyeNo, float scale);
	
	private static native int FishEyeMove(long handle,int FisheyeNo, float x,float y);
	
	private static native int FishEyeVR(long handle,float[] ViewData);
	
	private static native int GetMaxTextureWidth();
	
	public int getTextureWidth()
	{
		return GetTextureWidth();
	}
	
	public H264Decode()
	{
	}
	  	
	// 初始化解码器
	public int initDecoder(int videoWidth,int videoHeight,int decodetype, Context context) {
		synchronized (lock) {
			// The current handle is passed in: 0 on the first call or after release. The returned
			// value replaces it.
			decoderHandle = Initialize(decoderHandle, videoWidth,videoHeight,decodetype);
		}
		// Read outside lock; a 0 handle means creation failed and maps to 0, otherwise 1.
		if (decoderHandle == 0) {
			return 0; // 如果创建失败,返回0
		}
		return 1;
	}
	
	// 释放
	public void release() {
		synchronized (lock) {
			Destroy(decoderHandle);
			// Zeroing makes a later initDecoder pass 0 again, as on first use.
			decoderHandle = 0;
		}
	}

	//初始化
	public int initGraphics(int width, int height)
	{
		return InitGraphics(decoderHandle,width,height);
	} 
	public int getMaxTextureWidth()
	{
		return GetMaxTextureWidth();
	}

    public int onDrawFrame() {
        return OnDrawFrame(decoderHandle);
    }
    
    public int surfaceMove(float x,float y,float scale){
    	return SurfaceMove(decoderHandle,x,y,scale);
    }
    
    public int sizeChanged(int w,int h){
    	return SizeChanged(decoderHandle,w,h);
    }
    
    public int applyRenderMode(int Mode){
    	return setRenderMode(decoderHandle,Mode);
    }
    
    public int fishEyeRotate(int FisheyeNo, float angle){
    	return FishEyeRotate(decoderHandle,FisheyeNo,angle);
    }
    
    public int fishEyeScale(int FisheyeNo, float scale){
    	return FishEyeScale(decoderHandle,FisheyeNo,scale);
    }
	 
    
    public int fishEyeMove(int FisheyeNo, float x,float y){
    	return FishEyeMove(decoderHandle,FisheyeNo,x,y);
    }
    
    public int fishEyeVR(float[] ViewData){
    	return FishEyeVR(decoderHandle,ViewData);
    }
	/*
	 * 函数名：DecodeOneFrame
	 * 功 能：解码1帧h264数据
	 * 参 数：ShowBuffer-数据缓冲区
	 *		： width-图像宽度
	 *		： height-图像高度
	 *		： DeviceNo-设备号
	 *		： SavePath-保存路径
	 */
	public int decodeFrame(byte[] ShowBuffer,int width,int height,int DeviceNo,String SavePath) {
		// Returns the native status code unchanged; ShowBuffer is passed straight to the native
		// call.
		return DecodeOneFrame(decoderHandle, ShowBuffer,width,height, DeviceNo,SavePath);
	}
	
	public int saveImage(byte[] pixArray, int width,int height, int saveatonce, String savepath){
		return SaveImage(decoderHandle,pixArray,width,height,saveatonce,savepath);
	}

	static {
		// Loaded once at class initialization, before any native method here can run.
		System.loadLibrary("H264Decode");
	}
}
