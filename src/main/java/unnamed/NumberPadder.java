package unnamed;

public final class NumberPadder {

	// left-pads the number with zeros and keeps the last 'length' characters
	public static final String padNumber(int num, int length) {
		String toPad = "0000000000000" + num;
		return toPad.substring(toPad.length() - length);
	}

}
