/*
 * Holds static caption tables for the UI, filled when the class is initialized: command names,
 * status and stat captions, a six-entry resource-name table and shortcut captions.
 */
package unnamed;

/* 标签常量 — UI 文本标签常量定义 */
public abstract class LabelConstants {

    static String[] commandNames = initCommandNames();
    static String[] statusNames = new String[]{"剩余容量", "评分", "放生", "待命", "出战", "虚弱", "星级", "星", "剩余点数", "基本属性", "物理属性", "魔法属性", "铭牌", "合成度", "死亡"};
    static String[] attitudeNames = new String[]{"怒气", "怒气", "灵能", "月能", "飞剑", "血能"};
    /**
     * Twelve captions prefixed 1-9 and *, an empty entry, then #.
     */
    static String[] shortcutNames = new String[]{"1背包", "2属性", "3状态", "4战灵", "5任务", "6队伍", "7寻路", "8地图", "9战斗", "*聊天", "", "#收信"};

    /**
     * Returns a fixed list of 25 command names.
     */
    static String[] initCommandNames() {
        int[] primaryIds = new int[]{701112, 700704, 701209, 700806, 701309, 701405, 700914, 701601, 701501, 701701, 701801, 701901};
        int[] secondaryIds = new int[]{701108, 700720, 701211, 700817, 701316, 701405, 700907, 701601, 701501, 701701, 701801, 701901};
        return new String[]{"自动寻路", "任务", "地图", "聊天", "信件", "附近玩家", "好友", "画质", "上", "下", "左", "右", "临时背包", "背包", "人物", "切换目标", "和平模式", "自由模式", "捕杀模式", "组队模式", "帮派模式", "自动打怪", "阵营模式", "世家模式", "载具开关"};
    }
}
