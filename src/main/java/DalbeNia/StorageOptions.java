/*
 * Storage-specific handler options that hand their own settings objects to the base handler
 * through the factory overrides and keep three vectors that are rebuilt on demand for buckets,
 * objects and folders. Config properties for the access key, the secret key and the storage class
 * are handled here, a fixed set of other names is rejected, and every remaining name goes to the
 * base class. The storage class is held as a name and exposed to config as a number from 1 to 5.
 */
package DalbeNia;

import java.util.Vector;

public class StorageOptions extends AbstractHandlerBase
{
    /**
     * Each getter below recreates its vector when the field is null, so none of the three getters
     * ever returns null.
     */
    private Vector tokens = new Vector<>();
    private Vector lines = new Vector<>();
    private Vector pages = new Vector<>();

    public StorageOptions(Object config, Object parent) {
        super(config, parent, 2);
    }

    /**
     * The entry and row-reader factories call this method and the next one, so a subclass can
     * override them to supply its own settings types.
     */
    protected StorageConnectionSettings createConnectionSettings() {
        return new StorageConnectionSettings();
    }

    protected StorageResultSettings createResultSettings() {
        return new StorageResultSettings();
    }

    @Override
    protected StatementSettings createRequest() {
        return new StatementSettings();
    }

    @Override
    protected Vector getBuckets() {
        if (this.tokens == null) {
            this.tokens = new Vector<>();
        }
        return this.tokens;
    }

    @Override
    protected Vector getObjects() {
        if (this.lines == null) {
            this.lines = new Vector<>();
        }
        return this.lines;
    }

    @Override
    protected Vector getFolders() {
        if (this.pages == null) {
            this.pages = new Vector<>();
        }
        return this.pages;
    }

    /**
     * For the three handled names a read returns the current value as text. A write stores the new
     * value and then falls through to the final return of an empty string.
     */
    @Override
    protected String resolveProperty(final ConfigEntry configEntry) throws ConfigException {
        if (configEntry.hasName("AccessKey")) {
            if (configEntry.isRead()) {
                return getAccessKey();
            }
            setAccessKey(configEntry.getStringValue());
        }
        else if (configEntry.hasName("SecretKey")) {
            if (configEntry.isRead()) {
                return getSecretKey();
            }
            setSecretKey(configEntry.getStringValue());
        }
        else if (configEntry.hasName("StorageClass")) {
            if (configEntry.isRead()) {
                // The numeric code is returned as decimal text, for example "4" when the class
                // matches NEARLINE.
                return "" + this.getStorageClassValue();
            }
            // The integer goes through setStorageClassValue, so 3 stores REGIONAL and an unknown
            // code clears the setting.
            this.setStorageClassValue(configEntry.getIntValue());
        }
        else {
            // These names are rejected with code 202 as unknown, even though the base class might
            // resolve them, so they never reach it through this handler.
            if (configEntry.hasName("CopyPartRange") || configEntry.hasName("EnableTransferAcceleration") || configEntry.hasName("IncludePartMD5") || configEntry.hasName("MaxParts") || configEntry.hasName("PartNumberMarker") || configEntry.hasName("ProductToken") || configEntry.hasName("ResponseCacheControl") || configEntry.hasName("ResponseContentDisposition") || configEntry.hasName("ResponseContentEncoding") || configEntry.hasName("ResponseContentLanguage") || configEntry.hasName("ResponseContentType") || configEntry.hasName("ResponseExpires") || configEntry.hasName("SessionToken") || configEntry.hasName("SimpleUploadLimit") || configEntry.hasName("UserToken") || configEntry.hasName("UseServerSideEncryption") || configEntry.hasName("UseTransferAcceleration")) {
                throw new ConfigException(202, "Unknown config property name \"" + configEntry.getName() + "\".");
            }
            // Every other name is resolved by the base class, and its result is returned
            // unchanged.
            return super.resolveProperty(configEntry);
        }
        return "";
    }

    /**
     * The names are tested in a fixed order and the first match wins. When nothing matches, 1 is
     * returned, the same code that setStorageClassValue treats as a reset.
     */
    private int getStorageClassValue() {
        if (storageClass.matches("MULTI_REGIONAL")) {
            return 2;
        }
        if (storageClass.matches("REGIONAL")) {
            return 3;
        }
        if (storageClass.matches("NEARLINE")) {
            return 4;
        }
        if (storageClass.matches("COLDLINE")) {
            return 5;
        }
        return 1;
    }

    /**
     * This is the inverse of getStorageClassValue for codes 2 to 5.
     */
    private void setStorageClassValue(final int value) {
        switch (value) {
            case 2: {
                storageClass.set("MULTI_REGIONAL");
                break;
            }
            case 3: {
                storageClass.set("REGIONAL");
                break;
            }
            case 4: {
                storageClass.set("NEARLINE");
                break;
            }
            case 5: {
                storageClass.set("COLDLINE");
                break;
            }
            // Codes 1, 0, negative numbers and anything above 5 all land here and reset the
            // setting instead of storing a name.
            default: {
                storageClass.reset();
                break;
            }
        }
    }

    /**
     * Entries are ignored.
     */
    @Override
    public void onEntry(final int kind, final String name, final String value, final long size, final String detail, final String info, final String extra) {
    }

    /**
     * The entry and the row reader come from the two overridable factory methods above.
     */
    @Override
    protected ResultSettings createEntry() {
        return this.createResultSettings();
    }

    @Override
    protected ConnectionSettings createRowReader() {
        return this.createConnectionSettings();
    }
}
