/**
 * 宠物
 */
public final class PetLoader {
    static ConfigData[] pets = null;

    /**
     * Equals level squared plus one: level 1 needs 2, and level 3 gives 2 times 4 plus 2, which is
     * 10.
     */
    public static int expForLevel(int level) {
        return (level - 1) * (level + 1) + 2;
    }

    public static void loadPets() {
        // The file opens with an @count=N line ended by CRLF, followed by N blocks that each start
        // at @property and end at END, with fields written as @key=value|.
        String body = Effects.canvas.readText("/option/pet.txt");
        int idx0 = 0, idx1 = 0, idx2 = 0;
        idx1 = body.indexOf("@count=", 0);
        idx1 = body.indexOf("=", idx1);
        // A count line without CRLF makes indexOf return -1 and substring throw, and a non-numeric
        // count throws NumberFormatException.
        pets = new ConfigData[Integer.parseInt(body.substring(idx1 + 1, body.indexOf("\r\n", idx1)))];
        for (int i = 0; i < pets.length; i++) {

            // The search starts from idx1, which after each pet is the previous END, so blocks are
            // read in sequence.
            idx0 = body.indexOf("@property", idx1);
            idx2 = body.indexOf("END", idx0);
            String property = body.substring(idx0, idx2);

            idx0 = property.indexOf("=");
            // The name is the text between the block's first '=' and the next '|'.
            String name = property.substring(idx0 + 1, idx0 = property.indexOf("|", idx0));

            // Each key is searched for from the previous field's '=' onward, so the keys must
            // appear in this order within a block.
            idx1 = property.indexOf("=", property.indexOf("@type", idx0));
            int count = Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@shadow", idx1));
            int level = Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@Element", idx1));
            Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@speed", idx1));
            int value = Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@ani", idx1));
            // The cast keeps only the low 8 bits, so values above 127 wrap to negative.
            byte kind = (byte) Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@hp", idx1));
            int attack = Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@mp", idx1));
            int defense = Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@powA", idx1));
            int speed = Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@tecA", idx1));
            int cooldown = Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@powD", idx1));
            int range = Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@tecD", idx1));
            int duration = Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@luck", idx1));
            Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@shine", idx1));
            Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            idx1 = property.indexOf("=", property.indexOf("@liftTime", idx1));
            Integer.parseInt(property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1)));

            int[][] cells = null;
            // @magic is optional; when it is absent, cells stays null and idx0 is -1, which
            // indexOf treats as 0, so @intro is then searched for from the block's start.
            if ((idx0 = property.indexOf("@magic", idx1)) != -1) {
                idx0 = property.indexOf("=", idx0);
                cells = DrawUtil.parseIntTable(property.substring(idx0 + 1, property.indexOf("|", idx0)), 2);
            }

            idx1 = property.indexOf("=", property.indexOf("@intro", idx0));
            property.substring(idx1 + 1, idx0 = property.indexOf("|", idx1));

            // Stored fields do not follow the key names: @type fills count, @shadow level, @speed
            // value, @ani kind, @hp attack, @mp defense, @powA speed, @tecA cooldown, @powD range
            // and @tecD duration.
            pets[i] = new ConfigData();
            pets[i].level = level;
            pets[i].name = name;
            pets[i].value = value;
            pets[i].kind = kind;
            pets[i].count = count;
            pets[i].attack = attack;
            pets[i].defense = defense;
            pets[i].speed = speed;
            pets[i].range = range;
            pets[i].cooldown = cooldown;
            pets[i].duration = duration;
            pets[i].cells = cells;
            // Move past this block's END so the next @property search finds the following pet.
            idx1 = idx2;
        }
    }
}
