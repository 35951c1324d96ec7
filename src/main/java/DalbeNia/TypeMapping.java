package DalbeNia;

/**
 * Per-type flags. {@link #parseTypes(String)} clears the flag of every type named in a
 * comma-separated list.
 */
public class TypeMapping
{    
    /**
     * Flag for the <i>boolean</i> type.
     */
    public boolean booleanFlag = true;

    /**
     * Flag for the <i>Currency</i> type.
     */
    public boolean currencyFlag = true;

    /**
     * Flag for the <i>Date</i> type.
     */
    public boolean dateFlag = true;

    /**
     * Flag for the <i>DateTime</i> type.
     */
    public boolean datetimeFlag = true;

    /**
     * Flag for the <i>Time</i> type.
     */
    public boolean timeFlag = true;

    /**
     * Flag for the <i>Double</i> type.
     */
    public boolean doubleFlag = true;

    /**
     * Flag for the <i>int</i> type.
     */
    public boolean intFlag = true;

    /**
     * Flag for the <i>long</i> type.
     */
    public boolean longFlag = true;

    /**
     * This field and the three below it are not touched by parseTypes or disableAll.
     */
    public boolean decimalEnabled = false;

    public boolean allowPercent = false;

    /**
     * Set by {@link #createDefault()}.
     */
    public boolean isDefault = false;

    public String culture = "";

    public String[] dateFormats = new String[0];

    /**
     * Flags stay at their declared true values. The only difference from a plain new TypeMapping()
     * is isDefault.
     */
    public static TypeMapping createDefault()
    {
        TypeMapping aDefault = new TypeMapping();
        aDefault.isDefault = true;
        return aDefault;
    }

    /**
     * Interprets a comma-delimited string of type names and clears the flag of each
     * named type.
     */
    public void parseTypes(String typeParam)
    {
        // A null or empty list leaves every flag unchanged.
        if (!PlatformUtil.isEmpty(typeParam))
        {
            // Each entry is compared whole with textEquals. Unknown names are ignored, and
            // repeated names are harmless. For example, "date,int64,foo" clears dateFlag and
            // longFlag and skips "foo".
            String[] types = PlatformUtil.split(typeParam, ',');

            for (String type : types)
            {
                // Aliases share a flag: bool/boolean, datetime/timestamp, int/integer/int32 and
                // long/bigint/int64. This method only ever clears flags and never sets one back to
                // true.
                if (PlatformUtil.textEquals("bool", type)
                    || PlatformUtil.textEquals("boolean", type))
                {
                    this.booleanFlag = false;
                }
                else if (PlatformUtil.textEquals("currency", type))
                {
                    this.currencyFlag = false;
                }
                else if (PlatformUtil.textEquals("date", type))
                {
                    this.dateFlag = false;
                }
                else if (PlatformUtil.textEquals("datetime", type)
                         || PlatformUtil.textEquals("timestamp", type))
                {
                    this.datetimeFlag = false;
                }
                else if (PlatformUtil.textEquals("time", type))
                {
                    this.timeFlag = false;
                }
                else if (PlatformUtil.textEquals("double", type))
                {
                    this.doubleFlag = false;
                }
                else if (PlatformUtil.textEquals("int", type)
                         || PlatformUtil.textEquals("integer", type)
                         || PlatformUtil.textEquals("int32", type))
                {
                    this.intFlag = false;
                }
                else if (PlatformUtil.textEquals("long", type)
                         || PlatformUtil.textEquals("bigint", type)
                         || PlatformUtil.textEquals("int64", type))
                {
                    this.longFlag = false;
                }
            }
        }
    }

    /**
     * Disables all type flags.
     */
    public void disableAll()
    {
        this.booleanFlag = false;
        this.currencyFlag = false;
        this.dateFlag = false;
        this.datetimeFlag = false;
        this.timeFlag = false;
        this.doubleFlag = false;
        this.intFlag = false;
        this.longFlag = false;
    }
}
