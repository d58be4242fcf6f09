/*
 * Turns taps and dialog choices on item, equipment, team and target menus into numbered server
 * requests. Every request opens with ActionSender.begin() followed by ActionSender.send(command,
 * subcode, args...). Each handler reads the packet's command id and argument 0 and then does one
 * of three things: shows a DialogManager choice list, shows a hint, or sends a request.
 * handleDialogResponse later matches the chosen string or index against the same texts used to
 * build the list. Team records live in the shared Constants.teamRecords vector, capped at six, and
 * refreshMenuView draws them into grid 81013. Two instance timers drive periodic requests:
 * sendPing every 30 s and tickUpdate every 70 s.
 */
package unnamed;

import java.util.Vector;

public abstract class GameMenuHandler {

	public static DataTable sessionInfo;

	public static byte mode=0;

	public String title;
	public Vector items;
	public ScreenHolder holder;
	public int selectedIndex = -1;
	public Vector entries;

	public Vector activeList;
	public int activeId = -1;

	public Vector cache;
	public Vector cache2;

	private long[] timestamps = new long[2];

	public Vector cards;
	public Vector cells;

	public static Vector sharedList = null;
	public Vector buttons2;

	/**
	 * Millisecond time of the last request sent by sendPing; it starts at zero, so the first
	 * sendPing call always sends.
	 */
	public long lastRefreshTime;
	/**
	 * Set by the first tickUpdate and again after each 70 s refresh.
	 */
	private long lastUpdateTime;

	public Dispatcher actionDispatcher;

	/**
	 * Makes the first tickUpdate refresh at once instead of waiting for the interval.
	 */
	private boolean firstUpdate = true;
	
	/**
	 * Maps an action id to a command and subcode and sends v1 as the only payload. Actions 101 and
	 * 2827 send their own packets, and unmatched ids send nothing. The screen is redrawn in every
	 * case. Example: 2824 gives cmd 1009 and sub 105, so the request is send(1009, 105, v1); v2
	 * and v3 are used only by 2827.
	 */
	private static void dispatchAction(int actionId, IntValue v1, IntValue v2, IntValue v3)
	{
		int cmd = 0;
		int sub = 0;
		switch (actionId)
		{
		case 100:
			cmd = 1107;
			sub = 43;
			break;
		
		case 101:
		{
			ActionSender.begin();
			ActionSender.send(1107, new ShortArg((short) 47));
		}
		break;
		case 2803:
		case 2804:
		case 2805:
		case 2806:
		case 2812:
		case 2815:
		case 2856:
		case 2905:
		case 2906:
		cmd = 1521;
		sub = 14;
		break;
		case 2823:
		cmd = 1009;
		sub = 104;
		break;
		case 2824:
		cmd = 1009;
		sub = 105;
		break;
		case 2825:
		cmd = 1009;
		sub = 103;
		break;
		case 2826:
		cmd = 1009;
		sub = 102;
		break;
		case 2827:
		ActionSender.begin();
		ActionSender.send(1009, new ShortArg((short) 107), v1, v2, v3);
		break;
		case 2847:
		cmd = 1009;
		sub = 113;
		break;
		case 2852:
		cmd = 1009;
		sub = 119;
		break;
		case 2870:
		cmd = 1009;
		sub = 124;
		break;
		case 2872:
		cmd = 1009;
		sub = 126;
		break;
		case 2912:
		cmd = 1009;
		sub = 131;
		break;
		}
		// cmd stays 0 for ids that matched no mapping or that already sent inline, which keeps
		// those from sending a second request.
		if (cmd > 0)
		{
			ActionSender.begin();
			ActionSender.send(cmd, new ShortArg((short) sub), v1);
		}
		Screen.update(true, false);
	}
	
	/**
	 * Reacts to a tap on an item menu slot, keyed by the packet's command id and argument 0;
	 * argument 2 equal to 1 selects a separate set of branches. Component 1000 under a slot holds
	 * the chosen item, and a value of 0xffffffff (-1) means the slot is empty, which leads to a
	 * hint or a dispatcher step instead of a request. Returns at once if that component is absent.
	 */
	public final void handleItemMenu(NetPacket menu) {
    int id = menu.getCommandId();
    Component overlay = NetPacket.findComponent(menu, id, 1000);

    if (overlay == null) {
        return;
    }

    int param= menu.getArg(0).getValue();
    LabelWidget label;
    switch (id) {
    case 57004:
        label = (LabelWidget) overlay;
        String str = label.getText();
        switch (param) {
        case 100:
            // For action 100, an empty slot opens a numeric input prefilled from component 1002's
            // text. A filled slot offers the two permission choices, which handleDialogResponse
            // applies.
            if (overlay.value == 0xffffffff) {
                label = (LabelWidget) NetPacket.findComponent(menu, id, 1002);
                Dialogs.showInput("\u8bf7\u8f93\u5165\u6bcf\u65e5\u6700\u591a\u53ef\u63d0\u53d6\u7684\u7269\u54c1\u4e0a\u9650\uff1a",4,2,
                                        label.getText(),menu);
            } else {
                DialogManager.clear();
                DialogManager.show(-1,-1,1,34,0,new String[] { "允许", "不允许" },menu);
            }
            break;
        case 101:
            // Only slots whose component has a nonzero id offer this pair; picking "取消" makes
            // handleDialogResponse send 1107/48.
            if (overlay.id != 0){
                DialogManager.clear();
                DialogManager.show(-1,-1,1,34,0,new String[] { ResourceTable.buttonTexts[95], "取消" },menu);
            }
            break;
        default:
            if (menu.getArg(2).getValue() == 1) {
                if (overlay.value == 0xffffffff) {
                    actionDispatcher.dispatch(1, menu, false, null, true, (short) 0, -1);
                    break;
                } else {
                    DialogManager.clear();
                    DialogManager.show(-1, -1, 1, 72, 0, new String[] { ResourceTable.buttonTexts[2], ResourceTable.buttonTexts[141] }, menu);
                }
            } else if (str.endsWith(ResourceTable.hintTexts[24])) {
                    DialogManager.clear();
                    DialogManager.show(-1,-1,1,72,0,new String[] { levelLabel(1),levelLabel(2),levelLabel(3),levelLabel(4),levelLabel(5),levelLabel(6) },menu);
            } else {
            	// Fallback for other actions: request 1032 with byte 2 and the slot's item value.
            	ActionSender.begin();
            	ActionSender.send(1032, new ByteArg((byte) 2), new IntArg(overlay.value));
            }
            break;
        }
        break;
    case 57006:
        // With argument 2 set, an empty 57006 slot produces a hint pointing at the main slot
        // 57004; every other path sends the same 1032/2 request.
        if (menu.getArg(2).getValue() == 1) {
        	   if(overlay.value == 0xffffffff){
        	    	showSelectEquipHint(menu,57004);  
        	   }else{
        		ActionSender.begin();
        		ActionSender.send(1032, new ByteArg((byte) 2), new IntArg(overlay.value));
        	   }
        	   break;
        }
        ActionSender.begin();
        ActionSender.send(1032, new ByteArg((byte) 2), new IntArg(overlay.value));
        break;
    case 57008:
        // Slot 57008 needs the main slot 57004 to hold an item before anything is sent.
        Component component = NetPacket.findComponent(menu, 57004,
                1000);
        if (component.value == 0xffffffff) {
            	showSelectEquipHint(menu,57004);  
                break;
        }
        
         	// Action 2847 pairs two items: it sends 1032/14 with the ids in 57004 and 57010, or a
         	// hint for 57010 if that slot is empty.
         	if(param == 2847)
        	{
        		Component io= NetPacket.findComponent(menu, 57010,1000);
        		if(io.value == 0xffffffff){
        			showSelectEquipHint(menu,57010);  
        		}else {
		            ActionSender.begin();
		            ActionSender.send(1032, new ByteArg((byte) 14), new IntArg(NetPacket.findComponent(menu, 57004, 1000).id), new IntArg(NetPacket.findComponent(menu, 57010, 1000).id));
        		}
                } 
    	     else if (param == 2912
                 || param == 2825
                 || param == 2826
                 || param == 2852
                 || param == 2870
                 || param == 2872) {
        		ActionSender.begin();
        		ActionSender.send(1032, new ByteArg((byte) 11), new IntArg(NetPacket.findComponent(menu, 57004, 1000).id),  new IntArg(overlay.value));
    	     }
    	     else if(param != 2827){
                 ActionSender.begin();
                 ActionSender.send(1032, new ByteArg((byte) 2), new IntArg(overlay.value));
             }
        break;
    case 57010:
        // Slot 57010 acts only for 2847, and only once the main slot is filled.
        if (param == 2847) {
            if(NetPacket.findComponent(menu, 57004,1000).value == 0xffffffff){
                	showSelectEquipHint(menu,57004);  
        	}else {
            if (overlay.value == 0xffffffff) {
                actionDispatcher.dispatch(1, menu, false, null, true, (short) 0, -1);
            } else {
            	DialogManager.clear();
                DialogManager.show(-1,-1,1,72,0,new String[] { ResourceTable.buttonTexts[2],ResourceTable.buttonTexts[141] },menu);
                }
        	}
        }
        break;
    case 57020:
    {
        // Action 100 asks for confirmation with a message that embeds component 57003's label
        // text; the dialog index is GameManager.nextIndex(57) + 1.
        if (param == 100) {
            GameManager manager = GameManager.getInstance();
            String message = new StringBuffer().append("\u786e\u5b9a\u66f4\u6539*3")
                    .append(((LabelWidget) NetPacket.findComponent(menu, 57003, 0)).getText())
                    .append("*0\u7684\u6743\u9650\u5417\uff1f").toString();
            GameManager.getInstance();
            manager.showDialog(message, "", GameManager.nextIndex(57) + 1, -1, false, menu, null);
            return;
        }
        // With argument 2 set, both slots are checked first, and then any nonempty text in 57001
        // is shown as a message and blocks the request.
        if (menu.getArg(2).getValue() == 1) {
            if (NetPacket.findComponent(menu, 57004, 1000).value == 0xffffffff) {
                showSelectEquipHint(menu, 57004);
                return;
            }
            if (param == 2847 && NetPacket.findComponent(menu, 57010, 1000).value == 0xffffffff) {
                showSelectEquipHint(menu, 57010);
                return;
            }
            String message = ((LabelWidget) menu.getComponent(57001)).getText();
            if (!message.equals("")) {
                GameManager.getInstance().showMessage(message, 1000L);
                return;
            }
            // 2847 sends 1009/116 with both item ids. 2827 sends 1009/76 with the main id plus the
            // value, id and extraValue of 57006's component 0. Other actions pick a subcode below.
            if (param == 2847) {
                ActionSender.begin();
                ActionSender.send(1009, new ShortArg((short) 116),
                        new IntArg(NetPacket.findComponent(menu, 57004, 1000).id),
                        new IntArg(NetPacket.findComponent(menu, 57010, 1000).id));
            } else {
                if (param == 2827) {
                    Component component9 = NetPacket.findComponent(menu, 57006, 0);
                    ActionSender.begin();
                    ActionSender.send(1009, new ShortArg((short) 76), new ByteArg((byte) 0),
                            new IntArg(NetPacket.findComponent(menu, 57004, 1000).id),
                            new IntArg(component9.value), new IntArg(component9.id), new IntArg(component9.extraValue));
                    return;
                }
                // Any action not listed falls back to subcode 54. Example: 2803 sends 1009/54 with
                // the main id, the value of 57006's component 1000, and that component's id
                // narrowed to a byte.
                int sub;
                if (param == 2852) {
                    sub = 118;
                } else if (param == 2870) {
                    sub = 125;
                } else if (param == 2872) {
                    sub = 127;
                } else if (param == 2826) {
                    sub = 55;
                } else if (param == 2823) {
                    sub = 75;
                } else if (param == 2824) {
                    sub = 77;
                } else if (param == 2912) {
                    sub = 132;
                } else {
                    sub = 54;
                }
                ActionSender.begin();
                ActionSender.send(1009, new ShortArg((short) sub),
                        new IntArg(NetPacket.findComponent(menu, 57004, 1000).id),
                        new IntArg(NetPacket.findComponent(menu, 57006, 1000).value),
                        new ByteArg((byte) NetPacket.findComponent(menu, 57006, 1000).id));
            }
            // Reached only by the 2847 and subcode paths, since 2827 returns earlier.
            menu.getArg(1).setValue(1);
        } else {
            // Without argument 2 set, an empty 57001 text sends the request and shows
            // hintTexts[73]; otherwise the existing text is shown and nothing is sent. Action 2812
            // sends 1521/17 with 57003's value; other actions send 1521/3 and add 57004's value as
            // a byte. These lookups use component 0, not 1000.
            String message = ((LabelWidget) menu.getComponent(57001)).getText();
            if (message.equals("")) {
                message = ResourceTable.hintTexts[73];
                menu.getArg(1).setValue(1);
                if (param == 2812) {
                    ActionSender.begin();
                    ActionSender.send(1521, new ShortArg((short) 17),
                            new IntArg(NetPacket.findComponent(menu, 57003, 0).value));
                } else {
                    ActionSender.begin();
                    ActionSender.send(1521, new ShortArg((short) 3),
                            new IntArg(NetPacket.findComponent(menu, 57003, 0).value),
                            new ByteArg((byte) NetPacket.findComponent(menu, 57004, 0).value));
                }
            }
            GameManager.getInstance().showMessage(message, 1000L);
        }
        break;
    }
    case 57021:
        // 57021 handles only 2827, sending through dispatchAction with the main item's id as v1
        // and zero byte and short values as v2 and v3.
        if (param== 2827) {
           Component component9 = NetPacket.findComponent(menu,
              57004, 1000);
           if (component9.value == 0xffffffff) {
               showSelectEquipHint(menu, 57004);
               return;
           }
           dispatchAction(param, new IntArg(component9.id), new ByteArg((byte) 0), new ShortArg((short) 0));
        }
        
        break;
    default:
        break;
    }
}
	
	/**
	 * Shows the given slot's component and, for 57004 or 57010 only, a three-second prompt to
	 * choose that slot's item first; an id of 0 shows nothing.
	 */
	private static void showSelectEquipHint(NetPacket menu, int id)
	{
		if(id!=0)
			menu.showComponent(id);
		if (id==57004)
			GameManager.getInstance().showMessage("请先选择主装备!", 3000L);
		else if (id==57010)
			GameManager.getInstance().showMessage("请先选择副装备!", 3000L);
	}
	
    /**
     * Acts on the choice made in a DialogManager list opened by the handlers above. 57021 with
     * action 2827 reads the chosen index. All other cases read the chosen string and compare it
     * with the literals and ResourceTable texts used to build the list. A string that matches none
     * of them is ignored.
     */
    public final void handleDialogResponse(NetPacket netPacket){
		int action= netPacket.getArg(0).getValue();
		int index = netPacket.getCommandId();
		// The chosen index selects a record from Controller.pendingEntries, whose elements 1 and 2
		// become v2 and v3. dispatchAction then sends 1009/107 with the main item id, and the
		// pending list is cleared afterwards.
		if(index==57021&&action == 2827){
			Vector entries= Controller.pendingEntries;
			DialogManager.clear();
			int index2= DialogManager.getInt(10);
			IntValue[] record = (IntValue[])entries.elementAt(index2);
			dispatchAction(action, new IntArg(NetPacket.findComponent(netPacket,
			57004, 1000).id), record[1], record[2]);
			Controller.pendingEntries = null;
			return;
		}
		DialogManager.clear();
		String s= DialogManager.getString(10);
		if(s.equals(ResourceTable.buttonTexts[95])){
			// confirmation needs no further request
			return;
		}else if(s.equals("取消" )){
			Component component = NetPacket.findComponent(netPacket,
			index, 1000);
			ActionSender.begin();
			ActionSender.send(1107, 
					new ShortArg((short) 48), 
					new IntArg(component.id),
					new ByteArg((byte) component.value),
					new ByteArg((byte) 0));
			Screen.update(true,false);
		}else if(s.equals("允许")||s.equals("不允许")){
			// The permission choice is stored only locally: 1 for "允许" and 0 otherwise, written
			// into the slot's value, with the chosen text copied into label 1002; nothing is sent.
			int v= s.equals("允许")?1:0;
			Component com1 = NetPacket.findComponent(netPacket,
					index, 1000);
			com1.value = v;
			LabelWidget label1 = (LabelWidget) NetPacket.findComponent(netPacket,
					index, 1002);
			label1.setTextValue(s);
			return;
		}else if(s.equals(ResourceTable.buttonTexts[2])){
			ActionSender.begin();
			ActionSender.send(1032, new ByteArg((byte) 1), new IntArg(NetPacket.findComponent(netPacket,
			index, 1000).id));
			return;
		}else if(s.equals(ResourceTable.buttonTexts[141])){
			  actionDispatcher.dispatch(1, netPacket, false, null, true, (short) 0, -1);
			  return;
		}else if(s.substring(1,s.length()).equals(ResourceTable.hintTexts[24])){
			    int tot= 0;
			    if(s.substring(0,1).equals("一")){
			    	tot=1;}
			    else if(s.substring(0,1).equals("二"))
			    	tot=2;
			    else if(s.substring(0,1).equals("三"))
			    	tot=3;
			    else if(s.substring(0,1).equals("四"))
			    	tot=4;
			    else if(s.substring(0,1).equals("五"))
			    	tot=5;
			    else if(s.substring(0,1).equals("六"))
			    	tot=6;
			    ActionSender.begin();
			    ActionSender.send(1521, new ShortArg((short) 16),new IntArg(NetPacket.findComponent(netPacket, 57003,
				   0).value),new ByteArg((byte)tot));
			    return;
		}
		
	}
	
    /**
     * For 2847 on slot 57010, redraws and sends 1009/114 with the main item id and the current
     * applicant's id. Every other action goes through dispatchAction with the applicant id as v1.
     */
    public final void handleEquipSelect(NetPacket menu)
    {
    	Applicant applicant = actionDispatcher.getCurrentApplicant();
		int param = menu.getArg(0).getValue ();
        int id = menu.getCommandId();
		if (param== 2847 && id == 57010)
		{
			Screen.update(true,false);
			ActionSender.begin();
			ActionSender.send(1009,
            new ShortArg((short) 114),
            new IntArg(NetPacket.findComponent(menu,57004, 1000).id),
            new IntArg(applicant.id));
			return;
		}
		dispatchAction(param, new IntArg(applicant.id), new ByteArg((byte)0), new ShortArg((short)0));
	} 
	/**
	 * Builds one of the six level choice strings: the numeral for 2..6, or "一" for any other
	 * input, followed by hintTexts[24]. handleDialogResponse depends on the numeral being a single
	 * character.
	 */
	private static String levelLabel(int levelNum){
    	String levelText;
        switch(levelNum){
        	case 2:
        		levelText = "二";
        		break;
        	case 3:
        		levelText = "三";
        		break;
        	case 4:
        		levelText = "四";
        		break;
        	case 5:
        		levelText = "五";
        		break;
            case 6:
        		levelText = "六";
        		break;
            default:
        		levelText = "一";
        		break;
        }
    	return levelText + ResourceTable.hintTexts[24];
    }
	/**
	 * Fills labels from a decoded record. Elements 0 and 1 are shorts counted in sixths, element 2
	 * is a heading item, and element 3 is a pair count n. The n pairs of items that follow each
	 * become one row of label 58005, and components 58008 and 58009 are then stacked below it.
	 * Returns with no change if the packet or data is null or empty.
	 */
	public static void layoutPanels(NetPacket packet, Vector data)
	{
		if (packet == null || data == null || data.size() == 0)
		{
			return;
		}
		short i2 = ((ShortArg)data.elementAt(0)).value;
		StringBuffer buffer = null;
		buffer = Drawing.append(buffer, "");
		// Each count is rendered as quotient, hintTexts[96], then remainder times ten,
		// hintTexts[92]; for example, 15 gives 2 and 30.
		Drawing.append(buffer, (i2 / 6));
		Drawing.append(buffer, ResourceTable.hintTexts[96]);
		Drawing.append(buffer, ((i2 % 6) * 10));
		Drawing.append(buffer, ResourceTable.hintTexts[92]);
		LabelWidget label = ((LabelWidget)packet.getComponent(58004));
		label.setTextValue(buffer.toString());
		short i3 = ((ShortArg)data.elementAt(1)).value;
		buffer = null;
		buffer = Drawing.append(buffer, "");
		Drawing.append(buffer, (i3 / 6));
		Drawing.append(buffer, ResourceTable.hintTexts[96]);
		Drawing.append(buffer, ((i3 % 6) * 10));
		Drawing.append(buffer, ResourceTable.hintTexts[92]);
		label = ((LabelWidget)packet.getComponent(58009));
		label.setTextValue(buffer.toString());
		Label label1 = ((Label)packet.getComponent(58005));
		buffer = null;
		buffer = Drawing.append(buffer, "");
		Drawing.append(buffer, ResourceTable.hintTexts[97]);
		Drawing.append(buffer, ((ItemInfo)data.elementAt(2)).toString());
		label1.addItem(buffer.toString(), false );
		if (((ShortArg)data.elementAt(3)).value > 0)
		{
			// Pair i occupies elements 4 + 2i and 5 + 2i, so a count of 2 reads elements 4 to 7.
			for (int k = ((ShortArg)data.elementAt(3)).value, i4 = 0; i4 < k; i4++)
			{
				buffer = null;
				buffer = Drawing.append(buffer, "");
				Drawing.append(buffer, ((ItemInfo)data.elementAt(4 + (i4 << 1))).toString());
				Drawing.append(buffer, ((ItemInfo)data.elementAt(4 + (i4 << 1) + 1)).toString());
				label1.addItem(buffer.toString(), false );
			}
		}
		// Layout has to run before the reads below, because the following components are placed at
		// label1's top plus its height.
		label1.layout(0, label1.getContentHeight());
		Component component = packet.getComponent(58008);
		Component component1 = packet.getComponent(58009);
		component.top=(short)((label1.top) + label1.height);
		component1.top = (short) (component.top + component.height);
		// contentHeight ends at the bottom of 58009, the last stacked component.
		packet.contentHeight=(component1.top + component1.height);
	}
    /**
     * Requests 1023/0 for the local player's id.
     */
    public static void sendPlayerInfoRequest()
    {
        ActionSender.begin();
        ActionSender.send(
                1023,
                new ShortArg((short) 0),
                new IntArg(Constants.player
                        .getId()));
    }
/**
 * Requests status for the id from getLeaderId, then empties the shared team records so later
 * handleIncomingItem calls start from an empty list.
 */
public final void refreshList()
{
	int lid=getLeaderId();
	sendStatusRequest(lid);
	Constants.teamRecords.removeAllElements();
}
/**
 * Sends two requests in order, 1023/9 and then 1023/1 with the given id, and closes screen 80.
 */
public static void sendStatusRequest(int lid)
{
	ActionSender.begin();
	ActionSender.send(1023, new ShortArg((short) 9));
	ActionSender.begin();
	ActionSender.send(1023, new ShortArg((short) 1), new IntArg(lid));
	GameManager.getInstance().closeScreen(80);
}
/**
 * Refreshes the old entry. If needsAttention reports true, screens 80 and 81 are closed; otherwise
 * an open screen 80 is refilled by fillTeamList.
 */
public final void onSelectionChanged(int oldSel)
{
	refreshEntry(oldSel,false);
	if(needsAttention(oldSel))
	{
		GameManager.getInstance().closeScreen(80);
		GameManager.getInstance().closeScreen(81);
	}
	else
	{
		NetPacket m =GameManager.getInstance().findScreen(80);
		if(m!=null)
			fillTeamList(m);
	}
}
/**
 * actionCodes[6] and actionCodes[1] open the list dialog. actionCodes[0] steps back from 82007 to
 * 82006, or closes screen 82 from any other command. Other keys are ignored.
 */
public final void handleMenuKey(NetPacket m,int key)
{
	if(key != ResourceTable.actionCodes[6] && key!= ResourceTable.actionCodes[1])
	{
		if (key != ResourceTable.actionCodes[0])
		{
			return;
		}
		switch (m.getCommandId())
		{
		case 82007:
			Component c=m.getComponent(82007);
			if (!c.isLoaded())
			{
				return;
			}
			m.hideComponent(82007);
			m.showComponent(82006);
			break;
		
		default:
			GameManager.getInstance().closeScreen(82);
			break;
		}
		return;
	}
	// Argument 0 must be 0 or 8 here, and the inner switch acts only on 0 or 1, so only 0 opens
	// the dialog.
	if (!m.getComponent(82006).isLoaded() || m.getArg(0).getValue() != 0 && m.getArg(0).getValue() != 8)
	{
		return;
	}
	int n = m.getCommandId();
	Component c = m.getComponent(82007);
	switch (n)
	{
	case 82006:
		switch (m.getArg(0).getValue())
		{
		case 1:
		case 0:
		    // The dialog's choices come from component 82007's text, read as a ChoiceList.
		    String[] list = ((ChoiceList)c).getText();
		    DialogManager.clear();
		    DialogManager.show(-1,-1,1,72,0,list,m);
			break;
		}
		break;
	default:
		break;
	}
}
/**
 * Runs dialog option 0..4 against the row selected in grid 82006. When argument 0 is 0, the
 * target's id and name come from a cell of that row; otherwise id stays 0 and the name stays null.
 */
public final void handleTargetMenu(NetPacket m)
{
	DialogManager.clear();
    int param = DialogManager.getInt(10);
	GridWidget g20 = (GridWidget) m.getComponent(82006);
	int i1 = g20.values[0];
	int id = 0;
	String itemname = null;
	int i =m.getArg(0).getValue();
	if (i == 0) {
		// With a selected index of 7 and 3 cells per row, the lookup index is 7 / 3 * 3 + 1 = 7.
		int i4 = g20.cells.length;
		// first cell of the selected row
		Component component = NetPacket.findComponent(m, 82006, i1 / i4 * i4 + 1);
		id = component.value;
		itemname = ((LabelWidget) component).getText();
	}
	switch (param) {
	// Option 0 sends 1023/6 when argument 0 is 0, or 1107/27 when it is 1.
	case 0:
		if (i == 0) {
			sendQueryPacket(new IntArg(id));
			return;
		}
		if (i == 1) {
			ActionSender.begin();
			ActionSender.send(1107,
					new ShortArg((short) 27), new IntArg(id));
			return;
		}
		break;
	case 1:
		// Option 1 sends 1608/2 with the fixed 18000, five zeros and the target name, unless
		// argument 0 is 6.
		if (i != 6) {
			int i2 = 18000;
			int i3 = 0;
			int i4 = 0;
			int i5 = 0;
			int i6 = 0;
			int i7 = 0;
			
			ActionSender.begin();
			ActionSender.send(1608, 
					new ShortArg((short) 2), 
					new IntArg(i2), 
					new IntArg(i3), 
					new IntArg(i4), 
					new IntArg(i5), 
					new IntArg(i6), 
					new IntArg(i7), 
					new ItemInfo(itemname));
			return;
		}
		break;
	case 2:
		// Option 2 hands the name and screen 21 to the dispatcher, unless argument 0 is 6.
		if (i != 6) {
			NetPacket screen = GameManager.getInstance().getScreen(21);
			Dispatcher.getInstance().sendAuction(itemname, screen, 1);
			return;
		}
		break;
	case 3:
		// Option 3 shows details, with the id reset to 0 when argument 0 is 1.
		if (i == 1) {
			id = 0;
		}
		DialogManager.showDetails(id, itemname);
		return;
	case 4:
		// Option 4 sends 1608/2 with the fixed 173002 and the target id, for any argument 0.
		ActionSender.begin();
		ActionSender.send(1608, new ShortArg((short) 2),
				new IntArg(173002), new IntArg(id));
		break;

	default:
		break;
	}
}

private static void sendQueryPacket(IntArg intArg) {
	ActionSender.begin();
	ActionSender.send(1023, new ShortArg((short) 6),intArg);
}
public final void sendPing()
{
	// Sends 1023/52 with the player's id at most once per 30 seconds.
	if (System.currentTimeMillis() - lastRefreshTime >= 30000L)
	{
		lastRefreshTime = System.currentTimeMillis();
		ActionSender.begin();
		ActionSender.send(1023, new ShortArg((short) 52), new IntArg(Constants.player.getId()));
	}
}
/**
 * Refreshes on the first tick, then only once 70 seconds have passed since the previous refresh.
 */
public final void tickUpdate()
{
	if (firstUpdate)
	{
		firstUpdate = false;
		refreshPendingList();
		lastUpdateTime = System.currentTimeMillis();
		return;
	}
	if (System.currentTimeMillis() - lastUpdateTime >= 70000L)
	{
		lastUpdateTime = System.currentTimeMillis();
		refreshPendingList();
	}
}
/**
 * Picks random entries from Constants.entities, skipping UiElement instances, and sends up to 7
 * minus the party size requests. A pick must have type 64, no team from findTeam, and not be
 * excluded by isExcluded. Failing picks are removed from the pool and counted as skipped. Returns
 * at once when there are no entities.
 */
private void refreshPendingList()
{
	Vector listable = Constants.entities;
	int availableSlots = 7 - Constants.partyMembers.size();
	int totalCount = listable.size();
	if (totalCount <= 0)
	{
		return;
	}
	Vector pool = new Vector(totalCount);
	for (int i = 0; i < listable.size(); i++)
	{
		if (!(listable.elementAt(i) instanceof UiElement))
		{
			pool.addElement(listable.elementAt(i));
		}
	}
	// For example, 4 party members and 10 entities give 3 slots.
	int slots = totalCount > availableSlots ? availableSlots : totalCount;
	int invitesSent = 0;
	int skipped = 0;
	while (invitesSent < slots && skipped < totalCount)
	{
		// totalCount drops by one each pass, matching the one removal per pass; an index outside
		// the current pool ends the loop.
		int idx = Drawing.randomIndex(totalCount--);
		if (idx >= pool.size() || idx < 0)
		{
			break;
		}
		ScreenHolder m = (ScreenHolder) pool.elementAt(idx);
		int id = m.getId();
		if (m == null || m.type != 64 || findTeam(id) != null || isExcluded(m))
		{
			skipped++;
			pool.removeElementAt(idx);
		}
		else
		{
			// Example: with averageLevel() at 40, a value 4 of 52 is a gap of 12, so 1023/41 is
			// sent, while 56 would go through sendAction.
			if (m.getArg(19) == 1 && Math.abs(m.getValue(4) - averageLevel()) <= 15)
			{
				ActionSender.begin();
				ActionSender.send(1023,
				new ShortArg((short) 41),
				new IntArg(id));
			}
			else
			{
				sendAction(new IntArg(id));
			}
			invitesSent++;
			pool.removeElementAt(idx);
		}
	}
}

/**
 * When getTeamState() is 0, sends 1023/6 through sendQueryPacket; otherwise sends 1023/2. Both
 * carry the given id.
 */
public final void sendAction(IntArg intArg)
{
	int state = GameMenuHandler.getTeamState();
	if (state == 0)
	{
		sendQueryPacket(intArg);
		return;
	}
	
    ActionSender.begin();
    ActionSender.send(
    1023,
    new ShortArg((short) 2),intArg);
}
/**
 * Reads one six-field record and adds it to the shared team records. It is dropped if a record
 * with the same element 0 value exists or six are already stored. Otherwise screen 81 is redrawn;
 * refreshMenuView returns at once when that screen is not open.
 */
public final void handleIncomingItem(ActionSender sender)
{
	sender.readHeader(1);
	IntValue[] vs = Drawing.readRecord(6, 1, sender);
	if (containsEntry(Constants.teamRecords, vs, 0) || Constants.teamRecords.size() >= 6)
	{
		return;
	}
	Constants.teamRecords.addElement(vs);
	NetPacket m = GameManager.getInstance().findScreen(81);
	refreshMenuView(m);
}
/**
 * Matches on element 0's value only, so two records sharing that value count as duplicates
 * whatever their other fields hold.
 */
private static boolean containsEntry(Vector list, IntValue[] isu, int indexVal)
{
	boolean found = false;
	for (int i = 0; i < list.size(); i++)
	{
		IntValue[] s3 = (IntValue[])list.elementAt(i);
		if (s3[0].getValue() == isu[0].getValue())
		{
			found = true;
			break;
		}
	}
	return found;
}
/**
 * After a removal, resets grid 81013's first value to 0 when screen 81 is open.
 */
private void removeEntry(IntValue[] isu)
{
	if (containsEntry(Constants.teamRecords, isu, 0))
	{
		Constants.teamRecords.removeElement(isu);
		NetPacket m = GameManager.getInstance().findScreen(81);
		if (m == null)
		{
			return;
		}
		GridWidget grid = (GridWidget)m.getComponent(81013);
		if (grid != null)
		{
			grid.values[0] = 0;
		}
	}
}
/**
 * Rebuilds grid 81013 with four cells per record: the 1-based row number, element 1's text, an
 * entry from the comma-split Menpai data chosen by element 4 minus 1, and element 2's text. Shows
 * 81013 when records exist, otherwise 81018.
 */
public static void refreshMenuView(NetPacket m)
{
	if (m == null)
	{
		return;
	}
	GridWidget grid = (GridWidget)m.getComponent(81013);
	Vector list = Constants.teamRecords;
	if (grid != null)
	{
		int size = list.size();
		String data = Component.getString("Menpai", "str3", "data1");
		String[] menpaiNames = Drawing.split(data, ",");
		// The value passed is four per record, with a floor of 4 when the list is empty.
		grid.setColumns((size == 0 ? 1 : size) << 2);
		for (int i = 0; i < size; i++)
		{
			IntValue[] entry = (IntValue[])list.elementAt(i);
			LabelWidget label = new LabelWidget("", ResourceTable.fonts[0], 0);
			label.setTextValue(new StringBuffer().append(i+1).append("").toString());
			grid.setCell(label, i << 2);
			label = new LabelWidget("", ResourceTable.fonts[0], 0);
			label.setTextValue(((ItemInfo)entry[1]).toString());
			grid.setCell(label, (i << 2) + 1);
			label = new LabelWidget("", ResourceTable.fonts[0], 0);
			int menipai=((ByteArg)entry[4]).value-1;
			// A stored 3 selects index 2; values below 1 or above 7, such as 0 or 9, select index
			// 6.
			int n = (menipai >= 0) && (menipai <= 6) ? menipai : 6;
			label.setTextValue(menpaiNames[n]);
			grid.setCell(label, (i << 2) + 2);
			label = new LabelWidget("", ResourceTable.fonts[0], 0);
			label.setTextValue(((ShortArg)entry[2]).toString());
			grid.setCell(label, (i << 2) + 3);
		}
		if (size != 0)
		{
			m.showComponent(81013);
		}
		else
		{
			m.showComponent(81018);
		}
	}
	// contentHeight ends 20 short of the grid's bottom edge.
	m.contentHeight = grid.top+grid.height - 20;
}


}
