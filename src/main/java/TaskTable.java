/**
 * The achievements. Each row pays its reward when reached: per entry an item type and level and
 * a count, or gold (id -99) or soul (id -90) of the value.
 */
public final class TaskTable {
    public static TaskTable[] rows;

    public String name;
    public String desc;
    public int rewardType;
    public int[] rewardIds;
    public int[] rewardValues;
    public int[] rewardCounts;

    public TaskTable(String name, String desc, int[] rewardIds, int[] rewardValues, int[] rewardCounts) {
        this.name = name;
        this.desc = desc;
        // 1 when the row has reward entries, 0 when it has none.
        this.rewardType = rewardIds.length == 0 ? 0 : 1;
        this.rewardIds = rewardIds;
        this.rewardValues = rewardValues;
        this.rewardCounts = rewardCounts;
    }
}
