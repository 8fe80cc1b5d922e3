package app.net.room;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * A chat-room server's answer to a room request, carrying the request id.
 * No .proto file came with the code: tags are numbered in field order; every field is optional.
 */
public final class RoomRequestRsp extends Message<RoomRequestRsp, RoomRequestRsp.Builder> {
    public static final ProtoAdapter<RoomRequestRsp> ADAPTER = new ProtoAdapter_RoomRequestRsp();

    public final Long requestId;

    public RoomRequestRsp(Long requestId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.requestId = requestId;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.requestId = requestId;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public static final class Builder extends Message.Builder<RoomRequestRsp, Builder> {
        public Long requestId;

        public Builder() {
        }

        public Builder requestId(Long requestId) {
            this.requestId = requestId;
            return this;
        }

        @Override
        public RoomRequestRsp build() {
            return new RoomRequestRsp(requestId, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RoomRequestRsp extends ProtoAdapter<RoomRequestRsp> {
        ProtoAdapter_RoomRequestRsp() {
            super(FieldEncoding.LENGTH_DELIMITED, RoomRequestRsp.class);
        }

        @Override
        public int encodedSize(RoomRequestRsp value) {
            return (value.requestId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.requestId) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RoomRequestRsp value) throws IOException {
            if (value.requestId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.requestId);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RoomRequestRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.requestId(ProtoAdapter.UINT64.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public RoomRequestRsp redact(RoomRequestRsp value) {
            return value;
        }

        @Override
        public String toString(RoomRequestRsp value) {
            return "RoomRequestRsp{" + "requestId=" + value.requestId + "}";
        }
    }
}
