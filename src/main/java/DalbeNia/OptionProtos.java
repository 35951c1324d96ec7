/*
 * Builds Option's protobuf descriptor once, at class load, from a DescriptorProto assembled in
 * code, then the accessor table that GeneratedMessageV3 uses to reach its fields by reflection. A
 * descriptor validation error surfaces as an IllegalStateException during class initialization.
 */
package DalbeNia;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * The descriptor of Option: string name = 1, bool enabled = 2, bool verbose = 3.
 */
final class OptionProtos {
    static final Descriptors.Descriptor optionDescriptor;
    static final GeneratedMessageV3.FieldAccessorTable optionFieldAccessorTable;

    static {
        DescriptorProto message = DescriptorProto.newBuilder().setName("Option")
            .addField(field("name", 1, FieldDescriptorProto.Type.TYPE_STRING))
            .addField(field("enabled", 2, FieldDescriptorProto.Type.TYPE_BOOL))
            .addField(field("verbose", 3, FieldDescriptorProto.Type.TYPE_BOOL))
            .build();
        // The file has no dependencies and holds a single message, so index 0 is Option.
        optionDescriptor = buildFile("option.proto", message, new Descriptors.FileDescriptor[0]).getMessageTypes().get(0);
        // The camel-case names must follow the descriptor's field order; they form the accessor
        // names, such as getEnabled, that are looked up on the message classes.
        optionFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(optionDescriptor, new String[] { "Name", "Enabled", "Verbose" });
    }

    static FieldDescriptorProto field(String name, int number, FieldDescriptorProto.Type type) {
        // Every field is labelled optional; under proto3 syntax these scalars carry no presence.
        return FieldDescriptorProto.newBuilder().setName(name).setNumber(number).setType(type)
            .setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL).build();
    }

    /**
     * A proto3 file in package DalbeNia holding the one message.
     */
    static Descriptors.FileDescriptor buildFile(String name, DescriptorProto message, Descriptors.FileDescriptor[] dependencies) {
        FileDescriptorProto.Builder file = FileDescriptorProto.newBuilder().setName(name).setPackage("DalbeNia").setSyntax("proto3").addMessageType(message);
        for (Descriptors.FileDescriptor dependency : dependencies) {
            // Each dependency must be named in the file proto as well as passed to buildFrom, or
            // its types cannot be resolved.
            file.addDependency(dependency.getName());
        }
        try {
            return Descriptors.FileDescriptor.buildFrom(file.build(), dependencies);
        } catch (Descriptors.DescriptorValidationException e) {
            throw new IllegalStateException(e);
        }
    }
}
