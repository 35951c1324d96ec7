/*
 * Protocol buffer message with a repeated ReadStream field, number 1, and a boolean field, number
 * 2, together with its builder, parser and wire serialization. Once built, the message side never
 * changes: the parsing constructor or Builder.buildPartial fills its fields, and getSerializedSize
 * and hashCode cache their results. Through the BigQueryRowSet methods the same stream list is
 * offered both as columns and as rows, and isComplete reports the boolean. The builder keeps the
 * streams either in a plain list or, once a nested builder is requested, in a
 * RepeatedFieldBuilderV3, and each stream accessor branches on which of the two is active.
 */
package DalbeNia;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.cloud.bigquery.storage.v1.ReadStream;
import com.google.cloud.bigquery.storage.v1.ReadStreamOrBuilder;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

public final class StreamList extends GeneratedMessageV3 implements BigQueryRowSet
{
    private static final long serialVersionUID = 0L;
    private int bitField;
    public static final int STREAMS_FIELD_NUMBER = 1;
    public static final int ENABLED_FIELD_NUMBER = 2;
    /**
     * Caches the result of isInitialized: -1 means not yet computed, 1 means true and 0 means
     * false.
     */
    private byte memoizedIsInitialized;
    /**
     * This list is never mutated through this message: it is emptyList, an unmodifiable wrapper
     * made by parsing, or the list handed over by buildPartial.
     */
    private List<ReadStream> streams;
    /**
     * Field 2 is serialized only when true, so false and absent encode the same way.
     */
    private boolean enabled;
    /**
     * Both statics are assigned in the static block at the end of the class.
     */
    private static final StreamList DEFAULT_INSTANCE;
    private static final Parser<StreamList> PARSER;

    /**
     * Used only by buildPartial, which assigns streams and enabled right after this constructor
     * returns.
     */
    private StreamList(final GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Gives the default values, an empty stream list and false, which DEFAULT_INSTANCE relies on.
     */
    private StreamList() {
        this.memoizedIsInitialized = -1;
        this.streams = Collections.emptyList();
        this.enabled = false;
    }

    /**
     * Holds any parsed fields other than 1 and 2, so they survive being written out again.
     */
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return super.unknownFields;
    }

    /**
     * Reads tags until the end of input, the end of a group, or an error.
     */
    private StreamList(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x1 records that streams has been swapped for a private ArrayList, so repeated
        // field-1 tags append to one list.
        int mutable_bitField0_ = 0;
        final UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                final int tag = input.readTag();
                switch (tag) {
                    // Tag 0 means the input is exhausted.
                    case 0: {
                        done = true;
                        continue;
                    }
                    // 10 is field 1 with the length-delimited wire type (1 << 3 | 2). Each
                    // occurrence appends one ReadStream, so the field may repeat.
                    case 10: {
                        if ((mutable_bitField0_ & 0x1) != 0x1) {
                            this.streams = new ArrayList<ReadStream>();
                            mutable_bitField0_ |= 0x1;
                        }
                        this.streams.add(input.readMessage(ReadStream.parser(), extensionRegistry));
                        continue;
                    }
                    // 16 is field 2 with the varint wire type (2 << 3 | 0). A later occurrence
                    // overwrites an earlier one.
                    case 16: {
                        this.enabled = input.readBool();
                        continue;
                    }
                    default: {
                        // Unrecognised tags are kept in unknownFields. A false return, such as at
                        // an end-group tag, stops parsing.
                        if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                            continue;
                        }
                        continue;
                    }
                }
            }
        }
        catch (InvalidProtocolBufferException e) {
            // The partly parsed message is attached, so a caller can recover what was read before
            // the failure.
            throw e.setUnfinishedMessage(this);
        }
        catch (IOException e2) {
            // Any other I/O error is wrapped so callers see one exception type, carrying the
            // partial message as well.
            throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
        }
        finally {
            // The finally block runs even on failure, so the unfinished message also has a
            // read-only list and built unknown fields.
            if ((mutable_bitField0_ & 0x1) == 0x1) {
                this.streams = Collections.unmodifiableList(this.streams);
            }
            super.unknownFields = unknownFields.build();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return StreamProtos.streamListDescriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Both classes are passed so the shared accessor table can serve reflection on the message
        // and on its builder.
        return StreamProtos.streamListFieldAccessorTable.ensureFieldAccessorsInitialized(StreamList.class, StreamList.Builder.class);
    }

    /**
     * getColumns and getRows return the same list of streams.
     */
    @Override
    public List<ReadStream> getColumns() {
        return this.streams;
    }

    @Override
    public List<? extends ReadStreamOrBuilder> getRows() {
        return this.streams;
    }

    @Override
    public int getColumnCount() {
        return this.streams.size();
    }

    /**
     * getColumn and getRow index the same list and throw IndexOutOfBoundsException outside 0 to
     * size minus 1.
     */
    @Override
    public ReadStream getColumn(final int index) {
        return this.streams.get(index);
    }

    @Override
    public ReadStreamOrBuilder getRow(final int i) {
        return this.streams.get(i);
    }

    /**
     * Reports field 2.
     */
    @Override
    public boolean isComplete() {
        return this.enabled;
    }

    /**
     * There are no required fields, so the first call stores 1 and every call returns true.
     */
    @Override
    public final boolean isInitialized() {
        final byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Streams are written in list order, each as a field 1 entry, then the boolean when true, then
     * the unknown fields. This must stay in step with getSerializedSize.
     */
    @Override
    public void writeTo(final CodedOutputStream output) throws IOException {
        for (int i = 0; i < this.streams.size(); ++i) {
            output.writeMessage(1, this.streams.get(i));
        }
        if (this.enabled) {
            output.writeBool(2, this.enabled);
        }
        super.unknownFields.writeTo(output);
    }

    /**
     * The size is cached in memoizedSize, where -1 means not yet computed. For example, no
     * streams, enabled true and no unknown fields give 2 bytes: one tag byte and one value byte.
     */
    @Override
    public int getSerializedSize() {
        final int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        for (int i = 0; i < this.streams.size(); ++i) {
            size2 += CodedOutputStream.computeMessageSize(1, this.streams.get(i));
        }
        if (this.enabled) {
            size2 += CodedOutputStream.computeBoolSize(2, this.enabled);
        }
        size2 += super.unknownFields.getSerializedSize();
        return this.memoizedSize = size2;
    }

    /**
     * A non-StreamList argument is handed to the superclass comparison. Otherwise the streams, the
     * boolean and the unknown fields must all be equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StreamList)) {
            return super.equals(obj);
        }
        boolean result = true;
        StreamList other = (StreamList) obj;
        result = (result && this.getColumns().equals(other.getColumns()));
        result = (result && this.isComplete() == other.isComplete());
        return result && super.unknownFields.equals(other.unknownFields);
    }

    /**
     * The hash is cached in memoizedHashCode, where 0 means not yet computed. Field 1 is mixed in
     * only when there are streams, while field 2 and the unknown fields always are.
     */
    @Override
    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        }
        int hash = 41;
        hash = 19 * hash + getDescriptor().hashCode();
        if (this.getColumnCount() > 0) {
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getColumns().hashCode();
        }
        hash = 37 * hash + 2;
        hash = 29 * (53 * hash + Internal.hashBoolean(this.isComplete())) + super.unknownFields.hashCode();
        return this.memoizedHashCode = hash;
    }

    /**
     * Each parseFrom overload delegates to PARSER and throws InvalidProtocolBufferException when
     * the bytes are malformed.
     */
    public static StreamList parseFrom(final ByteBuffer data)throws InvalidProtocolBufferException {
        return StreamList.PARSER.parseFrom(data);
    }

    public static StreamList parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry)throws InvalidProtocolBufferException {
        return StreamList.PARSER.parseFrom(data, extensionRegistry);
    }

    public static StreamList parseFrom(final ByteString data)throws InvalidProtocolBufferException {
        return StreamList.PARSER.parseFrom(data);
    }

    public static StreamList parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry)throws InvalidProtocolBufferException {
        return StreamList.PARSER.parseFrom(data, extensionRegistry);
    }

    public static StreamList parseFrom(final byte[] data)throws InvalidProtocolBufferException {
        return StreamList.PARSER.parseFrom(data);
    }

    public static StreamList parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry)throws InvalidProtocolBufferException {
        return StreamList.PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream-based variants let the underlying IOException through instead of wrapping it.
     */
    public static StreamList parseFrom(final InputStream input)throws IOException {
        return GeneratedMessageV3.parseWithIOException(StreamList.PARSER, input);
    }

    public static StreamList parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry)throws IOException {
        return GeneratedMessageV3.parseWithIOException(StreamList.PARSER, input, extensionRegistry);
    }

    /**
     * The delimited variants first read a varint length prefix and then parse exactly that many
     * bytes.
     */
    public static StreamList parseDelimitedFrom(final InputStream input)throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(StreamList.PARSER, input);
    }

    public static StreamList parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry)throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(StreamList.PARSER, input, extensionRegistry);
    }

    public static StreamList parseFrom(final CodedInputStream input)throws IOException {
        return GeneratedMessageV3.parseWithIOException(StreamList.PARSER, input);
    }

    public static StreamList parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry)throws IOException {
        return GeneratedMessageV3.parseWithIOException(StreamList.PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from the default instance, so toBuilder returns an empty builder.
     */
    public static Builder newBuilder() {
        return StreamList.DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's streams, its boolean when true, and its unknown fields into a fresh
     * builder.
     */
    public static Builder newBuilder(final StreamList prototype) {
        return StreamList.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance yields a plain new builder, skipping a merge that would change nothing.
     */
    @Override
    public Builder toBuilder() {
        return (StreamList.DEFAULT_INSTANCE == this) ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Creates a builder nested under a parent, so edits made through it are reported up to the
     * parent.
     */
    @Override
    protected Builder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    public static StreamList getDefaultInstance() {
        return StreamList.DEFAULT_INSTANCE;
    }

    public static Parser<StreamList> parser() {
        return StreamList.PARSER;
    }

    @Override
    public Parser<StreamList> getParserForType() {
        return StreamList.PARSER;
    }

    @Override
    public StreamList getDefaultInstanceForType() {
        return StreamList.DEFAULT_INSTANCE;
    }

    static {
        // parsePartialFrom runs the parsing constructor and does not check initialization.
        PARSER = new AbstractParser<StreamList>() {
            @Override
            public StreamList parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry)throws InvalidProtocolBufferException {
                return new StreamList(input, extensionRegistry);
            }
        };
        DEFAULT_INSTANCE = new StreamList();
    }

    /**
     * Mutable counterpart of the message. Its streams live either in the streams list or in
     * streamsBuilder, never in both at once.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements BigQueryRowSet
    {
        /**
         * Bit 0x1 means streams is a private ArrayList that this builder may change. When the bit
         * is clear the list may be shared or immutable, so it must be copied before any edit.
         */
        private int bitField;
        private List<ReadStream> streams;
        /**
         * Null until a nested builder is needed. After that, streams is null and every stream
         * operation goes through this field.
         */
        private RepeatedFieldBuilderV3<ReadStream, ReadStream.Builder, ReadStreamOrBuilder> streamsBuilder;
        private boolean enabled;

        public static final Descriptors.Descriptor getDescriptor() {
            return StreamProtos.streamListDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return StreamProtos.streamListFieldAccessorTable.ensureFieldAccessorsInitialized(StreamList.class, StreamList.Builder.class);
        }

        private Builder() {
            this.streams = Collections.emptyList();
            this.maybeInitBuilder();
        }

        private Builder(final GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.streams = Collections.emptyList();
            this.maybeInitBuilder();
        }

        /**
         * When the protobuf runtime's alwaysUseFieldBuilders flag is on, the builder switches to
         * field-builder mode straight away.
         */
        private void maybeInitBuilder() {
            if (StreamList.alwaysUseFieldBuilders) {
                this.getStreamsFieldBuilder();
            }
        }

        /**
         * Clears the streams in whichever mode is active and resets the boolean to false. The mask
         * clears bit 0x1, so the empty list is treated as shared.
         */
        @Override
        public Builder clear() {
            super.clear();
            if (this.streamsBuilder == null) {
                this.streams = Collections.emptyList();
                this.bitField &= 0xFFFFFFFE;
            }
            else {
                this.streamsBuilder.clear();
            }
            this.enabled = false;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return StreamProtos.streamListDescriptor;
        }

        @Override
        public StreamList getDefaultInstanceForType() {
            return StreamList.getDefaultInstance();
        }

        /**
         * isInitialized on this message is always true, so build returns the same result as
         * buildPartial and never throws here.
         */
        @Override
        public StreamList build() {
            final StreamList result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Hands the current streams to the new message, while the builder stays usable for further
         * edits.
         */
        @Override
        public StreamList buildPartial() {
            final StreamList result = new StreamList(this);
            final int from_bitField0_ = this.bitField;
            int to_bitField0_ = 0;
            if (this.streamsBuilder == null) {
                if ((this.bitField & 0x1) == 0x1) {
                    // The list is wrapped as read-only and bit 0x1 is cleared. The message and the
                    // builder then share it, and the next edit in the builder copies the list
                    // first.
                    this.streams = Collections.unmodifiableList(this.streams);
                    this.bitField &= 0xFFFFFFFE;
                }
                result.streams = this.streams;
            }
            else {
                // In field-builder mode the message gets the list built from the nested builders.
                result.streams = this.streamsBuilder.build();
            }
            result.enabled = this.enabled;
            result.bitField = to_bitField0_;
            this.onBuilt();
            return result;
        }

        /**
         * These overrides only narrow the return type to Builder, so chained calls keep the
         * concrete type.
         */
        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(final Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * A StreamList goes to the typed merge below. Any other message is merged field by field
         * through the descriptor.
         */
        @Override
        public Builder mergeFrom(final Message other) {
            if (other instanceof StreamList) {
                return this.mergeFrom((StreamList)other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Merging the default instance changes nothing. Otherwise the other message's streams are
         * appended and its unknown fields are merged.
         */
        public Builder mergeFrom(final StreamList other) {
            if (other == StreamList.getDefaultInstance()) {
                return this;
            }
            if (this.streamsBuilder == null) {
                if (!other.streams.isEmpty()) {
                    // An empty builder adopts the other list by reference with bit 0x1 clear, so
                    // it is copied only if later edited.
                    if (this.streams.isEmpty()) {
                        this.streams = other.streams;
                        this.bitField &= 0xFFFFFFFE;
                    }
                    else {
                        this.ensureStreamsIsMutable();
                        this.streams.addAll(other.streams);
                    }
                    this.onChanged();
                }
            }
            else if (!other.streams.isEmpty()) {
                // An empty field builder is dropped in favour of the other list and rebuilt only
                // when alwaysUseFieldBuilders is set.
                if (this.streamsBuilder.isEmpty()) {
                    this.streamsBuilder.dispose();
                    this.streamsBuilder = null;
                    this.streams = other.streams;
                    this.bitField &= 0xFFFFFFFE;
                    this.streamsBuilder = (StreamList.alwaysUseFieldBuilders ? this.getStreamsFieldBuilder() : null);
                }
                else {
                    this.streamsBuilder.addAllMessages(other.streams);
                }
            }
            // Only a true value is carried over, so merging never turns true into false. For
            // example, [a] with true merged with [b, c] and false gives [a, b, c] with true.
            if (other.isComplete()) {
                this.setEnabled(other.isComplete());
            }
            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Whatever was parsed is merged even when parsing fails, and the exception is still thrown
         * afterwards.
         */
        @Override
        public Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry)throws IOException {
            StreamList parsedMessage = null;
            try {
                parsedMessage = StreamList.PARSER.parsePartialFrom(input, extensionRegistry);
            }
            catch (InvalidProtocolBufferException e) {
                // The partial message is taken from the exception. The underlying IOException is
                // rethrown when there is one.
                parsedMessage = (StreamList) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            }
            finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Copy-on-write: the first edit after sharing or building makes a private ArrayList and
         * sets bit 0x1.
         */
        private void ensureStreamsIsMutable() {
            if ((this.bitField & 0x1) != 0x1) {
                this.streams = new ArrayList<>(this.streams);
                this.bitField |= 0x1;
            }
        }

        /**
         * In list mode this returns a read-only view of the builder's list.
         */
        @Override
        public List<ReadStream> getColumns() {
            if (this.streamsBuilder == null) {
                return Collections.unmodifiableList(this.streams);
            }
            return this.streamsBuilder.getMessageList();
        }

        @Override
        public int getColumnCount() {
            if (this.streamsBuilder == null) {
                return this.streams.size();
            }
            return this.streamsBuilder.getCount();
        }

        @Override
        public ReadStream getColumn(final int index) {
            if (this.streamsBuilder == null) {
                return this.streams.get(index);
            }
            return this.streamsBuilder.getMessage(index);
        }

        /**
         * Replaces the stream at index, which must already exist. null is rejected explicitly in
         * list mode.
         */
        public Builder setStreams(final int index, final ReadStream value) {
            if (this.streamsBuilder == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.ensureStreamsIsMutable();
                this.streams.set(index, value);
                this.onChanged();
            }
            else {
                this.streamsBuilder.setMessage(index, value);
            }
            return this;
        }

        /**
         * The value builder is built immediately, so later changes to builderForValue are not
         * reflected here.
         */
        public Builder setStreams(final int index, final ReadStream.Builder builderForValue) {
            if (this.streamsBuilder == null) {
                this.ensureStreamsIsMutable();
                this.streams.set(index, builderForValue.build());
                this.onChanged();
            }
            else {
                this.streamsBuilder.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends at the end in whichever mode is active.
         */
        public Builder addStreams(final ReadStream value) {
            if (this.streamsBuilder == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.ensureStreamsIsMutable();
                this.streams.add(value);
                this.onChanged();
            }
            else {
                this.streamsBuilder.addMessage(value);
            }
            return this;
        }

        /**
         * Inserts at index and shifts later streams up. index may range from 0 to the current
         * count.
         */
        public Builder addStreams(final int index, final ReadStream value) {
            if (this.streamsBuilder == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.ensureStreamsIsMutable();
                this.streams.add(index, value);
                this.onChanged();
            }
            else {
                this.streamsBuilder.addMessage(index, value);
            }
            return this;
        }

        public Builder addStreams(final ReadStream.Builder builderForValue) {
            if (this.streamsBuilder == null) {
                this.ensureStreamsIsMutable();
                this.streams.add(builderForValue.build());
                this.onChanged();
            }
            else {
                this.streamsBuilder.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addStreams(final int index, final ReadStream.Builder builderForValue) {
            if (this.streamsBuilder == null) {
                this.ensureStreamsIsMutable();
                this.streams.add(index, builderForValue.build());
                this.onChanged();
            }
            else {
                this.streamsBuilder.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends the values in their iteration order.
         */
        public Builder addAllStreams(final Iterable<? extends ReadStream> values) {
            if (this.streamsBuilder == null) {
                this.ensureStreamsIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.streams);
                this.onChanged();
            }
            else {
                this.streamsBuilder.addAllMessages(values);
            }
            return this;
        }

        /**
         * In list mode the shared empty list replaces the current one, and bit 0x1 is cleared.
         */
        public Builder clearStreams() {
            if (this.streamsBuilder == null) {
                this.streams = Collections.emptyList();
                this.bitField &= 0xFFFFFFFE;
                this.onChanged();
            }
            else {
                this.streamsBuilder.clear();
            }
            return this;
        }

        /**
         * Removes the stream at index and shifts later ones down.
         */
        public Builder removeStreams(final int index) {
            if (this.streamsBuilder == null) {
                this.ensureStreamsIsMutable();
                this.streams.remove(index);
                this.onChanged();
            }
            else {
                this.streamsBuilder.remove(index);
            }
            return this;
        }

        /**
         * This switches the builder to field-builder mode for good. Edits made through the
         * returned builder appear in the next build.
         */
        public ReadStream.Builder getStreamsBuilder(final int index) {
            return this.getStreamsFieldBuilder().getBuilder(index);
        }

        @Override
        public ReadStreamOrBuilder getRow(final int index) {
            if (this.streamsBuilder == null) {
                return this.streams.get(index);
            }
            return this.streamsBuilder.getMessageOrBuilder(index);
        }

        /**
         * In field-builder mode the entries may be live builders rather than built messages.
         */
        @Override
        public List<? extends ReadStreamOrBuilder> getRows() {
            if (this.streamsBuilder != null) {
                return this.streamsBuilder.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.streams);
        }

        /**
         * Appends a default ReadStream and returns its builder for in-place editing.
         */
        public ReadStream.Builder addStreamsBuilder() {
            return this.getStreamsFieldBuilder().addBuilder(ReadStream.getDefaultInstance());
        }

        public ReadStream.Builder addStreamsBuilder(final int index) {
            return this.getStreamsFieldBuilder().addBuilder(index, ReadStream.getDefaultInstance());
        }

        public List<ReadStream.Builder> getStreamsBuilderList() {
            return this.getStreamsFieldBuilder().getBuilderList();
        }

        /**
         * Moves the list into a new RepeatedFieldBuilderV3. The bit 0x1 state tells it whether the
         * list may be modified in place.
         */
        private RepeatedFieldBuilderV3<ReadStream, ReadStream.Builder, ReadStreamOrBuilder> getStreamsFieldBuilder() {
            if (this.streamsBuilder == null) {
                this.streamsBuilder = new RepeatedFieldBuilderV3<>(this.streams, (this.bitField & 0x1) == 0x1, this.getParentForChildren(), this.isClean());
                // streams is nulled so that no path can read a stale copy. Every accessor checks
                // streamsBuilder first.
                this.streams = null;
            }
            return this.streamsBuilder;
        }

        @Override
        public boolean isComplete() {
            return this.enabled;
        }

        /**
         * buildPartial copies enabled into field 2.
         */
        public Builder setEnabled(final boolean value) {
            this.enabled = value;
            this.onChanged();
            return this;
        }

        /**
         * Restores false, the value that is omitted when serialized.
         */
        public Builder clearEnabled() {
            this.enabled = false;
            this.onChanged();
            return this;
        }

        /**
         * Both unknown-field methods delegate to the base builder and only narrow the return type.
         */
        @Override
        public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
