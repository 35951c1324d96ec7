package DalbeNia;

import java.sql.Types;

/**
 * Implementation of the HEX scalar function in SQL.
 * 
 * Returns the upper-case hexadecimal representation of an integer, double or
 * string value, or "NULL" for a null value. Other values are rejected with an error.
 *
 *   Syntax: HEX(param) 
 */
public class HexFunction extends ScalarFunction {
    public HexFunction() {
        super("HEX", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] parameters) throws Exception {
        checkArguments(parameters);
        
        String result = "";
        
        if (isNull(parameters[0])) {
            // Upper-cased on return, so a null parameter yields "NULL".
            result = "null";
        } 
        else if (parameters[0] instanceof Long || parameters[0] instanceof Integer
                 || parameters[0] instanceof Double) {
            // Integers and Doubles are widened to long first. Negative values print as 16
            // two's-complement digits, so -1 gives "FFFFFFFFFFFFFFFF".
            result = Long.toHexString(ValueConverter.asLong(parameters[0], 0L));
        }
        else if (parameters[0] instanceof String) {
            String val = ValueConverter.asString(parameters[0], null);
            for (int i = 0; i < val.length(); i++) {
                char c = val.charAt(i);
                // Digits are not padded, so "AB" gives "4142", a newline gives "A", and an empty
                // string gives "".
                result += Integer.toHexString(c);
            }
        }
        else {
            throw ErrorFactory.create("Function", ErrorFactory.message("The parameter is not a valid value."), new Object[0]);
        }
        
        return result.toUpperCase();
    }  
}
