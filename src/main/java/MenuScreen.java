/*
 * Runs the title menu as a single GameScreen. load prepares the images, twelve drifting flowers
 * and a fade-in timer, after which update and paint run each frame. update reads
 * GameCanvas.keyCode and routes it one of three ways: to the credits page if it is showing, to the
 * seven-entry highlight once the fade has reached phase 99, or to the open entry's page (save
 * slots, network prompt, volume, help, about, exit). paint reads the same fields, selected,
 * active, subIndex, browsing and showingCredits, to choose between the credits page, the menu with
 * flowers, and the open page.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameScreen 
{
	/**
	 * Created lazily by getInstance; the canvas passed on any later call is ignored.
	 */
	private static MenuScreen instance = null;
	private GameCanvas game = null;
	public MenuScreen() {}
	public static MenuScreen getInstance(GameCanvas canvas) 
	{
		if(instance == null) 
		{
			instance = new MenuScreen(canvas);
		}
		return instance;
	}	
	/**
	 * With phase -1 and active false, paint's switches match nothing, so load must run again
	 * before the menu shows.
	 */
	public final void reset() 
	{
		this.subIndex = 0;
		this.selected = 0;
		this.phase = -1;
		this.options = null;
		this.checkImage = null;
		this.menuText = null;
		this.active = false;
		this.background = null;
		this.flowerBig = null;
		this.flowerSmall = null;
		this.volumeBar = null;
		this.flowers = null;
	}
	private MenuScreen(GameCanvas game) 
	{
		this.game = game;
	}
	/**
	 * 0 is the fade-in and 99 the interactive menu, while reset sets -1; menu keys are accepted
	 * only in phase 99.
	 */
	private byte phase = -1;
	/**
	 * The label strip holds entryCount rows, and lastEntry is the last index, 6.
	 */
	private int selected, subIndex, entryCount = 7, lastEntry;
	private Image menuText = null, background = null;
	private Animation flowerBig = null, flowerSmall = null;
	/**
	 * Twelve rows of {x, y, animation frame, type}, where type 0 draws the big flower and 1 the
	 * small one.
	 */
	private int[][] flowers = null;
	private Image volumeBar = null, checkImage = null;
	private int itemHeight, itemWidth;
	private boolean active = false;
	private String[] options = null;
	/**
	 * Rebuilds the menu state each time it is shown. Flowers placed within the screen width start
	 * with y of 30 minus a random offset, near the top; those placed to the right start at a
	 * random height less 50, so they drift in from the side.
	 */
	public final void load() 
	{
		showingCredits = false;
		this.phase = 0;
		this.selected = 0;
		GameCanvas.lockInput=false;
		this.flowerBig = new Animation("/menu/flowerB.ani");
		this.flowerSmall = new Animation("/menu/flowerS.ani");
		this.flowers = new int[12][4]; // 保存花摆放的位置和类型
		for(int i = 0; i < 12; ++i) 
		{
			this.flowers[i][0] = DrawUtil.random(this.game.width + this.game.width / 2); // 随机分布在屏幕宽度1.5倍的范围内
			if (this.flowers[i][0] < this.game.width) 
			{
				this.flowers[i][1] = 30 - DrawUtil.random(60);
			}else this.flowers[i][1] = DrawUtil.random(this.game.height) - 50;
			this.flowers[i][2] = DrawUtil.random(9);
			this.flowers[i][3] =DrawUtil.random(2);
		}		
		this.exitIcon = DrawUtil.loadImage(exitIcon,"/g/exit.png");
		this.buttonIcon = DrawUtil.loadImage(buttonIcon, "/g/12.png");
		this.volumeBar = DrawUtil.loadImage(this.volumeBar, "/ui/value.png");
		// lastEntry = entryCount - 1 = 6, the bound the highlight wraps at.
		this.lastEntry = this.entryCount;
		--this.lastEntry;
		this.menuText= DrawUtil.loadImage(this.menuText, "/menu/menutext.png"); // 加载菜单文字的图片
		// The label strip is cut into seven equal rows; e.g. a 210-pixel tall image gives 30-pixel
		// rows.
		this.itemHeight = this.menuText.getHeight() / this.entryCount; // 切图时的高度=图片高度/菜单数(因为菜单文字填充图片)
		this.itemWidth = this.menuText.getWidth();
		
		if(GameCanvas.showLogo) {
			this.checkImage = DrawUtil.loadImage(this.checkImage,"/tg.png");
		}
		
		this.background = DrawUtil.loadImage(this.background, "/menu/menubg.png"); // 加载背景图片
		this.game.width = this.game.getWidth(); // 获取宽度
		this.game.height = this.game.getHeight(); // 获取高度
		
		this.timer = 24; // 设定fadein定时器的值
	}

	private static int frames = 0;
	private boolean volumeOn;
	/**
	 * volume and volumeOn are working copies edited on the volume page and saved only on confirm.
	 */
	private int volume = Helper.volume, timer = 2;
	/**
	 * Handles at most one key per call, then advances the fade, moves the flowers and clamps the
	 * volume page. Paths that break out of keyInput skip game.refresh().
	 */
	public final void update() 
	{
		frames++;
		keyInput:
		if(GameCanvas.keyCode != 0) 
		{
			if(showingCredits)
			{
				handleCreditsKey();
				// handleCreditsKey refreshes on its own when it returns to the menu.
				break keyInput;
			}else if(!this.active) 
			{
				// Keys pressed during the fade are dropped.
				if (this.phase == 99) 
				{
					int key = GameCanvas.keyCode;
					if(key == 1 || key == 4 || key == 512 || key == 2048) //up left
					{
						--this.selected;
						// Selection wraps at both ends over 0..lastEntry.
						if(this.selected < 0) this.selected = this.lastEntry;
					}else if(key == 2 || key == 8 || key == 8192 || key == 32768) // down right
					{
						++this.selected;
						if(this.selected > this.lastEntry) this.selected = 0;
						
					}else if(key == 16 || key == 32 || key == 4096) 
					{
						switch(this.selected) 
						{
							case 0:
								GameCanvas.mode = 0;
								// Start: sets GameCanvas.mode to 0, and reset drops this screen's
								// images.
								this.reset();
								break;
							case 1:
								this.options = null; // 重置选项为null
								// Row 0 is a fixed label; rows 1 and 2 take the canvas's slot
								// names, which paint checks for the empty marker.
								this.options = new String[3];
								this.options[0]= "自动存档";
								this.options[1] = this.game.slotNames[1];
								this.options[2]= this.game.slotNames[2];
								break;
							case 2:
								break;
							case 3:
								this.volumeOn = Effects.enabled;
								this.volume = Helper.volume;
								break;
							case 4:
								// 显示帮助信息
								String helpContent = this.game.readText("/help"); // 开头模拟为多出的一个空格
								GameCanvas.lockInput=false;
								// substring(1) drops the first character, and lines are wrapped to
								// the screen width less 40 pixels.
								this.options = DrawUtil.wrapText(helpContent.substring(1, helpContent.length()), this.game.width -40, this.game); // 根据屏幕宽度加载帮助文本								
								break;
							case 5:
								GameCanvas.lockInput=false;
								DrawUtil.scrolling = true;
								this.options = DrawUtil.wrapText(this.game.aboutText, this.game.width - 40, this.game);// 自动换行和填充,根据屏幕宽度加载文本
								break;
							case 6:
								break;
						}
						// Any confirm opens the entry's page, including entries that prepare
						// nothing; later keys and paint then follow selected.
						this.active = true; // 让主菜单失效
					}
				}
			}else 
			{
				// Exit page: key 32 returns to the menu; key 64 opens credits, whose text is
				// rebuilt on the next paint.
				if(this.selected == 6) 
				{
					int key = GameCanvas.keyCode;
					if(key == 32) this.active = false;
					else if(key == 64) {
						this.credits = null;
						this.showingCredits = true;						
					}
					
				}else if(this.selected ==1|| this.selected ==5||this.selected ==4)
				{
					int key = GameCanvas.keyCode;
					if(key == 1 || key == 4 || key == 512 || key == 2048) // up left
					{
						if(!this.browsing) // 浏览
						{
							--this.subIndex;
							// Only the slot page wraps, over 0..2; for help and about, paint
							// stores back whatever DrawUtil.drawList returns.
							if(this.selected ==1&&this.subIndex < 0) this.subIndex = 2;
						}
						else break keyInput;
					}else if(key == 2 || key == 8 || key == 8192 || key == 32768)//down right
					{
						if(!this.browsing) // 浏览
						{
							this.subIndex++;
							if(this.selected ==1&& this.subIndex > 2) this.subIndex = 0;
						}
						else break keyInput;
					}else if(key == 16 || key == 32 || key == 4096) // middle
					{
						if(this.selected ==1)
						{
							// A slot whose name ends with the empty marker toggles the popup
							// instead of loading; a filled slot sets mode 0 and records the row,
							// e.g. row 2 sets selectedSlot to 2.
							if(this.game.slotNames[subIndex].endsWith("空")) {
								this.browsing = !this.browsing;//browsing reverse
							} else
							{ 
								GameCanvas.mode = 0;
								GameCanvas.selectedSlot = this.subIndex;
							}
						}
					}else if(key == 64)
					{
						// While the popup is up, back and move keys are dropped, so only the
						// middle key closes it.
						if(!this.browsing) // 没在浏览	
						{
							this.active = false;
							this.options = null;
							this.subIndex = 0; // 更改页面亦需要更该光标初始位置
						}
						else break keyInput;
					}
				}else if(this.selected == 2) // 连接网络
				{
					int key = GameCanvas.keyCode;
					if(key == 16||key==32||key==4096) {
						// A failed save is swallowed so the request still runs, and a
						// ConnectionNotFoundException is ignored too; either way the page closes.
						try{this.game.saveGame();}catch(Exception e){}
						try {
							this.game.midlet.platformRequest("http://cms.example/gamecms/go/jpgd");
						} catch (ConnectionNotFoundException e) {
						}
						this.active = false;
					}else if(key == 64) 
						this.active = false;							
				}else if(this.selected == 3) {
					int key = GameCanvas.keyCode;
					// Left and right step by 10; e.g. from 0 a left press gives -10 and turns
					// volumeOn off, and the level reads 0 again by the end of update.
					if(key == 4 ||key == 2048) // 调底音量
					{
						this.volume -= 10;
						// update clamps the volume to 0..100 after this key.
						if(volume<=0) this.volumeOn=false;
					}else if(key == 8 || key == 8192)
					{
						this.volume += 10;
						if(volume>0) this.volumeOn=true;
					}else if(key ==16||key==32||key==4096) {
						// Confirm persists the level, then plays effect 0 when on or -1 when off,
						// and closes the page.
						Helper.saveVolume(this.volume);
						if(this.volumeOn){
							Effects.enabled = true;
							Effects.instance.play((byte) 0, -1);
						}else {
							Effects.instance.play((byte) -1, -1);
						}
						this.active = false;
						this.options = null;
					}else if(key ==64) {
						this.active = false;
						this.options= null;
					}
					
				}
			}
			// Redraws after any key handled without breaking out of keyInput.
			this.game.refresh();
		}
		// While credits show, the fade and flowers are frozen.
		if(showingCredits) return;
		switch(this.phase) 
		{
			case 0:
				//this is the fade in   
				if(Effects.frame % 4 == 0) {
					// The timer drops by 4 on frames where Effects.frame is a multiple of 4: 24,
					// 20, down to 0 after six such frames. The start value must stay a multiple of
					// 4 or the equality test below never matches.
					this.timer -= 4;
				}
				if(timer == 0) {
					phase = 99;
				}
				break;
		}
		if(phase == 99||phase==4||phase==3||phase==2||phase==0) 
		{
			for(int i = 0; i < this.flowers.length; ++i) 
			{
				this.flowers[i][0] -= 1 + DrawUtil.random(4); // 花每次向左移动
				this.flowers[i][1] += DrawUtil.random(5); // 花每次向下移动;每朵花依次保存横坐标、纵坐标、帧序号和类型
				if(this.flowers[i][0] < 0 || this.flowers[i][1] > this.game.height) // 花移出屏幕左侧或下方则重新生成新的花
				{
					this.flowers[i][0] = DrawUtil.random(this.game.width + this.game.width / 2);
					if (this.flowers[i][0] < this.game.width) 
					{
						this.flowers[i][1] = 30 - DrawUtil.random(60);
					}else this.flowers[i][1] = DrawUtil.random(this.game.height) - 50;
				}
				if(Effects.frame % 3 == 1) //每3帧前进一帧
					this.flowers[i][2]++;
				if(this.flowers[i][2] == 9) this.flowers[i][2] = 0; // 重置花样式
			}
		}
		
		
		
		
		// subIndex wraps over 0..1 only while the volume page is open.
		if(this.active) 
		{
			switch(this.selected) 
			{
				case 3:
					// Keeps the volume screen's level within 0..100.
					if(this.subIndex < 0) this.subIndex = 1;
					else if(this.subIndex > 1) this.subIndex = 0;
					if(this.volume < 0) this.volume = 0;
					else if(this.volume > 100) this.volume = 100;
					break;
			}
		}
		 
		
	}
	
	
	
/**
 * Wrapped credits lines, null until the first paint after the page opens.
 */
private String[] credits;
private boolean showingCredits = false;
	/**
	 * Draws one layer by priority: the credits page, else the menu while inactive, else the open
	 * entry's page.
	 */
	public final void paint(Graphics g) 
	{
		if(showingCredits)
		{
			if(credits == null)
			{
				credits = DrawUtil.wrapText("更多精彩游戏& &尽在游戏频道& &wap.portal.example", game.width-10, game);
			}
			g.drawImage(exitIcon, game.width - exitIcon.getWidth() >> 1, (game.getHeight() - exitIcon.getHeight()) >> 1, 0);
			DrawUtil.drawImagePart(g, buttonIcon, game.width - 40, game.height - 17, buttonIcon.getWidth(), 17, 3);
			DrawUtil.drawImagePart(g, buttonIcon, 0, game.getHeight() - 17, buttonIcon.getWidth(), 17, 2);
			// Centres the block vertically; e.g. 4 lines at font height 16 on a 320-pixel screen
			// start at y 128.
			int startY = (game.getHeight() - (credits.length * GameCanvas.font.getHeight())) / 2;
			g.setColor(0xffffff);
			for(int i = 0; i < credits.length; i++)
			{
				g.drawString(credits[i], (game.getWidth() - GameCanvas.font.stringWidth(credits[i])) / 2, startY + i * GameCanvas.font.getHeight(), 0);
			}
			return;
		}
		
		if(!this.active) 
		{
			switch(this.phase) 
			{
				case 0 :
					g.drawImage(this.background, 0, 0, 0);
					DrawUtil.drawImagePart(g, this.menuText, (this.game.width - this.menuText.getWidth()) / 2 + 10, this.game.height - 35+2, this.itemWidth, this.itemHeight, this.selected); // 选中的菜单根据game.height往下
					for (int i = 0; i < this.flowers.length; ++i) 
					{
						if(this.flowers[i][3] == 0) 
						{
							Animation.drawFrame(this.flowerBig, g, this.flowers[i][0], this.flowers[i][1], 0, this.flowers[i][2], false);
						}else Animation.drawFrame(this.flowerSmall, g, this.flowers[i][0], this.flowers[i][1], 0, this.flowers[i][2], false);
					}
					int color = 0; // 使用0来作为一个RGB色的颜色初始值
			        // Overlay alpha is timer*10: 240 at the start and 120 at timer 12, giving
			        // 0x78000000, a half-covering black, then 0 once the fade ends.
			        int alpha = 0 + this.timer * 10; // 0~255
			        int fillColor = (alpha << 24) | color; // 高8位为透明度
			        DrawUtil.fillPanel(g,0, 0, this.game.width, this.game.height, fillColor); // 用逐渐变淡的黑色覆盖屏幕,实现淡入
					break;
				case 99:
					g.drawImage(this.background, 0, 0, 0);
					DrawUtil.drawImagePart(g, this.menuText, (this.game.width - this.menuText.getWidth()) / 2 + 10, this.game.height - 35+2, this.itemWidth, this.itemHeight, this.selected);
					for (int i = 0; i < this.flowers.length; ++i) 
					{
						if(this.flowers[i][3] == 0) {
							Animation.drawFrame(this.flowerBig, g, this.flowers[i][0], this.flowers[i][1], 0, this.flowers[i][2], false);
						}else Animation.drawFrame(this.flowerSmall, g, this.flowers[i][0], this.flowers[i][1], 0, this.flowers[i][2], false);
					}
					break;
			}
		}else
		{
			// The exit and network pages fill their own black background, and the start entry
			// draws nothing here.
			if(this.selected==6||this.selected==2||this.selected==0)
			{
				
			}else
				DrawUtil.fillBackdrop(g,0, 0, this.game.width, this.game.height);
			switch(this.selected) 
			{
				case 1:
					// Three boxes 45 tall and 60 apart, each as wide as the autosave label plus
					// 70; e.g. height 320 puts their tops at 77, 137 and 197.
					for(int i = 0; i < 3; ++i) 
					{
						if(i == this.subIndex) 
						{
							g.setColor(0xFBECB8);
							g.fillRect((this.game.width - GameCanvas.font.stringWidth("自动存档")-70)/2,   (this.game.height-135-30)/2 + i * 60, GameCanvas.font.stringWidth("自动存档")+70, 45);
							g.setColor(0x3E6F88);
							g.drawRect((this.game.width - GameCanvas.font.stringWidth("自动存档")-70)/2,   (this.game.height-135-30)/2 + i * 60, GameCanvas.font.stringWidth("自动存档")+70, 45);
						}else 
						{
							g.setColor(0x87AAC9);
							g.fillRect((this.game.width - GameCanvas.font.stringWidth("自动存档")-70)/2,   (this.game.height-135-30)/2 + i * 60, GameCanvas.font.stringWidth("自动存档")+70, 45);
							g.setColor(0x3E6F88);
							g.drawRect((this.game.width - GameCanvas.font.stringWidth("自动存档")-70)/2,   (this.game.height-135-30)/2 + i * 60, GameCanvas.font.stringWidth("自动存档")+70, 45);
						}
						if(this.options[i].equals("空") || i ==0) {
							TextRenderer.drawText(g, this.options[i], (this.game.width - TextRenderer.width(this.options[i])) / 2, (this.game.height-135-30)/2 + i * 60+15, 0x3E6F88);
						} else 
						{
							// i is 1 or 2 here, so slotNumbers[i-1] stays within bounds.
							String[] slotNumbers = {"一","二"};
							TextRenderer.drawText(g, "存档 "+slotNumbers[i-1], (this.game.width - GameCanvas.font.stringWidth("存档 "+slotNumbers[i-1])) / 2, (this.game.height-135-30)/2 + i * 60+5, 0x3E6F88);
							TextRenderer.drawText(g, this.options[i], (this.game.width - GameCanvas.font.stringWidth(this.options[i])) / 2, (this.game.height-135-30)/2 + i * 60+5+Effects.lineHeight  , 0x3E6F88);
						}
					}
					Effects.drawFrame(g, 0, 0, 0, this.game.width, this.game.height);
					
					// The popup band is lineHeight+10 tall, centred vertically.
					if(this.browsing) 
					{
						// 弹出一个框
						DrawUtil.fillBackdrop(g, 0, (this.game.height - (Effects.lineHeight+10)) / 2, this.game.width, Effects.lineHeight+10);						
						g.setColor(0x000000);
						g.drawString("存档无", (this.game.width - GameCanvas.font.stringWidth("存档无")) / 2, (this.game.height - Effects.lineHeight) / 2, 0);
					}
					break;
				case 2:	
					String[] str =	{"是否连接网络，","并退出游戏？"};
					g.setColor(0);
					g.fillRect(0, 0, game.width, game.height);
					g.setColor(0xffffff);
					for(int i=0;i<str.length;i++) {
						g.drawString(str[i], (game.width-GameCanvas.font.stringWidth(str[i]))>>1, (game.height-2*Effects.lineHeight>>1)+i*(Effects.lineHeight+3), 0);
					}					
					
					// 画按钮
					g.setColor(0xff0000);
					DrawUtil.drawImagePart(g, buttonIcon, 0, this.game.height-17, 40, 17, 0);
					DrawUtil.drawImagePart(g, buttonIcon, this.game.width-40, this.game.height-17, 40, 17, 1);
					break;
				// The level bar is clipped from volumeBar at 4 pixels per 10 units, e.g. volume 75
				// gives 7*4 = 28 and 100 gives 40, never wider than the image.
				case 3:
					String substr ="是否退出游戏？";					
					DrawUtil.fillBackdrop(g, (this.game.width - GameCanvas.font.stringWidth(substr)-70)>>1, (this.game.height -130)>>1,
									GameCanvas.font.stringWidth(substr)+70, 130);
					g.setColor(0xA4C2D1);
					g.fillRect((this.game.width - 102) / 2, (this.game.height - 42) / 2, 102, 42);
					DrawUtil.drawImagePart(g, this.volumeBar, (this.game.width - 102) / 2+56, (this.game.height - 42) / 2+9, 41, 22, 1);
		
					// 音量控制:
					int labelX = (this.game.width - 102) / 2 + 54 - TextRenderer.width("音量控制"); // 左边文字的横坐标
					int labelY = (this.game.height - 42) / 2 + 19; // 左边文字的纵坐标
					DrawUtil.drawShadowText(g, "音量控制", labelX, labelY, 0xFFF044, 0x391909, true);
					
					int barWidth = this.volume / 10;
					barWidth = barWidth << 2;
					if(barWidth > this.volumeBar.getWidth()) barWidth = this.volumeBar.getWidth();
					DrawUtil.drawRegion(g, this.volumeBar,0, 0, barWidth, 22, 0, (this.game.width - 102) / 2+56, (this.game.height - 42) / 2+9, 0);
					
					Effects.drawFrame(g, 0, (this.game.width - GameCanvas.font.stringWidth(substr)-70)>>1, (this.game.height-130)>>1, GameCanvas.font.stringWidth(substr)+70, 130);
					Effects.drawFrame(g, 1, (this.game.width - GameCanvas.font.stringWidth(substr)-70)>>1, (this.game.height-130)>>1, GameCanvas.font.stringWidth(substr)+70, 130);
					break;
				case 4:
				case 5:
					g.setColor(0);
					// subIndex is replaced by drawList's result on every paint, so the list
					// settles the cursor set by key presses.
					this.subIndex = DrawUtil.drawList(game, g, options, this.subIndex, 10, 10, this.game.width - 20, this.game.height - 20, false, selected);
					Effects.drawFrame(g, 1, 0, 0, this.game.width, this.game.height);
					break;
				case 6:
					g.setColor(0);
					g.fillRect(0, 0, game.width, game.height);
					
					g.drawImage(exitIcon, game.width - exitIcon.getWidth() >> 1, (game.getHeight() - exitIcon.getHeight()) >> 1, 0);
					
					g.setColor(0xffffff);
					g.drawString("退出游戏", (game.width - GameCanvas.font.stringWidth("退出游戏")) >> 1, (game.height - Effects.lineHeight) >> 1, 0);
					// 画bottom button
					DrawUtil.drawImagePart(g, this.buttonIcon, this.game.width - 40, this.game.height-17, buttonIcon.getWidth(), 17, 0);					
					DrawUtil.drawImagePart(g, this.buttonIcon, 0, this.game.getHeight()-17, buttonIcon.getWidth(), 17, 1);
					break;
			}
		}
		
	}
	public final void sizeChanged(int w, int h) {}
	private Image buttonIcon;
	
	private Image exitIcon;
	
	static String[] textsA, textsB, textsC;
	
	/**
	 * Confirm keys save and pass a fixed URL to platformRequest without closing the page; key 64
	 * shuts the game down while creditsFirst is set, and otherwise returns to the menu and
	 * refreshes.
	 */
	private void handleCreditsKey()
	{
		int key = GameCanvas.keyCode;
		switch(key)
		{
			case 16:
			case 32:
			case 4096:
			try{this.game.saveGame();}catch(Exception e){}
			try {
				this.game.midlet.platformRequest("http://cms.example/gamecms/go/jpgd");
				
			} catch (ConnectionNotFoundException e) {
			}
			break;
			case 64:
			if(creditsFirst) game.shutdown();
			else
			{
				active = false;
				showingCredits = false;
				creditsFirst = true;
				game.refresh();
			}
			break;
		}
	}
	
	/**
	 * Set while the empty-slot popup is shown; it blocks moves and back on the slot page.
	 */
	private boolean browsing = false;
	private boolean creditsFirst = true; 
}
