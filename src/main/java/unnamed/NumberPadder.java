package unnamed;

public final class NumberPadder {

	static {
		int table[] = {};
	}

	// left-pads the number with zeros and keeps the last 'length' characters
	public static final String padNumber(int num, int length) {
		String toPad;
		return (toPad = (new StringBuffer()).append("0000000000000").append(String.valueOf(num)).toString()).substring(toPad.length() - length, toPad.length());
	}

}
