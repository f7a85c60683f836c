import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game world (GameCanvas state 2) and the state of the game being played: the player, the
 * gold and soul, the three skills, the kill log and achievements, and the map. It also plays the
 * music. The world takes the keys itself until the character menu (MenuScreen2) or the pause menu
 * (GameMenu, dialog) is open; then that menu takes keys and paint until it closes.
 */
public final class Effects implements GameScreen {
    public static GameCanvas canvas;
    public static Effects instance;
    /**
     * The player.
     */
    public static Hero hero;
    /**
     * The random numbers the character menu asks for (rng.range).
     */
    public static DrawUtil rng = new DrawUtil();

    /**
     * Counts frames; GameCanvas.frame adds one after each update.
     */
    public static int frame = 0;
    /**
     * The GameCanvas constructor replaces this with the real font height.
     */
    public static int lineHeight = 14;
    /**
     * Music and sounds are on.
     */
    public static boolean enabled = true;
    public static Player player = null;
    /**
     * The track that id -99 plays again.
     */
    private static byte lastTrack = 0;

    public static int gold;
    public static int soul;
    public static ItemSlot pendingItem = null;
    public static GameMenu dialog = null;
    private static MenuScreen2 menu = null;
    public static boolean mapSaveBlocked = false;
    public static boolean inBattle = false;
    public static boolean setBonusShown = false;
    public static boolean luckyBoost = false;
    public static int barHeight = 0;
    public static int maxLines = 8;

    public static int currentMapId;
    public static String currentMapName;
    /**
     * Rows of {map id}: the maps the player may travel to.
     */
    public static int[][] unlockedLevels;
    public static MapData mapData;
    public static Vector sprites;

    /**
     * Rows of {monster id, kills}.
     */
    public static int[][] killLog;
    /**
     * Per achievement (TaskTable row): -1 once reached.
     */
    public static int[] skillUnlocks;
    public static int selectedSkill;
    /**
     * Per skill n: n * 16 + tier * 4 + refine grade, the index of its sword in the weapon table.
     */
    public static int[] skillLevels;
    /**
     * Per stage (skillLevels / 4): the skill exp gathered, the threshold passed (0 to 2) and the
     * three thresholds.
     */
    public static int[] skillExp;
    public static int[] skillStage;
    public static int[][] skillThresholds;
    /**
     * Per skill and tier: the cost of the upgrade to the next tier.
     */
    public static int[][] skillGoldCost;
    public static int[][] skillSoulCost;

    private static String message = null;
    private static int messageTimer = 0;

    /**
     * Starts a new game, or the game saved in slot when slot is 0 to 2.
     */
    public void start(int slot) {
        // This must run first: it fills TaskTable.rows, from which skillUnlocks is sized below.
        GameData.load();
        hero = new Hero(this);
        int[][] bag = {{0, 0, 1}, {1, 0, 1}, {2, 1, 1}, {4, 0, 1}, {5, 0, 3}, {5, 1, 2}, {6, 0, 1}, {7, 0, 2}, {7, 1, 1}, {8, 0, 1}, {8, 4, 1}, {9, 0, 2}, {9, 1, 1}};
        for (int i = 0; i < bag.length; i++) {
            hero.addItem(bag[i][0], bag[i][1], bag[i][2]);
        }
        hero.equip(new ItemSlot(3, 0));
        gold = 3000;
        soul = 500;
        selectedSkill = 0;
        // Skill n starts at n * 16, the tier 0, grade 0 entry of its sword.
        skillLevels = new int[]{0, 16, 32};
        skillExp = new int[12];
        skillExp[0] = 100;
        skillStage = new int[12];
        skillStage[0] = 2;
        skillThresholds = new int[12][];
        for (int i = 0; i < 12; i++) {
            // The thresholds of stage i are 20 + 20i, 50 + 40i and 100 + 60i; stage 1, for
            // example, gets 40, 90 and 160.
            skillThresholds[i] = new int[]{20 + i * 20, 50 + i * 40, 100 + i * 60};
        }
        // Rows are skills and columns are tiers 0 to 3. For example, skill 1 going up from tier 2
        // costs 6000 gold and 600 soul.
        skillGoldCost = new int[][]{{1000, 2000, 4000, 8000}, {1500, 3000, 6000, 9000}, {2000, 4000, 8000, 9900}};
        skillSoulCost = new int[][]{{100, 200, 400, 800}, {150, 300, 600, 900}, {200, 400, 800, 990}};
        killLog = new int[][]{{1, 0}, {2, 0}, {3, 0}};
        // One entry per achievement, all 0 (not reached) in a new game.
        skillUnlocks = new int[TaskTable.rows.length];
        // Reset so that a new game starts with no offer claimed.
        SmsSender.coinRewardClaimed = false;
        SmsSender.levelUpClaimed = false;
        SmsSender.skillRewardClaimed = false;
        SmsSender.soulRewardClaimed = false;
        SmsSender.rankRewardClaimed = false;
        SmsSender.fiveStoneRewardClaimed = false;
        SmsSender.weaponRewardClaimed = false;
        unlockedLevels = new int[][]{{16}, {11}};
        currentMapId = 16;
        // Slot -1 starts a new game. Loading comes after the defaults and before enterMap, so the
        // map entered is whatever currentMapId holds after loading.
        if (slot >= 0) {
            new SaveScreen(this, canvas).load(slot);
        }
        this.enterMap(currentMapId);
        // Clears any menu, dialog or message left from a game played earlier in this run.
        dialog = null;
        menu = null;
        message = null;
        GameCanvas.menuOpen = false;
        GameCanvas.needsRedraw = false;
    }

    /**
     * Places the map's objects; Campaign.mapId names the campaign whose map file the pause menu
     * reads.
     */
    void enterMap(int id) {
        currentMapId = id;
        mapData = GameData.map();
        currentMapName = mapData.name;
        Campaign.mapId = mapData.campaign;
        sprites = new Vector();
        for (int i = 0; i < mapData.placed.length; i++) {
            int[] p = mapData.placed[i];
            // Sprites keep the order of placed; drawBackground and drawMinimap follow that order.
            sprites.addElement(new MapObject(this, i, p[1], p[0], p[2], p[3]));
        }
        if (enabled) {
            // Track 1 loops forever (-1) on every map entry. play closes any previous player
            // first.
            this.play((byte) 1, -1);
        }
    }

    public void update() {
        // A message lasts 45 frames, about 3 seconds at 66 ms a frame.
        if (messageTimer > 0 && --messageTimer == 0) {
            message = null;
        }
        if (dialog != null) {
            // The dialog is only called in frames where a key was pressed.
            if (GameCanvas.keyCode != 0) {
                dialog.handleKey();
            }
            // The dialog is dropped as soon as GameCanvas.menuOpen is false, so menuOpen must stay
            // true for as long as it is open.
            if (!GameCanvas.menuOpen) {
                dialog = null;
            }
            return;
        }
        if (menu != null) {
            menu.update();
            return;
        }
        // Bit 32 (key code -6) opens the character menu; bit 64 (key code -7) opens the pause
        // menu.
        if (GameCanvas.keyCode == 32) {
            menu = new MenuScreen2(this);
            menu.enter(false);
        } else if (GameCanvas.keyCode == 64) {
            dialog = new GameMenu(this, 0);
        }
    }

    public void paint(Graphics g) {
        if (dialog != null) {
            dialog.paint(g);
        } else if (menu != null) {
            // The menu paints over the last frame; the map is redrawn only when needsRedraw is
            // set.
            if (GameCanvas.needsRedraw) {
                drawBackground(g);
            }
            menu.paint(g);
            if (DrawUtil.icon != null) {
                TextRenderer.drawText(g, DrawUtil.icon, (canvas.width - TextRenderer.width(DrawUtil.icon)) / 2, canvas.height / 2 + 20, 0xFFF044);
                // The name shows for one painted frame only.
                DrawUtil.icon = null;
            }
        } else {
            drawBackground(g);
            drawHud(g);
        }
        // Drawn last, so a message stays on top of the world, the menu and the dialog.
        drawOverlay(g);
    }

    public void sizeChanged(int w, int h) {
    }

    /**
     * The character menu has closed: the world takes keys and paint again, and the item icons the
     * menu loaded are dropped.
     */
    public static void resetView() {
        menu = null;
        ItemInfo2.clearImageCache();
    }

    /**
     * Drops the item waiting for a choice and the player's marked item.
     */
    public static void clearSelection() {
        pendingItem = null;
        hero.reset();
    }

    public static void returnToTitle() {
        dialog = null;
        menu = null;
        GameCanvas.menuOpen = false;
        GameCanvas.state = 1;
    }

    public static void showMessage(String text) {
        message = text;
        // 45 frames, as counted down in update.
        messageTimer = 45;
    }

    /**
     * A purchase: shows SmsSender's offer for id and sends the SMS. Only when it was sent does the
     * offer count as claimed and pay its gold, soul or levels. An offer already claimed is
     * refused.
     */
    public static boolean act(int id) {
        // Refused before anything is sent, so no SMS goes out for an offer already claimed.
        if (SmsSender.isClaimed(id)) {
            showMessage("\u5df2\u7ecf\u8d2d\u4e70");
            return false;
        }
        showMessage(SmsSender.getRewardMessage(id));
        // The offer text is shown even when sending fails; nothing is paid or marked then.
        if (!SmsSender.sendSms()) {
            return false;
        }
        SmsSender.markClaimed(id);
        // Ids 3, 4 and any others are only marked claimed here.
        switch (id) {
            case 0:
                gold += 20000;
                break;
            case 1:
                hero.gainLevels(5);
                gold += 2000;
                break;
            case 2:
                soul += 1000;
                gold += 2000;
                break;
            case 5:
                hero.gainLevels(1);
                break;
            case 6:
                gold += 2000;
                break;
        }
        return true;
    }

    /**
     * Marks achievement n reached and pays its TaskTable reward: gold (-99), soul (-90) or items.
     */
    public static void unlockSkill(int n) {
        // Nothing here checks skillUnlocks[n] first, so callers must; a second call pays the
        // reward again.
        skillUnlocks[n] = -1;
        TaskTable row = TaskTable.rows[n];
        for (int i = 0; i < row.rewardIds.length; i++) {
            if (row.rewardIds[i] == -99) {
                gold += row.rewardValues[i];
            } else if (row.rewardIds[i] == -90) {
                soul += row.rewardValues[i];
            } else {
                // Any other id is passed to addItem with its value and count. For example,
                // GameData's row 1 gives 200 soul, then addItem(5, 2, 2).
                hero.addItem(row.rewardIds[i], row.rewardValues[i], row.rewardCounts[i]);
            }
        }
        showMessage(row.name);
    }

    /**
     * Plays the music track for id (/music/id.mid) at Helper.volume while music is enabled. -1
     * stops the music and turns it off; -99 turns it on and plays the last track again.
     */
    public void play(byte id, int loops) {
        if (player != null) {
            // The old player is always closed first, so at most one plays, and id -1 also stops
            // the sound.
            player.close();
            player = null;
        }
        if (id == -1) {
            enabled = false;
            return;
        }
        if (id == -99) {
            enabled = true;
            // lastTrack starts at 0, so -99 before any other track plays /music/0.mid.
            id = lastTrack;
        }
        if (!enabled) {
            return;
        }
        // Stored before loading, so -99 asks again for this same track even if loading it fails.
        lastTrack = id;
        try {
            InputStream in = this.getClass().getResourceAsStream("/music/" + id + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.setLoopCount(loops);
            Helper.saveVolume(Helper.volume);
            player.start();
        } catch (Exception e) {
            // A missing file or a failing device leaves no player, and the game carries on without
            // sound.
            player = null;
        }
    }

    /**
     * The map: the ground, then every sprite in the order placed, then the player.
     */
    public static void drawBackground(Graphics g) {
        g.setColor(mapData.ground);
        g.fillRect(0, 0, canvas.width, canvas.height);
        // Layers are drawn 0 to 3, so a higher layer covers a lower one, and within a layer later
        // sprites cover earlier ones. A sprite with a layer outside 0 to 3 is never drawn.
        for (int layer = 0; layer < 4; layer++) {
            for (int i = 0; i < sprites.size(); i++) {
                Sprite s = (Sprite) sprites.elementAt(i);
                if (s.layer == layer) {
                    s.paint(g);
                }
            }
        }
        hero.paint(g);
    }

    public static void drawHud(Graphics g) {
        drawTopBar(g);
        drawMinimap(g);
        drawBottomBar(g);
    }

    /**
     * The player's level and HP and MP bars.
     */
    public static void drawTopBar(Graphics g) {
        g.setColor(0x203040);
        g.fillRect(0, 0, canvas.width, 24);
        TextRenderer.drawText(g, "Lv" + hero.level, 4, 4, 0xFFFFFF);
        drawBar(g, 44, 4, hero.hp, hero.maxHp, 0xE03020);
        drawBar(g, 44, 14, hero.mp, hero.maxMp, 0x3060E0);
    }

    private static void drawBar(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0);
        g.fillRect(x, y, 82, 7);
        g.setColor(color);
        // The bar is 80 pixels inside its 82-pixel border; for example, 30 of 120 HP fills 20
        // pixels.
        g.fillRect(x + 1, y + 1, 80 * value / max, 5);
    }

    /**
     * The map's name over a small plan of its objects, the player a red dot.
     */
    public static void drawMinimap(Graphics g) {
        int x = canvas.width - 52;
        DrawUtil.fillPanel(g, x, 26, 48, 36, 0x80000000);
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            g.setColor(0xFFFFFF);
            // Screen positions are scaled into the 48 x 36 panel. On a 240 x 320 screen, (120,
            // 160) lands at (x + 24, 44).
            g.fillRect(x + s.alignedX * 48 / canvas.width, 26 + s.alignedY * 36 / canvas.height, 2, 2);
        }
        g.setColor(0xFF0000);
        g.fillRect(x + hero.x * 48 / canvas.width, 26 + hero.y * 36 / canvas.height, 3, 3);
        TextRenderer.drawText(g, currentMapName, canvas.width - 4 - TextRenderer.width(currentMapName), 4, 0xFFF044);
    }

    /**
     * Gold, soul and the skills on the quick slots.
     */
    public static void drawBottomBar(Graphics g) {
        int y = canvas.height - 26;
        g.setColor(0x203040);
        g.fillRect(0, y, canvas.width, 26);
        TextRenderer.drawText(g, "\u91d1" + gold + " \u9b42" + soul, 4, y + 6, 0xFFF044);
        for (int i = 0; i < 4; i++) {
            // Only slots whose third field is 0 show an icon. Slots are 24 pixels apart from the
            // right edge, with slot 0 at width - 96.
            if (hero.skillSlots[i][2] == 0) {
                SkillIcons.drawSkillIcon(hero.skillSlots[i][0], g, canvas.width - 24 * (4 - i), y + 2);
            }
        }
    }

    /**
     * The message that showMessage set, in a box over the middle of the screen.
     */
    public static void drawOverlay(Graphics g) {
        if (message == null) {
            return;
        }
        // Text starts at x 20 and is wrapped to width - 40, so it ends 5 pixels inside the panel
        // on both sides.
        String[] lines = DrawUtil.wrapText(message, canvas.width - 40, canvas);
        int h = lines.length * lineHeight + 10;
        // The panel's bottom edge is 30 pixels above the screen bottom, clear of the 26-pixel
        // bottom bar. Two lines of 14 pixels, for example, make it 38 high.
        int y = canvas.height - 30 - h;
        DrawUtil.fillPanel(g, 15, y, canvas.width - 30, h, 0x80000000);
        for (int i = 0; i < lines.length; i++) {
            TextRenderer.drawText(g, lines[i], 20, y + 5 + i * lineHeight, 0xFFFFFF);
        }
    }

    /**
     * Kind 0 borders the box; kind 1 marks its four corners.
     */
    public static void drawFrame(Graphics g, int kind, int x, int y, int w, int h) {
        g.setColor(0x3E6F88);
        if (kind == 0) {
            g.drawRect(x, y, w - 1, h - 1);
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
            return;
        }
        for (int i = 0; i < 4; i++) {
            // Even i is the left edge and odd i the right; i < 2 is the top. So 0 is top-left, 1
            // top-right, 2 bottom-left and 3 bottom-right.
            g.fillRect(i % 2 == 0 ? x : x + w - 6, i < 2 ? y : y + h - 6, 6, 6);
        }
    }

    /**
     * The shadow a character stands on.
     */
    public static void drawCursor(Graphics g, int x, int y, int size) {
        g.setColor(0x202020);
        // An ellipse centred on (x, y), 2 * size wide and a third of that tall. Size 12 gives 24 x
        // 8 from (x - 12, y - 4).
        g.fillArc(x - size, y - size / 3, size * 2, size * 2 / 3, 0, 360);
    }
}
