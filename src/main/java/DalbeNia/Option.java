package DalbeNia;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Message with a string name (field 1) and two flags, enabled (field 2) and verbose (field 3).
 * Getters may swap the stored name between its String and byte forms, so name_ changes even on a
 * built message.
 */
public final class Option extends t implements qgf {

    private static final long serialVersionUID = 0;

    private Option(t.b<?> builder) {
        super(builder);
    }

    /**
     * Default values are an empty name and both flags false. These are also exactly the values
     * that serialization skips.
     */
    private Option() {
        this.name_ = "";
        this.enabled_ = false;
        this.verbose_ = false;
    }

    @Override
    public final wld a() {
        return this.C;
    }

    /**
     * Reads fields until tag 0, or until an unknown field reports the end. A field seen twice
     * keeps its last value.
     */
    private Option(ri input, lva extensionRegistry) throws ho {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            wld.b unknownFields = wld.a();

            try {
                boolean done = false;

                while(!done) {
                    // Each tag combines a field number and a wire type. 10 is field 1
                    // length-delimited; 16 and 24 are fields 2 and 3 as varints.
                    int tag = input.a();
                    switch(tag) {
                        // Tag 0 marks the end of input.
                        case 0:
                            done = true;
                            break;
                        case 10:
                            this.name_ = input.m();
                            break;
                        case 16:
                            this.enabled_ = input.k();
                            break;
                        case 24:
                            this.verbose_ = input.k();
                            break;
                        default:
                            // Unrecognised tags are collected in unknownFields so they are kept on
                            // re-serialize. A false return stops the loop.
                            if (!this.b(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (ho e) {
                throw e.a(this);
            } catch (IOException e) {
                throw (new ho(e)).a(this);
            } finally {
                // This runs even when parsing throws, so the fields collected so far stay with the
                // partial message that is attached to the exception.
                this.C = unknownFields.C();
                this.be();
            }

        }
    }

    public static final ec.i getDescriptor() {
        return isc.c;
    }

    @Override
    protected t.a c() {
        return isc.d.a(Option.class, Option.Builder.class);
    }

    @Override
    public String d() {
        // name_ holds either a String or an of. The decoded String replaces the stored form, so
        // later calls skip the conversion.
        Object ref = this.name_;
        if (ref instanceof String) {
            return (String)ref;
        } else {
            of bs = (of)ref;
            String s = bs.n();
            this.name_ = s;
            return s;
        }
    }

    @Override
    public of f() {
        // This is the converse of d(): the String is converted once and the result is cached in
        // name_.
        Object ref = this.name_;
        if (ref instanceof String) {
            of b = of.a((String)ref);
            this.name_ = b;
            return b;
        } else {
            return (of)ref;
        }
    }

    @Override
    public boolean g() {
        return this.enabled_;
    }

    @Override
    public boolean j() {
        return this.verbose_;
    }

    @Override
    public final boolean h() {
        // -1 means not yet checked. This message has no required fields, so the check always ends
        // in true and is cached as 1.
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
    public void a(gt output) throws IOException {
        // Only non-default values are written, so an empty name and false flags produce no bytes.
        // The conditions and order must match i().
        if (!this.f().l()) {
            t.a(output, 1, this.name_);
        }

        if (this.enabled_) {
            output.a(2, this.enabled_);
        }

        if (this.verbose_) {
            output.a(3, this.verbose_);
        }

        this.C.a(output);
    }

    @Override
    public int i() {
        // A cached value other than -1 is reused. It is set only once, so any change to which
        // fields are written must be made both here and in a(gt).
        int size = this.z;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (!this.f().l()) {
                size += t.a(1, this.name_);
            }

            if (this.enabled_) {
                size += gt.b(2, this.enabled_);
            }

            if (this.verbose_) {
                size += gt.b(3, this.verbose_);
            }

            size += this.C.i();
            this.z = size;
            return size;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        // Names are compared as decoded Strings, so a message holding its name as bytes equals one
        // holding it as a String. Unknown fields also take part.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Option)) {
            return super.equals(obj);
        } else {
            Option other = (Option)obj;
            boolean result = true;
            result = result && this.d().equals(other.d());
            result = result && this.g() == other.g();
            result = result && this.j() == other.j();
            result = result && this.C.equals(other.C);
            return result;
        }
    }

    @Override
    public int hashCode() {
        // 0 means not computed, so a hash that comes out as 0 is recomputed on every call. Each
        // field number is mixed in before its value.
        if (this.A != 0) {
            return this.A;
        } else {
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.d().hashCode();
            hash = 37 * hash + 2;
            hash = 53 * hash + pk.a(this.g());
            hash = 37 * hash + 3;
            hash = 53 * hash + pk.a(this.j());
            hash = 29 * hash + this.C.hashCode();
            this.A = hash;
            return hash;
        }
    }

    public static Option parseFrom(ByteBuffer data) throws ho {
        return PARSER.a(data);
    }

    public static Option parseFrom(ByteBuffer data, lva extensionRegistry) throws ho {
        return PARSER.a(data, extensionRegistry);
    }

    public static Option parseFrom(of data) throws ho {
        return PARSER.a(data);
    }

    public static Option parseFrom(of data, lva extensionRegistry) throws ho {
        return PARSER.a(data, extensionRegistry);
    }

    public static Option parseFrom(byte[] data) throws ho {
        return PARSER.a(data);
    }

    public static Option parseFrom(byte[] data, lva extensionRegistry) throws ho {
        return PARSER.a(data, extensionRegistry);
    }

    public static Option parseFrom(InputStream input) throws IOException {
        return t.a(PARSER, input);
    }

    public static Option parseFrom(InputStream input, lva extensionRegistry) throws IOException {
        return t.a(PARSER, input, extensionRegistry);
    }

    public static Option parseDelimitedFrom(InputStream input) throws IOException {
        return t.b(PARSER, input);
    }

    public static Option parseDelimitedFrom(InputStream input, lva extensionRegistry) throws IOException {
        return t.b(PARSER, input, extensionRegistry);
    }

    public static Option parseFrom(ri input) throws IOException {
        return t.a(PARSER, input);
    }

    public static Option parseFrom(ri input, lva extensionRegistry) throws IOException {
        return t.a(PARSER, input, extensionRegistry);
    }

    @Override
    public Option.Builder r() {
        return newBuilder();
    }

    public static Option.Builder newBuilder() {
        return DEFAULT_INSTANCE.q();
    }

    public static Option.Builder newBuilder(final Option prototype) {
        return DEFAULT_INSTANCE.q().mergeFrom(prototype);
    }

    @Override
    public Option.Builder q() {
        // The default instance has nothing to copy, so it skips mergeFrom.
        return this == DEFAULT_INSTANCE ? new Option.Builder() : (new Option.Builder()).mergeFrom(this);
    }

    @Override
    protected Option.Builder b(final t.e parent) {
        Option.Builder builder = new Option.Builder(parent);
        return builder;
    }

    public static Option getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static uia<Option> parser() {
        return PARSER;
    }

    @Override
    public uia<Option> G_() {
        return PARSER;
    }

    @Override
    public Option u() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public gl.a s() {
        return q();
    }

    @Override
    public gl.a t() {
        return r();
    }

    @Override
    public go v() {
        return u();
    }

    /**
     * This field is volatile so a form swapped in by one getter is seen by other threads. Both
     * forms stand for the same name.
     */
    private volatile Object name_;
    public static final int NAME_FIELD_NUMBER = 1;
    public static final int ENABLED_FIELD_NUMBER = 2;
    private boolean enabled_;
    public static final int VERBOSE_FIELD_NUMBER = 3;
    private boolean verbose_;
    private byte memoizedIsInitialized = -1;
    private static final Option DEFAULT_INSTANCE = new Option();
    /**
     * Every parse entry point reaches the private stream constructor through this parser.
     */
    private static final uia<Option> PARSER = new uge<Option>() {
        @Override
        public Option b(final ri input, final lva extensionRegistry) throws ho {
            return new Option(input, extensionRegistry);
        }
    };

    /**
     * Mutable counterpart of Option. x() copies the current fields into a new message; y() does
     * the same and then checks h().
     */
    public static final class Builder extends t.b<Option.Builder> implements qgf {

        public static final ec.i getDescriptor() {
            return isc.c;
        }

        @Override
        protected t.a c() {
            return isc.d.a(Option.class, Option.Builder.class);
        }

        private Builder() {
            this.name_ = "";
            this.maybeForceBuilderInitialization();
        }

        private Builder(final t.e parent) {
            super(parent);
            this.name_ = "";
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (Option.B) {
                //no op
            }
        }

        @Override
        public Builder D() {
            // The superclass clears its own state first, then every field returns to its default.
            super.D();
            this.name_ = "";
            this.enabled_ = false;
            this.verbose_ = false;
            return this;
        }

        @Override
        public ec.i e() {
            return isc.c;
        }

        @Override
        public Option u() {
            return Option.getDefaultInstance();
        }

        @Override
        public Option y() {
            Option result = this.x();
            if (!result.h()) {
                throw d(result);
            } else {
                return result;
            }
        }

        @Override
        public Option x() {
            Option result = new Option(this);
            result.name_ = this.name_;
            result.enabled_ = this.enabled_;
            result.verbose_ = this.verbose_;
            this.aM();
            return result;
        }

        @Override
        public Option.Builder clone() {
            return super.clone();
        }

        @Override
        public Option.Builder f(final ec.c field, final Object value) {
            return super.f(field, value);
        }

        @Override
        public Option.Builder c(final ec.c field) {
            return super.c(field);
        }

        @Override
        public Option.Builder d(final ec.h oneof) {
            return super.d(oneof);
        }

        @Override
        public Option.Builder c(final ec.c field, final int index, final Object value) {
            return super.c(field, index, value);
        }

        @Override
        public Option.Builder e(final ec.c field, final Object value) {
            return super.e(field, value);
        }

        @Override
        public Option.Builder c(final go other) {
            if (other instanceof Option) {
                return this.mergeFrom((Option) other);
            } else {
                super.c(other);
                return this;
            }
        }

        public Option.Builder mergeFrom(final Option other) {
            // Merging the default instance changes nothing. Otherwise only non-default values in
            // other overwrite this builder, so an empty name or a false flag in other never clears
            // a value already set here.
            if (other == Option.getDefaultInstance()) {
                return this;
            } else if (!other.d().isEmpty()) {
                // The stored form is copied as is, String or bytes, without decoding.
                this.name_ = other.name_;
                this.aP();
            }

            if (other.g()) {
                this.setEnabled(other.g());
            }

            if (other.j()) {
                this.setVerbose(other.j());
            }

            this.f(other.C);
            this.aP();
            return this;
        }

        @Override
        public final boolean h() {
            return true;
        }

        @Override
        public Option.Builder d(final ri input, final lva extensionRegistry) throws IOException {
            Option parsedMessage = null;

            try {
                parsedMessage = (Option) Option.PARSER.b(input, extensionRegistry);
            } catch (ho e) {
                // If parsing fails, the message recovered from the exception is still merged in
                // the finally block before the rethrow. Fields read before the failure are kept.
                parsedMessage = (Option) e.a();
                throw e.b();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        @Override
        public String d() {
            Object ref = this.name_;
            if (!(ref instanceof String)) {
                of bs = (of)ref;
                String s = bs.n();
                this.name_ = s;
                return s;
            } else {
                return (String)ref;
            }
        }

        @Override
        public of f() {
            Object ref = this.name_;
            if (ref instanceof String) {
                of b = of.a((String)ref);
                this.name_ = b;
                return b;
            } else {
                return (of)ref;
            }
        }

        public Option.Builder setName(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.name_ = value;
                this.aP();
                return this;
            }
        }

        public Option.Builder clearName() {
            // The default instance's name is the empty string, so this clears the field and it is
            // no longer serialized.
            this.name_ = Option.getDefaultInstance().d();
            this.aP();
            return this;
        }

        public Option.Builder setNameBytes(of value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                Option.j(value);
                this.name_ = value;
                this.aP();
                return this;
            }
        }

        @Override
        public boolean g() {
            return this.enabled_;
        }

        public Option.Builder setEnabled(boolean value) {
            this.enabled_ = value;
            this.aP();
            return this;
        }

        public Option.Builder clearEnabled() {
            this.enabled_ = false;
            this.aP();
            return this;
        }

        @Override
        public boolean j() {
            return this.verbose_;
        }

        public Option.Builder setVerbose(boolean value) {
            this.verbose_ = value;
            this.aP();
            return this;
        }

        public Option.Builder clearVerbose() {
            this.verbose_ = false;
            this.aP();
            return this;
        }

        @Override
        public final Option.Builder g(final wld unknownFields) {
            return super.h(unknownFields);
        }

        @Override
        public final Option.Builder f(final wld unknownFields) {
            return super.f(unknownFields);
        }

        @Override
        public go.a c(final ri input, final lva extensionRegistry) throws IOException {
            return d(input, extensionRegistry);
        }

        @Override
        public go.a w() {
            return clone();
        }

        @Override
        public go.a z() {
            return D();
        }

        @Override
        public gl.a A() {
            return clone();
        }

        @Override
        public gl B() {
            return x();
        }

        @Override
        public gl C() {
            return y();
        }

        @Override
        public go v() {
            return u();
        }

        private Object name_;
        private boolean enabled_;
        private boolean verbose_;
    }
}
