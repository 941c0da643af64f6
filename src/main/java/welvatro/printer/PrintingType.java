package welvatro.printer;

/**
 * Kind of content a style applies to.
 */
public enum PrintingType
{
	/**
	 * General is the only constant, so every style has this kind.
	 */
	General
}
