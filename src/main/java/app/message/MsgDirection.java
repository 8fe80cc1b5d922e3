/*
 * Protobuf enum for message direction, with up as 0 and down as 1. getValue supplies the wire
 * number, and fromValue maps a number back to a constant.
 */
package app.message;

public enum MsgDirection implements com.squareup.wire.WireEnum {
    MSG_UP(0),

    MSG_DOWN(1);

    public static final com.squareup.wire.ProtoAdapter<MsgDirection> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(MsgDirection.class);

    private final int value;

    private MsgDirection(int value) {
        this.value = value;
    }

    public static MsgDirection fromValue(int value) {
        switch (value) {
            case 0: return MSG_UP;
            case 1: return MSG_DOWN;
            // Numbers other than 0 and 1 give null, so callers must check.
            default: return null;
        }
    }

    @Override
    public int getValue() { return value; }
}
