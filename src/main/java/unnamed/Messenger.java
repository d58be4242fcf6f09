/*
 * Serializes outgoing game packets and exposes incoming decoded values. Every sendPacket overload
 * writes a 16-bit code followed by typed Variant fields through a DataWriter, then hands the bytes
 * to Network.connection.dispatchSecondary. sendEnterRequest alone builds its packet field by field
 * and uses NetMessageHandler's primary channel instead. Received values sit in two Vectors on the
 * singleton and are read back by index through typed getters, which return 0 or null past the end.
 */
package unnamed;

import java.util.Vector;

public final class Messenger {
	/**
	 * Holds values of mixed kinds (ByteValue, ShortValue, IntItem, BalanceMessage, byte[]); each
	 * getter casts, so reading an index with the wrong getter throws ClassCastException.
	 */
	public Vector receivedItems = new Vector();

	public Vector pendingItems = new Vector();

	private static Messenger instance;

	/**
	 * Creates the instance on the first call; later calls return that same one.
	 */
	public static Messenger getInstance() {
		if (instance == null) {
			instance = new Messenger();
		}
		return instance;
	}

	public final byte getByte(int i) {
		// Only the upper bound is checked, so a negative index reaches elementAt and throws.
		if (receivedItems != null && i < receivedItems.size()) {
			return ((ByteValue) receivedItems.elementAt(i)).value;
		}
		return 0;
	}

	public final short getShort(int i) {
		if (receivedItems != null && i < receivedItems.size()) {
			return ((ShortValue) receivedItems.elementAt(i)).value;
		}
		return 0;
	}

	public final int getInt(int i) {
		if (receivedItems != null && i < receivedItems.size()) {
			return ((IntItem) receivedItems.elementAt(i)).value;
		}
		return 0;
	}

	public final void removeFirst(int i) {
		// Drops the head of receivedItems, so every later index shifts down by one; on an empty
		// Vector this throws.
		receivedItems.removeElementAt(0);
	}

	public final String getString(int i) {
		if (receivedItems != null && i < receivedItems.size()) {
			return ((BalanceMessage) receivedItems.elementAt(i)).getText();
		}
		return null;
	}

	public final byte[] getBytes(int i) {
		if (receivedItems != null && i < receivedItems.size()) {
			return (byte[]) receivedItems.elementAt(i);
		}
		return null;
	}

	public final byte getPendingByte(int i) {
		if (pendingItems != null && i < pendingItems.size()) {
			// The cast narrows the Variant value: 300 read as a byte gives 44.
			return (byte) ((Variant) pendingItems.elementAt(i)).getValue();
		}
		return 0;
	}

	public final short getPendingShort(int i) {
		if (pendingItems != null && i < pendingItems.size()) {
			return (short) ((Variant) pendingItems.elementAt(i)).getValue();
		}
		return 0;
	}

	public final int getPendingInt(int i) {
		if (pendingItems != null && i < pendingItems.size()) {
			return ((Variant) pendingItems.elementAt(i)).getValue();
		}
		return 0;
	}

	public final String getPendingString(int i) {
		if (pendingItems != null && i < pendingItems.size()) {
			return ((Variant) pendingItems.elementAt(i)).toString();
		}
		return null;
	}

	public static void sendPacket(final Variant[] items) {
		final DataWriter dataWriter = new DataWriter();
		// The first element supplies the packet code and is not written as a field; an empty array
		// throws.
		dataWriter.writeShort(items[0].getValue());
		for (int i = 1; i < items.length; i++) {
			dataWriter.writeItem(items[i]);
		}
		final byte[] packet = dataWriter.bytes.toByteArray();
		Network.connection.dispatchSecondary(packet);
	}

	public static void sendPacket(final int code, final Variant[] items) {
		final DataWriter dw = new DataWriter();
		dw.writeShort(code);
		if (items != null) {
			// The length is cast to a byte, so above 127 it wraps: 128 fields become -128 and none
			// is written.
			final byte count = (byte) items.length;
			for (int i = 0; i < count; i++) {
				dw.writeItem(items[i]);
			}
		}
		final byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
	}

	public static Variant[] createFields(final int length) {
		// Each slot gets its own Variant, so callers can set values without null checks.
		final Variant[] array = new Variant[length];
		for (int i = 0; i < length; i++) {
			array[i] = new Variant();
		}
		return array;
	}

	public static void sendPing(final int code) {
		final DataWriter dataWriter = new DataWriter();
		// Sends only the fixed code 0x5F9, with no fields.
		dataWriter.writeShort((short) 0x5F9);
		final byte[] packet = dataWriter.bytes.toByteArray();
		Network.connection.dispatchSecondary(packet);
	}

	public static void sendPacket(final int code, final Variant field0) {
		final DataWriter dw = new DataWriter();
		dw.writeShort(code);
		dw.writeItem(field0);
		final byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
	}

	public static void sendPacket(int code, Variant field0, Variant field1) {
		DataWriter dw = new DataWriter();
		dw.writeShort(code);
		dw.writeItem(field0);
		dw.writeItem(field1);
		byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
		// Only the two- and three-field overloads call setNetworkFlags after sending code 0x648;
		// the other overloads send that code without this call.
		if (code == 0x648) {
			GameView.setNetworkFlags(true, false);
		}
	}

	public static void sendPacket(int code, Variant field0, Variant field1, Variant field2) {
		DataWriter dw = new DataWriter();
		dw.writeShort(code);
		dw.writeItem(field0);
		dw.writeItem(field1);
		dw.writeItem(field2);
		byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
		if (code == 0x648) {
			GameView.setNetworkFlags(true, false);
		}
	}

	public static void sendPacket(int code, Variant field0, Variant field1, Variant field2, Variant field3) {
		DataWriter dw = new DataWriter();
		dw.writeShort(code);
		dw.writeItem(field0);
		dw.writeItem(field1);
		dw.writeItem(field2);
		dw.writeItem(field3);
		byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
	}

	public static void sendPacket(int code, Variant field0, Variant field1, Variant field2, Variant field3, Variant field4) {
		DataWriter dw = new DataWriter();
		dw.writeShort(code);
		dw.writeItem(field0);
		dw.writeItem(field1);
		dw.writeItem(field2);
		dw.writeItem(field3);
		dw.writeItem(field4);
		byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
	}

	public static void sendPacket(int code, Variant field0, Variant field1, Variant field2, Variant field3, Variant field4, Variant field5) {
		DataWriter dw = new DataWriter();
		dw.writeShort(code);
		dw.writeItem(field0);
		dw.writeItem(field1);
		dw.writeItem(field2);
		dw.writeItem(field3);
		dw.writeItem(field4);
		dw.writeItem(field5);
		byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
	}

	public static void sendPacket(int code, Variant field0, Variant field1, Variant field2, Variant field3, Variant field4, Variant field5, Variant field6) {
		DataWriter dw = new DataWriter();
		dw.writeShort(code);
		dw.writeItem(field0);
		dw.writeItem(field1);
		dw.writeItem(field2);
		dw.writeItem(field3);
		dw.writeItem(field4);
		dw.writeItem(field5);
		dw.writeItem(field6);
		byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
	}

	public static void sendPacket(int code, Variant field0, Variant field1, Variant field2, Variant field3, Variant field4, Variant field5, Variant field6, Variant field7) {
		DataWriter dw = new DataWriter();
		dw.writeShort(code);
		dw.writeItem(field0);
		dw.writeItem(field1);
		dw.writeItem(field2);
		dw.writeItem(field3);
		dw.writeItem(field4);
		dw.writeItem(field5);
		dw.writeItem(field6);
		dw.writeItem(field7);
		byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
	}

	public static void sendPacket(int code, Variant field0, Variant field1, Variant field2, Variant field3, Variant field4, Variant field5, Variant field6, Variant field7, Variant field8) {
		DataWriter dw = new DataWriter();
		dw.writeShort(code);
		dw.writeItem(field0);
		dw.writeItem(field1);
		dw.writeItem(field2);
		dw.writeItem(field3);
		dw.writeItem(field4);
		dw.writeItem(field5);
		dw.writeItem(field6);
		dw.writeItem(field7);
		dw.writeItem(field8);
		byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
	}

	/**
	 * packetType is written as the first field, before the array; fields must not be null.
	 */
	public static void sendPacket(int packetId, Variant packetType, Variant[] fields) {
		DataWriter dw = new DataWriter();
		dw.writeShort(packetId);
		dw.writeItem(packetType);
		for (int i = 0; i < fields.length; i++) {
			dw.writeItem(fields[i]);
		}
		byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
	}

	public static void sendPacket(int packetId, Variant packetType, Variant param2, Variant[] fields) {
		DataWriter dw = new DataWriter();
		dw.writeShort(packetId);
		dw.writeItem(packetType);
		dw.writeItem(param2);
		for (int i = 0; i < fields.length; i++) {
			dw.writeItem(fields[i]);
		}
		byte[] data = dw.bytes.toByteArray();
		Network.connection.dispatchSecondary(data);
	}

	public final boolean sendEnterRequest() {
		// Returns false without sending anything while the engine is busy.
		if (GameEngine.getInstance().isBusy()) {
			return false;
		}
		int netSetting = GameUtil.loadNetSetting();
		GameEngine.getInstance().setStatus(false, null);
		DataWriter dataWriter = new DataWriter();
		// Code by selectedTab: 1 gives 0x438, 2 gives 0x439, and any other value 0x42C.
		int i = 0x42C;
		if (Config.selectedTab == 1) {
			i = 0x438;
		} else if (Config.selectedTab == 2) {
			i = 0x439;
		}
		dataWriter.writeShort(i);
		// Field order: code, the int 311, the client id string, the net setting byte, then the two
		// ids from GameEngine.
		dataWriter.writeIntValue(311);
		dataWriter.writeString(NetMessageHandler.getInstance().loadClientId());
		dataWriter.writeByteValue(netSetting);
		dataWriter.writeIntValue(GameEngine.getInstance().readFengBaoId());
		dataWriter.writeIntValue(GameEngine.getInstance().loadFengBaoId());
		final byte[] packet = dataWriter.bytes.toByteArray();
		// The packet is handed to dispatchPrimary before primaryChannel is started.
		NetMessageHandler.getInstance().dispatchPrimary(packet);

		NetMessageHandler.getInstance().primaryChannel.start();
		return true;
	}

	public static void sendDuelRequest(MapObject attacker, MapObject target, int action, int skillType) {
		int attackerId = attacker.getId();
		int targetId = target.getId();
		// Target coordinates are truncated to 16 bits.
		short tx = (short) target.x;
		short ty = (short) target.y;

		Variant[] pkt;
		// Action 2 adds an eighth field carrying skillType; every other action sends seven.
		if (action == 2) {
			pkt = new Variant[8];
		} else {
			pkt = new Variant[7];
		}
		// Element 0 holds code 1022, which sendPacket(Variant[]) writes as the header rather than
		// as a field.
		pkt[0] = new ShortValue((short) 1022);
		pkt[1] = new ShortValue((short) action);
		pkt[2] = new IntItem(0);
		pkt[3] = new IntItem(attackerId);
		pkt[4] = new IntItem(targetId);
		pkt[5] = new ShortValue(tx);
		pkt[6] = new ShortValue(ty);
		if (action == 2) {
			pkt[7] = new IntItem(skillType);
		}
		Messenger.getInstance();
		sendPacket(pkt);
		// After sending, the player's sendState is reset to 0.
		GameWorld.player.sendState = 0;
	}

	public final void sendAction(MapObject target, int actionType, int field2, int field3) {
		// Code 0x3F2 with the fields 0, the target id, actionType, field2, field3, 0 and a fixed
		// 0x8e.
		sendPacket(0x3F2, new IntItem(0), new IntItem(target.getId()), new ShortValue((short) actionType),
			new ShortValue((short) field2), new ShortValue((short) field3), new IntItem(0), new ShortValue((short) 0x8e));
	}
}
