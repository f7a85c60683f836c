/*
 * Holds the reward offers and sends a text message over the Wireless Messaging API to request one.
 * getRewardMessage returns the description for a reward id and stores that reward's two-digit code
 * in lastCode. sendSms then builds the payload from that code, so it must be called after
 * getRewardMessage. The static claimed flags, one per tracked reward id, are written by
 * markClaimed and read by isClaimed.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
    private static String lastNumber = null;
    private static String lastTitle = null;
    private static int retryCount = 0;
    public static int status = -1;
    static boolean coinRewardClaimed = false;
    static boolean levelUpClaimed = false;
    static boolean unusedFlagC = false;
    static boolean skillRewardClaimed = false;
    static boolean soulRewardClaimed = false;
    static boolean fiveStoneRewardClaimed = false;
    static boolean rankRewardClaimed = false;
    static boolean weaponRewardClaimed = false;
    static int saveSlot = 0;
    static int unusedCounterC = 0;
    /**
     * Holds only the code from the most recent getRewardMessage call; several ids share a code,
     * such as 2 and 6 with "03".
     */
    private static String lastCode;
    static boolean unusedFlagI = false;

    /**
     * An id outside 0 to 12 returns an empty string and leaves lastCode unchanged, so a later
     * sendSms would reuse the earlier code.
     */
    public static String getRewardMessage(int rewardId) {
        StringBuffer stringBuffer = new StringBuffer();
        switch (rewardId) {
            case 0:
                stringBuffer.append("立刻获得20000金币，让您在游戏中不再为购买发愁，");
                lastCode = "06";
                break;
            case 1:
                stringBuffer.append("等级立刻提升5级，并获得2000金币，让您等级狂飞，欲罢不能，");
                lastCode = "15";
                break;
            case 2:
                stringBuffer.append("获得魂魄1000个，并赠送2000金币，");
                lastCode = "03";
                break;
            case 3:
                // Reward 3 has two descriptions chosen by GameMenu.active, but both use code "04".
                if (GameMenu.active == 0) {
                    stringBuffer.append("购买上古鬼璃套装，");
                } else {
                    stringBuffer.append("购买上古神器下部，“紫霜战甲”、“紫霜战靴”、“封魔镜”，让您风生水起，一往无前");
                }
                lastCode = "04";
                break;
            case 4:
                stringBuffer.append("购置夜魂刺客团木鸢飞行装置，可无视障碍，并能攻击到飞行单位，");
                lastCode = "19";
                break;
            case 5:
                stringBuffer.append("满血满魔原地复活，并瞬间秒杀敌人，同时角色提升一级，让您轻松过关，");
                lastCode = "02";
                break;
            case 6:
                stringBuffer.append("购买技能点【5点】并获得2000金币，让您不在为技能点限制所担忧，");
                lastCode = "03";
                break;
            case 7:
                stringBuffer.append("危难时刻，怨恨激发魔剑封印的黑魁拔，出卖灵魂的惊雷，能否从赵高手中拿到五灵石，救回阿若，继续下面精彩剧情，更多精彩体验等着你，");
                lastCode = "01";
                break;
            case 8:
                stringBuffer.append("开启之后所有剧情");
                lastCode = "22";
                break;
            case 9:
                stringBuffer.append("开启等级上限");
                lastCode = "11";
                break;
            case 10:
                stringBuffer.append("上古神器之一“虎魄”，乃是和“屠龙”齐名，常有“屠龙者——霸，虎魄者——仁，得一者而勇称王”，购买“虎魄”");
                lastCode = "04";
                break;
            case 11:
                stringBuffer.append("获得四种灵石各三个，并赠送四种强化石各一个，");
                lastCode = "04";
                break;
            case 12:
                stringBuffer.append("所有武器的强化成功率提高20%，助你打造神兵利器，");
                lastCode = "10";
                break;
        }

        return stringBuffer.toString();
    }

    /**
     * Only ids 0, 4, 7, 8, 9, 10 and 12 have a flag; any other id is ignored, and id 4 sets
     * levelUpClaimed.
     */
    public static void markClaimed(int rewardId) {
        switch (rewardId) {
            case 0:
                coinRewardClaimed = true;
                return;
            case 4:
                levelUpClaimed = true;
                return;
            case 7:
                skillRewardClaimed = true;
                return;
            case 8:
                soulRewardClaimed = true;
                return;
            case 9:
                rankRewardClaimed = true;
                return;
            case 10:
                fiveStoneRewardClaimed = true;
                return;
            case 12:
                weaponRewardClaimed = true;
                return;
            default:
                return;
        }
    }

    /**
     * Reads the same id-to-flag mapping as markClaimed, so an id without a flag always reports
     * false.
     */
    public static boolean isClaimed(int rewardId) {
        boolean flag = false;
        switch (rewardId) {
            case 0:
                flag = coinRewardClaimed;
                break;
            case 4:
                flag = levelUpClaimed;
                break;
            case 7:
                flag = skillRewardClaimed;
                break;
            case 8:
                flag = soulRewardClaimed;
                break;
            case 9:
                flag = rankRewardClaimed;
                break;
            case 10:
                flag = fiveStoneRewardClaimed;
                break;
            case 12:
                flag = weaponRewardClaimed;
                break;
        }
        return flag;
    }

    public static boolean sendSms() {
        String s = null;
        // The payload carries the code only when GameCanvas.smsCodeEnabled is set; otherwise s
        // stays null.
        if (GameCanvas.smsCodeEnabled) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append((String) null).append("##").append(lastCode);
            stringBuffer.append(GameCanvas.smsCodeSuffix);
            s = stringBuffer.toString();
        }
        // Counts every attempt, including each retry made by the recursive call below.
        retryCount++;
        MessageConnection messageConnection = null;
        boolean flag = true;
        try {
            String s1 = new StringBuffer().append("sms://").append((String) null).toString();
            messageConnection = (MessageConnection) Connector.open(s1);
            // retry until the connection can create a text message
            if (messageConnection.newMessage("text") == null) {
                return sendSms();
            }
            TextMessage textMessage = (TextMessage) messageConnection.newMessage("text");
            textMessage.setAddress(s1);
            textMessage.setPayloadText((new StringBuffer()).append("").append(s).toString());
            messageConnection.send(textMessage);
        } catch (IOException ioexception) {
            // A failure while opening, creating or sending only clears flag; the connection is
            // still closed below when it was opened.
            flag = false;
        } catch (Throwable throwable) {
            flag = false;
        }
        if (messageConnection != null) {
            try {
                messageConnection.close();
            } catch (Exception exception) {
                // A failure to close makes the result false even when the send succeeded.
                return false;
            }
            try {
                // Waits one second after closing before returning the send result.
                Thread.sleep(1000L);
            } catch (InterruptedException interruptedexception) {
            }
            return flag;
        } else {
            // Reached when Connector.open failed, so there was no connection to close.
            return false;
        }
    }
}
