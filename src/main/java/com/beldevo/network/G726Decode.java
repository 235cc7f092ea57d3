/*
 * Wraps a native audio decoder from the AudioDecode library behind the handle in decoderHandle.
 * initDecoder must run first, because decodeFrame and getDecodeLength pass that handle, which
 * stays 0 until then.
 */
package com.beldevo.network;

public class G726Decode {
	private long decoderHandle = 0;
	
	public G726Decode(){
	}
	
	// 初始化解码器
	public int initDecoder() {
		decoderHandle = Initialize();
		if (decoderHandle == 0) {
			return 0; // 如果创建失败,返回0
		}
		return 1;
	}
	
	/*
	 * 函数名：DecodeOneFrame
	 * 功 能：解码1帧g726音频数据
	 * 参 数：inbuf-输入数据包
	 *		： inLength-数据包长度
	 * 返回值：解码后的音频数据
	 */
	public byte[] decodeFrame(byte[] inbuf,int inLength) {
		return DecodeOneFrame(decoderHandle, inbuf, inLength);
	}
	
	public int getDecodeLength()
	{
		return GetDecodeLength(decoderHandle);
	}
	
	private static native long Initialize();
	
	private static native byte[] DecodeOneFrame(long handle, byte[] inbuf,int inLength);
	
	private static native int GetDecodeLength(long handle);
	
	static {
		// Runs when the class loads, so the native methods resolve before any instance calls them.
		System.loadLibrary("AudioDecode");
	}
}
