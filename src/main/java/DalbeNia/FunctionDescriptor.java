package DalbeNia;

/**
 * The help of a function or formatter: an rsb:info XML text with its title, inputs and output.
 * Each class writes it under one of four names; getDescription() gives it whichever was written.
 * The other three default to null and never call back, so nothing recurses.
 */
public interface FunctionDescriptor {
	default String getDescription() {
		String help = getHelp();
		if (help == null) help = getHelpXml();
		return help != null ? help : getInfo();
	}

	default String getHelp() {
		return null;
	}

	default String getHelpXml() {
		return null;
	}

	default String getInfo() {
		return null;
	}
}
