// Stand-in for the JPush SDK's packet parser (cn.jpush.protocol.packets.commands.CommandParser). The
// packets come from the native libjpush over the push server's connection, neither of which can be
// had, and their wire format isn't known: nothing arrives, and what might is not parsed.
package cn.jpush.protocol.packets.commands;

public final class CommandParser {
	/** Returns null: the packet is not understood (the caller logs it and reads on). */
	public static Command parse(byte[] data) {
		return null;
	}
}
