/*
 * Serves as the MIDP canvas through which the engine reached via ServiceLocator gets its screen,
 * input, drawing and resource access. The constructor picks a screen height, registers this object
 * and its ServerConnection, starts the session and then a thread that repaints about every 50 ms.
 * Each paint captures the Graphics (only on the first call) and calls ServiceLocator.tick, and the
 * engine draws back through the painter methods, which all use that stored Graphics. Key and
 * pointer events are turned into postInput calls. Text entry switches to a TextBox whose result
 * returns through submitText or cancelText. Files come from the jar or from RecordStoreCache, and
 * images are cached per index in a static Sprite array.
 */
package com.dranoto.xyol.j2me;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import unnamed.HzkTextRenderer;
import unnamed.ImageFiles;
import unnamed.Listener;
import unnamed.Rect;
import unnamed.ServiceLocator;
import unnamed.Resources;
import unnamed.Sprite;
import unnamed.Painter;

public final class GameView extends Canvas implements Listener,Painter,Resources,Runnable,CommandListener{

	/**
	 * When true, textWidth estimates widths from bytes and drawString hands text to
	 * HzkTextRenderer; when false, the system font measures and draws, and paint sets it on every
	 * frame.
	 */
	private static boolean useCustomFont=true;
	/**
	 * wrapText, getMinTextWidth and drawText use this system font whatever useCustomFont says.
	 */
	private static Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	private TextBox textBox =null;
	private Command okCommand = new Command("确定",  Command.SCREEN, 1);
	private Command cancelCommand = new Command("取消", Command.SCREEN, 1);
	private Thread thread;
	/**
	 * Captured in the first paint; every drawing method below writes through it, so they may only
	 * run after that first paint.
	 */
	private Graphics graphics;
	private ServerConnection serverConnection=new ServerConnection();
	
	private boolean graphicsReady = false;
	
	/**
	 * Static, so it is shared by all instances; one slot per ImageFiles.names entry, filled lazily
	 * by getSprite.
	 */
	private static Sprite[] spriteCache = new Sprite[ImageFiles.names.length];
	
	/**
	 * Line height in pixels for the custom font path.
	 */
	private static int fontLineHeight = 14; 
	public GameView(){
		setFullScreenMode(true);
		
		int size = getHeight();
		// Screens taller than 320 pixels get 400, all others 320.
		if(size > 320) {
			ServiceLocator.setScreenHeight(400,101);
		}
		else {
			ServiceLocator.setScreenHeight(320,101);
		}
		
        // Everything is registered before startSession and before the render thread starts, so the
        // first tick already finds these services set.
        ServiceLocator.setDevice(this);
        ServiceLocator.setPainter(this);
        ServiceLocator.setResources(this);
        ServiceLocator.setServerLink(this.serverConnection);
        ServiceLocator.startSession();
        thread = new Thread(this);
        thread.start();
	}

	public void run() {
		long start, dur;
		// Frame pacing: a frame that took 30 ms sleeps 20 ms; one that took 48 ms would leave 2
		// ms, so the 5 ms floor applies instead. Exceptions are printed and the loop keeps
		// running.
		while (true) {
			try {
				start = System.currentTimeMillis();
				repaint();
				serviceRepaints();
				dur = 50L - (System.currentTimeMillis() - start);
				if (dur > 5L)
					Thread.sleep(dur);
				else
					Thread.sleep(5L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void paint(Graphics g) {
		// graphicsReady keeps the first Graphics for good, so later paints with a different object
		// do not replace it.
		if ((graphics != g) && !graphicsReady) 
        {
			graphics = g;
            graphicsReady = true;
        }
        if (!useCustomFont){
        	graphics.setFont(font);
        }
        ServiceLocator.tick();
	}
	
	public void pointerPressed(int x,int y){
		// The second argument is the event type: 0 key down, 1 key up, 2 pointer down, 3 pointer
		// up; key events pass the converted code in both position slots.
		ServiceLocator.postInput(0,2,x,y);
	}
	
	public void pointerReleased(int x,int y){
		ServiceLocator.postInput(0,3,x,y);
	}
	
	public void keyPressed(int key){
		int keys = convertKey(key);
		ServiceLocator.postInput(0,0,keys,keys);
	}
	public void keyReleased(int key){
		int keys = convertKey(key);
		ServiceLocator.postInput(0,1,keys,keys);		
	}
	
	/**
	 * Absolute codes 21 or 6 become 17 and 22 or 7 become 18. Other codes up to 30 (all negative
	 * device codes included) go through getGameAction, and the switch then maps game actions and
	 * ASCII keypad codes to engine codes. For example '5' (53) skips getGameAction and becomes 5,
	 * while a key whose game action is UP (1) becomes 12. Codes no case matches are returned
	 * unchanged.
	 */
	private int convertKey(int key){
		int result = key;
		if(Math.abs(key)==21 ||Math.abs(key)==6) {
			result = 17; //KEY_SOFT1
		}
		else if(Math.abs(key)==22||Math.abs(key)==7) {
			result = 18; //KEY_SOFT2
		}
		else if(key<=30){
			result = getGameAction(result);
		}
		switch (result) {
		case 1:
			result = 12; //UP
			break;
		case 2:
			result = 14; //LEFT
			break;
		case 5:
			result = 15; //RIGHT
			break;
		case 6:
			result = 13; //DOWN
			break;
		case 8:
			result = 20; //FIRE
			break;
		case 50:
			result = 2;// key 2
			break;
		case 56:
			result = 8; 
			break;
		case 52:
			result = 4; //key 4
			break;
		case 54:
			result = 6; //6
			break;			
		case 53:
			result = 5; //5
			break;				
		case 55:
			result = 7; //7
			break;					
		case 57:
			result = 9; //9
			break;				
		case 35:
			result = 11; //#
			break;
		case 48:
			result = 0; //0
	 	    break;
		case 49:
			result = 1; //1
	 	 	  break;
		case 51:
			result = 3; //3
			  break;
		case 42:
			result = 10; //*
			  break;					  
		default:
			break;
		}		
		return result;
	}	
	public void openTextBox(String title,int type,int length){
		try{
			int constraints = -1;						
			// Type 0 allows any text, 1 numbers only; any other value gives a password field.
			if (type==0){
				constraints = TextField.ANY;
			}else if (type==1){
				constraints = TextField.NUMERIC;
			}else{
				constraints = TextField.PASSWORD;
			}
			
			textBox = new  TextBox("请输入", title, length,constraints);
			textBox.addCommand(okCommand);
			textBox.addCommand(cancelCommand);
			
			XYOL_MIDlet.display.setCurrent(textBox);
			textBox.setCommandListener(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only OK submits, and only a non-null string, trimmed first; cancel reports cancelText. Every
	 * command, including any other one, returns the display to XYOL_MIDlet.screen.
	 */
	public void commandAction(Command c, Displayable s){
  		if(okCommand == c) {
  			String ret =  textBox.getString();
  			if (ret!=null){
  				ret = ret.trim();	
  				ServiceLocator.submitText(ret);
  			}
		} else if (cancelCommand == c){
			ServiceLocator.cancelText();
		}
		XYOL_MIDlet.display.setCurrent(XYOL_MIDlet.screen);
		
  	}	
	/**** interface Resources impl ****/
	
	public byte[] readJarFile(String filename) {

		byte[] loadResult = null;
		int fileLength =0;
		InputStream inputStream = null;
		try
		{
			// Returns null when the resource is absent; on a read failure whatever loadResult
			// holds by then is returned.
			inputStream =XYOL_MIDlet.instance.getClass().getResourceAsStream("/"+filename);
	
			if(inputStream==null){
				return null;
			}
			
			fileLength = inputStream.available();
	
			// available() may report nothing, so the length is counted on a second stream
			if(fileLength <= 0){
				int count = 0;
				try{

					// A separate stream is used so the first one stays unread for readFully below;
					// if counting fails, the bytes counted so far become the length.
					InputStream countStream =XYOL_MIDlet.instance.getClass().getResourceAsStream("/"+filename);
		
					while(countStream.read() != -1){
						count++;
					}
					countStream.close(); 
				}catch (Exception e) { 
					(new StringBuffer(" filename=")).append(filename).toString();
					e.printStackTrace(); 
				}
				fileLength = count;
			}
			// A resource that counts as zero bytes yields an empty array, not null.
			loadResult = new byte[fileLength];
			new DataInputStream(inputStream).readFully(loadResult);
		} 
		catch(IOException e){
			e.printStackTrace(); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(inputStream != null){
				try{
					inputStream.close(); 
				} 
				catch (IOException e){e.printStackTrace();}
			}
		}
		return loadResult;
	}
	
	public byte[] readStoredFile(String name) {
		return RecordStoreCache.get(name);
	}
	/**
	 * The jar is checked first; only a missing resource falls through to the record store index.
	 */
	public boolean hasFile(String name) {
		InputStream is = null;
		try {
			is = XYOL_MIDlet.instance.getClass().getResourceAsStream("/"+name);
			if (is!=null){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace( );
		} finally{
			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return RecordStoreCache.contains(name); 
	}
	
	public String getString(String key) {
		return RecordStoreCache.getString(key); 
	}

	public String getValue(String key) {
		return getString(key);
	}

	public boolean putString(String key, String value) {
		(new StringBuffer("setDataKV key=")).append(key).append("  value=").append(value).toString();
		// A null key or value skips the store but still reports true.
		if(key == null || value==null){
			return true;
		}
		return RecordStoreCache.putString(key, value);
	}

	public void clearStore() {
		RecordStoreCache.deleteAll();
	}

	/**
	 * Images are loaded from /pics/ on first use and then cached. A failed load still caches a
	 * Sprite without an image, so it is not retried until clearSpriteCache.
	 */
	public Sprite getSprite(int index){
		// An out-of-range index returns null and caches nothing.
		if (index<0 || index>=spriteCache.length){
			(new StringBuffer(" getBmpSt error bmpID=")).append(index).toString();
			return null;
		}
		int bmpID = index;
		if(spriteCache[index] == null){
			Sprite entity = new Sprite();
			try{
				entity.pixels = Image.createImage((new StringBuffer("/pics/")).append(ImageFiles.names[bmpID]).toString());
				// Width and height stay unset unless the image loaded.
				if (entity.pixels != null){
					entity.width = ((Image)entity.pixels).getWidth();
					entity.height = ((Image)entity.pixels).getHeight();
				} 
			}catch(Exception e){
				(new StringBuffer("getBmpSt.bmpID=")).append(index).toString();
				e.printStackTrace();
			}
			spriteCache[index] = entity;
		}
		return spriteCache[index];
	}
	
	public void clearSpriteCache(){
		for(int i = 0; i < spriteCache.length; i++){
			if (spriteCache[i] != null){
				// Clearing both the image and the slot makes the next getSprite reload from
				// /pics/.
				spriteCache[i].pixels = null;
				spriteCache[i] = null;
			}
		}
		System.gc();
	}
	/**
	 * Returns an Image as Object, or null if the bytes cannot be decoded.
	 */
	public Object decodeImage(byte[] data, int offset, int length){
		Object result = null;
		try{
			result = Image.createImage(data, offset, length);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public int textWidth(String s) {
		if(s == null){
			return 0;
		}
		// With the custom font each ASCII byte counts 8 pixels and each non-ASCII byte 6, plus
		// half a pixel per non-ASCII byte. "ab" gives 16; a character encoded as two bytes gives 6
		// + 6 + 1 = 13.
		int len = 0, nonAsciiBytes=0;
		if(useCustomFont){			
			byte[] bytes = s.getBytes();
			for(int i = 0, size = bytes.length; i < size; i++){
				if(bytes[i]<0) {
					len+=6;
					nonAsciiBytes++;
				}else{
					len+=8;					
				}
			}
			len +=nonAsciiBytes/2;
		}else{
			len = font.stringWidth(s);
		}
		return len;
	}
	
	public int stringWidth(String s) {
		return textWidth(s);
	}

	public int getFontHeight() {
		return getLineHeight();
	}

	public int getLineHeight() {
		if (useCustomFont) {
			return fontLineHeight;
		} else {
			return font.getHeight();
		}
	}
	/**
	 * The width is divided by lineWidth and rounded up. Width 50 with lineWidth 14 gives 3 + 1 =
	 * 4.
	 */
	public int countLines(String text, int maxWidth, int lineWidth){
		if(text == null || lineWidth == 0){
			return 1;
		}
		int textWidth = textWidth(text);
		int count = textWidth / lineWidth + (textWidth % lineWidth == 0 ? 0 : 1);
		return count;
	}
	private String[] wrapText(String text,int maxWidth){
		int count = this.getWrappedLineCount(text, maxWidth);
		String[] lines = new String[count];
		
		int start=0;
	    int sum =0;
	    
	    int index=0;
	    int charWidth=0;
	    // Widths come from the system font, one character at a time. With maxWidth 20 and 8-pixel
	    // characters: a (8), b (16), c (24 ≥ 20) closes the line "ab", and c starts the next with
	    // sum 8. The last character stores the remainder at the current index.
	    for (int i=0;i<text.length();i++){
	    	char c=text.charAt(i);
	    	charWidth = font.stringWidth(""+c);
	    	sum +=charWidth;
	    	if(sum  >= maxWidth){
	    		// the count is only an estimate: room for this line and the one that follows
	    		if (index + 1 >= lines.length) {
	    			String[] more = new String[index + 2];
	    			System.arraycopy(lines, 0, more, 0, lines.length);
	    			lines = more;
	    		}
	    		lines[index++] = text.substring(start, i);
	    		sum=charWidth;
	    		start=i;
	    	}
	    	if(i==text.length()-1) {
	    		lines[index] = text.substring(start,text.length());
	    	}
	    }
		return lines;
	}
	/**
	 * 获取给定文本的最小宽度
	 * @param s 文本
	 * @return 最小宽度
	 */
	public int getMinTextWidth(String s){
		int len = font.stringWidth(s);
		// The width is clamped to at least 14 pixels, so a text 9 pixels wide counts as 14.
		if(len < 14){
			len = 14;
		}
		return len;
	}
	public int getSystemFontHeight(){
		return font.getHeight();
	}

	public int minTextWidth(String s) {
		return getMinTextWidth(s);
	}

	public int countWrappedLines(String text, int lineWidth) {
		return getWrappedLineCount(text, lineWidth);
	}
	/**
	 * 获取给定文本在(特定行高)下的行数
	 * @param text
	 * @param lineWidth
	 * @return 行数
	 */
	public int getWrappedLineCount(String text, int lineWidth){
		if(text == null || lineWidth == 0){
			return 1;
		}
		// Uses the clamped system-font width: width 30 with lineWidth 14 gives 2 + 1 = 3 lines. A
		// negative lineWidth gives a count below 1, which is raised to 1.
		int textWidth = getMinTextWidth(text);
		int count = textWidth / lineWidth + (textWidth % lineWidth == 0 ? 0 : 1);
		if(count <= 0) {
			count =1;
		}
		return count;
	}
	
	public void drawText(String s, int x, int y, Rect clip, int color,
			int style) {
		if(s == null || s.length() <= 0) {
			return;
		}
		graphics.setColor(color);
		graphics.setFont(font);
		
		// The current clip is saved and restored after drawing, so the caller's clip survives the
		// narrower text clip.
		int oldClipX=graphics.getClipX();
		int oldClipY=graphics.getClipY();
		int oldClipWidth=graphics.getClipWidth();
		int oldClipHeight=graphics.getClipHeight();
		graphics.setClip(clip.x,clip.y,clip.width,clip.height);
		// style bit 2: wrap the text into several lines
		if((style & 2) == 2) {
			String[] lines = wrapText(s, clip.width);
			for (int l=0;l<lines.length;l++){
				graphics.drawString(lines[l], x, y+l*font.getHeight(), Graphics.LEFT|Graphics.TOP);
			} 
		} else {
			graphics.drawString(s, x, y, Graphics.LEFT|Graphics.TOP);
		}	
		graphics.setClip(oldClipX,oldClipY,oldClipWidth,oldClipHeight);
	}
	
	public void drawString(String text, int x, int y, Rect rect,
			int color, int style, int maxLines) {

		if(text == null || text.length() <= 0) {
			return;
		}
		graphics.setColor(color);
 
		int oldClipX=graphics.getClipX();
		int oldClipY=graphics.getClipY();
		int oldClipWidth=graphics.getClipWidth();
		int oldClipHeight=graphics.getClipHeight();
		graphics.setClip(rect.x,rect.y,rect.width,rect.height);
		
		// The custom renderer gets the text as bytes in the platform default encoding and does its
		// own wrapping from style and rect.
		if(useCustomFont) {
			HzkTextRenderer.drawText(graphics, text.getBytes(), x, y, rect, style,color);
		} else {
			if((style & 2) == 2) {
				String[] lines = wrapText(text,rect.width);
				for (int l=0;l<lines.length;l++){
					// Lines are spaced by getLineHeight, which in this branch is the system font
					// height.
					graphics.drawString(lines[l], x, y+l*getLineHeight(), Graphics.LEFT|Graphics.TOP);
				} 
			}else{
				graphics.drawString(text, x, y, Graphics.LEFT|Graphics.TOP);
			}
		}
		graphics.setClip(oldClipX,oldClipY,oldClipWidth,oldClipHeight);
	}
	
	public void drawStringRight(String text, int x, int y, Rect rect, int color, int style, int maxLines) {
		// Shifting x left by the text width makes the text end at x; style and maxLines are passed
		// as 0, so no wrapping happens here.
		drawString(text,x-textWidth(text),y,rect,color,0,0);
	}
	
	public void drawPoint(int x, int y, int color) {
		graphics.setColor(color); 
		// A line from a point to itself draws a single pixel.
		graphics.drawLine(x, y, x,y);
	}
	
	public void drawLine(int x1, int y1, int x2, int y2, int color){
		graphics.setColor(color);
		graphics.drawLine(x1, y1, x2, y2);
	}
	
	public void drawRect(int x, int y, int width, int height, int color){
		graphics.setColor(color);
		graphics.drawRect(x, y, width, height);
	}
	
	public void fillRect(int x, int y, int width, int height, int color){
		graphics.setColor(color);;
		graphics.fillRect(x, y, width, height);
	}
	
	public void setClip(int x, int y, int width, int height){
		graphics.setClip(x, y, width, height);
	}

	public void setColor(int red, int green, int blue){
		graphics.setColor(red, green, blue);
	}
	
	/**
	 * Maps the engine's flip/rotate flags to MIDP transform values:
	 *  
	 *  TRANS_NONE            0
     *  TRANS_ROT90           5
     *  TRANS_ROT180          3
     *  TRANS_ROT270          6
     *  TRANS_MIRROR          2
     *  TRANS_MIRROR_ROT90    7
     *  TRANS_MIRROR_ROT180   1
     *  TRANS_MIRROR_ROT270   4
     */
	public void drawImage(Object img, int x, int y,
			int regionwidth, int regionheight, int transform, int offsetx, int offsety) {
		
		int midpTransform =transform;
		
		// Example: engine value 0x0300 becomes 5, TRANS_ROT90. Values not listed are passed to
		// drawRegion unchanged.
		switch (transform) {
		case 0:
			midpTransform = 0;//TRANS_NONE
			break;
		case 0x0100: //256
			midpTransform = 2;//TRANS_MIRROR
			break;
		case 0x0200: //512
			midpTransform = 1;//TRANS_MIRROR_ROT180
			break;
		case 0x0300: //768
			midpTransform = 5;//TRANS_ROT90
			break;
		case 0x0400: //1024
			midpTransform = 3;//TRANS_ROT180
			break;
		case 0x0500://1280
			midpTransform = 6;//TRANS_ROT270
			break;
		case 0x0600://1536
			midpTransform = 7;//TRANS_MIRROR_ROT90
			break;
		case 0x0700://1792
			midpTransform = 4;//TRANS_MIRROR_ROT270
			break;
		default:
			break;
		}
		transform = midpTransform;
		
		// A null image is skipped; a drawRegion failure is printed and the frame goes on.
		if (img!=null) {
			try {
				graphics.drawRegion((Image)img, offsetx, offsety,	regionwidth,
						regionheight, transform, x, y,Graphics.LEFT|Graphics.TOP);
				
			} catch (Exception e) {
				(new StringBuffer("drawRegion erroe ")).append(img).append(" sx=").append(offsetx).append(" sy=").append(offsety).append(" w=").append(regionwidth).append(" h="
						).append(regionheight).append(" rop=").append(transform).append(" x=").append(x).append(" y=").append(y).toString();
				e.printStackTrace();
			}
		}
	}
	
	public void hideNotify(){ 
	}

	
	public void showNotify(){
		// Lets the engine resume whenever the canvas becomes visible again, for example after the
		// TextBox hands back the display.
		ServiceLocator.resume();
	}

	public boolean hasPointer(){
		return this.hasPointerEvents();
	}

	public void drawVersion(){
		// Resets the shared font to the small system font before drawing the fixed label at (10,
		// 300).
		font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graphics.setFont(font);
		graphics.setColor(0x34589F);   

		graphics.drawString("Ver1.0.121109", 10, 300, Graphics.LEFT|Graphics.TOP);
	}

	public int getTotalMemoryKb(){		
		long total= Runtime.getRuntime().totalMemory();		
		// Total heap in KB, truncated: 2,097,152 bytes gives 2048.
		return (int)(total / 1024);
	}

	public int getMemoryKb(){
		return getTotalMemoryKb();
	}
	
	public void collectGarbage(){
		System.gc();
	}
	
	public void exitApp(){
		XYOL_MIDlet.instance.destroyApp(true);
	}
	public static void log(){
		
	}
}
