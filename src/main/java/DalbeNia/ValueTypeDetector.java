/*
 * Infers a type name for text values by narrowing a set of candidate flags: the flags start from a
 * TypeMapping, each detect call clears the ones the value rules out, and getType reports the first
 * still set in a fixed priority. Since detect mostly clears flags, calling it on successive values
 * narrows the result across all of them. Number scanning uses the decimal and grouping separators
 * of the configured locale, US by default. Times are matched by a regular expression and dates by
 * DateContext, with given formats or a general parse. It also tracks the longest value seen to
 * suggest a column size.
 */
package DalbeNia;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

public class ValueTypeDetector 
{
	/**
	 * Matches H:M:S with hour 0 to 23, one- or two-digit minutes and seconds, and an optional
	 * fraction of up to 8 digits, e.g. "7:05:30.25".
	 */
	private static TimePatternMatcher TIME_PATTERN = new TimePatternMatcher("^(2[0-3]|[01]?[0-9]):([0-5]?[0-9]):([0-5]?[0-9])(\\.[0-9]{1,8})?$", 1);
	/**
	 * Shared by all instances; checkDateFormats locks it around every parse.
	 */
	private static DateContext dateParser = new DateContext();
	
	private boolean isBoolean = false;
	private boolean isCurrency = false;
	private boolean isTime = false;
	private boolean isDate = false;
	private boolean isDateTime = false;
	private boolean isDouble = false;
	private boolean isInteger = false;
	private boolean isLong = false;	
	private boolean decimalEnabled = false;
	private boolean isDecimal = false;
	/**
	 * Stays true until a non-empty value is seen or setType is called; getType then reports
	 * "unknown".
	 */
	private boolean isUnknown = true;
	private boolean allowPercent = false;
	private String originalValue;
	private boolean trackMaxLength = false;
	/**
	 * Updated only when trackMaxLength is set, from the mapping's isDefault flag; -1 means no
	 * length seen.
	 */
	private int maxLength = -1;
	private boolean hasDateOption = false;
	
	private char negativeSign = '-';
	private char positiveSign = '+';
	private char[] dateSeparators = new char[] {'/', '-', ':', ' ', '.'};
	
	private Locale culture = null;
	private char decimalSeparator;
	private char groupingSeparator;
	private char percentSign = '%';
	private NumberFormat numberFormat;
	private String[] dateFormats = new String[0];
	
	public ValueTypeDetector(String value)
	{
		this(value, new TypeMapping()); 
	}
	
	/**
	 * Candidate flags come from the mapping; isDecimal is not among them and starts false. The
	 * culture is set last because the separators and numberFormat it derives are needed by detect.
	 */
	public ValueTypeDetector(String originalValue, TypeMapping mapping)
	{
		this.originalValue = originalValue;
		this.isBoolean = mapping.booleanFlag;
		this.isCurrency = mapping.currencyFlag;
		this.isTime = mapping.timeFlag;
		this.isDate = mapping.dateFlag;
		this.isDateTime = mapping.datetimeFlag;
		this.isDouble = mapping.doubleFlag;
		this.isInteger = mapping.intFlag;
		this.isLong = mapping.longFlag;
		this.decimalEnabled = mapping.decimalEnabled;
		this.trackMaxLength = mapping.isDefault;
		this.allowPercent = mapping.allowPercent;
		this.dateFormats = mapping.dateFormats;
		
		if (isDate || isDateTime) hasDateOption = true;
		this.setCulture(mapping.culture);
	}
	
	 public void setAllowPercent(boolean allowPercent)
	 {
		 this.allowPercent = allowPercent;
	 }
	 
	 /**
	  * A culture parseLocale rejects throws CoreException, which is swallowed, so the earlier
	  * culture, format and separators stay in place.
	  */
	 public void setCulture(String value)
	 {
		 try
		 {
			 this.culture = parseLocale(value, Locale.US);			 
			 numberFormat = DecimalFormat.getNumberInstance(culture);
			 decimalSeparator = ((DecimalFormat)numberFormat).getDecimalFormatSymbols().getDecimalSeparator();
			 groupingSeparator = ((DecimalFormat)numberFormat).getDecimalFormatSymbols().getGroupingSeparator();
		 }
		 catch(CoreException ex) {}
	 }
	 		
	 /**
	  * The culture change persists for later detect calls on this instance.
	  */
	 public String detectWithCulture(String value, String cultureName) throws CoreException
	 {
		 this.setCulture(cultureName);
		 return detect(value);
	 }
	 
	 public String detect(String value)			
	 {		 		 
		// A null or empty value changes no flag and only reports the current type.
		if (PlatformUtil.isNullOrEmpty(value) == false)
		{
				if (trackMaxLength == true)
				{
						if (value.length() > maxLength) maxLength = value.length();
				}
			
				this.isUnknown = false;
				int hasCurrencySymbol = 0;
				int hasDecimal = 0;
				int hasNumber = 0;
				int hasNumberBeforeDecimal = 0;
				int hasE = 0;
				int hasNumberAfterE = 0;
				int numCount = 0;
				int spaceCount = 0;

				boolean hasExponentSign = false;			
				// A lone sign clears every candidate except decimal, so it reads as a string.
				if (value.equals("+") || value.equals("-"))
				{
						this.isInteger = false;
						this.isLong = false;
						this.isDouble = false;
						this.isBoolean = false;
						this.isCurrency = false;
						this.isTime = false;
						this.isDate = false;
						this.isDateTime = false;
						this.isUnknown = false;
				}
			
				// A time match wins outright and clears every other candidate. A value that fails
				// it clears isTime for good.
				if (this.isTime == true && matchesTime(value))
				{					
						this.isTime = true;
						this.isBoolean = false;
						this.isCurrency = false;
						this.isDate = false;
						this.isDateTime = false;
						this.isDouble = false;
						this.isInteger = false;
						this.isLong = false;
						this.isUnknown = false;
				}
				else
				{
						this.isTime = false;
				
						// The character scan runs only while a numeric, boolean or currency
						// candidate remains.
						if (isInteger == true || isLong == true || isDouble == true || isBoolean == true || isCurrency == true || isDecimal == true)
						{
								char c;			 
								for (int i = 0; i < value.length(); i++)
								{
										c = value.charAt(i);
										if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
										{
											// Boolean survives letters only for "true" or "false"
											// in any case, or a single t, T, f or F.
											if (this.isBoolean)
											{
													if (c != 't' && c != 'T' && c != 'f' && c != 'F')
													{
															this.isBoolean = false;
													}
													else if (value.length() > 1 && value.equalsIgnoreCase("true") == false && value.equalsIgnoreCase("false") == false)
													{
															this.isBoolean = false;
													}
											} 
					 
											// The first e or E after a digit counts as an
											// exponent; setting hasDecimal means a later decimal
											// separator rules out double and currency. E.g.
											// "1.5e3" keeps double and, with decimalEnabled, ends
											// as decimal. Any other letter clears the numeric
											// candidates and ends the scan.
											if (hasNumberBeforeDecimal != 0 && (c == 'E' || c == 'e') && hasE == 0)
											{
													hasE = 1;
													hasDecimal = 1;
											}
											else
											{
													isInteger = false;
													this.isLong = false;
													this.isDouble = false;
													this.isCurrency = false;
													this.isDecimal = false;
													break;
											}
										}
										else
										{
											// Any non-letter, including a digit, rules out
											// boolean.
											this.isBoolean = false;
						 
											if (this.isCurrency || this.isInteger || this.isLong || this.isDouble || this.isDecimal)
											{
													if (c >= '0' && c <= '9')
													{
															numCount++;
															hasNumber = 1;
															if (hasNumberBeforeDecimal == 0 && hasE == 0)
															{
																	hasNumberBeforeDecimal = 1;
															}
															else if (hasE != 0 && hasNumberAfterE == 0)
															{
																	hasNumberAfterE = 1;
															}
													}
													else if (c == decimalSeparator)
													{
															isInteger = false;
															this.isLong = false;
							 
															if (hasDecimal != 0)
															{
																	this.isCurrency = false;
																	this.isDouble = false;
															}
															else
															{
																	hasDecimal = 1;
															}
													}
													else if (Character.getType(c) == Character.CURRENCY_SYMBOL)
													{
															isInteger = false;
															this.isLong = false;
															this.isDouble = false;
							 
															if (hasCurrencySymbol != 0)
															{
																	this.isCurrency = false;
															}
															else
															{
																	hasCurrencySymbol = 1;
																	spaceCount = 0;
															}
													}
													else if (((c == negativeSign) || (c == positiveSign)) && hasE != 0 && hasExponentSign == false && hasNumberAfterE == 0)
													{
														hasExponentSign = true;
													}
													else if (c == groupingSeparator)
													{
														// Grouping separators are skipped wherever they
														// appear, e.g. "1,000" stays an integer in a US
														// culture.
														continue;
													}
													else if (((c == negativeSign) || (c == positiveSign)) == false || i > 0)
													{
														isInteger = false;
														this.isLong = false;
							
														if (c != groupingSeparator)
														{
																this.isDouble = false;
						             
																if (c == ' ')
																{
																	spaceCount++;
																}	               
																if (hasCurrencySymbol != 0 && spaceCount > 1)
																{
																	this.isCurrency = false;
																}	               
																else if (c == ' ' || (c == percentSign && allowPercent && (i > 0) && (i == value.length() - 1)))
																{
																	//Allow
																}	         
																else
																{
																	this.isCurrency = false;
																}
						             
																if (hasCurrencySymbol == 0 && spaceCount > 1 && i == value.length() - 1)
																{
																	this.isCurrency = false;
																}
														}
													}
						         
													if (i > 11)
													{
														isInteger = false;
													}
													else if (i > 20)
													{
														this.isLong = false;
													}
													else if (i > 309)
													{
														this.isDouble = false;
													}
											}
										}
								}
						}
								
						// An exponent with no digits after it, e.g. "5e", rules out every number
						// type.
						if ((isInteger || this.isLong || this.isDouble || this.isCurrency) && hasNumberBeforeDecimal != 0 && hasE != 0 && hasNumberAfterE == 0)
						{
							isInteger = false;									
							this.isLong = false;
							this.isDouble = false;
							this.isCurrency = false;
						}
						
						if (this.decimalEnabled == true && hasE != 0 && hasNumberBeforeDecimal != 0 && hasNumberAfterE != 0)
						{
							this.isDecimal = true;
							this.isCurrency = false;
							this.isDouble = false;
							this.isLong = false;
							this.isInteger = false;				
						}

						// Values with no digit at all, e.g. "$" or ".", cannot be numbers.
						if (hasNumber == 0)
						{
								isInteger = false;
								this.isDouble = false;
								this.isLong = false;
								this.isCurrency = false;
						}

						// numCount counts digits, and a leading minus sign with them against its
						// limit of 11. At exactly the limit the value is parsed and must fit in an
						// int: "2147483648" has 10 digits but parses above Integer.MAX_VALUE, so it
						// is rejected. Above the limit it is rejected without parsing.
						if (isInteger == true)
						{
								int max = 10;
								if (value.charAt(0) == negativeSign)
								{
										max = 11;
										numCount++;
								}

								if (numCount == max)
								{
										try
										{
												numberFormat.setParseIntegerOnly(true);
												Number number = numberFormat.parse(value);
												int intValue = number.intValue();
												if (number.longValue() != intValue)
												{
														isInteger = false;															
												}
												else
												{
														isInteger = true;
												}
										}
										catch(Exception ex)
										{
												isInteger = false;
										}
								}
								else if (numCount > max)
								{
										isInteger = false;
								}
						}
		 
						if (isInteger == false)
						{
								// The length test counts every character. At exactly 19 (20 with a
								// leading minus) Long.parseLong decides, so "9223372036854775808"
								// is rejected; longer text is rejected without parsing.
								if (this.isLong)
								{
										int max = 19;
										if (value.charAt(0) == negativeSign)
										{
												max = 20;
										}				 
		           
										if (value.length() == max)
										{
												try
												{
														Long.parseLong(value);
														this.isLong = true;
												}
												catch(Exception ex)
												{
														this.isLong = false;
												}
										}
										else if (value.length() > max)
										{
												this.isLong = false;
										}
								}

								if (this.isLong == false)
								{
										// Double is confirmed by Double.parseDouble only at 308 or
										// more characters (309 with a minus); shorter values keep
										// the flag from the scan.
										if (this.isDouble)
										{
												int max = 308;
												if (value.charAt(0) == negativeSign)
												{
														max = 309;
												}				 
		           
												if (value.length() >= max)
												{
														try
														{
																Double.parseDouble(value);
																this.isDouble = true;
														}
														catch(Exception ex)
														{
																this.isDouble = false;
														}
												}
										}
										else if (this.isBoolean || this.isCurrency)
										{
												this.isTime = false;
												this.isDate = false;
												this.isDateTime = false;
										}
										else if (this.isTime || this.isDate || this.isDateTime)
										{
											// Date checks run only when no number type is left.
											this.checkDateFormats(value, this.dateFormats);
										}
								}
						} 
				}
		}
				
		return this.getType();
	}
	
	private boolean matchesTime(String value)
	{
		return TIME_PATTERN.matches(value);
	}
	
	/**
	 * With formats, the first one parseExact accepts settles the value; a non-zero hour, minute or
	 * second clears date but keeps datetime. Without formats, the value must contain a separator
	 * after its first character before the general parse is tried. Every other outcome clears
	 * date, datetime and time. The early returns release the lock on the shared parser.
	 */
	private void checkDateFormats(String value, String[] formats)
	{
		DateContext dateParse = null;
		
		synchronized(dateParser) 
		{			
			if (formats.length > 0)
			{
				for (String format:formats)
				{
					try
					{
						dateParse = dateParser.parseExact(value, format);
						if (dateParse.getHour() != 0 || dateParse.getMinute() != 0 || dateParse.getSecond() != 0)
						{
								this.isDate = false;
						}
						return;
					}
					catch(Exception ex) {}
				}
			}
			else
			{
				try
				{
						boolean hasDateSep = false;
						for (int i = 0; hasDateSep == false && i < this.dateSeparators.length; i++)
						{
								if (value.indexOf(this.dateSeparators[i]) > 0)
								{
										hasDateSep = true;
								}
						}

						if (hasDateSep)
						{
								dateParse = dateParser.parse(value);
								if (dateParse.getHour() != 0 || dateParse.getMinute() != 0 || dateParse.getSecond() != 0)
								{
										this.isDate = false;
								}

								return;
						}
				}
				catch(CoreException ex)
				{
						//Nothing
				}			
			}
		}
	 
			this.isTime = false;
			this.isDate = false;
			this.isDateTime = false;				
	}

	/**
	 * Flags are checked in a fixed priority, so if integer and long are both still set the result
	 * is "integer".
	 */
	public String getType()
	{			
		if (this.isUnknown)
		{
				return "unknown";
		}
		else if (this.isInteger)
		{
				return "integer";
		}
		else if (this.isLong)
		{
				return "long";
		}
		else if (this.isDouble)
		{
				return "double";
		}
		else if (this.isCurrency)
		{
				return "currency";
		}
		else if (this.isBoolean)
		{
				return "boolean";
		}
		else if (this.isDate)
		{
				return "date";
		}
		else if (this.isDateTime)
		{
				return "datetime";
		}
		else if (this.isTime)
		{
				return "time";
		}
		else if (this.isDecimal)
		{
				return "decimal";
		}
		else
		{
				return "string";
		}
	}
	
	/**
	 * Forces exactly one flag from a case-insensitive name; e.g. "NUMERIC" sets decimal, and an
	 * unrecognized name makes the type "unknown".
	 */
	public void setType(String value)
	{
		this.isUnknown = false;
		this.isCurrency = false;
		this.isInteger = false;
		this.isLong = false;
		this.isDouble = false;
		this.isTime = false;
		this.isDate = false;
		this.isDateTime = false;
		this.isBoolean = false;
		this.isDecimal = false;

		String fixedValue = value.toLowerCase();

		if (fixedValue.equals("string"))
		{
				//Ignore
		}
		else if (fixedValue.equals("int") || fixedValue.equals("integer") || fixedValue.equals("int32"))
		{
				this.isInteger = true;
		}
		else if (fixedValue.equals("long") || fixedValue.equals("int64") || fixedValue.equals("bigint"))
		{
				this.isLong = true;
		}
		else if (fixedValue.equals("bool") || fixedValue.equals("boolean"))
		{
				this.isBoolean = true;
		}
		else if (fixedValue.equals("double"))
		{
				this.isDouble = true;
		}
		else if (fixedValue.equals("datetime") ||  fixedValue.equals("timestamp"))
		{
				this.isDateTime = true;
		}
		else if (fixedValue.equals("date"))
		{
				this.isDate = true;
		}
		else if (fixedValue.equals("time"))
		{
				this.isTime = true;
		}
		else if (fixedValue.equals("currency"))
		{
				this.isCurrency = true;
		}
		else if (fixedValue.equals("decimal") || fixedValue.equals("numeric"))
		{
				this.isDecimal = true;
		}
		else
		{
				this.isUnknown = true;
		}
	}
	
	public boolean containsChar(char value, char[] chars)
	{			
		for (int i = 0; i < chars.length; i++)
		{				
				if (chars[i] == value)
				{
					return true;
				}
		}

		return false;
	}
	
	/**
	 * Equality and hashing use only the original value, not the detected flags, so two detectors
	 * built for the same value are equal whatever they have seen since.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(this.originalValue);
	}

	@Override
	public boolean equals(Object obj)
	{
		ValueTypeDetector that = (ValueTypeDetector)obj;
		
		if (that.getOriginalValue().equals(this.originalValue)) 
		{
			return true;
		}
		
		return false;
	}
	
	public String getOriginalValue()
	{
		return this.originalValue;
	}

	/**
	 * Booleans, dates and datetimes return a fixed width regardless of maxLength. Integer, long,
	 * double and currency widen to maxLength when it is larger. Every other type starts at 2000
	 * and rounds a longer maxLength up to the next thousand: 2500 gives 3000, and 3000 gives 4000.
	 */
	public int getSuggestedSize()
	{
		int result = -1;

		if (this.isInteger)
		{
				result = 11;
		}
		else if (this.isLong)
		{
				result = 20;
		}
		else if (this.isDouble)
		{
				result = 22;
		}
		else if (this.isCurrency)
		{
				result = 38;
		}
		else if (this.isBoolean)
		{
				return 1;
		}
		else if (this.isDate)
		{
				return 10;
		}
		else if (this.isDateTime)
		{
				return 16;
		}
		else
		{
				result = 2000;
		}

		if (this.maxLength > result)
		{
				if (result == 2000)
				{
						result = (this.maxLength / 1000 + 1) * 1000;
				}
				else
				{
						result = this.maxLength;
				}
		}

		return result;
	}

	//Class functions
	private static Locale parseLocale(String value, Locale defaultValue) throws CoreException
	{
		// "Current" in any case selects the JVM default locale. Otherwise hyphens become
		// underscores and the code is matched case-insensitively against each available locale's
		// toString, so "en-GB" finds en_GB. An unmatched code throws, and null or empty returns
		// the default.
		if (PlatformUtil.isNullOrEmpty(value) == false)
		{				
				if (value.equalsIgnoreCase("Current"))
				{
						return Locale.getDefault();
				}

				String cultureCode = value.replace("-", "_");

				for (Locale locale:Locale.getAvailableLocales())
				{
						if (cultureCode.equalsIgnoreCase(locale.toString()))
						{
								return locale;
						}
				}
			
					throw new CoreException("CoreException", PlatformUtil.formatMessage("The culture setting [{0}] is not supported.", new String[] {cultureCode}));
		}
		
		return defaultValue;
	}
}
