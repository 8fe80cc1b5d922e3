/*
 * Protobuf enum with five constants numbered 0 to 4. ADAPTER reads and writes them by the number
 * that getValue returns, and fromValue reverses that mapping.
 */
package app.message;

public enum FansType implements com.squareup.wire.WireEnum {
    PS_Fans_All(0),

    PS_Fans_PAY_ALL(1),

    PS_Fans_PAY_ALBUMTRACK(2),

    PS_Fans_PAY_MEMBER(3),

    PS_Fans_PAY_ONE_ALBUM(4);

    public static final com.squareup.wire.ProtoAdapter<FansType> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(FansType.class);

    private final int value;

    private FansType(int value) {
        this.value = value;
    }

    public static FansType fromValue(int value) {
        switch (value) {
            case 0: return PS_Fans_All;
            case 1: return PS_Fans_PAY_ALL;
            case 2: return PS_Fans_PAY_ALBUMTRACK;
            case 3: return PS_Fans_PAY_MEMBER;
            case 4: return PS_Fans_PAY_ONE_ALBUM;
            // Any number above 4 or below 0 gives null, so a caller must handle a missing
            // constant.
            default: return null;
        }
    }

    @Override
    public int getValue() { return value; }
}
