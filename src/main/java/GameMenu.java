/**
 * Draws a menu over the game scene and handles its keys. paint draws the scene, a centred 168x208
 * frame and the open page. handleKey reads GameCanvas.keyCode and changes the menu's state. In
 * state 0 the keys cycle page through 0..6, and confirm loads what that page needs (the map graph
 * from a text file, save slot names, or wrapped help text) before moving to state 1. In state 1
 * each page handles its own keys, and back returns to state 0. The cursor, lines and map fields
 * are shared by pages and are set up again when a page is entered, and close clears
 * GameCanvas.menuOpen, the selection and lines.
 */
public final class GameMenu 
{
    /**
     * Highlighted row on page 1, kept in 0..5 by wrapping in both directions.
     */
    private int selectedRow;
    /**
     * When 1, confirm on page 1 stores the row in active and calls Effects.act(3); back lowers it
     * by one before it would close the menu.
     */
    private int confirmMode;
    
    /**
     * Receives selectedRow when page 1 confirms in confirmMode 1.
     */
    static int active = 0;
    /**
     * Page index: 0 closes, 1 is the six-row list, 2 map, 3 music, 4 save, 5 help, 6 the
     * return-to-title prompt; wraps from -1 to 6 and from 7 to 0 in state 0.
     */
    private int page;
    /**
     * 0 while choosing a page, 1 inside it; confirm in the list adds one, and back or confirm on a
     * page subtracts one.
     */
    private int state;
    
    /**
     * Working copy edited on page 3; it is applied only by confirm there, and back leaves the
     * edited value in place without applying it.
     */
    private boolean musicOn;
    /**
     * Kept in 0..100 in steps of 10 by the page 3 keys; saved through Helper.saveVolume on
     * confirm.
     */
    private int musicVolume;
    
    /**
     * Shared selection: page 3 uses 0 for the on/off row and 1 for volume, page 4 uses slot 0..2,
     * page 5 the help page index, page 6 uses 0 for stay and 1 for quit; reset to 0 when pages 3
     * to 6 are entered.
     */
    private int cursor;
    
    /**
     * Index of the last help page, lines.length / 12; for example 25 lines give 2, so pages 0..2
     * are shown as 1 to 3.
     */
    private int pageCount;
    
    // per node: [0] map id, [1] row, [2] column, [3] index of the connected node,
    // [4] mark (-1 current map, 1 unlocked, 2 has @access)
    private int[][] mapNodes;
    /**
     * Holds the three save slot labels on page 4 or the wrapped help lines on page 5; close sets
     * it to null.
     */
    private String[] lines;
    
    /**
     * Column of the node the map view is centred on; it starts at the current map's node and moves
     * only onto cells where hasNodeAt finds a node.
     */
    private int mapX;
    /**
     * Row counterpart of mapX.
     */
    private int mapY;
    
    /**
     * Opens on the page list (page 0), or straight on the given page; the music page starts from
     * the settings in force.
     */
    public GameMenu(Effects game, int page)
    {
        // A non-zero page opens inside that page (state 1) and skips the list.
        this.page = page;
        if (page != 0) this.state = 1;
        // The music page starts from the settings in force, so cancelling shows them unchanged.
        this.musicOn = Effects.enabled;
        this.musicVolume = Helper.volume;
        // Set here and cleared in close; paint also sets it again if it finds it cleared.
        GameCanvas.menuOpen = true;
    }
    
    public final void paint(javax.microedition.lcdui.Graphics g)
    {
        if (!GameCanvas.menuOpen)
            GameCanvas.menuOpen = true;
        
        // The game scene is redrawn under the menu on every frame, so the menu needs no saved copy
        // of the screen.
        Effects.drawBackground(g);

        Effects.drawHud(g);
        
        Effects.drawOverlay(g);
        
        // Centres the 168x208 frame; on a 240x320 screen x = 36 and y = 56.
        int x = (Effects.canvas.width - 168) / 2;
        int y = (Effects.canvas.height - 208) / 2;
        
        // The same 84-pixel-wide region fills the left and the right half; the right half is drawn
        // with transform 2.
        DrawUtil.drawRegion(g, null, 0, 0, 84, 46, 0, x, y, 0);
        DrawUtil.drawRegion(g, null, 0, 0, 84, 46, 2, x + 168 - 84, y, 0);

        // Four 32-pixel side pieces (c << 5 is c * 32) run from y + 46 to y + 174, where the
        // 34-pixel bottom piece begins (208 - 34 = 174).
        for (int c = 0; c < 4; c++)
        {
            DrawUtil.drawRegion(g, null, 86, 1, 9, 32, 0, x + 5, y + 46 + (c << 5), 0);
            DrawUtil.drawRegion(g, null, 86, 1, 9, 32, 2, x + 168 - 9 - 5, y + 46 + (c << 5), 0);
        }

        DrawUtil.drawRegion(g, null, 0, 49, 84, 34, 0, x, y + 208 - 34, 0);
        DrawUtil.drawRegion(g, null, 0, 49, 84, 34, 2, x + 168 - 84, y + 208 - 34, 0);
        
        g.setColor(0x3E6F88);
        // The clip is reset to the whole screen first, because the page branches below narrow it
        // and may have left it narrowed on the last frame.
        g.setClip(0, 0, Effects.canvas.width, Effects.canvas.height);
        g.fillRect(x + 14, y + 30, 140, 160);
        
        // Two 13x13 icons sit in the bottom corners of the frame.
        DrawUtil.drawRegion(g, null, 0, 0, 13, 13, 0, x + 7, y + 208 - 24, 0);
        DrawUtil.drawRegion(g, null, 13, 0, 13, 13, 0, x + 168 - 20, y + 208 - 24, 0);

        // The list state draws only the frame, and page 6 draws its prompt after the clip is reset
        // at the end of paint.
        if (this.state == 0 || this.state == 1 && this.page == 6)
        {}
        else if (this.state == 1)
        {
            if (this.page == 1)
            {
                // Six rows sit 26 pixels apart, and each is built from two 12-pixel strips: a left
                // cap, four 22-wide middle pieces from x + 44, and a right cap ending at x + 146.
                for (int c = 0; c < 6; c++)
                {                
                    DrawUtil.drawRegion(g, null, 0, 0, 23, 12, 0, x + 22, y + 33 + c * 26, 0);
                    DrawUtil.drawRegion(g, null, 0, 35, 23, 12, 0, x + 22, y + 33 + 12 + c * 26, 0);
                    
                    DrawUtil.drawRegion(g, null, 49, 0, 24, 12, 0, x + 22 + 124 - 24,  y + 33 + c * 26, 0);
                    DrawUtil.drawRegion(g, null, 49, 35, 24, 12, 0, x + 22 + 124 - 24, y + 33 + 12 + c * 26, 0);
                    
                    for (int n = 0; n < 4; n++)
		    {
			DrawUtil.drawRegion(g, null, 25, 0, 22, 12, 0, x + 44 + n * 22, y + 33 + c * 26, 0);
			DrawUtil.drawRegion(g, null, 25, 35, 22, 12, 0, x + 44 + n * 22, y + 33 + 12 + c * 26, 0);
                    }
                    
                    int textColor;
                    
                    // The selected row gets a 118x20 fill, one-pixel side lines and red text; the
                    // other rows use white text.
                    if (c == this.selectedRow)
		    {
			textColor = 0xFF1E00;
			g.setColor(16759364);
			g.fillRect(x + 24, y + 34 + c * 26, 118, 20);
			
			g.drawLine(x + 23, y + 35 + c * 26, x + 23, y + 52 + c * 26);
			g.drawLine(x + 24 + 118, y + 35 + c * 26, x + 24 + 118, y + 52 + c * 26);
                    }
                    else textColor = 0xffffff;
                    
                    // The text is centred on the whole screen width, using the width TextRenderer
                    // reports.
                    DrawUtil.drawShadowText(g, null, (Effects.canvas.width - TextRenderer.width(null)) / 2, y + 39 + c * 26, textColor, 0x391909, true);
                }
            }
            //2.地图
            else if (this.page == 2)
            {
                g.setColor(0);
                g.drawRoundRect(x + 10, y + 10, 140, 188, 10, 10);
		g.setColor(0xCAFFC7);
		g.fillRoundRect(x + 11, y + 11, 139, 187, 10, 10);
		
		// Nodes that fall outside the panel are cut off by this clip.
		g.setClip(x + 11, y + 11, 139, 187);
		
                // The node at (mapX, mapY) lands on the screen centre; cells are 75 wide and 50
                // tall. With mapX = 2, a node in column 3 has left = centre - 150 + 225 = centre +
                // 75.
                int centreX = Effects.canvas.width / 2;
                int centreY = Effects.canvas.height / 2;
		
                centreX -= this.mapX * 75;
                centreY -= this.mapY * 50;
		
                for (int c = 0; c < this.mapNodes.length; c++)
		{
                    int left = centreX + 75 * this.mapNodes[c][2];
                    int top = centreY + 50 * this.mapNodes[c][1];
                    
                    // Mark 2 draws a green box; -1 (current), 1 (unlocked) and 0 all draw white.
                    int mode = this.mapNodes[c][4];
                  
                    // The box is 50x28 around the node centre.
                    if (mode == 2)
                    {
			g.setColor(0x45E476);
			g.fillRect(left - 25 + 1, top - 14 + 1, 50 - 1, 28 - 1);
			
			g.setColor(0);
			g.drawRect(left - 25, top - 14, 50, 14 << 1);
                    }
                    else
                    {
                        g.setColor(0xffffff);
			g.fillRect(left - 25 + 1, top - 14 + 1, 50 - 1, 28 - 1);
			
			g.setColor(0);
			g.drawRect(left - 25, top - 14, 50, 14 << 1);
                    }
			
                    
                    int row = this.mapNodes[c][1];
                    int column = this.mapNodes[c][2];
		
                    // mapNodes[c][3] is used as an index into mapNodes, so every @con value must
                    // be a valid node index.
                    int linkRow = this.mapNodes[this.mapNodes[c][3]][1];
		
                    int linkColumn = this.mapNodes[this.mapNodes[c][3]][2];
                    
                    // direction of the connected node: 0 up, 1 down, 2 left, 3 right
                    int direction = -1;
                    
                    // Rows are compared first, so a link to a diagonal node is drawn as vertical;
                    // a link to the node's own cell leaves direction at -1 and draws no line.
                    if (row > linkRow) direction = 0;
                    else
                    {
                        if (row < linkRow) direction= 1;
                        else if (column < linkColumn) direction = 3;
                        else if (column > linkColumn) direction = 2;
                    }
                    
                    switch(direction)
                    {
                        case 0:
                            // The line runs from this box's edge to where a neighbour one cell
                            // away would have its edge, whatever the real distance: from top - 14
                            // to top - 36 upward, a 22-pixel gap.
                            g.drawLine(left, top - 14, left, top - 50 + 14);
                        break;
                        
                        case 1:
                            g.drawLine(left, top + 14, left, top + 50 - 14);
                        break;
                        
                        case 2:
                            g.drawLine(left - 25, top, left - 75 + 25, top);
                        break;
                        
                        case 3:
                            g.drawLine(left + 25, top, left + 75 - 25, top);
                        break;
                    }
                }
		
		// Moves the origin to the panel interior so the soft-key labels sit at its bottom corners.
		x += 11;
		y += 11;
		
                TextRenderer.drawText(g, "确定", x + 1, y + 187 - 15, 0);
		TextRenderer.drawText(g, "返回",  x + 139 - 29, y + 187 - 15, 0);        
            }
            //3.音乐
            else if (this.page == 3)
	    {
                g.setColor(0);
                g.drawRoundRect(x + 10, y + 10, 140, 188, 10, 10);
		g.setColor(0xCAFFC7);
		g.fillRoundRect(x + 11, y + 11, 139, 187, 10, 10);
		
		x += 11;
		y += 11;
		
		g.setClip(x, y, 139, 187);
		
		// The current on/off state is drawn red and the other white.
		TextRenderer.drawText(g, "音乐开", x + 34 - 21, y + 30, this.musicOn ? 0xff0000 : 0xffffff);
		TextRenderer.drawText(g, "音乐关", x + 102 - 21, y + 30, this.musicOn ? 0xffffff : 0xff0000);
		
		// One bar is lit per 10 of volume, so 70 lights bars 0..6.
		int litBars = this.musicVolume / 10;
		
                int barX;
                int barHeight;
                int barY;
		for (int i = 0; i < 10; i++)
		{
                    g.setColor(0);
                    
                    // Bars are 10 pixels apart ((i * 5) << 1) and 5 wide. Each is 6 pixels taller
                    // than the last, starting at 10, and all end at y + 170, since 160 - 6i + 6i +
                    // 10 = 170.
                    barX = x + 20 + (i * 5 << 1);
                    barY = y + 160 - i * 6;
                    
                    // The outline is one pixel larger than the bar on each side.
                    g.drawRect(barX - 1, barY - 1, 6, i * 6 + 10 + 1);
			
                    if (i < litBars)
                    {
                        barX = x + 20 + (i * 5 << 1);
                        barY = y + 160 - i * 6; 
                        barHeight = i * 6 + 10;
                     
                        g.setColor(0xff0000);
			
		    }
                    else
                    {
                        barX = x + 20 + (i * 5 << 1);
                        barY = y + 160 - i * 6;
                        barHeight = i * 6 + 10;
			g.setColor(0xffffff);		
                    }

                    g.fillRect(barX, barY, 5, barHeight);
		}
		
		g.setColor(0);
		
                TextRenderer.drawText(g, "确定", x + 1, y + 187 - 15, 0);
		TextRenderer.drawText(g, "返回", x + 139 - 29, y + 187 - 15, 0);
            }
            //4.存档
            else if (this.page == 4)
            {
                g.setColor(0);
                g.drawRoundRect(x + 10, y + 10, 140, 188, 10, 10);
		g.setColor(0xCAFFC7);
		g.fillRoundRect(x + 11, y + 11, 139, 187, 10, 10);
		
		x += 11;
		y += 11;
		
		g.setClip(x, y, 139, 187);
		
		// 171 pixels are shared by the entries; with three lines each gets 57.
		int listHeight = 45 + 42 + 42 + 42;
                int spacing = listHeight / this.lines.length;
		
		g.setColor(0);
		
		// Exactly three entries are drawn, each centred in the 139-pixel panel, so lines must hold
		// at least three strings here.
		for (int c = 0; c < 3; c++)
                {	
                    TextRenderer.drawText(g, this.lines[c], x + ((139 - TextRenderer.width(this.lines[c])) / 2), y + 19 + spacing * c, 0);
                }
                
		g.setColor(0);
		
                TextRenderer.drawText(g, "确定", x + 1, y + 187 - 15, 0);
		TextRenderer.drawText(g, "返回", x + 139 - 29, y + 187 - 15, 0);
            }
            //5.帮助
            else if (this.page == 5)
            {
                g.setColor(0);
                g.drawRoundRect(x + 10, y + 10, 140, 178, 10, 10);
		g.setColor(0xCAFFC7);
		g.fillRoundRect(x + 11, y + 11, 139, 177, 10, 10);
				
				
		x += 11;
		y += 11;	
                // Twelve lines per page, 14 pixels apart, starting at line cursor * 12; the loop
                // stops early on the last, shorter page.
                for (int c = 0; c < 12; c++)
                {   
                    g.setColor(0);
                    
                    if (c + this.cursor * 12 >= this.lines.length)
                        break;
                
                    DrawUtil.drawText(g, this.lines[c + 12 * this.cursor], x + 6, y + 4 + c * 14);
                }
				
		g.setColor(0);
		
                TextRenderer.drawText(g, "返回", x + 139 - 29, y + 179, 0);
			
                // Shows cursor + 1 and pageCount + 1 joined by "^/", for example "2^/3".
                String str = String.valueOf(this.cursor + 1) + "^/" + String.valueOf(this.pageCount + 1);
			
                DrawUtil.drawText(g, str, x + ((139 - TextRenderer.width(str)) / 2), y + 179);
            }
        }
        
        // The prompt is drawn after this so that it is not cut by the panel clip.
        g.setClip(0, 0, Effects.canvas.width, Effects.canvas.height);
               
        if (this.state == 1 && this.page == 6) 
        {            
            // cursor picks the highlighted choice of the prompt, 0 or 1.
            DrawUtil.drawPrompt(null, "是否返回主菜单？", g, this.cursor);
        }
    }
    
    private void close()
    {
        // The selection is cleared and lines is released, but page and state are kept as they are.
        Effects.clearSelection();
        
        GameCanvas.menuOpen = false;
        
        this.lines = null;
    }
    
    /**
     * Handles the key stored in GameCanvas.keyCode. Each direction is matched by two codes, one for
     * the game key and one for the keypad. The screen is refreshed after every key.
     */
    public final void handleKey()
    {
        // Codes 32768/2 act as down and 512/1 as up, as the map page shows by raising and lowering
        // the row with them; 4096, 32 and 16 confirm, and 64 goes back.
        if (this.state == 0)
        {
            switch (GameCanvas.keyCode)
            {
                case 32768:
                case 2:
                    this.page++;
                    break;
                case 512:
                case 1:
                    this.page--;
                    break;
                case 4096:
                case 32:
                case 16:

                    // Each case prepares the data its page draws before state moves to 1.
                    switch (this.page)
                    {
                        case 0:
                            // Page 0 is the close entry, so confirm shuts the menu and drops the
                            // pending item.
                            this.close();
                            Effects.pendingItem = null;
                            Effects.clearSelection();
                            break;
                        case 2:
                            int nodeCount;
                            // The map file is a series of "@tag=value|" fields. @count comes
                            // first, then per node @map, @r, @c and @con, with an optional
                            // @access. Each read starts at pos, so the tags must appear in this
                            // order. A missing tag makes indexOf return -1 and the substring or
                            // parse throws.
                            String str = Effects.canvas.readText("/option/mapCon/" + Campaign.mapId + ".txt");

                            // Each field is read by moving pos past "=" and taking the text up to
                            // the next "|"; for "@count=3|" that gives "3", so nodeCount is 3.
                            int pos = str.indexOf("@count");
                            pos = str.indexOf("=", pos) + 1;
                            
                            int end = str.indexOf("|", pos);
                            
                            nodeCount = Integer.parseInt(str.substring(pos, end));
                        
                            // Five ints per node; the mark [4] starts at 0, which is the locked
                            // case.
                            this.mapNodes = new int[nodeCount][5];
                            
                            for (int c = 0; c < nodeCount; c++)
                            {
                                end = str.indexOf("@map", pos);
                                pos = str.indexOf("=", end) + 1;
                                
                                end = str.indexOf("|", pos);
                                
                                this.mapNodes[c][0] = Integer.parseInt(str.substring(pos, end));
                                
                                // The current map is marked -1; other maps get 1 if
                                // isLevelUnlocked finds them and otherwise stay 0.
                                if (this.mapNodes[c][0] == Effects.currentMapId)
                                {
                                    this.mapNodes[c][4] = -1;
                                }
                                else 
                                {
                                    boolean mapReady = this.isLevelUnlocked(this.mapNodes[c][0]);
                                    
                                    if (mapReady)
                                    {
                                        this.mapNodes[c][4] = 1;
                                    }
                                }
                                
                                // The searches run forward from pos. "@c" also matches the start
                                // of "@con", so @c must come before @con in each node.
                                end = str.indexOf("@r", pos);
                                pos = str.indexOf("=", end) + 1;
                                
                                end = str.indexOf("|", pos);
                                
                                this.mapNodes[c][1] = Integer.parseInt(str.substring(pos, end));
                                
                                end = str.indexOf("@c", pos);
                                pos = str.indexOf("=", end) + 1;
                                
                                end = str.indexOf("|", pos);
                                
                                this.mapNodes[c][2] = Integer.parseInt(str.substring(pos, end));
                                
                                end = str.indexOf("@con", pos);
                                pos = str.indexOf("=", end) + 1;
                                
                                end = str.indexOf("|", pos);
                                
                                this.mapNodes[c][3] = Integer.parseInt(str.substring(pos, end));
                                
                                // The view starts centred on the current map; if no node is
                                // current, mapX and mapY keep their earlier values.
                                if (this.mapNodes[c][4] == -1)
                                {
                                    this.mapY = this.mapNodes[c][1];
                                    this.mapX = this.mapNodes[c][2];
                                }
                            
                                // an @access before the next @map belongs to this node
                                int nextMap = str.indexOf("@map", pos);
                                int access = str.indexOf("@access", pos);
                                
                                // With no later @map, any @access after pos counts for this last
                                // node. Only a node still marked 0 becomes 2, so current and
                                // unlocked nodes keep their marks.
                                if (nextMap > 0)
                                {
                                    if (nextMap > access && (access != -1) && this.mapNodes[c][4] == 0)
                                    {
                                        this.mapNodes[c][4] = 2;
                                    }
                                }
                                else if (access != -1 && this.mapNodes[c][4] == 0)
                                {
                                    this.mapNodes[c][4] = 2;
                                }
                                
                                // The next node's search starts from the "|" that ends the @con
                                // value.
                                pos = end;
                            }
                            break;
                        case 3:
                            this.cursor = 0;
                            break;
                        case 4:
                            this.cursor = 0;
                            this.lines = null;
                        
                            // Slot 0 has a fixed label, and slots 1 and 2 take their labels from
                            // the canvas slot names.
                            this.lines = new String[3];
                        
                            this.lines[0] = "自动存档";
                            this.lines[1] = Effects.canvas.slotNames[1];
                            this.lines[2] = Effects.canvas.slotNames[2];
                        break;
                        
                        case 5:
                            this.lines = null;
                        
                            String str1 = Effects.canvas.readText("/help");
                        
                            // The first character of the help text is skipped, and the rest is
                            // wrapped to 126 pixels, the width available on the help panel.
                            this.lines = DrawUtil.wrapText(str1.substring(1, str1.length()), 126, Effects.canvas);                    
                            
                            this.cursor = 0;
                        
                            this.pageCount = this.lines.length / 12;
                            break;
                        
                        case 6:
                            this.cursor = 0;
                            break;
                    }
                    
                    // Every confirm enters the page it chose, including after the close entry.
                    this.state++;
                    break;
                case 64:
                    // Back in the list closes the menu at once.
                    this.close();
                    Effects.pendingItem = null;
                    break;
            }
            
            // Wraps the page index so the list is circular: -1 becomes 6 and 7 becomes 0.
            if (this.page < 0) this.page = 6;
            else
            {
                if (this.page > 6) this.page = 0;
            }
        }
        else if (this.state == 1)
        {
            if (this.page == 1)
            {
                // On this page the right and left codes move the row as well, alongside down and
                // up.
                switch (GameCanvas.keyCode)
                {
                    case 32768:
                    case 8192:
                    case 8:
                    case 2:
                        if (this.confirmMode == 0)
                        {
                            this.selectedRow++;
                        
                            // Stepping past row 5 wraps to row 0; stepping above row 0 wraps to
                            // row 5.
                            if (this.selectedRow > 6 - 1) this.selectedRow = 0;
                        }
                        else if (this.confirmMode == 1)
                        {
                            
                            this.selectedRow++;
                            
                            if (this.selectedRow > 6 - 1) this.selectedRow = 0;
                        }
                        break;
                    
                    case 2048:
		    case 512:
		    case 4:
                    case 1:
                        if (this.confirmMode == 0)
                        {
                            this.selectedRow--;
                        
                            if (this.selectedRow < 0) this.selectedRow = 6 - 1;
                        }
                        else if (this.confirmMode == 1)
                        {
                            this.selectedRow--;
                            
                            if (this.selectedRow < 0) this.selectedRow = 6 - 1;
                        }
                        break;

                    case 64:
                        
			// Back first leaves confirm mode and closes the menu only when confirmMode is already
			// 0.
			if (this.confirmMode > 0)
			{
                            this.confirmMode--;
			}
                        else 
                        {
                            this.close();
                        
                            Effects.pendingItem = null;
                        }
			break;
                        
                    case 4096:
                    case 32:
                    case 16:
                    
                        if (this.confirmMode == 1)
                        {
                            GameMenu.active = this.selectedRow;
                            
                            Effects.act(3);
                        
                            this.confirmMode = 0;
                        }
                        else 
                        {
                            // Row 1 is refused with a message once the hero's level equals
                            // maxLevel.
                            if (this.selectedRow == 1)
                            {
                                if (this.confirmMode == 0)
                                {
                                    if (Effects.hero.level == Effects.hero.maxLevel)
                                    {
                                        Effects.showMessage("已到达最高等级");
                                    }
                                    else Effects.act(this.selectedRow);
                                }
                            }
                            else 
                            {
                                if (this.confirmMode == 0)
                                {
                                    int action = this.selectedRow;
                                    
                                    // Row 5 calls action 13, and every other row passes its own
                                    // index to Effects.act.
                                    if (action == 5) action = 13;
                                    
                                    if (Effects.act(action))
                                    {
                                        // Row 4 shows a message only when Effects.act reports
                                        // success.
                                        if (this.selectedRow == 4)
                                        {
                                            StringBuffer sb = new StringBuffer("已开通");
                                            
                                            sb.append((String) null);
                                            Effects.showMessage(sb.toString());
                                        }
                                    }
                                }
                            }
                        }
                        
                        // The pending item is cleared after every confirm on this page, whichever
                        // branch ran.
                        Effects.pendingItem = null;

			break;
                }
            }
            else if (this.page == 2)
            {
                switch (GameCanvas.keyCode)
                {
                    case 32768:
                    case 2:
                        // hasNodeAt takes the column first, then the row; the view moves only onto
                        // a cell that holds a node.
                        if (this.hasNodeAt(this.mapX, this.mapY + 1)) this.mapY++;
                        break;
                        
                    case 8192:
                    case 8:
                        if (this.hasNodeAt(this.mapX + 1, this.mapY)) this.mapX++;
                        break;
                        
                    case 2048:
                    case 4:
                        if (this.hasNodeAt(this.mapX - 1, this.mapY)) this.mapX--;
                        break;
                        
                    case 512:
                    case 1:
                        if (this.hasNodeAt(this.mapX, this.mapY - 1)) this.mapY--;
                        break;
                        
                    case 64:
                        // Back keeps mapNodes; confirming the map entry again rebuilds it from the
                        // file.
                        this.state--;
                        break;
                }
            }
            else if (this.page == 3)
            {
                switch (GameCanvas.keyCode)
                {
                    case 32768:
                    case 2:
                        // With two rows, stepping either way from 0 or 1 flips between them.
                        this.cursor--;
                        
                        if (this.cursor < 0) this.cursor = 1;
                    
                        break;

                    case 8192:
                    case 8:
                        
			// Right on row 0 toggles music; on row 1 it raises the volume by 10, capped at 100.
			if (this.cursor == 0)
			{
                            if (this.musicOn) this.musicOn = false;
                            else this.musicOn = true;
			}
                        else
                        {
                            this.musicVolume += 10;
                        
                            if (this.musicVolume > 100) this.musicVolume = 100;
                        }
			break;
                        
                    case 512:
                    case 1:
                        this.cursor++;
	    
                        if (this.cursor > 1) this.cursor = 0;
	    
                        break;
                                    
                    case 2048:
                    case 4:
                        // Left mirrors right: it toggles music on row 0 and lowers the volume by
                        // 10 on row 1, with a floor of 0.
                        if (this.cursor == 0)
			{
                            if (this.musicOn) this.musicOn = false;
                            else this.musicOn = true;
			}
                        else
			{
                            this.musicVolume -= 10;
		
                            if (this.musicVolume < 0) this.musicVolume = 0;
			}
			break;

                    case 32:
                    case 16:
                    case 4096:
                        // Confirm applies the edits: it saves the volume and calls play with -99
                        // when music is on or -1 when it is off, then returns to the list.
                        this.state--;
                    
                        Helper.saveVolume(this.musicVolume);
                    
                        if (this.musicOn) Effects.instance.play((byte)-99, -1);
                        else Effects.instance.play((byte)-1, -1);
                    
                        break;

                    case 64:
                        
                        // Back returns without saving the volume or calling play.
                        this.state--;
                        
                    break;
                }
            }
            else if (this.page == 4)
            {
                switch (GameCanvas.keyCode)
                {
                    case 32768:
                    case 2:
                        this.cursor++;
                    
                        // The save slot cursor wraps within 0..2.
                        if (this.cursor > 2) this.cursor = 0;
                    
                        break;

                    case 512:
                    case 1:
                        this.cursor--;
                    
                        if (this.cursor < 0) this.cursor = 2;
                    
                        break;
                            
                    case 4096:
                    case 16:
                        // Saving runs only when the current map allows it; saveSlot is set before
                        // the SaveScreen is built and save is called.
                        if (!Effects.mapSaveBlocked)
			{
                            SmsSender.saveSlot = this.cursor;
	    
                            SaveScreen saveScreen = new SaveScreen(null, Effects.canvas);
	    
                            saveScreen.save(SmsSender.saveSlot);
	    
                            // The slot label is refreshed after the save: slot 0 keeps its fixed
                            // text, and the others are read again from slotNames.
                            if (SmsSender.saveSlot == 0)
			    {
                                this.lines[0] = "自动存档";
			    }
			    else 
                            {
                                this.lines[SmsSender.saveSlot] = Effects.canvas.slotNames[SmsSender.saveSlot];
                            }
			}
                        else
			{
                            Effects.showMessage("当前地图无法保存");
			}                    
                        break;

                    case 64:
                        this.state--;
                        break;
                }
            }
            else if (this.page == 5)
            {
                switch (GameCanvas.keyCode)
                {
                    case 32768:
                    case 8192:
                    case 2:
                    case 8:
                    
                        // Raises the page and takes the step back if it passes pageCount, so
                        // paging stops at the last page instead of wrapping; with pageCount 2,
                        // cursor 2 stays 2.
                        this.cursor++;
                    
                        if (this.cursor > this.pageCount) this.cursor--;
                    
                        break;
                                
                    case 2048:
                    case 512:
                    case 4:
                    case 1:
                        this.cursor--;
                    
                        // Paging stops at the first page the same way.
                        if (this.cursor < 0) this.cursor++;
                    
                        break;

                    case 64:
                        this.state--;
                        break;
                }
            }
            else if (this.page == 6)
            {
                switch (GameCanvas.keyCode)
                {
                    case 8192:
                    case 8:
                        this.cursor++;
	    
                        if (this.cursor > 1) this.cursor = 0;
	    
                        break;

                    case 2048:
                    case 4:
                        this.cursor--;
	    
                        if (this.cursor < 0) this.cursor = 1;
	    
                        break;

                    case 4096:
                    case 16:
                        // Choice 0 returns to the list; the break leaves the switch so the next
                        // test is skipped.
                        if (this.cursor == 0)
			{
                            this.state--;
	    
                            break;
			}
	    
                        if (this.cursor == 1)
                        {
                            // Choice 1 closes the menu before returning to the title.
                            this.close();
                          
                            Effects.returnToTitle();
                        }                                
			break;
                }

            }
        }
        
        // The screen is refreshed after every key, even one no case handled.
        Effects.canvas.refresh();
    }
    
    private boolean hasNodeAt(int x, int y)
    {
        boolean flag;
        
        // Before the map page has loaded mapNodes there are no nodes, so every move is refused.
        if (this.mapNodes == null) flag = false;
        else
        {
            flag = false;
            
            // Linear scan; the first node whose row equals y and whose column equals x makes the
            // result true.
            for (int c = 0; c < this.mapNodes.length; c++)
            {
                if (this.mapNodes[c][1] != y || this.mapNodes[c][2] != x) continue;
                flag = true;
                break;
            }
        }
        
        return flag;
    }
    
    private boolean isLevelUnlocked(int levelId)
    {
        // A level counts as unlocked when it appears as the first value of any entry in
        // Effects.unlockedLevels.
        for (int i = 0; i < Effects.unlockedLevels.length; i++)
        {
            if (Effects.unlockedLevels[i][0] == levelId)
            {
                return true;
            }
        }
        return false;
    }
}
