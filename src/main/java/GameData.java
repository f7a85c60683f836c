/**
 * Fills the tables a game reads when it starts: the items, the set effects, the skills' pictures,
 * the tasks, the achievements, the pets, and the map.
 */
public final class GameData {
    private static final String[] SWORDS = {"幻影剑", "鬼冰剑", "修罗剑"};

    /**
     * Effects.start calls this before it builds the hero, and each call replaces ItemInfo2.items
     * with a new array of ten. Each type() call takes the first empty slot, so the order of the
     * calls fixes each type's id: weapons 0, the four kinds of gear 1 to 4, drugs 5, quest items
     * 6, gems 7, charms 8, stones 9.
     */
    public static void load() {
        ItemInfo2.items = new ItemInfo[10];
        ItemInfo weapons = type("武器", 0, 48);
        // Row i is skill * 16 + tier * 4 + grade, the index Effects.skillLevels holds. For
        // example, i = 23 gives skill 1, tier 1 and grade 3, so level 6, worth 1000, values[2] =
        // 20 + 10 + 15 + 15 = 60 and values[4] = 15 + 8 + 12 + 12 = 47.
        for (int i = 0; i < 48; i++) {
            int skill = i / 16;
            int tier = i % 16 / 4;
            int grade = i % 4;
            RoleInfo sword = item(weapons, i, SWORDS[skill] + (tier + 1) + "阶" + (grade > 0 ? "+" + grade : ""), 1 + tier * 5, 500 + tier * 500, skill);
            sword.values[2] = 20 + skill * 10 + tier * 15 + grade * 5;
            sword.values[4] = 15 + skill * 8 + tier * 12 + grade * 4;
            sword.socketCount = 1;
            // For swords, tier holds the refine grade (0 to 3), not the tier.
            sword.tier = grade;
        }
        String[][] gear = {{"衣服", "布衣", "皮甲", "锁子甲"}, {"鞋子", "草鞋", "皮靴", "战靴"}, {"护腕", "布护腕", "铁护腕", "银护腕"}, {"饰品", "玉佩", "灵珠", "龙牙坠"}};
        // Each row is {stat index, amount, second stat index, amount}, and each amount is
        // multiplied by the level l + 1. For example, the third pair of shoes gets values[7] = 6
        // and values[3] = 9.
        int[][] gearStats = {{0, 30, 3, 5}, {7, 2, 3, 3}, {2, 4, 6, 2}, {1, 20, 8, 1}};
        int[] gearSockets = {2, 1, 1, 0};
        for (int id = 1; id <= 4; id++) {
            ItemInfo info = type(gear[id - 1][0], 0, 3);
            for (int l = 0; l < 3; l++) {
                RoleInfo piece = item(info, l, gear[id - 1][l + 1], 1 + l * 5, 300 * (l + 1), l);
                int[] s = gearStats[id - 1];
                piece.values[s[0]] = s[1] * (l + 1);
                piece.values[s[2]] = s[3] * (l + 1);
                // Only type 4 also gets l + 1 in values 9 to 11.
                if (id == 4) {
                    for (int k = 9; k < 12; k++) {
                        piece.values[k] = l + 1;
                    }
                }
                piece.socketCount = gearSockets[id - 1];
            }
        }
        ItemInfo drugs = type("药品", 1, 3);
        item(drugs, 0, "小还丹", 1, 50, 0).values[0] = 50;
        item(drugs, 1, "回气丹", 1, 50, 1).values[1] = 40;
        item(drugs, 2, "大还丹", 1, 150, 2).values[0] = 200;
        ItemInfo quest = type("任务物品", 2, 2);
        item(quest, 0, "村长的信", 1, 0, 0).description = "交给东方之城的守卫";
        item(quest, 1, "龙鳞", 1, 0, 1).description = "幽龙谷中寻得的龙鳞";
        ItemInfo gems = type("宝石", 3, 4);
        String[] gemNames = {"红玉", "黄玉", "蓝玉", "紫玉"};
        int[][] gemStats = {{0, 50}, {2, 8}, {3, 8}, {6, 3}};
        for (int l = 0; l < 4; l++) {
            RoleInfo gem = item(gems, l, gemNames[l], 1, 200, l);
            gem.values[gemStats[l][0]] = gemStats[l][1];
            gem.description = "可镶嵌在装备的孔中";
        }
        ItemInfo charms = type("符咒", 3, 6);
        String[] charmNames = {"火符", "血符", "雷符", "冰符", "暴符", "破符"};
        for (int l = 0; l < 6; l++) {
            RoleInfo charm = item(charms, l, charmNames[l], 1, 300, l);
            charm.kind = l + 1;
            charm.values[0] = 5 + l;
            charm.description = "可附在武器上";
        }
        ItemInfo stones = type("强化石", 3, 4);
        for (int l = 0; l < 4; l++) {
            RoleInfo stone = item(stones, l, "强化石" + (l + 1) + "级", 1, 400, l);
            stone.tier = l + 1;
            stone.description = "强化" + l + "品武器";
        }
        // These are the three set effects: kinds 1, 4 and 7, at 5, 8 and 10 percent.
        ItemRegistry.items = new Affix[]{new Affix(1, 5), new Affix(4, 8), new Affix(7, 10)};
        SkillIcons.skills = new SkillEntry[6];
        for (int i = 0; i < 6; i++) {
            SkillIcons.skills[i] = new SkillEntry();
            SkillIcons.skills[i].frame = i;
        }
        GameState.templates = new MenuRole[]{new MenuRole("拜见村长", null), new MenuRole("清剿山贼", new int[]{1}), new MenuRole("寻找龙鳞", new int[]{2}), new MenuRole("讨伐冥龙", new int[]{3})};
        String[] names = {"初出茅庐", "小有名气", "斩妖除魔", "富甲一方", "魂魄收集", "镶嵌大师", "强化大师", "技能初成", "技能精通", "技能大成", "技能宗师"};
        String[] descs = {"等级达到5级", "等级达到10级", "击败100个敌人", "拥有100000金币", "拥有5000魂魄", "镶嵌10颗宝石", "强化武器10次", "三种技能都升过一阶", "三种技能都达到三阶", "任一技能达到四阶", "三种技能都达到四阶"};
        TaskTable.rows = new TaskTable[11];
        for (int i = 0; i < 11; i++) {
            // The rewards cycle with i % 3. In Effects.unlockSkill, -99 pays gold and -90 pays
            // soul, and any other id adds an item. Row 0 pays 1000 gold, row 1 pays 200 soul plus
            // item 5, and row 5 gives stone 1 (5 / 3).
            int[] ids = i % 3 == 0 ? new int[]{-99} : i % 3 == 1 ? new int[]{-90, 5} : new int[]{9};
            int[] values = i % 3 == 0 ? new int[]{1000 * (i + 1)} : i % 3 == 1 ? new int[]{100 * (i + 1), 2} : new int[]{i / 3};
            // Row 2 gets an empty id array, so reaching that achievement only shows its name.
            TaskTable.rows[i] = new TaskTable(names[i], descs[i], i == 2 ? new int[0] : ids, values, new int[]{1, 2});
        }
        PetLoader.loadPets();
    }

    private static ItemInfo type(String name, int type, int children) {
        ItemInfo info = new ItemInfo();
        int id = 0;
        // The index of the free slot becomes the type id and picks its icon, /item/<id>.png.
        while (ItemInfo2.items[id] != null) {
            id++;
        }
        ItemInfo2.items[id] = info;
        info.name = name;
        info.iconPath = "/item/" + id + ".png";
        info.type = type;
        info.children = new RoleInfo[children];
        return info;
    }

    private static RoleInfo item(ItemInfo type, int index, String name, int level, int worth, int icon) {
        RoleInfo item = new RoleInfo();
        item.name = name;
        item.level = level;
        item.worth = worth;
        item.iconFrame = icon;
        // There are twelve stat slots, 0 to 11, and each stays 0 unless load sets it.
        item.values = new int[12];
        type.children[index] = item;
        return item;
    }

    /**
     * The village the player starts in.
     */
    static MapData map() {
        MapData map = new MapData();
        map.name = "稻花村";
        map.ground = 0x5A8A3A;
        // Effects.enterMap copies 0 into Campaign.mapId, so the pause menu reads
        // /option/mapCon/0.txt.
        map.campaign = 0;
        map.objects = new int[][]{{0, 1, 0, 1, -1, 24, 32}, {1, 2, 0, 2, -1, 48, 40}, {3, 1, 0, 1, -1, 24, 32}};
        // enterMap passes each row as MapObject(effects, index, p[1], p[0], p[2], p[3]), so the
        // first two columns reach the constructor swapped.
        map.placed = new int[][]{{0, 0, 30, 60}, {0, 1, 190, 70}, {1, 0, 90, 40}, {0, 0, 22, 230}, {1, 0, 162, 201}, {2, 1, 120, 150}};
        return map;
    }
}
