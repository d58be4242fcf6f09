/*
 * Holds a 32-column tile map and a selected cell on it, and draws the visible part with 20-pixel
 * tiles. initMap builds the list of walkable cells from overlayTiles, selects the first one if
 * nothing is selected yet, and loads the tile strip image. isNotReady holds back painting, moving
 * and label lookup until all of that state exists. The selection moves by key direction or by tap,
 * or through link entries. Cell labels come from a local list; when a cell has no label, a request
 * packet is sent for it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveData
{
	/**
	 * Holds {column, row} of the selected tile; it is created on the first moveToTile and never
	 * cleared here.
	 */
	private int[] visitedCells = null;
	private int pixelX;
	private int pixelY;
	private Vector labels = null;
	private Vector walkableCells = null;
	private Image tileImage = null;
	public byte[] baseTiles = null;
	public byte[] overlayTiles = null;
	/**
	 * One extra row and column cover a partly shown tile. For example, a 240-pixel width gives
	 * 240/20+1 = 13 columns.
	 */
	private final int viewRows = (GameView.screenHeight / 20) + 1;
	private final int viewCols = (GameView.screenWidth / 20) + 1;
	private int scrollX;
	private int scrollY = 0;
	private byte animFrame = 0;
	public static Vector linkEntries = null;

	private static SaveData instance;

	private SaveData()
	{
	}

	public static SaveData getInstance()
	{
		if (instance == null)
		{
			instance = new SaveData();
		}
		return instance;
	}

	public final void initMap(Screen screen)
	{
		if (overlayTiles == null)
		{
			return;
		}
		if (linkEntries == null)
		{
			Messenger.getInstance();
			Messenger.sendPacket(1618, new ShortValue((short)1));
		}

		labels = new Vector();
		walkableCells = new Vector();
		MenuController2.getInstance().setPopupMode(0);
		for (int i = 0; i < overlayTiles.length; i++)
		{
			// Only overlay values 1 to 9 and 46 mark walkable cells. Index i maps to {i%32, i/32},
			// so index 70 becomes {6, 2}.
			if (overlayTiles[i] <= 0 || overlayTiles[i] > 9 && overlayTiles[i] != 46)
			{
				continue;
			}
			walkableCells.addElement(new int[]
			{
				i % 32, i / 32
			});
		}
		if (visitedCells == null && walkableCells.size() > 0)
		{
			// When tileImage is still null, the readiness check makes the label refresh inside
			// moveToTile return early.
			moveToCell(screen, (int[])walkableCells.elementAt(0));
		}
		try
		{
			final StringBuffer path = new StringBuffer();
			path.append(Config.pathParts[0]);
			path.append('1');
			path.append('7');
			path.append('0');
			path.append('1');
			path.append('.');
			path.append('p');
			path.append('n');
			path.append('g');
			tileImage = Image.createImage(path.toString());
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

	public final void paintMap(Graphics g)
	{
		if (isNotReady())
		{
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);

		int[] viewOffset = getViewOffset();
		scrollX = viewOffset[0];
		scrollY = viewOffset[1];

		int startRow = Math.max((int)(scrollY / 20), 0);
		int startCol = Math.max((int)(scrollX / 20), 0);
		// The shift by 5 multiplies by 32, the row length. Because the shift binds looser than +,
		// the end index is (startRow+viewRows)*32 + startCol + viewCols, capped at the array
		// length.
		int start = (startRow << 5) + startCol;
		int end = (startRow + viewRows << 5) + startCol + viewCols;
		end = Math.min(end, baseTiles.length);

		for (int i = start; i < end; i++)
		{
			int row = i / 32;
			int col = i % 32;
			if (row < startRow || row > startRow + viewRows)
				continue;
			if (col < startCol || col > startCol + viewCols)
				continue;

			int drawX = col * 20 - scrollX;
			int drawY = row * 20 - scrollY;
			g.setClip(drawX, drawY, 20, 20);

			// The image is a horizontal strip of 20-pixel frames. Shifting it left by tileIdx*20
			// inside the 20x20 clip shows only one frame. Values wrap every 47, so 48 uses frame
			// 0.
			int tileIdx = (baseTiles[i] - 1) % 47;
			g.drawImage(tileImage, drawX - tileIdx * 20, drawY, 0);

			if (overlayTiles != null && overlayTiles[i] != 0)
			{
				int overlayIdx = (overlayTiles[i] - 1) % 47;
				g.drawImage(tileImage, drawX - overlayIdx * 20, drawY, 0);
			}
		}
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		// Centres the popup horizontally over the selected tile and places it one tile-height
		// below it.
		MenuController2.getInstance().positionPopup(pixelX - scrollX - (MenuController2.getInstance().popupPanel.width - 20 >> 1), pixelY - scrollY + 20, 0);
		MenuController2.getInstance().paintPopup(g, 210, true);
		// animFrame advances on every paint, so the 24x24 box around the selected tile cycles
		// through colorTable.
		animFrame = (byte)(++animFrame % Config.colorTable.length);
		g.setColor(Config.colorTable[animFrame]);
		g.setClip(pixelX - scrollX - 5, pixelY - scrollY - 5, 30, 30);
		g.drawRect(pixelX - scrollX - 2, pixelY - scrollY - 2, 24, 24);
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		GameUtil.drawPatternRect(g, GameView.screenWidth - 60, GameView.screenHeight - 30, 60, 30, GameView.screenWidth);
		g.setColor(Config.colorTable[2]);
		g.drawString("返回", GameView.screenWidth - 60 + (60 - Config.smallFont.stringWidth("返回") >> 1), GameView.screenHeight - 30 + (30 - Config.smallFont.getHeight() >> 1), 0);
	}

	public final void walkTowards(Screen screen, int targetX, int targetY)
	{
		int clickedRow = targetX - (pixelX - scrollX);
		int clickedCol = targetY - (pixelY - scrollY);
		// mostly vertical offset: move up or down, otherwise left or right
		if (clickedCol != 0 && Math.abs(clickedRow / clickedCol) == 0)
		{
			if (clickedCol > 0)
			{
				walkDirection(screen, Config.keyCodes[5], targetX, targetY);
				return;
			}
			walkDirection(screen, Config.keyCodes[4], targetX, targetY);
			return;
		}
		if (clickedRow > 0)
		{
			walkDirection(screen, Config.keyCodes[3], targetX, targetY);
			return;
		}
		walkDirection(screen, Config.keyCodes[2], targetX, targetY);
	}

	private void walkDirection(Screen screen, int direction, int targetX, int targetY)
	{
		if (isNotReady())
		{
			return;
		}
		// A negative odd direction gives -1, and every other direction gives a positive value, so
		// only the sign matters in the test below. The axis computed next must come out as 0 or 1,
		// because it indexes two-element arrays.
		int sign = (direction % 2 << 1) + 1;
		int axis = Math.abs((direction + 1) / 2);
		int altAxis = (axis + 1) % 2;
		Vector<int[]> nearCells = new Vector<int[]>();
		Vector<int[]> filteredCells = new Vector<int[]>();
		for (int i = 0; i < walkableCells.size(); i++)
		{
			int[] cell = (int[])walkableCells.elementAt(i);
			// Cells not strictly ahead of the selection along altAxis are dropped. Those within 9
			// tiles on axis are tried first; the farther ones are tried only if none of the near
			// ones is picked.
			if ((cell[altAxis] - visitedCells[altAxis]) * sign <= 0)
			{
				continue;
			}
			if (10 > Math.abs(cell[axis] - visitedCells[axis]))
			{
				if (!visitedCells.equals(cell))
				{
					nearCells.addElement(cell);
				}
				continue;
			}
			filteredCells.addElement(cell);
		}
		if (targetX != -1 || targetY != -1)
		{
			// A tap ignores the direction filter and searches every walkable cell for the one
			// nearest the tapped tile.
			nearCells = walkableCells;
		}
		int bestIndex = pickNearestCell(screen, nearCells, targetX, targetY);
		if (bestIndex == -1)
		{
			pickNearestCell(screen, filteredCells, targetX, targetY);
		}
	}

	private int pickNearestCell(Screen screen, Vector cells, int targetX, int targetY)
	{
		int bestIndex = -1;
		int bestDist = 999;
		int bestSkew = 999;
		for (int i = 0; i < cells.size(); i++)
		{
			int dx, dy;
			int[] cell = (int[])cells.elementAt(i);
			if (targetX == -1 && targetY == -1)
			{
				dx = Math.abs(cell[0] - visitedCells[0]);
				dy = Math.abs(cell[1] - visitedCells[1]);
			}
			else
			{
				int[] tileCoord = null;
				if (targetX != -1 || targetY != -1)
				{
					tileCoord = new int[]
					{
						(scrollX + targetX) / 20, (scrollY + targetY) / 20
					};
				}
				dx = Math.abs(cell[0] - tileCoord[0]);
				dy = Math.abs(cell[1] - tileCoord[1]);
			}
			int dist = dx + dy;
			// Uses Manhattan distance, and a tie goes to the cell with the smaller |dx-dy|. For
			// (2,0) and (1,1), both at distance 2, the skews are 2 and 0, so (1,1) wins. An equal
			// skew lets the later cell win.
			if (dist > bestDist || dist == bestDist && Math.abs(dx - dy) > bestSkew)
			{
				continue;
			}
			bestSkew = Math.abs(dx - dy);
			bestDist = dist;
			bestIndex = i;
		}
		if (bestIndex != -1)
		{
			moveToCell(screen, (int[])cells.elementAt(bestIndex));
		}
		return bestIndex;
	}

	public final void followLink(Screen screen, int n)
	{
		if (linkEntries == null || visitedCells == null)
		{
			return;
		}
		Variant[] destEntry = null;
		int i = 0;
		// entries come in groups of five: the cell key followed by four destinations
		while (i < linkEntries.size())
		{
			// The key is column*100+row, so cell (12,7) matches 1207. The list size must be a
			// multiple of five, or elementAt throws.
			if (visitedCells[0] * 100 + visitedCells[1] != ((Variant)linkEntries.elementAt(i)).getValue())
			{
				i += 5;
				continue;
			}
			destEntry = new Variant[4];
			int j = 0;
			while (j < 4)
			{
				destEntry[j] = (Variant) linkEntries.elementAt(j + i + 1);
				++j;
			}
			break;
		}
		if (destEntry == null || destEntry.length < 4)
		{
			return;
		}
		// n selects one of the four destinations as |n|-1, so it must be between 1 and 4. A zero
		// destination, or one equal to the current cell, is ignored.
		int destVal = destEntry[Math.abs(n) - 1].getValue();
		if (destVal == 0 || visitedCells[0] * 100 + visitedCells[1] == destVal)
		{
			return;
		}
		moveToTile(screen, destVal / 100, destVal % 100);
	}

	private int[] getViewOffset()
	{
		// Despite its name, this is the map height in pixels; 640 below is the 32-column width in
		// pixels.
		final int totalRows = 20 * (baseTiles.length / 32);
		// Centres the view on the selected pixel and clamps it inside the map. With a 240 width,
		// pixelX 100 gives 0, and pixelX 600 gives 480, clamped to 400.
		int vx = Math.max(pixelX - GameView.screenWidth / 2, 0);
		vx = Math.min(vx, Math.max(640 - GameView.screenWidth, 0));
		int vy = Math.max(pixelY - GameView.screenHeight / 2, 0);
		vy = Math.min(vy, Math.max(totalRows - GameView.screenHeight, 0));
		return new int[]
		{
			vx, vy
		};
	}

	private void refreshLabel()
	{
		if (isNotReady())
		{
			return;
		}
		String label = findLabel(visitedCells[0], visitedCells[1]);
		if (label != null)
		{
			String[] parts = GameUtil.splitString(label, "@");
			MenuController2.getInstance().showPopupLines(0, 0, parts);
			MenuController2.getInstance().setPopupMode(1210);
		}
		else
		{
			MenuController2.getInstance().setPopupMode(0);
			Messenger.getInstance();
			// The popup is hidden, and a request for the selected cell's coordinates is sent.
			Messenger.sendPacket(1608, new ShortValue((short)2), new IntItem(210001), new IntItem(2), new IntItem(visitedCells[0]), new IntItem(visitedCells[1]));
		}
	}

	public final void scrollBy(int targetX, int targetY)
	{
		int[] current = getViewOffset();
		if (Math.abs(targetX - current[0]) > 40 || Math.abs(targetY - current[1]) > 40)
		{
			// Moves only when the target differs from the view offset by more than 40 pixels on an
			// axis, then by a twentieth of the difference: 200 against 100 adds 5.
			pixelX += (targetX - current[0]) / 20;
			pixelY += (targetY - current[1]) / 20;
		}
	}

	private String findLabel(int tx, int ty)
	{
		for (int i = 0; i < labels.size(); i++)
		{
			String[] parts;
			String entry = (String)this.labels.elementAt(i);
			parts = GameUtil.splitString(entry, "_");
			try
			{
				// Entries have the form column_row_text. Entries that fail to parse, or that have
				// fewer than three parts, are printed and skipped.
				if (Integer.parseInt(parts[0]) != tx || Integer.parseInt(parts[1]) != ty)
					continue;
				return parts[2];
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
			}
		}
		return null;
	}

	public final void addLabel(String text)
	{
		if (labels == null)
		{
			return;
		}
		labels.addElement(text);
		// Refreshing at once lets a label just added for the selected cell show without another
		// move.
		refreshLabel();
	}

	private void moveToCell(Screen screen, int[] cell)
	{
		moveToTile(screen, cell[0], cell[1]);
	}

	public final void moveToTile(Screen screen, int tx, int ty)
	{
		if (visitedCells == null)
		{
			visitedCells = new int[2];
		}
		else if (screen != null && visitedCells[0] == tx && visitedCells[1] == ty)
		{
			// Choosing the already selected cell with a screen opens the move menu instead of
			// moving.
			getInstance().showMoveMenu(screen);
			return;
		}
		this.visitedCells[0] = tx;
		this.visitedCells[1] = ty;
		refreshLabel();
		pixelX = this.visitedCells[0] * 20;
		pixelY = this.visitedCells[1] * 20;
	}

	public final void showMoveMenu(final Screen screen)
	{
		int[] offset = getViewOffset();
		scrollX = offset[0];
		scrollY = offset[1];
		NetMessageHandler.getInstance();
		NetMessageHandler.showOptionMenu(pixelX - offset[0] + 10, pixelY - offset[1] + 10, 1, 50, 0, new String[]
		{
			"传送", "寻路"
		}, screen);
	}

	public final void requestTeleport()
	{
		NetMessageHandler.getInstance();
		int sel = NetMessageHandler.getSelectedIndex(10);
		// The two menu indices are swapped before sending: index 0 sends 1 and index 1 sends 0;
		// any other value is sent unchanged.
		if (sel == 0)
		{
			sel = 1;
		}
		else if (sel == 1)
		{
			sel = 0;
		}
		Messenger.getInstance();
		Messenger.sendPacket(1608, new ShortValue((short)2), new IntItem(210001), new IntItem(sel), new IntItem(visitedCells[0]), new IntItem(visitedCells[1]));
	}

	private boolean isNotReady()
	{
		if (walkableCells == null
			|| walkableCells.size() == 0
			|| baseTiles == null
			|| overlayTiles == null
			|| tileImage == null
			|| labels == null
			|| visitedCells == null)
		{
			return true;
		}
		return false;
	}
}
