/*
 * Runs a screen that lists map packs three at a time, checks which are already stored, and
 * downloads files through the server link. drawScreen paints either a full frame (states 0 and
 * 200) or a partial one (202 and 100), and drawProgress checks one list item per pass. handleTouch
 * turns touches into key codes that scroll the list, move the selection or request a file.
 * Downloads go one at a time: downloadFile sends a request only while the downloading flag is
 * clear. drawDownloadPage, called every frame, advances through a batch when progress.ready is
 * set, retries on timeouts and changes screen when the batch is done.
 */
package unnamed;

public final class DownloadScreen extends GameScreen {

	/**
	 * Shared by all download paths: currentFile, the batch list with index and total, percent, the
	 * ready flag and the count of tries.
	 */
	private static DownloadProgress progress=new DownloadProgress();
	/**
	 * Set when a request is sent and cleared by markIdle and retryDownload. While it is set,
	 * downloadFile sends nothing new.
	 */
	private static boolean downloading=false;

	/** 画面領域(DOT単位の座標と幅) *************************************************/
	private static Rect screenArea=new Rect(0,32,240,SCREEN_HEIGHT-32);
	
	/** ダウンロード状態の変数 ***************************************************/
	private static int stage=0;
	
	/** 説明文の表示領域 ***************************************************************/
	private static Rect messageArea=new Rect(20,126,144,52);
	
	
	/**
	 * The name is baseName plus suffix, or the id digits plus suffix when baseName is null. For
	 * example, id 1000005 with ".xym" checks "1000005.xym".
	 */
	protected static final boolean fileExists(String baseName, int id, String suffix){
		//----- StringBuffer(あるファイルのフルネーム).append(suffixで入ってきたファイル種類)
		//----- 違う場合そこからidで番号と種類をマージ
		String file;
		if(baseName!=null){
			file=new StringBuffer(baseName).append(suffix).toString();
		}else{
			file=new StringBuffer(String.valueOf(id)).append(suffix).toString();
		}
		return hasResource(file);
	}
	/**
	 * ready is cleared first, so drawDownloadPage waits until markIdle or the else branch sets it
	 * again. Each request that is sent restarts the 60000 delay and adds one to retries, the count
	 * that drawDownloadPage compares with 4.
	 */
	private static void downloadFile(String name){
		new StringBuffer(" download_1_file:").append(name).toString();
		progress.ready=false;
		// Only names with a charCount of at least 5 that are not yet present are requested.
		// Otherwise the file counts as ready at once, so drawDownloadPage moves on.
		if(charCount(name)>=5 && !fileExists(name, 0, "")){
			if(!downloading){
				delay(60000);
				progress.retries++;
				ServiceLocator.getServerLink().download(name);
				downloading=true;
			}
		}else{
			progress.ready=true;
		}
	}
	/**
	 * Single-file path: it runs only with no request pending and no batch list, so it cannot
	 * overwrite a batch's currentFile.
	 */
	protected static final void startDownload(String name){
		if(!downloading && downloadDialog.files==null){
			downloadDialog.returnState=0;
			progress.currentFile=name;
			downloadFile(progress.currentFile);
		}
	}
	/**
	 * Requests files[index]. Once index reaches total nothing is sent, and drawDownloadPage ends
	 * the batch on its next pass.
	 */
	private static void downloadNext(){
		if(progress.files!=null && progress.index<progress.total){
			progress.currentFile=progress.files[progress.index];
			downloadFile(progress.currentFile);
		}
	}
	/**
	 * Setting ready lets drawDownloadPage count the current file as finished and move on at the
	 * next frame.
	 */
	protected static final void markIdle(){
		downloading=false;
		progress.ready=true;
	}
	/**
	 * Clearing the flag lets downloadFile send the same currentFile again, which counts one more
	 * try.
	 */
	private static void retryDownload(){
		downloading=false;
		downloading=false;
		downloadFile(progress.currentFile);
	}
	protected static final void onDownloadResult(int result){
		// 1 (the second button, cancel) drops the file and goes on; any other answer asks for it
		// again. Either way the tries and the 60 s timer start afresh, so the dialog does not come back
		// at once for the timer that has run out.
		if(result==1){
			ServiceLocator.getServerLink().markDone(progress.currentFile);
			markIdle();
			progress.retries=0;
			GameScreen.delay(60000);
		}else{
			progress.retries=0;
			retryDownload();
			GameScreen.delay(60000);
		}
	}	
	/** プログレスバーの描画 ******************************************************/
	private static void drawScrollBar(){
		// Thumb position and thumbWidth scale with firstIndex over slotCount+2. With 10 slots and
		// firstIndex 6, thumbOffset is 85 and thumbWidth is 14.
		int thumbOffset=170*fileList.firstIndex/(fileList.slotCount+2);
		int thumbWidth=170*1/(fileList.slotCount+2);
		int thumbX=35+thumbOffset;
		fillRect(22,235,196,9,0x404040);
		drawSprite(34, 21, 235, 9, 13, 1792, 0x000000, 0x000000);
		drawSprite(34, 206, 235, 9, 13, 768, 0x000000, 0x000000);
		// At 22 pixels or less, as with 10 slots (14), the middle bar is skipped and the width is
		// forced to 22, so the right end piece sits at thumbX+11. With 4 slots the width is 28 and
		// the middle is 6 pixels wide.
		if(thumbWidth>9+13){
			int w=thumbWidth-9-13;
			fillRect(thumbX+11,235,w,8,0x000000);
			drawLinePair(thumbX+11,235,thumbX+11+w,235,8,0xe5d6d3,0x89877e);
		}else{
			thumbWidth=9+13;
		}
		drawSprite(34, thumbX, 235, 9, 11, 1792, 0x000000, 13);
		drawSprite(34, thumbX+11+thumbWidth-9-13, 235, 9, 11, 768, 0x000000, 13);
	}
	/** ロード進捗の描画(1回に1件ずつ確認する) ************************************************/
	private static void drawProgress(){
		// One item is checked per call, under the name resourceId plus 1000000 with ".xym". Found
		// items are marked done and counted. With 3 of 12 found, loadPercent is 25 and the bar
		// below is 60 of 240 pixels wide.
		if(fileList.loadIndex<fileList.slotCount){
			//--- ロード処理を行う
			final int id = fileList.items[fileList.loadIndex].resourceId + 1000000;
			if(fileExists(null, id, ".xym")){
				fileList.items[fileList.loadIndex].done=true;
				fileList.loadedCount++;
			}
			//--- ロード後の処理
			fileList.loadPercent=fileList.loadedCount*100/fileList.slotCount;
			fileList.loadIndex++;
			// Asks for a full repaint on the next frame. When this runs inside a full repaint,
			// drawScreen sets 100 right after, so full and partial frames alternate until every
			// item is checked.
			screenState=200;
		}
		//--- 進捗状況
		drawRoundBox(screenArea.x, screenArea.y+28, screenArea.width, 20, 0xcfeaf7, false, 1);
		fillRect(screenArea.x, screenArea.y+29, screenArea.width*fileList.loadPercent/100,18,0xff9494);
		String text;
		drawString(text=formatInt(getStringResource(201),fileList.loadPercent),screenArea.x+10,screenArea.y+32,0x777777);
		drawTextRight(text=formatIntInt(getStringResource(202),fileList.loadedCount,fileList.slotCount),screenArea.width-10,screenArea.y+32,0x777777);
	}
	//わくの表示
	private static void drawFileList(){
		boolean bRefresh=false;
		int yShift;
		int ty;
		
		//--- 見出し帯の塗りつぶし
		fillRect(0,86,240,14,0xd7b865);
		
		//--- サムネイルの描画
		bRefresh=true;
		// Columns are centred at x 56, 120 and 184 and show items firstIndex to firstIndex+2, so
		// items must exist up to that index.
		for (int i=0; i<3; i++) {
			yShift=0;   //選択中のフレームでの描画位置のずれ
			ty=fileList.firstIndex+i;
			int x=56+(i<<6);
			//--- フレームの描画
			if (i==fileList.selectedColumn) {
				// The frame's left edge, 27+64*column, matches the column touch areas in
				// handleTouch, and its contents are drawn 6 pixels higher.
				int lx=27+(fileList.selectedColumn<<6);
				//--- フレーム枠の描画(長方形)
				fillRect(lx, 140, 59, 40, 0xfff77a);
				fillGradientRect(lx, 90, 58, 50, 0xd7b865, 0xfff77a);
				fillGradientRect(lx, 180, 58, 50, 0xfff77a, 0xd7b865);
				yShift=-6;
				//--- 未ダウンロード時はボタンの表示
				if (!fileList.items[ty].done) {
					drawButton(getStringResource(207), x-25, 170,50, (fileList.mode==2), 0xffffff,0);
				}
			} else {
				fillRect( x-30, 86, 60, 140, 0xd7b865);
			}
			//--- 一定周期ごとに1件ずつサムネイルを有効にする
			if (bRefresh && fileList.tick%(10*2)==19) {
				if(!fileList.items[ty].highlighted){
					fileList.items[ty].highlighted=true;
					bRefresh=false;
				}
			}
			if(fileList.items[ty].highlighted){
				// The 1160000 offset must match the unloadResource calls in releaseThumbnail and in
				// handleTouch key 18.
				drawBadge(fileList.items[ty].resourceId + 1160000, x-25, yShift+120);
			}else{
				drawIcon6(21, x-25, yShift+120, 0, 0, 0);
			}
			//--- 名前と状態の表示
			if (fileList.items[ty].done) {
				drawLabel(fileList.items[ty].label, x, 86, 0);
				drawLabel(getStringResource(203), x,200,0);
				drawFrame(76, x, yShift+145, 0, 0, 0);
			} else {
				drawLabel(fileList.items[ty].label, x, 86, 0x777777);
				drawLabel(getStringResource(204), x,200,0x777777);
			}
			
		}
	}
	
	private static void drawArrows(){
		// ph is 1 for frameCount%10 from 0 to 5 and 0 for 6 to 9, so both arrows sit one pixel
		// further out for 6 of every 10 frames.
		int ph=(frameCount % (5*2))>5?0:1;
		fillRect(0, 140, 18, 40, 0xd7b865);
		fillRect(screenArea.width-18, 140, 18, 40, 0xd7b865);
		// The last argument is 0 while that arrow's mode (1 for left, 3 for right) is set by a
		// press, and 10 otherwise.
		drawArrow(32, 6-ph, 144, 32, 10, 1792, 0x000000, (fileList.mode==1)?0:10);
		drawArrow(32, screenArea.width-16+ph, 144, 32, 10, 768, 0x000000, (fileList.mode==3)?0:10);
	}
	
	/** 描画関数 *****************************/
	protected static final void drawScreen(){
		// tick times the badge reveal in drawFileList. Key input resets it to 0.
		fileList.tick++;
		switch(screenState){
		case 0:	  //開始時
		case 200: {
			fillRect(screenArea.x, screenArea.y, screenArea.width, screenArea.height, 0xd7b865);
			//--- 上下端のグラデーション
			for (int n=0; n<33; n++) {
				int pp=blendColors(0, 0xd7b865, 3*n);
				drawLine(screenArea.x, screenArea.y+n, screenArea.width, screenArea.y+n, pp);
				drawLine(screenArea.x, screenArea.y+screenArea.height-n, screenArea.width, screenArea.y+screenArea.height-n, pp);
			}
			drawDivider(0,screenArea.y, 2);
			drawTitle(getStringResource(200),screenArea.y);
			drawProgress();
			//---------(線)---------
			for (int i=0; i<4; i++)  {
				drawLine(24+i*64, 100, 24+i*64, 216, 0xb09753);
			}
			drawArrows();
			drawFileList();
			drawScrollBar();
			drawTab(getStringResource(205),24,250,0,0,0xf0e072,0,fileList.mode==4);
			drawTab(getStringResource(206),168,250,0,0,0xf0e072,0,fileList.mode==6);
			drawString(fileList.title,20,SCREEN_HEIGHT-48,0xb70000);
			drawString(fileList.subtitle,20,SCREEN_HEIGHT-32,0x777777);
			drawCenteredText(getStringResource(35), 208, SCREEN_HEIGHT-20, 0xffffff, 0);
			// Later frames repaint only the list, progress and arrows until something sets 200 or
			// 202.
			screenState = 100;
			break;
		}
		// 202 repaints the scroll bar and tabs, then runs on into 100 with no break to draw the
		// rest of the partial frame.
		case 202:
			//スクリーン遷移
			drawScrollBar();
			drawTab(getStringResource(205),24,250,0,0,0xf0e072,0,fileList.mode==4);
			drawTab(getStringResource(206),168,250,0,0,0xf0e072,0,fileList.mode==6);
			screenState = 100;
		case 100:
			drawFileList();
			// Runs only while items remain to check, and each call sets 200 for a full repaint.
			if (fileList.loadIndex<fileList.slotCount) {
				drawProgress();
			}
			drawArrows();
			return;
		}
	}

	
	
	
	/***********************************************************************/
	private static void requestFile() {
		// For an item that is not done, mode 2 draws its button pressed, its resourceId goes to
		// requestBounds.y, and menu command 702 runs with returnState 16.
		final int index=fileList.firstIndex+fileList.selectedColumn;
		if (!fileList.items[index].done) {
			//--- データのダウンロード処理
			fileList.mode=2;
			requestBounds.y=fileList.items[index].resourceId;
			downloadDialog.returnState=16;
			handleMenuCommand(702);
		}
	}
	private static void releaseThumbnail(int index) {
		// Only highlighted items have a loaded badge. Clearing the flag lets drawFileList load it
		// again when the item is back in view.
		if (fileList.items[index].highlighted) {
			unloadResource(1160000+fileList.items[index].resourceId);
			fileList.items[index].highlighted=false;
		}
	}
	private static void setColumn(int column) {
		// Touching the column that is already selected requests its file. handleTouch passes only
		// 0 to 2.
		if (fileList.selectedColumn==column) {
			//ファイルリクエスト
			requestFile();
			return;
		}
		if ((column>=0) && (column<=3)) {
			fileList.selectedColumn=column;
		}
	}
	private static void setMode(int m) {
		// The next drawScreen repaints the scroll bar and tabs, and the arrows with this pressed
		// mode.
		fileList.mode=m;
		screenState=202;
	}
	protected static final void handleTouch(int type, int keyOrX, int y){
		final Rect leftArrow=newRect(0,140,18,40);
		final Rect rightArrow=newRect(screenArea.width-18,140,18,40);
		final Rect tab1=newRect(24,250,48,14);
		final Rect tab2=newRect(168,250,48,14);
		// Every event clears the pressed mode first, so a press shown after a type 2 event lasts
		// only until the next event.
		fileList.mode=0;
		// Type 3 maps a position to a key code and calls again with type 1. The bottom-right area
		// gives 18, the scroll bar halves and the arrows give 14 and 15, and the tabs give 4 and
		// 6. The three columns go to setColumn.
		if(type==3){
			screenState=202;
			if(hitTest(setSharedRect(180, SCREEN_HEIGHT-20, 60, 30), keyOrX, y)){
				handleTouch(1, 18, 0);
				return;
			}
			if(hitTest(setSharedRect(22, 232, 98, 14), keyOrX, y)){
				handleTouch(1, 14, 0);
				return;
			}
			if(hitTest(setSharedRect(120, 232, 98, 14), keyOrX, y)){
				handleTouch(1, 15, 0);
				return;
			}
			if(hitTest(leftArrow, keyOrX, y)){
				handleTouch(1, 14, 0);
				return;
			}
			if(hitTest(rightArrow, keyOrX, y)){
				handleTouch(1, 15, 0);
				return;
			}
			if(hitTest(tab1, keyOrX, y)){
				handleTouch(1, 4, 0);
				return;
			}
			if(hitTest(tab2, keyOrX, y)){
				handleTouch(1, 6, 0);
				return;
			}
			if(hitTest(setSharedRect(27, 90, 58, 140), keyOrX, y)){
				setColumn(0);
				return;
			}
			if(hitTest(setSharedRect(91, 90, 58, 140), keyOrX, y)){
				setColumn(1);
				return;
			}
			if(hitTest(setSharedRect(155, 90, 58, 140), keyOrX, y)){
				setColumn(2);
				return;
			}
			
		}else if(type==2){
			// Type 2 only sets the pressed look: tabs through type 0 with keys 4 and 6, arrows as
			// modes 1 and 3.
			screenState=202;
			if(hitTest(tab1, keyOrX, y)){
				handleTouch(0, 4, 0);
				return;
			}
			if(hitTest(tab2, keyOrX, y)){
				handleTouch(0, 6, 0);
				return;
			}
			if(hitTest(leftArrow, keyOrX, y)){
				setMode(1);
				return;
			}
			if(hitTest(rightArrow, keyOrX, y)){
				setMode(3);
				return;
			}
			
		}else if(type==0){
			switch(keyOrX){
			case 4: setMode(4); break;
			case 6: setMode(6); break;
			} /* Switch */
		}else if(type==1){
			// Keeps the first visible item from before the key, so badges that scroll out of view
			// can be released afterwards.
			final int lastIndex = fileList.firstIndex;
			final int visibleColumns=3;
			fileList.tick=0;
			screenState=202;
			switch(keyOrX){
			case 4:
				// Keys 4 and 6 move by three items, passing bounds 0 and slotCount-3 to clampStep.
				fileList.firstIndex = clampStep(fileList.firstIndex,0,fileList.slotCount-visibleColumns,-visibleColumns);
				break;
            case 6:
            	fileList.firstIndex = clampStep(fileList.firstIndex,0,fileList.slotCount-visibleColumns,visibleColumns);
            	break;
            case 14:
            	// If the selection is already in column 0, the list scrolls back one item;
            	// otherwise the selection moves left. Key 15 does the same to the right and holds
            	// the selection at column 2.
            	if (fileList.selectedColumn==0) {
            		fileList.firstIndex = clampStep(fileList.firstIndex,0,fileList.slotCount-visibleColumns,-1);
            	} else {
            		fileList.selectedColumn = clampStep(fileList.selectedColumn,0,visibleColumns-1,-1);
            	}
            	break;
            case 15:
            	if (fileList.selectedColumn>=(visibleColumns-1)) {
            		fileList.selectedColumn=visibleColumns-1;
            		fileList.firstIndex = clampStep(fileList.firstIndex,0,fileList.slotCount-visibleColumns,1);
            	} else {
            		fileList.selectedColumn = clampStep(fileList.selectedColumn,0,visibleColumns-1,1);
            	}
            	break;
            case 20:
            	requestFile();
            	return;
            case 18:
            	// Menu command 792 gets loadedCount before the list is released and screen 7 is
            	// shown.
            	sendMenuCommand(792, fileList.loadedCount, 0, 0, 0, 0, false);
            	// The three visible badges are released before the list is freed and the screen
            	// changes.
            	for (int ty=0; ty<visibleColumns; ty++) {
            		unloadResource(fileList.items[fileList.firstIndex+ty].resourceId + 1160000);
            	}
            	releaseFileList(fileList);
                changeScreen(7);
                return;
			} /* Switch */
			//表示範囲から外れたサムネイルを解放する
			if(lastIndex!=fileList.firstIndex){
				final int delta = (fileList.firstIndex-lastIndex);
				if(delta==-1){
					releaseThumbnail(lastIndex + visibleColumns - 1);
				}else{
					final int absDelta = (delta<0?-delta:delta);
					for(int i=0;i<absDelta;i++){
						releaseThumbnail(lastIndex+i);
					}
				}
			}
		}
	}
	
	/** 状態の保存 ****************************************************************/
	protected static final void saveState(){
		releaseFileList(fileList);
	}
	/** シーン初期化 ****************************************/
	protected static final void reset(){
		// State 0 brings a full repaint, and zeroed counters make drawProgress check every item
		// again.
		stage = 0;
		fileList.loadedCount=0;
		fileList.loadIndex=0;
		screenState=0;
	}
	
	protected static final void drawDownloadPage(){
		// The list screen resumes in 100, the partial repaint.
		screenState=100;
		drawPanel(90, 140);
		drawLabel(getStringResource(208), 120, 212, 0xb4b0b0);
		// With no batch list, as after startDownload, only an animation is shown.
		if(downloadDialog.files==null){
			drawAnim(9900011,0,frameCount,0,120,160,true);
			return;
		}
		// The heading changes colour every 5 frames.
		if((frameCount % (5*2))/5==0){
			drawLabel(downloadDialog.heading, 120, 106, 0xffffff);
		}else{
			drawLabel(downloadDialog.heading, 120, 106, 0xffe6a2);
		}
		drawStringRect(downloadDialog.message, 20, 126, messageArea, 0xffffff, 2,0);
		// A zero fileCount stops here, before the gauge and the batch steps.
		if(downloadDialog.fileCount==0){return;}
		// The fill is 162*percent/100, so 81 pixels at 50 percent.
		drawGauge(20, 184, 162, 8, 162*progress.percent/100, 0x66ebff, 0x000066, 0xffffff);
		drawBadge(downloadDialog.badgeId, 176,120);
		int per=progress.percent;
		String text;
		drawTextRight(text=formatInt(getStringResource(212), per), 220,184,0xffc52a);
		// Once index reaches total, both lists are dropped, graphics and the object cache are
		// reset, and screen 18 is shown.
		if(progress.index>=progress.total){
			downloadDialog.files=null;
			progress.files=null;
			resetGraphics();
			clearObjectCache();
			changeScreen(18);
		}else if(progress.ready && progress.index<progress.total){
			// A total of 0 is raised to 1 so the division below cannot be by zero. With 4 files,
			// the second finished file gives index 2 and 50 percent. index moves before
			// downloadNext, so files[index] is the next file.
			if(progress.total==0){progress.total=1;}
			if(++progress.index>=progress.total){
				progress.index=progress.total;
			}
			progress.percent=progress.index*100/progress.total;
			progress.ready=false;
			downloadNext();
		}
		if(isDownloadTimedOut()){
			// isDownloadTimedOut triggers a retry until 4 tries are used, then dialog 702 is shown.
			if(progress.retries<4){
				retryDownload();
			}else{
				showDialog(getStringResource(209), getStringResource(210), getStringResource(211), 702);
			}
		}
	}
	
	protected static final void startDownloads(){
		GameScreen.screenState=0;
		// A batch starts only when downloadList holds files: progress is reset, takes the list and
		// count, and file 0 is requested.
		if(downloadDialog.files!=null){
			resetGraphics();
			clearObjectCache();
			String[] files=downloadDialog.files;
			int total=downloadDialog.fileCount;
			resetProgress(progress);
			progress.total=total;
			progress.index=0;
			progress.files=files;
			downloadNext();
		}
	}

	/**
	 * Both hold the references that mapPackList and downloadList had when this class was
	 * initialized.
	 */
	protected static MapPackList fileList=mapPackList;
	protected static DownloadList downloadDialog=downloadList;
	/**
	 * Each method from here on passes its arguments unchanged to one other method.
	 */
	protected static boolean hasResource(String name){ return hasProfileKey(name); }
	protected static boolean isDownloadTimedOut(){ return isHudTimedOut(); }
	protected static void resetProgress(DownloadProgress p){ resetSafely(p); }
	protected static void releaseFileList(MapPackList list){ resetSafely(list); }
	protected static void sendMenuCommand(int command, int a, int b, int c, int d, int e, boolean isMenuAction){ sendCommandArgs(command, a, b, c, d, e, isMenuAction); }
	protected static int clampStep(int value, int unused, int max, int delta){ return clampValue(value, unused, max, delta); }
	protected static void unloadResource(int id){ unloadObject(id); }
	protected static void showDialog(String title, String message, String detail, int code){ beginTask(title, message, detail, code); }
	protected static void drawArrow(int id, int x, int y, int w, int h, int flags, int srcX, int srcY){ drawHudSpriteFlipped(id, x, y, w, h, flags, srcX, srcY); }
	protected static void drawIcon6(int id, int x, int y, int flags, int srcX, int srcY){ drawHudSprite(id, x, y, flags, srcX, srcY); }
	protected static void drawFrame(int id, int x, int y, int flags, int srcX, int srcY){ drawHudSprite(id, x, y, flags, srcX, srcY); }
	protected static void drawLinePair(int x1, int y1, int x2, int y2, int offset, int firstColor, int secondColor){ drawDoubleLine(x1, y1, x2, y2, offset, firstColor, secondColor); }
	protected static void fillGradientRect(int x, int y, int w, int h, int fromColor, int toColor){ drawGradient(x, y, w, h, fromColor, toColor); }
	protected static void drawRoundBox(int x, int y, int w, int h, int color, boolean invert, int pass){ drawHudFrame(x, y, w, h, color, invert, pass); }
	protected static void drawTextRight(String s, int x, int y, int color){ drawHighlightedString(s, x, y, color); }
	protected static void drawButton(String label, int x, int y, int w, boolean pressed, int color, int outline){ drawLabelButton(label, x, y, w, pressed, color, outline); }
	protected static void drawLabel(String s, int x, int y, int color){ drawHudCenteredLabel(s, x, y, color); }
	protected static void drawTab(String label, int x, int y, int w, int h, int color, int textColor, boolean pressed){ drawLabelBox(label, x, y, w, h, color, textColor, pressed); }
	protected static void drawPanel(int y, int h){ drawLongBar(y, h); }
	protected static void drawAnim(int id, int pose, int frame, int xform, int x, int y, boolean anim){ drawModelFlat(id, pose, frame, xform, x, y, anim); }
	protected static void drawStringRect(String s, int x, int y, Rect rect, int color, int style, int unused){ drawStringClipped(s, x, y, rect, color, style, unused); }
	protected static void drawGauge(int x, int y, int w, int h, int fill, int fromColor, int toColor, int frameColor){ drawHighlightBox(x, y, w, h, fill, fromColor, toColor, frameColor); }
}
