package chat.protocol;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Numbering starts at 1, not 0. Each number is the wire value, so existing numbers must stay
 * fixed.
 */
public enum ProtocolVersion implements WireEnum {
    VERSION_01(1),

    VERSION_02(2),

    VERSION_03(3),

    VERSION_04(4);

    public static final ProtoAdapter<ProtocolVersion> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(ProtocolVersion.class);

    private final int value;

    private ProtocolVersion(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
