/*
 * Protobuf enum of four client kinds numbered 0 to 3. getValue supplies the wire number, and
 * fromValue turns a decoded number back into a constant.
 */
package app.message;

public enum ClientType implements com.squareup.wire.WireEnum {
    CLIENT_TYPE_ANDROID(0),

    CLIENT_TYPE_IOS(1),

    CLIENT_TYPE_WEB(2),

    CLIENT_TYPE_OTHER(3);

    public static final com.squareup.wire.ProtoAdapter<ClientType> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(ClientType.class);

    private final int value;

    private ClientType(int value) {
        this.value = value;
    }

    public static ClientType fromValue(int value) {
        switch (value) {
            case 0: return CLIENT_TYPE_ANDROID;
            case 1: return CLIENT_TYPE_IOS;
            case 2: return CLIENT_TYPE_WEB;
            case 3: return CLIENT_TYPE_OTHER;
            // Numbers outside 0 to 3, for example -1 or 4, return null, so callers must check for
            // it.
            default: return null;
        }
    }

    @Override
    public int getValue() { return value; }
}
