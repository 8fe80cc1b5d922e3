/*
 * Protobuf enum of two carriers numbered 0 and 1. getValue gives the number written on the wire,
 * and fromValue maps a number back to a constant.
 */
package app.message;

public enum CarrierType implements com.squareup.wire.WireEnum {
    CHINA_TELECOM(0),

    CHINA_UNICOM(1);

    public static final com.squareup.wire.ProtoAdapter<CarrierType> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(CarrierType.class);

    private final int value;

    private CarrierType(int value) {
        this.value = value;
    }

    public static CarrierType fromValue(int value) {
        switch (value) {
            case 0: return CHINA_TELECOM;
            case 1: return CHINA_UNICOM;
            // Any other number, such as 2, yields null rather than an exception.
            default: return null;
        }
    }

    @Override
    public int getValue() { return value; }
}
