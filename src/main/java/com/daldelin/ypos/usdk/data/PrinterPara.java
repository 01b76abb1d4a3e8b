/*
 * Turns a JSON print job into one black-and-white image and sends it to a printer through native
 * calls, reporting progress to a listener. print stores the listener and calls myPrint, which
 * powers the printer through a device file and turns each JSON entry (text, 1D barcode, QR code or
 * supplied images) into a Bitmap. buildBmp stacks these into a single 384-pixel-wide image, and
 * printBitmap packs it into bits and sends it in fixed-size chunks. hasPaper powers the device,
 * polls a version string and reads one status bit from it. mListener is set only in print and is
 * used by myPrint and printBitmap, so print has to run first.
 */
package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.aidl.AidlPrinter;
import com.daldelin.ypos.usdk.aidl.AidlPrinterListener;
import com.ndk.NativeLib;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterPara extends AidlPrinter.Stub{

	/**
	 * Used to inflate the bordered-text layout in myPrint.
	 */
	Context context;
	/**
	 * Set by print; myPrint and printBitmap report through this field, not through the listener
	 * they are passed.
	 */
	AidlPrinterListener mListener;
	/**
	 * fontsize, isbold and content are overwritten for each text entry in myPrint and carry no
	 * meaning between calls.
	 */
	int fontsize = 0;
	int counter = 0;
	int value = 0;
	boolean isbold = false;
	String content;
	private View view;
	private LayoutInflater inflater;
	private TextView textView;
	/* 显示扫描Z32返回状态BEGIN */
	private static String hexStr =  "0123456789ABCDEF";   
	/**
	 * Indexed by a nibble value 0–15 to give its four binary digits, e.g. index 12 gives "1100".
	 */
	private static String[] binaryArray =   
	    {"0000","0001","0010","0011",   
	     "0100","0101","0110","0111",   
	     "1000","1001","1010","1011",   
	     "1100","1101","1110","1111"};   
	/* 显示扫描Z32返回状态END */
	
	/* Nfc、Pos、Z32电源控制BEGIN */
	private String pos_fileName = "/dev/mtk_pos_power_ctrl";
	private final byte POWER_OPEN = 0x01;
	private final byte POWER_CLOSED = 0x00;
	private final byte PRINT_OPEN = 0x02;
	private final byte PRINT_CLOSED = 0x03;
	/* Nfc、Pos、Z32电源控制END */
	
	public String Z32Info = null;
	/**
	 * Number of version reads hasPaper makes, one second apart, before giving up.
	 */
	private static final int VERSION_TRIES = 5;

	
	public PrinterPara(Context context){
		this.context = context;
	}


	/**
	 * Entry point for a print job; onStart is sent before any rendering, and the rest of the
	 * outcome arrives through the listener.
	 */
	@Override
	public void print(String data, List<Bitmap> bitmap,AidlPrinterListener listener)throws RemoteException {
		mListener = listener;
		Log.d("SHUJIANQIANG", "进入打印，检查状态");
		mListener.onStart();
			/* 进行打印 */
			myPrint(data, bitmap, mListener);

	}
	public Bitmap convertViewToBitmap(View view)
	{
		// With UNSPECIFIED specs the view takes its natural size, so the bitmap is exactly as
		// large as the bordered text needs.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	/* 进行打印，分为单行绘制的Bitmap列表/按顺序的不规则Bitmap */
	public void myPrint(String data, List<Bitmap> bitmap,AidlPrinterListener listener){
		// Power is switched off again on both the success path and the JSON error path below.
		controlPower(PRINT_OPEN);////////打开打印电源//////

		try {
			JSONArray mJsonArray = new JSONArray(data);
			Bitmap[] bmparr;
			// Sized so that each entry could be a jpg entry holding every supplied image; slots
			// left unused stay null, and buildBmp skips them.
			if(bitmap !=null && !"".equals(bitmap) ){//xx.jpg
				// each jpg entry puts all the images in a row, so every entry gets room for them
				bmparr = new Bitmap[mJsonArray.length() * (bitmap.size() + 1)];
			}else{
				bmparr = new Bitmap[mJsonArray.length()];
			}
			JSONObject mJsonObj;
			// Example: with two images and a jpg entry at i=1, the images fill slots 1 and 2,
			// shift becomes 1, and the entry at i=2 goes to slot 3.
			int shift = 0; // slots that the images of earlier jpg entries took beyond their own
			for(int i =0;i<mJsonArray.length();i++){
				mJsonObj = mJsonArray.getJSONObject(i);
				if(mJsonObj.getString("content-type").equals("txt")){
					int size = mJsonObj.getInt("size");
					int bold = mJsonObj.getInt("bold");
					String position = mJsonObj.getString("position");
					content = mJsonObj.getString("content");
					int border = mJsonObj.getInt("border");
					// Sizes 1–5 map to growing pixel sizes; any other value falls back to 15.
					if (size == 1) {
						fontsize = 15;
					}else if (size == 2) {
						fontsize = 18;
					}else if (size == 3) {
						fontsize = 22;
					}else if (size == 4) {
						fontsize = 26;
					}else if (size == 5) {
						fontsize = 30;
					}else {
						fontsize = 15;
					}
					/* 创建bitmap begin */
					if (bold == 1) {
						isbold = true;
					}else {
						isbold = false;
					}
					if (border == 0) {
						bmparr[i + shift] = drawTextBmp(content, fontsize, 1f, isbold,position);
					}else {
						// Bordered text uses a smaller scale, because TextView.setTextSize takes
						// scaled pixels and the layout adds a border; unknown sizes fall back to
						// 14.
						if (size == 1) {
							fontsize = 10;
						}else if (size == 2) {
							fontsize = 12;
						}else if (size == 3) {
							fontsize = 14;
						}else if (size == 4) {
							fontsize = 17;
						}else if (size == 5) {
							fontsize = 20;
						}else {
							fontsize = 14;
						}
						inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = inflater.inflate(R.layout.border, null);
						textView = (TextView) view.findViewById(R.id.textView1);
						if (bold == 1) {
							textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						}
						textView.setTextSize(fontsize);
						textView.setText(content);
						Log.d("shujianqiang", "内容：" + textView.getText().toString());
						bmparr[i + shift] = convertViewToBitmap(view);
					}
					Log.d("===","size= "  + size + "\n" + "bold= " + bold + "\n" + "position= " + position + "\n" + "content= " + content);
				}else if (mJsonObj.getString("content-type").equals("one-dimension")) {
					int size = mJsonObj.getInt("size");
					String content = mJsonObj.getString("content");
					int width = mJsonObj.getInt("width");
					int height = mJsonObj.getInt("height");
					Log.d("SHUJIANQIANG","one-dimension :" + width + "," + height);
					/* 创建Bitmap begin */
					try {
						// Barcode pixels that are not set stay transparent; they only show as
						// white because buildBmp draws every part onto a white canvas.
						Bitmap OneDCodebitmap = CreateOneDCode(content, width, height);
						Log.d("SHUJIANQIANG", "" + OneDCodebitmap);
						bmparr[i + shift] = OneDCodebitmap;

					} catch (WriterException e) {
						e.printStackTrace();
						// Rethrown as JSONException so that the single catch below handles it:
						// power off, then onError(-1).
						throw new JSONException("content cannot be encoded: " + content);
					}
					/* 创建Bitmap end */
				}else if (mJsonObj.getString("content-type").equals("two-dimension")) {
					int size = mJsonObj.getInt("size");
					String content = mJsonObj.getString("content");
					int width = mJsonObj.getInt("width");
					int height = mJsonObj.getInt("height");
					Log.d("SHUJIANQIANG","two-dimension :" + width + "," + height);
					/* 创建Bitmap begin */
					try {
						Bitmap TwoDCodebitmap = CreateTwoDCode(content, width, height);
						Log.d("SHUJIANQIANG", "" + TwoDCodebitmap);
						bmparr[i + shift] = TwoDCodebitmap;

					} catch (WriterException e) {
						e.printStackTrace();
						throw new JSONException("content cannot be encoded: " + content);
					}
					/* 创建Bitmap end */
				}else if (mJsonObj.getString("content-type").equals("jpg")) {
					if(bitmap !=null ){
						for (int j = 0; j < bitmap.size(); j++) {
							Log.d("SHUJIANQIANG", "第" + j + "张图片");
							// Images are placed in list order, one after another, at the current
							// slot and the ones after it.
							bmparr[i + shift + j] = bitmap.get(j);
						}
						// A jpg entry uses one slot of its own, so only the extra images move
						// later entries down.
						shift += bitmap.size() - 1;
					}
				}
			}
			/* 合成多个Bitmap */
			Bitmap bmp = buildBmp(bmparr);
			// 0 means the whole image was sent; 2 was already reported and the device reset inside
			// printBitmap, so it gets no second onError here.
			int err = printBitmap(bmp);
			if(err == 0) {
				try {
					mListener.onFinish();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (err != 2) { // paper out was reported by printBitmap
				try {
					mListener.onError(err, "Printer error " + err);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			controlPower(PRINT_CLOSED);////////关闭打印电源//////
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			controlPower(PRINT_CLOSED);////////关闭打印电源//////
			try {
				mListener.onError(-1, "Print data error: " + e.getMessage());
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
		
	}
	// 控制各个设备的供电
	public void controlPower(byte status) {
		// Opens the file again on each call and writes one byte; a failure is only logged, and
		// printing goes on without power control.
		try {
			BufferedOutputStream posOutPut = new BufferedOutputStream(
					new FileOutputStream(pos_fileName));
			posOutPut.write(status);
			Log.d("controlPower111 =", "nfc + pos + z32= " + status);
			posOutPut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* 创建一维码BEGIN */
	/**
	 * 创建时均不显示提示文本
	 * @throws WriterException 
	 */
	public Bitmap CreateOneDCode(String string,int mwidth,int mheight) throws WriterException { 
		// 生成一维条码
		MultiFormatWriter writer = new MultiFormatWriter();
		// ZXing scales the CODE_128 symbol to the requested size; the matrix may come back wider
		// than asked if the content needs more modules.
		BitMatrix matrix = writer.encode(string,BarcodeFormat.CODE_128, mwidth, mheight);
		int width = matrix.getWidth();  
		int height = matrix.getHeight();
		// Java zero-fills the array, so only dark modules need writing.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;     
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height); 
		return bitmap; 
	} 
	/* 创建一维码END */
	
	/* 创建二维码BEGIN */
	public Bitmap CreateTwoDCode(String string, int twidth, int theight) throws WriterException {    
		try {
			// Recasts each UTF-8 byte as one ISO-8859-1 character, so that the QR encoder, which
			// uses that charset by default, stores the original UTF-8 bytes.
			string = new String(string.getBytes("UTF-8"),"ISO-8859-1");    
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();   
		}  
		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再放大,这样会模糊不清      
            
		MultiFormatWriter writer = new MultiFormatWriter(); 
		// Sizing at encode time keeps module edges sharp, unlike scaling the finished bitmap.
		BitMatrix matrix = writer.encode(string,BarcodeFormat.QR_CODE, twidth, theight);    
		int width = matrix.getWidth();  
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;     
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height); 
		return bitmap;   
	}  
		/* 创建二维码END */ 
    
    @Override
    public void printBottomFeedLine(int lines)throws RemoteException {
    	Log.d("===","============sherry AidlPrinter================");
    	// Only logs the request; no feed is sent to the printer.
    	if (lines >50) {
    		Log.d("SHUJIANQIANG", "行数超过50行，出错。");
		}else{
			Log.d("SHUJIANQIANG", "底部空余行数为：" + lines + "行");
		}
    }
    
    @Override
    public void setGray(int gray)throws RemoteException {
    	// Only logs the value; print density is not changed.
    	Log.d("SHUJIANQIANG", "设置的灰度值为：" + gray);
    }
	private Bitmap drawTextBmp(String str, int fontSize, float lineSpace,boolean isBold, String alignment){
		int diff = (int)(fontSize * lineSpace);
		// 384 is the paper width in pixels that buildBmp also uses, so text lines wrap to the
		// printable width.
		int width = 384;
		TextPaint mTextPaint =  new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(fontSize);
		mTextPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setAlpha(255);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setFakeBoldText(isBold);
		 //灰度处理  
	    android.graphics.ColorMatrix ma =  new android.graphics.ColorMatrix();  
	    // Zero saturation turns the paint grey, so the threshold in printBitmap treats it like any
	    // other dark pixel.
	    ma.setSaturation(0);  
	    ColorMatrixColorFilter filter =  new ColorMatrixColorFilter(ma);  
	    mTextPaint.setColorFilter(filter);  
		
		StaticLayout myStaticLayout;  
		// Any alignment other than "center" or "right", null included, lays the text out
		// left-aligned.
		if("center".equals(alignment)){  
			 //居中对齐显示  
	         myStaticLayout = new StaticLayout(str, mTextPaint, width, Layout.Alignment.ALIGN_CENTER, lineSpace, 0.0f, false);  
	         Log.d("testfont", "print str = " + str + "\n" + "Alignment = ALIGN_CENTER");
		}else if("right".equals(alignment)){  
			  //右对齐显示  
	         myStaticLayout = new StaticLayout(str, mTextPaint, width, Layout.Alignment.ALIGN_OPPOSITE, lineSpace, 0.0f, false);  
	         Log.d("testfont", "print str = " + str + "\n" + "Alignment = ALIGN_OPPOSITE");
		}else{  
	         //左对齐(默认)显示  
	         myStaticLayout = new StaticLayout(str, mTextPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpace, 0.0f, false);  
	         Log.d("testfont", "print str = " + str + "\n" + "Alignment = ALIGN_NORMAL");
		} 
		
		// The height follows from how many lines StaticLayout wrapped the text into at 384 pixels.
		int textheight=myStaticLayout.getHeight();
		Log.d("testfont", "print str=" + str);
		Log.d("testfont", "width =" + width);
		Log.d("testfont", "textheight =" + textheight);
		
		
		Bitmap bitmap=Bitmap.createBitmap(width,textheight, Bitmap.Config.ARGB_8888);
		 
		Canvas canvas=new Canvas(bitmap);
		// The white background keeps blank areas from counting as dark when the pixels are
		// thresholded.
		canvas.drawColor(Color.WHITE);
		
		myStaticLayout.draw(canvas);  
	    canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();  
		
		return bitmap;
	}
	public int printBitmap(Bitmap bitmap){
		int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        // One bit per pixel; for a 384-pixel row this gives 48 bytes, so each 1152-byte chunk
        // below holds 24 rows.
        byte[] lines = new byte[width * height / 8];

		byte data=0;
		int i,j,lineWidth;
        lineWidth = width/8;
		Log.d("testfont", "lintwidth=" + lineWidth);
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int clr;
		// 每8个像素打包成一个字节，深色像素置1
		for (i = 0; i < height; i++) {
			for (j = 0; j < width; j++) {
				clr = pixels[i * width + j];
				// Tests only the low byte of each ARGB pixel: white (0xff) stays 0, black (0x00)
				// sets the bit.
				if ((clr & 0x00ff) <= 128) {
					// The leftmost pixel of each group of eight goes into the top bit; e.g. j=10
					// sets bit 7-2=5, which is 0x20.
					data = (byte) (data | (0x01 << (7 - (j % 8))));
				}
				if ((j + 1) % 8 == 0) {
					lines[(i * width + j) / 8] = data;
					data = 0x00;
				}
			}
		}
		
		int bytesall = lines.length;
		int index = 0;
		int result = 0;
		int dataSize = 1152;
		byte[] dataperline = new byte[dataSize];
		byte[] dataperlinezero = new byte[dataSize];
		
		while(bytesall > 0) {
			// Each chunk is cleared first, so the last, shorter chunk is padded with blank bytes
			// and the full dataSize is always sent.
			System.arraycopy(dataperlinezero, 0, dataperline,0,dataSize);
			if(bytesall > dataSize){
				System.arraycopy(lines, index,dataperline,0,dataSize);
				index += dataSize;
				bytesall -= dataSize;
			}else{
				System.arraycopy(lines, index,dataperline,0,bytesall);
				index += bytesall;
				bytesall -= bytesall;
			}
			try {
				Log.d("testfont", "sleep");
				// Pauses briefly before every chunk is passed to the native printer buffer.
				Thread.sleep(5); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}		
			result = NativeLib.PrinterBufferNew(dataperline, dataSize);
			
			// On result 2 (paper out or cover open) the error is reported, the device is
			// power-cycled and reinitialised, and 2 is returned.
			if (result == 2) {
				try {
					mListener.onError(2, "Paper runs out dring printing or the printer cover didn't cover well");
					controlPower(POWER_CLOSED);
					NativeLib.deinitDevice(null);
					controlPower(POWER_OPEN);
					NativeLib.initDevice(null);
					return result;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			Log.d("testfont", "zzy printer end result = " + result);
			// Any other non-zero result ends the job and leaves the rest unsent.
			if (result != 0) { // the rest is not printed, and the error is not overwritten
				return result;
			}
		}
		return result;
	}
	  //把多个Bitmap合成竖向的
    private Bitmap buildBmp(Bitmap[] bmp){
    	Bitmap result=null;
    	if(bmp!=null){
    		int height=0;
    		for(int i=0;i<bmp.length;i++){
    			if(bmp[i]!=null){
		    		height += bmp[i].getHeight();
    			}
    		}
            // Every part is placed on a canvas 384 pixels wide, as tall as the non-null parts
            // added together.
            result=Bitmap.createBitmap(384, height, Bitmap.Config.ARGB_8888);
    		Canvas canvas=new Canvas(result);
    		canvas.drawColor(Color.WHITE);
    		int top=0;
    		int left=0;
    		int bmpw;
	    	if(bmp != null) { 
		        //灰度处理  
		        android.graphics.ColorMatrix ma =  new android.graphics.ColorMatrix();  
		        ma.setSaturation(0);  
		        Paint paint =  new Paint();  
		        ColorMatrixColorFilter filter =  new ColorMatrixColorFilter(ma);  
		        paint.setColorFilter(filter);  
	            for(int i=0;i<bmp.length;i++){
	            	if(bmp[i] != null) { 
	            		bmpw = bmp[i].getWidth();
	            		// Centres each part horizontally, e.g. a 200-pixel barcode gets left = 92;
	            		// parts wider than 384 get a negative offset and are clipped on both
	            		// sides.
	            		left = (384 - bmpw)/2;
	            		canvas.drawBitmap(bmp[i],left, top, paint);
	            		// Parts are stacked top to bottom in array order, with no gap between
	            		// them.
	            		top += bmp[i].getHeight();
	            	}
	            }
	    	}
			canvas.save(Canvas.ALL_SAVE_FLAG);
    		canvas.restore(); 
    	}
    	return result;
    }
    /**
	 * 返回设备状态：有无纸
	 */
	@Override
	public boolean hasPaper() throws RemoteException {
		
		// Powers the printer, reads its status through the version string, and switches power off
		// before parsing.
		Log.d("SHUJIANQIANG", "进入打印，检查状态");
		/* 上电 begin */
		controlPower(PRINT_OPEN);////////打开打印电源//////
		Z32Info = null;
		/* 睡眠1秒，获取驱动状态 */
			/* 获取Z32版本信息 */
			int tries = 0; // the device gets VERSION_TRIES seconds to answer
			// Retries while the answer is missing, empty or "FFFFFF", at most VERSION_TRIES times;
			// the one-second sleep follows every read, the successful one included.
			while(tries++ < VERSION_TRIES && (Z32Info == null || "".equals(Z32Info) || Z32Info == "FFFFFF" || "FFFFFF".equals(Z32Info))){
				Log.d("SHUJIANQIANG", "进入循环，读取版本信息。");
				Z32Info = NativeLib.GetSwVersion();
				Log.d("SHUJIANQIANG", "读取到的版本信息：Z32Info = " + Z32Info);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			controlPower(PRINT_CLOSED);////////关闭打印电源//////
		// If no usable answer came in, this reports no paper.
		if (Z32Info == null || "".equals(Z32Info) || "FFFFFF".equals(Z32Info)) {
			return false;
		}
		Log.d("SHUJIANQIANG", "获取到版本号，进行打印状态判断");
		/* 权值8，判断Z32工作状态 */
		Z32Info = Z32Info.substring(8,10);
		Log.d("SHUJIANQIANG", "Z32Info =" + Z32Info);
		Z32Info = hexStr2BinStr(Z32Info);
		Log.d("SHUJIANQIANG", "Z32Info = " + Z32Info);
		// Keeps the third binary digit, the 0x20 bit of that byte; '0' means paper is present.
		// E.g. "A5" gives "10100101", so the digit is '1' and this returns false.
		Z32Info = Z32Info.substring(2,3);
		Log.d("SHUJIANQIANG", "Z32Info = " + Z32Info);
		return "0".equals(Z32Info);
	}
	
	/* 16进制转2进制BEGIN */
	public static String hexStr2BinStr(String bString){
		// Example: "3C" gives the byte 0x3C, which gives "00111100".
		return bytes2BinStr(hexStr2BinArr(bString));   
	}
	public static byte[] hexStr2BinArr(String bString){   
		    int nI;   
		    byte[] tmp = new byte[bString.length() / 2];   
		    byte[] bArrOut = new byte[bString.length() / 2];   
		      
		    // Reads two characters per byte; an odd trailing character is dropped, and only
		    // uppercase hex digits are found in hexStr.
		    for(int i = 0; i < bString.length() / 2; i ++){   
		        tmp[i] = (byte) (hexStr.indexOf(bString.charAt(2 * i)) << 4);   
		        nI = hexStr.indexOf(bString.charAt(2 * i + 1));   
		        bArrOut[i] = (byte) (tmp[i] | nI);   
		    }   
		    return bArrOut;   
		}   
		public static String bytes2BinStr(byte[] bArray){  
		       
		    String outStr = "";   
		    int pos = 0;   
		    for(byte b:bArray){   
		        // Writes the high nibble first, so the digits come out most significant bit first.
		        pos = (b&0xF0)>>4;   
		        outStr += binaryArray[pos];   
		        pos = b&0x0F;   
		        outStr += binaryArray[pos];   
		    }   
		    return outStr;   
		      
		}   

}
