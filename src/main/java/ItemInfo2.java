/*
 * Serves item definitions held in static arrays: an ItemSlot picks a definition through items[id]
 * and a variant through children[level]. draw lazily loads and caches each definition's icon sheet
 * and draws one 16 by 16 frame, and clearImageCache drops those caches so the next draw reloads
 * them. getAttr totals one attribute over the variant, its filled sockets and its extra slot, and
 * describe calls getItem and getAttr to build a marked-up tooltip string entry by entry. items
 * must be filled before any method here runs.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemInfo2 {
    /**
     * Indexed by ItemSlot.id and by the first column of socket and enchant rows; each entry's
     * children array is indexed by ItemSlot.level or by the second column.
     */
    static ItemInfo[] items;        // item info
    static String[] itemNames;
    static int[][] imageCache;
    static int[][] offsets;

    // Draws an item icon
    public static void draw(ItemSlot info, Graphics g, int x, int y, boolean showorder) {
        // The loaded sheet is stored back on the shared ItemInfo, so only the first draw of each
        // definition loads it, until clearImageCache sets it to null again.
        if (items[info.id].icon == null) {
            items[info.id].icon = DrawUtil.loadImage(items[info.id].icon, items[info.id].iconPath);
        }
        // The icon cell is 16 by 16, and the child's iconFrame picks the cell.
        DrawUtil.drawImagePart(g, items[info.id].icon, x, y, 16, 16, items[info.id].children[info.level].iconFrame);

        // The amount is built only for item types other than 0, and only when showorder
        // is set. The string is measured but never drawn.
        if (items[info.id].type != 0 && showorder) {
            StringBuffer sb = new StringBuffer();
            sb.append(info.amount).append("");
            sb.length();
            TextRenderer.width(sb.toString());
        }
    }

    public static ItemSlot newSlot(int type, int index) {
        return new ItemSlot(type, index);
    }

    /**
     * There are no bounds checks: a type or index outside the arrays throws
     * ArrayIndexOutOfBoundsException, and describe calls this with raw socket and enchant columns.
     */
    public static RoleInfo getItem(int type, int index) {
        return items[type].children[index];
    }

    /**
     * Same lookup as getItem(type, index), taking the definition from id and the variant from
     * level.
     */
    public static RoleInfo getItem(ItemSlot info) {
        return items[info.id].children[info.level];
    }

    // Gets item attribute value
    public static int getAttr(ItemSlot info, int attrIndex) {
        // Start from the variant's own value; attrIndex must be within that variant's values
        // array.
        int value = items[info.id].children[info.level].values[attrIndex];
        // Each socket row is {item id, level, filled flag}, and only rows flagged 1 add their
        // gem's value for the same attribute. For example, a base of 10 plus two filled gems of 5
        // each gives 20, while an unfilled row adds nothing.
        if (info.sockets != null) {
            for (int i = 0; i < info.sockets.length; i++) {
                if (info.sockets[i][2] == 1) {
                    value += items[info.sockets[i][0]].children[info.sockets[i][1]].values[attrIndex];
                }
            }
        }

        // Only attribute 6 takes a bonus from extra, and only when extra is filled and its item's
        // kind is 5. In that case the extra item's values[0] is added, not its values[6].
        if (info.enchant != null && info.enchant[2] == 1 && attrIndex == 6) {
            if (items[info.enchant[0]].children[info.enchant[1]].kind == 5) {
                value += items[info.enchant[0]].children[info.enchant[1]].values[0];
            }
        }
        return value;
    }

    //生成物品提示信息
    public static String describe(ItemSlot ii) {
        StringBuffer sb = new StringBuffer();
        // The header wraps the variant's name in these markers; the body that follows depends on
        // the definition's type.
        sb.append("/{");
        RoleInfo item = getItem(ii);
        sb.append(item.name + "/{");
        sb.append("&");

        // A type of 0 marks equipment, which gets level, stats, sockets and charm/set lines. 1
        // lists plain stat bonuses, and 2 and 3 show only the description.
        switch (items[ii.id].type) {
            case 0://装备
                // item.level is the variant's own level field, not ii.level, which only indexes
                // the variant.
                sb.append("~" + item.level + "级");
                sb.append("&");
                // Definition 4 lists attributes 0 to 11 and every other definition only 0 to 6, so
                // the labels for 7 to 11 appear only for it.
                int max = 7;
                if (ii.id == 4) {
                    max = 12;
                }
                for (int i = 0; i < max; i++) {
                    int value = 0;
                    // getAttr includes socket and extra bonuses, and an attribute whose total is
                    // zero gets no entry at all.
                    if ((value = getAttr(ii, i)) != 0) {
                        switch (i) {
                            case 0://生命
                                sb.append("_生命：~+");
                                break;
                            case 1:
                                sb.append("_元气：~+");
                                break;
                            case 2://物攻
                                sb.append("_物攻：");
                                break;
                            case 3://物防
                                sb.append("_物防：");
                                break;
                            case 4://魔攻
                                sb.append("_魔攻：");
                                break;
                            case 5://魔防
                                sb.append("_魔防：");
                                break;
                            case 6:
                                sb.append("_暴击：");
                                break;
                            case 7://闪躲
                                sb.append("_闪避：");
                                break;
                            case 8:
                                sb.append("_冰冻：~+");
                                break;
                            case 9:
                                sb.append("_眩晕：~+");
                                break;
                            case 10:
                                sb.append("_吸血：~+");
                                break;
                            case 11:
                                sb.append("_幸运：~+");
                                break;
                        }
                        sb.append("~" + value);
                        // Attributes 6 and above show a percent sign. For example, attribute 6
                        // with a total of 12 yields "_暴击：~12%&".
                        if (i > 5) {//显示百分号
                            sb.append("%");
                        }
                        sb.append("&");
                    }
                }
                // When sockets is not null it needs at least socketCount rows, or ii.sockets[i]
                // throws.
                for (int i = 0; i < item.socketCount; i++) {
                    sb.append("_孔：");
                    // sockets may be null even when socketCount is positive; then every socket
                    // prints as empty.
                    if (ii.sockets != null) {
                        if (ii.sockets[i][2] == 1) {
                            int type = 0;
                            int value = 0;
                            //当前item宝石装备属性序号
                            for (int j = 0; j < getItem(ii.sockets[i][0], ii.sockets[i][1]).values.length; j++) {
                                if (getItem(ii.sockets[i][0], ii.sockets[i][1]).values[j] != 0) {
                                    type = j;
                                    value = getItem(ii.sockets[i][0], ii.sockets[i][1]).values[j];
                                }
                            }
                            sb.append("~" + value);
                            switch (type) {
                                case 0:
                                    sb.append("~生命");
                                    break;
                                case 1:
                                    sb.append("~灵气");
                                    break;
                                case 2:
                                    sb.append("~物攻");
                                    break;
                                case 3:
                                    sb.append("~物防");
                                    break;
                                case 4:
                                    sb.append("~魔攻");
                                    break;
                                case 5:
                                    sb.append("~魔防");
                                    break;
                                case 6:
                                    sb.append("~暴击");
                                    break;
                                case 7:
                                    sb.append("~闪避");
                                    break;
                                case 8:
                                    sb.append("~筋骨");
                                    break;
                                case 9:
                                    sb.append("~灵气");
                                    break;
                                case 10:
                                    sb.append("~体力");
                                    break;
                                case 11:
                                    sb.append("~幸运");
                                    break;
                            }

                            // Pads to three characters by digit count: 5 gets two spaces, 42 gets
                            // one and 100 or more gets none; a negative value also counts its
                            // minus sign.
                            for (int j = 0; j < 3 - Integer.toString(value).length(); j++) {
                                sb.append(" ");
                            }

                            sb.append("&");
                        } else {
                            sb.append("~无");
                            // An unfilled socket shows "~无" and four spaces, the same text as when
                            // sockets is null.
                            for (int j = 0; j < 4; j++) {
                                sb.append(" ");
                            }
                            sb.append("&");
                        }
                    } else {
                        sb.append("~无");
                        for (int j = 0; j < 4; j++) {
                            sb.append(" ");
                        }
                        sb.append("&");
                    }

                }

                // The branch is chosen by the definition's name: weapons get a charm entry, the 饰品
                // definition gets no extra entry, and any other equipment gets a set entry.
                if (items[ii.id].name.equals("武器")) {
                    //符咒项目
                    sb.append(";符咒/" + "&");
                    // This branch reads ii.enchant directly, so a weapon slot must have a non-null
                    // extra array.
                    if (ii.enchant[2] == 1) {
                        // Only the charm's kind and values[0] are read here, the same fields
                        // getAttr uses for its attribute 6 bonus.
                        int type = 0;
                        int value = 0;
                        //当前item宝石装备属性序号
                        if (getItem(ii.enchant[0], ii.enchant[1]).values[0] != 0) {
                            // The charm's effect kind is numbered 1 to 6. It
                            // is read only when values[0] is nonzero, so a zero-value charm prints
                            // no effect name and "~无".
                            type = items[ii.enchant[0]].children[ii.enchant[1]].kind;
                            value = getItem(ii.enchant[0], ii.enchant[1]).values[0];
                        }
                        // Types outside 1 to 6, including the 0 left when values[0] is zero,
                        // append no effect name.
                        sb.append("~");
                        switch (type) {
                            case 1:
                                sb.append("灼烧");
                                break;
                            case 2:
                                sb.append("吸血");
                                break;
                            case 3:
                                sb.append("击晕");
                                break;
                            case 4:
                                sb.append("减速");
                                break;
                            case 5:
                                sb.append("暴击");
                                break;
                            case 6:
                                sb.append("伤害");
                                break;
                        }
                        // For example, a charm of kind 2 with value 15 yields "~吸血~15% &", with
                        // one space of padding before the '&'.
                        if (value == 0) {
                            sb.append("~无");
                        } else {
                            sb.append("~" + value + "%");
                        }


                        for (int j = 0; j < 3 - Integer.toString(value).length(); j++) {
                            sb.append(" ");
                        }

                        sb.append("&");
                    } else {
                        sb.append("~无");
                        for (int j = 0; j < 4; j++) {
                            sb.append(" ");
                        }
                        sb.append("&");
                    }
                } else if (!items[ii.id].name.equals("饰品")) {
                    //套装项目
                    sb.append(";套装/" + "&");
                    // The marker before the set effect depends on MenuScreen2.subState being 1 and
                    // Effects.setBonusShown both holding.
                    if (MenuScreen2.subState == 1 && Effects.setBonusShown) {
                        sb.append("}");
                    } else {
                        sb.append("'");
                    }
                    // The set affix comes from ItemRegistry.items indexed by the slot's level, not
                    // its id, so that array must cover every level an equipment slot can have.
                    Affix zp = ItemRegistry.items[ii.level];
                    switch (zp.effectType) {
                        case 1:
                            sb.append("灼烧");
                            break;
                        case 2:
                            sb.append("吸血");
                            break;
                        case 3:
                            sb.append("击晕");
                            break;
                        case 4:
                            sb.append("减速");
                            break;
                        case 5:
                            sb.append("暴击");
                            break;
                        case 6:
                            sb.append("伤害");
                            break;
                        case 7:
                            sb.append("闪避");
                            break;
                    }
                    // Effect types outside 1 to 7 print only the percent. For example, effectType
                    // 3 with percent 20 adds "击晕20%&".
                    sb.append(zp.percent + "%");
                    sb.append("&");
                }
                break;
            case 1:
                // Type-1 items list only attributes 0 to 6. Their labels end in "/&" or "/" and
                // their values end in "/ ".
                for (int i = 0; i < 7; i++) {
                    int value = 0;
                    if ((value = getAttr(ii, i)) != 0) {
                        switch (i) {
                            case 0:
                                sb.append("&增加生命：/&");
                                break;
                            case 1:
                                sb.append("&增加元气：/&");
                                break;
                            case 2:
                                sb.append("&物理攻击力：/");
                                break;
                            case 3:
                                sb.append("&物理防御力：/");
                                break;
                            case 4:
                                sb.append("&魔法攻击力：/");
                                break;
                            case 5:
                                sb.append("&魔法防御力：/");
                                break;
                            case 6:
                                sb.append("&几率增加：/");
                                break;

                        }
                        // Unlike equipment entries, values here carry no '~' or '+' and no percent
                        // sign.
                        sb.append(value);
                        sb.append("/ ");
                    }
                }
                break;
            case 2://宝石
                sb.append("/~");
                sb.append(item.description + "/~");
                sb.append("&");
                break;
            case 3://符咒
                sb.append("/~");
                sb.append(item.description + "/~");
                sb.append("&");
                break;
        }

        // A type outside 0 to 3 returns just the name header.
        return sb.toString();
    }

    /**
     * Only the icon references are reset; items and each of its entries must be non-null, and the
     * next draw reloads each icon.
     */
    public static void clearImageCache() {
        for (int i = 0; i < items.length; i++) {
            if (items[i].icon != null) {
                items[i].icon = null;
            }
        }
    }
}
