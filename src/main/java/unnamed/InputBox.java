/*
 * Shows a text-entry form and hands the entered text back to a Packet. The private constructor,
 * reached through showInput, builds one field. The public constructor builds one field per usable
 * cell of an ActionPage. On OK, commandAction checks each field's length and then calls either
 * checkEntry (single field) or setNames (field list) on the Packet. Both OK and Back return the
 * display to the game view and clear the static current reference, so appendSplitLines works only
 * while a box is on screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import work.main.MyMidlet;

public final class InputBox extends Form implements CommandListener
{
	private Command	okCommand;
	private Command	cancelCommand;
	private TextField inputField;
	private Packet callback;
	private int inputConstraints;
	/**
	 * Set by each constructor and cleared when the box closes; appendSplitLines appends to it
	 * without a null check.
	 */
	public static InputBox current = null;
	/**
	 * Null for the single-field form; this null check is how commandAction tells the two modes
	 * apart.
	 */
	private Vector fieldList;

	private InputBox(String title, String label, String text, int maxSize, int constraints, Packet packet)
	{
		super(title);
		inputConstraints = constraints;
		callback = packet;
		okCommand = new Command(Config.buttonStrings[6], Command.OK, 0);
		cancelCommand = new Command(Config.buttonStrings[1], Command.BACK, 0);
		inputField = new TextField(label, text, maxSize, constraints);
		append(inputField);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
		current = this;
	}

	public InputBox(String title, Packet packet, ActionPage page)
	{
		super(title);
		callback = packet;
		okCommand = new Command(Config.buttonStrings[6], Command.OK, 0);
		cancelCommand = new Command(Config.buttonStrings[1], Command.BACK, 0);
		// Ids are taken in batches of five, and ti restarts at zero for each batch. Within a
		// batch, ti counts the fields added so far, so the n-th usable cell takes items[n] as its
		// label and itemValues[n] as its size.
		Vector ids = ActionPage.sortIds(page.collectSelectableEntities());
		int round = 0;
		fieldList = new Vector();
		for (; ids.size() > 0;)
		{
			int count = ((ids.size() > 5) ? 5 : ids.size());
			int ti = 0;
			for (int j = 0; j < count ; j++)
			{
				TextCell cell = (TextCell) page.getChild2(((Variant)ids.elementAt(j)).getValue());
				// Cells with flag bit 16 set, with no items, or with no item at position ti are
				// skipped and do not advance ti.
				if ((cell.flags & 16) != 0 || null == cell.items || null == cell.items[ti])
				{
					continue;
				}

				String l = cell.items[ti];
				String t = cell.getText().toString().trim();
				int maxSize = cell.itemValues[ti];
				inputField = new TextField(l, t, maxSize, cell.settings[1]);
				++ti;
				append(inputField);
				fieldList.addElement(inputField);
			}
			for (int j = 0; j < count; j++)
			{
				ids.removeElementAt(0);
			}
			// Caps the loop at 51 batches, so at most 255 ids are ever turned into fields.
			if (++round > 50)
			{
				break;
			}
		}
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
		current = this;
	}

	public static void appendSplitLines(String text)
	{
		if (text == null || "".equals(text))
		{
			return;
		}
		// Each piece split out of the text on "_" becomes a separate string item below the
		// existing fields.
		String[] lines = GameUtil.splitString(text, "_");
		if (lines == null)
		{
			return;
		}
		for (int i = 0 ; i < lines.length; i++)
		{
			current.append(lines[i]);
		}
	}

	public static void showInput(String label, int maxSize, int constraints, String content, Packet packet)
	{
		if (content.length() > maxSize)
		{
			content = content.substring(0, maxSize);
		}
		GameView.reinitialize();
		StringBuffer buf = GameUtil.appendText(null, "不能超过");
		GameUtil.appendNumber(buf, maxSize);
		GameUtil.appendText(buf, "个字符！");
		if (GameEngine.sharedList != null)
		{
			GameEngine.sharedList.removeAllElements();
			GameEngine.sharedList = null;
		}
		// The label with a colon appended becomes the form title, and the length message built
		// above becomes the field's label. With maxSize 8, the message reads with 8 in it.
		MyMidlet.setDisplayable(new InputBox(label + ":", buf.toString(), (content.length() > maxSize) ? content.substring(0, maxSize) : content, maxSize, constraints, packet));
	}

	public final void commandAction(Command command, Displayable paramDisplayable)
	{
		boolean delete = false;
		if (okCommand == command)
		{
			String txt = (fieldList == null) ? inputField.getString().trim() : null;
			boolean tooLong = (fieldList == null) && GameUtil.getTextByteLength(txt) > inputField.getMaxSize();
			for (int i = 0; fieldList != null && i < fieldList.size(); i++)
			{
				TextField field = (TextField)fieldList.elementAt(i);
				if (GameUtil.getTextByteLength(field.getString().trim()) > field.getMaxSize())
				{
					tooLong = true;
				}
			}
			// The byte length of each field's text is checked against that field's maximum size. The
			// form closes whether or not the warning is shown.
			if (tooLong)
			{
				WindowManager.getInstance().openTimedWnd("文字超过长度，请重新输入", 0L);
			}
			else if (fieldList != null)
			{
				String[] names = new String[fieldList.size()];
				for (int i = 0; i < fieldList.size(); i++)
				{
					names[i] = ((TextField)fieldList.elementAt(i)).getString().trim();
				}
				callback.setNames(names);
			}
			else
			{
				callback.checkEntry(txt, inputConstraints);
			}
			delete = true;
		}
		else if (cancelCommand == command)
		{
			delete = true;
		}
		if (delete)
		{
			MyMidlet.setDisplayable(GameView.getInstance());
			current = null;
		}
	}

	/**
	 * The cancel path is reused here, so the display returns to the game view and current is
	 * cleared.
	 */
	public final void cancel(boolean cancel)
	{
		commandAction(cancelCommand, GameView.getInstance());
	}
}
