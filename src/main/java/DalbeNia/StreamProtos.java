/*
 * Builds, when the class loads, a protobuf descriptor for a StreamList message (repeated
 * ReadStream entries and a bool) and the field accessor table that reflective message classes use
 * to reach its fields.
 */
package DalbeNia;

import com.google.cloud.bigquery.storage.v1.StreamProto;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * The descriptor of StreamList: repeated google.cloud.bigquery.storage.v1.ReadStream streams = 1,
 * bool enabled = 2.
 */
final class StreamProtos {
    static final Descriptors.Descriptor streamListDescriptor;
    static final GeneratedMessageV3.FieldAccessorTable streamListFieldAccessorTable;

    static {
        DescriptorProto message = DescriptorProto.newBuilder().setName("StreamList")
            .addField(OptionProtos.field("streams", 1, FieldDescriptorProto.Type.TYPE_MESSAGE).toBuilder()
                .setLabel(FieldDescriptorProto.Label.LABEL_REPEATED).setTypeName(".google.cloud.bigquery.storage.v1.ReadStream"))
            .addField(OptionProtos.field("enabled", 2, FieldDescriptorProto.Type.TYPE_BOOL))
            .build();
        // The file lists the v1 StreamProto descriptor as a dependency so the ReadStream type name
        // of the streams field resolves; StreamList is the file's only message, hence index 0.
        streamListDescriptor = OptionProtos.buildFile("stream_list.proto", message,
            new Descriptors.FileDescriptor[] { StreamProto.getDescriptor() }).getMessageTypes().get(0);
        // The names pair with the descriptor's fields in field order: streams, then enabled.
        streamListFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(streamListDescriptor, new String[] { "Streams", "Enabled" });
    }
}
