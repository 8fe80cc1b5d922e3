/*
 * Gives the four message content kinds the wire numbers 0 to 3; MessageNotify uses this enum for
 * its required msgType field, whose default constant is the text kind.
 */
package chat.protocol;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum MessageType implements WireEnum {
    Message_TYPE_TXT(0),

    Message_TYPE_PIC(1),

    Message_TYPE_AUDIO(2),

    Message_TYPE_THIRD(3);

    public static final ProtoAdapter<MessageType> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(MessageType.class);

    private final int value;

    private MessageType(int value) {
        this.value = value;
    }

    /**
     * Numbers outside 0 to 3, such as 4, map to null instead of a constant.
     */
    public static MessageType fromValue(int value) {
        switch (value) {
            case 0: return Message_TYPE_TXT;
            case 1: return Message_TYPE_PIC;
            case 2: return Message_TYPE_AUDIO;
            case 3: return Message_TYPE_THIRD;
            default: return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }
}
