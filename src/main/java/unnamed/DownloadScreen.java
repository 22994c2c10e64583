package unnamed;

public final class DownloadScreen extends GameScreen {

	private static DownloadProgress progress=new DownloadProgress();
	private static boolean downloading=false;

	/** 画面領域(DOT単位の座標と幅) *************************************************/
	private static Rect progressBar=new Rect(0,32,240,viewWidth-32);
	
	/** ダウンロード状態の変数 ***************************************************/
	private static int stage=0;
	
	/** 説明文の表示領域 ***************************************************************/
	private static Rect fileListArea=new Rect(20,126,144,52);
	
	
	/**
	 * The name is uniqueId plus suffix, or the id digits plus suffix when uniqueId is null. For
	 * example, id 1000005 with ".xym" checks "1000005.xym".
	 */
	protected static final boolean fileExists(String uniqueId, int id, String suffix){
		//----- StringBuffer(あるファイルのフルネーム).append(suffixで入ってきたファイル種類)
		//----- 違う場合そこからidで番号と種類をマージ
		String file;
		if(uniqueId!=null){
			file=new StringBuffer(uniqueId).append(suffix).toString();
		}else{
			file=new StringBuffer(String.valueOf(id)).append(suffix).toString();
		}
		return hasProfileKey(file);
	}
	private static void downloadFile(String name){
		new StringBuffer(" download_1_file:").append(name).toString();
		progress.ready=false;
		// Only names with a textHeight of at least 5 that are not yet present are requested.
		// Otherwise the file counts as ready at once, so drawDownloadPage moves on.
		if(textHeight(name)>=5 && !fileExists(name, 0, "")){
			// The flag blocks a second request while one is pending; markIdle and retryDownload
			// clear it.
			if(!downloading){
				startHudTimer(60000);
				// Every request counts as a try, and drawDownloadPage shows a dialog once retries
				// reaches 4.
				progress.retries++;
				ServiceLocator.getPrimaryListener().download(name);
				downloading=true;
			}
		}else{
			progress.ready=true;
		}
	}
	protected static final void startDownload(String name){
		if(!downloading && inventoryMenu.files==null){
			inventoryMenu.selectedState=0;
			progress.currentFile=name;
			downloadFile(progress.currentFile);
		}
	}
	private static void downloadNext(){
		if(progress.files!=null && progress.index<progress.total){
			progress.currentFile=progress.files[progress.index];
			downloadFile(progress.currentFile);
		}
	}
	protected static final void markIdle(){
		downloading=false;
		progress.ready=true;
	}
	private static void retryDownload(){
		// Clearing the flag lets downloadFile send the request again for the same file.
		downloading=false;
		downloading=false;
		downloadFile(progress.currentFile);
	}
	protected static final void onDownloadResult(int result){
		// The answer of dialog 702: 1 (cancel) drops the file and moves on. Any other answer resets
		// retries to 0 and asks again.
		if(result==1){
			ServiceLocator.getPrimaryListener().markDone(progress.currentFile);
			markIdle();
		}else{
			progress.retries=0;
			retryDownload();
			GameScreen.startHudTimer(60000);
		}
	}	
	/** プログレスバーの描画 ******************************************************/
	private static void drawProgressBar(){
		// Thumb position and width scale with firstIndex over slotCount+2. With 10 slots and
		// firstIndex 6, length is 85 and width is 14.
		int length=170*soundPlayer.firstIndex/(soundPlayer.slotCount+2);
		int width=170*1/(soundPlayer.slotCount+2);
		int poke=35+length;
		fillRect(22,235,196,9,0x404040);
		drawHudSpriteFlipped(34, 21, 235, 9, 13, 1792, 0x000000, 0x000000);
		drawHudSpriteFlipped(34, 206, 235, 9, 13, 768, 0x000000, 0x000000);
		if(width>9+13){
			int w=width-9-13;
			fillRect(poke+11,235,w,8,0x000000);
			drawGradient(poke+11,235,w,8,0xe5d6d3,0x89877e);
		}else{
			// A thumb narrower than 22 gets no middle fill and is drawn 22 wide so both end pieces
			// fit.
			width=9+13;
		}
		drawHudSpriteFlipped(34, poke, 235, 9, 11, 1792, 0x000000, 13);
		drawHudSpriteFlipped(34, poke+11+width-9-13, 235, 9, 11, 768, 0x000000, 13);
	}
	/** ロード進捗の描画(1回に1件ずつ確認する) ************************************************/
	private static void drawProgress(){
		// One item is checked per call. refreshState 200 forces another full redraw on the next
		// frame, so the scan runs one item per frame until loadIndex reaches slotCount.
		if(soundPlayer.loadIndex<soundPlayer.slotCount){
			//--- ロード処理を行う
			final int id = soundPlayer.items[soundPlayer.loadIndex].resourceId + 1000000;
			if(fileExists(null, id, ".xym")){
				soundPlayer.items[soundPlayer.loadIndex].done=true;
				soundPlayer.loadedCount++;
			}
			//--- ロード後の処理
			soundPlayer.loadPercent=soundPlayer.loadedCount*100/soundPlayer.slotCount;
			soundPlayer.loadIndex++;
			refreshState=200;
		}
		//--- 進捗状況
		drawHudFrame(progressBar.x, progressBar.y+28, progressBar.width, 20, 0xcfeaf7, false, 1);
		fillRect(progressBar.x, progressBar.y+29, progressBar.width*soundPlayer.loadPercent/100,18,0xff9494);
		String text;
		drawString(text=formatInt(getStringResource(201),soundPlayer.loadPercent),progressBar.x+10,progressBar.y+32,0x777777);
		drawHighlightedString(text=formatIntInt(getStringResource(202),soundPlayer.loadedCount,soundPlayer.slotCount),progressBar.width-10,progressBar.y+32,0x777777);
	}
	//わくの表示
	private static void drawFileList(){
		boolean bRefresh=false;
		int c;
		int ty;
		
		//--- 見出し帯の塗りつぶし
		fillRect(0,86,240,14,0xd7b865);
		
		//--- サムネイルの描画
		bRefresh=true;
		for (int i=0; i<3; i++) {
			c=0;   //選択中のフレームでの描画位置のずれ
			ty=soundPlayer.firstIndex+i;
			int x=56+(i<<6);
			//--- フレームの描画
			if (i==soundPlayer.selectedColumn) {
				int lx=27+(soundPlayer.selectedColumn<<6);
				//--- フレーム枠の描画(長方形)
				fillRect(lx, 140, 59, 40, 0xfff77a);
				drawGradient(lx, 90, 58, 50, 0xd7b865, 0xfff77a);
				drawGradient(lx, 180, 58, 50, 0xfff77a, 0xd7b865);
				c=-6;
				//--- 未ダウンロード時はボタンの表示
				if (!soundPlayer.items[ty].done) {
					drawLabelButton(getStringResource(207), x-25, 170,50, (soundPlayer.mode==2), 0xffffff,0);
				}
			} else {
				fillRect( x-30, 86, 60, 140, 0xd7b865);
			}
			//--- 一定周期ごとに1件ずつサムネイルを有効にする
			if (bRefresh && soundPlayer.tick%(10*2)==19) {
				if(!soundPlayer.items[ty].highlighted){
					soundPlayer.items[ty].highlighted=true;
					bRefresh=false;
				}
			}
			if(soundPlayer.items[ty].highlighted){
				// The 1160000 offset must match the unloadObject calls in clearFile and in
				// handleTouch key 18.
				interpolateHud(soundPlayer.items[ty].resourceId + 1160000, x-25, c+120);
			}else{
				drawHudSprite(21, x-25, c+120, 0, 0, 0);
			}
			//--- 名前と状態の表示
			if (soundPlayer.items[ty].done) {
				drawHudCenteredLabel(soundPlayer.items[ty].label, x, 86, 0);
				drawHudCenteredLabel(getStringResource(203), x,200,0);
				drawHudSprite(76, x, c+145, 0, 0, 0);
			} else {
				drawHudCenteredLabel(soundPlayer.items[ty].label, x, 86, 0x777777);
				drawHudCenteredLabel(getStringResource(204), x,200,0x777777);
			}
			
		}
	}
	
	private static void drawArrows(){
		// ph is 1 when frameCount%10 is 0 to 5 and 0 when it is 6 to 9, nudging the arrows by one
		// pixel.
		int ph=(frameCount % (5*2))>5?0:1;
		fillRect(0, 140, 18, 40, 0xd7b865);
		fillRect(progressBar.width-18, 140, 18, 40, 0xd7b865);
		drawHudSpriteFlipped(32, 6-ph, 144, 32, 10, 1792, 0x000000, (soundPlayer.mode==1)?0:10);
		drawHudSpriteFlipped(32, progressBar.width-16+ph, 144, 32, 10, 768, 0x000000, (soundPlayer.mode==3)?0:10);
	}
	
	/** 描画関数 *****************************/
	protected static final void drawScreen(){
		soundPlayer.tick++;
		switch(refreshState){
		case 0:	  //開始時
		case 200: {
			fillRect(progressBar.x, progressBar.y, progressBar.width, progressBar.height, 0xd7b865);
			//--- 上下端のグラデーション
			for (int n=0; n<33; n++) {
				int pp=blendColors(0, 0xd7b865, 3*n);
				drawLine(progressBar.x, progressBar.y+n, progressBar.width, progressBar.y+n, pp);
				drawLine(progressBar.x, progressBar.y+progressBar.height-n, progressBar.width, progressBar.y+progressBar.height-n, pp);
			}
			drawWideBar(0,progressBar.y, 2);
			drawTitleBar(getStringResource(200),progressBar.y);
			drawProgress();
			//---------(線)---------
			for (int i=0; i<4; i++)  {
				drawLine(24+i*64, 100, 24+i*64, 216, 0xb09753);
			}
			drawArrows();
			drawFileList();
			drawProgressBar();
			drawLabelBox(getStringResource(205),24,250,0,0,0xf0e072,0,soundPlayer.mode==4);
			drawLabelBox(getStringResource(206),168,250,0,0,0xf0e072,0,soundPlayer.mode==6);
			drawString(soundPlayer.title,20,viewWidth-48,0xb70000);
			drawString(soundPlayer.subtitle,20,viewWidth-32,0x777777);
			drawHudShadowText(getStringResource(35), 208, viewWidth-20, 0xffffff, 0);
			refreshState = 100;
			break;
		}
		// No break: 202 redraws the bar and tabs, then falls into 100 to redraw the list.
		case 202:
			//スクリーン遷移
			drawProgressBar();
			drawLabelBox(getStringResource(205),24,250,0,0,0xf0e072,0,soundPlayer.mode==4);
			drawLabelBox(getStringResource(206),168,250,0,0,0xf0e072,0,soundPlayer.mode==6);
			refreshState = 100;
		case 100:
			drawFileList();
			if (soundPlayer.loadIndex<soundPlayer.slotCount) {
				drawProgress();
			}
			drawArrows();
			return;
		}
	}

	
	
	
	/***********************************************************************/
	private static void requestFile() {
		final int index=soundPlayer.firstIndex+soundPlayer.selectedColumn;
		if (!soundPlayer.items[index].done) {
			//--- データのダウンロード処理
			soundPlayer.mode=2;
			requestBounds.y=soundPlayer.items[index].resourceId;
			inventoryMenu.selectedState=16;
			handleMenuCommand(702);
		}
	}
	private static void clearFile(int index) {
		if (soundPlayer.items[index].highlighted) {
			unloadObject(1160000+soundPlayer.items[index].resourceId);
			soundPlayer.items[index].highlighted=false;
		}
	}
	private static void setColumn(int column) {
		// Tapping the column that is already selected requests its file instead of moving.
		if (soundPlayer.selectedColumn==column) {
			//ファイルリクエスト
			requestFile();
			return;
		}
		if ((column>=0) && (column<=3)) {
			soundPlayer.selectedColumn=column;
		}
	}
	private static void setMode(int m) {
		soundPlayer.mode=m;
		refreshState=202;
	}
	protected static final void handleTouch(int type, int keyCode, int modifiers){
		final Rect lb=newRect(0,140,18,40);
		final Rect rb=newRect(progressBar.width-18,140,18,40);
		final Rect tab1=newRect(24,250,48,14);
		final Rect tab2=newRect(168,250,48,14);
		// mode is cleared on each event, so button and tab highlights last only until the next
		// one.
		soundPlayer.mode=0;
		// Touch types 3 and 2 are hit-tested and turned into key events of types 1 and 0 by
		// calling this method again.
		if(type==3){
			refreshState=202;
			if(rectContains(setSharedRect(180, viewWidth-20, 60, 30), keyCode, modifiers)){
				handleTouch(1, 18, 0);
				return;
			}
			if(rectContains(setSharedRect(22, 232, 98, 14), keyCode, modifiers)){
				handleTouch(1, 14, 0);
				return;
			}
			if(rectContains(setSharedRect(120, 232, 98, 14), keyCode, modifiers)){
				handleTouch(1, 15, 0);
				return;
			}
			if(rectContains(lb, keyCode, modifiers)){
				handleTouch(1, 14, 0);
				return;
			}
			if(rectContains(rb, keyCode, modifiers)){
				handleTouch(1, 15, 0);
				return;
			}
			if(rectContains(tab1, keyCode, modifiers)){
				handleTouch(1, 4, 0);
				return;
			}
			if(rectContains(tab2, keyCode, modifiers)){
				handleTouch(1, 6, 0);
				return;
			}
			if(rectContains(setSharedRect(27, 90, 58, 140), keyCode, modifiers)){
				setColumn(0);
				return;
			}
			if(rectContains(setSharedRect(91, 90, 58, 140), keyCode, modifiers)){
				setColumn(1);
				return;
			}
			if(rectContains(setSharedRect(155, 90, 58, 140), keyCode, modifiers)){
				setColumn(2);
				return;
			}
			
		}else if(type==2){
			refreshState=202;
			if(rectContains(tab1, keyCode, modifiers)){
				handleTouch(0, 4, 0);
				return;
			}
			if(rectContains(tab2, keyCode, modifiers)){
				handleTouch(0, 6, 0);
				return;
			}
			if(rectContains(lb, keyCode, modifiers)){
				setMode(1);
				return;
			}
			if(rectContains(rb, keyCode, modifiers)){
				setMode(3);
				return;
			}
			
		}else if(type==0){
			switch(keyCode){
			case 4: setMode(4); break;
			case 6: setMode(6); break;
			} /* Switch */
		}else if(type==1){
			final int lastIndex = soundPlayer.firstIndex;
			final int cursor=3;
			soundPlayer.tick=0;
			refreshState=202;
			switch(keyCode){
			case 4:
				soundPlayer.firstIndex = clampValue(soundPlayer.firstIndex,0,soundPlayer.slotCount-cursor,-cursor);
				break;
            case 6:
            	soundPlayer.firstIndex = clampValue(soundPlayer.firstIndex,0,soundPlayer.slotCount-cursor,cursor);
            	break;
            case 14:
            	// At column 0, left scrolls the list by one instead of moving the cursor; at the
            	// last column, right does the same.
            	if (soundPlayer.selectedColumn==0) {
            		soundPlayer.firstIndex = clampValue(soundPlayer.firstIndex,0,soundPlayer.slotCount-cursor,-1);
            	} else {
            		soundPlayer.selectedColumn = clampValue(soundPlayer.selectedColumn,0,cursor-1,-1);
            	}
            	break;
            case 15:
            	if (soundPlayer.selectedColumn>=(cursor-1)) {
            		soundPlayer.selectedColumn=cursor-1;
            		soundPlayer.firstIndex = clampValue(soundPlayer.firstIndex,0,soundPlayer.slotCount-cursor,1);
            	} else {
            		soundPlayer.selectedColumn = clampValue(soundPlayer.selectedColumn,0,cursor-1,1);
            	}
            	break;
            case 20:
            	requestFile();
            	return;
            case 18:
            	sendCommandArgs(792, soundPlayer.loadedCount, 0, 0, 0, 0, false);
            	// The three visible badges are released before the list is released and the screen
            	// changes.
            	for (int ty=0; ty<cursor; ty++) {
            		unloadObject(soundPlayer.items[soundPlayer.firstIndex+ty].resourceId + 1160000);
            	}
            	resetSafely(soundPlayer);
                setEngineState(7);
                return;
			} /* Switch */
			//表示範囲から外れたサムネイルを解放する
			if(lastIndex!=soundPlayer.firstIndex){
				final int ms = (soundPlayer.firstIndex-lastIndex);
				if(ms==-1){
					clearFile(lastIndex + cursor - 1);
				}else{
					final int abms = (ms<0?-ms:ms);
					for(int i=0;i<abms;i++){
						clearFile(lastIndex+i);
					}
				}
			}
		}
	}
	
	/** 状態の保存 ****************************************************************/
	protected static final void saveState(){
		resetSafely(soundPlayer);
	}
	/** シーン初期化 ****************************************/
	protected static final void reset(){
		stage = 0;
		soundPlayer.loadedCount=0;
		soundPlayer.loadIndex=0;
		refreshState=0;
	}
	
	protected static final void drawDownloadPage(){
		refreshState=100;
		drawLongBar(90, 140);
		drawHudCenteredLabel(getStringResource(208), 120, 212, 0xb4b0b0);
		if(inventoryMenu.files==null){
			drawModelFlat(9900011,0,frameCount,0,120,160,true);
			return;
		}
		if((frameCount % (5*2))/5==0){
			drawHudCenteredLabel(inventoryMenu.heading, 120, 106, 0xffffff);
		}else{
			drawHudCenteredLabel(inventoryMenu.heading, 120, 106, 0xffe6a2);
		}
		drawStringClipped(inventoryMenu.message, 20, 126, fileListArea, 0xffffff, 2,0);
		// With no files there is no gauge, and the advance and retry steps below never run.
		if(inventoryMenu.fileCount==0){return;}
		drawHighlightBox(20, 184, 162, 8, 162*progress.percent/100, 0x66ebff, 0x000066, 0xffffff);
		interpolateHud(inventoryMenu.badgeId, 176,120);
		int per=progress.percent;
		String text;
		drawHighlightedString(text=formatInt(getStringResource(212), per), 220,184,0xffc52a);
		// When every file is done, the lists are cleared and the screen changes to 18.
		if(progress.index>=progress.total){
			inventoryMenu.files=null;
			progress.files=null;
			resetGraphics();
			clearObjectCache();
			setEngineState(18);
		}else if(progress.ready && progress.index<progress.total){
			if(progress.total==0){progress.total=1;}
			if(++progress.index>=progress.total){
				progress.index=progress.total;
			}
			progress.percent=progress.index*100/progress.total;
			progress.ready=false;
			downloadNext();
		}
		if(isHudTimedOut()){
			// A timeout triggers a retry until 4 tries are used, then dialog 702 is shown.
			if(progress.retries<4){
				retryDownload();
			}else{
				beginTask(getStringResource(209), getStringResource(210), getStringResource(211), 702);
			}
		}
	}
	
	protected static final void startDownloads(){
		GameScreen.refreshState=0;
		if(inventoryMenu.files!=null){
			resetGraphics();
			clearObjectCache();
			String[] files=inventoryMenu.files;
			int total=inventoryMenu.fileCount;
			resetSafely(progress);
			progress.total=total;
			progress.index=0;
			progress.files=files;
			downloadNext();
		}
	}
}
