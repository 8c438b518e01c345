/*
 * Builds client-to-server request messages and sends them over the connection that NetworkHandler
 * and NetworkHelper manage. Each public method calls beginMessage with a one-byte opcode, writes
 * its fields in a fixed order to NetworkHelper.getOutput(), then calls sendMessage, and the server
 * must read the fields in that same order. Many opcodes (22, 44, -91, -105, 15, 55, 69) carry a
 * leading selector byte, and the rest of the body depends on that selector. All callers share one
 * instance from getInstance. A few methods also update UI or session state after sending, such as
 * the login dialog, the chat log and the typed-input history.
 */
package unnamed;

public final class PacketSender extends NetworkHandler {
    /**
     * Set on the first getInstance call and returned by every later call.
     */
    private static PacketSender instance;
    /**
     * Written as the boolean field of sendStatusFlags, so callers must set it before that call for
     * the server to see the new value.
     */
    public static boolean flagEnabled;

    static {
        flagEnabled = false;
    }

    /**
     * Creates the sender lazily on the first call, so every caller after that gets the same object
     * and its inherited NetworkHandler state.
     */
    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    /**
     * The body is a constant 0 selector byte followed by i as a four-byte int.
     */
    public final void sendExamine(byte b, int i) {
        beginMessage((byte) -113);
        // Any exception from the writes is caught and dropped, and sendMessage still runs, so the
        // server gets whatever was written before the failure; most methods here follow this
        // pattern.
        try {
            NetworkHelper.getOutput().writeByte(0);
            NetworkHelper.getOutput().writeInt(i);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Same one-short body as sendShortIndex, sendShortCode, sendShortCodeFive and the other
     * single-short senders; only the opcode, here -44, tells the server which request this is.
     */
    public final void sendShortValue(short s) {
        beginMessage((byte) -44);
        try {
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendShortIndex(short s) {
        beginMessage((byte) 7);
        try {
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Opcode 12 with no body; the opcode alone is the request.
     */
    public final void sendEmpty() {
        beginMessage((byte) 12);
        sendMessage();
    }

    /**
     * The layout is byte b, then a count byte, then one short id per PacketItem. writeByte keeps
     * only the low 8 bits of size(), so the count equals the number of ids written only for lists
     * of at most 255 entries.
     */
    public final void sendTargetList(ObjectList objectList, byte b) {
        beginMessage((byte) 9);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(objectList.size());
            // Each element must be a PacketItem; any other element throws inside the try, and the
            // ids written before it are still sent.
            for (int i = 0; i < objectList.size(); i++) {
                NetworkHelper.getOutput().writeShort(((PacketItem) objectList.elementAt(i)).id);
            }
            // Runs only when every write above succeeded, because an exception skips straight to
            // the catch.
            ChannelHelper.refresh();
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The layout is short s, a count byte, then each string in array order. A null array throws at
     * str.length, so only the short is sent.
     */
    public final void sendShortWithStrings(short s, String str[]) {
        beginMessage((byte) -53);
        try {
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeByte(str.length);
            for (int j = 0; j < str.length; j++) {
                NetworkHelper.getOutput().writeUTF(str[j]);
            }
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The body is byte b then short s under opcode -52; sendByteShortCode73 uses the same layout
     * under opcode 73.
     */
    public final void sendByteShort(byte b, short s) {
        beginMessage((byte) -52);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendShortCode(short s) {
        beginMessage((byte) -51);
        try {
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Byte b then a UTF string under opcode 14; sendFriendCommand and sendByteStringCode68 use
     * this layout under their own opcodes.
     */
    public final void sendByteString(byte b, String str) {
        beginMessage((byte) 14);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeUTF(str);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The body matches sendExamine (selector 0 then the int), but under opcode 13.
     */
    public final void sendIntWithDialog(byte b, int i) {
        beginMessage((byte) 13);
        try {
            NetworkHelper.getOutput().writeByte(0);
            NetworkHelper.getOutput().writeInt(i);
        } catch (Exception ex) {
        }
        sendMessage();
        // Shown after sending, with a null HudLabel, so the dialog carries the request-sent text
        // and no action label.
        GameMain.showDialogWithButton(Strings.requestSentText, (HudLabel) null);
    }

    public final void sendByteOnly(byte b) {
        beginMessage((byte) 23);
        try {
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {

        }
        sendMessage();
    }

    /**
     * Opcode -111 with selector 0 and nothing after it; requestDetails uses the same opcode with
     * selector 2.
     */
    public final void sendZeroByte(byte b) {
        beginMessage((byte) -111);
        try {
            NetworkHelper.getOutput().writeByte(0);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Under opcode -111, selector 2 is followed by one extra byte, b1.
     */
    public final void requestDetails(byte b, byte b1) {
        beginMessage((byte) -111);
        try {
            NetworkHelper.getOutput().writeByte(2);
            NetworkHelper.getOutput().writeByte(b1);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Reports client display state: Canvas.scale as a byte, a constant 0, flagEnabled as a
     * boolean, and 1 or 0 for a low device.
     */
    public final void sendStatusFlags() {
        beginMessage((byte) -110);
        try {
            NetworkHelper.getOutput().writeByte(Canvas.scale);
            NetworkHelper.getOutput().writeByte(0);
            NetworkHelper.getOutput().writeBoolean(flagEnabled);
            NetworkHelper.getOutput().writeByte(GameMain.isLowDevice ? 1 : 0);
        } catch (Exception ex) {
        }
        sendMessage();
        // Called after sendMessage, as in sendLoginDetails, so the request is already queued when
        // awaitReply runs.
        awaitReply();
    }

    /**
     * Sends six UTF strings in argument order, then scale, a constant 0, int n, byte b, the qwerty
     * flag, resIndex, platformId, the low-device flag, versionCode as a short and timeString. The
     * dialog that follows depends on n.
     */
    public final void sendLoginDetails(final String s, final String s2, final String s3, final String s4, final String s5, final String s6, final int n, final byte b) {
        beginMessage((byte) 1);
        try {
            NetworkHelper.getOutput().writeUTF(s);
            NetworkHelper.getOutput().writeUTF(s2);
            NetworkHelper.getOutput().writeUTF(s3);
            NetworkHelper.getOutput().writeUTF(s4);
            NetworkHelper.getOutput().writeUTF(s5);
            NetworkHelper.getOutput().writeUTF(s6);
            NetworkHelper.getOutput().writeByte(Canvas.scale);
            NetworkHelper.getOutput().writeByte(0);
            NetworkHelper.getOutput().writeInt(n);
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte((byte) (Settings2.qwerty ? 1 : 0));
            NetworkHelper.getOutput().writeByte(GameMain.resIndex);
            NetworkHelper.getOutput().writeByte(Config.platformId);
            NetworkHelper.getOutput().writeByte(GameMain.isLowDevice ? 1 : 0);
            NetworkHelper.getOutput().writeShort(GameMain.versionCode);
            NetworkHelper.getOutput().writeUTF(GameMain.timeString);
            // The reconnect state is cleared only after every field is written; if a write throws,
            // these three assignments are skipped and the old reconnect state stays.
            SessionState.reconnecting = false;
            SessionState.reconnectTime = 0L;
            SessionState.reconnectRequested = false;
        } catch (Exception ex) {
        }
        sendMessage();
        // n equal to -1 marks a registration. For example, n = -1 shows registeringText and stores
        // the current clock in timerBase. Any other n shows loggingInText and leaves timerBase
        // alone. Both dialogs offer a cancel label built with 7.
        if (n == -1) {
            GameMain.showDialogWithButton(Strings.registeringText, new HudLabel(Strings.cancelText, 7));
            GameMain.timerBase = Clock.now();
        } else {
            GameMain.showDialogWithButton(Strings.loggingInText, new HudLabel(Strings.cancelText, 7));
        }
        awaitReply();
    }

    /**
     * Both coordinates go out through writeShort, which keeps only the low 16 bits; for example,
     * 70000 goes out as 4464, because 70000 minus 65536 is 4464.
     */
    public final void sendPosition(int i, int i2) {
        beginMessage((byte) 4);
        try {
            NetworkHelper.getOutput().writeShort(i);
            NetworkHelper.getOutput().writeShort(i2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendShortCodeFive(short s) {
        beginMessage((byte) 5);
        try {
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The body is byte b, short s, short s2 under opcode 24.
     */
    public final void sendByteTwoShorts(byte b, short s, short s2) {
        beginMessage((byte) 24);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeShort(s2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * i is narrowed to a short and s2 to a byte by the writes, so values outside those ranges are
     * sent truncated.
     */
    public final void sendSelection(int i, short s, short s2) {
        beginMessage((byte) -115);
        try {
            NetworkHelper.getOutput().writeShort(i);
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeByte(s2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The bytes go out as b2 then b, the reverse of the parameter order, and the server reads them
     * in that order.
     */
    public final void sendSkill(short s, byte b, byte b2) {
        beginMessage((byte) 52);
        try {
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeByte(b2);
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The body is short, byte, byte in parameter order under opcode -30; sendShortByteByteC has
     * the same layout under opcode -32.
     */
    public final void sendShortTwoBytesAlt(short s, byte b, byte b2) {
        beginMessage((byte) -30);
        try {
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(b2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Two bytes in parameter order under opcode 21; sendByteByteC sends the same shape under
     * opcode 11.
     */
    public final void sendByteByteAlt(byte b, byte b2) {
        beginMessage((byte) 21);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(b2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendByteByteC(byte b, byte b2) {
        beginMessage((byte) 11);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(b2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void useItem(short s) {
        beginMessage((byte) 32);
        try {
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The body is byte b, short s, byte b2, byte b3 under opcode 18.
     */
    public final void sendByteShortTwoBytes(byte b, short s, byte b2, byte b3) {
        beginMessage((byte) 18);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeByte(b2);
            NetworkHelper.getOutput().writeByte(b3);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The body is short s then byte b under opcode 20.
     */
    public final void sendPickup(short s, byte b) {
        beginMessage((byte) 20);
        try {
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Opcode 22 with two bytes and a short; sendZeroAndByte shares this opcode.
     */
    public final void sendByteByteShort(byte b, byte b2, short s) {
        beginMessage((byte) 22);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(b2);
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Under opcode 22 this puts the value 100 where sendByteByteShort puts its first byte, then b,
     * and sends no trailing short.
     */
    public final void sendZeroAndByte(byte b) {
        beginMessage((byte) 22);
        try {
            NetworkHelper.getOutput().writeByte(100);
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void requestItem(short s) {
        beginMessage((byte) 28);
        try {
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * One byte b under opcode 31.
     */
    public final void selectSkillBar(byte b) {
        beginMessage((byte) 31);
        try {
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The text goes to the server before the check below, so the check changes only what is shown
     * locally.
     */
    public final void sendStringAndNotify(String text) {
        beginMessage((byte) 27);
        try {
            NetworkHelper.getOutput().writeUTF(text);
        } catch (Exception ex) {
        }
        sendMessage();
        // When the text is flagged, the player's chatText is replaced with a fixed notice and the
        // method returns, so the message is not added to the chat log.
        if (Constants.isOffensive(text)) {
            GameScene.player.chatText = "Bạn vui lòng không sử dụng vi phạm thuần phong mỹ tục";
            return;
        }
        // Logs the sent line under the chat tab with "name: " as the sender prefix, so the player
        // sees their own message without waiting for an echo.
        GameMain.helpScreen.addEntry(Strings.chatTabTitle, new StringBuffer(String.valueOf(GameScene.player.name)).append(": ").toString(), text, (byte) 1, false);
    }

    public final void sendTwoStrings(final String s, final String s2) {
        // This check runs before beginMessage, so a null argument starts no message at all rather
        // than sending an empty one.
        if (s == null || s2 == null) {
            return;
        }
        beginMessage((byte) 34);
        try {
            NetworkHelper.getOutput().writeUTF(s);
            NetworkHelper.getOutput().writeUTF(s2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The body is a selector byte and a UTF string under opcode 35.
     */
    public final void sendFriendCommand(byte b, String str) {
        beginMessage((byte) 35);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeUTF(str);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendByteStringConditional(byte b, String str) {
        beginMessage((byte) 48);
        try {
            NetworkHelper.getOutput().writeByte(b);
            // Selectors 0, 4 and 5 send only the byte. Any other selector, for example 3, is
            // followed by the string.
            if (b != 0 && b != 5 && b != 4) {
                NetworkHelper.getOutput().writeUTF(str);
            }
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Selector b sets the body. For 0 or 1 it is the string s. For 2 or 3 it is byte b2 then short
     * s2. For 7 it is int n. For 9 it is s again. Any other selector sends only the byte. For
     * example, b = 2 writes 2, b2 and s2, and s and n are not sent.
     */
    public final void sendTypedPayload(byte b, String s, byte b2, short s2, int n) {
        beginMessage((byte) 36);
        try {
            NetworkHelper.getOutput().writeByte(b);
            switch (b) {
                case 0:
                case 1: {
                    NetworkHelper.getOutput().writeUTF(s);
                    break;
                }
                case 2:
                case 3: {
                    NetworkHelper.getOutput().writeByte(b2);
                    NetworkHelper.getOutput().writeShort(s2);
                    break;
                }
                case 7: {
                    NetworkHelper.getOutput().writeInt(n);
                    break;
                }
                case 9: {
                    NetworkHelper.getOutput().writeUTF(s);
                    break;
                }
            }
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Two leading bytes, then a count byte and one short id per PacketItem, under the same rules
     * as sendTargetList; the count is correct only up to 255 entries.
     */
    public final void sendByteByteItems(byte b, byte b2, ObjectList objectList) {
        beginMessage((byte) 40);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(b2);
            NetworkHelper.getOutput().writeByte(objectList.size());
            for (int i = 0; i < objectList.size(); i++) {
                NetworkHelper.getOutput().writeShort(((PacketItem) objectList.elementAt(i)).id);
            }
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The same list layout as sendTargetList under opcode 6, without the ChannelHelper refresh.
     */
    public final void sendItemListByte(ObjectList objectList, byte b) {
        beginMessage((byte) 6);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(objectList.size());
            for (int i = 0; i < objectList.size(); i++) {
                NetworkHelper.getOutput().writeShort(((PacketItem) objectList.elementAt(i)).id);
            }
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void requestTier(byte b) {
        beginMessage((byte) 42);
        try {
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The body is a UTF string then a byte under opcode 49.
     */
    public final void sendInvite(String s, byte b) {
        beginMessage((byte) 49);
        try {
            NetworkHelper.getOutput().writeUTF(s);
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendChoice(byte b) {
        beginMessage((byte) 51);
        try {
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The length is sent as a short and then each byte is sent one at a time. A null array sends
     * length 0 and no data, so the server always finds a count field.
     */
    public final void sendByteArray(byte b, byte b2, byte[] array) {
        beginMessage((byte) 55);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(b2);
            int j = 0;
            if (array != null) {
                j = array.length;
            }
            NetworkHelper.getOutput().writeShort(j);
            for (int i = 0; i < j; i++) {
                NetworkHelper.getOutput().writeByte(array[i]);
            }
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Opcode 55 with selector 2 and GameHud.pendingItemId as a short; unlike sendByteArray, no
     * second byte or length follows the selector.
     */
    public final void sendSettings() {
        beginMessage((byte) 55);
        try {
            NetworkHelper.getOutput().writeByte(2);
            NetworkHelper.getOutput().writeShort(GameHud.pendingItemId);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Selector 3 of opcode 55, carrying skillSlotA.
     */
    public final void sendQuickSlots() {
        beginMessage((byte) 55);
        try {
            NetworkHelper.getOutput().writeByte(3);
            NetworkHelper.getOutput().writeShort(GameHud.skillSlotA);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Selector 4 of opcode 55, carrying skillSlotB.
     */
    public final void sendQuickSlotsSecondary() {
        beginMessage((byte) 55);
        try {
            NetworkHelper.getOutput().writeByte(4);
            NetworkHelper.getOutput().writeShort(GameHud.skillSlotB);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendRequest(byte b) {
        beginMessage((byte) 56);
        try {
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * One byte b under opcode 62.
     */
    public final void setMode(byte b) {
        beginMessage((byte) 62);
        try {
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The key sent to the server always comes from keyChars, even when the local history below
     * records the altKeyChars entry. byte1 must be a valid index into keyChars, and also into
     * altKeyChars when that branch runs.
     */
    public final void updateChatCommand(byte byte1) {
        beginMessage((byte) -28);
        try {
            NetworkHelper.getOutput().writeByte(GameHud.keyChars[byte1]);
        } catch (Exception ex) {
        }
        sendMessage();
        final int count = Entity.inputHistory.size();
        // Keeps the history at five entries: when it is full, the oldest is dropped before the new
        // one is added.
        if (count == 5) {
            Entity.inputHistory.removeElementAt(0);
        }
        // The primary key table is used in the default input mode or on a non-qwerty layout; the
        // alternate table is used only for qwerty input outside the default mode.
        if (GameMain.defaultInputMode || !Settings2.qwerty) {
            Entity.inputHistory.addElement(new StringBuffer().append(GameHud.keyChars[byte1]).toString());
        } else {
            Entity.inputHistory.addElement(new StringBuffer().append(GameHud.altKeyChars[byte1]).toString());
        }
        // Rebuilds the visible input from the whole history. For example, entries a, b, c, d, e
        // plus a new f become the history b, c, d, e, f and inputText "bcdef".
        Entity.inputText = "";
        for (int n = Entity.inputHistory.size(), i = 0; i < n; ++i) {
            final String dg = Entity.inputText;
            Entity.inputText = new StringBuffer(String.valueOf(dg)).append(Entity.inputHistory.elementAt(i)).toString();
        }
    }

    /**
     * The body is byte, short, byte, short in parameter order under opcode 65.
     */
    public final void sendItemAction(byte b, short s, byte b2, short s2) {
        beginMessage((byte) 65);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeByte(b2);
            NetworkHelper.getOutput().writeShort(s2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The layout matches sendItemAction but uses opcode 44 and always ends with the short 1.
     * sendInvite(byte, short) shares opcode 44 with a shorter body.
     */
    public final void sendStoreAction(byte b, short s, byte b2, short s2) {
        beginMessage((byte) 44);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeByte(b2);
            NetworkHelper.getOutput().writeShort(1);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendShortByteByteC(short s, byte b, byte b2) {
        beginMessage((byte) -32);
        try {
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(b2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The caller supplies the opcode and no body is written, which suits requests that the opcode
     * alone fully describes.
     */
    public final void sendRawOpcode(byte b) {
        beginMessage(b);
        sendMessage();
    }

    /**
     * The body is byte, short, byte under opcode 67.
     */
    public final void sendEquip(byte b, short s, byte b2) {
        beginMessage((byte) 67);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeByte(b2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendShortCode98(short s) {
        beginMessage((byte) -98);
        try {
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The selector byte is written inside each case. Selector 0 adds four shorts, 1 adds one and 2
     * adds two. Any other value writes nothing, so the message goes out with an empty body. Each
     * int is narrowed to 16 bits.
     */
    public final void sendSwitchIntsOne(final byte b, final int n, final int n2, final int n3, final int n4) {
        beginMessage((byte) -100);
        try {
            switch (b) {
                case 0: {
                    NetworkHelper.getOutput().writeByte(b);
                    NetworkHelper.getOutput().writeShort(n);
                    NetworkHelper.getOutput().writeShort(n2);
                    NetworkHelper.getOutput().writeShort(n3);
                    NetworkHelper.getOutput().writeShort(n4);
                    break;
                }
                case 1: {
                    NetworkHelper.getOutput().writeByte(b);
                    NetworkHelper.getOutput().writeShort(n);
                    break;
                }
                case 2: {
                    NetworkHelper.getOutput().writeByte(b);
                    NetworkHelper.getOutput().writeShort(n);
                    NetworkHelper.getOutput().writeShort(n2);
                    break;
                }
            }
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendByteShortCode73(byte b, short s) {
        beginMessage((byte) 73);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The body is the single byte -1 under opcode -97.
     */
    public final void sendMinusOne(byte b) {
        beginMessage((byte) -97);
        try {
            NetworkHelper.getOutput().writeByte(-1);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendByteStringCode68(byte b, String str) {
        beginMessage((byte) 68);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeUTF(str);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The fields are not in parameter order: n2 goes first as a byte, then n as a short, then the
     * string.
     */
    public final void sendIntStringInt(final int n, final String s, final int n2) {
        beginMessage((byte) -116);
        try {
            NetworkHelper.getOutput().writeByte(n2);
            NetworkHelper.getOutput().writeShort(n);
            NetworkHelper.getOutput().writeUTF(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Opcode 69 is shared by the methods from here to sendEquip(byte, String), except
     * sendCraftRequest, sendText and sendTransfer; the first byte is a selector the server uses to
     * read the rest.
     */
    public final void sendById(byte b, int i) {
        beginMessage((byte) 69);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeInt(i);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Fixes the opcode 69 selector at 14, followed by the string.
     */
    public final void sendByName(byte b, String str) {
        beginMessage((byte) 69);
        try {
            NetworkHelper.getOutput().writeByte(14);
            NetworkHelper.getOutput().writeUTF(str);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Opcode 69 with selector 8 and no further fields.
     */
    public final void sendCode8(byte b) {
        beginMessage((byte) 69);
        try {
            NetworkHelper.getOutput().writeByte(8);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Opcode 69 with selector 21 and no further fields.
     */
    public final void sendCode21(byte b) {
        beginMessage((byte) 69);
        try {
            NetworkHelper.getOutput().writeByte(21);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Selector b then a UTF string, the same layout sendEquip(byte, String) sends.
     */
    public final void sendRequest(byte b, String s) {
        beginMessage((byte) 69);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeUTF(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The same selector-plus-int layout as sendById.
     */
    public final void sendByteIntCode69B(byte b, int n) {
        beginMessage((byte) 69);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeInt(n);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Opcode 69 with selector 4, then b2 and the string s.
     */
    public final void sendGrade(byte b, byte b2, String s) {
        beginMessage((byte) 69);
        try {
            NetworkHelper.getOutput().writeByte(4);
            NetworkHelper.getOutput().writeByte(b2);
            NetworkHelper.getOutput().writeUTF(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The body is byte b, int n, short n2, then n3 narrowed to one byte.
     */
    public final void sendCraftRequest(final byte b, final int n, final short n2, final int n3) {
        beginMessage((byte) 77);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeInt(n);
            NetworkHelper.getOutput().writeShort(n2);
            NetworkHelper.getOutput().writeByte(n3);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Opcode 69 with selector 18, then the string.
     */
    public final void sendUpgrade(byte b, String str) {
        beginMessage((byte) 69);
        try {
            NetworkHelper.getOutput().writeByte(18);
            NetworkHelper.getOutput().writeUTF(str);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendEquip(byte b, String s) {
        beginMessage((byte) 69);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeUTF(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * One UTF string under opcode 71.
     */
    public final void sendText(String s) {
        beginMessage((byte) 71);
        try {
            NetworkHelper.getOutput().writeUTF(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The body is two shorts then two bytes in parameter order under opcode 45.
     */
    public final void sendTransfer(short s, short s2, byte b, byte b2) {
        beginMessage((byte) 45);
        try {
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeShort(s2);
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(b2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendInvite(byte b, short s) {
        beginMessage((byte) 44);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The count is the list size cast to a byte, and the loop runs up to that value. A list of 200
     * strings gives (byte) 200 = -56, so -56 is sent and no strings follow. Elements must be
     * Strings.
     */
    public final void sendTwoShortsItems(short s, short s2, ObjectList objectList) {
        beginMessage((byte) -31);
        try {
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeShort(s2);
            byte b = (byte) objectList.size();
            NetworkHelper.getOutput().writeByte(b);
            for (int i = 0; i < b; ++i) {
                NetworkHelper.getOutput().writeUTF((String) objectList.elementAt(i));
            }
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * One byte b under opcode 37.
     */
    public final void sendRevive(byte b) {
        beginMessage((byte) 37);
        try {
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The second byte follows only for selectors 1 and 2; any other selector goes out alone under
     * opcode -91.
     */
    public final void sendByteByteCode91(byte b, byte b2) {
        beginMessage((byte) -91);
        try {
            NetworkHelper.getOutput().writeByte(b);
            if (b == 1) {
                NetworkHelper.getOutput().writeByte(b2);
            } else if (b == 2) {
                NetworkHelper.getOutput().writeByte(b2);
            }
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Selector 6 of opcode -91, followed by b2 and a short.
     */
    public final void sendSwitch(byte b, byte b2, short s) {
        beginMessage((byte) -91);
        try {
            NetworkHelper.getOutput().writeByte(6);
            NetworkHelper.getOutput().writeByte(b2);
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Selector 0 of opcode -101, followed by the string.
     */
    public final void sendQuestRequest(byte b, String str) {
        beginMessage((byte) -101);
        try {
            NetworkHelper.getOutput().writeByte(0);
            NetworkHelper.getOutput().writeUTF(str);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * The selector n picks the body. 0 sends the non-null Quantity records and then s. 1 sends n2.
     * 2 sends n3 as a short, then n2, then b. 5 sends n2 then n3. Any other selector sends only
     * the byte.
     */
    public final void sendListing(final int n, final ObjectList objectList, final String s, final short n2, final int n3, final byte b) {
        beginMessage((byte) -102);
        try {
            NetworkHelper.getOutput().writeByte(n);
            switch (n) {
                case 0: {
                    // The count covers only non-null entries, since nulls write no record. Each
                    // record is a short id, an int value,
                    // a short count and a byte kind, 9 bytes in all.
                    NetworkHelper.getOutput().writeByte(countNonNull(objectList));
                    for (int i = 0; i < objectList.size(); ++i) {
                        final Quantity quantity = (Quantity) objectList.elementAt(i);
                        if (quantity != null) {
                            NetworkHelper.getOutput().writeShort(quantity.itemId);
                            NetworkHelper.getOutput().writeInt(quantity.amount);
                            NetworkHelper.getOutput().writeShort(quantity.stackSize);
                            NetworkHelper.getOutput().writeByte(quantity.kind);
                        }
                    }
                    NetworkHelper.getOutput().writeUTF(s);
                    break;
                }
                case 1: {
                    NetworkHelper.getOutput().writeShort(n2);
                    break;
                }
                case 2: {
                    NetworkHelper.getOutput().writeShort(n3);
                    NetworkHelper.getOutput().writeShort(n2);
                    NetworkHelper.getOutput().writeByte(b);
                    break;
                }
                case 5: {
                    NetworkHelper.getOutput().writeShort(n2);
                    NetworkHelper.getOutput().writeShort(n3);
                    break;
                }
            }
            // sendMessage is inside the try, so any failed write, including a null list in
            // selector 0, sends nothing at all rather than a partial message.
            sendMessage();
        } catch (Exception ex) {
        }
    }

    /**
     * Same record layout as selector 0 of sendListing, under opcode -114. Here too, a
     * failed write sends nothing.
     */
    public final void sendNamedListing(final int n, final ObjectList objectList, final String s, final short n2, final int n3, final byte b) {
        beginMessage((byte) -114);
        try {
            NetworkHelper.getOutput().writeByte(0);
            NetworkHelper.getOutput().writeByte(countNonNull(objectList));
            for (int i = 0; i < objectList.size(); ++i) {
                final Quantity quantity = (Quantity) objectList.elementAt(i);
                if (quantity != null) {
                    NetworkHelper.getOutput().writeShort(quantity.itemId);
                    NetworkHelper.getOutput().writeInt(quantity.amount);
                    NetworkHelper.getOutput().writeShort(quantity.stackSize);
                    NetworkHelper.getOutput().writeByte(quantity.kind);
                }
            }
            NetworkHelper.getOutput().writeUTF(s);
            sendMessage();
        } catch (Exception ex) {
        }
    }

    /**
     * Counts the non-null entries so the count byte matches the number of Quantity records the
     * loops write. An empty list gives 0.
     */
    private static int countNonNull(ObjectList objectList) {
        int count = 0;
        for (int i = 0; i < objectList.size(); ++i) {
            if (objectList.elementAt(i) != null) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Selector 0 of opcode -103, followed by short s.
     */
    public final void requestInfo(byte b, short s) {
        beginMessage((byte) -103);
        try {
            NetworkHelper.getOutput().writeByte(0);
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendShortCode106(short s) {
        beginMessage((byte) -106);
        try {
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Opcode -105 with byte, short, byte; sendCode3 uses the same opcode with only selector 3.
     */
    public final void sendUpgradeRequest(byte b, short s, byte b2) {
        beginMessage((byte) -105);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeShort(s);
            NetworkHelper.getOutput().writeByte(b2);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendCode3(byte b) {
        beginMessage((byte) -105);
        try {
            NetworkHelper.getOutput().writeByte(3);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendShortCode107(short s) {
        beginMessage((byte) -107);
        try {
            NetworkHelper.getOutput().writeShort(s);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Opcode 15 with b then 0. sendByteOne sends b then 1, and sendByteHundred puts 100 first and
     * b second.
     */
    public final void sendByteZero(byte b) {
        beginMessage((byte) 15);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(0);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendByteOne(byte b) {
        beginMessage((byte) 15);
        try {
            NetworkHelper.getOutput().writeByte(b);
            NetworkHelper.getOutput().writeByte(1);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    public final void sendByteHundred(byte b) {
        beginMessage((byte) 15);
        try {
            NetworkHelper.getOutput().writeByte(100);
            NetworkHelper.getOutput().writeByte(b);
        } catch (Exception ex) {
        }
        sendMessage();
    }

    /**
     * Selector 7 of opcode -91, then n narrowed to a byte, completing the -91 family with
     * sendByteByteCode91 and sendSwitch.
     */
    public final void sendSeven(final int n) {
        beginMessage((byte) -91);
        try {
            NetworkHelper.getOutput().writeByte(7);
            NetworkHelper.getOutput().writeByte(n);
        } catch (Exception ex) {
        }
        sendMessage();
    }
}
