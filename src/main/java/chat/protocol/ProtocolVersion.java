/*
 * Numbers four protocol versions on the wire, starting at 1 rather than 0.
 */
package chat.protocol;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ProtocolVersion implements WireEnum {
    VERSION_01(1),

    VERSION_02(2),

    VERSION_03(3),

    VERSION_04(4);

    /**
     * The adapter is built from this enum class and writes getValue() as a varint, so VERSION_03
     * goes out as 3.
     */
    public static final ProtoAdapter<ProtocolVersion> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(ProtocolVersion.class);

    private final int value;

    private ProtocolVersion(int value) {
        this.value = value;
    }

    /**
     * Because numbering starts at 1, a value of 0 or anything above 4 returns null.
     */
    public static ProtocolVersion fromValue(int value) {
        switch (value) {
            case 1: return VERSION_01;
            case 2: return VERSION_02;
            case 3: return VERSION_03;
            case 4: return VERSION_04;
            default: return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }
}
