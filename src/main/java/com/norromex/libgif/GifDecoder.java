package com.norromex.libgif;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * GifDecoder用于decode输入的流读取gif图片. <br>
 */
public class GifDecoder
{
	/**
	 * 判断是否是gif文件
	 *
	 * @param stream
	 * @return
	 */
	public static boolean isGif(InputStream stream)
	{
		boolean ok = false;
		if (stream != null) {
			String id = "";
			for (int i = 0; i < 3; i++) {
				int c = readStreamByte(stream);
				if (c == 256) {
					break;
				}
				id = id + (char) c;
			}
			if (id.startsWith("GIF")) {
				ok = true;
			}
		}
		return ok;
	}

	/** gif解码过程中正确返回. */
	public//
		static final int STATUS_OK = 0;
	/** gif解码过程中Format错误. */
	public static final int STATUS_FORMAT_ERROR = 1;
	/** gif解码过程中打开文件出错. */
	public static final int STATUS_OPEN_ERROR = 2;
	/** gif解码结束. */
	public//
		static final int STATUS_PARTIAL_DECODE = -1;

	/** LZW码表的最大长度 */
	public static final int MAX_STACK_SIZE = 4096;

	/** 输入流 */
	private InputStream input;// 要读入的数据源

	/** 状态 */
	private int status;// 状态

	/** gif图片的宽度. */
	public int width;// full image width

	/** gif图片的高度. */
	public int height;// full image height

	/** 是否存在全局对应表 */
	private boolean hasGlobalColors;// true if global color table is used

	/** 全局颜色表中的数量. */
	private int globalColorCount;// size of global color table

	/** 背景颜色索引 */
	private int backgroundIndex;// background color index

	/** 像素的宽高比例 */
	private int pixelAspect;// pixel aspect ratio

	/** 是否存在本地对应表. */
	private boolean hasLocalColors;// true if local color table exists

	/** 是否是交错的. */
	private boolean interlaced;// true if image is interlaced

	/** 本地颜色表中的数量. */
	private int localColorCount;// size of local color table

	/** 循环使用的次数，为0表示无数次. */

	private int loopCount = 1;// iterations; 0 = repeat forever

	/** 全局颜色表. */
	private int[] globalColors;// global color table

	/** 本地颜色表. */
	private int[] localColors;// local color table

	/** 当前使用的颜色表. */
	private int[] activeColors;// current color table

	/** 解码图像数据保存器. */
	int[] pixels;// current frame

	/** 帧的链表. */
	private FrameNode frameList;// frames read from current file

	/** 帧数. */
	private int frameCount;//

	/** 当前播放的帧. */
	private FrameNode cursor = null;

	/** 是否已开始取帧. */
	private boolean started = false;

	/** 像素索引缓冲 */
	private byte[] indexBuffer;

	/** 图像数据块，不能超过255字节的大小. */
	private byte[] blockBuffer = new byte[256];

	/** 当前读取字节的块的总数. */
	private int blockSize = 0;

	/** 控制扩展.*/
	private int disposalMethod = 0;

	/** 上一帧的处置方法. */
	private int lastDisposal =	0;

	/** 是否透明 */
	private boolean hasTransparency = false;

	/** 帧延迟（毫秒）. */
	public int delay = 0;

	/** 透明色索引 */
	private int transparentIndex;

	/** LWZ译码器工作数组. */
	private short[] prefix;

	/** LWZ译码器工作数组. */
	private byte[] suffix;

	/** LWZ译码器工作数组. */
	private byte[] pixelStack;

	/** 前一个图像数据的快照 */
	private Bitmap previousBitmap;

	/** 当前解码并准备在形象输出. */

	private Bitmap currentBitmap;

	/** local image descriptor */
	private int frameLeft;
	private int frameTop;
	private int frameWidth;
	private int frameHeight;

	/** 最后一帧的统计数据. */
	private int lastFrameLeft;
	private int lastFrameTop;
	private int lastFrameWidth;
	private int lastFrameHeight;

	private byte[] spareBuffer = null;
	private boolean firstFrameOnly = false;
	// LZW解码状态
	LzwDecoder lzw = new LzwDecoder(this);

	private int backgroundColor;
	private int prevBackgroundColor;

	NativeDecoder nativeDecoder = new NativeDecoder();

	/** 帧访问锁. */
	public Lock lock = new ReentrantLock();

	public GifDecoder() {}

	/**
	 * 读取颜色表.
	 *
	 * @param ncolors int
	 * @return int[] 颜色表
	 */

	private int[] readColorTable(int ncolors)
	{
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			// 与readBlock一样循环读取，直到读满或流结束
			int count;
			while (n < nbytes && (count = input.read(c, n, nbytes - n)) != -1) {
				n += count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (n < nbytes) {
			// 不精确
			status = STATUS_FORMAT_ERROR;
		} else {
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = c[j++] & 0xff;
				int g = c[j++] & 0xff;
				int b = c[j++] & 0xff;
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	/** 读取一个字节，出错时返回256. */
	private static int readStreamByte(InputStream stream)
	{
		int c;
		try {
			c = stream.read();
		} catch (Exception e) {
			c = 256;
		}
		return c;
	}

	/**保存帧的图像信息，以便适当的控制扩展的处理
	 * * 确定是否传播前一帧. */
	private void renderFrame()
	{
		// 创建新的像素图像
		if (pixels == null || pixels.length < width * height) {
			pixels = new int[width * height];
		}

		// 制订下一个图像
		if (lastDisposal > 0) {
			if (lastDisposal == 3) // 恢复为之前的图像
			{
				// use image 2 before last
				int n = frameCount - 2;
				if (n > 0) {
					previousBitmap = getFrame(n - 1);
				} else {
					previousBitmap = null;
				}
			}
			// copy pixels
			if (previousBitmap != null) {
				// copy pixels from previous image
				previousBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

				if (lastDisposal == 2) {
					// fill last image rect area with background color
					int c = 0;
					if (!hasTransparency) {
						c = prevBackgroundColor;
					}
					for (int i = 0; i < lastFrameHeight; i++) {
						int n1 = (lastFrameTop + i) * width + lastFrameLeft;
						int n2 = n1 + lastFrameWidth;
						for (int k = n1; k < n2; k++) {
							pixels[k] = c;
						}
					}
				}
			}
		}

		nativeDecoder.setPixels(indexBuffer, activeColors, pixels, width, height, interlaced, frameLeft, frameTop, frameWidth, frameHeight);
		currentBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_4444);
	}

	/**
	 * 用来判断是否文件解码出错.
	 *
	 * @return boolean
	 */
	private boolean hasError()
	{
		return status != STATUS_OK;
	}

	/********************************************/
	/** 重新读取 */
	private void resetState()
	{
		status = STATUS_OK;// 状态
		frameCount = 0;// 帧数
		frameList = null;// 帧的链表
		globalColors = null;// 全局颜色表
		localColors = null;// 局部颜色表
	}

	/**
	 * 读取下一个字节.
	 *
	 * @return int
	 */
	private int readByte()
	{
		// read();从官方文档上来看，以0～255的整数形式返回下一个数据字节，如果已到达流的末尾,则返回-1。
		int curByte = 0;
		try {
			curByte = input.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/**
	 * 读取数据块 首字节表示数据块的长度，因此读取长度在blockSize (0-255).
	 *
	 * @return int
	 */
	private int readBlock()
	{
		// 第一个字节表示数据块的长度，因此读取长度在blockSize (0-255).
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = input.read(blockBuffer, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 格式错误
			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	/**
	 * 读取Graphic Control Extension (21F9块).
	 */
	private void readGraphicControl()
	{
		// 第一个字节表示图形控制扩展块的长度
		readByte(); // 块大小
		int packed = readByte(); // packed fields
		disposalMethod = (packed & 0x1c) >> 2; // disposal method
		if (disposalMethod == 0) {
			disposalMethod = 1; // elect to keep old image if discretionary
		}
		hasTransparency = (packed & 1) != 0;
		delay = readShort() * 10; // 延迟 *10
		transparentIndex = readByte(); // 透明色索引
		readByte(); // block status, "00"代表正常结束。
	}

	/**
	 * 读取文件头.
	 */
	private void readHeader()
	{
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		if (!id.startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		readScreenDescriptor();
		if (hasGlobalColors && !hasError()) {
			// read global color table
			globalColors = readColorTable(globalColorCount);
			if (globalColors == null) {
				status = STATUS_FORMAT_ERROR;
			} else {
				backgroundColor = globalColors[backgroundIndex];
			}
		}
	}

	/**
	 * 读取Image Descriptor.
	 */
	private void readImageFrame()
	{
		int savedColor = 0;

		// (sub)image position & size
		frameLeft = readShort();
		frameTop = readShort();
		frameWidth = readShort();
		frameHeight = readShort();

		// 帧区域必须位于逻辑屏幕之内
		if (frameLeft < 0 || frameTop < 0 || frameWidth < 0 || frameHeight < 0
				|| frameLeft + frameWidth > width || frameTop + frameHeight > height) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		int packed = readByte();
		// 1 : local color table  1 bit +
		hasLocalColors = (packed & 0x80) != 0;
		// 2 : interlace flag   1 bit +
		interlaced = (packed & 0x40) != 0;
		// 3 : sort flag        1 bit +
		// 4 : reserved         2 bit +
		// 5 : Size of Local Color Table    3 bit
		localColorCount = 2 << (packed & 7);

		// 获取本地颜色表
		if (hasLocalColors) {
			// read local color table
			localColors = readColorTable(localColorCount);
			activeColors = localColors;
		} else {
			// 使用全局颜色表
			activeColors = globalColors;
			if (backgroundIndex == transparentIndex) {
				backgroundColor = 0;
			}
		}
		if (hasTransparency && activeColors != null) {
			savedColor = activeColors[transparentIndex];
			activeColors[transparentIndex] = 0;
		}
		// 没有颜色表则格式错误
		if (activeColors == null) {
			status = STATUS_FORMAT_ERROR;
		}
		if (hasError()) {
			return;
		}

		// 读取像素
		decodeLzw();
		skipBlock();
		if (hasError()) {
			return;
		}
		// 已经发现一个帧
		frameCount++;

		// 创建解码帧
		renderFrame();
		// 如果frameList为空，创建一个新的FrameNode，并作为头部
		if (frameList == null) {
			frameList = new FrameNode(currentBitmap, delay);
			cursor = frameList;
		} else {
			// 创建节点
			FrameNode tmp = frameList;
			while (tmp.next != null) {
				tmp = tmp.next;
			}
			tmp.next = new FrameNode(currentBitmap, delay);
		}
		if (hasTransparency) {
			activeColors[transparentIndex] = savedColor;
		}
		saveFrameState();
	}

	/**
	 * Logical Screen Descriptor.
	 */
	private void readScreenDescriptor()
	{
		width = readShort();
		height = readShort();
		int packed = readByte();
		hasGlobalColors = (packed & 0x80) != 0; // 1:global color table flag
		// 2-4 : color resolution
		// 5 : gct sort flag
		// 6-8 : gct size
		globalColorCount = 2 << (packed & 7);// gct size
		backgroundIndex = readByte(); // background color index
		pixelAspect = readByte(); // pixel aspect ratio
	}

	/**
	 * Netscape扩展块 - 正确读取iteration数.
	 */
	private void readNetscapeExtension()
	{
		do {
			readBlock();
			if (blockBuffer[0] == 1) {
				// loop count sub-block
				int b1 = ((int) blockBuffer[1]) & 0xff;
				int b2 = ((int) blockBuffer[2]) & 0xff;
				loopCount = (b2 << 8) | b1;
			}
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * 读取下一个2字节，返回int值.
	 *
	 * @return int
	 */
	private int readShort()
	{
		// Data value with least significant byte first.
		return readByte() | (readByte() << 8);
	}

	/**
	 * 当前状态设置为preframe需要最后控制后扩展.
	 */
	private void saveFrameState()
	{
		// 图像数据
		lastDisposal = disposalMethod; // 控制制后扩展
		lastFrameLeft = frameLeft;
		lastFrameTop = frameTop;
		lastFrameWidth = frameWidth;
		lastFrameHeight = frameHeight;
		previousBitmap = currentBitmap;

		// 背景数据
		prevBackgroundColor = backgroundColor;

		// 初始值，有些值在全局首帧没用到。
		disposalMethod = 0;
		hasTransparency = false;
		delay = 0;
		localColors = null;
	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	private void skipBlock()
	{
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * 提供对每个图像的详细访问.
	 */
	public Bitmap getFrame(int n)
	{
		// 得到下标为n的图像的节点。
		FrameNode node = getFrameNode(n);

		if (node == null) {
			return null;
		} else {
			return node.bitmap;
		}
	}

	public void release()
	{
		lock.lock();
		FrameNode node = frameList;
		while (node != null) {
			if (node.bitmap != null && !node.bitmap.isRecycled()) {
				node.bitmap.recycle();
			}
			node.bitmap = null;
			node = node.next;
			frameList = frameList.next;
		}

		if (input != null) {
			try {
				input.close();
			} catch (Exception e) {}
			input = null;
		}
		spareBuffer = null;
		status = -2;
		cursor = null;

		lock.unlock();
	}

	public int getStatus()
	{
		return status;
	}

	public FrameNode getFrameNode(int n)
	{
		int i = 0;
		FrameNode node = frameList;
		while (node != null) {
			if (i == n) {
				return node;
			}
			node = node.next;
			i++;
		}
		return null;
	}

	/**
	 * 读流数据并解码全部帧.
	 *
	 * @param is InputStream
	 */
	public void decodeStream(InputStream is)
	{
		input = is;
		firstFrameOnly = false;
		decodeImage();
	}

	public int getFrameCount()
	{
		return frameCount;
	}

	/**
	 * Read GIF file header information.
	 */
	private int decodeImage()
	{
		resetState();// 开始重新读
		if (input != null) {
			readHeader();
			if (!hasError()) {
				readFrames();// 读帧

				// 如果没有图片：多半是文件不对
				if (frameCount == 0) {
					status = STATUS_FORMAT_ERROR;// GIF Format Error
				} else {
					status = STATUS_PARTIAL_DECODE;// 解码结束
				}
			}

			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			status = STATUS_OPEN_ERROR;// 未读到任何数据
		}

		return status;
	}

	private void decodeLzw()
	{
		lzw.b = frameWidth * frameHeight;
		if ((indexBuffer == null) || indexBuffer.length < lzw.b) {
			indexBuffer = new byte[lzw.b];
		}
		if (prefix == null) {
			prefix = new short[MAX_STACK_SIZE];
		}
		if (suffix == null) {
			suffix = new byte[MAX_STACK_SIZE];
		}
		if (pixelStack == null) {
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}

		//  初始化GIF数据流解码器.
		lzw.m = readByte();
		// 码长超过11时编码表会超过MAX_STACK_SIZE
		if (lzw.m > 11) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		lzw.d = 1 << lzw.m;
		lzw.g = lzw.d + 1;
		lzw.c = lzw.d + 2;
		lzw.h = -1;
		lzw.f = lzw.m + 1;
		lzw.e = (1 << lzw.f) - 1;
		for (lzw.j = 0; lzw.j < lzw.d; lzw.j++) {
			prefix[lzw.j] = 0;
			suffix[lzw.j] = (byte) lzw.j;
		}

		// Decode GIF pixel stream.
		lzw.a = lzw.k = lzw.n = lzw.o = lzw.i = lzw.l = 0;
		lzw.q = 0;
		lzw.p = 0;

		// 逐块交给native解码，直到数据块结束或解码完成
		do {
			lzw.k = readBlock();
		} while (lzw.k > 0 && nativeDecoder.decodeGif(blockBuffer, indexBuffer, prefix, suffix, pixelStack, lzw) != 1);

		// 对于缺失的像素初始化
		for (int i = lzw.q; i < lzw.b; i++) {
			indexBuffer[i] = 0;
		}
	}

	/**
	 * 读取GIF文件位图.
	 */
	private void readFrames()
	{
		// 图像循环读取
		boolean done = false;
		try {
			while (!done && !hasError()) {
				switch (readByte()) {
					// 跳过空字节
					case 0x00:
						break;
					//Extension Introduction 扩展内容
					case 0x21:
						switch (readByte()) {
							//Graphic Control Extension   0xF9
							case 0xf9:
								readGraphicControl();
								break;
							//Application Extension   0xFF
							case 0xff:
								readBlock();
								String app = "";
								for (int i = 0; i < 11; i++) {
									app += (char) blockBuffer[i];
								}
								if (app.equals("NETSCAPE2.0")) {
									readNetscapeExtension();
								} else {
									skipBlock(); // don't care
								}
								break;
							//Comment Extension   0xFE
							//Plain Text Extension   0x01
							default:
								skipBlock();
						}
						break;
					// Image Separator  //图片分隔符、内容
					case 0x2c:
						readImageFrame();
						if (firstFrameOnly) {
							return;
						}
						break;
					// GIF file Terminator //文件终结
					case 0x3b:
						done = true;
						break;
					default:
						// Format Error
						status = STATUS_FORMAT_ERROR;
						break;
				}// end switch
			}// end while
		} catch (OutOfMemoryError e) {
			// 内存不足时丢弃最后一帧；未加入链表的帧只减计数
			if (frameCount > 1) {
				frameCount--;
				if (getFrameNode(frameCount) != null) {
					FrameNode last = frameList;
					FrameNode prev = null;
					while (last.next != null) {
						prev = last;
						last = last.next;
					}
					if (prev != null) {
						if (last.bitmap != null) {
							last.bitmap.recycle();
							last.bitmap = null;
						}
						prev.next = null;
					}
				}
			}
		}

	}// end method

	/**
	 * 获取下一帧.
	 *
	 * @return 下一帧
	 */
	public FrameNode nextFrame()
	{
		if (!started) {
			started = true;
			return frameList;
		}
		if (cursor == null) {
			return null;
		}

		if (status == STATUS_OK) {
			// 灵活更新我们的游标
			// 当它被处理时。
			if (cursor.next != null) {
				cursor = cursor.next;
			}
		} else {
			cursor = cursor.next;
			if (cursor == null) {
				cursor = frameList;// Begin from first
			}
		}

		return cursor;
	}

	/**
	 * 只读取GIF文件的首帧，
	 *
	 * @param is input stream containing data in gif format
	 */
	public void decodeFirstFrame(InputStream is)
	{
		input = is;
		firstFrameOnly = true;
		decodeImage();
	}
}
