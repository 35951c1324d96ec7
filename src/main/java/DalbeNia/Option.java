/*
 * Protocol buffer message holding a UTF-8 string name (field 1) and two booleans, enabled (field
 * 2) and verbose (field 3), together with its Builder. Bytes enter through PARSER, which runs the
 * stream constructor, and every static parseFrom overload goes through it. Serialization writes
 * only fields that differ from their defaults, and writeTo and getSerializedSize must agree field
 * for field. Builders copy their fields into new messages in buildPartial. Merging another Option
 * copies only its non-default values, so a merge never resets a field to empty or false.
 * Unrecognized fields are kept and written back out after the known ones.
 */
package DalbeNia;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.UnknownFieldSet;

public final class Option extends GeneratedMessageV3 implements OptionOrBuilder {

    private static final long serialVersionUID = 0;

    /**
     * Used by Builder.buildPartial; this constructor sets none of the fields, so name_ stays null
     * until buildPartial assigns it.
     */
    private Option(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto defaults of an empty name and both flags false; DEFAULT_INSTANCE and the
     * parsing constructor start from here.
     */
    private Option() {
        this.name_ = "";
        this.enabled_ = false;
        this.verbose_ = false;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * A null registry is rejected before any byte is read.
     */
    private Option(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while(!done) {
                    int tag = input.readTag();
                    // Each tag is the field number times 8 plus the wire type: 10 = 1*8+2 is the
                    // length-delimited name, and 16 = 2*8+0 and 24 = 3*8+0 are the varint
                    // booleans. readTag returns 0 at end of input. parseUnknownField returns false
                    // on an end-group tag, which also ends the loop.
                    switch(tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            // Invalid UTF-8 in the name makes this throw
                            // InvalidProtocolBufferException instead of storing bad text.
                            this.name_ = input.readStringRequireUtf8();
                            break;
                        case 16:
                            this.enabled_ = input.readBool();
                            break;
                        case 24:
                            this.verbose_ = input.readBool();
                            break;
                        default:
                            if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly filled message travels with the exception, so Builder.mergeFrom can
                // still merge what was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Plain I/O errors are wrapped, so this constructor reports them as
                // InvalidProtocolBufferException as well.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so an unfinished message attached above
                // still carries its unknown fields.
                this.unknownFields = unknownFields.build();
            }

        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return OptionProtos.optionDescriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // The accessor table backs the descriptor-based methods of GeneratedMessageV3, such as
        // setField and reflection-based equality.
        return OptionProtos.optionFieldAccessorTable.ensureFieldAccessorsInitialized(Option.class, Option.Builder.class);
    }

    @Override
    public String getName() {
        // name_ holds either a String or a ByteString. The decoded String replaces the stored form, so
        // later calls skip the conversion.
        Object ref = this.name_;
        if (ref instanceof String) {
            return (String)ref;
        } else {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.name_ = s;
            return s;
        }
    }

    @Override
    public ByteString getNameBytes() {
        // This is the converse of getName(): the String is converted once and the result is
        // cached in name_.
        Object ref = this.name_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.name_ = b;
            return b;
        } else {
            return (ByteString)ref;
        }
    }

    @Override
    public boolean getEnabled() {
        return this.enabled_;
    }

    @Override
    public boolean getVerbose() {
        return this.verbose_;
    }

    @Override
    public final boolean isInitialized() {
        // memoizedIsInitialized is -1 until the first check. There are no required fields, so the
        // first call records 1 and returns true.
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        } else if (isInitialized == 0) {
            return false;
        } else {
            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Only non-default values are written, so an empty name and false flags produce no bytes.
        // The conditions and order must match getSerializedSize().
        if (!this.getNameBytes().isEmpty()) {
            // name_ is a ByteString at this point because getNameBytes has just cached it in that
            // form.
            GeneratedMessageV3.writeString(output, 1, this.name_);
        }

        if (this.enabled_) {
            // Field 2 is written only when true, so enabled=false takes no bytes on the wire.
            output.writeBool(2, this.enabled_);
        }

        if (this.verbose_) {
            output.writeBool(3, this.verbose_);
        }

        // Unknown fields are appended after the known ones, in the form in which they were parsed.
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // A cached value other than -1 is reused. It is set only once, so any change to which
        // fields are written must be made both here and in writeTo.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            // Example: the name "ab" with enabled true gives 1 tag byte + 1 length byte + 2 = 4
            // for the name, plus 1 tag byte + 1 value byte = 2 for enabled, 6 in all before
            // unknown fields.
            size = 0;
            if (!this.getNameBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, this.name_);
            }

            if (this.enabled_) {
                size += CodedOutputStream.computeBoolSize(2, this.enabled_);
            }

            if (this.verbose_) {
                size += CodedOutputStream.computeBoolSize(3, this.verbose_);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Option)) {
            // Objects that are not Options fall back to the superclass comparison.
            return super.equals(obj);
        } else {
            Option other = (Option)obj;
            boolean result = true;
            // Names are compared as decoded Strings, so a message holding the name as a ByteString
            // equals one holding the same text as a String.
            result = result && this.getName().equals(other.getName());
            result = result && this.getEnabled() == other.getEnabled();
            result = result && this.getVerbose() == other.getVerbose();
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    @Override
    public int hashCode() {
        // 0 doubles as "not yet computed", so a hash that works out to exactly 0 is recomputed on
        // every call.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            int hash = 41;
            // Each field mixes in its number (times 37) and then its value (times 53); the
            // descriptor and the unknown fields open and close the sequence.
            hash = 19 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getName().hashCode();
            hash = 37 * hash + 2;
            hash = 53 * hash + Internal.hashBoolean(this.getEnabled());
            hash = 37 * hash + 3;
            hash = 53 * hash + Internal.hashBoolean(this.getVerbose());
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    /**
     * The ByteBuffer, ByteString and byte[] forms throw InvalidProtocolBufferException on
     * malformed input, or when the parsed message fails isInitialized.
     */
    public static Option parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Option parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Option parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Option parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Option parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Option parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream forms report failures as IOException, through parseWithIOException.
     */
    public static Option parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Option parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes as one message, so several
     * messages can follow one another in a single stream.
     */
    public static Option parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static Option parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Option parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Option parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Option.Builder newBuilderForType() {
        return newBuilder();
    }

    public static Option.Builder newBuilder() {
        // Starts from the default instance, which toBuilder turns into an empty Builder without
        // merging anything.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Option.Builder newBuilder(final Option prototype) {
        // The prototype is merged in, so only its non-default fields reach the new builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Option.Builder toBuilder() {
        // The default instance has nothing to copy, so it gets a fresh Builder without a merge.
        return this == DEFAULT_INSTANCE ? new Option.Builder() : (new Option.Builder()).mergeFrom(this);
    }

    @Override
    protected Option.Builder newBuilderForType(final BuilderParent parent) {
        Option.Builder builder = new Option.Builder(parent);
        return builder;
    }

    public static Option getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Option> parser() {
        return PARSER;
    }

    @Override
    public Parser<Option> getParserForType() {
        return PARSER;
    }

    @Override
    public Option getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Holds either a String or a ByteString; it is volatile because getName and getNameBytes
     * replace one form with the other after construction.
     */
    private volatile Object name_;
    public static final int NAME_FIELD_NUMBER = 1;
    public static final int ENABLED_FIELD_NUMBER = 2;
    private boolean enabled_;
    public static final int VERBOSE_FIELD_NUMBER = 3;
    private boolean verbose_;
    private byte memoizedIsInitialized = -1;
    /**
     * Immutable message with all default values; getDefaultInstance returns it, and newBuilder
     * starts from it.
     */
    private static final Option DEFAULT_INSTANCE = new Option();
    /**
     * parsePartialFrom builds without checking isInitialized; AbstractParser's parseFrom methods
     * add that check on top of it.
     */
    private static final Parser<Option> PARSER = new AbstractParser<Option>() {
        @Override
        public Option parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new Option(input, extensionRegistry);
        }
    };

    /**
     * Mutable counterpart of Option. buildPartial() copies the current fields into a new message;
     * build() does the same and then checks isInitialized().
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Option.Builder> implements OptionOrBuilder {

        public static final Descriptors.Descriptor getDescriptor() {
            return OptionProtos.optionDescriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return OptionProtos.optionFieldAccessorTable.ensureFieldAccessorsInitialized(Option.class, Option.Builder.class);
        }

        /**
         * name_ starts as "" to match Option's default, and the flags start false as plain Java
         * fields.
         */
        private Builder() {
            this.name_ = "";
            this.maybeForceBuilderInitialization();
        }

        private Builder(final BuilderParent parent) {
            super(parent);
            this.name_ = "";
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (Option.alwaysUseFieldBuilders) {
                //no op
            }
        }

        @Override
        public Builder clear() {
            // super.clear() resets the state held by the superclass, including unknown fields; the
            // three fields are reset here.
            super.clear();
            this.name_ = "";
            this.enabled_ = false;
            this.verbose_ = false;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return OptionProtos.optionDescriptor;
        }

        @Override
        public Option getDefaultInstanceForType() {
            return Option.getDefaultInstance();
        }

        @Override
        public Option build() {
            Option result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        @Override
        public Option buildPartial() {
            // The name object is passed on, not copied. String and ByteString are both immutable,
            // so later builder changes cannot reach the built message.
            Option result = new Option(this);
            result.name_ = this.name_;
            result.enabled_ = this.enabled_;
            result.verbose_ = this.verbose_;
            this.onBuilt();
            return result;
        }

        @Override
        public Option.Builder clone() {
            return super.clone();
        }

        @Override
        public Option.Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
            return super.setField(field, value);
        }

        @Override
        public Option.Builder clearField(final Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Option.Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Option.Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Option.Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Option.Builder mergeFrom(final Message other) {
            // Another Option takes the typed path below; any other message goes through the
            // superclass's descriptor-based merge.
            if (other instanceof Option) {
                return this.mergeFrom((Option) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Option.Builder mergeFrom(final Option other) {
            // Merging the default instance returns at once, without touching unknown fields.
            // Otherwise each field is copied only when it is non-default. Example: merging
            // enabled=false into a builder with enabled=true leaves it true, and an empty name
            // keeps the builder's current name.
            if (other == Option.getDefaultInstance()) {
                return this;
            } else if (!other.getName().isEmpty()) {
                this.name_ = other.name_;
                this.onChanged();
            }

            if (other.getEnabled()) {
                this.setEnabled(other.getEnabled());
            }

            if (other.getVerbose()) {
                this.setVerbose(other.getVerbose());
            }

            // Unknown fields from both sides are combined rather than replaced.
            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so a builder is always ready to build.
            return true;
        }

        @Override
        public Option.Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
            Option parsedMessage = null;

            try {
                // If parsing fails, whatever was read before the failure is still merged in the
                // finally block before the exception propagates. unwrapIOException turns a wrapped
                // I/O failure back into its original IOException.
                parsedMessage = Option.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (Option) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        /**
         * Same lazy String/ByteString swap as Option.getName, applied to the builder's own name_.
         */
        @Override
        public String getName() {
            Object ref = this.name_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.name_ = s;
                return s;
            } else {
                return (String)ref;
            }
        }

        @Override
        public ByteString getNameBytes() {
            Object ref = this.name_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.name_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        /**
         * null is rejected. An empty string is allowed, but writeTo and mergeFrom treat it as
         * unset.
         */
        public Option.Builder setName(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.name_ = value;
                this.onChanged();
                return this;
            }
        }

        public Option.Builder clearName() {
            // The default instance's name is the empty string.
            this.name_ = Option.getDefaultInstance().getName();
            this.onChanged();
            return this;
        }

        public Option.Builder setNameBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                // Bytes that are not valid UTF-8 are rejected here with an exception, so a name
                // set this way decodes without loss in getName.
                Option.checkByteStringIsUtf8(value);
                this.name_ = value;
                this.onChanged();
                return this;
            }
        }

        @Override
        public boolean getEnabled() {
            return this.enabled_;
        }

        /**
         * false is stored like any other value, but since false is the default, writeTo omits it
         * and mergeFrom does not copy it.
         */
        public Option.Builder setEnabled(boolean value) {
            this.enabled_ = value;
            this.onChanged();
            return this;
        }

        public Option.Builder clearEnabled() {
            this.enabled_ = false;
            this.onChanged();
            return this;
        }

        @Override
        public boolean getVerbose() {
            return this.verbose_;
        }

        public Option.Builder setVerbose(boolean value) {
            this.verbose_ = value;
            this.onChanged();
            return this;
        }

        public Option.Builder clearVerbose() {
            this.verbose_ = false;
            this.onChanged();
            return this;
        }

        @Override
        public final Option.Builder setUnknownFields(final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Option.Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        /**
         * Same String-or-ByteString form as Option.name_; buildPartial hands it on unchanged.
         */
        private Object name_;
        private boolean enabled_;
        private boolean verbose_;
    }
}
