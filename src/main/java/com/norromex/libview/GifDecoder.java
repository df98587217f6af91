/*
 * Decodes GIF data held in memory into full-screen ARGB_4444 bitmaps, one frame at a time. setData
 * parses the header and the first frame. Each later nextFrame call decodes one more frame until
 * the trailer is reached. Every decoded frame is recorded as a GifFrame in a linked list that
 * stores its data position and its disposal and geometry state. Once all frames are known (status
 * -1), renderFrame replays a frame from its stored position. LZW expansion and pixel mapping are
 * done by the native methods. The decoder and those methods share decodeState and the prefix,
 * suffix and stack tables.
 */
package com.norromex.libview;

import android.graphics.Bitmap;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GifDecoder
{
    static {
    	// Provides the native decodeGif and setPixels methods. It is loaded once, when the class
    	// is first used.
    	System.loadLibrary("ywqc");
    }

    private byte[] rawData;                    // GIF数据
    private int readPos;                    // 当前读取位置
    /**
     * 0 means reading is in progress, 1 means malformed data, 2 means no data, and -1 means
     * reading is stopped but the cached frames are still played.
     */
    private int status;                      // 解码状态

    public int screenWidth;
    public int screenHeight;            	// 逻辑屏幕宽度和高度
    private boolean hasGlobalColorTable;   // 是否包含全局颜色表
    private int globalColorTableSize;  	// 全局颜色表大小
    private int backgroundColorIndex; 	// 背景颜色索引
    private int pixelAspectRatio;      	// 像素宽高比

    private int[] globalColorTable;  		// 全局颜色表
    private int[] localColorTable; 		// 局部颜色表
    private int[] activeColorTable;           	// 当前活动颜色表

    private int backgroundColor;          	// 背景Bitmap的颜色
    private int previousBackgroundColor;          // 上一图片的背景颜色

    private boolean hasLocalColorTable;     // 图像层是否包含局部颜色表
    private int imageLeft;           // 当前图像在左边中的位置
    private int imageTop;
    private int imageWidth;      	// 当前图像的宽度和高度
    private int imageHeight;
    private int frameLeft;           // 当前图像在帧中的位置
    private int frameTop;
    private int frameWidth;      	// 当前帧的宽度和高度
    private int frameHeight;
    private boolean interlaced;       			// 当前图像是否隔行扫描
    private int localTableSize;          	// 局部颜色表大小

    private GifFrame firstFrame;
    /**
     * The frame currently returned by nextFrame. It walks the list and wraps back to firstFrame.
     */
    private GifFrame frameCursor=null;
    private int frameIndex;
    public int delayMs;            	// 延迟时间(毫秒)

    private boolean cursorStarted=false;
    
    /**
     * A GIF sub-block holds at most 255 bytes, so 256 is always enough room.
     */
    private byte[] blockBuffer=new byte[256];          // 当前数据块
    private int blockSize=0;                  	// 数据块大小

    private Bitmap previousFrame;  	// 上一帧图像
    private Bitmap currentBitmap;        // 当前图像
    private Bitmap olderFrame;    	// 上上帧图像

    private int disposalMethod=0;				// 当前帧图像的处置方法
    private int lastDisposalMethod=0;			// 上一图片处置方法
    private int loopCount=1;        		// 循环次数
    private boolean transparencyFlag=false;		// 是否存在透明色
    private int transparentIndex;     	// 透明色索引
    /**
     * 12-bit LZW codes give at most 4096 table entries.
     */
    private static int MAX_STACK_SIZE = 4096;	// LZW编码表大小

    private byte[] indexBuffer; 

    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    
    private int frameCount;  			// 当前帧计数器
    private byte[] spareBuffer=null;
    private boolean decodeStarted=false;
    public Lock lock=new ReentrantLock();
    
    /**
     * Carries the LZW decoder state between successive decodeGif calls, one call per data
     * sub-block.
     */
    GifDecodeState decodeState=new GifDecodeState(this);
    native public int decodeGif(byte[] rawBuffer, byte[] indexBuffer, short[] prefix, byte[] suffix, byte[] pixelStack,GifDecodeState state);
    native public void setPixels(byte[] dest, int[] colorTab,int[] act_pixels, int iw, int ih, boolean interlace,
    		int ix, int iy, int image_width, int image_height);

    /**
     * Copies up to bufferSize bytes from rawData into buffer, returns -1 when nothing is left
     */
    private int readBytes(byte[] buffer,int bufferStart,int bufferSize) {
    	// Example: 3 bytes left in rawData, 5 requested and room for 10 gives 3. Zero bytes
    	// available returns -1.
    	int readBytes=Math.min(rawData.length-readPos, buffer.length-bufferStart);
    	readBytes=Math.min(readBytes,bufferSize);
    		if (readBytes > 0)
    		for(int i=0;i<readBytes;i++)
    		{
    			buffer[i+bufferStart]=rawData[readPos];
    			readPos++;
    		}
    	else
    		readBytes=-1;
    	return readBytes;
    }

    private void readFrame(boolean needCache) {
    	// Position just after the image separator. It is stored in the GifFrame so renderFrame can
    	// decode this frame again.
    	int originalPos=readPos;
    	imageLeft = readShort(); imageTop = readShort();
    	imageWidth = readShort(); imageHeight = readShort();

    	// A short read past the end returns -1, so truncated data also fails this check.
    	if (imageLeft < 0 || imageTop < 0 || imageWidth < 0 || imageHeight < 0
    			|| imageLeft + imageWidth > screenWidth
    			|| imageTop + imageHeight > screenHeight) {
    		status = 1;
    		return;
    	}

    	int packed = readByte();
    	hasLocalColorTable = (packed & 0x80) != 0;
    	interlaced = (packed & 0x40) != 0;
    	// Example: a low field of 7 gives 2 << 7 = 256 entries.
    	localTableSize = 2 << (packed & 7);

    	if (hasLocalColorTable) {
    		localColorTable = readColorTable(localTableSize);
    		activeColorTable = localColorTable;
    	} else {
    		activeColorTable = globalColorTable;
    		if (backgroundColorIndex == transparentIndex)
    			backgroundColor = 0;
    	}

    	int save = 0;
    	// Turns the transparent entry into fully transparent black for this decode. It is restored
    	// after the frame is built.
    	if (transparencyFlag && activeColorTable != null) {
    		save = activeColorTable[transparentIndex];
    		activeColorTable[transparentIndex] = 0;
    	}

    	if (activeColorTable == null)
    		status = 1;

    	if (isStopped()) 
    		return; 

    	decodeImageData();       // 解码位图数据
    	skipBlocks();            // 跳过直到块结尾

    	if (isStopped())
    		return;

    	buildFrameBitmap();
    	// Only the first pass appends to the list. renderFrame passes false so replays do not add
    	// duplicates.
    	if(needCache)
    	{
	    	frameCount++;
	    	frameIndex++;
	    	//保存帧的位置
	    	GifFrame current;
	    	if(firstFrame==null)
	    	{
	    		firstFrame=new GifFrame(this, originalPos, delayMs);
	    		frameCursor=firstFrame;
	    		current=firstFrame;
	    	}
	    	else
	    	{
	    		// Walks to the tail each time, so appending costs time linear in the number of
	    		// frames.
	    		GifFrame tail=firstFrame;
	    		while(tail.next!=null)
	    			tail=tail.next;
	    		tail.next=new GifFrame(this, originalPos, delayMs);
	    		current=tail.next;
	    	}
	    	current.index=frameCount-1;
	    	current.disposalMethod = disposalMethod;
	    	current.transparencyFlag = transparencyFlag;
	    	current.transparentIndex = transparentIndex;
	    	current.lastDisposalMethod = lastDisposalMethod;
	    	current.previousBackgroundColor = previousBackgroundColor;
	    	current.frameLeft=frameLeft;
	    	current.frameTop=frameTop;
	    	current.frameWidth=frameWidth;
	    	current.frameHeight=frameHeight;
    	}
    	if (transparencyFlag)
    		activeColorTable[transparentIndex] = save;
    	// Shifts the bitmap history and clears per-frame control values before the next frame is
    	// read.
    	commitFrame();
    }

    public static boolean isGifData(byte buffer[])
    {
    	boolean yes=false;
    	// Only the first three bytes are checked, but at least 10 bytes are required.
    	if(buffer!=null&&buffer.length>=10)
    	{
	    	String header = "";
			for (int i = 0; i < 3; i++)
				header += (char) buffer[i];
			if (!header.startsWith("GIF"))
			{
				yes=false;
			}
			else
			{
				yes=true;
			}
    	}
    	return yes;
    }

    /**
     * Reads color table
      */
    private int[] readColorTable(int size) {
    	// Each entry takes 3 bytes: example, 4 entries read 12 bytes.
    	int nbytes = 3 * size;
    	int[] tab = null;
    	byte[] c = new byte[nbytes];
    	int n = 0;
    	try {
    		n = readAll(c);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	if (n < nbytes) {
    		status = 1;
    	} else {
    		// Always 256 entries, so any byte-sized index stays in bounds even for smaller tables.
    		tab = new int[256];
    		int i = 0,j = 0;
    		while (i < size) {
    			int r = c[j++] & 255;
    			int g = c[j++] & 255;
    			int b = c[j++] & 255;
    			tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
    		}
    	}
    	return tab;
    }
    private int readAll(byte[] c) {
    	return readBytes(c, 0, c.length);
    }
    /**
     * Creates new frame image from current data (and previous
     * frames as specified by their disposition codes).
     */
    private void buildFrameBitmap() {
    	// Starts from a transparent canvas the size of the logical screen. The previous frame is
    	// copied in if the last disposal method asks for it.
    	int[] dest = new int[screenWidth * screenHeight];

    	if (lastDisposalMethod > 0) {
    		if (lastDisposalMethod == 3) {
    			// Disposal 3 restores the frame before the previous one, which exists only from
    			// the third frame on.
    			int n = frameIndex - 2;
    			if (n > 0) {
    				previousFrame = olderFrame;
    			} else {
    				previousFrame = null;
    			}
    		}

    		if (previousFrame != null) {
    			previousFrame.getPixels(dest, 0, screenWidth, 0, 0,
    					screenWidth, screenHeight);
    			// Disposal 2 clears the previous frame's rectangle to its background color, or to
    			// transparent when this frame uses transparency.
    			if (lastDisposalMethod == 2) {
    				int c = 0;
    				if (!transparencyFlag) {
    					c = previousBackgroundColor;
    				}
    				for (int i = 0; i < frameHeight; i++) {
    					int n1 = (frameTop + i) * screenWidth + frameLeft;
    					int n2 = n1 + frameWidth;
    					for (int k = n1; k < n2; k++)
    						dest[k] = c;
    				}
    			}
    		}
    	}

    	// The native call maps the decoded index bytes through the active color table into dest at
    	// the image's offset, handling interlacing.
    	setPixels(indexBuffer,activeColorTable,dest,screenWidth, screenHeight,
    			interlaced, imageLeft, imageTop, imageWidth, imageHeight);

    	currentBitmap = Bitmap.createBitmap(dest, screenWidth, screenHeight,
    			Bitmap.Config.ARGB_4444); 
    }
    /**
     * Decodes GIF file header information.
     */
    private int decode() {
    	// Reads the header and then readContents, which stops after the first image. Later frames
    	// are decoded on demand by nextFrame.
    	reset();
    	if (rawData != null) {
    		readHeader();
    		if (!isStopped()) {
    			readContents();
    			// Data with no image at all is treated as malformed.
    			if (frameCount == 0) {
    				status = 1;
    			}
    		}
    	} else {
    		status = 2;
    	}
    	return status;
    }

    /**
     * Decodes Image Data to pixels of current frame 
     */
    private void decodeImageData() {
    	decodeState.pixelCount = imageWidth * imageHeight;
    	//输出缓冲区申请内存
    	if (indexBuffer==null||indexBuffer.length<decodeState.pixelCount)
    		indexBuffer = new byte[decodeState.pixelCount]; // create new pixels array
    	
    	//编码表申请内存
    	if (prefix == null)
    		prefix = new short[MAX_STACK_SIZE];
    	if (suffix == null)
    		suffix = new byte[MAX_STACK_SIZE];
    	if (pixelStack == null)
    		pixelStack = new byte[MAX_STACK_SIZE + 1];
    	
    	//LZW初始码长及特殊编码
    	decodeState.dataSize = readByte();
    	// A data size of 11 starts with 12-bit codes, the largest that fits the 4096-entry tables.
    	if (decodeState.dataSize > 11) {	// 码长超过11时编码表会超过MAX_STACK_SIZE
    		status = 1;
    		return;
    	}
    	// Example: data size 8 gives clear code 256, end code 257, first free code 258, 9-bit
    	// codes and mask 511.
    	decodeState.clearCode = 1 << decodeState.dataSize;
    	decodeState.endCode = decodeState.clearCode + 1;
    	decodeState.nextAvailable = decodeState.clearCode + 2;
    	decodeState.prevCode = -1;
    	decodeState.codeBits = decodeState.dataSize + 1;
    	decodeState.codeMask = (1 << decodeState.codeBits) - 1;

    	//	clear code
    	for (decodeState.initIndex = 0; decodeState.initIndex < decodeState.clearCode; decodeState.initIndex++) {
    		prefix[decodeState.initIndex] = 0;
    		suffix[decodeState.initIndex] = (byte) decodeState.initIndex;
    	}
    	decodeState.datum = decodeState.bitCount = decodeState.firstChar = decodeState.blockLength = decodeState.stackTop = decodeState.inByteIndex = decodeState.pixelIndex = decodeState.curCode = 0;
    	
    	// Feeds one sub-block at a time to the native decoder. It stops on an empty or missing
    	// block, or when decodeGif returns 1.
    	do{
	    	decodeState.blockLength=readBlock();
	    	if((decodeState.blockLength)<=0)	    		
	    	{
	    		break;
	    	}	    	
	    }while(decodeGif(blockBuffer,indexBuffer,prefix,suffix,pixelStack,decodeState)!=1);

    	// 异常判断
    	for (int i = decodeState.pixelIndex; i < decodeState.pixelCount; i++)
    		indexBuffer[i] = 0; // clear missing pixels
    }
    
    private boolean isStopped()
    {
    	// Both 0 and -1 count as running, so cached frames can still be decoded after reading has
    	// stopped.
    	return (status!=0&&status!=-1);
    }
    /*类成员初始化，新的GIF文件载入时解码器状态复位*/
    private void reset() {
    	status = 0;
    	globalColorTable = null;
    	localColorTable = null;    	
    	frameCount=0;
    	firstFrame=null;
    	// 上一个文件的帧和处置状态不能带入新文件
    	frameIndex=0;
    	lastDisposalMethod=0;
    	previousFrame=null;
    	olderFrame=null;
    	cursorStarted=false;
    }
    /*从rawData读取一个字节*/
    private int readByte() {
    	// Returns -1 past the end, so readShort also yields -1 there.
    	if (readPos < rawData.length)
    		return rawData[readPos++] & 0xff;
    	else {
    		return -1;
    	}
    }
    /*读取一数据块*/
    private int readBlock() {
	    // At the end of data the size is -1, so nothing is read and 0 is returned.
	    blockSize = readByte();
	    int n = 0;
	    if (blockSize > 0) {
	    	try {
	    		int count=0;
	    		while (n < blockSize) {
	    			count = readBytes(blockBuffer, n,blockSize - n);
	    			if (count == -1)
	    				break;
	    			n += count;
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	// A truncated block marks the data as malformed.
	    	if (n < blockSize) {
	    		status = 1;
	    	}
	    }
	    return n;
    }
    /**
     * Reads GIF content blocks
     */
    private void readContents() {
    	boolean done = false;
    	try
    	{
	    	// Reads extensions until one image has been decoded, so each call adds at most one
	    	// frame.
	    	while (!(done || isStopped())) {
	    		int code = readByte();
	    		switch (code) {
		    		case 0x3b: // gif trailer
		    			done = true;
		    			break;
	
		    		case 0x21: // extensions
		    			code = readByte();
		    			switch (code) {
				    		case 0xf9: // graphics control extension
				    			readGraphicControl();
				    			break;
	
				    		case 0xff: // application extension
				    			readBlock();
				    			String app = "";
				    			for (int i = 0; i < 11; i++) {
				    				app += (char) blockBuffer[i];
				    			}
				    			// Only the NETSCAPE2.0 application block is read for a loop count.
				    			// Other application data is skipped.
				    			if (app.equals("NETSCAPE2.0")) {
				    				readLoopCount();
				    			} else
				    				skipBlocks(); // don't care
				    			break;
	
				    		default:
				    			skipBlocks();
		    			}
	
		    			break;
	
		    		case 0x2c: // image separator
		    			readFrame(true);
		    			done=true;
		    			break;
	
		    		// Stray zero bytes between blocks are ignored.
		    		case 0x00:
	
		    			break;
	
		    		default:
		    			// Any other byte is taken as malformed data and stops decoding.
		    			status = 1;
	    			}
	    		}
	    	}
    		catch (OutOfMemoryError e)
    		{
    			//内存不足时停止解码，只循环已加入链表的帧
    			status=-1;
    			// Example: three frames in the list (last index 2) with frameCount 4 means the
    			// fourth was counted but never linked, so the count drops to 3.
    			if(frameCount>1)
    			{
    				//新帧未能加入链表时计数多出一帧，已加入的帧保留
    				if(firstFrame!=null)
    				{
    					GifFrame frame=firstFrame;
    					while(frame.next!=null)
    					{
    						frame=frame.next;
    					}
    					if(frame.index<frameCount-1)
    						frameCount--;
    				}
    			}
    		}
    	
    }
    /*读取一个图形控制扩展帧*/
    private void readGraphicControl() {
    	readByte(); // 块大小
	    int packed = readByte(); // 位域
	    // Bits 2 to 4 of the packed byte. 0 is treated as 1, so the previous image is kept.
	    disposalMethod = (packed & 0x1c) >> 2; // 处置方法
	    if (disposalMethod == 0)
	    	disposalMethod = 1; // elect to keep old image if discretionary
	    transparencyFlag = (packed & 1) != 0;
	    // The delay is stored in hundredths of a second: example, 5 becomes 50 ms.
	    delayMs = readShort() * 10; // delay in milliseconds
	    transparentIndex = readByte();
	    readByte(); // 块终结符
    }
    /*读取gif文件头*/
    private void readHeader() {
    	String id = "";
    	for (int i = 0; i < 6; i++) {
    		id += (char) readByte();
    	}
	    // Six bytes are read, but only the GIF prefix is checked and the version is ignored.
	    if (!id.startsWith("GIF")) {
	    	status = 1;
	    	return;
	    }
	    readLogicalScreen();
		if (hasGlobalColorTable && !isStopped()) {
			globalColorTable = readColorTable(globalColorTableSize);
			if (globalColorTable == null) {
				status = 1;
			} else
				backgroundColor = globalColorTable[backgroundColorIndex];
		}
    }
    /*读取gif逻辑屏幕*/
    private void readLogicalScreen() {
    	screenWidth = readShort();
    	screenHeight = readShort();
    	int packed = readByte();
    	hasGlobalColorTable = (packed & 0x80) != 0; // 1:global color table flag

    	globalColorTableSize = 2 << (packed & 7);
    	backgroundColorIndex = readByte(); // background color index
    	pixelAspectRatio = readByte(); // pixel aspect ratio
    	// The product is computed in long, so a screen too large for one int array is rejected
    	// before buffers are sized.
    	if (screenWidth <= 0 || screenHeight <= 0
    			|| (long) screenWidth * screenHeight > Integer.MAX_VALUE) {
    		status = 1;
    	}
    }
    /*读取NETSCAPE扩展块，获得循环次数*/
    private void readLoopCount() {
    	//loop count sub-block
    	do {
    		readBlock();
    		// Sub-block id 1 carries a little-endian count: example, bytes 1, 0x10, 0x00 give 16.
    		if (blockBuffer[0] == 1) {
    			loopCount = (blockBuffer[1] & 0xff) | ((blockBuffer[2] & 0xff) << 8);
    		}
    	} while (blockSize > 0 && !isStopped());
    }
    /*读取一个16位小端整数*/
    private int readShort() {
	    return readByte() | (readByte() << 8);
    }
    /*保存当前帧状态信息*/
    private void commitFrame()
    {
    	//图片信息提交
    	lastDisposalMethod = disposalMethod;
    	frameLeft = imageLeft; frameTop = imageTop;frameWidth = imageWidth; frameHeight = imageHeight;
    	
    	// Keeps two generations of bitmaps, which disposal method 3 needs.
    	olderFrame = previousFrame;
    	previousFrame = currentBitmap;
    	previousBackgroundColor = backgroundColor;
    	
    	// Clears the control values so a frame without its own control extension does not inherit
    	// them.
    	disposalMethod = 0;
    	transparencyFlag = false;
    	delayMs = 0;
    	localColorTable = null;
    }
    /*跳过当前数据段直到段结尾*/
    private void skipBlocks() {
	    do {
	    	readBlock();
	    } while (blockSize > 0 && !isStopped());
    }
    
    public Bitmap renderFrame(GifFrame frame)
    {
    	//恢复状态信息
    	readPos = frame.position;
    	disposalMethod = frame.disposalMethod;
    	transparencyFlag = frame.transparencyFlag;
    	transparentIndex = frame.transparentIndex;
    	lastDisposalMethod = frame.lastDisposalMethod;
    	previousBackgroundColor = frame.previousBackgroundColor;
    	frameIndex = frame.index;
    	frameLeft = frame.frameLeft;frameTop = frame.frameTop;frameWidth = frame.frameWidth;frameHeight = frame.frameHeight;
    	
    	// false keeps the replay from appending the frame to the list again.
    	readFrame(false);
    	return currentBitmap;
    }
    
    /**
     * @return 当前光标对应的帧
     */
    public GifFrame getFrameCursor()
    {
    	return frameCursor;
    }
    /**
     * @return 当前帧对应bitmap
     */
    public Bitmap getCurrentBitmap()
    {
    	return currentBitmap;
    }
    public void setData(byte[] data)
    {
    	rawData=data;
    	// Decoding starts synchronously here, so this call reads the header and the first frame.
    	readPos=0;
    	decodeStarted=false;
    	decode();
    }
    /**
     * @return 返回下一帧
     */
    public GifFrame nextFrame()
    {
    	GifFrame frame=null;
    	// The first call returns the head without advancing, since setData already decoded that
    	// frame into currentBitmap.
    	if(!cursorStarted)
    	{
    		cursorStarted=true;
    		frame=firstFrame;
    	}
    	else
    	{
    		if (frameCursor!=null)
    		{
    			//如果文件未全部解码，需要继续解码
    			if(status==0)
    			{
    				// While reading is still in progress, reaching the tail decodes the next frame
    				// from the data, which also builds its bitmap.
    				if(frameCursor.next==null)
    					readContents();
    				// Nothing more could be read, so all frames are known and playback switches to
    				// replaying cached positions.
    				if(frameCursor.next==null)
    					status=-1;
    			}
    			frameCursor=frameCursor.next;
    			if (frameCursor==null)
    			{
    				// Wrapping around discards the bitmap history so the first frame is not
    				// composed over the last one.
    				frameCursor=firstFrame;
        	    	previousFrame=null;
    	    	    olderFrame=null;
    			}
    			// Frames read for the first time already have their bitmap. Once reading has
    			// stopped, the frame is decoded again from its stored position.
    			if(status==-1)
    				renderFrame(frameCursor);
    			frame=frameCursor;
    		}
    	}
    	return frame;
    }
}
