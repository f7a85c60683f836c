/*
 * Runs the in-game pause panel: a 168x208 frame centred on the canvas with five tabbed pages (hero
 * status, bag and equipment, sword skills, task list and options), plus an item enhancement
 * overlay and message popups. enter() loads the shared frame images and picks the starting page,
 * paint() draws the frame and then the painter for pageIndex, and update() reads
 * GameCanvas.keyCode once per call. Keys are routed in layers: an open popup takes every key
 * first, then the enhancement overlay, then either the tab strip (cursor == -1) or the handler of
 * the focused page (cursor equal to its page index). When a key changes pageIndex, update() drops
 * the images of the previous page and loads those of the new one, so most page images exist only
 * while that page is current. Fields such as mode, selected, topIndex and entries mean different
 * things on different pages, and the static subState and detailState hold the bag focus and the
 * overlay or option sub-screen state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 {
    /**
     * Game object that owns the hero, skill tables, kill log, sprite list and the top and bottom
     * bar painters used by every page.
     */
    private Effects game;
    /**
     * Key focus. -1 means the tab strip owns the arrow keys and left/right change pages; any other
     * value is the page index whose handler update() calls. It is copied from pageIndex when the
     * player presses confirm or down on the strip.
     */
    private int cursor = -1;
    /**
     * Sub-mode of the focused page. Bag: 0 grid or slots, 1 action popup, 3 shortcut slot popup.
     * Skill page: 1 shows the upgrade tooltip. Save screen: 1 shows the overwrite question. Pages
     * switch it back to 0 on back or after an action.
     */
    private int mode = 0;
    /**
     * Highlighted row, reused per page: status 0/1 for the stat scroll, bag popup row, option main
     * list row, and socket index inside the socket overlay. Several paths reset it to 0 on entry
     * so a stale row from another page is not used as an index.
     */
    private int selected = 0;
    private Image arrowImage = null;
    private Image backgroundImage = null;
    private Image optionImage = null;
    private Image optionSelImage = null;
    private Image optionBgImage = null;
    private Image panelImage = null;
    private Image panelImage2 = null;
    private Image numberImage = null;
    /**
     * Index of the first bag item drawn in the 6-wide, 2-row grid. The scroll code only ever sets
     * it to a multiple of 6, so the grid always starts at a row boundary.
     */
    private int itemOffset = 0;
    /**
     * Top-left corner of the panel, computed in enter() so the 168x208 panel is centred; every
     * page draws relative to originX and originY.
     */
    private int originX = 0;
    private int originY = 0;
    private int panelWidth = 168;
    private int panelHeight = 208;
    private Image levelNumImage = null;
    private Image closeImage = null;
    private Image stateBarImage = null;
    private Animation uiAnim = null;
    /**
     * Eleven stat labels in the hero stat order that paintStatValue, baseStats and currentStats
     * share: index 0 and 1 for the two bar stats, 2 to 5 for the plain numbers and 6 to 10 for
     * percentages.
     */
    private String[] statNames = {"\u751f\u547d", "\u6012\u6c14", "\u7269\u653b", "\u7269\u9632", "\u6280\u653b", "\u6280\u9632", "\u66b4\u51fb", "\u95ea\u907f", "\u51b0\u51bb", "\u5438\u8840", "\u7729\u6655"};
    private Image itemRImage = null;
    private Image itemMImage = null;
    private Image itemNrImage = null;
    private Image itemNgImage = null;
    private Image itemIImage = null;
    private Animation itemAnim = null;
    /**
     * Active bag tab, 0 or 1. The left and right handlers wrap it inside that range and it is
     * passed to hero.getItems to fill itemList.
     */
    private int tabIndex = 0;
    /**
     * ItemSlot entries of the active bag tab. It is rebuilt from hero.getItems after every change
     * that can add, remove or move items, because the grid and the cursor index straight into it.
     */
    private Vector itemList = null;
    /**
     * Focused equipment slot 1 to 4 when subState is 1. paint() places them as a 2x2 block: 1
     * top-left, 4 top-right, 2 bottom-left, 3 bottom-right, which is why the key handlers pair 1
     * with 4 and 2 with 3.
     */
    private int equipSlot = 0;
    /**
     * Index of the highlighted entry in itemList when subState is 2; the key handlers clamp it to
     * 0 and size - 1.
     */
    private int itemCursor = 0;
    /**
     * Bag focus row: 0 the tab labels, 1 the equipment slots, 2 the item grid. It is static and
     * also passed to hero.replaceItem when an enhanced item is swapped in.
     */
    public static int subState = 0;
    /**
     * Item the bag or overlay acts on. It is read from itemList or equipSlots after every bag key,
     * so it follows the cursor, and it is the item that actions, descriptions and enhancement use.
     */
    private ItemSlot selectedItem = null;
    /**
     * Labels of the bag action popup, built when the popup opens; the chosen label is matched by
     * string in mode 1, so a label text must match the one tested there.
     */
    private String[] menuItems = null;
    private Image skillTabImage = null;
    private Image skillNameImage = null;
    private Animation skillAnim = null;
    /**
     * Shared list position: first visible task row, chosen save slot (0 to 2), selected
     * achievement row in TaskTable.rows. Each page resets it when it opens.
     */
    private int topIndex = 0;
    /**
     * Pixel offset for the text that scrolls upward by itself on the skill and task pages; the
     * painters advance it and wrap it back to 0.
     */
    private int scrollOffset = 0;
    /**
     * Current tab 0 to 4: status, bag, skill, task, options. paint() switches on it, and update()
     * compares it with lastPage to swap page images.
     */
    private int pageIndex = 0;
    /**
     * True while the enhancement overlay is open. It makes paint() draw paintEnhance instead of a
     * popup and makes update() send keys to the overlay.
     */
    private boolean detailVisible = false;
    /**
     * Materials for the enhancement overlay, from hero.getCandidates and, for type 2, filtered to
     * the next tier.
     */
    private Vector candidateList = null;
    /**
     * First material shown in the overlay grid; always a multiple of the column count (4 or 5).
     */
    private int listOffset = 0;
    /**
     * Index of the highlighted material in candidateList.
     */
    private int listCursor = 0;
    /**
     * Size of candidateList cached when the list is built; the overlay grid uses it to stop
     * drawing past the end.
     */
    private int listSize = 0;
    /**
     * Static sub-state. In the enhancement overlay: 0 material grid, 1 target view, 2 result. On
     * the options page: 0 main list, 1 an opened sub-screen. Both uses share this one variable.
     */
    static int detailState = 0;
    /**
     * Text rows reused per page: task names, the three save slot labels or the wrapped help lines.
     * It is rebuilt whenever one of those screens opens.
     */
    private String[] entries = null;
    /**
     * Local copies of the music flag and volume (0 to 100 in steps of 10); the volume screen edits
     * them and only its confirm key stores them through Helper.
     */
    private boolean musicOn = false;
    private int volume = 0;
    /**
     * Set by enter() when the panel is opened on the map view; passed through to Animation.draw.
     */
    private boolean mapMode = false;
    /**
     * Vertical offset of the status stat list, moved 3 pixels per paint between 0 and -57 so the
     * three lower rows can slide into the 52-pixel clip.
     */
    private int scrollY = 0;
    /**
     * Item definition of selectedItem, only set for ids below 8; loadEnhanceList reads its tier
     * for type 2.
     */
    private RoleInfo itemDef = null;
    /**
     * Stat values that the bag page compares with currentStats; any index that differs is listed
     * with its difference.
     */
    static int[] baseStats = new int[11];
    /**
     * Hero stats read from hero.getStats while the bag page paints an item with an id below 8.
     */
    private int[] currentStats = new int[11];
    /**
     * Which overlay is open: 0 writes a socket, 1 writes the enchant triple, 2 raises the item
     * level. Layout, key steps and result handling all branch on it.
     */
    private int enhanceType = 0;
    /**
     * Frames left on the type-2 progress bar. update() sets it to 42 on confirm, paintEnhance
     * counts it down and rolls the result when it reaches 0, and keys are ignored while it is
     * above 0.
     */
    private static int enhanceTimer;
    private boolean enhanceSuccess = false;
    /**
     * Type-2 figures: [0] success chance in percent, [1] gold cost, both filled by loadEnhanceList
     * from the item tier.
     */
    private int[] enhanceInfo = new int[2];
    /**
     * Set on the first confirm when the chosen socket or enchant already holds something; the
     * second confirm clears it and writes, back clears it without writing.
     */
    private boolean replaceConfirm = false;
    /**
     * Skill shown on the skill page, 0 to 2; it indexes skillLevels, the name table and the cost
     * tables.
     */
    private int skillIndex = 0;
    private String introText = null;
    /**
     * Six option page rows; menuCount is their count, used for wrapping the cursor.
     */
    private String[] mainMenuItems = {"\u4fdd\u5b58\u8bb0\u5f55", "\u968f\u8eab\u5546\u5e97", "\u4e2a\u4eba\u6210\u5c31", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
    /**
     * Achievement list cursor row inside the three visible rows (0 to 2) and the first visible
     * row; they move together with topIndex.
     */
    private int subCursor = 0;
    private int subScroll = 0;
    private int menuCount = this.mainMenuItems.length;
    private Image valueImage;
    /**
     * Status text per achievement row, filled with one default label when the screen opens and
     * replaced by paintOption for rows already reached.
     */
    private String[] achieveTexts;
    /**
     * Help paging: helpPage is the page shown, helpPageCount is the index of the last page (line
     * count / 7), so the counter prints helpPageCount + 1.
     */
    private int helpPageCount;
    private int helpPage;
    private boolean sellConfirm = false;
    private boolean skillConfirm = false;
    private Image mapBackImage = null;
    private Image mapManImage = null;
    private Image mapTaskImage = null;
    /**
     * Map layout of 12 rows by 14 columns. A non-zero cell holds a 1-based index into mapNames;
     * enter() searches for currentMapIndex + 1 to find the row of the current map.
     */
    private int[][] mapGrid = new int[][]{{0, 0, 25, 24, 23, 0, 0, 0, 0, 38, 0, 0, 0, 0}, {0, 0, 0, 0, 32, 26, 0, 0, 0, 37, 0, 0, 40, 42}, {0, 31, 0, 0, 0, 0, 0, 0, 0, 36, 34, 0, 39, 0}, {0, 30, 29, 0, 0, 0, 0, 0, 0, 35, 33, 0, 0, 0}, {0, 0, 28, 0, 27, 0, 0, 0, 0, 0, 41, 0, 0, 0}, {0, 0, 12, 0, 0, 0, 0, 0, 13, 0, 14, 0, 0, 0}, {0, 0, 16, 0, 11, 0, 0, 0, 0, 0, 15, 0, 0, 0}, {0, 6, 7, 0, 0, 0, 0, 0, 0, 0, 17, 0, 0, 0}, {10, 9, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {18, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 0}, {0, 19, 21, 0, 0, 0, 0, 0, 5, 3, 0, 0, 0, 0}, {0, 20, 22, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0}};
    private String[] mapNames = new String[]{"\u6076\u7075\u6df1\u6d77\u4e00", "\u6076\u7075\u6df1\u6d77\u4e8c", "\u6076\u7075\u6df1\u6d77\u4e09", "\u6076\u7075\u6df1\u6d77\u56db", "\u6076\u7075\u6df1\u6d77\u4e94", "\u7fe0\u7eff\u6797\u5730", "\u6751\u90ca\u6797\u5730", "\u7fe0\u7eff\u5c71\u8c37\u4e00", "\u7fe0\u7eff\u5c71\u8c37\u4e8c", "\u5b7d\u9f99\u8c37", "\u6751\u4e1c\u6797\u5730", "\u7a3b\u82b1\u6751\u540e\u5c71", "\u4e1c\u65b9\u4e4b\u57ce\u897f", "\u4e1c\u65b9\u4e4b\u57ce\u90ca\u5916", "\u4e1c\u65b9\u4e4b\u57ce\u5357", "\u7a3b\u82b1\u6751", "\u6d77\u6ee8\u5c0f\u9547", "\u5b7d\u9f99\u5de2\u7a74\u4e00", "\u5b7d\u9f99\u5de2\u7a74\u4e8c", "\u5b7d\u9f99\u5de2\u7a74\u4e09", "\u5b7d\u9f99\u5de2\u7a74\u56db", "\u5b7d\u9f99\u5de2\u7a74\u4e94", "\u4f0f\u9b3c\u6d1e\u7a74\u4e00", "\u4f0f\u9b3c\u6d1e\u7a74\u4e8c", "\u4f0f\u9b3c\u6d1e\u7a74\u4e09", "\u51a5\u754c", "\u96ea\u843d\u524d\u54e8", "\u96ea\u843d\u6751", "\u8c37\u524d\u5c0f\u5f84", "\u96ea\u4eba\u8c37", "\u51b0\u5c01\u9053", "\u6050\u6016\u96ea\u539f", "\u4e1c\u65b9\u4e4b\u57ce", "\u4e1c\u65b9\u4e4b\u57ce", "\u4e1c\u65b9\u4e4b\u57ce", "\u5e87\u62a4\u6240\u4e00\u5c42", "\u5e87\u62a4\u6240\u4e00\u5c42", "\u5e87\u62a4\u6240\u4e8c\u5c42", "\u68a6\u5883\u4e00\u5c42", "\u68a6\u5883\u4e8c\u5c42", "\u4e1c\u65b9\u4e4b\u57ce\u5916\u57ce", "\u6311\u6218\u5fc3\u9b54"};
    /**
     * Index in mapNames of the current map and the grid row that holds it, both computed by
     * enter() in map mode.
     */
    private int currentMapIndex = 0;
    private int currentMapRow = 0;
    /**
     * Page whose images are loaded. update() compares it with pageIndex after each key and swaps
     * images when they differ; it keeps its value across enter() calls.
     */
    private int lastPage = 0;
    /**
     * Item description lines; each element is a String[] from DrawUtil.wrapText and paintMessage
     * draws only element 0, so callers clear the Vector before adding.
     */
    private Vector messageLines = new Vector();
    /**
     * Popup text queue with the same element type; paintPopup draws only element 0 and the popup's
     * confirm key clears the whole Vector.
     */
    private Vector popupLines = new Vector();
    /**
     * True while a popup is on screen; it makes update() ignore every key except the two that
     * close it.
     */
    private boolean popupShowing;


    public MenuScreen2(Effects game) {
        this.game = game;
    }

    /**
     * Opens the panel. Map mode selects the task page with focus already on it (cursor 3,
     * pageIndex 3) and loads the map images; otherwise the status page is loaded with focus on the
     * tab strip.
     */
    public final void enter(boolean isMapMode) {
        this.optionImage = DrawUtil.loadImage(this.optionImage, "/ui/option.png");
        this.optionSelImage = DrawUtil.loadImage(this.optionSelImage, "/ui/option_b.png");
        this.optionBgImage = DrawUtil.loadImage(this.optionBgImage, "/ui/optionbk.png");
        this.panelImage = DrawUtil.loadImage(this.panelImage, "/ui/optionbk1.png");
        this.panelImage2 = DrawUtil.loadImage(this.panelImage2, "/ui/optionbk2.png");
        this.arrowImage = DrawUtil.loadImage(this.arrowImage, "/ui/uiyn.png");
        this.backgroundImage = DrawUtil.loadImage(this.backgroundImage, "/ui/uibg.png");
        this.numberImage = DrawUtil.loadImage(this.numberImage, "/ui/normalNum.png");
        this.mapMode = isMapMode;
        if (isMapMode) {
            GameCanvas.needsRedraw = true;
            this.mapBackImage = DrawUtil.loadImage(this.mapBackImage, "/ui/mapBack.png");
            this.mapManImage = DrawUtil.loadImage(this.mapManImage, "/ui/mapMan.png");
            this.mapTaskImage = DrawUtil.loadImage(this.mapTaskImage, "/ui/mapTask.png");
            new Animation("/ui/mapSelect.ani");
            
            // The last name in mapNames ending with game.currentMapName wins, because the loop
            // does not stop at the first match.
            for (int i = 0; i < this.mapNames.length; ++i) {
                if (this.mapNames[i].endsWith(this.game.currentMapName)) {
                    this.currentMapIndex = i;
                }
            }
            
            // Finds the row of the cell equal to currentMapIndex + 1; if several cells match, the
            // last row scanned is kept.
            for (int i = 0; i < this.mapGrid.length; ++i) {
                for (int j = 0; j < this.mapGrid[0].length; ++j) {
                    if (this.mapGrid[i][j] == this.currentMapIndex + 1) {
                        this.currentMapRow = i;
                    }
                }
            }
        } else {
            this.loadUi();
        }
        
        GameCanvas.needsRedraw = true;
        if (isMapMode) {
            this.cursor = 3;
        } else {
            this.cursor = -1;
        }
        // Centres the panel: on a 240x320 canvas originX is (240 - 168) / 2 = 36 and originY is
        // (320 - 208) / 2 = 56.
        this.originX = (Effects.canvas.width - this.panelWidth) / 2;
        this.originY = (Effects.canvas.height - this.panelHeight) / 2;
        this.topIndex = 0;
        this.selected = 0;
        
        if (isMapMode) {
            this.pageIndex = 3;
        } else {
            this.pageIndex = 0;
        }
        
        this.mode = 0;
        // The option page works on these copies; only its volume confirm key writes them back
        // through Helper.saveVolume.
        this.musicOn = Effects.enabled;
        this.volume = Helper.volume;
    }

    /**
     * Loads the status page images and resets its stat scroll; update() calls it again whenever
     * the status page becomes current.
     */
    private void loadUi() {
        GameCanvas.needsRedraw = true;
        this.uiAnim = new Animation("/ui/UIman.ani");
        this.levelNumImage = DrawUtil.loadImage(this.levelNumImage, "/ui/stateLevNum.png");
        this.closeImage = DrawUtil.loadImage(this.closeImage, "/ui/stateX.png");
        this.stateBarImage = DrawUtil.loadImage(this.stateBarImage, "/ui/statebm.png");
        this.mode = 0;
        this.scrollY = 0;
        this.selected = 0;
    }

    /**
     * Draws the status page: hero animation, HP, MP and experience bars with text, gold, and a
     * clipped two-part stat list that slides when selected changes. It reads the hero every frame,
     * so the figures follow changes made on other pages.
     */
    private void paintStatus(Graphics g) {
        if (!GameCanvas.needsRedraw) {
            GameCanvas.needsRedraw = true;
        }

        Effects.drawCursor(g, this.originX + 38, this.originY + 108, 10);
        Animation.draw(this.uiAnim, g, this.originX + 39, this.originY + 108, 0, Effects.frame / 2 % Animation.frameCount(this.uiAnim, 0), this.mapMode);

        g.drawImage(this.closeImage, this.originX + 58, this.originY + 68, 0);

        // Bar fill is 58 pixels at full. For example hp 30 of maxHp 120 gives 58 * 30 / 120 = 14
        // pixels; multiplying before dividing keeps the integer result from falling to 0.
        int hpWidth = 58 * this.game.hero.hp / this.game.hero.maxHp;
        int mpWidth = 58 * this.game.hero.mp / this.game.hero.maxMp;
        int expWidth = 58 * this.game.hero.exp / this.game.hero.maxExp;

        String hpText = "" + this.game.hero.hp + "/" + this.game.hero.maxHp;
        String mpText = "" + this.game.hero.mp + "/" + this.game.hero.maxMp;
        // Experience is shown as a whole percent, e.g. exp 45 of maxExp 200 prints 45 * 100 / 200
        // = 22%.
        String expText = "" + this.game.hero.exp * 100 / this.game.hero.maxExp + "%";

        for (int i = 0; i < 3; ++i) {
            DrawUtil.drawPart(g, this.stateBarImage, this.originX + 88, this.originY + 72 + i * 14, 0, 21, 60, 8);

            if (i == 0) {
                // Centres the text in the 60-pixel bar: each glyph is 7 pixels wide, so "30/120"
                // (6 glyphs) starts at originX + 87 + (60 - 42) / 2 = originX + 96.
                this.paintDigits(g, this.originX + 87 + (60 - hpText.length() * 7) / 2, this.originY + 72 - 7, hpText, 0, 0, 0, Effects.canvas.width, Effects.canvas.height);
                DrawUtil.drawPart(g, this.stateBarImage, this.originX + 89, this.originY + 73, 0, 0, hpWidth, 6);
            }
            
            if (i == 1) {
                this.paintDigits(g, this.originX + 87 + (60 - mpText.length() * 7) / 2, this.originY + 72 + 14 - 7, mpText, 0, 0, 0, Effects.canvas.width, Effects.canvas.height);
                DrawUtil.drawPart(g, this.stateBarImage, this.originX + 89, this.originY + 73 + 14, 0, 7, mpWidth, 6);
            }

            if (i != 2) continue;
            
            this.paintDigits(g, this.originX + 87 + (60 - expText.length() * 7) / 2, this.originY + 72 + 28 - 7, expText, 0, 0, 0, Effects.canvas.width, Effects.canvas.height);
            DrawUtil.drawPart(g, this.stateBarImage, this.originX + 89, this.originY + 73 + 28, 0, 14, expWidth, 6);
        }

        DrawUtil.drawRegion(g, this.levelNumImage, 70, 0, 14, 10, 0, this.originX + 24, this.originY + 104, 0);
        this.paintDigits(g, this.originX + 38, this.originY + 104, Effects.gold + "", 2, 0, 0, Effects.canvas.width, Effects.canvas.height);

        DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 22, 0, this.originX + 20, this.originY + 117, 0);
        DrawUtil.drawRegion(g, this.panelImage, 0, 24, 23, 23, 0, this.originX + 20, this.originY + 179 - 23, 0);
        DrawUtil.drawRegion(g, this.panelImage, 49, 0, 24, 22, 0, this.originX + 148 - 24, this.originY + 117, 0);
        DrawUtil.drawRegion(g, this.panelImage, 49, 24, 24, 23, 0, this.originX + 148 - 24, this.originY + 179 - 23, 0);
        DrawUtil.drawRegion(g, this.panelImage, 0, 2, 23, 20, 0, this.originX + 20, this.originY + 117 + 22, 0);
        DrawUtil.drawRegion(g, this.panelImage, 74, 0, 23, 22, 0, this.originX + 148 - 23, this.originY + 117 + 22, 0);

        for (int i = 0; i < 4; ++i) {
            DrawUtil.drawRegion(g, this.panelImage, 2, 0, 21, 22, 0, this.originX + 43 + i * 21, this.originY + 117, 0);
            DrawUtil.drawRegion(g, this.panelImage, 25, 24, 22, 23, 0, this.originX + 43 + i * 22, this.originY + 179 - 23, 0);
        }

        g.setColor(8891081);
        g.fillRect(this.originX + 40, this.originY + 137, 90, 35);

        // Slides the list 3 pixels per frame toward 0 when selected is 0 and toward -57 otherwise;
        // 57 is three rows of 19 pixels, so the lower block fully replaces the upper one.
        if (this.selected == 0) {
            if (this.scrollY < 0) {
                this.scrollY += 3;
            }
        } else if (this.scrollY > -57) {
            this.scrollY -= 3;
        }

        // Clip to the 122x52 list window so rows scrolled above or below it are cut off.
        g.setClip(this.originX + 24, this.originY + 120, 122, 52);

        // Two columns by three rows of stats 2 to 7: column i and row j show index 2 + 2j + i, so
        // row 0 holds 2 and 3, row 1 holds 4 and 5, row 2 holds 6 and 7.
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 3; ++j) {
                DrawUtil.drawShadowText(g, this.statNames[i + 2 + (j << 1)], this.originX + 25 + i * 62, this.originY + 121 + j * 19 + this.scrollY, 16777215, 3741961, true);
                g.drawImage(this.panelImage2, this.originX + 51 + i * 62, this.originY + 120 + j * 19 + this.scrollY, 0);

                // Values are only drawn when their top edge is at or below the clip top, so
                // half-hidden numbers above the window are skipped.
                if (this.originY + 123 + j * 19 + this.scrollY >= this.originY + 120) {
                    this.paintStatValue(g, 2 + (j << 1) + i, this.originX + 52 + i * 62, this.originY + 123 + j * 19 + this.scrollY, 0, this.originX + 24, this.originY + 120, 122, 52);
                }
            }
        }

        g.setClip(this.originX + 24, this.originY + 120, 122, 52);

        // Stats 8 to 10 sit one per row in rows 3 to 5, reachable only after the list slides up.
        for (int i = 0; i < 3; ++i) {
            DrawUtil.drawShadowText(g, this.statNames[i + 8], this.originX + 25, this.originY + 121 + (i + 3) * 19 + this.scrollY, 16777215, 3741961, true);
            g.drawImage(this.panelImage2, this.originX + 51, this.originY + 120 + (i + 3) * 19 + this.scrollY, 0);

            // Here the test is the bottom edge: a 7-pixel value is drawn only if it ends inside
            // the window.
            if (this.originY + 123 + (i + 3) * 19 + this.scrollY + 7 <= this.originY + 120 + 52) {
                this.paintStatValue(g, i + 8, this.originX + 52, this.originY + 123 + (i + 3) * 19 + this.scrollY, 0, this.originX + 24, this.originY + 120, 122, 52);
            }
        }

        // Restores the full-canvas clip so later drawing in paint() is not cut to the list window.
        g.setClip(0, 0, Effects.canvas.width, Effects.canvas.height);

        int cursorY = this.originY + 182;
        // The arrow moves down one pixel on half of the frames while the page has focus, giving a
        // bob; on the tab strip it stays still.
        if (this.cursor != -1 && Effects.frame % 4 >= 2) {
            ++cursorY;
        }

        // selected picks which of two variants of the same arrow region is drawn, so the arrow
        // shows which half of the list the next key moves to.
        if (this.selected == 0) {
            DrawUtil.drawRegion(g, this.arrowImage, 26, 0, 13, 13, 7, this.originX + 77, cursorY, 0);
        } else {
            DrawUtil.drawRegion(g, this.arrowImage, 26, 0, 13, 13, 4, this.originX + 77, cursorY, 0);
        }
    }

    /**
     * Maps a stat index to the hero field it shows; indices 6 to 10 get a "%" suffix. The clip
     * size passed on is the fixed 122x52 window of paintStatus.
     */
    private void paintStatValue(Graphics g, int statIdx, int x, int y, int unused, int clipX, int clipY, int clipW, int clipH) {
        switch (statIdx) {
            case 0: {
                this.paintDigits(g, x, y, this.game.hero.maxHp + "", 0, clipX, clipY, 122, 52);
                break;
            }
            case 1: {
                this.paintDigits(g, x, y, this.game.hero.maxMp + "", 0, clipX, clipY, 122, 52);
                break;
            }
            case 2: {
                this.paintDigits(g, x, y, this.game.hero.attack + "", 0, clipX, clipY, 122, 52);
                break;
            }
            case 3: {
                this.paintDigits(g, x, y, this.game.hero.defense + "", 0, clipX, clipY, 122, 52);
                break;
            }
            case 4: {
                this.paintDigits(g, x, y, this.game.hero.skillAttack + "", 0, clipX, clipY, 122, 52);
                break;
            }
            case 5: {
                this.paintDigits(g, x, y, this.game.hero.skillDefense + "", 0, clipX, clipY, 122, 52);
                break;
            }
            case 6: {
                this.paintDigits(g, x, y, this.game.hero.critRate + "%", 0, clipX, clipY, 122, 52);
                break;
            }
            case 7: {
                this.paintDigits(g, x, y, this.game.hero.dodgeRate + "%", 0, clipX, clipY, 122, 52);
                break;
            }
            case 8: {
                this.paintDigits(g, x, y, this.game.hero.freezeRate + "%", 0, clipX, clipY, 122, 52);
                break;
            }
            case 9: {
                this.paintDigits(g, x, y, this.game.hero.lifeSteal + "%", 0, clipX, clipY, 122, 52);
                break;
            }
            case 10: {
                this.paintDigits(g, x, y, this.game.hero.stun + "%", 0, clipX, clipY, 122, 52);
                break;
            }
        }
    }

    /**
     * Draws a string as 7-pixel glyph cells from a digit strip: a digit picks frame d, "/" frame
     * 10, "%" frame 11 for types 0, 3 and 4. The type selects the image: 0 numberImage with
     * clipping, 2 levelNumImage, 3 itemNrImage, 4 itemNgImage, 5 itemMImage; 3 and 4 are the minus
     * and plus styles.
     */
    private void paintDigits(Graphics g, int x, int y, String val, int type, int clipX, int clipY, int clipW, int clipH) {
        // Types 3 and 4 prefix the sign here, so callers pass the bare difference, e.g. "12" with
        // type 4 is drawn as "+12" using frames 10, 1, 2.
        if (type == 3) {
            val = "-" + val;
        }
        if (type == 4) {
            val = "+" + val;
        }

        int len = val.length();
        int d = 0;

        for (int i = 0; i < len; ++i) {
            // Glyph selection per character. A "+" in a string that is not type 4 stops drawing
            // the rest; "-" without type 3 and "%" in types 1, 2 and 5 keep the previous d. Any
            // other non-digit reaches Integer.parseInt, which throws NumberFormatException.
            if (val.substring(i, i + 1).equals("/")) {
                d = 10;
            } else if (val.substring(i, i + 1).equals("+")) {
                if (type != 4) {
                    return;
                }
                d = 10;
            } else if (val.substring(i, i + 1).equals("-")) {
                if (type == 3) {
                    d = 10;
                }
            } else if (val.substring(i, i + 1).equals("%")) {
                if (type == 0 || type == 3 || type == 4) {
                    d = 11;
                }
            } else {
                d = Integer.parseInt(val.substring(i, i + 1));
            }

            switch (type) {
                case 0: {
                    DrawUtil.drawDigitClip(g, this.numberImage, x + i * 7, y, 7, 7, d, clipX, clipY, clipW, clipH);
                    break;
                }
                case 1: {
                    // Type 1 draws only cells whose d is 10 and skips all other glyphs.
                    if (d != 10) break;
                    DrawUtil.drawRegion(g, this.numberImage, d * 7, 0, 7, 7, 0, x + i * 7, y, 0);
                    DrawUtil.drawImagePart(g, this.levelNumImage, x + i * 7, y, 7, 10, d);
                    break;
                }
                case 3: {
                    DrawUtil.drawImagePart(g, this.itemNrImage, x + i * 7, y, 7, 7, d);
                    break;
                }
                case 4: {
                    DrawUtil.drawImagePart(g, this.itemNgImage, x + i * 7, y, 7, 7, d);
                    break;
                }
                case 2: {
                    DrawUtil.drawImagePart(g, this.levelNumImage, x + i * 7, y, 7, 10, d);
                    break;
                }
                case 5: {
                    DrawUtil.drawImagePart(g, this.itemMImage, x + i * 7, y, 7, 7, d);
                    break;
                }
            }
        }
    }

    /**
     * Handles keys while the bag page has focus. mode 0 moves among the tab labels, equipment
     * slots and item grid (subState 0, 1, 2) or opens the action popup; modes 1 and 3 move and
     * confirm popup rows. After the switch, selectedItem and its description are refreshed from
     * the new position.
     */
    private void handleBagKey() {
        switch (GameCanvas.keyCode) {
            case 1:
            case 512: {
                // Up from the tab row goes to the equipment slots; from a lower slot to the one
                // above it; in the grid one row of 6 up, and above the first row back to the tab
                // row.
                if (this.mode == 0) {
                    if (subState == 0) {
                        subState = 1;
                        break;
                    }
                    if (subState == 1) {
                        // Slots 2 and 3 are the bottom pair, so up moves 2 to 1 and 3 to 4; a top
                        // slot stays.
                        if (equipSlot == 2) {
                            equipSlot = 1;
                        }
                        if (equipSlot != 3) break;
                        equipSlot = 4;
                        break;
                    }
                    if (subState != 2) break;
                    // One row is 6 items. If the cursor leaves the top of the visible rows,
                    // itemOffset snaps to its row: cursor 13 with offset 12 moves to 7 and offset
                    // becomes 7 / 6 * 6 = 6.
                    itemCursor -= 6;
                    if (itemCursor < 0) {
                        itemCursor = 0;
                        subState = 0;
                        this.game.hero.reset();
                    }
                    if (itemCursor - itemOffset >= 0) break;
                    itemOffset = itemCursor / 6 * 6;
                    break;
                }
                // In the popups, up moves the highlight and wraps from the first row to the last.
                if (this.mode != 1 && this.mode != 3) break;
                --this.selected;
                if (this.selected >= 0) break;
                this.selected = this.menuItems.length - 1;
                break;
            }
            case 2:
            case 32768: {
                if (this.mode == 0) {
                    // Down from the tab row enters the grid only when the tab has items, so
                    // subState 2 never starts on an empty list.
                    if (subState == 0) {
                        if (itemList.size() == 0) break;
                        subState = 2;
                        break;
                    }
                    if (subState == 1) {
                        // Down moves a top slot to the slot under it (1 to 2, 4 to 3); from a
                        // bottom slot it goes to the tab row.
                        if (equipSlot == 1) {
                            equipSlot = 2;
                            break;
                        }
                        if (equipSlot == 4) {
                            equipSlot = 3;
                            break;
                        }
                        subState = 0;
                        break;
                    }
                    if (subState != 2) break;
                    // Down one row, clamped to the last item. The grid shows 12 items, so the
                    // cursor may be at most 11 past itemOffset; cursor 12 with offset 0 gives ((12
                    // - 11) / 6 + 1) * 6 = 6, showing items 6 to 17.
                    itemCursor += 6;
                    if (itemCursor >= itemList.size()) {
                        itemCursor = itemList.size() - 1;
                    }
                    if (itemCursor - itemOffset <= 11) break;
                    itemOffset = ((itemCursor - 11) / 6 + 1) * 6;
                    break;
                }
                if (this.mode != 1 && this.mode != 3) break;
                ++this.selected;
                if (this.selected < this.menuItems.length) break;
                this.selected = 0;
                break;
            }
            case 4:
            case 2048: {
                if (this.mode == 0) {
                    if (subState == 0) {
                        // Left on the tab row switches tab, wrapping 0 to 1, resets the item
                        // cursor and reloads itemList for the new tab.
                        --this.tabIndex;
                        if (this.tabIndex < 0) {
                            this.tabIndex = 1;
                        }
                        itemCursor = 0;
                        int tab = this.tabIndex;
                        if (tab == 2) {
                            tab = 3;
                        } else if (tab == 3) {
                            tab = 2;
                        }
                        itemList = this.game.hero.getItems(tab);
                        break;
                    }
                    if (subState == 1) {
                        // Left on the top row moves 4 to 1; on the bottom row it moves 3 to 2 with
                        // the decrement.
                        if (equipSlot == 4) {
                            equipSlot = 1;
                        }
                        if (equipSlot != 3) break;
                        --equipSlot;
                        break;
                    }
                    if (subState != 2) break;
                    // Left steps one item; stepping left of item 0 leaves the grid for the tab
                    // row, like up from the top row.
                    itemCursor--;
                    if (itemCursor < 0) {
                        itemCursor = 0;
                        subState = 0;
                        this.game.hero.reset();
                    }
                    if (itemCursor - itemOffset >= 0) break;
                    itemOffset = itemCursor / 6 * 6;
                    break;
                }
                break;
            }
            case 8:
            case 8192: {
                if (this.mode == 0) {
                    if (subState == 0) {
                        // Right toggles the tab the other way, wrapping 1 back to 0.
                        this.tabIndex++;
                        if (this.tabIndex > 1) {
                            this.tabIndex = 0;
                        }
                        itemCursor = 0;
                        int tab = this.tabIndex;
                        if (tab == 2) {
                            tab = 3;
                        } else if (tab == 3) {
                            tab = 2;
                        }
                        this.itemList = this.game.hero.getItems(tab);
                        break;
                    }
                    if (subState == 1) {
                        // Right moves 1 to 4 on the top row; on the bottom row 2 becomes 3 with
                        // the increment.
                        if (equipSlot == 1) {
                            equipSlot = 4;
                        }
                        if (equipSlot != 2) break;
                        ++equipSlot;
                        break;
                    }
                    if (subState != 2) break;
                    // Right steps one item, clamped to the last item, with the same two-row scroll
                    // rule as the down key.
                    itemCursor++;
                    if (itemCursor >= itemList.size()) {
                        itemCursor = itemList.size() - 1;
                    }
                    if (itemCursor - itemOffset <= 11) break;
                    itemOffset = ((itemCursor - 11) / 6 + 1) * 6;
                    break;
                }
                break;
            }
            case 16:
            case 32:
            case 4096: {
                // A pending sell question takes the confirm key before any mode: the item is sold,
                // the cursor and offset step back over the removed entry and the list is reloaded.
                if (this.sellConfirm) {
                    this.sellConfirm = false;
                    this.game.hero.sell(this.selectedItem);
                    // Selling refunds 20% of the item's worth; worth 500 gives 100 gold. The
                    // item looked up is the one just passed to sell, so selectedItem must not be
                    // cleared before this line.
                    Effects.gold += ItemInfo2.getItem(this.selectedItem).worth * 20 / 100;
                    // The entry at the cursor is gone, so the cursor moves back one; if that takes
                    // it above the first visible row, offset drops a whole row of 6.
                    if (this.itemCursor > 0) {
                        --this.itemCursor;
                    }
                    if (this.itemOffset > this.itemCursor) {
                        this.itemOffset -= 6;
                    }
                    int tab = this.tabIndex;
                    if (tab == 2) {
                        tab = 3;
                    } else if (tab == 3) {
                        tab = 2;
                    }
                    this.itemList = this.game.hero.getItems(tab);
                    break;
                }
                if (this.mode == 0) {
                    // Confirm on the tab row only refreshes; returning here skips the selection
                    // sync at the end of the method.
                    this.game.pendingItem = null;
                    
                    if (subState == 0) {
                        Effects.canvas.refresh();
                        return;
                    }
                    
                    // Builds the action list from the item type. Type 0 gets equip and sell, plus
                    // the socket entry when sockets is not null, and id 0 also gets the enchant
                    // and level-up entries. Type 1 gets use and sell; any other type only sell.
                    if (subState == 2) {
                        if (ItemInfo2.items[this.selectedItem.id].type == 0) {
                            if (this.selectedItem.sockets != null) {
                                if (this.selectedItem.id == 0) {
                                    this.menuItems = new String[5];
                                    this.menuItems[0] = "\u88c5\u5907";
                                    this.menuItems[1] = "\u9644\u5492";
                                    this.menuItems[2] = "\u9576\u5d4c";
                                    this.menuItems[3] = "\u5f3a\u5316";
                                    this.menuItems[4] = "\u5356\u51fa";
                                } else {
                                    this.menuItems = new String[3];
                                    this.menuItems[0] = "\u88c5\u5907";
                                    this.menuItems[1] = "\u9576\u5d4c";
                                    this.menuItems[2] = "\u5356\u51fa";
                                }
                            } else if (this.selectedItem.id == 0) {
                                this.menuItems = new String[4];
                                this.menuItems[0] = "\u88c5\u5907";
                                this.menuItems[1] = "\u9644\u5492";
                                this.menuItems[2] = "\u5f3a\u5316";
                                this.menuItems[3] = "\u5356\u51fa";
                            } else {
                                this.menuItems = new String[2];
                                this.menuItems[0] = "\u88c5\u5907";
                                this.menuItems[1] = "\u5356\u51fa";
                            }
                        } else if (ItemInfo2.items[this.selectedItem.id].type == 1) {
                            this.menuItems = new String[2];
                            this.menuItems[0] = "\u4f7f\u7528";
                            this.menuItems[1] = "\u5356\u51fa";
                        } else {
                            this.menuItems = new String[1];
                            this.menuItems[0] = "\u5356\u51fa";
                        }
                    }
                    
                    // A worn item offers only the single label that mode 1 maps to hero.unequip.
                    if (subState == 1 && this.selectedItem != null) {
                        this.menuItems = new String[1];
                        this.menuItems[0] = "\u5378\u4e0b";
                    }
                    
                    // Confirm in the grid, or on a worn item, opens the action popup (mode 1).
                    // Confirm on an empty equipment slot leaves the mode unchanged.
                    if (subState != 1 || this.selectedItem != null) {
                        ++this.mode;
                        this.selected = 0;
                    }
                    break;
                }
                
                // Runs the popup row's action by matching its label, then returns to mode 0. The
                // shortcut action sets mode 4 first, so the decrement below leaves mode 3, the
                // slot popup.
                if (this.mode == 1) {
                    this.game.pendingItem = null;
                    String action = this.menuItems[this.selected];
                    
                    if (action.equals("\u7269\u54c1\u6574\u7406")) {
                        this.game.hero.sortItems();
                        this.itemCursor = 0;
                        this.itemOffset = 0;
                        this.itemList = this.game.hero.getItems(this.tabIndex);
                    } else if (action.equals("\u88c5\u5907")) {
                        // Equip removes the item from the bag list when it succeeds, so the cursor
                        // steps back, or leaves the grid when it was on item 0, before the list is
                        // reloaded.
                        if (this.game.hero.equip(this.selectedItem)) {
                            if (this.itemCursor > 0) {
                                --this.itemCursor;
                            } else {
                                subState = 0;
                            }
                            if (this.itemOffset > this.itemCursor) {
                                this.itemOffset -= 6;
                            }
                            this.selectedItem = null;
                            this.itemList = this.game.hero.getItems(this.tabIndex);
                        }
                    } else if (action.equals("\u7269\u54c1\u8be6\u60c5")) {
                        this.addPopup(ItemInfo2.describe(this.selectedItem));
                    } else if (action.equals("\u5356\u51fa")) {
                        // Items of type 2 cannot be sold and only get a message; other types raise
                        // the sell question handled at the top of this key.
                        if (ItemInfo2.items[this.selectedItem.id].type == 2) {
                            this.game.showMessage("\u4efb\u52a1\u7269\u54c1\u4e0d\u80fd\u5356\u51fa");
                        } else {
                            this.sellConfirm = true;
                        }
                    } else if (action.equals("\u5feb\u6377\u952e")) {
                        this.menuItems = null;
                        this.menuItems = new String[4];
                        this.menuItems[0] = "1\u952e";
                        this.menuItems[1] = "3\u952e";
                        this.menuItems[2] = "7\u952e";
                        this.menuItems[3] = "9\u952e";
                        this.mode = 4;
                    } else if (action.equals("\u4f7f\u7528")) {
                        // Using the last unit removes the entry, so the cursor is stepped back
                        // before hero.use, while selectedItem still refers to it.
                        if (this.selectedItem.amount == 1) {
                            if (this.itemCursor > 0) {
                                --this.itemCursor;
                            }
                            if (this.itemOffset > this.itemCursor) {
                                this.itemOffset -= 6;
                            }
                        }
                        this.game.hero.use(this.selectedItem, false);
                        this.itemList = this.game.hero.getItems(this.tabIndex);
                    } else if (action.equals("\u5378\u4e0b")) {
                        this.game.hero.unequip(this.selectedItem);
                        this.selectedItem = null;
                        this.itemList = this.game.hero.getItems(this.tabIndex);
                    } else if (action.equals("\u9576\u5d4c")) {
                        this.loadEnhanceList(0);
                    } else if (action.equals("\u9644\u5492")) {
                        this.loadEnhanceList(1);
                    } else if (action.equals("\u5f3a\u5316")) {
                        this.loadEnhanceList(2);
                    }
                    
                    --this.mode;
                    this.selected = 0;
                    break;
                }
                
                // Writes the item into a shortcut slot: rows 0 to 3 when hero.slotsFull is true,
                // rows 4 to 7 otherwise. The slot stores id, level and a flag of 1.
                if (this.mode == 3) {
                    int offset = 0;
                    if (!this.game.hero.slotsFull) {
                        offset = 4;
                    }
                    this.game.hero.skillSlots[this.selected + offset][0] = this.selectedItem.id;
                    this.game.hero.skillSlots[this.selected + offset][1] = this.selectedItem.level;
                    this.game.hero.skillSlots[this.selected + offset][2] = 1;
                    this.mode = 0;
                    break;
                }
                break;
            }
            case 64: {
                // Back cancels a sell question first. In mode 0 it returns focus to the tab strip
                // and resets the bag to the equipment row, tab 0 and item 0; in a popup it only
                // closes the popup.
                if (this.sellConfirm) {
                    this.sellConfirm = false;
                } else if (this.mode == 0) {
                    this.selectedItem = null;
                    this.cursor = -1;
                    this.itemCursor = 0;
                    subState = 0;
                    this.tabIndex = 0;
                    this.itemOffset = 0;
                    subState = 1;
                } else {
                    this.mode = 0;
                }
                this.game.hero.reset();
                this.selected = 0;
                break;
            }
        }
        
        // Syncs selectedItem with the new position: from itemList at the cursor in the grid, or
        // from equipSlots on the slot row. An emptied list sends focus back to the tab row, so
        // elementAt is not called on it.
        if (subState == 2) {
            if (this.itemList.size() == 0) {
                this.itemCursor = 0;
                subState = 0;
            } else {
                this.selectedItem = (ItemSlot)this.itemList.elementAt(this.itemCursor);
                // The grid description is rebuilt only while no overlay is open, so the overlay's
                // own panel is not covered by a stale tooltip.
                if (!this.detailVisible) {
                    this.messageLines.removeAllElements();
                    this.addMessage(ItemInfo2.describe(this.selectedItem), 81);
                }
                
                this.itemDef = null;
                // Only ids below 8 have an item definition read here; ids below 5 are also passed
                // to hero.markSelected, which feeds the stat comparison on the bag page.
                if (this.selectedItem != null && this.selectedItem.id < 8) {
                    this.itemDef = ItemInfo2.getItem(this.selectedItem);
                }
                
                if (this.itemDef != null && this.selectedItem != null && this.selectedItem.id < 5) {
                    this.game.hero.markSelected(this.selectedItem);
                }
            }
        } else if (subState == 1) {
            this.selectedItem = this.game.hero.equipSlots[this.equipSlot];
            if (this.selectedItem != null) {
                this.messageLines.removeAllElements();
                this.addMessage(ItemInfo2.describe(this.selectedItem), 81);
            }
        } else {
            this.messageLines.removeAllElements();
        }
        
        // No item, or focus back on the tab strip, clears the tooltip so paint() draws nothing
        // stale.
        if (this.selectedItem == null || this.cursor == -1) {
            this.messageLines.removeAllElements();
        }
    }

    /**
     * Opens the enhancement overlay for selectedItem with type 0, 1 or 2, reading materials with
     * hero.getCandidates(3, type + 7). For type 2 it keeps only materials one tier above itemDef
     * and sets the chance and cost; an empty list closes the overlay again and shows a popup.
     */
    private void loadEnhanceList(int type) {
        this.enhanceType = type;
        this.candidateList = null;
        this.detailVisible = true;
        
        this.candidateList = this.game.hero.getCandidates(3, type + 7);
        Vector filtered = new Vector();
        
        if (type == 2) { // Refine
            // Type 2 needs a material of exactly the next tier: an item of tier 1 accepts only
            // tier 2 materials.
            for (int i = 0; i < this.candidateList.size(); ++i) {
                ItemSlot item = (ItemSlot) this.candidateList.elementAt(i);
                RoleInfo roleItem = ItemInfo2.getItem(item);
                if (roleItem.tier == this.itemDef.tier + 1) {
                    filtered.addElement(item);
                }
            }
            this.candidateList = filtered;

            // Chance and cost by the current tier: tier 0 is 80% for 500 gold, tier 1 50% for
            // 1000, tier 2 30% for 1500, tier 3 10% for 1950. Other tiers leave the previous
            // values.
            switch (this.itemDef.tier) {
                case 0: {
                    this.enhanceInfo[0] = 80;
                    this.enhanceInfo[1] = 500;
                    break;
                }
                case 1: {
                    this.enhanceInfo[0] = 50;
                    this.enhanceInfo[1] = 1000;
                    break;
                }
                case 2: {
                    this.enhanceInfo[0] = 30;
                    this.enhanceInfo[1] = 1500;
                    break;
                }
                case 3: {
                    this.enhanceInfo[0] = 10;
                    this.enhanceInfo[1] = 1950;
                    break;
                }
            }
            
            // The SmsSender flag adds 20 points, so tier 1 becomes 70%.
            if (SmsSender.weaponRewardClaimed) {
                this.enhanceInfo[0] = this.enhanceInfo[0] + 20;
            }
        }
        
        this.listSize = this.candidateList.size();
        this.listOffset = 0;
        this.listCursor = 0;
        // The overlay always opens in the target view (state 1); the material grid is reached with
        // a further confirm.
        detailState = 1;
        
        if (this.listSize == 0) {
            this.clearEnhance();
            String msg = "\u65e0\u9576\u5d4c\u6750\u6599"; // No gems
            if (type == 1) msg = "\u65e0\u9644\u5492\u6750\u6599"; // No charms
            if (type == 2) {
                // For type 2, an empty list on a tier 4 item gets its own message.
                if (this.itemDef.tier == 4) {
                    msg = "\u5df2\u5230\u6700\u9ad8\u54c1\u7ea7"; // Max level
                } else {
                    msg = "\u65e0\u5f3a\u5316\u5b9d\u77f3"; // No enhance stones
                }
            }
            this.addPopup(msg);
        }
    }

    /**
     * Closes the overlay; detailState returns to 0, which the option page also reads as its main
     * list.
     */
    private void clearEnhance() {
        this.detailVisible = false;
        this.candidateList = null;
        detailState = 0;
    }

    /**
     * Draws the overlay for detailState: 1 the target view (sockets, enchant or level-up preview
     * and timer), 0 the material grid with the highlighted material's figures, 2 the result. It
     * ends with the replace question when replaceConfirm is set.
     */
    private void paintEnhance(Graphics g) {
        if (detailState == 1) {
            // Panel confirmation state
            if (this.enhanceType == 2) {
                DrawUtil.fillPanel(g, (Effects.canvas.width - 118) / 2, this.originY + 96 + 45 - 91, 118, 91, -1442840576);
                // Type 2 names the current and the next level from children[level] and
                // children[level + 1], so it needs one more level defined above the current one.
                String text = new StringBuffer().append(ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level].name).append("~->").append(ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level + 1].name).toString();
                DrawUtil.drawText(g, text, (Effects.canvas.width - TextRenderer.width(text)) / 2, this.originY + 96 + 45 - 90 + 5);
                DrawUtil.drawRegion(g, this.arrowImage, 0, 0, 16, 16, 0, (Effects.canvas.width - 118) / 2 + 1, this.originY + 96 + 45 - 25, 0);
                DrawUtil.drawRegion(g, this.arrowImage, 16, 0, 16, 16, 0, (Effects.canvas.width - 118) / 2 + 118 - 19, this.originY + 96 + 45 - 25, 0);
            } else {
                DrawUtil.fillPanel(g, (Effects.canvas.width - 82) / 2, this.originY + 96 + 45 - 90, 82, 90, -1442840576);
                DrawUtil.drawText(g, ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level].name, (Effects.canvas.width - TextRenderer.width(ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level].name)) / 2, this.originY + 96 + 45 - 90 + 5);
                DrawUtil.drawRegion(g, this.arrowImage, 0, 0, 16, 16, 0, (Effects.canvas.width - 82) / 2 + 1, this.originY + 96 + 45 - 25, 0);
                DrawUtil.drawRegion(g, this.arrowImage, 16, 0, 16, 16, 0, (Effects.canvas.width - 82) / 2 + 82 - 19, this.originY + 96 + 45 - 25, 0);
            }
            
            if (this.enhanceType == 0) {
                // One 21-pixel box per socket, centred as a row; filled sockets draw their gem
                // from the stored id and level.
                for (int i = 0; i < this.selectedItem.sockets.length; i++) {
                    g.drawImage(this.itemIImage, (Effects.canvas.width - this.selectedItem.sockets.length * 21) / 2 + i * 21, this.originY + 96 + 45 - 90 + 5 + 14, 0);
                    if (this.selectedItem.sockets[i][0] != 0) {
                        ItemInfo2.draw(ItemInfo2.newSlot(this.selectedItem.sockets[i][0], this.selectedItem.sockets[i][1]), g, (Effects.canvas.width - this.selectedItem.sockets.length * 21) / 2 + i * 21 + 1, this.originY + 96 + 45 - 90 + 5 + 15, true);
                    }
                }
                StringBuffer sb = new StringBuffer("~");
                // Lists the bonuses of the socket at selected, one entry for each of the 12
                // attribute indexes with a non-zero value; an empty socket shows a single fixed
                // label.
                if (this.selectedItem.sockets[this.selected][0] != 0) {
                    for (int i = 0; i < 12; i++) {
                        int val = ItemInfo2.getAttr(ItemInfo2.newSlot(this.selectedItem.sockets[this.selected][0], this.selectedItem.sockets[this.selected][1]), i);
                        if (val != 0) {
                            sb.append(new StringBuffer().append("~+").append(val).toString());
                            switch (i) {
                                case 0: sb.append("\u751f\u547d"); break;
                                case 1: sb.append("\u6012\u6c14"); break;
                                case 2: sb.append("\u7269\u653b"); break;
                                case 3: sb.append("\u7269\u9632"); break;
                                case 4: sb.append("\u9b54\u653b"); break;
                                case 5: sb.append("\u9b54\u9632"); break;
                                case 6: sb.append("\u66b4\u51fb"); break;
                                case 7: sb.append("\u95ea\u907f"); break;
                                case 8: sb.append("~\u7b4b\u9aa8"); break;
                                case 9: sb.append("~\u7075\u6c14"); break;
                                case 10: sb.append("~\u4f53\u529b"); break;
                                case 11: sb.append("~\u5e78\u8fd0"); break;
                            }
                            sb.append("&");
                        }
                    }
                } else {
                    sb.append("\u65e0");
                    sb.append("&");
                }
                DrawUtil.drawText(g, sb.toString(), (Effects.canvas.width - TextRenderer.width(sb.toString())) / 2, this.originY + 96 + 45 - 90 + 5 + 14 + 25);
            }
            
            if (this.enhanceType == 1) {
                g.drawImage(this.itemIImage, (Effects.canvas.width - 21) / 2, this.originY + 96 + 45 - 90 + 5 + 14, 0);
                // The enchant triple holds id, level and a flag; a non-zero id draws the charm and
                // its percent with a label picked by kind 1 to 6.
                if (this.selectedItem.enchant[0] != 0) {
                    ItemInfo2.draw(ItemInfo2.newSlot(this.selectedItem.enchant[0], this.selectedItem.enchant[1]), g, (Effects.canvas.width - 21) / 2 + 1, this.originY + 96 + 45 - 90 + 5 + 15, true);
                }
                StringBuffer sb = new StringBuffer("~");
                if (this.selectedItem.enchant[0] != 0) {
                    int kind = ItemInfo2.items[this.selectedItem.enchant[0]].children[this.selectedItem.enchant[1]].kind;
                    int val = ItemInfo2.getAttr(ItemInfo2.newSlot(this.selectedItem.enchant[0], this.selectedItem.enchant[1]), 0);
                    sb.append(new StringBuffer().append("~+").append(val).append("%").toString());
                    switch (kind) {
                        case 1: sb.append("\u707c\u70e7"); break;
                        case 2: sb.append("\u5438\u8840"); break;
                        case 3: sb.append("\u51fb\u6655"); break;
                        case 4: sb.append("\u51cf\u901f"); break;
                        case 5: sb.append("\u66b4\u51fb"); break;
                        case 6: sb.append("\u4f24\u5bb3"); break;
                    }
                    sb.append("&");
                } else {
                    sb.append("\u65e0");
                    sb.append("&");
                }
                DrawUtil.drawText(g, sb.toString(), (Effects.canvas.width - TextRenderer.width(sb.toString())) / 2, this.originY + 96 + 45 - 90 + 5 + 14 + 25);
            }
            
            if (this.enhanceType == 2) {
                g.drawImage(this.itemIImage, (Effects.canvas.width - 21) / 2, this.originY + 96 + 45 - 90 + 5 + 14, 0);
                // The type-2 view always shows material 0, matching update(), which takes
                // listCursor 0 in this state.
                ItemInfo2.draw((ItemSlot) this.candidateList.elementAt(0), g, (Effects.canvas.width - 21) / 2 + 1, this.originY + 96 + 45 - 90 + 5 + 15, true);
                
                DrawUtil.drawText(g, new StringBuffer().append("~\u6210\u529f\u7387 ").append(this.enhanceInfo[0]).append("%").toString(), (Effects.canvas.width - TextRenderer.width(new StringBuffer().append("\u6210\u529f\u7387 ").append(this.enhanceInfo[0]).append("%").toString())) / 2 + 1, this.originY + 96 + 45 - 90 + 5 + 37);
                DrawUtil.drawText(g, new StringBuffer().append("~\u6d88\u8017\u91d1\u94b1 ").append(this.enhanceInfo[1]).toString(), (Effects.canvas.width - TextRenderer.width(new StringBuffer().append("\u6d88\u8017\u91d1\u94b1 ").append(this.enhanceInfo[1]).toString())) / 2 + 1, this.originY + 96 + 45 - 90 + 5 + 37 + 15);

                // The timer runs in paint(): 42 frames fill a 74-pixel bar. With 21 frames left
                // the bar is (42 - 21) * 74 / 42 = 37 pixels.
                if (enhanceTimer > 0) {
                    --enhanceTimer;
                    g.setColor(10797777);
                    g.drawRect((Effects.canvas.width - 75) / 2, 181, 75, 5);
                    g.setColor(16711680);
                    g.fillRect((Effects.canvas.width - 75) / 2 + 1, 182, (42 - enhanceTimer) * 74 / 42, 4);
                    
                    if (enhanceTimer == 0) {
                        // The roll happens once, on the frame the timer reaches 0: random(100)
                        // below the chance, or game.luckyBoost, gives success.
                        if (DrawUtil.random(100) < this.enhanceInfo[0] || this.game.luckyBoost) {
                            this.enhanceSuccess = true;
                        }
                        if (this.enhanceSuccess) {
                            // Success builds a new slot one level up that takes over the enchant
                            // array reference and copies each socket triple, then replaces the old
                            // slot in the hero and reselects it.
                            ItemSlot upgraded = new ItemSlot(this.selectedItem.id, this.selectedItem.level + 1);
                            upgraded.enchant = this.selectedItem.enchant;
                            if (this.selectedItem.sockets != null) {
                                for (int i = 0; i < this.selectedItem.sockets.length; ++i) {
                                    upgraded.sockets[i][0] = this.selectedItem.sockets[i][0];
                                    upgraded.sockets[i][1] = this.selectedItem.sockets[i][1];
                                    upgraded.sockets[i][2] = this.selectedItem.sockets[i][2];
                                }
                            }
                            this.game.hero.replaceItem(this.selectedItem, upgraded, subState);
                            this.selectedItem = upgraded;
                            this.itemList = this.game.hero.getItems(this.tabIndex);
                            this.game.hero.markSelected(this.selectedItem);
                        }
                        // Gold is taken whether the roll succeeds or not, and the state moves to
                        // the result view.
                        Effects.gold -= this.enhanceInfo[1];
                        detailState = 2;
                    }
                }
            }
        } else if (detailState == 0) {
            // Material selection state
            DrawUtil.fillPanel(g, (Effects.canvas.width - 118) / 2, this.originY + 96 + 45 - 91, 118, 91, -1442840576);
            DrawUtil.drawText(g, ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level].name, (Effects.canvas.width - TextRenderer.width(ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level].name)) / 2, this.originY + 96 + 45 - 91 + 5);
            DrawUtil.drawRegion(g, this.arrowImage, 0, 0, 16, 16, 0, (Effects.canvas.width - 118) / 2 + 1, this.originY + 96 + 45 - 25, 0);
            DrawUtil.drawRegion(g, this.arrowImage, 16, 0, 16, 16, 0, (Effects.canvas.width - 118) / 2 + 118 - 19, this.originY + 96 + 45 - 25, 0);
            
            int cols = 4;
            if (this.enhanceType == 1) cols = 5;
            
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < cols; j++) {
                    DrawUtil.drawPart(g, this.itemIImage, (Effects.canvas.width - 118) / 2 + 9 + j * 21, this.originY + 96 + 45 - 91 + 5 + 14 + i * 21, 0, 0, 20, 20);
                    if (i * cols + j + this.listOffset < this.listSize) {
                        ItemInfo2.draw((ItemSlot) this.candidateList.elementAt(i * cols + j + this.listOffset), g, (Effects.canvas.width - 118) / 2 + 10 + j * 21, this.originY + 96 + 45 - 91 + 6 + 14 + i * 21, true);
                    }
                }
            }
            
            if (this.enhanceType == 0) {
                DrawUtil.drawPart(g, this.itemRImage, (Effects.canvas.width - 118) / 2 + 100, this.originY + 96 + 45 - 91 + 20, 0, 5, 7, 24);
                DrawUtil.drawRegion(g, this.itemRImage, 0, 5, 7, 24, 3, (Effects.canvas.width - 118) / 2 + 100, this.originY + 96 + 45 - 91 + 34, 0);
                // Scroll thumb for the socket grid: offset 8 with 12 materials gives 34 * 2 / (12
                // / 4 + 1) = 17 pixels down.
                int scroll = 34 * (this.listOffset / 4) / (this.listSize / 4 + 1);
                DrawUtil.drawPart(g, this.itemRImage, (Effects.canvas.width - 118) / 2 + 100, this.originY + 96 + 45 - 91 + 27 + scroll, 0, 0, 7, 5);
            }

            StringBuffer sbInfo = new StringBuffer("~");
            StringBuffer sbAttr = new StringBuffer("~");
            // The figures below the grid belong to the material under listCursor; update() only
            // enters this state with a non-empty list.
            sbInfo.append(new StringBuffer().append("~").append(ItemInfo2.getItem((ItemSlot) this.candidateList.elementAt(this.listCursor)).name).toString());

            if (this.enhanceType == 0) {
                for (int x = 0; x < 12; x++) {
                    int val = ItemInfo2.getAttr((ItemSlot) this.candidateList.elementAt(this.listCursor), x);
                    if (val != 0) {
                        sbAttr.append(new StringBuffer().append("~ +").append(val).toString());
                        switch (x) {
                            case 0: sbAttr.append("\u751f\u547d"); break;
                            case 1: sbAttr.append("\u6012\u6c14"); break;
                            case 2: sbAttr.append("\u7269\u653b"); break;
                            case 3: sbAttr.append("\u7269\u9632"); break;
                            case 4: sbAttr.append("\u9b54\u653b"); break;
                            case 5: sbAttr.append("\u9b54\u9632"); break;
                            case 6: sbAttr.append("\u66b4\u51fb"); break;
                            case 7: sbAttr.append("\u95ea\u907f"); break;
                            case 8: sbAttr.append("~\u7b4b\u9aa8"); break;
                            case 9: sbAttr.append("~\u7075\u6c14"); break;
                            case 10: sbAttr.append("~\u4f53\u529b"); break;
                            case 11: sbAttr.append("~\u5e78\u8fd0"); break;
                        }
                        sbAttr.append("&");
                    }
                }
            }

            if (this.enhanceType == 1) {
                ItemSlot slot = (ItemSlot) this.candidateList.elementAt(this.listCursor);
                int kind = ItemInfo2.items[slot.id].children[slot.level].kind;
                int val = ItemInfo2.getAttr((ItemSlot) this.candidateList.elementAt(this.listCursor), 0);
                sbInfo.append(new StringBuffer().append("~ +").append(val).append("%").toString());
                switch (kind) {
                    case 1: sbInfo.append("\u707c\u70e7"); break;
                    case 2: sbInfo.append("\u5438\u8840"); break;
                    case 3: sbInfo.append("\u51fb\u6655"); break;
                    case 4: sbInfo.append("\u51cf\u901f"); break;
                    case 5: sbInfo.append("\u66b4\u51fb"); break;
                    case 6: sbInfo.append("\u4f24\u5bb3"); break;
                }
                sbInfo.append("&");
            }
            
            int yOff = 0;
            if (this.enhanceType == 0) {
                yOff = -4;
                DrawUtil.drawText(g, sbAttr.toString(), (Effects.canvas.width - TextRenderer.width(sbAttr.toString())) / 2, this.originY + 96 + 45 - 91 + 10 + 14 + 42 - 4 + 13);
            }
            DrawUtil.drawText(g, sbInfo.toString(), (Effects.canvas.width - TextRenderer.width(sbInfo.toString())) / 2, this.originY + 96 + 45 - 91 + 10 + 14 + 42 + yOff);
        } else if (detailState == 2) {
            // Without a success the result is shown as a popup whose text depends on the type;
            // this adds an element on every frame, and update() clears popupLines when the result
            // is closed.
            if (!this.enhanceSuccess) {
                String resultMsg = "\u9576\u5d4c\u6210\u529f";
                if (this.enhanceType == 1) resultMsg = "\u9644\u5492\u6210\u529f"; // Enchant successful
                if (this.enhanceType == 2) resultMsg = "\u5f3a\u5316\u5931\u8d25"; // Enhance failed
                this.popupLines.addElement(DrawUtil.wrapText(resultMsg, 160, Effects.canvas));
                this.paintPopup(g);
            } else {
                DrawUtil.fillPanel(g, (Effects.canvas.width - 118) / 2, this.originY + 96 + 45 - 91, 118, 91, -1442840576);
                // A successful level-up shows the old and new level names and the values at
                // positions 2 and 4, the same positions that statNames labels as the two attack
                // stats.
                String stage = new StringBuffer().append(ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level - 1].name).append("{->").append(ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level].name).toString();
                DrawUtil.drawText(g, stage, (Effects.canvas.width - TextRenderer.width(stage)) / 2, this.originY + 96 + 45 - 90 + 5);
                DrawUtil.drawRegion(g, this.arrowImage, 0, 0, 16, 16, 0, (Effects.canvas.width - 118) / 2 + 1, this.originY + 96 + 45 - 25, 0);
                DrawUtil.drawRegion(g, this.arrowImage, 16, 0, 16, 16, 0, (Effects.canvas.width - 118) / 2 + 118 - 19, this.originY + 96 + 45 - 25, 0);
                
                String atkDiff = new StringBuffer().append("_\u7269\u653b\uff1a/~").append(ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level - 1].values[2]).append("~->").append(ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level].values[2]).toString();
                DrawUtil.drawText(g, atkDiff, (Effects.canvas.width - TextRenderer.width(atkDiff)) / 2, this.originY + 96 + 45 - 90 + 25);
                
                String magicDiff = new StringBuffer().append("_\u6cd5\u653b\uff1a/~").append(ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level - 1].values[4]).append("~->").append(ItemInfo2.items[this.selectedItem.id].children[this.selectedItem.level].values[4]).toString();
                DrawUtil.drawText(g, magicDiff, (Effects.canvas.width - TextRenderer.width(magicDiff)) / 2, this.originY + 96 + 45 - 90 + 40);
                
                String successMsg = "~\u5f3a\u5316\u6210\u529f";
                DrawUtil.drawText(g, successMsg, (Effects.canvas.width - TextRenderer.width(successMsg)) / 2, this.originY + 96 + 45 - 90 + 65);
            }
        }

        // The replace question is drawn on top of whatever state is shown, centred at two lines
        // tall plus 10 pixels.
        if (this.replaceConfirm) {
            String[] confirmMsg = new String[2];
            if (this.enhanceType == 1) {
                confirmMsg[0] = "\u91cd\u65b0\u9644\u5492\u4f1a\u66ff\u6362\u5df2\u6709";
                confirmMsg[1] = "\u7684\u6548\u679c,\u662f\u5426\u7ee7\u7eed";
            } else {
                confirmMsg[0] = "\u91cd\u65b0\u9576\u5d4c\u4f1a\u66ff\u6362\u5df2\u6709";
                confirmMsg[1] = "\u7684\u6548\u679c,\u662f\u5426\u7ee7\u7eed";
            }
            DrawUtil.fillPanel(g, (Effects.canvas.width - 160) / 2, (Effects.canvas.height - (Effects.lineHeight << 1) - 10) / 2, 160, (Effects.lineHeight << 1) + 10, -1442840576);
            g.setColor(16710080);
            for (int i = 0; i < confirmMsg.length; i++) {
                DrawUtil.drawText(g, confirmMsg[i], (Effects.canvas.width - TextRenderer.width(confirmMsg[i])) / 2, (Effects.canvas.height - (Effects.lineHeight << 1) - 10) / 2 + 8 + i * Effects.lineHeight);
            }
        }
    }

    /**
     * Draws the skill page for skillIndex. skillLevels[k] runs from 16k to 16k + 12 in steps of 4:
     * level / 4 is a global stage row for the experience tables and animation, and level / 4 % 4
     * is the stage inside the skill. Level 24 of skill 1 is row 6, stage 2, shown as level 3.
     */
    private void paintSkill(Graphics g) {
        Animation.draw(this.skillAnim, g, this.originX + 44, this.originY + 126, this.game.skillLevels[this.skillIndex] / 4, Effects.frame / 2 % Animation.frameCount(this.skillAnim, this.game.skillLevels[this.skillIndex] / 4), this.mapMode);
        
        int x1 = this.originX + 19;
        int x2 = this.originX + 53;
        // Side arrows spread by one pixel on half the frames while the page has focus.
        if (Effects.frame % 4 >= 2 && this.cursor != -1) {
            --x1;
            ++x2;
        }
        
        DrawUtil.drawImagePart(g, this.skillNameImage, this.originX + 30, this.originY + 123, 25, 13, this.skillIndex);
        DrawUtil.drawRegion(g, this.arrowImage, 26, 0, 13, 13, 0, x1, this.originY + 123, 0);
        DrawUtil.drawRegion(g, this.arrowImage, 26, 0, 13, 13, 2, x2, this.originY + 123, 0);
        
        DrawUtil.drawShadowText(g, new StringBuffer().append("\u7b49\u7ea7").append(1 + this.game.skillLevels[this.skillIndex] / 4 % 4).toString(), this.originX + 67, this.originY + 66, 16012559, 3741961, true);
        g.drawRegion(this.skillTabImage, 0, 20, 31, 17, 0, this.originX + 127, this.originY + 73, 3);
        
        // The upgrade marker blinks when the skill is below its top level (16(k + 1) - 4, e.g. 28
        // for skill 1) and the experience of its row has reached threshold [2].
        if (this.game.skillLevels[this.skillIndex] < (this.skillIndex + 1 << 4) - 4 && this.game.skillExp[this.game.skillLevels[this.skillIndex] / 4] >= this.game.skillThresholds[this.game.skillLevels[this.skillIndex] / 4][2] && Effects.frame % 6 >= 3) {
            g.drawRegion(this.skillTabImage, 0, 0, 31, 19, 0, this.originX + 127, this.originY + 73, 3);
        }
        
        int idx = this.game.skillLevels[this.skillIndex] / 4;
        DrawUtil.drawShadowText(g, new StringBuffer().append("\u719f\u7ec3").append(1 + this.game.skillStage[idx]).toString(), this.originX + 67, this.originY + 83, 16773188, 3741961, true);

        int currentExp = this.game.skillExp[idx];
        int nextExp = this.game.skillThresholds[idx][this.game.skillStage[idx]];
        
        // After the first proficiency step the bar shows progress inside the current step: with
        // thresholds 100 then 300 and experience 150, it shows 50 of 200, capped at full.
        if (this.game.skillStage[idx] > 0) {
            currentExp = this.game.skillExp[idx] - this.game.skillThresholds[idx][this.game.skillStage[idx] - 1];
            nextExp = this.game.skillThresholds[idx][this.game.skillStage[idx]] - this.game.skillThresholds[idx][this.game.skillStage[idx] - 1];
            if (currentExp > nextExp) {
                currentExp = nextExp;
            }
        }

        // 44 pixels at full, e.g. 50 of 200 gives 11 pixels.
        int width = currentExp * 44 / nextExp;
        DrawUtil.drawPart(g, this.stateBarImage, this.originX + 100, this.originY + 87, 0, 21, 46, 8);
        DrawUtil.drawPart(g, this.stateBarImage, this.originX + 101, this.originY + 88, 0, 7, width, 6);
        
        DrawUtil.drawShadowText(g, "\u7269\u653b", this.originX + 67, this.originY + 104, 16316664, 3741961, true);
        DrawUtil.drawShadowText(g, "\u6280\u653b", this.originX + 67, this.originY + 104 + 18, 16316664, 3741961, true);

        // A temporary slot with id 0 and the skill level supplies the two attack values through
        // getAttr indexes 2 and 4.
        ItemSlot tempItem = ItemInfo2.newSlot(0, this.game.skillLevels[this.skillIndex]);
        for (int i = 0; i < 2; ++i) {
            g.drawImage(this.panelImage2, this.originX + 99, this.originY + 104 + i * 18, 0);
            this.paintDigits(g, this.originX + 100, this.originY + 107 + i * 18, ItemInfo2.getAttr(tempItem, 2 + (i << 1)) + "", 0, 0, 0, Effects.canvas.width, Effects.canvas.height);
        }

        DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 22, 0, this.originX + 20, this.originY + 137, 0);
        DrawUtil.drawRegion(g, this.panelImage, 0, 24, 23, 23, 0, this.originX + 20, this.originY + 181 - 23, 0);
        DrawUtil.drawRegion(g, this.panelImage, 49, 0, 24, 22, 0, this.originX + 148 - 24, this.originY + 137, 0);
        DrawUtil.drawRegion(g, this.panelImage, 49, 24, 24, 23, 0, this.originX + 148 - 24, this.originY + 181 - 23, 0);

        for (int i = 0; i < 4; ++i) {
            DrawUtil.drawRegion(g, this.panelImage, 2, 0, 21, 22, 0, this.originX + 43 + i * 21, this.originY + 137, 0);
            DrawUtil.drawRegion(g, this.panelImage, 25, 24, 22, 23, 0, this.originX + 43 + i * 22, this.originY + 181 - 23, 0);
        }

        String[] attributes = new String[]{"\u6280\u80fd\uff1a", "     ", "\u9644\u52a0\uff1a", "\u514b\uff1a"};
        String[] skillNames = new String[]{"\u5e7b\u5f71\u5251\u821e", "\u4e07\u5251\u7a7f\u5fc3", "\u9b3c\u51b0\u971c", "\u5e7d\u51a5\u6076\u9f99", "\u4fee\u7f57\u5929\u795e", "\u4fee\u7f57\u4f7f\u8005"};
        String[] monsterTypes = new String[]{"\u673a\u5173", "\u4eba\u5f62", "\u9b3c\u602a"};
        String[] additionalEffects = new String[]{"\u66b4\u51fb", "\u51b0\u51bb", "\u5438\u8840"};
        
        // Each skill has two names in skillNames; the first is always listed and the second from
        // stage 2 on.
        attributes[0] = new StringBuffer().append(attributes[0]).append(skillNames[this.skillIndex << 1]).toString();
        
        int skillLvlInGroup = this.game.skillLevels[this.skillIndex] / 4 % 4;
        if (skillLvlInGroup >= 2) {
            attributes[1] = new StringBuffer().append(attributes[1]).append(skillNames[(this.skillIndex << 1) + 1]).toString();
        }
        
        // Bonus percent is 5 plus 5 per stage: level 24 of skill 1 gives (24 - 16) / 4 * 5 + 5 =
        // 15%.
        attributes[2] = new StringBuffer().append(attributes[2]).append(additionalEffects[this.skillIndex]).append((this.game.skillLevels[this.skillIndex] - (this.skillIndex << 4)) / 4 * 5 + 5).append("%").toString();
        attributes[3] = new StringBuffer().append(attributes[3]).append(monsterTypes[this.skillIndex]).toString();
        
        g.setClip(this.originX + 22, this.originY + 146, 113, 30);
        for (int i = 0; i < attributes.length; ++i) {
            DrawUtil.drawShadowText(g, attributes[i], this.originX + 24, this.originY + 146 + 15 + i * 15 - this.scrollOffset, 16773188, 3741961, true);
        }
        
        // The four text lines scroll up one pixel per paint and restart after 15 * 4 + 30 = 90
        // pixels.
        ++this.scrollOffset;
        if (this.scrollOffset > 15 * attributes.length + 30) {
            this.scrollOffset = 0;
        }
        
        g.setClip(0, 0, Effects.canvas.width, Effects.canvas.height);

        // In mode 1 a tooltip compares this level with the next and shows the gold and soul cost
        // of the current stage.
        if (this.cursor != -1 && this.mode == 1) {
            int tooltipY = 22 + (Effects.canvas.height - 91) / 2;
            int tooltipX = (Effects.canvas.width - 118) / 2;
            
            DrawUtil.fillPanel(g, tooltipX, tooltipY, 118, 91, -1440006829);
            g.setColor(7861220);
            g.drawRoundRect(tooltipX - 1, tooltipY - 1, 119, 92, 5, 5);
            
            // The next level's slot is 16k + 4(stage + 1): stage 1 of skill 1 gives 16 + 8 = 24,
            // four above the current 20.
            ItemSlot nextItem = ItemInfo2.newSlot(0, (this.skillIndex << 4) + (1 + this.game.skillLevels[this.skillIndex] / 4 % 4 << 2));
            
            DrawUtil.drawShadowText(g, new StringBuffer().append("\u7b49\u7ea7:").append(1 + this.game.skillLevels[this.skillIndex] / 4 % 4).append("->").append(2 + this.game.skillLevels[this.skillIndex] / 4 % 4).toString(), (Effects.canvas.width - TextRenderer.width("\u7b49\u7ea7:1->2")) / 2, tooltipY + 2, 16773188, 3741961, true);
            
            String atkStr = new StringBuffer().append("\u7269\u653b:").append(ItemInfo2.getAttr(tempItem, 2)).append("->").append(ItemInfo2.getAttr(nextItem, 2)).toString();
            DrawUtil.drawShadowText(g, atkStr, (Effects.canvas.width - TextRenderer.width(atkStr)) / 2, tooltipY + 2 + 14, 16773188, 3741961, true);
            
            String magicStr = new StringBuffer().append("\u6280\u653b:").append(ItemInfo2.getAttr(tempItem, 4)).append("->").append(ItemInfo2.getAttr(nextItem, 4)).toString();
            DrawUtil.drawShadowText(g, magicStr, (Effects.canvas.width - TextRenderer.width(magicStr)) / 2, tooltipY + 2 + 28, 16773188, 3741961, true);
            
            DrawUtil.drawShadowText(g, "\u6d88\u8017", (Effects.canvas.width - TextRenderer.width("\u6d88\u8017")) / 2, tooltipY + 2 + 42, 16753988, 3741961, true);
            
            String goldStr = new StringBuffer().append("\u91d1\u5e01").append(this.game.skillGoldCost[this.skillIndex][this.game.skillLevels[this.skillIndex] / 4 % 4]).toString();
            DrawUtil.drawShadowText(g, goldStr, (Effects.canvas.width - TextRenderer.width(goldStr)) / 2, tooltipY + 2 + 56, 16773188, 3741961, true);
            
            String soulStr = new StringBuffer().append("\u9b42\u9b44").append(this.game.skillSoulCost[this.skillIndex][this.game.skillLevels[this.skillIndex] / 4 % 4]).toString();
            DrawUtil.drawShadowText(g, soulStr, (Effects.canvas.width - TextRenderer.width(soulStr)) / 2, tooltipY + 2 + 70, 16773188, 3741961, true);
            
            DrawUtil.drawRegion(g, this.arrowImage, 0, 0, 13, 13, 0, tooltipX + 1, tooltipY + 91 - 14, 0);
            DrawUtil.drawRegion(g, this.arrowImage, 13, 0, 13, 13, 0, tooltipX + 118 - 14, tooltipY + 91 - 14, 0);
        }

        Animation.draw(this.itemAnim, g, this.originX + 57, this.originY + 197, 0, Effects.frame / 2 % Animation.frameCount(this.itemAnim, 0), this.mapMode);
        this.paintDigits(g, this.originX + 66, this.originY + 188, "" + Effects.gold, 5, 0, 0, Effects.canvas.width, Effects.canvas.height);
    }

    /**
     * Handles skill page keys: left/right choose one of the three skills in mode 0, the first
     * confirm opens the upgrade tooltip, the second pays and upgrades, back closes the tooltip or
     * returns focus to the tab strip.
     */
    private void handleSkillKey() {
        switch (GameCanvas.keyCode) {
            case 4:
            case 2048: {
                if (this.mode == 0) {
                    if (this.skillIndex > 0) {
                        --this.skillIndex;
                    } else {
                        this.skillIndex = 2;
                    }
                    this.scrollOffset = 0;
                }
                break;
            }
            case 8:
            case 8192: {
                if (this.mode == 0) {
                    if (this.skillIndex < 2) {
                        ++this.skillIndex;
                    } else {
                        this.skillIndex = 0;
                    }
                    this.scrollOffset = 0;
                }
                break;
            }
            case 16:
            case 32:
            case 4096: {
                if (this.mode == 0) {
                    // The tooltip opens only when the row's experience reaches threshold [2] and
                    // the skill is not at its top level; otherwise a popup says which check
                    // failed.
                    if (this.game.skillExp[this.game.skillLevels[this.skillIndex] / 4] >= this.game.skillThresholds[this.game.skillLevels[this.skillIndex] / 4][2] && this.game.skillLevels[this.skillIndex] < (this.skillIndex + 1 << 4) - 4) {
                        ++this.mode;
                    } else if (this.game.skillExp[this.game.skillLevels[this.skillIndex] / 4] < this.game.skillThresholds[this.game.skillLevels[this.skillIndex] / 4][2]) {
                        this.addPopup("\u719f\u7ec3\u5ea6\u672a\u6ee1\u8db3");
                    } else {
                        this.addPopup("\u6b64\u5251\u5df2\u5230\u8fbe\u9876\u7ea7");
                    }
                    break;
                }
                if (this.cursor == -1 || this.mode != 1) break;
                // The action is fixed, so the upgrade branch always runs.
                String action = "\u5347\u7ea7";
                if (action.equals("\u5347\u7ea7")) {
                    if (this.game.skillLevels[this.skillIndex] < (this.skillIndex + 1 << 4) - 4) {
                        // Upgrade needs enough experience, soul and gold at once; each cost is
                        // indexed by skill and stage, and the level rises by 4, one stage.
                        if (this.game.skillExp[this.game.skillLevels[this.skillIndex] / 4] >= this.game.skillThresholds[this.game.skillLevels[this.skillIndex] / 4][2] && 
                            this.game.soul - this.game.skillSoulCost[this.skillIndex][this.game.skillLevels[this.skillIndex] / 4 % 4] >= 0 && 
                            Effects.gold - this.game.skillGoldCost[this.skillIndex][this.game.skillLevels[this.skillIndex] / 4 % 4] >= 0) {
                            
                            this.game.soul -= this.game.skillSoulCost[this.skillIndex][this.game.skillLevels[this.skillIndex] / 4 % 4];
                            Effects.gold -= this.game.skillGoldCost[this.skillIndex][this.game.skillLevels[this.skillIndex] / 4 % 4];
                            
                            this.game.skillLevels[this.skillIndex] = this.game.skillLevels[this.skillIndex] + 4;
                            
                            // Only the hero's selected skill is re-equipped, given a spawn effect
                            // and rebuilt sprites, and only this path shows the success popup.
                            if (this.game.selectedSkill == this.skillIndex) {
                                ItemSlot newItem = new ItemSlot(0, this.game.skillLevels[this.game.selectedSkill]);
                                this.game.hero.equip(newItem);
                                
                                // Stages 1 and 3 spawn effect "fm" plus the skill number, except
                                // skill 2 at stage 3, which uses "fm4"; other stages pass the
                                // string "null".
                                if ((this.game.skillLevels[this.game.selectedSkill] - (this.game.selectedSkill << 4)) / 4 == 1 || (this.game.skillLevels[this.game.selectedSkill] - (this.game.selectedSkill << 4)) / 4 == 3) {
                                    if (this.game.selectedSkill == 2 && (this.game.skillLevels[this.game.selectedSkill] - (this.game.selectedSkill << 4)) / 4 == 3) {
                                        this.game.hero.spawnEffect("fm4", this.game.rng.range(0, 1), 8);
                                    } else {
                                        this.game.hero.spawnEffect(new StringBuffer().append("fm").append(this.game.selectedSkill + 1).toString(), this.game.rng.range(0, 1), 8);
                                    }
                                } else {
                                    this.game.hero.spawnEffect("null", this.game.rng.range(0, 1), 8);
                                }
                                
                                // Rebuilds the skill sprites by stage: stages 0 and 1 create the
                                // even entries 0, 2 and 4, stages 2 and 3 all six. Sprite x is set
                                // to stage + 1. Shortcut flags [2] of slots 0 to 3 become -1, then
                                // slot 0 (and slot 1 from stage 2) is enabled with skill ids 2k
                                // and 2k + 1.
                                switch ((this.game.skillLevels[this.game.selectedSkill] - (this.game.selectedSkill << 4)) / 4) {
                                    case 0: {
                                        for (int k = 0; k < 3; ++k) {
                                            SkillEntry skillEntry = SkillIcons.getSkill(k << 1);
                                            this.game.hero.skillSprites[k << 1] = new Sprite(this.game, skillEntry.image, skillEntry.frame, 1);
                                            this.game.hero.skillSprites[k << 1].x = 1;
                                            this.game.sprites.add(this.game.hero.skillSprites[k << 1]);
                                        }
                                        for (int k = 0; k < 4; ++k) {
                                            this.game.hero.skillSlots[k][2] = -1;
                                        }
                                        this.game.hero.skillSlots[0][2] = 0;
                                        this.game.hero.skillSlots[0][0] = this.game.selectedSkill << 1;
                                        this.game.hero.skillSlots[1][0] = -1;
                                        break;
                                    }
                                    case 1: {
                                        for (int k = 0; k < 3; ++k) {
                                            SkillEntry skillEntry = SkillIcons.getSkill(k << 1);
                                            this.game.hero.skillSprites[k << 1] = new Sprite(this.game, skillEntry.image, skillEntry.frame, 1);
                                            this.game.hero.skillSprites[k << 1].x = 2;
                                            this.game.sprites.add(this.game.hero.skillSprites[k << 1]);
                                        }
                                        for (int k = 0; k < 4; ++k) {
                                            this.game.hero.skillSlots[k][2] = -1;
                                        }
                                        this.game.hero.skillSlots[0][2] = 0;
                                        this.game.hero.skillSlots[0][0] = this.game.selectedSkill << 1;
                                        this.game.hero.skillSlots[1][0] = -1;
                                        break;
                                    }
                                    case 2: {
                                        for (int k = 0; k < 6; ++k) {
                                            SkillEntry skillEntry = SkillIcons.getSkill(k);
                                            this.game.hero.skillSprites[k] = new Sprite(this.game, skillEntry.image, skillEntry.frame, 1);
                                            this.game.hero.skillSprites[k].x = 3;
                                            this.game.sprites.add(this.game.hero.skillSprites[k]);
                                        }
                                        for (int k = 0; k < 4; ++k) {
                                            this.game.hero.skillSlots[k][2] = -1;
                                        }
                                        this.game.hero.skillSlots[0][2] = 0;
                                        this.game.hero.skillSlots[1][2] = 0;
                                        this.game.hero.skillSlots[0][0] = this.game.selectedSkill << 1;
                                        this.game.hero.skillSlots[1][0] = (this.game.selectedSkill << 1) + 1;
                                        break;
                                    }
                                    case 3: {
                                        for (int k = 0; k < 6; ++k) {
                                            SkillEntry skillEntry = SkillIcons.getSkill(k);
                                            this.game.hero.skillSprites[k] = new Sprite(this.game, skillEntry.image, skillEntry.frame, 1);
                                            this.game.hero.skillSprites[k].x = 4;
                                            this.game.sprites.add(this.game.hero.skillSprites[k]);
                                        }
                                        for (int k = 0; k < 4; ++k) {
                                            this.game.hero.skillSlots[k][2] = -1;
                                        }
                                        this.game.hero.skillSlots[0][2] = 0;
                                        this.game.hero.skillSlots[1][2] = 0;
                                        this.game.hero.skillSlots[0][0] = this.game.selectedSkill << 1;
                                        this.game.hero.skillSlots[1][0] = (this.game.selectedSkill << 1) + 1;
                                        break;
                                    }
                                }
                                
                                this.addPopup("\u5347\u7ea7\u6210\u529f");
                            }
                            
                            // Unlock checks run only while one of entries 7 to 10 is not yet -1;
                            // -1 marks a finished unlock, so each unlockSkill call happens once.
                            if (this.game.skillUnlocks[7] != -1 || this.game.skillUnlocks[8] != -1 || this.game.skillUnlocks[9] != -1 || this.game.skillUnlocks[10] != -1) {
                                int lvl1s = 0;
                                int lvl2s = 0;
                                int lvl3s = 0;
                                
                                // Counts the skills past stage 0 (unlock 7 at three), at stage 2
                                // or more (unlock 8 at three) and at stage 3 (unlock 9 at the
                                // first, unlock 10 at three). Stage here is (level - 16k) / 4.
                                for (int k = 0; k < this.game.skillLevels.length; ++k) {
                                    if (this.game.skillUnlocks[7] != -1) {
                                        if ((this.game.skillLevels[k] - (k << 4)) / 4 > 0) {
                                            ++lvl1s;
                                        }
                                        if (lvl1s == 3) {
                                            this.game.skillUnlocks[7] = -1;
                                            this.game.unlockSkill(7);
                                        }
                                    }
                                    
                                    if (this.game.skillUnlocks[8] != -1) {
                                        if ((this.game.skillLevels[k] - (k << 4)) / 4 >= 2) {
                                            ++lvl2s;
                                        }
                                        if (lvl2s == 3) {
                                            this.game.skillUnlocks[8] = -1;
                                            this.game.unlockSkill(8);
                                        }
                                    }
                                    
                                    if (this.game.skillUnlocks[10] != -1 || this.game.skillUnlocks[9] != -1) {
                                        if ((this.game.skillLevels[k] - (k << 4)) / 4 == 3) {
                                            ++lvl3s;
                                            if (this.game.skillUnlocks[9] != -1) {
                                                this.game.skillUnlocks[9] = -1;
                                                this.game.unlockSkill(9);
                                            }
                                        }
                                        if (lvl3s == 3) {
                                            this.game.skillUnlocks[10] = -1;
                                            this.game.unlockSkill(10);
                                        }
                                    }
                                }
                            }
                        } else if (this.game.soul - this.game.skillSoulCost[this.skillIndex][this.game.skillLevels[this.skillIndex] / 4 % 4] < 0) {
                            this.addPopup("\u6d88\u8017\u9b42\u9b44\u4e0d\u8db3");
                        } else if (Effects.gold - this.game.skillGoldCost[this.skillIndex][this.game.skillLevels[this.skillIndex] / 4 % 4] < 0) {
                            this.addPopup("\u91d1\u94b1\u4e0d\u8db3");
                        } else {
                            this.addPopup("\u719f\u7ec3\u5ea6\u672a\u8fbe\u5230");
                        }
                    } else {
                        this.addPopup("\u6b64\u6280\u80fd\u5df2\u5230\u8fbe\u9876\u7ea7");
                    }
                }
                this.mode = 0;
                break;
            }
            // Back in mode 0 returns focus to the tab strip; in mode 1 it closes the tooltip.
            case 64: {
                if (this.mode == 0) {
                    this.cursor = -1;
                    this.selected = 0;
                    this.game.pendingItem = null;
                } else {
                    this.mode = 0;
                    this.skillConfirm = false;
                }
                break;
            }
        }
        
        if (this.mode == 0) {
            this.scrollOffset = 0;
        }
    }

    /**
     * Fills entries with the name of each task template and loads the intro of task 0; with no
     * templates entries stays null and paintTask draws no rows.
     */
    private void loadTasks() {
        GameCanvas.needsRedraw = true;
        this.topIndex = 0;
        this.selected = 0;
        int taskCount = GameState.templates.length;
        this.entries = null;
        if (taskCount != 0) {
            this.entries = new String[taskCount];
            for (int i = 0; i < taskCount; ++i) {
                this.entries[i] = GameState.templates[i].name;
            }
        }
        this.loadTaskIntro(this.topIndex);
    }

    private void resetCursor() {
        this.topIndex = 0;
        this.selected = 0;
    }

    /**
     * Draws the task page: three task rows from topIndex in the upper box and the selected task's
     * intro scrolling in the lower one. Tasks past hero.maxStage are masked and the task equal to
     * it is drawn in white.
     */
    private void paintTask(Graphics g) {
        DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 22, 0, this.originX + 20, this.originY + 66, 0);
        DrawUtil.drawRegion(g, this.panelImage, 0, 24, 23, 23, 0, this.originX + 20, this.originY + 133 - 23, 0);
        DrawUtil.drawRegion(g, this.panelImage, 49, 0, 24, 22, 0, this.originX + 148 - 24, this.originY + 66, 0);
        DrawUtil.drawRegion(g, this.panelImage, 49, 24, 24, 23, 0, this.originX + 148 - 24, this.originY + 133 - 23, 0);
        DrawUtil.drawRegion(g, this.panelImage, 0, 2, 23, 20, 0, this.originX + 20, this.originY + 66 + 22, 0);
        DrawUtil.drawRegion(g, this.panelImage, 74, 0, 23, 22, 0, this.originX + 148 - 23, this.originY + 66 + 22, 0);
        
        for (int i = 0; i < 4; ++i) {
            DrawUtil.drawRegion(g, this.panelImage, 2, 0, 21, 23, 0, this.originX + 43 + i * 21, this.originY + 66, 0);
            DrawUtil.drawRegion(g, this.panelImage, 25, 24, 22, 23, 0, this.originX + 43 + i * 22, this.originY + 133 - 23, 0);
        }
        
        g.setColor(8891081);
        g.fillRect(this.originX + 21, this.originY + 66 + 22, 113, 30);
        g.setColor(4091784);
        g.drawLine(this.originX + 20, this.originY + 66 + 42, this.originX + 20, this.originY + 66 + 44);
        
        DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 22, 0, this.originX + 20, this.originY + 135, 0);
        DrawUtil.drawRegion(g, this.panelImage, 0, 24, 23, 23, 0, this.originX + 20, this.originY + 180 - 23, 0);
        DrawUtil.drawRegion(g, this.panelImage, 49, 0, 24, 22, 0, this.originX + 148 - 24, this.originY + 135, 0);
        DrawUtil.drawRegion(g, this.panelImage, 49, 24, 24, 23, 0, this.originX + 148 - 24, this.originY + 180 - 23, 0);
        
        for (int i = 0; i < 4; ++i) {
            DrawUtil.drawRegion(g, this.panelImage, 2, 0, 21, 22, 0, this.originX + 43 + i * 21, this.originY + 135, 0);
            DrawUtil.drawRegion(g, this.panelImage, 25, 24, 22, 23, 0, this.originX + 43 + i * 22, this.originY + 180 - 23, 0);
        }
        
        DrawUtil.drawShadowText(g, "\u4e3b\u7ebf\u4efb\u52a1", (Effects.canvas.width - TextRenderer.width("\u4e3b\u7ebf\u4efb\u52a1")) / 2, this.originY + 70, 16773188, 3741961, true);
        
        if (this.entries != null) {
            for (int i = 0; i < 3; ++i) {
                if (i + this.topIndex < this.entries.length) {
                    if (this.selected == i + this.topIndex && this.cursor != -1) {
                        g.setColor(4091784);
                        g.fillRect(this.originX + 25, this.originY + 83 + i * 15, 116, 15);
                    }
                    int taskColor = 9276813;
                    if (i + this.topIndex == this.game.hero.maxStage) {
                        taskColor = 16777215;
                    }
                    String taskName = this.entries[i + this.topIndex];
                    if (i + this.topIndex > this.game.hero.maxStage) {
                        taskName = "????";
                    }
                    DrawUtil.drawShadowText(g, taskName, (Effects.canvas.width - TextRenderer.width(taskName)) / 2, this.originY + 70 + (i + 1) * 15, taskColor, 3741961, true);
                }
            }
        }
        
        // A task past maxStage shows a blank intro instead of its text.
        if (this.selected > this.game.hero.maxStage) {
            this.introText = " ";
        }
        
        String[] wrappedIntro = DrawUtil.wrapText(this.introText, 112, Effects.canvas);
        g.setClip(this.originX + 22, this.originY + 137, 126, 40);
        g.setColor(16777215);
        for (int i = 0; i < wrappedIntro.length; ++i) {
            DrawUtil.drawText(g, wrappedIntro[i], this.originX + 26, this.originY + 137 + i * (Effects.lineHeight + 2) - this.scrollOffset + 20);
        }
        
        // Only intros longer than one line scroll; the offset restarts after every line plus 20
        // pixels has passed.
        if (wrappedIntro.length > 1) {
            ++this.scrollOffset;
        }
        if (this.scrollOffset > (Effects.lineHeight + 2) * wrappedIntro.length + 20) {
            this.scrollOffset = 0;
        }
        g.setClip(0, 0, Effects.canvas.width, Effects.canvas.height);
    }

    /**
     * Up and down move the selected task, keep it inside the three-row window and reload its
     * intro; back returns focus to the tab strip.
     */
    private void handleTaskKey() {
        switch (GameCanvas.keyCode) {
            case 1:
            case 512: {
                if (this.selected > 0) {
                    --this.selected;
                }
                // Up keeps the selected row visible: once it moves above the window, topIndex
                // follows it.
                if (this.topIndex >= this.selected) {
                    this.topIndex = this.selected;
                }
                this.loadTaskIntro(this.selected);
                break;
            }
            case 2:
            case 32768: {
                if (this.entries != null && this.entries.length > 0) {
                    if (this.selected < this.entries.length - 1) {
                        ++this.selected;
                    }
                    // Down keeps the selection in the bottom row: selected 3 gives topIndex 1,
                    // showing tasks 1 to 3.
                    if (this.selected - 3 >= 0) {
                        this.topIndex = this.selected - 3 + 1;
                    }
                }
                this.loadTaskIntro(this.selected);
                break;
            }
            case 64: {
                this.cursor = -1;
                this.resetCursor();
                break;
            }
        }
    }

    /**
     * Reads /option/taskintro/<n>.txt and skips its first character. If task n's template has
     * targets, the kill count for its first target is appended.
     */
    private void loadTaskIntro(int taskIdx) {
        this.scrollOffset = 0;
        StringBuffer introPath = new StringBuffer();
        introPath.append("/option/taskintro/");
        introPath.append(taskIdx);
        introPath.append(".txt");
        
        this.introText = Effects.canvas.readText(introPath.toString());
        // The substring starts at index 1, so a file with an empty text makes substring throw.
        this.introText = this.introText.substring(1, this.introText.length());
        
        if (GameState.templates[taskIdx].targets != null) {
            this.introText = new StringBuffer().append(this.introText).append("\u5df2\u6740\u6b7b#").toString();
            // Appends the kill count of the first killLog row whose id equals the template's first
            // target; without such a row only the two fixed parts are added.
            for (int i = 0; i < this.game.killLog.length; ++i) {
                if (this.game.killLog[i][0] == GameState.templates[taskIdx].targets[0]) {
                    this.introText = new StringBuffer().append(this.introText).append(this.game.killLog[i][1]).toString();
                    break;
                }
            }
            this.introText = new StringBuffer().append(this.introText).append("/\u53ea").toString();
        }
    }

    /**
     * Drops the volume image and resets topIndex when a sub-screen is left.
     */
    private void clearValueImage() {
        this.valueImage = null;
        this.topIndex = 0;
    }

    /**
     * Resets the options page to its main list and drops the achievement scroll image.
     */
    private void resetOption() {
        this.topIndex = 0;
        this.selected = 0;
        detailState = 0;
        this.itemRImage = null;
    }

    /**
     * Draws the options page. In detailState 0 the six rows are listed; otherwise the sub-screen
     * of selected is drawn: 0 save slots, 2 achievements, 3 volume, 4 help, 5 the return-to-title
     * question.
     */
    private void paintOption(Graphics g) {
        if (!GameCanvas.needsRedraw) {
            GameCanvas.needsRedraw = true;
        }
        
        if (detailState == 0) {
            DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 22, 0, this.originX + 36, this.originY + 68, 0);
            DrawUtil.drawRegion(g, this.panelImage, 0, 24, 23, 23, 0, this.originX + 36, this.originY + 176 - 23, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 0, 24, 22, 0, this.originX + 130 - 24, this.originY + 68, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 24, 24, 23, 0, this.originX + 130 - 24, this.originY + 176 - 23, 0);
            
            for (int i = 0; i < 3; ++i) {
                DrawUtil.drawRegion(g, this.panelImage, 0, 2, 23, 20, 0, this.originX + 36, this.originY + 68 + 22 + i * 20, 0);
                DrawUtil.drawRegion(g, this.panelImage, 74, 0, 23, 22, 0, this.originX + 130 - 23, this.originY + 68 + 22 + i * 22, 0);
                DrawUtil.drawRegion(g, this.panelImage, 2, 0, 21, 22, 0, this.originX + 59 + i * 21, this.originY + 68, 0);
                DrawUtil.drawRegion(g, this.panelImage, 25, 24, 22, 23, 0, this.originX + 59 + i * 22, this.originY + 176 - 23, 0);
            }
            
            g.setColor(8891081);
            g.fillRect(this.originX + 37, this.originY + 68 + 22, 89, 78);
            g.setColor(4091784);
            g.drawLine(this.originX + 36, this.originY + 176 - 26, this.originX + 36, this.originY + 176 - 23);
            
            for (int i = 0; i < this.mainMenuItems.length; ++i) {
                int color = 9276813;
                // Row 1 is always drawn red; the selected row gets the highlight colour only while
                // the page has focus.
                if (i == 1) {
                    color = 16711680;
                }
                if (i == this.selected && this.cursor != -1) {
                    color = 16773188;
                    g.setColor(4091784);
                    g.fillRect(this.originX + 42, this.originY + 75 + (i << 4), 80, 15);
                }
                DrawUtil.drawShadowText(g, this.mainMenuItems[i], (Effects.canvas.width - TextRenderer.width(this.mainMenuItems[i])) / 2, this.originY + 77 + (i << 4), color, 3741961, true);
            }
            return;
        }
        
        if (this.selected == 0) {
            for (int i = 0; i < 3; ++i) {
                if (i == this.topIndex) {
                    g.setColor(16510136);
                    g.fillRect(this.originX + 37, this.originY + 71 + i * 37, 93, 31);
                    g.setColor(4091784);
                    g.drawRoundRect(this.originX + 36, this.originY + 70 + i * 37, 94, 32, 5, 5);
                } else {
                    g.setColor(8891081);
                    g.fillRect(this.originX + 37, this.originY + 71 + i * 37, 93, 31);
                    g.setColor(4091784);
                    g.drawRoundRect(this.originX + 36, this.originY + 70 + i * 37, 94, 32, 5, 5);
                }
                
                // A slot whose label is not the empty marker tested in handleOptionKey, and that
                // is not slot 0, gets a caption with its number above its label.
                if (!this.entries[i].equals("\u7a7a") && i != 0) {
                    String[] suffixes = new String[]{"\u4e00", "\u4e8c"};
                    TextRenderer.drawText(g, new StringBuffer().append("\u5b58\u6863 ").append(suffixes[i - 1]).toString(), (Effects.canvas.width - TextRenderer.width(new StringBuffer().append("\u5b58\u6863 ").append(suffixes[i - 1]).toString())) / 2, this.originY + 66 + 6 + i * 39, 3496556);
                    TextRenderer.drawText(g, this.entries[i], (Effects.canvas.width - TextRenderer.width(this.entries[i])) / 2, this.originY + 66 + 20 + i * 39, 3496556);
                } else {
                    TextRenderer.drawText(g, this.entries[i], (Effects.canvas.width - TextRenderer.width(this.entries[i])) / 2, this.originY + 66 + 13 + i * 39, 3496556);
                }
            }
            
            // Mode 1 draws the overwrite question over the slots; handleOptionKey sets it when the
            // chosen slot is not empty.
            if (this.mode == 1) {
                g.setColor(8891081);
                g.fillRect((Effects.canvas.width - this.panelWidth + 12) / 2 + 1, (Effects.canvas.height - 40) / 2 + 1, this.panelWidth - 13 - 1, 39);
                g.setColor(4091784);
                g.drawRoundRect((Effects.canvas.width - this.panelWidth + 12) / 2, (Effects.canvas.height - 40) / 2, this.panelWidth - 13, 40, 5, 5);
                TextRenderer.drawText(g, "\u50a8\u5b58\u6e38\u620f\u5c06\u4f1a\u8986\u76d6\u4e4b\u524d\u7684\u8fdb", (Effects.canvas.width - TextRenderer.width("\u50a8\u5b58\u6e38\u620f\u5c06\u4f1a\u8986\u76d6\u4e4b\u524d\u7684\u8fdb")) / 2, (Effects.canvas.height - 40) / 2 + 8, 3496556);
                TextRenderer.drawText(g, "\u5ea6\uff0c\u662f\u5426\u786e\u5b9a\uff1f", (Effects.canvas.width - TextRenderer.width("\u50a8\u5b58\u6e38\u620f\u5c06\u4f1a\u8986\u76d6\u4e4b\u524d\u7684\u8fdb")) / 2, (Effects.canvas.height - 40) / 2 + 8 + 14, 3496556);
            }
        }
        
        if (this.selected == 2) {
            DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 22, 0, this.originX + 20, this.originY + 66, 0);
            DrawUtil.drawRegion(g, this.panelImage, 0, 24, 23, 23, 0, this.originX + 20, this.originY + 123 - 23, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 0, 24, 22, 0, this.originX + 148 - 24, this.originY + 66, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 24, 24, 23, 0, this.originX + 148 - 24, this.originY + 123 - 23, 0);
            DrawUtil.drawRegion(g, this.panelImage, 0, 2, 23, 20, 0, this.originX + 20, this.originY + 66 + 22, 0);
            DrawUtil.drawRegion(g, this.panelImage, 74, 0, 23, 22, 0, this.originX + 148 - 23, this.originY + 66 + 22, 0);
            
            for (int i = 0; i < 4; ++i) {
                DrawUtil.drawRegion(g, this.panelImage, 2, 0, 21, 23, 0, this.originX + 43 + i * 21, this.originY + 66, 0);
                DrawUtil.drawRegion(g, this.panelImage, 25, 24, 22, 23, 0, this.originX + 43 + i * 22, this.originY + 123 - 23, 0);
            }
            
            g.setColor(8891081);
            g.fillRect(this.originX + 21, this.originY + 66 + 22, 113, 30);
            
            DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 22, 0, this.originX + 20, this.originY + 125, 0);
            DrawUtil.drawRegion(g, this.panelImage, 0, 24, 23, 23, 0, this.originX + 20, this.originY + 181 - 23, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 0, 24, 22, 0, this.originX + 148 - 24, this.originY + 125, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 24, 24, 23, 0, this.originX + 148 - 24, this.originY + 181 - 23, 0);
            DrawUtil.drawRegion(g, this.panelImage, 0, 2, 23, 20, 0, this.originX + 20, this.originY + 125 + 22, 0);
            DrawUtil.drawRegion(g, this.panelImage, 74, 0, 23, 22, 0, this.originX + 148 - 23, this.originY + 125 + 22, 0);
            
            for (int i = 0; i < 4; ++i) {
                DrawUtil.drawRegion(g, this.panelImage, 2, 0, 21, 22, 0, this.originX + 43 + i * 21, this.originY + 125, 0);
                DrawUtil.drawRegion(g, this.panelImage, 25, 24, 22, 23, 0, this.originX + 43 + i * 22, this.originY + 181 - 23, 0);
            }
            
            g.setColor(8891081);
            g.fillRect(this.originX + 21, this.originY + 125 + 22, 113, 25);
            
            // Thumb position of 42 pixels over all rows: row 5 of 11 gives 42 * 5 * 100 / 10 / 100
            // = 21. The 100 factors keep the scale through integer division.
            int thumbPos = 42 * this.topIndex * 100 / (TaskTable.rows.length - 1) / 100;
            DrawUtil.drawPart(g, this.itemRImage, this.originX + 132, this.originY + 69, 1, 6, 6, 24);
            DrawUtil.drawPart(g, this.itemRImage, this.originX + 132, this.originY + 69 + 24, 1, 6, 6, 24);
            DrawUtil.drawPart(g, this.itemRImage, this.originX + 131, this.originY + 69 + thumbPos, 0, 0, 6, 6);
            
            g.setColor(4091784);
            g.fillRect(this.originX + 22, this.originY + 70 + this.subCursor * 17, 103, 15);
            
            for (int i = 0; i < 3; ++i) {
                int color1 = 9276813;
                int color2 = 9276813;
                // A row whose skillUnlocks entry is -1 counts as reached: its text is replaced in
                // achieveTexts and both colours change.
                if (this.game.skillUnlocks[i + this.subScroll] == -1) {
                    this.achieveTexts[i + this.subScroll] = "\u5df2\u8fbe\u6210";
                    color1 = 14631757;
                    color2 = 16773188;
                }
                DrawUtil.drawShadowText(g, TaskTable.rows[i + this.subScroll].name, this.originX + 25, this.originY + 71 + i * 17, color2, 3741961, true);
                DrawUtil.drawShadowText(g, this.achieveTexts[i + this.subScroll], this.originX + 85, this.originY + 71 + i * 17, color1, 3741961, true);
            }
            
            String[] desc = DrawUtil.wrapText(TaskTable.rows[this.topIndex].desc, 120, Effects.canvas);
            g.setColor(16777215);
            for (int i = 0; i < desc.length; ++i) {
                DrawUtil.drawText(g, desc[i], this.originX + 23, this.originY + 127 + i * 13);
            }
            
            g.setColor(4091784);
            g.drawLine(this.originX + 21, this.originY + 152, this.originX + 21 + 123, this.originY + 152);
            
            if (TaskTable.rows[this.topIndex].rewardType != 0) {
                TextRenderer.drawText(g, "\u5956\u52b1\uff1a", (Effects.canvas.width - TextRenderer.width("\u5956\u52b1\uff1a")) / 2, this.originY + 153, 14631757);
                
                StringBuffer rewardText = new StringBuffer("");
                for (int i = 0; i < TaskTable.rows[this.topIndex].rewardIds.length; ++i) {
                    // Reward ids -99 and -90 print a fixed label and the value; other ids are
                    // looked up as items and print the name and "x" count. A space separates the
                    // first reward from the rest.
                    if (TaskTable.rows[this.topIndex].rewardIds[i] == -99) {
                        rewardText.append(new StringBuffer().append("\u91d1\u94b1").append(TaskTable.rows[this.topIndex].rewardValues[i]).toString());
                    } else if (TaskTable.rows[this.topIndex].rewardIds[i] == -90) {
                        rewardText.append(new StringBuffer().append("\u9b42\u9b44").append(TaskTable.rows[this.topIndex].rewardValues[i]).toString());
                    } else {
                        rewardText.append(ItemInfo2.getItem(TaskTable.rows[this.topIndex].rewardIds[i], TaskTable.rows[this.topIndex].rewardValues[i]).name);
                        rewardText.append(new StringBuffer().append("x").append(TaskTable.rows[this.topIndex].rewardCounts[i]).toString());
                    }
                    
                    if (TaskTable.rows[this.topIndex].rewardIds.length > 1 && i == 0) {
                        rewardText.append(" ");
                    }
                }
                
                String finalReward = rewardText.toString();
                g.setColor(14631757);
                DrawUtil.drawText(g, finalReward, (Effects.canvas.width - TextRenderer.width(finalReward)) / 2, this.originY + 153 + 13);
            }
            return;
        }
        
        if (this.selected == 3) {
            g.setColor(8891081);
            g.fillRect(this.originX + 28, this.originY + 80, 107, 73);
            DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 22, 0, this.originX + 27, this.originY + 80, 0);
            DrawUtil.drawRegion(g, this.panelImage, 0, 24, 23, 23, 0, this.originX + 27, this.originY + 156 - 23, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 0, 24, 22, 0, this.originX + 138 - 24, this.originY + 80, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 24, 24, 23, 0, this.originX + 138 - 24, this.originY + 156 - 23, 0);
            
            for (int i = 0; i < 3; ++i) {
                DrawUtil.drawRegion(g, this.panelImage, 25, 0, 22, 22, 0, this.originX + 50 + i * 22, this.originY + 80, 0);
                DrawUtil.drawRegion(g, this.panelImage, 25, 24, 22, 23, 0, this.originX + 50 + i * 22, this.originY + 156 - 23, 0);
            }
            
            for (int i = 0; i < 2; ++i) {
                DrawUtil.drawRegion(g, this.panelImage, 0, 2, 23, 20, 0, this.originX + 27, this.originY + 80 + 22 + i * 20, 0);
                DrawUtil.drawRegion(g, this.panelImage, 74, 0, 23, 22, 0, this.originX + 138 - 23, this.originY + 80 + 22 + i * 22, 0);
            }
            
            DrawUtil.drawImagePart(g, this.valueImage, this.originX + 90, this.originY + 103, 41, 22, 1);
            DrawUtil.drawShadowText(g, "\u97f3\u91cf\u63a7\u5236", this.originX + 35, this.originY + 113, 16773188, 3741961, true);
            
            // Volume bar width is 4 pixels per step of 10, capped at the image width: volume 70
            // draws 28 pixels.
            int lvl = this.volume / 10;
            int clipW = lvl << 2;
            if (clipW > this.valueImage.getWidth()) {
                clipW = this.valueImage.getWidth();
            }
            
            DrawUtil.drawRegion(g, this.valueImage, 0, 0, clipW, 22, 0, this.originX + 90, this.originY + 103, 0);
            return;
        }
        
        if (this.selected == 4) {
            DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 22, 0, this.originX + 36, this.originY + 68, 0);
            DrawUtil.drawRegion(g, this.panelImage, 0, 24, 23, 23, 0, this.originX + 36, this.originY + 176 - 23, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 0, 24, 22, 0, this.originX + 130 - 24, this.originY + 68, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 24, 24, 23, 0, this.originX + 130 - 24, this.originY + 176 - 23, 0);
            
            for (int i = 0; i < 3; ++i) {
                DrawUtil.drawRegion(g, this.panelImage, 0, 2, 23, 20, 0, this.originX + 36, this.originY + 68 + 22 + i * 20, 0);
                DrawUtil.drawRegion(g, this.panelImage, 74, 0, 23, 22, 0, this.originX + 130 - 23, this.originY + 68 + 22 + i * 22, 0);
                DrawUtil.drawRegion(g, this.panelImage, 2, 0, 21, 22, 0, this.originX + 59 + i * 21, this.originY + 68, 0);
                DrawUtil.drawRegion(g, this.panelImage, 25, 24, 22, 23, 0, this.originX + 59 + i * 22, this.originY + 176 - 23, 0);
            }
            
            g.setColor(8891081);
            g.fillRect(this.originX + 37, this.originY + 68 + 22, 89, 78);
            g.setColor(4091784);
            g.drawLine(this.originX + 36, this.originY + 176 - 26, this.originX + 36, this.originY + 176 - 23);
            
            // Seven help lines per page, stopping at the end of entries.
            for (int i = 0; i < 7; ++i) {
                g.setColor(1060933);
                if (i + this.helpPage * 7 >= this.entries.length) {
                    break;
                }
                DrawUtil.drawText(g, this.entries[i + 7 * this.helpPage], this.originX + 36 + 4, this.originY + 70 + 3 + i * 14);
            }
            
            // Counter "page count"; the slash is drawn separately, centred in the space between
            // the two numbers.
            String pageInfo = new StringBuffer().append(this.helpPage + 1).append(" ").append(this.helpPageCount + 1).toString();
            DrawUtil.drawShadowText(g, pageInfo, (Effects.canvas.width - TextRenderer.width(pageInfo)) / 2, this.originY + 42 + 142, 16773188, 3741961, true);
            DrawUtil.drawShadowText(g, "/", (Effects.canvas.width - TextRenderer.width(pageInfo)) / 2 + TextRenderer.width(String.valueOf(this.helpPage + 1)) + (TextRenderer.width(" ") - TextRenderer.width("/")) / 2, this.originY + 42 + 142, 16773188, 3741961, true);
            return;
        }
        
        if (this.selected == 5) {
            g.setColor(8891081);
            g.fillRect(this.originX + 28, this.originY + 80, 107, 73);
            DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 22, 0, this.originX + 27, this.originY + 80, 0);
            DrawUtil.drawRegion(g, this.panelImage, 0, 24, 23, 23, 0, this.originX + 27, this.originY + 156 - 23, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 0, 24, 22, 0, this.originX + 138 - 24, this.originY + 80, 0);
            DrawUtil.drawRegion(g, this.panelImage, 49, 24, 24, 23, 0, this.originX + 138 - 24, this.originY + 156 - 23, 0);
            
            for (int i = 0; i < 3; ++i) {
                DrawUtil.drawRegion(g, this.panelImage, 25, 0, 22, 22, 0, this.originX + 50 + i * 22, this.originY + 80, 0);
                DrawUtil.drawRegion(g, this.panelImage, 25, 24, 22, 23, 0, this.originX + 50 + i * 22, this.originY + 156 - 23, 0);
            }
            
            for (int i = 0; i < 2; ++i) {
                DrawUtil.drawRegion(g, this.panelImage, 0, 2, 23, 20, 0, this.originX + 27, this.originY + 80 + 22 + i * 20, 0);
                DrawUtil.drawRegion(g, this.panelImage, 74, 0, 23, 22, 0, this.originX + 138 - 23, this.originY + 80 + 22 + i * 22, 0);
            }
            
            DrawUtil.drawShadowText(g, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", (Effects.canvas.width - TextRenderer.width("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f")) / 2, Effects.canvas.height / 2 + 6, 16773188, 3741961, true);
        }
    }

    /**
     * Handles option keys: in detailState 0 the main list wraps with up and down and confirm opens
     * a sub-screen; otherwise the branch for selected handles that sub-screen. Back in a
     * sub-screen lowers detailState to return to the list.
     */
    private void handleOptionKey() {
        if (detailState == 0) {
            switch (GameCanvas.keyCode) {
                case 1:
                case 512: {
                    if (this.selected > 0) {
                        --this.selected;
                    } else {
                        this.selected = this.menuCount - 1;
                    }
                    break;
                }
                case 2:
                case 32768: {
                    if (this.selected < this.menuCount - 1) {
                        ++this.selected;
                    } else {
                        this.selected = 0;
                    }
                    break;
                }
                case 16:
                case 32:
                case 4096: {
                    if (detailState == 0) {
                        detailState = 1;
                        
                        // Prepares the chosen sub-screen: save slot labels, the shop dialog, the
                        // achievement texts and scroll image, the volume image, or the help text
                        // wrapped to 87 pixels.
                        switch (this.selected) {
                            case 0: {
                                GameCanvas.needsRedraw = true;
                                this.topIndex = 0;
                                this.entries = null;
                                this.entries = new String[3];
                                this.entries[0] = "\u81ea\u52a8\u5b58\u6863";
                                this.entries[1] = Effects.canvas.slotNames[1];
                                this.entries[2] = Effects.canvas.slotNames[2];
                                break;
                            }
                            case 1: {
                                Effects.instance.play((byte)7, 1);
                                if (this.game.dialog == null) {
                                    this.game.dialog = new GameMenu(this.game, 1);
                                }
                                // The shop opens over the option list, which takes the keys again
                                // when it closes.
                                detailState = 0;
                                break;
                            }
                            case 2: {
                                this.itemRImage = DrawUtil.loadImage(this.itemRImage, "/ui/itemR.png");
                                this.achieveTexts = new String[TaskTable.rows.length];
                                for (int i = 0; i < this.achieveTexts.length; ++i) {
                                    this.achieveTexts[i] = "\u672a\u8fbe\u6210";
                                }
                                this.topIndex = 0;
                                break;
                            }
                            case 3: {
                                this.valueImage = DrawUtil.loadImage(this.valueImage, "/ui/value.png");
                                break;
                            }
                            case 4: {
                                this.entries = null;
                                String helpText = Effects.canvas.readText("/help");
                                this.entries = DrawUtil.wrapText(helpText.substring(1, helpText.length()), 87, Effects.canvas);
                                this.helpPage = 0;
                                // Integer division gives the last page index: 15 lines give
                                // helpPageCount 2, i.e. three pages of up to 7 lines.
                                this.helpPageCount = this.entries.length / 7;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 64: {
                    if (detailState == 0) {
                        this.cursor = -1;
                        this.resetOption();
                    } else {
                        this.clearValueImage();
                        detailState = 0;
                    }
                    break;
                }
            }
            return;
        }
        
        if (this.selected == 0) {
            switch (GameCanvas.keyCode) {
                case 1:
                case 512: {
                    if (this.mode == 0) {
                        if (this.topIndex > 0) {
                            --this.topIndex;
                        }
                    }
                    break;
                }
                case 2:
                case 32768: {
                    if (this.mode == 0) {
                        if (this.topIndex < 2) {
                            ++this.topIndex;
                        }
                    }
                    break;
                }
                case 16:
                case 32:
                case 4096: {
                    // Confirm on a non-empty slot asks first; confirming again, or confirming on
                    // an empty slot, saves.
                    if (this.mode == 0 && !this.entries[this.topIndex].equals("\u7a7a")) {
                        this.mode = 1;
                        break;
                    }
                    // Saving is refused during battle and on maps with Effects.mapSaveBlocked;
                    // otherwise SaveScreen writes the slot and the slot label is refreshed.
                    if (!this.game.inBattle) {
                        if (!Effects.mapSaveBlocked) {
                            SmsSender.saveSlot = this.topIndex;
                            
                            SaveScreen saveScreen = new SaveScreen(this.game, Effects.canvas);
                            saveScreen.save(SmsSender.saveSlot);
                            
                            if (SmsSender.saveSlot == 0) {
                                this.entries[0] = "\u81ea\u52a8\u5b58\u6863";
                            } else {
                                this.entries[SmsSender.saveSlot] = Effects.canvas.slotNames[SmsSender.saveSlot];
                            }
                        } else {
                            this.addPopup("\u5f53\u524d\u5730\u56fe\u65e0\u6cd5\u4fdd\u5b58");
                        }
                    } else {
                        this.addPopup("\u5f53\u524d\u5730\u56fe\u65e0\u6cd5\u4fdd\u5b58");
                    }
                    this.mode = 0;
                    break;
                }
                case 64: {
                    if (this.mode == 0) {
                        --detailState;
                    } else {
                        this.mode = 0;
                    }
                    break;
                }
            }
            return;
        }
        
        if (this.selected == 2) {
            switch (GameCanvas.keyCode) {
                case 1:
                case 512: {
                    if (this.topIndex > 0) {
                        --this.topIndex;
                    }
                    this.scrollOffset = 0;
                    // The cursor moves inside the three visible rows; at the top row the window
                    // scrolls instead, while topIndex always follows the absolute row.
                    if (this.subCursor == 0 && this.subScroll > 0) {
                        --this.subScroll;
                    }
                    if (this.subCursor > 0) {
                        --this.subCursor;
                    } else {
                        this.subCursor = 0;
                    }
                    break;
                }
                case 2:
                case 32768: {
                    if (this.topIndex < TaskTable.rows.length - 1) {
                        ++this.topIndex;
                    }
                    // At the bottom visible row the window scrolls by one as long as rows remain:
                    // with 10 rows, subScroll stops at 7.
                    if (this.subCursor == 2 && this.subScroll < TaskTable.rows.length - 3) {
                        ++this.subScroll;
                    }
                    if (this.subCursor < 2) {
                        ++this.subCursor;
                    } else {
                        this.subCursor = 2;
                    }
                    break;
                }
                case 64: {
                    this.subScroll = 0;
                    this.subCursor = 0;
                    --detailState;
                    break;
                }
            }
            return;
        }
        
        if (this.selected == 3) {
            switch (GameCanvas.keyCode) {
                case 4:
                case 2048: {
                    // Volume steps by 10 between 0 and 100; reaching 0 turns music off and any
                    // raise turns it on.
                    this.volume -= 10;
                    if (this.volume <= 0) {
                        this.volume = 0;
                        this.musicOn = false;
                    }
                    break;
                }
                case 8:
                case 8192: {
                    this.volume += 10;
                    this.musicOn = true;
                    if (this.volume > 100) {
                        this.volume = 100;
                    }
                    break;
                }
                case 16:
                case 32:
                case 4096: {
                    --detailState;
                    // Confirm stores the volume and calls play with one code when music is on and
                    // another when it is off. Back leaves without calling either.
                    Helper.saveVolume(this.volume);
                    if (this.musicOn) {
                        Effects.instance.play((byte)-99, -1);
                    } else {
                        Effects.instance.play((byte)-1, -1);
                    }
                    break;
                }
                case 64: {
                    --detailState;
                    this.clearValueImage();
                    break;
                }
            }
            return;
        }
        
        if (this.selected == 4) {
            switch (GameCanvas.keyCode) {
                case 4:
                case 512:
                case 1:
                case 2048: {
                    // Any of the four direction keys pages; paging stops at page 0 and at
                    // helpPageCount.
                    --this.helpPage;
                    if (this.helpPage < 0) {
                        ++this.helpPage;
                    }
                    break;
                }
                case 2:
                case 8:
                case 8192:
                case 32768: {
                    ++this.helpPage;
                    if (this.helpPage > this.helpPageCount) {
                        --this.helpPage;
                    }
                    break;
                }
                case 64: {
                    --detailState;
                    break;
                }
            }
            return;
        }
        
        if (this.selected != 5) return;
        
        // Only key code 32 confirms leaving: close() releases the panel, then the game returns to
        // the title.
        switch (GameCanvas.keyCode) {
            case 32: {
                this.close();
                this.game.returnToTitle();
                break;
            }
            case 64: {
                --detailState;
                break;
            }
        }
    }

    /**
     * Draws the game bars, the panel frame, the tab strip with the current tab highlighted, then
     * the current page. The bag page is drawn inline here; the enhancement overlay or a popup is
     * drawn last, over everything.
     */
    public final void paint(Graphics g) {
        this.game.drawTopBar(g);
        this.game.drawMinimap(g);
        this.game.drawBottomBar(g);
        
        // With a non-zero barHeight, black bands cover the top and bottom of the canvas.
        if (this.game.barHeight != 0) {
            g.setColor(0);
            g.fillRect(0, 0, Effects.canvas.width, this.game.barHeight);
            g.fillRect(0, Effects.canvas.height - this.game.barHeight, Effects.canvas.width, this.game.barHeight);
        }
        
        // The frame is built from one 84-pixel left piece drawn again at the right edge with
        // argument 2, plus four 32-pixel side strips.
        DrawUtil.drawRegion(g, this.backgroundImage, 0, 0, 84, 46, 0, this.originX, this.originY, 0);
        DrawUtil.drawRegion(g, this.backgroundImage, 0, 0, 84, 46, 2, this.originX + this.panelWidth - 84, this.originY, 0);
        
        for (int i = 0; i < 4; ++i) {
            DrawUtil.drawRegion(g, this.backgroundImage, 86, 1, 9, 32, 0, this.originX + 5, this.originY + 46 + (i << 5), 0);
            DrawUtil.drawRegion(g, this.backgroundImage, 86, 1, 9, 32, 2, this.originX + this.panelWidth - 9 - 5, this.originY + 46 + (i << 5), 0);
        }
        
        DrawUtil.drawRegion(g, this.backgroundImage, 0, 49, 84, 34, 0, this.originX, this.originY + this.panelHeight - 34, 0);
        DrawUtil.drawRegion(g, this.backgroundImage, 0, 49, 84, 34, 2, this.originX + this.panelWidth - 84, this.originY + this.panelHeight - 34, 0);
        
        g.setColor(4091784);
        g.setClip(0, 0, Effects.canvas.width, Effects.canvas.height);
        g.fillRect(this.originX + 14, this.originY + 30, 140, 160);
        
        g.setColor(5346196);
        g.fillRect(this.originX + 24, this.originY + 66, 120, 110);
        DrawUtil.drawRegion(g, this.optionBgImage, 0, 0, 23, 22, 0, this.originX + 16, this.originY + 31, 0);
        DrawUtil.drawRegion(g, this.optionBgImage, 0, 33, 23, 14, 0, this.originX + 16, this.originY + 31 + 29 - 14, 0);
        DrawUtil.drawRegion(g, this.optionBgImage, 49, 0, 24, 22, 0, this.originX + 14 + 140 - 1 - 24, this.originY + 31, 0);
        DrawUtil.drawRegion(g, this.optionBgImage, 49, 33, 24, 14, 0, this.originX + 14 + 140 - 1 - 24, this.originY + 31 + 29 - 14, 0);
        
        for (int i = 0; i < 5; ++i) {
            DrawUtil.drawRegion(g, this.optionBgImage, 25, 0, 18, 22, 0, this.originX + 16 + 23 + i * 18, this.originY + 31, 0);
            DrawUtil.drawRegion(g, this.optionBgImage, 25, 33, 18, 14, 0, this.originX + 16 + 23 + i * 18, this.originY + 31 + 29 - 14, 0);
        }
        
        g.drawImage(this.optionImage, this.originX + 16 + 4, this.originY + 32, 0);
        
        // The selected tab image replaces the plain one for pageIndex; each tab is 26 pixels wide.
        for (int i = 0; i < 5; ++i) {
            if (i == this.pageIndex) {
                DrawUtil.drawRegion(g, this.optionSelImage, i * 26, 0, 26, 23, 0, this.originX + 16 + 4 + i * 26, this.originY + 32, 0);
            }
        }
        
        int tabLeftX = this.originX + 9;
        int tabRightX = this.originX + 9 + 137;
        // The tab arrows spread by a pixel on half the frames only while the tab strip has focus,
        // the opposite of the page arrows.
        if (Effects.frame % 4 >= 2 && this.cursor == -1) {
            --tabLeftX;
            ++tabRightX;
        }
        
        DrawUtil.drawRegion(g, this.arrowImage, 26, 0, 13, 13, 0, tabLeftX, this.originY + 40, 0);
        DrawUtil.drawRegion(g, this.arrowImage, 26, 0, 13, 13, 2, tabRightX, this.originY + 40, 0);
        DrawUtil.drawRegion(g, this.optionBgImage, 0, 0, 23, 22, 0, this.originX + 16, this.originY + 63, 0);
        DrawUtil.drawRegion(g, this.optionBgImage, 0, 24, 23, 23, 0, this.originX + 16, this.originY + 185 - 23, 0);
        DrawUtil.drawRegion(g, this.optionBgImage, 49, 0, 24, 22, 0, this.originX + 14 + 140 - 2 - 24, this.originY + 63, 0);
        DrawUtil.drawRegion(g, this.optionBgImage, 49, 24, 24, 23, 0, this.originX + 14 + 140 - 2 - 24, this.originY + 185 - 23, 0);
        
        for (int i = 0; i < 5; ++i) {
            DrawUtil.drawRegion(g, this.optionBgImage, 25, 0, 18, 22, 0, this.originX + 16 + 23 + i * 18, this.originY + 63, 0);
            DrawUtil.drawRegion(g, this.optionBgImage, 25, 24, 18, 23, 0, this.originX + 16 + 23 + i * 18, this.originY + 185 - 23, 0);
        }
        
        for (int i = 0; i < 5; ++i) {
            DrawUtil.drawRegion(g, this.optionBgImage, 0, 6, 23, 16, 0, this.originX + 16, this.originY + 63 + 22 + i * 16, 0);
            DrawUtil.drawRegion(g, this.optionBgImage, 74, 0, 23, 16, 0, this.originX + 14 + 140 - 2 - 23, this.originY + 63 + 22 + i * 16, 0);
        }
        
        DrawUtil.drawRegion(g, this.arrowImage, 0, 0, 13, 13, 0, this.originX + 7, this.originY + this.panelHeight - 24, 0);
        DrawUtil.drawRegion(g, this.arrowImage, 13, 0, 13, 13, 0, this.originX + this.panelWidth - 20, this.originY + this.panelHeight - 24, 0);
        
        switch (this.pageIndex) {
            case 0: {
                this.paintStatus(g);
                break;
            }
            case 1: {
                // itemDef and currentStats are refreshed every frame from selectedItem, so the
                // comparison follows the cursor.
                this.itemDef = null;
                if (this.selectedItem != null && this.selectedItem.id < 8) {
                    this.itemDef = ItemInfo2.getItem(this.selectedItem);
                    this.currentStats = this.game.hero.getStats();
                }
                Effects.drawCursor(g, this.originX + 48, this.originY + 117, 10);
                Animation.draw(this.uiAnim, g, this.originX + 49, this.originY + 117, 0, Effects.frame / 2 % Animation.frameCount(this.uiAnim, 0), this.mapMode);
                
                Vector changedStats = new Vector();
                for (int i = 0; i < 4; ++i) {
                    g.drawImage(this.panelImage2, this.originX + 108, this.originY + 67 + i * 17, 0);
                    g.drawImage(this.panelImage2, this.originX + 116, this.originY + 67 + i * 17, 0);
                }
                
                // Lists each stat whose current value differs from baseStats, but only for items
                // with an id below 5.
                for (int i = 0; i < 11; ++i) {
                    if (this.currentStats[i] != baseStats[i] && this.selectedItem != null && this.selectedItem.id < 5) {
                        changedStats.addElement(new int[]{i});
                    }
                }
                
                int diffTypeCode = 0;
                String diffValue = "";
                
                for (int i = 0; i < changedStats.size(); ++i) {
                    int[] statIndex = (int[])changedStats.elementAt(i);
                    DrawUtil.drawShadowText(g, this.statNames[statIndex[0]], this.originX + 81, this.originY + 67 + i * 17, 16316664, 3741961, true);
                    
                    // A rise uses type 4 (plus glyphs), a fall type 3 (minus glyphs) with the
                    // absolute difference; stats above index 5 get "%". A value of 150 over a base
                    // of 120 prints "+30".
                    if (this.currentStats[statIndex[0]] > baseStats[statIndex[0]]) {
                        diffTypeCode = 4;
                        diffValue = new StringBuffer().append(this.currentStats[statIndex[0]] - baseStats[statIndex[0]]).append("").toString();
                    } else if (this.currentStats[statIndex[0]] < baseStats[statIndex[0]]) {
                        diffTypeCode = 3;
                        diffValue = new StringBuffer().append(baseStats[statIndex[0]] - this.currentStats[statIndex[0]]).append("").toString();
                    }
                    
                    if (statIndex[0] > 5) {
                        diffValue = new StringBuffer().append(diffValue).append("%").toString();
                    }
                    
                    this.paintDigits(g, this.originX + 109, this.originY + 70 + i * 17, diffValue, diffTypeCode, 0, 0, Effects.canvas.width, Effects.canvas.height);
                }
                
                int controlOffsetX = 0;
                int controlOffsetY = 0;
                
                g.drawImage(this.itemIImage, this.originX + 21, this.originY + 67, 0);
                if (this.game.hero.equipSlots[1] != null) {
                    ItemInfo2.draw(this.game.hero.equipSlots[1], g, this.originX + 22, this.originY + 68, true);
                }
                
                g.drawImage(this.itemIImage, this.originX + 21, this.originY + 101, 0);
                if (this.game.hero.equipSlots[2] != null) {
                    ItemInfo2.draw(this.game.hero.equipSlots[2], g, this.originX + 22, this.originY + 102, true);
                }
                
                g.drawImage(this.itemIImage, this.originX + 59, this.originY + 101, 0);
                if (this.game.hero.equipSlots[3] != null) {
                    ItemInfo2.draw(this.game.hero.equipSlots[3], g, this.originX + 60, this.originY + 102, true);
                }
                
                g.drawImage(this.itemIImage, this.originX + 59, this.originY + 67, 0);
                if (this.game.hero.equipSlots[4] != null) {
                    ItemInfo2.draw(this.game.hero.equipSlots[4], g, this.originX + 60, this.originY + 68, true);
                }
                
                // Slot highlight positions match the 2x2 layout; one pixel up and left so the
                // 19-pixel frame surrounds the 20-pixel box.
                if (subState == 1) {
                    switch (this.equipSlot) {
                        case 1: {
                            controlOffsetX = this.originX + 21;
                            controlOffsetY = this.originY + 67;
                            break;
                        }
                        case 2: {
                            controlOffsetX = this.originX + 21;
                            controlOffsetY = this.originY + 101;
                            break;
                        }
                        case 3: {
                            controlOffsetX = this.originX + 59;
                            controlOffsetY = this.originY + 101;
                            break;
                        }
                        case 4: {
                            controlOffsetX = this.originX + 59;
                            controlOffsetY = this.originY + 67;
                            break;
                        }
                    }
                    --controlOffsetX;
                    --controlOffsetY;
                }
                
                g.setColor(4091784);
                g.drawLine(this.originX + 49, this.originY + 123, this.originX + 59, this.originY + 123);
                g.drawLine(this.originX + 79, this.originY + 138, this.originX + 79 + 50, this.originY + 138);
                
                g.setColor(8891081);
                g.fillRect(this.originX + 49, this.originY + 124, 10, 16);
                g.fillRect(this.originX + 39, this.originY + 139, 90, 25);
                
                DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 22, 0, this.originX + 20, this.originY + 123, 0);
                DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 16, 2, this.originX + 50 - 23, this.originY + 123, 0);
                DrawUtil.drawRegion(g, this.panelImage, 0, 0, 23, 16, 2, this.originX + 79 - 23, this.originY + 123, 0);
                DrawUtil.drawRegion(g, this.panelImage, 0, 24, 23, 23, 0, this.originX + 20, this.originY + 180 - 23, 0);
                DrawUtil.drawRegion(g, this.panelImage, 49, 0, 24, 22, 0, this.originX + 148 - 24, this.originY + 138, 0);
                DrawUtil.drawRegion(g, this.panelImage, 49, 24, 24, 23, 0, this.originX + 148 - 24, this.originY + 180 - 23, 0);
                
                DrawUtil.drawRegion(g, this.panelImage, 0, 2, 23, 20, 0, this.originX + 20, this.originY + 117 + 22, 0);
                
                for (int i = 0; i < 4; ++i) {
                    DrawUtil.drawRegion(g, this.panelImage, 25, 24, 22, 23, 0, this.originX + 43 + i * 22, this.originY + 180 - 23, 0);
                }
                
                g.setColor(4091784);
                // The separator line covers the tab that is not active: for tab 0 it spans originX
                // + 49 to + 78, under the second label.
                g.drawLine(this.originX + 20 + 29 * (1 - this.tabIndex), this.originY + 138, this.originX + 49 + 29 * (1 - this.tabIndex), this.originY + 138);
                
                String[] tabs = new String[]{"\u88c5\u5907", "\u9053\u5177"};
                for (int i = 0; i < 2; ++i) {
                    int tabColor;
                    if (subState == 0 && i == this.tabIndex && this.cursor != -1) {
                        tabColor = 16773188;
                    } else {
                        tabColor = 16753988;
                    }
                    DrawUtil.drawShadowText(g, tabs[i], this.originX + 24 + i * 29, this.originY + 126, tabColor, 3741961, true);
                }
                
                int listSize = this.itemList.size();
                // Grid of 6 columns by 2 rows, 19 by 18 pixels per cell, starting at itemOffset;
                // the highlight frame follows itemCursor when it is visible.
                for (int i = 0; i < 2; ++i) {
                    for (int j = 0; j < 6; ++j) {
                        if (subState == 2 && i * 6 + j + this.itemOffset == this.itemCursor) {
                            controlOffsetX = this.originX + 24 + j * 19 - 1;
                            controlOffsetY = this.originY + 141 + i * 18 - 1;
                        }
                        
                        g.drawImage(this.itemIImage, this.originX + 24 + j * 19, this.originY + 141 + i * 18, 0);
                        
                        if (i * 6 + j + this.itemOffset < listSize) {
                            ItemInfo2.draw((ItemSlot)this.itemList.elementAt(i * 6 + j + this.itemOffset), g, this.originX + 25 + j * 19, this.originY + 142 + i * 18, true);
                        }
                    }
                }
                
                DrawUtil.drawPart(g, this.itemRImage, this.originX + 138, this.originY + 142, 1, 6, 6, 34);
                // Thumb position: offset 6 with 14 items gives 34 * 1 / (14 / 6 + 1) = 11 pixels.
                int scroll = 34 * (this.itemOffset / 6) / (this.itemList.size() / 6 + 1);
                DrawUtil.drawPart(g, this.itemRImage, this.originX + 137, this.originY + 142 + scroll, 0, 0, 6, 6);
                
                Animation.draw(this.itemAnim, g, this.originX + 57, this.originY + 197, 0, Effects.frame / 2 % Animation.frameCount(this.itemAnim, 0), this.mapMode);
                this.paintDigits(g, this.originX + 66, this.originY + 188, "" + Effects.gold, 5, 0, 0, Effects.canvas.width, Effects.canvas.height);
                
                // The highlight and tooltip only show while the bag has focus and is not on the
                // tab row; the tooltip sits further right when the equipment slots are focused.
                if (this.cursor != -1 && subState != 0) {
                    g.setColor(16776192);
                    g.drawRect(controlOffsetX, controlOffsetY, 19, 19);
                    g.drawRect(controlOffsetX + 1, controlOffsetY + 1, 17, 17);
                    
                    int offsetX = this.originX + 1;
                    if (subState == 1) {
                        offsetX = this.originX + 68;
                    }
                    
                    if (subState != 0 && !this.messageLines.isEmpty() && this.mode == 0 && !this.detailVisible) {
                        this.paintMessage(g, offsetX, this.originY + 130, 68);
                    } else if (this.messageLines.isEmpty() && this.selectedItem != null) {
                        this.addMessage(ItemInfo2.describe(this.selectedItem), 68);
                    }
                }
                
                // The action popup opens 20 pixels right of the highlighted cell, sized to one
                // line per label plus 10 pixels.
                if (this.mode == 1 || this.mode == 3) {
                    int popupHeight = this.menuItems.length * Effects.lineHeight + 10;
                    int popupX = controlOffsetX + 20;
                    int popupY = controlOffsetY;
                    
                    g.setColor(15663103);
                    g.fillRoundRect(popupX, popupY, 43, popupHeight - 2, 5, 5);
                    g.setColor(5491131);
                    g.drawRoundRect(popupX, popupY, 43, popupHeight - 2, 5, 5);
                    g.setColor(0);
                    
                    for (int i = 0; i < this.menuItems.length; ++i) {
                        int color = 11908019;
                        if (i == this.selected) {
                            g.setColor(5346196);
                            g.fillRect(popupX + 5, popupY + 3 + i * (Effects.lineHeight + 2), 34, Effects.lineHeight + 1);
                            color = 16773188;
                        }
                        DrawUtil.drawShadowText(g, this.menuItems[i], popupX + 10, popupY + 4 + i * (Effects.lineHeight + 2), color, 3741961, true);
                    }
                }
                
                // The sell question box also calls DrawUtil.showIcon with the name of the item
                // being sold.
                if (this.sellConfirm) {
                    DrawUtil.drawRegion(g, this.optionBgImage, 0, 0, 23, 22, 0, this.originX + 32, this.originY + 100, 0);
                    DrawUtil.drawRegion(g, this.optionBgImage, 0, 24, 23, 23, 0, this.originX + 32, this.originY + 142 - 23, 0);
                    DrawUtil.drawRegion(g, this.optionBgImage, 49, 0, 24, 22, 0, this.originX + 138 - 24, this.originY + 100, 0);
                    DrawUtil.drawRegion(g, this.optionBgImage, 49, 24, 24, 23, 0, this.originX + 138 - 24, this.originY + 142 - 23, 0);
                    
                    for (int i = 0; i < 3; ++i) {
                        DrawUtil.drawRegion(g, this.optionBgImage, 2, 0, 21, 22, 0, this.originX + 55 + i * 21, this.originY + 100, 0);
                        DrawUtil.drawRegion(g, this.optionBgImage, 25, 24, 22, 23, 0, this.originX + 55 + i * 22, this.originY + 142 - 23, 0);
                    }
                    
                    g.setColor(4091784);
                    g.fillRect(this.originX + 34, this.originY + 101, 100, 38);
                    g.drawLine(this.originX + 33, this.originY + 101, this.originX + 33, this.originY + 136);
                    g.drawLine(this.originX + 134, this.originY + 101, this.originX + 134, this.originY + 136);
                    
                    DrawUtil.showIcon(ItemInfo2.getItem(this.selectedItem).name);
                    
                    String msg = "\u662f\u5426\u5356\u51fa\uff1f";
                    DrawUtil.drawShadowText(g, msg, (Effects.canvas.width - TextRenderer.width(msg)) / 2, this.originY + 107, 16773188, 3741961, true);
                    
                    DrawUtil.drawRegion(g, this.arrowImage, 0, 0, 13, 13, 0, this.originX + 35, this.originY + 142 - 17, 0);
                    DrawUtil.drawRegion(g, this.arrowImage, 13, 0, 13, 13, 0, this.originX + 138 - 20, this.originY + 142 - 17, 0);
                }
                break;
            }
            case 2: {
                this.paintSkill(g);
                break;
            }
            case 3: {
                this.paintTask(g);
                break;
            }
            case 4: {
                this.paintOption(g);
                break;
            }
        }
        
        // The overlay has priority; a popup queued while it is open is drawn by paintEnhance
        // itself.
        if (this.detailVisible) {
            this.paintEnhance(g);
        } else if (this.popupShowing) {
            this.paintPopup(g);
        }
    }

    /**
     * Processes one key. A popup takes every key and closes on 16 or 4096. The overlay takes every
     * key and ignores them while the level-up timer runs. Otherwise the tab strip or the focused
     * page handles the key, and a page change swaps page images.
     */
    public final void update() {
        if (this.popupShowing) {
            switch (GameCanvas.keyCode) {
                case 16:
                case 4096: {
                    this.popupLines.removeAllElements();
                    Effects.canvas.refresh();
                    this.popupShowing = false;
                    break;
                }
            }
            return;
        }
        if (this.detailVisible) {
            if (enhanceTimer <= 0) {
                // Socket grids use 4 columns, enchant grids 5; type 2 never shows the grid, so the
                // count only matters for 0 and 1.
                int cols = this.enhanceType == 1 ? 5 : 4;
                switch (GameCanvas.keyCode) {
                    case 1:
                    case 512: {
                        if (!this.replaceConfirm && detailState == 0) {
                            if (this.enhanceType == 0) {
                                this.listCursor -= 4;
                            } else if (this.enhanceType == 1) {
                                this.listCursor -= 5;
                            }
                            if (this.listCursor < 0) {
                                this.listCursor = 0;
                            }
                            if (this.listCursor - this.listOffset < 0) {
                                // The material list scrolls in rows of 4 for sockets and 5 for
                                // enchant, with two rows visible. For example, socket cursor 9
                                // gives offset ((9 - 7) / 4 + 1) * 4 = 4.
                                this.listOffset = this.listCursor / cols * cols;
                            }
                        }
                        break;
                    }
                    case 2:
                    // Down moves one grid row, clamped to the last material. With 5 columns and 2
                    // visible rows, cursor 12 on offset 0 is more than 9 ahead, so offset becomes
                    // ((12 - 10 + 1) / 5 + 1) * 5 = 5.
                    case 32768: {
                        if (!this.replaceConfirm && detailState == 0) {
                            if (this.enhanceType == 0) {
                                this.listCursor += 4;
                            } else if (this.enhanceType == 1) {
                                this.listCursor += 5;
                            }
                            if (this.listCursor >= this.candidateList.size()) {
                                this.listCursor = this.candidateList.size() - 1;
                            }
                            if (this.listCursor - this.listOffset > cols * 2 - 1) {
                                this.listOffset = ((this.listCursor - cols * 2 + 1) / cols + 1) * cols;
                            }
                        }
                        break;
                    }
                    case 4:
                    case 2048: {
                        if (!this.replaceConfirm) {
                            if (detailState == 0) {
                                --this.listCursor;
                                if (this.listCursor < 0) {
                                    this.listCursor = 0;
                                }
                                if (this.listCursor - this.listOffset < 0) {
                                    this.listOffset = this.listCursor / cols * cols;
                                }
                                break;
                            }
                            // In the socket target view, left and right pick the socket, wrapping
                            // around the item's socket count.
                            if (detailState == 1 && this.enhanceType == 0) {
                                --this.selected;
                                if (this.selected < 0) {
                                    this.selected = this.selectedItem.sockets.length - 1;
                                }
                            }
                        }
                        break;
                    }
                    case 8:
                    case 8192: {
                        if (!this.replaceConfirm) {
                            if (detailState == 0) {
                                ++this.listCursor;
                                if (this.listCursor >= this.candidateList.size()) {
                                    this.listCursor = this.candidateList.size() - 1;
                                }
                                if (this.listCursor - this.listOffset > cols * 2 - 1) {
                                    this.listOffset = ((this.listCursor - cols * 2 + 1) / cols + 1) * cols;
                                }
                                break;
                            }
                            if (detailState == 1 && this.enhanceType == 0) {
                                ++this.selected;
                                if (this.selected > this.selectedItem.sockets.length - 1) {
                                    this.selected = 0;
                                }
                            }
                        }
                        break;
                    }
                    case 16:
                    case 32:
                    case 4096: {
                        this.messageLines.removeAllElements();
                        // From a socket or enchant target view, confirm opens the material grid,
                        // or shows a popup when there are no materials.
                        if (detailState == 1 && this.enhanceType != 2) {
                            if (this.candidateList.size() == 0) {
                                this.addPopup("\u65e0\u6750\u6599");
                                break;
                            }
                            detailState = 0;
                            break;
                        }
                        // In the result view, confirm clears the result and popup; a level-up
                        // closes the overlay, while sockets and enchant return to the target view
                        // with cursors reset.
                        if (detailState != 0 && (detailState != 1 || this.enhanceType != 2)) {
                            if (detailState == 2) {
                                this.enhanceSuccess = false;
                                this.popupLines.removeAllElements();
                                if (this.enhanceType == 2) {
                                    this.clearEnhance();
                                    break;
                                }
                                detailState = 1;
                                this.selected = 0;
                                this.listCursor = 0;
                                this.listOffset = 0;
                            }
                            break;
                        }
                        // Level-up is refused before the material is used when gold is below the
                        // cost.
                        if (this.enhanceType == 2 && Effects.gold < this.enhanceInfo[1]) {
                            this.clearEnhance();
                            this.addPopup("\u91d1\u94b1\u4e0d\u8db3");
                            break;
                        }
                        // Sockets and enchant: the first confirm on an occupied place only sets
                        // replaceConfirm; the next confirm clears it and writes the material's id,
                        // level and flag 1 into the socket or enchant triple.
                        ItemSlot material = (ItemSlot) this.candidateList.elementAt(this.listCursor);
                        if (this.enhanceType == 0) {
                            if (this.selectedItem.sockets[this.selected][0] != 0 && !this.replaceConfirm) {
                                this.replaceConfirm = true;
                            } else {
                                this.replaceConfirm = false;
                            }
                            if (!this.replaceConfirm) {
                                this.selectedItem.sockets[this.selected][0] = material.id;
                                this.selectedItem.sockets[this.selected][1] = material.level;
                                this.selectedItem.sockets[this.selected][2] = 1;
                            }
                        }
                        if (this.enhanceType == 1) {
                            if (this.selectedItem.enchant[0] != 0 && !this.replaceConfirm) {
                                this.replaceConfirm = true;
                            } else {
                                this.replaceConfirm = false;
                            }
                            if (!this.replaceConfirm) {
                                this.selectedItem.enchant[0] = material.id;
                                this.selectedItem.enchant[1] = material.level;
                                this.selectedItem.enchant[2] = 1;
                                if (this.selectedItem.enchant[2] == 1) {
                                    int kind = ItemInfo2.items[this.selectedItem.enchant[0]].children[this.selectedItem.enchant[1]].kind;
                                    String effect = null;
                                    // Enchant kinds 1 to 6 spawn effect "z" plus the kind; other
                                    // kinds pass null.
                                    if (kind > 0 && kind < 7) {
                                        effect = new StringBuffer().append("z").append(kind).toString();
                                    }
                                    this.game.hero.spawnEffect(effect, this.game.rng.range(0, 1), 8);
                                }
                            }
                        }
                        // The material is given to hero.sell whenever it was written, and always
                        // for level-up, before the timer rolls the result.
                        if (!this.replaceConfirm || this.enhanceType == 2) {
                            this.game.hero.sell(material);
                        }
                        if (this.enhanceType == 2) {
                            if (enhanceTimer == 0) {
                                enhanceTimer = 42;
                            }
                            break;
                        }
                        // After a write the candidates are read again and the result view opens;
                        // enhanceSuccess is false here, so paintEnhance shows a popup.
                        if (!this.replaceConfirm) {
                            this.game.hero.markSelected(this.selectedItem);
                            this.candidateList = this.game.hero.getCandidates(3, this.enhanceType + 7);
                            this.listSize = this.candidateList.size();
                            detailState = 2;
                        }
                        break;
                    }
                    case 64: {
                        // Back drops a pending replace question and, while the timer is idle, also
                        // closes the overlay and restores the item tooltip.
                        if (this.replaceConfirm) {
                            this.replaceConfirm = false;
                        }
                        if (enhanceTimer == 0) {
                            if (this.selectedItem != null) {
                                this.messageLines.removeAllElements();
                                this.addMessage(ItemInfo2.describe(this.selectedItem), 81);
                            }
                            this.enhanceSuccess = false;
                            this.popupLines.removeAllElements();
                            this.clearEnhance();
                        }
                        break;
                    }
                }
            }
            Effects.canvas.refresh();
            return;
        }

        switch (this.cursor) {
            case -1: {
                switch (GameCanvas.keyCode) {
                    // On the tab strip left and right cycle pages 0 to 4 with wrap-around.
                    case 4:
                    case 2048: {
                        this.pageIndex--;
                        if (this.pageIndex == -1) {
                            this.pageIndex = 4;
                        }
                        break;
                    }
                    case 8:
                    case 8192: {
                        this.pageIndex++;
                        if (this.pageIndex > 4) {
                            this.pageIndex = 0;
                        }
                        break;
                    }
                    case 16:
                    case 32:
                    case 4096:
                    case 2:
                    case 32768: {
                        // Confirm or down gives focus to the current page; the bag starts on
                        // equipment slot 1 and shows its description at once.
                        this.cursor = this.pageIndex;
                        this.selected = 0;
                        if (this.cursor == 1) {
                            subState = 1;
                            this.equipSlot = 1;
                            this.selectedItem = this.game.hero.equipSlots[this.equipSlot];
                            if (this.selectedItem != null) {
                                this.messageLines.removeAllElements();
                                this.addMessage(ItemInfo2.describe(this.selectedItem), 81);
                            }
                        }
                        break;
                    }
                    case 64: {
                        this.close();
                        break;
                    }
                }
                break;
            }
            case 0: {
                switch (GameCanvas.keyCode) {
                    case 1:
                    case 512: {
                        // On the status page up and down only set selected, which slides the stat
                        // list in paintStatus.
                        if (this.selected == 1) {
                            this.selected = 0;
                        }
                        break;
                    }
                    case 2:
                    case 32768: {
                        if (this.selected == 0) {
                            this.selected = 1;
                        }
                        break;
                    }
                    case 64: {
                        this.cursor = -1;
                        break;
                    }
                }
                break;
            }
            case 1: {
                this.handleBagKey();
                break;
            }
            case 2: {
                this.handleSkillKey();
                break;
            }
            case 3: {
                this.handleTaskKey();
                break;
            }
            case 4: {
                this.handleOptionKey();
                break;
            }
        }
        
        // A key that left pageIndex unchanged only refreshes; otherwise the previous page's images
        // are released before the new page loads its own.
        int currentPage = this.pageIndex;
        if (this.lastPage == currentPage) {
            Effects.canvas.refresh();
            return;
        }
        
        switch (this.lastPage) {
            case 0: {
                this.uiAnim = null;
                this.levelNumImage = null;
                this.closeImage = null;
                this.stateBarImage = null;
                this.itemNrImage = null;
                this.itemNgImage = null;
                this.scrollY = 0;
                this.selected = 0;
                break;
            }
            case 1: {
                this.uiAnim = null;
                this.itemRImage = null;
                this.itemMImage = null;
                this.itemNrImage = null;
                this.itemNgImage = null;
                this.itemIImage = null;
                this.itemAnim = null;
                break;
            }
            case 2: {
                this.itemMImage = null;
                this.skillTabImage = null;
                this.skillNameImage = null;
                this.stateBarImage = null;
                this.skillAnim = null;
                this.selected = 0;
                this.itemAnim = null;
                this.scrollOffset = 0;
                break;
            }
            case 3: {
                this.resetCursor();
                break;
            }
            case 4: {
                this.resetOption();
                break;
            }
        }
        
        switch (currentPage) {
            case 0: {
                this.loadUi();
                break;
            }
            case 1: {
                GameCanvas.needsRedraw = true;
                // Opening the bag reloads its images, resets tab and scroll and puts focus on the
                // equipment row.
                this.uiAnim = new Animation("/ui/UIman.ani");
                this.itemRImage = DrawUtil.loadImage(this.itemRImage, "/ui/itemR.png");
                this.itemMImage = DrawUtil.loadImage(this.itemMImage, "/ui/itemM.png");
                this.itemNrImage = DrawUtil.loadImage(this.itemNrImage, "/ui/itmeNr.png");
                this.itemNgImage = DrawUtil.loadImage(this.itemNgImage, "/ui/itmeNg.png");
                this.itemIImage = DrawUtil.loadImage(this.itemIImage, "/ui/itemI.png");
                this.itemAnim = new Animation("/ui/itemyb.ani");
                this.tabIndex = 0;
                this.itemOffset = 0;
                this.mode = 0;
                subState = 1;
                this.itemList = this.game.hero.getItems(this.tabIndex);
                break;
            }
            case 2: {
                GameCanvas.needsRedraw = true;
                this.itemMImage = DrawUtil.loadImage(this.itemMImage, "/ui/itemM.png");
                this.itemAnim = new Animation("/ui/itemyb.ani");
                this.stateBarImage = DrawUtil.loadImage(this.stateBarImage, "/ui/statebm.png");
                this.skillTabImage = DrawUtil.loadImage(this.skillTabImage, "/ui/skilltb.png");
                this.skillNameImage = DrawUtil.loadImage(this.skillNameImage, "/ui/skillName.png");
                this.skillAnim = new Animation("/ui/skillCam.ani");
                // The skill page opens on the hero's selected skill.
                this.skillIndex = this.game.selectedSkill;
                this.mode = 0;
                this.selected = 0;
                this.scrollOffset = 0;
                break;
            }
            case 3: {
                this.loadTasks();
                break;
            }
            case 4: {
                GameCanvas.needsRedraw = true;
                this.topIndex = 0;
                this.selected = 0;
                detailState = 0;
                break;
            }
        }
        // lastPage records the page whose images are now loaded, so the next key does not reload
        // them.
        this.lastPage = currentPage;
        Effects.canvas.refresh();
    }

    /**
     * Releases the shared images and restores the game view; GameCanvas.needsRedraw is cleared.
     */
    public final void close() {
        GameCanvas.needsRedraw = false;
        this.arrowImage = null;
        this.backgroundImage = null;
        this.numberImage = null;
        Effects.resetView();
    }

    /**
     * Wraps text into messageLines. Type 0 items use the full canvas width and type 2 items 64
     * pixels, overriding the caller's width; selectedItem must be set.
     */
    private void addMessage(String text, int width) {
        if (ItemInfo2.items[this.selectedItem.id].type == 0) {
            width = Effects.canvas.width;
        }
        if (ItemInfo2.items[this.selectedItem.id].type == 2) {
            width = 64;
        }
        this.messageLines.addElement(DrawUtil.wrapText(text, width, Effects.canvas));
    }

    /**
     * Wraps the text to 160 pixels, the popup width, and raises the popup flag.
     */
    private void addPopup(String text) {
        this.popupLines.addElement(DrawUtil.wrapText(text, 160, Effects.canvas));
        this.popupShowing = true;
    }

    /**
     * Draws messageLines element 0 in a box that grows upward from y: 3 lines give a 25 + 36 =
     * 61-pixel box starting at y - 61. Middle lines are indented 2 pixels.
     */
    private void paintMessage(Graphics g, int x, int y, int maxWidth) {
        if (this.messageLines.isEmpty()) {
            return;
        }
        String[] lines = (String[])this.messageLines.elementAt(0);
        int lineCount = lines.length;
        DrawUtil.fillPanel(g, x + 1, y - (25 + lineCount * 12) + 1, 67, 24 + lineCount * 12, -1440006829);
        g.setColor(7861220);
        g.drawRoundRect(x, y - (25 + lineCount * 12), 68, 25 + lineCount * 12, 5, 5);
        g.setColor(16710080);
        for (int i = 0; i < lines.length; ++i) {
            int offset = 2;
            // the first two and last two lines are centred
            if (i < 2 || i >= lines.length - 2) {
                offset = (68 - TextRenderer.width(lines[i])) / 2;
            }
            DrawUtil.drawText(g, lines[i], x + offset, y - (25 + lineCount * 12) + 8 + i * 13);
        }
    }

    /**
     * Draws popup element 0 centred on the canvas; an empty queue clears popupShowing instead. The
     * box height counts at most game.maxLines lines.
     */
    private void paintPopup(Graphics g) {
        if (this.popupLines.isEmpty()) {
            this.popupShowing = false;
            return;
        }
        String[] lines = (String[])this.popupLines.elementAt(0);
        int lineCount = lines.length;
        if (lineCount > this.game.maxLines) {
            lineCount = this.game.maxLines;
        }
        // With lineHeight 14, two lines and a 320-pixel canvas, the box is 38 pixels tall and
        // starts at (320 - 28 - 10) / 2 = 141.
        DrawUtil.fillPanel(g, (Effects.canvas.width - 160) / 2, (Effects.canvas.height - Effects.lineHeight * lineCount - 10) / 2, 160, Effects.lineHeight * lineCount + 10, -1440006829);
        g.setColor(7861220);
        g.drawRoundRect((Effects.canvas.width - 160) / 2 - 1, (Effects.canvas.height - Effects.lineHeight * lineCount - 10) / 2 - 1, 161, Effects.lineHeight * lineCount + 11, 5, 5);
        g.setColor(16710080);
        for (int i = 0; i < lines.length; ++i) {
            DrawUtil.drawText(g, lines[i], (Effects.canvas.width - TextRenderer.width(lines[i])) / 2, (Effects.canvas.height - Effects.lineHeight * lineCount - 10) / 2 + 8 + i * Effects.lineHeight);
        }
    }
}
