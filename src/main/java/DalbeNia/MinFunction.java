/*
 * Implements JSON_MIN. When the first argument is a JsonNavigator, the second is a path, and each
 * "[x]" in it is expanded over the named array's elements. Failures there are logged and give
 * null. Otherwise the arguments become strings, empty ones are skipped, and the smallest parsed
 * value is returned, or null if none remain.
 */
package DalbeNia;

import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

public class MinFunction extends FunctionBase {
    
    public static final String FUNCTION_NAME = "JSON_MIN";
    public static final String ARRAY_WILDCARD = "[x]";
    
    public MinFunction() {
        super(FUNCTION_NAME, Types.DOUBLE, 1, 2);
    }
    
	@Override
	public Object invoke(FunctionContext context, Object[] params) throws Exception {
        JsonNavigator navigator = null;
        String[] input = null;
        checkArguments(params);
        
        input = new String[params.length];
        for (int inIndex = 0; inIndex < params.length; inIndex++) {
        	Object param = params[inIndex];
            // Only the first argument can be a navigator, and its string slot stays null.
            if ((inIndex == 0 && param instanceof JsonNavigator)) {
                navigator = (JsonNavigator)param;
            }
            else {
                input[inIndex] = converter.asString(param, null);
            }
        }
        
        if (navigator != null) {
            try {
            	String path = PathUtil.normalize(input[1]);
                // No numeric match gives 0.0 here, while the plain-argument branch gives null.
                return readNumber(navigator, path);
            }
            catch (Exception e) {
                // log errors that occur during query execution
                QueryContext session = context.getQueryContext();
                if (session != null) {
                	QueryLogger logger = session.getLogger();
                    if (logger != null) {
                        logger.log(3, "[2|Q-Id]\t[FUNC|Errmsg] ", "{0}: {1}", 
                                new String[] { FUNCTION_NAME, ZlibException.describe(e) });
                    }
                }
            }
            return null;
        }
        else {
        	Vector vector = ArrayHelper.toVector(input);
            
            Double min = null;
            Iterator it = vector.iterator();
            while (it.hasNext()) {
				String o = (String) it.next();
                if (PlatformUtil.isNullOrEmpty(o)) {
                	continue;
				}
                try {
                	double value = converter.asDouble(o, 0.0);
                	if (min == null) {
                		min = value;
                	}
                	else {
	                    if (value < min) {
	                        min = value;
	                    }
                	}
				} catch (Exception e) {
					// A value the converter cannot parse ends the call with an error naming that
					// value.
					throw ErrorBuilder.build(
                            "Function",
                            ErrorBuilder.format("The value {0} is not a numeric.", new Object[] { o }),
                            new Object[0]);
				}
			}
            return min;
        }
    }
    
		private static double readNumber(JsonNavigator node, String p) throws Exception {
			Object o = minOverPath(node, p);

			if (o == null) {
				return 0.0;
			}

			return (Double) o;
		}

		/**
		 * Without a wildcard, the value counts only if numeric; a missing path gives null.
		 * Otherwise the path splits at the first "[x]", each index is substituted, and recursion
		 * handles the rest. So "items[x].price" over two elements checks "items[0].price" and
		 * "items[1].price", and null results are ignored.
		 */
		private static Object minOverPath(JsonNavigator node, String p) throws Exception {
			if (!p.contains(ARRAY_WILDCARD)) {
				if (!node.hasPath(p)) {
					return null;
				}
				node.moveTo(p);
				if (PlatformUtil.isNumeric(node.getValue())) {
					return PlatformUtil.parseDouble(node.getValue(), 0d);
				}
				return null;
			}
			int index = p.indexOf(ARRAY_WILDCARD);

			String arrayPath = p.substring(0, index);
			String restPath = p.substring(index + ARRAY_WILDCARD.length());

			node.moveTo(arrayPath);
			int count = node.getCount();

			Object min = null;
			for (int i = 0; i < count; i++) {
				StringBuilder item = new StringBuilder();
				item.append(arrayPath);
				item.append("[").append(i).append("]");
				item.append(restPath);

				Object itemMin = minOverPath(node, item.toString());
				if (itemMin != null) {
					if (min == null) {
						min = itemMin;
					} else {
						if ((Double) itemMin < (Double) min) {
							min = itemMin;
						}
					}
				}
			}
			return min;
		}
    
}
