/*
 * Keeps the player's team and its applicant list in step with server messages, draws the team
 * panel on the HUD, and fills the detail panel of a record list. Team state is shared static data:
 * Constants.members holds one IntValue[] per member (name at 0, id at 1, maximum and current life
 * at 2 and 3, career at 4, level at 5, leader marker at 8, slot code at 9), Constants.leader
 * points at one of those entries, and Cache.following records whether the player follows. Server
 * packets reorder or clear these lists through sortTeams, changeLeader, onLeaveTeam and
 * refreshTeams, while the painting and query methods only read them. Outgoing requests always call
 * ActionSender.prepare before ActionSender.send.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameMenuHandler {
    public static byte state = 0;
    public String title;
    public static String[] captions;
    public short[] pendingPoints = new short[5];
    public Vector entries;
    public NpcState target;
    public Vector cachedItems = null;
    public Vector cachedDetails = null;
    public int selectedIndex = -1;
    public int selectedSubIndex = -1;
    public Vector iconList;
    public Vector careerList;
    public int counter;
    public Vector cellList;
    /**
     * Record id looked up in Constants.records when listMode is 2; its name is shown on the first
     * line of the detail panel.
     */
    public int activeId = -1;
    /**
     * Chooses the list shape: 1 lists plain records of kind 100 or 110, 2 and 4 list
     * filteredRecords, and any other value lists records whose type matches 1.
     */
    public byte listMode;
    /**
     * Source list for getSelectedRecord when listMode is 2 or 4, so it must be set before those
     * modes are shown.
     */
    public Vector filteredRecords;
    public Vector itemList;
    /**
     * Rows of String[]; updateDetailPanel reads index 1 as a numeric record id, index 2 as the
     * name, and indexes 3 and 4 as extra text lines.
     */
    public Vector textRows;
    public Vector extraList;
    public NpcState selectedNpc;
    private RecordInfo currentRecord = null;
    private long[] timestamps = new long[2];
    public Vector resultList;
    public static Vector sharedList = null;
    public Vector taskList;
    /**
     * Created lazily by paintTeamList and set back to null by clearTeamState, so the next paint
     * after a team is cleared builds it again.
     */
    private static ColorValue background;
    public static byte lastAction = -1;
    public Vector updateList;
    public static byte defaultMode = 2;
    public DetailView detailView;
    public Vector buttons;
    public Vector columns;

    /**
     * Acts only on two packet ids; every other id is ignored.
     */
    public final void handleMessage(NetPacket packet) {
        switch (packet.getId()) {
            case 81013:
                // The menu opens only when there is at least one applicant, and it uses the
                // current selection of choice list 81014.
                if (Constants.applicants.size() > 0) {
                    ChoiceList choice =
                            (ChoiceList) packet.getComponent(81014);
                    DialogManager.showMenu(-1, -1, 1, 72, 0, choice.getSelection(), packet);
                }
                break;

            case 81018:
                clearTeamList();
                return;

            default:
                break;
        }

    }

    /**
     * Acts on the applicant selected in grid 81013, using the choice from menu 10.
     */
    public final void handleTeamAction(NetPacket packet) {
        int action = DialogManager.getMenuChoice(10);
        GridWidget container =
                (GridWidget) packet.getComponent(81013);
        int index = container.selection[0];
        // each applicant occupies four cells of the grid
        index = index / 4;
        IntValue[] entry = null;

        // A selection past the end of the list leaves entry null, and the method then returns
        // without sending anything.
        if (index < Constants.applicants.size()) {
            entry = (IntValue[]) Constants.applicants.elementAt(index);
        }

        if (entry == null) {
            return;
        }

        IntArg entryId = (IntArg) entry[0];
        String str = ((ItemInfo) entry[1]).toString();

        switch (action) {
            case 0:
                if (entry != null) {
                    ActionSender.prepare();
                    // Subcode 7 accepts the applicant; the local entry is then removed and the
                    // view redrawn without waiting for a reply.
                    ActionSender.send(1023, new ShortArg((short) 7), entry[0]);
                    Component confirmBtn;
                    // If the confirm choice list still has focus, it is hidden and focus goes back
                    // to the grid, so focus never stays on a hidden control.
                    if (packet != null && (confirmBtn = packet.getComponent(81014)) != null
                            && confirmBtn.isFocused()) {
                        packet.hideComponent(81014);
                        packet.focusComponent(81013);
                    }
                    removeEntry(entry);
                    refreshMenuView(packet);
                }
                return;

            case 1:
                if (entry != null && !entry.equals("")) {
                    ActionSender.prepare();
                    // Subcode 8 takes the same local steps as case 0, but it sends a different
                    // request.
                    ActionSender.send(1023, new ShortArg((short) 8), entry[0]);

                    if (packet.getComponent(81014).isFocused()) {
                        packet.hideComponent(81014);
                        packet.focusComponent(81013);
                    }

                    removeEntry(entry);
                    refreshMenuView(packet);
                }
                return;

            case 2:
                ActionSender.prepare();
                ActionSender.send(1608,
                        new ShortArg((short) 2),
                        new IntArg(18000), entryId);
                return;

            case 3:
                // Opens screen 21 and starts a chat addressed to the applicant's name taken from
                // entry[1].
                NetPacket msgInfo = GameManager.getInstance().openScreen(21);
                Dispatcher.getInstance().openChat(str, msgInfo, 1);
                return;

            case 4:
                DialogManager.showPlayerInfo(entryId.value, str);
                return;
            case 5:
                clearTeamList();
                break;

            default:
                break;
        }
    }

    /**
     * Sends subcode 9, then empties the local applicant list at once, closes screen 81 and shows a
     * fixed notice.
     */
    private static void clearTeamList() {
        ActionSender.prepare();
        ActionSender.send(1023, new ShortArg((short) 9));
        Constants.applicants.removeAllElements();
        GameManager.getInstance().closeScreen(81);
        GameManager.getInstance().showMessage("\u4f60\u5df2\u6e05\u7a7a\u4e86\u961f\u4f0d\u7533\u8bf7\u5217\u8868", 0L);
    }

    // Puts every member at the slot encoded in its entry 9; the leader's code carries a 1 in the tens.
    public static void sortTeams() {
        // One empty placeholder per member is added first, so every setElementAt below has an
        // index in range.
        Vector newTeams = new Vector();

        for (int i = 0; i < Constants.members.size(); i++) {
            newTeams.addElement(new IntValue[10]);
        }

        for (int i = 0; i < newTeams.size(); i++) {
            IntValue[] cur = (IntValue[]) Constants.members.
                    elementAt(i);

            // Example: a code of 12 gives 12 / 10 = 1, so the member is the leader and is placed
            // in slot 12 % 10 - 1 = 1. Codes that map outside 0..size-1 make setElementAt throw,
            // and two members with the same slot overwrite each other.
            if (cur[9].intValue() / 10 == 1) {
                newTeams.setElementAt(cur,
                        cur[9].intValue() % 10 - 1);
                Constants.leader = cur;
            } else if ((Constants.player.getFlags() &
                    0x80000000) != 0) {
                newTeams.setElementAt(cur,
                        cur[9].intValue() - 18);
            } else {
                newTeams.setElementAt(cur,
                        cur[9].intValue() - 20);
            }
        }

        // Replaces the shared vector rather than reordering it, so any code still holding the old
        // Vector keeps the old order.
        Constants.members = newTeams;
    }

    /**
     * Rebuilds grid 80007 of the team screen from Constants.members. It does nothing when the
     * packet or the grid is missing.
     */
    public static void fillTeamList(NetPacket packet) {
        if (packet == null) {
            return;
        }

        GridWidget teamGrid = (GridWidget) packet
                .getComponent(80007);
        int MEMBER_INFO_SIZE = 5;
        Vector infos = Constants.members;

        if (teamGrid == null) {
            return;
        }

        int teamSize = infos.size();
        // Each member gets five cells, and only the first four are filled; an empty team still
        // gets one row so the grid is never zero-sized.
        teamGrid.setCellCount((
                teamSize == 0 ? 1 : teamSize) * MEMBER_INFO_SIZE);
        // The screen height is stretched to the bottom edge of the grid's content.
        packet.height = teamGrid.top + teamGrid.contentHeight;

        for (int i = 0; i < teamSize; i++) {
            IntValue[] entry = (IntValue[]) infos.
                    elementAt(i);
            LabelWidget index = new LabelWidget(i +
                    "", ResourceTable.
                    colors[0], 0);
            // The label is created with the 0-based index, then shows the 1-based number.
            index.setText(i + 1 + "");
            teamGrid.setCell(index,
                    i * MEMBER_INFO_SIZE);

            LabelWidget nameWidget = new LabelWidget(
                    "", ResourceTable.colors[0], 0);
            nameWidget.setText(((ItemInfo) entry[0]).
                    getName());
            teamGrid.setCell(nameWidget,
                    i * MEMBER_INFO_SIZE + 1);

            LabelWidget careerWidget = new LabelWidget(
                    "", ResourceTable.colors[0], 0);
            // The career names come from a comma-separated text. The career value at entry[4] is
            // offset by 3, so a value of 0 shows the fourth name.
            String[] careers = Drawing.split(Component.lookupText("player_attr", "str4", "data1"),
                    ",");
            careerWidget.setText(careers[((
                    ShortArg) entry[4]).value + 3]);
            teamGrid.setCell(careerWidget,
                    i * MEMBER_INFO_SIZE + 2);

            LabelWidget levelWidget = new LabelWidget(
                    "", ResourceTable.colors[0], 0);
            levelWidget.setText(((ShortArg) entry[
                    5]).toString());
            teamGrid.setCell(levelWidget,
                    i * MEMBER_INFO_SIZE + 3);
        }
    }

    /**
     * Called when the team breaks up. It first re-syncs the map object of every member that is
     * present, then clears all team data and closes the team screens.
     */
    public final void refreshTeams() {
        int m = Constants.members.size();

        // Sync the map objects of all members that are known nearby, self included.
        for (int i = 0; i < m; i++) {
            IntValue[] entry =
                    (IntValue[]) Constants.members.elementAt(i);
            NpcState target;

            // A member qualifies if findNpc knows its id or if the id is the player's own; entries
            // with a null id are skipped.
            if ((entry[1] != null) &&
                    ((target = Constants.findNpc(entry[1].intValue())) !=
                                    null ||
                            entry[1].intValue() ==
                                    Constants.player.getId()
                    )) {
                // For the player's own id the player object is always used as the source, even
                // when findNpc returned nothing.
                if (entry[1].intValue() == Constants.player.getId()) {
                    target = Constants.player;
                }

                // Passing false updates the object on the map and marks it inactive before its
                // position is synced.
                GameObject currentPlayer = openPage(entry[1].intValue(), false);

                if (currentPlayer != null) {
                    currentPlayer.syncFrom(
                            target.posX,
                            target.posY,
                            target.facing,
                            target);
                }
            }
        }

        // The member loop must run before this call, because resetTeams empties Constants.members.
        resetTeams();
        NetPacket packet = GameManager.getInstance().findScreen(80);

        if (packet != null) {
            GameManager.getInstance().closeScreen(80);
        }

        NetPacket applyPacket = GameManager.getInstance().findScreen(81);

        if (applyPacket != null) {
            GameManager.getInstance().closeScreen(81);
        }
    }

    /**
     * Stops following, drops the leader and members, and empties the applicant list.
     */
    private void resetTeams() {
        if (Cache.following == true) {
            Cache.following = false;
        }

        clearTeamState();
        Constants.applicants.removeAllElements();
    }

    private static void clearTeamState() {
        Constants.leader = null;
        Constants.members.removeAllElements();
        ResourceTable.teamShown = false;
        // Releases the panel background so paintTeamList creates it again next time.
        background = null;
    }

    /**
     * Returns the object whenever findObject finds it, even in state 999, so callers still sync
     * it; only the map update and setActive are skipped for that state.
     */
    private static GameObject openPage(int teamMemberID, boolean openPage) {
        GameObject currentPlayer =
                Constants.findObject(teamMemberID);

        // 999 marks a member whose object is not on the map.
        if ((currentPlayer != null) &&
                currentPlayer.getState() != 999) {
            MapState.getInstance().updateObject(currentPlayer,
                    true);
            currentPlayer.setActive(openPage);
        }

        return currentPlayer;
    }

    /**
     * Single-entity form of the loop in refreshTeams. Another NPC is synced only while it is still
     * listed as a member, and the player only while getTeamState is above 0.
     */
    private void refreshEntry(int entityId, boolean openPage) {
        NpcState target;

        if ((target = Constants.findNpc(entityId)) != null && hasTeamMember(target.getId())
                || entityId == Constants.player.getId() && getTeamState() > 0) {
            if (entityId == Constants.player.getId()) {
                target = Constants.player;
            }

            GameObject currentPlayer =
                    openPage(entityId, false);

            if (currentPlayer != null) {
                currentPlayer.syncFrom(target.posX, target.posY,
                        target.facing,
                        target);
            }
        }
    }

    /**
     * Returns 1 for an active team, 2 if the player is listed and following, 3 if the player is
     * listed and not following, and 0 otherwise. Callers use a value above 0 to mean "in a team in
     * any form".
     */
    public static int getTeamState() {
        if (hasActiveTeam()) {
            return 1;
        }

        int m = Constants.members.size();
        IntValue[] teamInfo = null;

        boolean selfIsRegistered = false;

        for (int i = 0; i < m; i++) {
            teamInfo = (IntValue[]) Constants.members.
                    elementAt(i);

            if ((teamInfo[1] != null) &&
                    (teamInfo[1].intValue() ==
                            Constants.player.
                                    getId())) {
                selfIsRegistered = true;
                break;
            }
        }

        if (selfIsRegistered) {
            if (Cache.following == true) {
                return 2;
            }

            return 3;
        }

        return 0;
    }

    /**
     * Determine whether the player is in the team list.
     *
     * @param playerId int: The net id of the player.
     * @return boolean.
     */
    public static boolean hasTeamMember(int playerId) {
        boolean bHasTM = false;
        IntValue[] teamInfo = null;

        for (int i = 0; i < Constants.members.size(); i++) {
            teamInfo = (IntValue[]) Constants.members.
                    elementAt(i);

            // Placeholder entries left by sortTeams have a null id and never match.
            if ((teamInfo[1] != null) &&
                    (teamInfo[1].intValue() == playerId)) {
                bHasTM = true;
                break;
            }
        }

        return bHasTM;
    }

    /**
     * Determine whether the player is in an active team.
     *
     * @return boolean.
     */
    public static boolean hasActiveTeam() {
        boolean bActive = false;

        // Both conditions are needed: a stored leader entry and bit 0x40 of the player's flags.
        if ((Constants.leader != null) &&
                ((Constants.player.getFlags() & 0x00000040) != 0)) {
            bActive = true;
        }

        return bActive;
    }

    /**
     * Items of kind 1 count while the player is in a team. NpcState items of kind 2 count when the
     * NPC named by their parameter 1 is a team member. Anything else, including a kind-2 item that
     * is not an NpcState, falls through to bit 0x00200000 of its flags.
     */
    public static boolean needsAttention(Item item) {
        NpcState game_player;

        if (item.kind == 1) {
            if (getTeamState() > 0) {
                return true;
            }

            return false;
        }

        if (item instanceof NpcState && item.kind == 2) {
            game_player =
                    Constants.findNpc(
                            ((NpcState) item).
                                    getParam(1));

            IntValue[] nmer = findTeam(game_player.getId());

            if (nmer != null) {
                return true;
            }
        } else if ((item.getFlags() & 0x00200000) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Gives the same result as hasActiveTeam.
     */
    public static boolean isActive() {
        boolean active = false;
        if (hasActiveTeam()) {
            active = true;
        }
        return active;
    }

    /**
     * Integer average of the member levels at index 5. Example: levels 30 and 31 give 61 / 2 = 30.
     * An empty team returns 0 before any division.
     */
    private static int averageLevel() {
        int levelBase = 0;
        int result = 0;
        IntValue[] item = null;
        int id = 5;

        int m = Constants.members.size();

        if (m == 0) {
            return 0;
        }

        for (int i = 0; i < m; i++) {
            item = (IntValue[]) Constants.members.elementAt(i);
            levelBase += item[id].intValue();
        }

        result = levelBase / m;
        return result;
    }

    /**
     * Sends subcode 4 with the stored request and then clears it, so the same request is not sent
     * twice by this method.
     */
    public static void clearCurrentRequest() {
        ActionSender.prepare();
        ActionSender.send(1023, new ShortArg((short) 4), Constants.pendingRequest);
        Constants.pendingRequest = null;
    }

    /**
     * Does nothing unless the player is in a team. Otherwise the new leader's id is read from int
     * field 1 of the sender. Constants.leader must still be set here, because getLeaderId throws
     * without it.
     */
    public final void changeLeader(ActionSender sender) {
        int playerId = 0;
        int oldLeaderId = 0;
        IntValue[] newLeader = null;

        if (getTeamState() == 0) {
            return;
        }

        playerId = sender.getInt(1);
        newLeader = findTeam(playerId);

        oldLeaderId = getLeaderId();
        // The old leader is demoted before the field is reassigned, so its marker and position are
        // updated while the old entry is still known.
        moveTeam(Constants.leader, false);

        Constants.leader = newLeader;
        GameManager.getInstance().closeScreen(80);

        if (playerId != Constants.player.getId()) {
            if (oldLeaderId == Constants.player.getId()) {
            }
        } else {
            // the player became leader and follows nobody any more
            Cache.following = false;
        }

        // The new leader entry, found by findTeam, must be in the list; moveTeam writes its marker
        // and puts it first.
        moveTeam(newLeader, true);
    }

    private static void moveTeam(IntValue[] item, boolean bState) {
        Vector teams = Constants.members;
        // Removing first keeps the entry from appearing twice when it is inserted again.
        teams.removeElement(item);

        // the leader goes first, everyone else to the end
        if (bState) {
            item[8] = new IntValue((byte) 2);
            teams.insertElementAt(item, 0);
            return;
        }

        item[8] = new IntValue((byte) 1);
        teams.addElement(item);
    }

    /**
     * Returns true only when the player's own id was found, in which case the whole team is
     * cleared. Another member is removed and the team screen refreshed, and the method returns
     * false; an unknown id changes nothing and also returns false.
     */
    private boolean removeMember(int playerId) {
        int index = -1;
        IntValue[] teamInfo = null;
        int m = Constants.members.size();

        for (int i = 0; i < m; i++) {
            teamInfo = (IntValue[]) Constants.members.
                    elementAt(i);

            if ((teamInfo[1] != null) &&
                    (teamInfo[1].intValue() == playerId)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            if (playerId == Constants.player.getId()) {
                resetTeams();
                return true;
            }

            Constants.members.removeElementAt(index);
            Dispatcher.refresh((TeamScreen) GameManager.getInstance().findScreen(80));
        }

        return false;
    }

    /**
     * Get player's entry by its id.
     *
     * @param playerId int: The net id of the player.
     * @return IntValue[].
     */
    public static IntValue[] findTeam(int playerId) {
        IntValue[] teamInfo = null;

        for (int i = 0; i < Constants.members.size(); i++) {
            teamInfo = (IntValue[]) Constants.members.
                    elementAt(i);

            if ((teamInfo[1] != null) &&
                    (teamInfo[1].intValue() == playerId)) {
                return teamInfo;
            }
        }

        return null;
    }

    /**
     * Draws one row per member other than the player, and only while the HUD is visible, the panel
     * mode is above 0 and the team has more than one member.
     */
    public final void paintTeamList(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);

        if (!GameState.hudVisible) {
            return;
        }

        if (Assets.getTeamPanelMode() > 0 && Constants.members.size() > 1) {
            Image teamBackground =
                    ColorValue.loadImage(6230000);
            if (background == null) {
                background = new ColorValue(5600000);
            }

            int m = Constants.members.size();
            Font currentFont =
                    ResourceTable.smallFont;
            // Bars start after the width of three digits. Example: with a 12-pixel font, py = 75 +
            // 12 - 4 + 2 = 85 and the row step dh = 12 + 8 = 20.
            int px = 2 + Drawing.digitFont.getCharWidth() * 3;
            int py = 75 + currentFont.getHeight() -
                    4 + 2;
            int dh = currentFont.getHeight() + 12 - 4;

            int leaderId = getLeaderId();
            int row = 0;

            // row counts only drawn members, so the skipped player's entry leaves no gap.
            for (int i = 0; i < m; i++) {
                IntValue[] arTMInfo;
                int playerId;

                // the player's own entry is not listed
                if ((arTMInfo = (IntValue[]) Constants.members.elementAt(i)) != null
                        && arTMInfo[1] != null && arTMInfo[1].intValue() != 0
                        && (playerId = arTMInfo[1].intValue()) != Constants.player.getId()) {
                    String strTMName = Drawing.truncate(arTMInfo[0].toString(), 3, 0);

                    // Both values go through the same bar scaling, and life is then capped at the
                    // maximum so the bar never overflows.
                    int life = Drawing.toBarValue(arTMInfo[3].intValue());
                    int lifeMax = Drawing.toBarValue(arTMInfo[2].intValue());

                    if (life > lifeMax) {
                        life = lifeMax;
                    }

                    short level = ((ShortArg) arTMInfo[5]).value;

                    final int clrBlood = ResourceTable.colors[2];
                    final int clrMagic = 4079166;

                    g.drawImage(teamBackground, 2,
                            py + dh * row - 1, 0);

                    // The leader's name, level and bar are always drawn at the first row's
                    // position, while its background image still follows the row counter.
                    if (playerId == leaderId) {
                        g.setColor(ResourceTable.colors[0]);
                        g.drawString(strTMName, 2,
                                75, 20);

                        Drawing.drawLevel(g, level,
                                10, py);

                        Drawing.drawBar(g,
                                px, py,
                                20, 6, life, lifeMax,
                                clrBlood, clrMagic, true);
                    } else {
                        g.setColor(ResourceTable.colors[0]);
                        g.drawString(strTMName, 2,
                                75 + dh * row, 20);

                        Drawing.drawLevel(g, level,
                                10, py + dh * row);

                        Drawing.drawBar(g,
                                px, py + dh * row,
                                20, 6, life, lifeMax,
                                clrBlood, clrMagic, true);
                    }
                    row++;
                }
            }
        }
    }

    /**
     * The entity's map object is synced first, while refreshEntry can still find it in the member
     * list.
     */
    public final void onLeaveTeam(int req_entity_id) {
        refreshEntry(req_entity_id, false);

        if (req_entity_id == Constants.player.getId()) {

            // The unfollow request needs the leader id, so it must be sent before clearTeamState
            // drops Constants.leader.
            if (Cache.following == true) {
                ActionSender.prepare();
                ActionSender.send(1023, new ShortArg((short) 18), new IntArg(getLeaderId()));
                Cache.following = false;
            }

            clearTeamState();
            GameManager.getInstance().closeScreen(80);
            return;
        }

        removeMember(req_entity_id);
    }

    /**
     * Throws IllegalStateException when no leader is stored, so callers must first check that a
     * team exists.
     */
    public static int getLeaderId() {
        if (Constants.leader == null) {
            throw new IllegalStateException("\u65e0\u961f\u957f\u4fe1\u606f.");
        }

        return Constants.leader[1].intValue();
    }

    public final void promoteLeader() {
        final Vector list = Constants.renderList;

        // Does nothing if the leader is not a nearby NPC.
        NpcState obj = Constants.findNpc(getLeaderId());

        if (obj != null) {
            list.removeElement(obj);
            // move it to the end so it is drawn last
            list.addElement(obj);
            MapState.getInstance().updateNpc(obj, false);
        }
    }

    /**
     * Returns the text row for the selection in grid 11001, but only when the index is inside
     * textRows and that grid cell is non-null.
     */
    public final String[] getSelectedRow(int componentId, NetPacket packet) {
        if (textRows == null) {
            return null;
        }

        int size;
        if ((size = textRows.size()) <= 0) {
            return null;
        }

        int index;
        if ((index = ((GridWidget) packet.getComponent(11001)).selection[0]) < size) {
            GridWidget grid = (GridWidget) packet.getComponent(11001);
            if (grid.cells[index] != null) {
                return (String[]) textRows.elementAt(index);
            }
        }

        return null;
    }

    /**
     * Turns the grid position into a record by counting only the records the list shows. Example
     * in mode 1: records A (state 0, kind 100), B (state 1) and C (state 0, kind 110); selection 1
     * returns C, because B is not counted.
     */
    public final RecordInfo getSelectedRecord(int componentId, NetPacket packet) {
        int count = 0;
        int selected = ((GridWidget) packet.getComponent(11001)).selection[0];
        int size = Constants.records.size();

        if (listMode == 1) {
            for (int i = 0; i < size; i++) {
                RecordInfo record;
                if ((record = (RecordInfo) Constants.records.elementAt(i)).state == 0) {
                    if (!RecordInfo.isKind(110, record.id)
                            && !RecordInfo.isKind(100, record.id)) {
                        continue;
                    }
                    if (selected == count) {
                        return record;
                    }
                    count++;
                }
            }
            return null;
        }

        // Modes other than 1, 2 and 4 also need the record type to match 1; modes 2 and 4 scan
        // filteredRecords without the kind check.
        if (listMode != 2 && listMode != 4) {
            for (int i = 0; i < size; i++) {
                RecordInfo record;
                if (Assets.matches((record = (RecordInfo) Constants.records.elementAt(i)).type, 1)
                        && record.state == 0) {
                    if (!RecordInfo.isKind(110, record.id)
                            && !RecordInfo.isKind(100, record.id)) {
                        continue;
                    }
                    if (selected == count) {
                        return record;
                    }
                    count++;
                }
            }
        } else {
            int filteredSize = filteredRecords.size();
            for (int i = 0; i < filteredSize; i++) {
                RecordInfo record;
                if ((record = (RecordInfo) filteredRecords.elementAt(i)).state == 0) {
                    if (selected == count) {
                        return record;
                    }
                    count++;
                }
            }
        }

        return null;
    }

    /**
     * Places the detail view next to the current selection of a grid or choice list. Any other
     * component type is ignored.
     */
    public final void showDetail(int componentId, NetPacket packet, RecordInfo record) {
        Component component;
        if ((component = packet.getComponent(componentId)) == null) {
            return;
        }

        if (component instanceof GridWidget) {
            GridWidget grid = (GridWidget) component;
            DetailView view = this.detailView;
            int x = grid.getCellX(grid.selection[0], false, true);
            view.show(x, grid.getCellY(grid.selection[0], false), record, 0);
            // The group number comes from the screen code. Example: code 11005 gives 11 + 1000 =
            // 1011.
            this.detailView.setGroup(packet.code / 1000 + 1000);
            return;
        }

        if (component instanceof ChoiceList) {
            ChoiceList list = (ChoiceList) component;
            DetailView view = this.detailView;
            int x = list.getX();
            // For a choice list, the y position and the view offset both account for the list's
            // scroll offset, so the view follows the visible item.
            view.show(x, list.getY() + list.scrollOffset, record, -list.scrollOffset);
            this.detailView.setGroup(packet.code / 1000 + 1000);
        }
    }

    /**
     * Rebuilds text panel 11002 for the current selection, choosing the lines by listMode and by
     * whether the selection is a text row or a record.
     */
    public final void updateDetailPanel(NetPacket packet) {
        if (packet.getComponent(11002) == null) {
            return;
        }

        TextPanel panel = (TextPanel) packet.getComponent(11002);
        panel.clear();

        // set when the selection comes from the text rows instead of a record
        int fromRow = 0;
        String[] row = null;
        RecordInfo record = null;

        // In mode 1 the row layout is used even when no text row is selected; cost, level and
        // owned then stay 0.
        if (listMode == 1) {
            fromRow = 1;
        }

        if (null != getSelectedRow(11001, packet)) {
            row = getSelectedRow(11001, packet);
            fromRow = 1;
        } else {
            record = getSelectedRecord(11001, packet);
        }

        if (listMode == 4) {
            String name = "";
            if (record != null) {
                name = record.name;
            }
            panel.setText(name);
            return;
        }

        String name = "";
        int cost = 0;
        int level = 0;
        int owned = 0;
        int rowId = 0;

        // Mode 2 shows three lines: the active record, the selected record's coloured name and its
        // level.
        if (listMode == 2) {
            RecordInfo active = Constants.findRecord(activeId, Constants.records);
            StringBuffer buffer = Drawing.append((StringBuffer) null,
                    "*9" + ResourceTable.labels[3] + "\uff1a*0");
            if (active != null) {
                Drawing.append(buffer, active.name);
            }
            panel.addLine(buffer.toString());

            StringBuffer buffer1 = Drawing.append((StringBuffer) null, ResourceTable.texts[6]);
            if (record != null) {
                Drawing.append(buffer1, Drawing.colorOf(record.id));
                Drawing.append(buffer1, record.name);
            }
            panel.addLine(buffer1.toString());

            StringBuffer buffer2 = Drawing.append((StringBuffer) null,
                    "*9" + ResourceTable.texts[118] + "\uff1a*0");
            if (record != null) {
                Drawing.append(buffer2, Drawing.toLevel(record.value));
            }
            panel.addLine(buffer2.toString());
            panel.setRange(0, panel.getLineCount());
            return;
        }

        if (fromRow == 0) {
            if (record != null) {
                name = record.name;
                // Cost applies only when the value is above 10. Example: a level of 5 gives (40 +
                // 5) * 5 = 225.
                if (record.value > 10) {
                    cost = (40 + Drawing.toLevel(record.value)) * Drawing.toLevel(record.value);
                }
                level = Drawing.toLevel(record.value);
            }
            owned = ((IntArg) Constants.player.attributes.elementAt(15)).value;
            Constants.player.attributes.elementAt(17);
        } else if (row != null) {
            name = row[2];
            rowId = Integer.parseInt(row[1]);
        }

        int bonus = ((IntArg) Constants.player.attributes.elementAt(40)).value;

        StringBuffer buffer = Drawing.append((StringBuffer) null, "*9" + ResourceTable.texts[35]);
        // The amount is marked *2 when the cost is greater than owned plus bonus, and *0
        // otherwise.
        if (cost > owned + bonus) {
            Drawing.append(buffer, "*2");
        } else {
            Drawing.append(buffer, "*0");
        }
        Drawing.append(buffer, Drawing.formatNumber(owned));
        // The owned and bonus lines are added only for records, not for text rows.
        if (fromRow == 0) {
            panel.addLine(buffer.toString());
        }

        StringBuffer buffer2 = Drawing.append((StringBuffer) null,
                "*9" + ResourceTable.texts[475] + ":*0");
        Drawing.append(buffer2, Drawing.formatNumber(bonus));
        if (fromRow == 0) {
            panel.addLine(buffer2.toString());
        }

        StringBuffer buffer4 = Drawing.append((StringBuffer) null, ResourceTable.texts[6]);
        Drawing.append(buffer4, Drawing.colorOf((long) rowId));
        if (record != null) {
            String color;
            // Above level 40 the name uses *2 instead of the record's own colour code.
            if (level > 40) {
                color = "*2";
            } else {
                color = Drawing.colorOf(record.id);
            }
            Drawing.append(buffer4, color);
        }
        Drawing.append(buffer4, name);
        panel.addLine(buffer4.toString());

        StringBuffer buffer7 = Drawing.append((StringBuffer) null,
                "*9" + ResourceTable.texts[118] + "\uff1a");
        if (record != null) {
            String color = "*0";
            if (level > 40) {
                color = "*2";
            }
            Drawing.append(buffer7, color);
        }
        if (level != 0) {
            Drawing.append(buffer7, level);
        }

        // rowId stays 0 for records, so this opens a detail view only for a record whose id
        // matches the selected row, or one whose id is 0.
        for (int i = 0; i < Constants.records.size(); i++) {
            RecordInfo entry;
            if ((entry = (RecordInfo) Constants.records.elementAt(i)).id == rowId) {
                showDetail(11001, packet, entry);
                break;
            }
        }

        StringBuffer buffer8;
        // Text rows show their fields 3 and 4; records show the cost line, left blank when the
        // cost is 0.
        if (fromRow != 0) {
            StringBuffer buffer9 = Drawing.append((StringBuffer) null,
                    ResourceTable.texts[123] + "\uff1a*0");
            if (row != null) {
                Drawing.append(buffer9, row[3]);
            }
            panel.addLine(buffer9.toString());

            buffer8 = Drawing.append((StringBuffer) null,
                    ResourceTable.texts[124].trim() + "\uff1a*0");
            if (row == null) {
                panel.addLine(buffer8.toString());
            } else {
                Drawing.append(buffer8, row[4]);
                panel.addLine(buffer8.toString());
            }
        } else {
            buffer8 = Drawing.append((StringBuffer) null,
                    "*9" + ResourceTable.texts[487] + "\uff1a*0");
            if (cost != 0) {
                Drawing.append(buffer8, Drawing.formatNumber(cost));
            }
            panel.addLine(buffer8.toString());
        }

        panel.setRange(0, panel.getLineCount());
        // The screen is resized to the panel content, less 18 pixels.
        packet.height = panel.contentHeight + panel.top - 18;
    }
}
