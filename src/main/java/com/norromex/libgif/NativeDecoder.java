/*
 * Binds to the native library "show". GifDecoder feeds each LZW sub-block to decodeGif and then
 * calls setPixels to compose the frame's colour indices into the ARGB pixel array.
 */
package com.norromex.libgif;

/*
 * native实现的gif解码器
 */
public class NativeDecoder
{
	static {
		// Runs once at class initialization; a missing library raises UnsatisfiedLinkError.
		System.loadLibrary("show");//你so文件的名称
	}

	public static native int AddFrame(int[] pixel);
	public static native void Close();
	public static native int Init(String gif, int w, int h, int fps, int q, int isGif);

	public native int decode(byte[] raw,byte[] output,byte[] output_pal);

	public native int encode(byte[] output,byte[] output_pal,byte[] input);
	public native byte[] setPicture(byte[] pixelArray,Integer width,Integer height,Integer degee);

	public native void setPixels(byte[] indexBuffer, int[] mColorTable, int[] pixels, int mWidth, int mHeight, boolean interlace, int mFrameX, int mFrameY, int mFrameWidth, int mFrameHeight);

	/**
	 * A return of 1 ends GifDecoder's sub-block loop; lzw carries decoder state between calls.
	 */
	public native int decodeGif(byte[] blockbuf, byte[] pixelsbuf, short[] prefixbuf, byte[] suffixbuf, byte[] pixelStackbuf, LzwDecoder lzw);
}
