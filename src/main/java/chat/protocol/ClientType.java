/*
 * Gives five client platforms the fixed wire numbers 0 to 4; MessageNotify encodes its required
 * clientType field through this enum's adapter.
 */
package chat.protocol;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ClientType implements WireEnum {
    CLIENT_TYPE_ANDROID(0),

    CLIENT_TYPE_IOS(1),

    CLIENT_TYPE_WEB(2),

    CLIENT_TYPE_WINDOWS(3),

    CLIENT_TYPE_MACOS(4);

    public static final ProtoAdapter<ClientType> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(ClientType.class);

    private final int value;

    private ClientType(int value) {
        this.value = value;
    }

    /**
     * Reverse lookup by wire number; numbers outside 0 to 4, such as 5 or -1, return null rather
     * than throwing.
     */
    public static ClientType fromValue(int value) {
        switch (value) {
            case 0: return CLIENT_TYPE_ANDROID;
            case 1: return CLIENT_TYPE_IOS;
            case 2: return CLIENT_TYPE_WEB;
            case 3: return CLIENT_TYPE_WINDOWS;
            case 4: return CLIENT_TYPE_MACOS;
            default: return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }
}
